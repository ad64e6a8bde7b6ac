package im.dayi.app.student;

public final class R {

	public static final class id {

		public static final int umeng_socialize_platforms_lv = 0x7f0c03cc;

		public static final int umeng_socialize_title = 0x7f0c03ca;

		public static final int umeng_socialize_platforms_lv_second = 0x7f0c03cd;

		public static final int umeng_socialize_progress = 0x7f0c03d4;

		public static final int umeng_socialize_tipinfo = 0x7f0c03d5;

		public static final int umeng_socialize_switcher = 0x7f0c03c0;

		public static final int umeng_socialize_share_info = 0x7f0c03cb;

		public static final int umeng_socialize_text_view = 0x7f0c03c6;

		public static final int umeng_socialize_second_area_title = 0x7f0c03e4;

		public static final int umeng_socialize_second_area = 0x7f0c03e5;

		public static final int umeng_socialize_titlebar = 0x7f0c03e7;

		public static final int umeng_xp_ScrollView = 0x7f0c03e1;

		public static final int umeng_socialize_share_root = 0x7f0c03ec;

		public static final int umeng_socialize_share_titlebar = 0x7f0c03ed;

		public static final int umeng_socialize_share_bottom_area = 0x7f0c03ee;

		public static final int umeng_socialize_share_location = 0x7f0c03f0;

		public static final int umeng_socialize_share_at = 0x7f0c03f3;

		public static final int umeng_socialize_share_previewImg = 0x7f0c03f4;

		public static final int umeng_socialize_share_previewImg_remove = 0x7f0c03f5;

		public static final int umeng_socialize_share_previewImg_progressbar = 0x7f0c03f6;

		public static final int umeng_socialize_share_edittext = 0x7f0c03f7;

		public static final int umeng_socialize_share_word_num = 0x7f0c03f8;

		public static final int umeng_socialize_post_fetch_image = 0x7f0c03f9;

		public static final int umeng_socialize_shareboard_image = 0x7f0c03fa;

		public static final int umeng_socialize_shareboard_pltform_name = 0x7f0c03fb;

		public static final int umeng_socialize_spinner_img = 0x7f0c03fc;

		public static final int umeng_socialize_spinner_txt = 0x7f0c03fd;

		public static final int umeng_socialize_title_bar_leftBt = 0x7f0c03fe;

		public static final int umeng_socialize_title_bar_rightBt = 0x7f0c0403;

		public static final int umeng_socialize_title_bar_rightBt_progress = 0x7f0c0404;

		public static final int umeng_socialize_title_bar_middleTv = 0x7f0c03ff;

		public static final int umeng_socialize_title_bar_middle_tab = 0x7f0c0400;

		public static final int umeng_socialize_title_middle_left = 0x7f0c0401;

		public static final int umeng_socialize_title_middle_right = 0x7f0c0402;

		public static final int webView = 0x7f0c03ea;

		public static final int underline = 0x7f0c003a;

		public static final int unfollow = 0x7f0c033d;

		public static final int user_photo_container = 0x7f0c0327;

		public static final int user_photo = 0x7f0c0328;

		public static final int user_name = 0x7f0c0329;

		public static final int vioce_control_container = 0x7f0c032b;

		public static final int volume_animation = 0x7f0c045f;

		public static final int update_parent = 0x7f0c01ae;

		public static final int update_progress = 0x7f0c01af;

		public static final int update_cancel = 0x7f0c01b0;

		/*************************钱包*****************************************/

		public static final int wallet_balance_layout = 0x7f0c044a;

		public static final int wallet_balance = 0x7f0c044b;

		public static final int wallet_coin_layout = 0x7f0c044c;

		public static final int wallet_coin = 0x7f0c044d;

		public static final int wallet_coach_layout = 0x7f0c044e;

		public static final int wallet_time = 0x7f0c044f;

		public static final int wallet_pay = 0x7f0c0450;

		public static final int wallet_go_buy = 0x7f0c0451;

		public static final int viewpager = 0x7f0c0036;

		public static final int webview = 0x7f0c0037;

		public static final int welcome_portrait = 0x7f0c0457;

		public static final int welcome_date = 0x7f0c0456;

		public static final int welcome_content = 0x7f0c0455;

		public static final int welcome_name = 0x7f0c0458;

		public static final int welcome_cancel = 0x7f0c0459;

		/**************************白板****************************************/

		public static final int whiteboard_relativelayout = 0x7f0c0059;

