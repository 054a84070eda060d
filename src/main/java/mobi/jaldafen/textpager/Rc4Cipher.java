package mobi.jaldafen.textpager;

/**
 * RC4 stream cipher; the same call encrypts and decrypts, and each call builds fresh state so the
 * keystream always restarts.
 */
public final class Rc4Cipher {

    private final int[] state;
    private int iIndex;
    private int jIndex;

    /**
     * Key scheduling repeats the key cyclically over 256 steps, so bytes past 256 are unused; an
     * empty key throws.
     */
    private Rc4Cipher(byte[] bArr) {
        this.state = new int[256];
        int length = bArr.length;
        if (length == 0) {
            throw new RuntimeException("Invalid user key length");
        }
        this.jIndex = 0;
        this.iIndex = 0;
        for (int i = 0; i < 256; i++) {
            this.state[i] = i;
        }
        int i2 = 0;
        int i3 = 0;
        for (int i4 = 0; i4 < 256; i4++) {
            i2 = (((bArr[i3] & 255) + this.state[i4]) + i2) & 255;
            int i5 = this.state[i4];
            this.state[i4] = this.state[i2];
            this.state[i2] = i5;
            i3++;
            i3 %= length;
        }
    }

    /**
     * Each byte is XORed with one keystream byte; i and j carry over between calls on the same
     * instance.
     */
    private void crypt(byte[] inputBuffer, int bufferOffset, int length, byte[] outputBuffer, int outputOffset) {
        int i = bufferOffset;
        int outputOff = outputOffset;
        for (int i2 = 0; i2 < length; i2++) {
            this.iIndex = (this.iIndex + 1) & 255;
            this.jIndex = (this.jIndex + this.state[this.iIndex]) & 255;
            int i3 = this.state[this.iIndex];
            this.state[this.iIndex] = this.state[this.jIndex];
            this.state[this.jIndex] = i3;
            outputBuffer[outputOff] = (byte) (inputBuffer[i] ^ this.state[(this.state[this.iIndex] + this.state[this.jIndex]) & 255]);
            outputOff++;
            i++;
        }
    }

    public static byte[] encryptSlice(byte[] key, ByteSlice input) {
        byte[] output = new byte[input.length];
        new Rc4Cipher(key).crypt(input.data, input.offset, input.length, output, 0);
        return output;
    }

    public static byte[] encryptBytes(byte[] key, byte[] input) {
        byte[] output = new byte[input.length];
        new Rc4Cipher(key).crypt(input, 0, input.length, output, 0);
        return output;
    }
}
