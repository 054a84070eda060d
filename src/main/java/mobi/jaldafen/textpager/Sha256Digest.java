/*
 * Computes SHA-256 over the concatenation of its arguments in order, taking either slices or whole
 * arrays. Both forms give the same digest for the same bytes, which is why license writing and
 * reading can mix them. NoSuchAlgorithmException is rethrown as a RuntimeException.
 */
package mobi.jaldafen.textpager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha256Digest {
    public static byte[] sha256Slices(ByteSlice... byteSlices) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (ByteSlice byteSlice : byteSlices) {
                // Only each slice's own range is hashed, not the rest of its backing array.
                digest.update(byteSlice.data, byteSlice.offset, byteSlice.length);
            }
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] sha256(byte[]... byteArrays) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (byte[] byteArr : byteArrays) {
                digest.update(byteArr);
            }
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
