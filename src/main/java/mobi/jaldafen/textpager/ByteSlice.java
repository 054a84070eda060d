/*
 * An immutable view of a range inside a byte array, used to hash and write parts of the license
 * file without copying them. slice takes an offset relative to this slice, so slicing (2, 3) from
 * a slice at offset 8 yields offset 10.
 */
package mobi.jaldafen.textpager;

import java.io.UnsupportedEncodingException;

public final class ByteSlice {
    public final byte[] data;
    public final int offset;
    public final int length;

    public final byte byteAt(int i) {
        // The index i is relative to offset, not to the start of data.
        return this.data[this.offset + i];
    }

    public final String asString(String charsetName) throws UnsupportedEncodingException {
        return this.length == 0 ? "" : new String(this.data, this.offset, this.length, charsetName);
    }

    public final ByteSlice slice(int offset, int length) {
        return new ByteSlice(this.data, this.offset + offset, length);
    }

    public ByteSlice(byte[] data, int offset, int length) {
        // Zero-length slices use the shared empty array, so they hold no reference to data.
        this.data = length == 0 ? ByteUtil.EMPTY : data;
        this.offset = length == 0 ? 0 : offset;
        this.length = length;
    }

    public ByteSlice(byte[] data) {
        this.data = data;
        this.offset = 0;
        this.length = data.length;
    }

    public ByteSlice() {
        this.data = ByteUtil.EMPTY;
        this.offset = 0;
        this.length = 0;
    }
}
