package com.gartavia.toufang.uc;

public final class R {
    private R() {
    }

    public static final class style {
        private style() {
        }

        public static final int JuHe_AgeTips_Dialog = 2131755212;
        public static final int JuHe_Dialog = 2131755213;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131689511;
        public static final int juhe_agefit_know = 2131689594;
        public static final int juhe_appsecret_error = 2131689595;
        public static final int juhe_bt_update = 2131689596;
        public static final int juhe_check_splash = 2131689597;
        public static final int juhe_china_dianxin = 2131689598;
        public static final int juhe_china_liantong = 2131689599;
        public static final int juhe_china_yidong = 2131689600;
        public static final int juhe_fcm_msg1 = 2131689601;
        public static final int juhe_fcm_msg2 = 2131689602;
        public static final int juhe_fcm_str1 = 2131689603;
        public static final int juhe_fcm_str2 = 2131689604;
        public static final int juhe_fcm_str3 = 2131689605;
        public static final int juhe_fcm_str4 = 2131689606;
        public static final int juhe_fcm_str5 = 2131689607;
        public static final int juhe_fcm_str6 = 2131689608;
        public static final int juhe_fcm_str7 = 2131689609;
        public static final int juhe_install_alipay = 2131689610;
        public static final int juhe_install_now = 2131689611;
        public static final int juhe_install_weixin = 2131689612;
        public static final int juhe_net_confirm = 2131689613;
        public static final int juhe_net_msg = 2131689614;
        public static final int juhe_net_title = 2131689615;
        public static final int juhe_network_weak = 2131689616;
        public static final int juhe_pay_fail = 2131689617;
        public static final int juhe_pay_success = 2131689618;
        public static final int juhe_privacy_agree = 2131689619;
        public static final int juhe_privacy_agree_text = 2131689620;
        public static final int juhe_privacy_cancel = 2131689621;
        public static final int juhe_privacy_confirm_again = 2131689622;
        public static final int juhe_privacy_goto_setting = 2131689624;
        public static final int juhe_privacy_quit = 2131689626;
        public static final int juhe_privacy_tishi = 2131689627;
        public static final int juhe_privacy_title = 2131689628;
        public static final int juhe_privacy_warn = 2131689629;
        public static final int juhe_privacy_warn_msg = 2131689630;
        public static final int juhe_recharge_name = 2131689631;
        public static final int juhe_str_cancel = 2131689632;
        public static final int juhe_str_confirm = 2131689633;
        public static final int juhe_str_warning = 2131689634;
        public static final int juhe_warning_nopemission = 2131689635;
        public static final int juhe_warning_tip1 = 2131689636;
    }


    public static final class layout {
        private layout() {
        }

        public static final int juhe_age_tips_dialog = 2131492948;
        public static final int juhe_age_tips_view = 2131492949;
        public static final int juhe_dialog = 2131492950;
        public static final int juhe_privacy = 2131492951;
        public static final int juhe_shownotice = 2131492952;
        public static final int juhe_splash = 2131492953;
        public static final int juhe_update = 2131492954;
        public static final int juhe_webview = 2131492955;
    }

    public static final class id {
        private id() {
        }

        public static final int juhe_age_fit_close = 2131296562;
        public static final int juhe_age_fit_webview = 2131296563;
        public static final int juhe_age_tips_iv = 2131296564;
        public static final int juhe_dialog_content = 2131296565;
        public static final int juhe_dialog_message = 2131296566;
        public static final int juhe_dialog_negative_tv = 2131296567;
        public static final int juhe_dialog_positive_tv = 2131296568;
        public static final int juhe_dialog_title = 2131296569;
        public static final int juhe_notice_close = 2131296570;
        public static final int juhe_notice_content = 2131296571;
        public static final int juhe_notice_scroll = 2131296572;
        public static final int juhe_notice_title = 2131296573;
        public static final int juhe_privacy_agree_bt = 2131296574;
        public static final int juhe_privacy_agree_text = 2131296577;
        public static final int juhe_privacy_cancel_bt = 2131296578;
        public static final int juhe_privacy_content = 2131296579;
        public static final int juhe_privacy_scrollview = 2131296580;
        public static final int juhe_privacy_title = 2131296581;
        public static final int juhe_splash_imageview = 2131296582;
        public static final int juhe_update_bt_close = 2131296583;
        public static final int juhe_update_content = 2131296584;
        public static final int juhe_update_scroll = 2131296585;
        public static final int juhe_update_submit_bt = 2131296586;
        public static final int juhe_update_title = 2131296587;
        public static final int juhe_webview = 2131296588;
        public static final int juhe_webview_bt_close = 2131296589;
        public static final int juhe_webview_title = 2131296590;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int juhe_bg = 2131230892;
        public static final int juhe_close = 2131230895;
        public static final int juhe_close_1 = 2131230896;
        public static final int juhe_shape_corner = 2131230897;
        public static final int juhe_shape_corner_down = 2131230898;
        public static final int juhe_shape_corner_down_left = 2131230899;
        public static final int juhe_shape_corner_down_right = 2131230900;
        public static final int juhe_shape_corner_up = 2131230901;
        public static final int juhe_update_close = 2131230902;
        public static final int juhe_update_submit = 2131230903;
        public static final int juhe_webtitle = 2131230904;
    }


    public static final class attr {
        private attr() {
        }

        public static final int juhe_alpha = 2130968858;
        public static final int juhe_centered = 2130968859;
        public static final int juhe_color = 2130968860;
        public static final int juhe_framerate = 2130968861;
        public static final int juhe_rippleDuration = 2130968862;
        public static final int juhe_zoomDuration = 2130968863;
    }
}
