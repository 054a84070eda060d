package mobi.jaldafen.textpager;

/**
 * Attribute resource ids; this class holds none.
 */
public final class R$attr {
}
