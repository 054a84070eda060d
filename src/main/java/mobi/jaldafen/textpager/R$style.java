package mobi.jaldafen.textpager;

/**
 * Style resource id; it must match the packaged theme definitions.
 */
public final class R$style {
        public static final int Theme0=0x7f070000;
}
