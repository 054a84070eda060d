package mobi.jaldafen.textpager;

/**
 * Color resource id; it must match the packaged resources.
 */
public final class R$color {
        public static final int menu_back=0x7f060000;
}
