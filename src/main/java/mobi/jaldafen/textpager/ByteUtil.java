package mobi.jaldafen.textpager;

final class ByteUtil {
    static final byte[] EMPTY = new byte[0];

    /**
     * True when a[0..len) equals b[bOffset..bOffset + len); false when b is too short.
     */
    static boolean regionEquals(byte[] a, int len, byte[] b, int bOffset) {
        // Bounds are checked first, so a short array gives false instead of an exception.
        if (bOffset < 0 || a.length < len || b.length - bOffset < len) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (a[i] != b[bOffset + i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Big-endian, from the first 8 bytes.
     */
    static long getLong(byte[] bytes) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            // Masking with 0xff stops sign extension; e.g. byte 0x80 adds 128, not -128.
            value = (value << 8) | (bytes[i] & 0xff);
        }
        return value;
    }

    /**
     * Big-endian, into the first 8 bytes.
     */
    static void putLong(byte[] bytes, long value) {
        // Last byte first; e.g. 258 fills the bytes 0,0,0,0,0,0,1,2.
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>>= 8;
        }
    }
}
