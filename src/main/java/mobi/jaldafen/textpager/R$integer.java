package mobi.jaldafen.textpager;

/**
 * Integer resource id; it must match the packaged resources.
 */
public final class R$integer {
        public static final int app_version=0x7f050000;
}
