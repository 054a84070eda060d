package mobi.jaldafen.textpager;

import java.io.UnsupportedEncodingException;

/**
 * View of data from offset for length bytes; bounds are never checked.
 */
public final class ByteSlice {
    public final byte[] data;
    public final int offset;
    public final int length;

    public final byte byteAt(int i) {
        return this.data[this.offset + i];
    }

    public final String asString(String str) throws UnsupportedEncodingException {
        return this.length == 0 ? "" : new String(this.data, this.offset, this.length, str);
    }

    /**
     * offset is relative to this slice; length is not checked against it.
     */
    public final ByteSlice slice(int offset, int length) {
        return new ByteSlice(this.data, this.offset + offset, length);
    }

    public ByteSlice(byte[] bArr, int offset, int length) {
        // Zero-length slices use the shared empty array, so they hold no reference to bArr.
        this.data = length == 0 ? ByteUtil.EMPTY : bArr;
        this.offset = length == 0 ? 0 : offset;
        this.length = length;
    }

    public ByteSlice(byte[] bArr) {
        this.data = bArr;
        this.offset = 0;
        this.length = bArr.length;
    }

    public ByteSlice() {
        this.data = ByteUtil.EMPTY;
        this.offset = 0;
        this.length = 0;
    }
}
