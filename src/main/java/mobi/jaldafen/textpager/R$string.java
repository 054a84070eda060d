package mobi.jaldafen.textpager;

/**
 * String resource ids; they must match the packaged string table.
 */
public final class R$string {
        public static final int app_name=0x7f040000;
        public static final int app_version_name=0x7f040001;
}
