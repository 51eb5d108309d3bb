package com.mi.crazygame.usercenter;

import com.mi.xgame.R;

/**
 * The resource values the usercenter uses, grouped by resource type. Each field copies the
 * matching R field under the same name.
 */
public final class UserCenterRes {

    public final static class string {
        public final static int can_send_again_text = R.string.can_send_again_text;
        public final static int chat_hint_no_network = R.string.chat_hint_no_network;
        public final static int login_cancel = R.string.login_cancel;
        public final static int login_failure = R.string.login_failure;
        public final static int login_success = R.string.login_success;
        public final static int login_system_account = R.string.login_system_account;
        public final static int no_install_we_chat = R.string.no_install_we_chat;
        public final static int send_again_text = R.string.send_again_text;
        public final static int send_verification_code_failure = R.string.send_verification_code_failure;
        public final static int signing = R.string.signing;
        public final static int starting_text = R.string.starting_text;
        public final static int string_utils_input_phone_num = R.string.string_utils_input_phone_num;
        public final static int string_utils_input_right_phone_num = R.string.string_utils_input_right_phone_num;
        public final static int toast_virification_code_sended_text = R.string.toast_virification_code_sended_text;
        public final static int user_agreement = R.string.user_agreement;
        public final static int we_chat_auth_login_failure = R.string.we_chat_auth_login_failure;
        public final static int wechat = R.string.wechat;
    }

    public final static class id {
        public final static int get_verification = R.id.get_verification;
        public final static int input_phone = R.id.input_phone;
        public final static int input_verification = R.id.input_verification;
        public final static int iv_login_vx = R.id.iv_login_vx;
        public final static int loading_text = R.id.loading_text;
        public final static int login = R.id.login;
        public final static int privacy = R.id.privacy;
    }

    public final static class layout {
        public final static int activity_login = R.layout.activity_login;
        public final static int usercenter_custom_loading_dialog = R.layout.usercenter_custom_loading_dialog;
    }

    public final static class style {
        public final static int CustomDialog = R.style.CustomDialog;
    }
}
