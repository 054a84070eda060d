/*
 * Holds a shared zero-length char array, so callers need not allocate one.
 */
package mobi.jaldafen.textpager;

final class EmptyBuffers {
    static final char[] EMPTY_CHARS = new char[0];
}
