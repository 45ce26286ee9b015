package com.lorririo.zpoww;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=2131034119;
        public static final int black_25=2131034120;
        public static final int black_45=2131034121;
        public static final int black_50=2131034122;
        public static final int black_55=2131034123;
        public static final int black_60=2131034124;
        public static final int black_70=2131034125;
        public static final int black_75=2131034126;
        public static final int gray=2131034128;
        public static final int gray_10=2131034129;
        public static final int lt_gray=2131034127;
        public static final int red=2131034130;
        public static final int transparent=2131034112;
        public static final int white=2131034113;
        public static final int white_20=2131034118;
        public static final int white_25=2131034117;
        public static final int white_40=2131034116;
        public static final int white_55=2131034115;
        public static final int white_75=2131034114;
    }
    public static final class drawable {
        public static final int common_black_close_icon=2130837504;
        public static final int ic_launcher=2130837505;
        public static final int icon=2130837506;
        public static final int noti_large_icon=2130837507;
        public static final int noti_small_icon=2130837508;
        public static final int qihoo360_a_bg=2130837509;
        public static final int qihoo360_a_orange_icon=2130837510;
        public static final int qihoo360_a_upglide=2130837511;
    }
    public static final class id {
        public static final int FrameLayout1=2131230768;
        public static final int authV2=2131230762;
        public static final int button=2131230760;
        public static final int duplication_framelayout_background=2131230720;
        public static final int errorcode=2131230758;
        public static final int h5pay=2131230763;
        public static final int headup2=2131230767;
        public static final int headup_line=2131230766;
        public static final int imagelayout=2131230743;
        public static final int imageradiobtn=2131230737;
        public static final int mainlayout=2131230742;
        public static final int midas_btn_mobileqq=2131230725;
        public static final int midas_btn_qq=2131230726;
        public static final int midas_btn_test1=2131230727;
        public static final int midas_btn_test2=2131230728;
        public static final int midas_btn_test3=2131230729;
        public static final int midas_btn_wechat=2131230724;
        public static final int midas_example_progress=2131230723;
        public static final int payV2=2131230761;
        public static final int pickedimage=2131230747;
        public static final int pickedvideo=2131230753;
        public static final int pickpicbtn=2131230746;
        public static final int pickvideobtn=2131230752;
        public static final int picpath=2131230745;
        public static final int puchBigImg=2131230765;
        public static final int puchIconImg=2131230770;
        public static final int pushContentTV=2131230775;
        public static final int pushTitleTV=2131230773;
        public static final int pushTsTv=2131230774;
        public static final int radioGroup1=2131230736;
        public static final int rlLogin=2131230721;
        public static final int rlMain=2131230730;
        public static final int sendcontent=2131230741;
        public static final int sendimagepathbth=2131230748;
        public static final int sendtextbtn=2131230756;
        public static final int sendvideopathbtn=2131230754;
        public static final int textView1=2131230735;
        public static final int textView2=2131230744;
        public static final int textView4=2131230757;
        public static final int textcontent=2131230740;
        public static final int textlayout=2131230755;
        public static final int textradiobtn=2131230739;
        public static final int textview=2131230722;
        public static final int titleLayout=2131230772;
        public static final int videolayout=2131230749;
        public static final int videopath=2131230751;
        public static final int videoradiobtn=2131230738;
        public static final int videotextView2=2131230750;
        public static final int web_framelayout_navi_panel=2131230731;
        public static final int web_iconview_close=2131230733;
        public static final int web_resizetextview_title=2131230732;
        public static final int web_webview=2131230734;
        public static final int welfare_itemLayout=2131230764;
        public static final int welfare_linearLayout=2131230771;
        public static final int welfareframelayout_root=2131230769;
        public static final int zp_gl_surfaceview=2131230759;
    }
    public static final class integer {
        public static final int google_play_services_version=2131165184;
    }
    public static final class layout {
        public static final int activity_duplication=2130903040;
        public static final int activity_main=2130903041;
        public static final int activity_midas_login=2130903042;
        public static final int activity_web=2130903043;
        public static final int calledactivity=2130903044;
        public static final int main=2130903045;
        public static final int main2=2130903046;
        public static final int pay_external=2130903047;
        public static final int push_sdk_big_img_headup_view=2130903048;
        public static final int push_sdk_big_img_view=2130903049;
        public static final int push_sdk_icon_text_headup_view=2130903050;
        public static final int push_sdk_icon_text_view=2130903051;
        public static final int test_activity=2130903052;
    }
    public static final class string {
        public static final int app_id=2131099656;
        public static final int app_name=2131099655;
        public static final int cancel=2131099672;
        public static final int confirm=2131099673;
        public static final int default_web_client_id=2131099651;
        public static final int error_check_permission_message=2131099670;
        public static final int error_deny_permission_message=2131099671;
        public static final int facebook_app_id=2131099657;
        public static final int firebase_database_url=2131099652;
        public static final int fail_unlock_achievement=2131099664;
        public static final int fail_show_achievements=2131099666;
        public static final int fail_show_leaderboards=2131099667;
        public static final int fail_show_leaderboard=2131099668;
        public static final int fail_increment_achievement=2131099665;
        public static final int noti_friend_battle=2131099669;
        public static final int fail_submit_score_leaderboard=2131099663;
        public static final int gcm_defaultSenderId=2131099649;
        public static final int google_api_key=2131099653;
        public static final int google_app_id=2131099648;
        public static final int google_crash_reporting_api_key=2131099654;
        public static final int gamehelper_license_failed=2131099661;
        public static final int gamehelper_unknown_error=2131099662;
        public static final int gamehelper_sign_in_failed=2131099659;
        public static final int google_storage_bucket=2131099650;
        public static final int gamehelper_alert=2131099658;
        public static final int gamehelper_app_misconfigured=2131099660;
        public static final int get_user_title=2131099674;
        public static final int get_user_message=2131099675;
    }
    public static final class xml {
        public static final int network_security_config=2130968576;
        public static final int qihoo_game_sdk_authenticator=2130968577;
        public static final int qihoo_game_sdk_sync_adapter=2130968578;
    }
}
