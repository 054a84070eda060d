package mobi.jaldafen.textpager;

/**
 * Menu resource ids; they must match the packaged menu files.
 */
public final class R$menu {
        public static final int debug=0x7f080000;
        public static final int notuse=0x7f080001;
        public static final int options=0x7f080002;
}
