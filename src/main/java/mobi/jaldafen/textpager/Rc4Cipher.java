/*
 * Implements the RC4 stream cipher. The constructor runs the key schedule over a 256-entry state,
 * and crypt XORs each byte with the next keystream byte. Each public call builds a fresh cipher,
 * so a key always starts from the same keystream, and encrypting and decrypting are the same
 * operation. The output length equals the input length, and an empty key throws.
 */
package mobi.jaldafen.textpager;

public final class Rc4Cipher {

    private final int[] state;
    private int iIndex;
    private int jIndex;

    private Rc4Cipher(byte[] key) {
        this.state = new int[256];
        int length = key.length;
        if (length == 0) {
            throw new RuntimeException("Invalid user key length");
        }
        this.jIndex = 0;
        this.iIndex = 0;
        for (int i = 0; i < 256; i++) {
            this.state[i] = i;
        }
        int j = 0;
        int keyIndex = 0;
        for (int i = 0; i < 256; i++) {
            // Masking with 255 turns signed Java bytes into 0 to 255, and the key repeats
            // cyclically. A 3-byte key is used at indices 0, 1, 2, 0, 1 and so on.
            j = (((key[keyIndex] & 255) + this.state[i]) + j) & 255;
            int swap = this.state[i];
            this.state[i] = this.state[j];
            this.state[j] = swap;
            keyIndex++;
            keyIndex %= length;
        }
    }

    private void crypt(byte[] inputBuffer, int bufferOffset, int length, byte[] outputBuffer, int outputOffset) {
        for (int n = 0; n < length; n++) {
            // i and j persist across calls on the same instance, so the keystream continues rather
            // than restarting.
            this.iIndex = (this.iIndex + 1) & 255;
            this.jIndex = (this.jIndex + this.state[this.iIndex]) & 255;
            int swap = this.state[this.iIndex];
            this.state[this.iIndex] = this.state[this.jIndex];
            this.state[this.jIndex] = swap;
            // The keystream byte is the state entry at (S[i] + S[j]) mod 256, where & 255 does the
            // mod.
            outputBuffer[outputOffset] = (byte) (inputBuffer[bufferOffset] ^ this.state[(this.state[this.iIndex] + this.state[this.jIndex]) & 255]);
            outputOffset++;
            bufferOffset++;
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