		public static final int whiteboard_canvaspbview = 0x7f0c005a;

		public static final int whiteboard_canvas_page = 0x7f0c005b;

		public static final int whitteboard_showpop = 0x7f0c005c;

		public static final int whiteboard_total = 0x7f0c005d;

		public static final int whiteboard_course = 0x7f0c005e;

		public static final int whiteboard_linear = 0x7f0c005f;

		public static final int whiteboard_speaker = 0x7f0c0060;

		public static final int whiteboard_teacher = 0x7f0c0061;

		public static final int whiteboard_timedes = 0x7f0c0062;

		public static final int whiteboard_coursetime = 0x7f0c0063;

		public static final int whiteboard_isloadroom = 0x7f0c0064;

		public static final int whiteboard_newpagecount = 0x7f0c0065;

		public static final int whiteboard_newpagesize = 0x7f0c0066;

		public static final int whiteboard_pic_page = 0x7f0c045a;

		public static final int user_choose_place_fragment_list = 0x7f0c0406;

		public static final int user_choose_place_layout = 0x7f0c0405;

		public static final int user_choose_school_fragment_empty = 0x7f0c0407;

		public static final int user_choose_school_fragment_list = 0x7f0c0408;

		public static final int user_grade_ab = 0x7f0c01fe;

		public static final int user_modify_nick_ab = 0x7f0c0429;

		public static final int user_modify_nick_edit = 0x7f0c042a;

		public static final int user_modify_nick_clear = 0x7f0c042b;

		public static final int user_modify_pw_old = 0x7f0c042c;

		public static final int user_modify_pw_old_clear = 0x7f0c042d;

		public static final int user_modify_pw_new = 0x7f0c042e;

		public static final int user_modify_pw_new_clear = 0x7f0c042f;

		public static final int user_modify_pw_new_again = 0x7f0c0430;

		public static final int user_modify_pw_new_again_clear = 0x7f0c0431;

		public static final int user_modifyschool_place_layout = 0x7f0c0432;

		public static final int user_modifyschool_place = 0x7f0c0433;

		public static final int user_modifyschool_tabs = 0x7f0c0434;

		public static final int user_modifyschool_pager = 0x7f0c0435;

		public static final int userinfo_top_view = 0x7f0c0409;

		public static final int userinfo_parent = 0x7f0c040a;

		public static final int userinfo_avatar_layout = 0x7f0c040b;

		public static final int userinfo_avatar = 0x7f0c040d;

		public static final int userinfo_avatar_arrow = 0x7f0c040c;

		public static final int userinfo_nick_layout = 0x7f0c040e;

		public static final int userinfo_nick = 0x7f0c0410;

		public static final int userinfo_nick_arrow = 0x7f0c040f;

		public static final int userinfo_account_layout = 0x7f0c0411;

		public static final int userinfo_account = 0x7f0c0413;

		public static final int userinfo_account_arrow = 0x7f0c0412;

		public static final int userinfo_school_layout = 0x7f0c0414;

		public static final int userinfo_school = 0x7f0c0416;

		public static final int userinfo_school_arrow = 0x7f0c0415;

		public static final int userinfo_grade_layout = 0x7f0c0417;

		public static final int userinfo_grade = 0x7f0c0419;

		public static final int userinfo_grade_arrow = 0x7f0c0418;

		public static final int userinfo_modify_pw = 0x7f0c041a;

		public static final int userinfo_logout = 0x7f0c041b;

		public static final int widget_dialog_loading_image = 0x7f0c045d;

		public static final int widget_dialog_loading_text = 0x7f0c045e;

	}

	public static final class drawable {

		public static final int detail_bottom_coach_one = 0x7f020069;

		public static final int course_tip_blue = 0x7f020056;

		public static final int course_tip_pink = 0x7f02005a;

		public static final int course_tip_orange = 0x7f020059;

		public static final int course_tip_green = 0x7f020058;

		public static final int course_tip_wine = 0x7f02005b;

		public static final int course_tip_yellow = 0x7f02005c;

		public static final int course_tip_delete = 0x7f020057;

		public static final int course_btn_evaluate_active = 0x7f020032;

		public static final int course_btn_evaluate = 0x7f020031;

		public static final int course_icon_evaluate = 0x7f02004d;

		public static final int ask_audio_btn_active = 0x7f02000b;

		public static final int ask_audio_btn = 0x7f02000a;

