package com.velmevan.smartconfig;

public final class R {

    public static final class color {
        public static final int button_text = 2131099695;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837571;
        public static final int white_bule_gradient = 2130837612;
    }

    public static final class id {
        public static final int checkBoxItem = 2131427469;
        public static final int connect = 2131427452;
        public static final int deviceCountGroup = 2131427449;
        public static final int deviceCountMultipe = 2131427451;
        public static final int deviceCountSingle = 2131427450;
        public static final int hd_title = 2131427425;
        public static final int header = 2131427328;
        public static final int linearLayout1 = 2131427347;
        public static final int moduleMac = 2131427468;
        public static final int pwd = 2131427447;
        public static final int saveToServerBtn = 2131427457;
        public static final int selectAll = 2131427456;
        public static final int showPwd = 2131427448;
        public static final int ssid = 2131427446;
        public static final int textView1 = 2131427334;
        public static final int textView2 = 2131427453;
        public static final int textView3 = 2131427454;
        public static final int unSavedList = 2131427455;
    }

    public static final class layout {
        public static final int smart_config = 2130903065;
        public static final int smart_config_unsaved_module_list_layout = 2130903066;
        public static final int unsaved_module_list_item = 2130903072;
    }

    public static final class string {
        public static final int app_name = 2131230720;
        public static final int btn_connect = 2131230894;
        public static final int btn_save_to_server = 2131230896;
        public static final int btn_unsaved_device = 2131230895;
        public static final int copyrighter = 2131230901;
        public static final int label_device_count = 2131230891;
        public static final int label_device_count_multiple = 2131230893;
        public static final int label_device_count_single = 2131230892;
        public static final int label_password = 2131230781;
        public static final int label_show_password = 2131230890;
        public static final int tip_configuring_device = 2131230899;
        public static final int tip_device_config_success = 2131230900;
        public static final int tip_timeout = 2131230897;
        public static final int tip_wifi_not_connected = 2131230898;
    }

    public static final class style {
        public static final int edit_text = 2131296263;
        public static final int text = 2131296262;
    }
}
