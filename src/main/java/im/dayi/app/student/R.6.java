package im.dayi.app.student;

public final class R {
    public static final class drawable {
        public static final int u1f60a=0x7f0202dd;

        public static final int u1f60b=0x7f0202de;

        public static final int u1f60c=0x7f0202df;

        public static final int u1f60d=0x7f0202e0;

        public static final int u1f60e=0x7f0202e1;

        public static final int u1f60f=0x7f0202e2;

        public static final int u1f611=0x7f0202e3;

        public static final int u1f612=0x7f0202e4;

        public static final int u1f613=0x7f0202e5;

        public static final int u1f614=0x7f0202e6;

        public static final int u1f615=0x7f0202e7;

        public static final int u1f616=0x7f0202e8;

        public static final int u1f618=0x7f0202e9;

        public static final int u1f61a=0x7f0202ea;

        public static final int u1f61c=0x7f0202eb;

        public static final int u1f61d=0x7f0202ec;

        public static final int u1f61e=0x7f0202ed;

        public static final int u1f61f=0x7f0202ee;

        public static final int u1f621=0x7f0202ef;

        public static final int u1f622=0x7f0202f0;

        public static final int u1f623=0x7f0202f1;

        public static final int u1f624=0x7f0202f2;

        public static final int u1f628=0x7f0202f3;

        public static final int u1f629=0x7f0202f4;

        public static final int u1f62a=0x7f0202f5;

        public static final int u1f62b=0x7f0202f6;

        public static final int u1f62c=0x7f0202f7;

        public static final int u1f62d=0x7f0202f8;

        public static final int u1f62e=0x7f0202f9;

        public static final int u1f62f=0x7f0202fa;

        public static final int u1f630=0x7f0202fb;

        public static final int u1f631=0x7f0202fc;

        public static final int u1f632=0x7f0202fd;

        public static final int u1f633=0x7f0202fe;

        public static final int u1f634=0x7f0202ff;

        public static final int u1f635=0x7f020300;

        public static final int u1f636=0x7f020301;

        public static final int u1f637=0x7f020302;

        public static final int u1f648=0x7f020303;

        public static final int u1f649=0x7f020304;

        public static final int u1f64a=0x7f020305;

        public static final int u1f64f=0x7f020306;

        public static final int u1f680=0x7f020307;

        public static final int u1f6ab=0x7f020308;

        public static final int u1f6b2=0x7f020309;

        public static final int u1f6bf=0x7f02030a;

        public static final int u23f0=0x7f02030b;

        public static final int u23f3=0x7f02030c;

        public static final int u2600=0x7f02030d;

        public static final int u2601=0x7f02030e;

        public static final int u2614=0x7f02030f;

        public static final int u2615=0x7f020310;

        public static final int u261d=0x7f020311;

        public static final int u263a=0x7f020312;

        public static final int u26a1=0x7f020313;

        public static final int u26bd=0x7f020314;

        public static final int u26c4=0x7f020315;

        public static final int u26c5=0x7f020316;

        public static final int u270a=0x7f020317;

        public static final int u270b=0x7f020318;

        public static final int u270c=0x7f020319;

        public static final int u270f=0x7f02031a;

        public static final int u2744=0x7f02031b;

        public static final int u2b50=0x7f02031c;

        public static final int umeng_socialize_action_back=0x7f02031d;

        public static final int umeng_socialize_action_back_normal=0x7f02031e;

        public static final int umeng_socialize_action_back_selected=0x7f02031f;

        public static final int umeng_socialize_at_button=0x7f020320;

        public static final int umeng_socialize_at_normal=0x7f020321;

        public static final int umeng_socialize_at_selected=0x7f020322;

        public static final int umeng_socialize_bind_bg=0x7f020323;

        public static final int umeng_socialize_button_blue=0x7f020324;

        public static final int umeng_socialize_button_grey=0x7f020325;

        public static final int umeng_socialize_button_grey_blue=0x7f020326;

        public static final int umeng_socialize_button_login=0x7f020327;

        public static final int umeng_socialize_button_login_normal=0x7f020328;

        public static final int umeng_socialize_button_login_pressed=0x7f020329;

        public static final int umeng_socialize_button_red=0x7f02032a;

        public static final int umeng_socialize_button_red_blue=0x7f02032b;

        public static final int umeng_socialize_button_white=0x7f02032c;

        public static final int umeng_socialize_button_white_blue=0x7f02032d;

        public static final int umeng_socialize_default_avatar=0x7f02032e;

        public static final int umeng_socialize_douban_off=0x7f02032f;

        public static final int umeng_socialize_douban_on=0x7f020330;

        public static final int umeng_socialize_facebook=0x7f020331;

        public static final int umeng_socialize_fetch_image=0x7f020332;

        public static final int umeng_socialize_follow_check=0x7f020333;

        public static final int umeng_socialize_follow_off=0x7f020334;

        public static final int umeng_socialize_follow_on=0x7f020335;

        public static final int umeng_socialize_google=0x7f020336;

        public static final int umeng_socialize_light_bar_bg=0x7f020337;

        public static final int umeng_socialize_light_bar_bg_pad=0x7f020338;

        public static final int umeng_socialize_location_ic=0x7f020339;

        public static final int umeng_socialize_location_off=0x7f02033a;

        public static final int umeng_socialize_location_on=0x7f02033b;

        public static final int umeng_socialize_nav_bar_bg=0x7f02033c;

        public static final int umeng_socialize_nav_bar_bg_pad=0x7f02033d;

        public static final int umeng_socialize_oauth_check=0x7f02033e;

        public static final int umeng_socialize_oauth_check_off=0x7f02033f;