		public static final int ask_audio_bar_blue = 0x7f020007;

		public static final int ask_audio_bar_gray = 0x7f020008;

		public static final int ask_cancel = 0x7f02000f;

		public static final int ask_cancel_active = 0x7f020010;

		public static final int question_audio_play = 0x7f020138;

		public static final int question_audio_pause = 0x7f020137;

		public static final int question_audio_play_disabled = 0x7f020139;

		public static final int question_audio_progress = 0x7f02013a;

		public static final int question_audio_progress_thumb = 0x7f02013b;

		public static final int camera_lighton = 0x7f020021;

		public static final int camera_lighton_active = 0x7f020022;

		public static final int camera_lightoff = 0x7f02001f;

		public static final int camera_lightoff_active = 0x7f020020;

		public static final int camera_rotate = 0x7f020023;

		public static final int camera_rotate_active = 0x7f020024;

		public static final int camera_cancel = 0x7f02001c;

		public static final int camera_cancel_active = 0x7f02001d;

		public static final int camera_sure = 0x7f020025;

		public static final int camera_sure_active = 0x7f020026;

		public static final int camera_takepic = 0x7f020027;

		public static final int camera_takepic_active = 0x7f020028;

		public static final int camera_crop_hint_bg = 0x7f02001e;

		public static final int my_wallet = 0x7f0200db;

		public static final int my_wallet_arrow = 0x7f0200dc;

		public static final int my_apps = 0x7f0200d2;

		public static final int my_book = 0x7f0200d3;

		public static final int my_collect = 0x7f0200d4;

		public static final int my_invitation = 0x7f0200d5;

		public static final int my_market = 0x7f0200d6;

		public static final int my_order = 0x7f0200d7;

		public static final int my_report = 0x7f0200d8;

		public static final int my_set = 0x7f0200d9;

		public static final int my_ticket = 0x7f0200da;

		public static final int icon_mobile = 0x7f0200aa;

		public static final int icon_checkcode = 0x7f0200a6;

		public static final int icon_pw_login = 0x7f0200ac;

		public static final int icon_pw_register = 0x7f0200ad;

		public static final int icon_invitecode = 0x7f0200a8;

		public static final int new_feature_dot_blue = 0x7f0200e5;

		public static final int bottom_black_background = 0x7f02001a;

		public static final int bottom_black_transparent_background = 0x7f02001b;

		public static final int chat_icon_camera = 0x7f020029;

		public static final int chat_icon_photo = 0x7f02002a;

		public static final int app_icon = 0x7f020006;

		public static final int login_sina = 0x7f0200bf;

		public static final int login_qq = 0x7f0200be;

		public static final int ask_icon_at = 0x7f020011;

		public static final int ask_icon_subject = 0x7f020012;

		public static final int course_icon_reply = 0x7f02004e;

		public static final int flipper_head_title_wrapper_pressed = 0x7f020072;

		public static final int flipper_head_menu_btn = 0x7f02006f;

		public static final int flipper_head_menu_btn_hover = 0x7f020071;

		public static final int flipper_head_menu_btn_bg = 0x7f020070;

		public static final int flipper_head_black_background = 0x7f02006e;

		public static final int home_course1 = 0x7f02008e;

		public static final int home_course2 = 0x7f02008f;

		public static final int home_course3 = 0x7f020090;

		public static final int home_course4 = 0x7f020091;

		public static final int home_course5 = 0x7f020092;

		public static final int home_course6 = 0x7f020093;

		public static final int home_course7 = 0x7f020094;

		public static final int home_course8 = 0x7f020095;

		public static final int home_course9 = 0x7f020096;

		public static final int home_one_coach = 0x7f0200a1;

		public static final int home_loading = 0x7f0200a0;

		public static final int home_course_red1 = 0x7f020097;

		public static final int home_course_red2 = 0x7f020098;

		public static final int home_course_red3 = 0x7f020099;

		public static final int home_course_red4 = 0x7f02009a;

		public static final int home_course_red5 = 0x7f02009b;

		public static final int home_course_red6 = 0x7f02009c;

		public static final int home_course_red7 = 0x7f02009d;

		public static final int home_course_red8 = 0x7f02009e;

		public static final int home_course_red9 = 0x7f02009f;

		public static final int course_arrow = 0x7f02002e;

		public static final int default_banner = 0x7f020064;

		public static final int main_ask_camera = 0x7f0200c1;

		public static final int main_ask_album = 0x7f0200c0;

