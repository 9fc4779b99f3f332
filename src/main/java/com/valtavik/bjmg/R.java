package com.valtavik.bjmg;

public final class R {
    public static final class string {
        public static final int app_name = 2130903040;
        public static final int content_desc_free_vs_premium_indicator = 2130903041;
        public static final int content_desc_gas_gauge_indicator = 2130903042;
        public static final int content_description_app_loading_image = 2130903043;
        public static final int content_description_title_image = 2130903044;
        public static final int facebook_app_id = 2130903045;
        public static final int fb_login_protocol_scheme = 2130903046;
        public static final int subscription_period_monthly = 2130903047;
        public static final int subscription_period_prompt = 2130903048;
        public static final int subscription_period_yearly = 2130903049;
        public static final int subscription_prompt_cancel = 2130903050;
        public static final int subscription_prompt_continue = 2130903051;
        public static final int subscription_resignup_prompt = 2130903052;
        public static final int subscription_update_prompt = 2130903053;
    }

    public static final class drawable {
        public static final int launch = 2130771968;
        public static final int splash = 2130771969;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130837504;
    }

    public static final class style {
        public static final int SplashTheme = 2130968576;
    }
}
