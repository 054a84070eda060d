package mobi.jaldafen.textpager;

/**
 * View id constants used with findViewById. Each value must equal the id given to the matching
 * view in the packaged layouts and menus; a mismatch finds the wrong view or none.
 */
public final class R$id {
        public static final int cover_padding=0x7f090002;
        public static final int btn_left=0x7f090003;
        public static final int btn_right=0x7f090004;
        public static final int sep_top=0x7f090005;
        public static final int sep_line=0x7f090007;
        public static final int debug_setloc=0x7f09001c;
        public static final int debug_test1=0x7f09001d;
        public static final int cmd_back=0x7f09001e;
        public static final int cmd_option_menu=0x7f09001f;
        public static final int cmd_fullscreen=0x7f090020;
        public static final int cmd_to_index=0x7f090021;
        public static final int cmd_to_cover=0x7f090022;
        public static final int cmd_exit=0x7f090023;
        public static final int cmd_about=0x7f090024;
        public static final int img_cover=0x7f090001;
        public static final int tv_title=0x7f090000;
        public static final int img_icon=0x7f090006;
        public static final int myPager=0x7f090008;
        public static final int z_view=0x7f09001b;
        public static final int zviewpage_body=0x7f09001a;
        public static final int zt__btn_down=0x7f09000d;
        public static final int zt__btn_down_w=0x7f090015;
        public static final int zt__chitulogo=0x7f090017;
        public static final int zt__img_back=0x7f090009;
        public static final int zt__img_icon=0x7f09000c;
        public static final int zt__img_sc1=0x7f090013;
        public static final int zt__img_sc2=0x7f090014;
        public static final int zt__lv_list=0x7f090019;
        public static final int zt__title_sep=0x7f09000a;
        public static final int zt__tv_action=0x7f09000e;
        public static final int zt__tv_coolword=0x7f090011;
        public static final int zt__tv_intro=0x7f090012;
        public static final int zt__tv_name=0x7f09000b;
        public static final int zt__tv_provider=0x7f090016;
        public static final int zt__tv_size=0x7f090010;
        public static final int zt__tv_title=0x7f090018;
        public static final int zt__tv_version=0x7f09000f;
}