		public static final int pop_copy_left = 0x7f0200f5;

		public static final int pop_copy_right = 0x7f0200f6;

		public static final int pop_bg = 0x7f0200f0;
		public static final int pop_bg_top = 0x7f0200f4;
		public static final int pop_bg_bottom = 0x7f0200f2;
		public static final int pop_bg_blue = 0x7f0200f1;

		public static final int qbook_btn_ask_active = 0x7f020117;

		public static final int qbook_btn_ask = 0x7f020116;

		public static final int app_btn_download = 0x7f020005;

		public static final int ask_audio_bg = 0x7f020009;

		public static final int ask_pic_default_active = 0x7f020014;

		public static final int ask_pic_default = 0x7f020013;

		public static final int ask_pic_delete = 0x7f020015;

		public static final int qbook_subject_consult = 0x7f020129;

		public static final int qbook_subject_chinese = 0x7f020127;

		public static final int qbook_subject_chinese_big = 0x7f020128;

		public static final int qbook_subject_math = 0x7f020130;

		public static final int qbook_subject_math_big = 0x7f020131;

		public static final int qbook_subject_english = 0x7f02012a;

		public static final int qbook_subject_english_big = 0x7f02012b;

		public static final int qbook_subject_physics = 0x7f020132;

		public static final int qbook_subject_physics_big = 0x7f020133;

		public static final int qbook_subject_chemistry = 0x7f020125;

		public static final int qbook_subject_chemistry_big = 0x7f020126;

		public static final int qbook_subject_biology = 0x7f020123;

		public static final int qbook_subject_biology_big = 0x7f020124;

		public static final int qbook_subject_geography = 0x7f02012c;

		public static final int qbook_subject_geography_big = 0x7f02012d;

		public static final int qbook_subject_history = 0x7f02012e;

		public static final int qbook_subject_history_big = 0x7f02012f;

		public static final int qbook_subject_politics = 0x7f020134;

		public static final int qbook_subject_politics_big = 0x7f020135;

		public static final int qbook_dot_white = 0x7f02011b;

		public static final int qbook_dot_blue = 0x7f02011a;

		public static final int qbook_icon_edit = 0x7f02011d;

		public static final int qbook_icon_delete = 0x7f02011c;

		public static final int public_star_checked = 0x7f02010c;

		public static final int public_star_unchecked = 0x7f02010d;

		public static final int icon_camera = 0x7f0200a4;

		public static final int icon_photo = 0x7f0200ab;

		public static final int public_arrow = 0x7f0200f9;

		public static final int public_ab_search = 0x7f0200f8;

		public static final int public_edit_bg = 0x7f0200fb;

		public static final int public_edit_bg_active = 0x7f0200fc;

		public static final int public_pb = 0x7f020101;

		public static final int public_loading_circle = 0x7f0200ff;

		public static final int public_loading_circle_big = 0x7f020100;

		public static final int public_radio_unchecked = 0x7f02010a;

		public static final int public_radio_checked = 0x7f020109;

		public static final int public_empty = 0x7f0200fe;

		public static final int public_btn_blue = 0x7f0200fa;

		public static final int guide_1 = 0x7f020073;

		public static final int guide_2 = 0x7f020074;

		public static final int guide_3 = 0x7f020075;

		public static final int guide_point_1 = 0x7f020078;

		public static final int guide_point_2 = 0x7f020079;

		public static final int guide_btn = 0x7f020077;

		public static final int guide_back = 0x7f020076;

		public static final int public_pop_bg = 0x7f020102;

		public static final int public_pop_btn_grayborder = 0x7f020105;

		public static final int public_pop_btn_grayborder_active = 0x7f020106;

		public static final int public_pop_btn_blue = 0x7f020103;

		public static final int public_pop_btn_blue_active = 0x7f020104;

		public static final int empty_invitation = 0x7f02006a;

		public static final int push = 0x7f020111;

		public static final int head_01 = 0x7f02007a;

		public static final int head_02 = 0x7f02007b;

		public static final int head_03 = 0x7f02007c;

		public static final int head_04 = 0x7f02007d;

		public static final int head_05 = 0x7f02007e;

		public static final int head_06 = 0x7f02007f;

		public static final int head_07 = 0x7f020080;

		public static final int head_08 = 0x7f020081;

		public static final int head_09 = 0x7f020082;

		public static final int head_10 = 0x7f020083;

		public static final int head_11 = 0x7f020084;

