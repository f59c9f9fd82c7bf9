package evtaza.color.identifier;

public final class R {
    public static final class anim {
        public static final int rotate = 0x7f040000;
    }
    public static final class attr {
        public static final int backgroundColor = 0x7f010000;
        public static final int keywords = 0x7f010003;
        public static final int primaryTextColor = 0x7f010001;
        public static final int refreshInterval = 0x7f010004;
        public static final int secondaryTextColor = 0x7f010002;
    }
    public static final class color {
        public static final int circle = 0x7f050004;
        public static final int circle_mask = 0x7f050003;
        public static final int mask = 0x7f050001;
        public static final int mask_bar = 0x7f050002;
        public static final int transparent = 0x7f050005;
        public static final int white = 0x7f050000;
    }
    public static final class dimen {
        public static final int adsense = 0x7f060004;
        public static final int color_name = 0x7f060007;
        public static final int margin_right = 0x7f060001;
        public static final int margin_sense_button = 0x7f060002;
        public static final int margin_sense_tutorial = 0x7f060003;
        public static final int margin_top = 0x7f060000;
        public static final int result_color_code = 0x7f060005;
        public static final int result_color_name = 0x7f060006;
    }
    public static final class drawable {
        public static final int crosshair = 0x7f020000;
        public static final int crosshair_focus = 0x7f020001;
        public static final int email_button_state = 0x7f020002;
        public static final int email_us = 0x7f020003;
        public static final int email_us_focus = 0x7f020004;
        public static final int facebook_icon = 0x7f020005;
        public static final int get = 0x7f020006;
        public static final int get_button_state = 0x7f020007;
        public static final int get_focus = 0x7f020008;
        public static final int house_ad = 0x7f020009;
        public static final int icon = 0x7f02000a;
        public static final int info = 0x7f02000b;
        public static final int info_background = 0x7f02000c;
        public static final int info_button_state = 0x7f02000d;
        public static final int info_focus = 0x7f02000e;
        public static final int login = 0x7f02000f;
        public static final int login_button = 0x7f020010;
        public static final int login_down = 0x7f020011;
        public static final int logout = 0x7f020012;
        public static final int logout_button = 0x7f020013;
        public static final int logout_down = 0x7f020014;
        public static final int mode_off = 0x7f020015;
        public static final int mode_off_button_state = 0x7f020016;
        public static final int mode_off_focus = 0x7f020017;
        public static final int mode_on = 0x7f020018;
        public static final int mode_on_button_state = 0x7f020019;
        public static final int mode_on_focus = 0x7f02001a;
        public static final int more_app = 0x7f02001b;
        public static final int more_app_button_state = 0x7f02001c;
        public static final int more_app_focus = 0x7f02001d;
        public static final int pause = 0x7f02001e;
        public static final int pause_button_state = 0x7f02001f;
        public static final int pause_focus = 0x7f020020;
        public static final int play = 0x7f020021;
        public static final int play_button_state = 0x7f020022;
        public static final int play_focus = 0x7f020023;
        public static final int save = 0x7f020024;
        public static final int save_button_state = 0x7f020025;
        public static final int save_focus = 0x7f020026;
        public static final int tutorial_auto_mode = 0x7f020027;
        public static final int tutorial_manual_mode = 0x7f020028;
        public static final int tutorial_pause_camera = 0x7f020029;
        public static final int water_mark = 0x7f02002a;
        public static final int welcome = 0x7f02002b;
    }
    public static final class id {
        public static final int about_btn = 0x7f070016;
        public static final int ad_admob = 0x7f07001e;
        public static final int ad_group = 0x7f07001c;
        public static final int ad_house = 0x7f07001b;
        public static final int ad_sense = 0x7f07001d;
        public static final int button_bar = 0x7f070015;
        public static final int cancel = 0x7f070029;
        public static final int color_id_view = 0x7f070011;
        public static final int color_preview = 0x7f070010;
        public static final int email_btn = 0x7f07000c;
        public static final int email_photo = 0x7f070024;
        public static final int exotic_colors = 0x7f070026;
        public static final int forward = 0x7f070020;
        public static final int forward_dialog = 0x7f070021;
        public static final int full_screen = 0x7f07000b;
        public static final int get_btn = 0x7f070018;
        public static final int got_color_auto = 0x7f070007;
        public static final int got_color_manual = 0x7f070008;
        public static final int got_pause_camera = 0x7f070003;
        public static final int got_picture = 0x7f070001;
        public static final int login = 0x7f07001f;
        public static final int main = 0x7f07002a;
        public static final int mode_btn = 0x7f07001a;
        public static final int more_app_btn = 0x7f07000d;
        public static final int next_3_secs = 0x7f070009;
        public static final int pause_frame = 0x7f07000f;
        public static final int preview_view = 0x7f07000e;
        public static final int quit = 0x7f07000a;
        public static final int ral_colors = 0x7f070027;
        public static final int request_color_auto = 0x7f070005;
        public static final int request_color_manual = 0x7f070006;
        public static final int request_pause = 0x7f070002;
        public static final int request_picture = 0x7f070000;
        public static final int request_restart = 0x7f070004;
        public static final int result_color_code = 0x7f070013;
        public static final int result_color_name = 0x7f070012;
        public static final int save_btn = 0x7f070017;
        public static final int save_to_gallery = 0x7f070022;
        public static final int simple_colors = 0x7f070025;
        public static final int stop_btn = 0x7f070019;
        public static final int toggle_torch = 0x7f070028;
        public static final int tutorial_view = 0x7f070014;
        public static final int upload_to_facebook = 0x7f070023;
    }
    public static final class integer {
        public static final int adsense = 0x7f080002;
        public static final int button_bar = 0x7f080003;
        public static final int circle_size = 0x7f080004;
        public static final int color_preview_margin = 0x7f080006;
        public static final int color_preview_size = 0x7f080005;
        public static final int height = 0x7f080001;
        public static final int width = 0x7f080000;
    }
    public static final class layout {
        public static final int about = 0x7f030000;
        public static final int capture = 0x7f030001;
        public static final int facebook = 0x7f030002;
        public static final int forward = 0x7f030003;
        public static final int forward_dialog = 0x7f030004;
        public static final int main = 0x7f030005;
    }
    public static final class string {
        public static final int app_name = 0x7f090000;
        public static final int cancel = 0x7f090024;
        public static final int continue_with_silent_mode = 0x7f090011;
        public static final int download = 0x7f090010;
        public static final int email_message = 0x7f090005;
        public static final int email_photo = 0x7f09001d;
        public static final int email_subject = 0x7f090003;
        public static final int email_subject_send_picture = 0x7f090004;
        public static final int error_language_not_available = 0x7f09000f;
        public static final int error_phone_storage_error = 0x7f09000d;
        public static final int error_phone_storage_unvailable = 0x7f09000c;
        public static final int error_sd_card_confirm = 0x7f09000b;
        public static final int error_sd_card_error = 0x7f09000e;
        public static final int error_sd_card_not_exist = 0x7f090007;
        public static final int error_sd_card_read_only = 0x7f090009;
        public static final int error_sd_card_unmounted = 0x7f09000a;
        public static final int error_sd_card_unvailable = 0x7f090008;
        public static final int exotic_color_title = 0x7f090026;
        public static final int exotic_colors = 0x7f09001f;
        public static final int facebook_confirm = 0x7f090016;
        public static final int facebook_confirm_new_account = 0x7f090018;
        public static final int facebook_confirm_publish = 0x7f090017;
        public static final int facebook_error_imageshack = 0x7f090013;
        public static final int facebook_error_network = 0x7f090012;
        public static final int facebook_login_fail = 0x7f090014;
        public static final int facebook_login_success = 0x7f090015;
        public static final int facebook_upload_comment = 0x7f090019;
        public static final int market_failed = 0x7f090006;
        public static final int ral_color_title = 0x7f090027;
        public static final int ral_colors = 0x7f090021;
        public static final int save_error = 0x7f090002;
        public static final int save_message = 0x7f090001;
        public static final int save_to_gallery = 0x7f09001c;
        public static final int saving = 0x7f09001a;
        public static final int simple_color_title = 0x7f090025;
        public static final int simple_colors = 0x7f090020;
        public static final int toggle_torch_disable = 0x7f090023;
        public static final int toggle_torch_enable = 0x7f090022;
        public static final int upload_to_facebook = 0x7f09001e;
        public static final int uploading = 0x7f09001b;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    }
}
