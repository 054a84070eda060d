package mobi.jaldafen.textpager;

/**
 * Layout resource ids passed to setContentView or inflation. They must match the packaged layout
 * files.
 */
public final class R$layout {
        public static final int book_cover=0x7f030000;
        public static final int chapter_cover=0x7f030001;
        public static final int index_l0_iconed=0x7f030002;
        public static final int index_l0_text=0x7f030003;
        public static final int index_l1_text=0x7f030004;
        public static final int index_title=0x7f030005;
        public static final int main=0x7f030006;
        public static final int zt__offerinfo=0x7f030007;
        public static final int zt__offerwall=0x7f030008;
        public static final int zt__offerwall_line=0x7f030009;
        public static final int zt__offerwall_line_logo=0x7f03000a;
        public static final int zview=0x7f03000b;
}
