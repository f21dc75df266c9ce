package com.mibedor.android.ble;

public final class R {
    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adUnitId = 2130771969;
        public static final int cameraBearing = 2130771971;
        public static final int cameraTargetLat = 2130771972;
        public static final int cameraTargetLng = 2130771973;
        public static final int cameraTilt = 2130771974;
        public static final int cameraZoom = 2130771975;
        public static final int mapType = 2130771970;
        public static final int uiCompass = 2130771976;
        public static final int uiRotateGestures = 2130771977;
        public static final int uiScrollGestures = 2130771978;
        public static final int uiTiltGestures = 2130771979;
        public static final int uiZoomControls = 2130771980;
        public static final int uiZoomGestures = 2130771981;
        public static final int useViewLifecycle = 2130771982;
        public static final int zOrderOnTop = 2130771983;
    }
    public static final class color {
        public static final int common_action_bar_splitter = 2131099657;
        public static final int common_signin_btn_dark_text_default = 2131099648;
        public static final int common_signin_btn_dark_text_disabled = 2131099650;
        public static final int common_signin_btn_dark_text_focused = 2131099651;
        public static final int common_signin_btn_dark_text_pressed = 2131099649;
        public static final int common_signin_btn_default_background = 2131099656;
        public static final int common_signin_btn_light_text_default = 2131099652;
        public static final int common_signin_btn_light_text_disabled = 2131099654;
        public static final int common_signin_btn_light_text_focused = 2131099655;
        public static final int common_signin_btn_light_text_pressed = 2131099653;
        public static final int common_signin_btn_text_dark = 2131099705;
        public static final int common_signin_btn_text_light = 2131099706;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361792;
    }
    public static final class drawable {
        public static final int common_signin_btn_icon_dark = 2130837555;
        public static final int common_signin_btn_icon_disabled_dark = 2130837556;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837557;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837558;
        public static final int common_signin_btn_icon_disabled_light = 2130837559;
        public static final int common_signin_btn_icon_focus_dark = 2130837560;
        public static final int common_signin_btn_icon_focus_light = 2130837561;
        public static final int common_signin_btn_icon_light = 2130837562;
        public static final int common_signin_btn_icon_normal_dark = 2130837563;
        public static final int common_signin_btn_icon_normal_light = 2130837564;
        public static final int common_signin_btn_icon_pressed_dark = 2130837565;
        public static final int common_signin_btn_icon_pressed_light = 2130837566;
        public static final int common_signin_btn_text_dark = 2130837567;
        public static final int common_signin_btn_text_disabled_dark = 2130837568;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837569;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837570;
        public static final int common_signin_btn_text_disabled_light = 2130837571;
        public static final int common_signin_btn_text_focus_dark = 2130837572;
        public static final int common_signin_btn_text_focus_light = 2130837573;
        public static final int common_signin_btn_text_light = 2130837574;
        public static final int common_signin_btn_text_normal_dark = 2130837575;
        public static final int common_signin_btn_text_normal_light = 2130837576;
        public static final int common_signin_btn_text_pressed_dark = 2130837577;
        public static final int common_signin_btn_text_pressed_light = 2130837578;
        public static final int ic_launcher = 2130837621;
        public static final int ic_plusone_medium_off_client = 2130837623;
        public static final int ic_plusone_small_off_client = 2130837624;
        public static final int ic_plusone_standard_off_client = 2130837625;
        public static final int ic_plusone_tall_off_client = 2130837626;
    }
    public static final class id {
        public static final int hybrid = 2131165188;
        public static final int none = 2131165184;
        public static final int normal = 2131165185;
        public static final int satellite = 2131165186;
        public static final int terrain = 2131165187;
    }
    public static final class integer {
        public static final int backgroundBetweenScanPeriod = 2131296266;
        public static final int backgroundScanPeriod = 2131296265;
        public static final int foregroundBetweenScanPeriod = 2131296264;
        public static final int foregroundScanPeriod = 2131296263;
        public static final int google_play_services_version = 2131296256;
        public static final int maxNumberOfNotificationsInTimeIntervalGeneral = 2131296258;
        public static final int maxNumberOfNotificationsPerBeaconInRefreshTimeInterval = 2131296260;
        public static final int minimumTimeIntervalBetweenTwoWalkIns = 2131296261;
        public static final int refreshTimeIntervalForNotificationsGeneral = 2131296257;
        public static final int refreshTimeIntervalForNotificationsPerBeacon = 2131296259;
        public static final int timeIntervalForClearingWalkInData = 2131296262;
    }
    public static final class string {
        public static final int auth_client_needs_enabling_title = 2131230741;
        public static final int auth_client_needs_installation_title = 2131230742;
        public static final int auth_client_needs_update_title = 2131230743;
        public static final int auth_client_play_services_err_notification_msg = 2131230744;
        public static final int auth_client_requested_by_msg = 2131230745;
        public static final int auth_client_using_bad_version_title = 2131230740;
        public static final int common_google_play_services_enable_button = 2131230726;
        public static final int common_google_play_services_enable_text = 2131230725;
        public static final int common_google_play_services_enable_title = 2131230724;
        public static final int common_google_play_services_install_button = 2131230723;
        public static final int common_google_play_services_install_text_phone = 2131230721;
        public static final int common_google_play_services_install_text_tablet = 2131230722;
        public static final int common_google_play_services_install_title = 2131230720;
        public static final int common_google_play_services_invalid_account_text = 2131230732;
        public static final int common_google_play_services_invalid_account_title = 2131230731;
        public static final int common_google_play_services_network_error_text = 2131230730;
        public static final int common_google_play_services_network_error_title = 2131230729;
        public static final int common_google_play_services_unknown_issue = 2131230733;
        public static final int common_google_play_services_unsupported_date_text = 2131230736;
        public static final int common_google_play_services_unsupported_text = 2131230735;
        public static final int common_google_play_services_unsupported_title = 2131230734;
        public static final int common_google_play_services_update_button = 2131230737;
        public static final int common_google_play_services_update_text = 2131230728;
        public static final int common_google_play_services_update_title = 2131230727;
        public static final int common_signin_button_text = 2131230738;
        public static final int common_signin_button_text_long = 2131230739;
    }
    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adUnitId = 1;
        public static final int[] AdsAttrs = { 2130771968, 2130771969 };
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
        public static final int[] MapAttrs = { 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983 };
    }
}
