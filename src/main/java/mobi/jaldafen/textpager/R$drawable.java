package mobi.jaldafen.textpager;

/**
 * Drawable resource ids. The values must match the ids in the packaged resources, so code looks
 * them up by name here and never by number.
 */
public final class R$drawable {
        public static final int btn_next_chapter=0x7f020000;
        public static final int btn_prev_chapter=0x7f020001;
        public static final int btn_read_chapter=0x7f020002;
        public static final int btn_start_read=0x7f020003;
        public static final int btn_to_index=0x7f020004;
        public static final int gray_border=0x7f020005;
        public static final int ic_about=0x7f020006;
        public static final int ic_back_to_cover=0x7f020007;
        public static final int ic_back_to_index=0x7f020008;
        public static final int ic_exit=0x7f020009;
        public static final int icon=0x7f02000a;
        public static final int zt__adchitu=0x7f02000b;
        public static final int zt__back=0x7f02000c;
        public static final int zt__down=0x7f02000d;
        public static final int zt__down_w=0x7f02000e;
        public static final int zt__icon_lack=0x7f02000f;
        public static final int zt__title_sep=0x7f020010;
        public static final int zt__waiting=0x7f020011;
}
