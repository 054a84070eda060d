/*
 * An immutable character range built from a String. Null or empty input maps to the shared EMPTY
 * instance, so empty slices are never allocated through of().
 */
package mobi.jaldafen.textpager;

public final class CharSlice {
    public static final CharSlice EMPTY = new CharSlice();
    public final char[] chars;
    public final int offset;
    public final int length;

    private CharSlice() {
        this.chars = EmptyBuffers.EMPTY_CHARS;
        this.offset = 0;
        this.length = 0;
    }

    public static CharSlice of(String str) {
        return (str == null || str.length() <= 0) ? EMPTY : new CharSlice(str);
    }

    private CharSlice(String str) {
        this.offset = 0;
        if (str == null || str.length() <= 0) {
            this.chars = EmptyBuffers.EMPTY_CHARS;
            this.length = 0;
            return;
        }
        this.chars = str.toCharArray();
        this.length = str.length();
    }

    @Override
    public final String toString() {
        // Builds a new String on every call.
        return new String(this.chars, this.offset, this.length);
    }
}