		public static final int head_12 = 0x7f020085;

		public static final int head_13 = 0x7f020086;

		public static final int head_14 = 0x7f020087;

		public static final int head_15 = 0x7f020088;

		public static final int head_16 = 0x7f020089;

		public static final int head_17 = 0x7f02008a;

		public static final int head_18 = 0x7f02008b;

		public static final int head_19 = 0x7f02008c;

		public static final int head_20 = 0x7f02008d;

		public static final int my_wallet_balance = 0x7f0200dd;

		public static final int my_wallet_coin = 0x7f0200de;

		public static final int my_wallet_phone = 0x7f0200e0;

		public static final int my_wallet_time = 0x7f0200e1;

		public static final int msg_new_icon_small = 0x7f0200cd;

		public static final int course_geography = 0x7f020044;

		public static final int course_history = 0x7f02004c;

		public static final int course_lizong = 0x7f02004f;

		public static final int course_math = 0x7f020050;

		public static final int course_political = 0x7f020055;

		public static final int course_physics = 0x7f020053;

		public static final int course_wenzong = 0x7f02005d;

		public static final int course_competition = 0x7f020035;

		public static final int course_chinese = 0x7f020034;

		public static final int course_consult = 0x7f020036;

		public static final int course_zizhao = 0x7f02005e;

		public static final int course_others = 0x7f020051;

		public static final int course_phone = 0x7f020052;

		public static final int course_english = 0x7f020037;

		public static final int course_chemistry = 0x7f020033;

		public static final int course_biology = 0x7f020030;

		public static final int course_art = 0x7f02002f;

		public static final int course_face_good = 0x7f02003e;

		public static final int course_face_good_small = 0x7f020040;

		public static final int course_face_good_gray = 0x7f02003f;

		public static final int course_face_bad = 0x7f02003b;

		public static final int course_face_bad_small = 0x7f02003d;

		public static final int course_face_bad_gray = 0x7f02003c;

		public static final int course_face_soso = 0x7f020041;

		public static final int course_face_soso_small = 0x7f020043;

		public static final int course_face_soso_gray = 0x7f020042;

		public static final int course_evaluate_refresh = 0x7f02003a;

		public static final int filled_activity_bg = 0x7f02006d;

		/********************************消息系统************************************/
		public static final int msg_notification = 0x7f0200ce;

		public static final int msg_system = 0x7f0200d1;

		public static final int msg_custom_service = 0x7f0200cb;

		public static final int msg_chat = 0x7f0200ca;

		public static final int msg_arrow = 0x7f0200c9;

		public static final int conversation_list_msg_sending = 0x7f02002d;

		public static final int im_btn_user = 0x7f0200b0;

		public static final int im_msg_course_bg = 0x7f0200b1;

		public static final int im_msg_course_default = 0x7f0200b2;

		public static final int im_send_msg_bg = 0x7f0200b3;

		public static final int im_switch_off = 0x7f0200b4;

		public static final int im_switch_on = 0x7f0200b5;

		public static final int checkbox_nochoise = 0x7f02002c;

		public static final int q_publish_submit = 0x7f020112;

		public static final int public_refresh_arrow = 0x7f02010b;

		public static final int empty_user_school = 0x7f02006c;

		public static final int indicator_bg_top = 0x7f0200b8;

		public static final int indicator_bg_bottom = 0x7f0200b7;

		public static final int indicator_arrow = 0x7f0200b6;

		public static final int customer_checked = 0x7f020062;

		public static final int customer_nockeck = 0x7f020063;

		public static final int empty_teacher_result = 0x7f02006b;

		public static final int ab_back = 0x7f020000;

		public static final int ab_back_white = 0x7f020001;

		public static final int ab_btn = 0x7f020002;

		public static final int ab_btn_active = 0x7f020003;

		public static final int ab_icon_share = 0x7f020004;

		public static final int ask_btn_disabled = 0x7f02000c;

		public static final int ask_btn_enabled = 0x7f02000d;

		public static final int ask_btn_selected = 0x7f02000e;

		public static final int ask_pic_delete_active = 0x7f020016;

		public static final int ask_record_finish = 0x7f020017;

		public static final int ask_record_start = 0x7f020018;

		public static final int blue_checkbox = 0x7f020019;

		public static final int checkbox_blue = 0x7f02002b;

		public static final int course_evaluate_edit = 0x7f020038;

		public static final int course_evaluate_input_border = 0x7f020039;