        public static final int umeng_socialize_oauth_check_on=0x7f020340;

        public static final int umeng_socialize_qq_off=0x7f020341;

        public static final int umeng_socialize_qq_on=0x7f020342;

        public static final int umeng_socialize_qzone_off=0x7f020343;

        public static final int umeng_socialize_qzone_on=0x7f020344;

        public static final int umeng_socialize_refersh=0x7f020345;

        public static final int umeng_socialize_renren_off=0x7f020346;

        public static final int umeng_socialize_renren_on=0x7f020347;

        public static final int umeng_socialize_search_icon=0x7f020348;

        public static final int umeng_socialize_shape_solid_black=0x7f020349;

        public static final int umeng_socialize_shape_solid_grey=0x7f02034a;

        public static final int umeng_socialize_share_music=0x7f02034b;

        public static final int umeng_socialize_share_pic=0x7f02034c;

        public static final int umeng_socialize_share_to_button=0x7f02034d;

        public static final int umeng_socialize_share_transparent_corner=0x7f02034e;

        public static final int umeng_socialize_share_video=0x7f02034f;

        public static final int umeng_socialize_shareboard_item_background=0x7f020350;

        public static final int umeng_socialize_sidebar_normal=0x7f020351;

        public static final int umeng_socialize_sidebar_selected=0x7f020352;

        public static final int umeng_socialize_sidebar_selector=0x7f020353;

        public static final int umeng_socialize_sina_off=0x7f020354;

        public static final int umeng_socialize_sina_on=0x7f020355;

        public static final int umeng_socialize_title_back_bt=0x7f020356;

        public static final int umeng_socialize_title_back_bt_normal=0x7f020357;

        public static final int umeng_socialize_title_back_bt_selected=0x7f020358;

        public static final int umeng_socialize_title_right_bt=0x7f020359;

        public static final int umeng_socialize_title_right_bt_normal=0x7f02035a;

        public static final int umeng_socialize_title_right_bt_selected=0x7f02035b;

        public static final int umeng_socialize_title_tab_button_left=0x7f02035c;

        public static final int umeng_socialize_title_tab_button_right=0x7f02035d;

        public static final int umeng_socialize_title_tab_left_normal=0x7f02035e;

        public static final int umeng_socialize_title_tab_left_pressed=0x7f02035f;

        public static final int umeng_socialize_title_tab_right_normal=0x7f020360;

        public static final int umeng_socialize_title_tab_right_pressed=0x7f020361;

        public static final int umeng_socialize_twitter=0x7f020362;

        public static final int umeng_socialize_tx_off=0x7f020363;

        public static final int umeng_socialize_tx_on=0x7f020364;

        public static final int umeng_socialize_wechat=0x7f020365;

        public static final int umeng_socialize_wechat_gray=0x7f020366;

        public static final int umeng_socialize_window_shadow_pad=0x7f020367;

        public static final int umeng_socialize_wxcircle=0x7f020368;

        public static final int umeng_socialize_wxcircle_gray=0x7f020369;

        public static final int umeng_socialize_x_button=0x7f02036a;

        public static final int vpi__tab_indicator=0x7f02036b;

        public static final int vpi__tab_selected_focused_holo=0x7f02036c;

        public static final int vpi__tab_selected_holo=0x7f02036d;

        public static final int vpi__tab_selected_pressed_holo=0x7f02036e;

        public static final int vpi__tab_unselected_focused_holo=0x7f02036f;

        public static final int vpi__tab_unselected_holo=0x7f020370;

        public static final int vpi__tab_unselected_pressed_holo=0x7f020371;

        public static final int welcome_bubble=0x7f020372;

        public static final int welcome_cancel=0x7f020373;

        public static final int welcome_head=0x7f020374;

        public static final int welcome_image=0x7f020375;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0a000d;

        public static final int activity_vertical_margin=0x7f0a000e;

        public static final int alphabet_size=0x7f0a000f;

        public static final int default_circle_indicator_radius=0x7f0a0000;

        public static final int default_circle_indicator_stroke_width=0x7f0a0001;

        public static final int default_line_indicator_gap_width=0x7f0a0002;

        public static final int default_line_indicator_line_width=0x7f0a0003;

        public static final int default_line_indicator_stroke_width=0x7f0a0004;

        public static final int default_title_indicator_clip_padding=0x7f0a0005;

        public static final int default_title_indicator_footer_indicator_height=0x7f0a0006;

        public static final int default_title_indicator_footer_indicator_underline_padding=0x7f0a0007;

        public static final int default_title_indicator_footer_line_height=0x7f0a0008;

        public static final int default_title_indicator_footer_padding=0x7f0a0009;

        public static final int default_title_indicator_text_size=0x7f0a000a;

        public static final int default_title_indicator_title_padding=0x7f0a000b;

        public static final int default_title_indicator_top_padding=0x7f0a000c;

        public static final int header_footer_left_right_padding=0x7f0a0010;

        public static final int header_footer_top_bottom_padding=0x7f0a0011;

        public static final int indicator_corner_radius=0x7f0a0012;

        public static final int indicator_internal_padding=0x7f0a0013;

        public static final int indicator_right_padding=0x7f0a0014;

        public static final int rc_conversation_item_data_size=0x7f0a0015;

        public static final int rc_conversation_item_name_size=0x7f0a0016;

        public static final int rc_message_send_status_image_size=0x7f0a0017;

        public static final int teacher_award_textsize=0x7f0a0018;

        public static final int umeng_socialize_pad_window_height=0x7f0a0019;

        public static final int umeng_socialize_pad_window_width=0x7f0a001a;
    }
}