		public static final int course_guide_image_cloud = 0x7f020045;

		public static final int course_guide_image_mountain = 0x7f020046;

		public static final int course_guide_image_person = 0x7f020047;

		public static final int course_guide_image_person_success = 0x7f020048;

		public static final int course_guide_image_success_text = 0x7f020049;

		public static final int course_guide_image_sun = 0x7f02004a;

		public static final int course_guide_image_text = 0x7f02004b;

		public static final int course_play = 0x7f020054;

		public static final int custom_ratingbar_progress = 0x7f02005f;

		public static final int custom_rc_input_bg = 0x7f020060;

		public static final int customer_checkbox = 0x7f020061;

		public static final int default_ptr_flip = 0x7f020065;

		public static final int default_ptr_indicator_arrow = 0x7f020066;

		public static final int default_ptr_rotate = 0x7f020067;

		public static final int default_user_image = 0x7f020068;

		public static final int ic_launcher = 0x7f0200a2;

		public static final int ic_launcher_lollipop = 0x7f0200a3;

		public static final int icon_chat_talk_no = 0x7f0200a5;

		public static final int icon_grade = 0x7f0200a7;

		public static final int icon_location = 0x7f0200a9;

		public static final int icon_text = 0x7f0200ae;

		public static final int icon_username = 0x7f0200af;

		public static final int loading_1 = 0x7f0200b9;

		public static final int loading_2 = 0x7f0200ba;

		public static final int loading_3 = 0x7f0200bb;

		public static final int loading_4 = 0x7f0200bc;

		public static final int loading_5 = 0x7f0200bd;

		public static final int main_ask_guide = 0x7f0200c2;

		public static final int main_ask_text = 0x7f0200c3;

		public static final int main_home_activity_cancel = 0x7f0200c4;

		public static final int main_home_image_coin = 0x7f0200c5;

		public static final int main_home_image_o2o = 0x7f0200c6;

		public static final int main_home_image_recommend = 0x7f0200c7;

		public static final int main_home_image_teacher = 0x7f0200c8;

		public static final int msg_new_icon = 0x7f0200cc;

		public static final int msg_radio_checked = 0x7f0200cf;

		public static final int msg_radio_unchecked = 0x7f0200d0;

		public static final int my_wallet_credit = 0x7f0200df;

		public static final int nav_button_silence_n = 0x7f0200e2;

		public static final int nav_button_upload_n = 0x7f0200e3;

		public static final int nav_button_voice_n = 0x7f0200e4;

		public static final int photo_edit_crop = 0x7f0200e6;

		public static final int photo_edit_left_rotate = 0x7f0200e7;

		public static final int photo_edit_quality_color = 0x7f0200e8;

		public static final int photo_edit_quality_high = 0x7f0200e9;

		public static final int photo_edit_quality_high_bg = 0x7f0200ea;

		public static final int photo_edit_quality_high_pressed = 0x7f0200eb;

		public static final int photo_edit_quality_normal = 0x7f0200ec;

		public static final int photo_edit_quality_normal_bg = 0x7f0200ed;

		public static final int photo_edit_quality_normal_pressed = 0x7f0200ee;

		public static final int photo_edit_right_rotate = 0x7f0200ef;

		public static final int pop_bg_bottom_white = 0x7f0200f3;

		public static final int pop_login_image = 0x7f0200f7;

		public static final int public_edit_clear = 0x7f0200fd;

		public static final int public_pop_checkbox = 0x7f020107;

		public static final int public_pop_checkbox_active = 0x7f020108;

		public static final int public_top_figure = 0x7f02010e;

		public static final int pull_refresh_indicator_bg_bottom = 0x7f02010f;

		public static final int pull_refresh_indicator_bg_top = 0x7f020110;

		public static final int q_publish_submit_bg = 0x7f020113;

		public static final int q_publish_submit_hover = 0x7f020114;

		public static final int qbook_add = 0x7f020115;

		public static final int qbook_btn_yellow = 0x7f020118;

		public static final int qbook_btn_yellow_active = 0x7f020119;

		public static final int qbook_navi_all = 0x7f02011e;

		public static final int qbook_navi_all_active = 0x7f02011f;

		public static final int qbook_navi_today = 0x7f020120;

		public static final int qbook_navi_today_active = 0x7f020121;

		public static final int qbook_new_icon = 0x7f020122;

		public static final int qbook_totalcount = 0x7f020136;

	}
}
