/*
 * Copies resource ids into nested classes named after the kind of resource: layout, id, string,
 * color, anim, style, styleable, and drawable (kept in IntegerRes). Code can write
 * AccountResources.LayoutRes.x in place of R.layout.x and get the same int. The values are copied
 * when each nested class is first initialized. Nothing here picks or loads a resource; callers
 * pass the ids to the usual Android calls. A field whose R entry does not exist stops the build,
 * so renaming or removing a resource means changing its field here as well.
 */
package accountx;

/**
 * The one holder of the plug-in's resource ids, grouped by kind. Each field is the generated R
 * value of the same name, so a name gives the same int everywhere. IntegerRes holds drawables.
 */
public final class AccountResources {

    /**
     * Ids of whole layout files, for inflating a view tree or setting an activity's content view;
     * none of them names a view inside a layout.
     */
    public static final class LayoutRes {
        public static final int activity_add_account = R.layout.activity_add_account;
        public static final int auth_login_input_item = R.layout.auth_login_input_item;
        public static final int error_dialog_btn_view = R.layout.error_dialog_btn_view;
        public static final int prompt_dialog_btn_view = R.layout.prompt_dialog_btn_view;
        public static final int qihoo_account_progress_dialog = R.layout.qihoo_account_progress_dialog;
        public static final int qihoo_accounts_country_group_item_view = R.layout.qihoo_accounts_country_group_item_view;
        public static final int qihoo_accounts_country_item_view = R.layout.qihoo_accounts_country_item_view;
        public static final int qihoo_accounts_dialog_do_error = R.layout.qihoo_accounts_dialog_do_error;
        public static final int qihoo_accounts_dialog_doing = R.layout.qihoo_accounts_dialog_doing;
        public static final int qihoo_accounts_dialog_prompt = R.layout.qihoo_accounts_dialog_prompt;
        public static final int view_fragment_find_pwd = R.layout.view_fragment_find_pwd;
        public static final int view_fragment_mobile_register = R.layout.view_fragment_mobile_register;
        public static final int view_fragment_qihoo_account_login_view = R.layout.view_fragment_qihoo_account_login_view;
        public static final int view_fragment_sms_phone_login_view = R.layout.view_fragment_sms_phone_login_view;
        /**
         * An entry added to this group must point at R.layout, or inflating it will not find a
         * layout.
         */
        public static final int view_fragment_webview = R.layout.view_fragment_webview;
    }

    /**
     * View ids declared in the layouts. findViewById returns null when the inflated tree has no
     * view with the id, so each id works only with the layouts that declare it.
     */
    public static final class IdRes {
        public static final int account_login_btn = R.id.account_login_btn;
        public static final int add_accounts_dialog_btn_layout = R.id.add_accounts_dialog_btn_layout;
        public static final int add_accounts_dialog_error_message_text = R.id.add_accounts_dialog_error_message_text;
        public static final int auth_login_icon = R.id.auth_login_icon;
        public static final int auth_login_input_layout = R.id.auth_login_input_layout;
        public static final int auth_login_text = R.id.auth_login_text;
        public static final int blank_raw = R.id.blank_raw;
        public static final int country_code_layout = R.id.country_code_layout;
        public static final int dialog_rotate_text = R.id.dialog_rotate_text;
        public static final int login_btn = R.id.login_btn;
        public static final int other_way_btn = R.id.other_way_btn;
        public static final int protocol_checkbox = R.id.protocol_checkbox;
        public static final int protocol_content = R.id.protocol_content;
        public static final int qihoo_account_container_view = R.id.qihoo_account_container_view;
        /**
         * The input, delete, captcha, password, phone and SMS ids are separate entries, and each
         * one finds at most the first matching view in a tree.
         */
        public static final int qihoo_accounts_auto_complete_delete = R.id.qihoo_accounts_auto_complete_delete;
        public static final int qihoo_accounts_auto_complete_input = R.id.qihoo_accounts_auto_complete_input;
        public static final int qihoo_accounts_captcha = R.id.qihoo_accounts_captcha;
        public static final int qihoo_accounts_captcha_del = R.id.qihoo_accounts_captcha_del;
        public static final int qihoo_accounts_captcha_img = R.id.qihoo_accounts_captcha_img;
        public static final int qihoo_accounts_country_code = R.id.qihoo_accounts_country_code;
        public static final int qihoo_accounts_country_group_name = R.id.qihoo_accounts_country_group_name;
        public static final int qihoo_accounts_country_name = R.id.qihoo_accounts_country_name;
        public static final int qihoo_accounts_dialog_cancel = R.id.qihoo_accounts_dialog_cancel;
        public static final int qihoo_accounts_dialog_close = R.id.qihoo_accounts_dialog_close;
        public static final int qihoo_accounts_dialog_ok = R.id.qihoo_accounts_dialog_ok;
        public static final int qihoo_accounts_dialog_prompt_message = R.id.qihoo_accounts_dialog_prompt_message;
        public static final int qihoo_accounts_forget_pwd = R.id.qihoo_accounts_forget_pwd;
        public static final int qihoo_accounts_input_view_layout = R.id.qihoo_accounts_input_view_layout;
        public static final int qihoo_accounts_layout_captcha = R.id.qihoo_accounts_layout_captcha;
        public static final int qihoo_accounts_layout_password = R.id.qihoo_accounts_layout_password;
        public static final int qihoo_accounts_linear_layout_content = R.id.qihoo_accounts_linear_layout_content;
        public static final int qihoo_accounts_password = R.id.qihoo_accounts_password;
        public static final int qihoo_accounts_password_del = R.id.qihoo_accounts_password_del;
        public static final int qihoo_accounts_password_img = R.id.qihoo_accounts_password_img;
        public static final int qihoo_accounts_phone_del = R.id.qihoo_accounts_phone_del;
        public static final int qihoo_accounts_phone_et = R.id.qihoo_accounts_phone_et;
        public static final int qihoo_accounts_phone_input_layout = R.id.qihoo_accounts_phone_input_layout;
        public static final int qihoo_accounts_phone_label = R.id.qihoo_accounts_phone_label;
        public static final int qihoo_accounts_register_link = R.id.qihoo_accounts_register_link;
        public static final int qihoo_accounts_send_sms_code = R.id.qihoo_accounts_send_sms_code;
        public static final int qihoo_accounts_sms_code = R.id.qihoo_accounts_sms_code;
        public static final int qihoo_accounts_sms_code_input_layout = R.id.qihoo_accounts_sms_code_input_layout;
        public static final int qihoo_accounts_sms_del = R.id.qihoo_accounts_sms_del;
        public static final int qihoo_accounts_sms_login = R.id.qihoo_accounts_sms_login;
        public static final int qihoo_accounts_special_sub_title = R.id.qihoo_accounts_special_sub_title;
        public static final int qihoo_accounts_special_title = R.id.qihoo_accounts_special_title;
        public static final int qihoo_accounts_special_title_background = R.id.qihoo_accounts_special_title_background;
        public static final int qihoo_accounts_text_layout = R.id.qihoo_accounts_text_layout;
        public static final int qihoo_accounts_top_back = R.id.qihoo_accounts_top_back;
        public static final int qihoo_accounts_top_close_img = R.id.qihoo_accounts_top_close_img;
        public static final int qihoo_accounts_top_loading = R.id.qihoo_accounts_top_loading;
        public static final int qihoo_accounts_top_right = R.id.qihoo_accounts_top_right;
        public static final int qihoo_accounts_top_title = R.id.qihoo_accounts_top_title;
        public static final int qihoo_accounts_top_title_layout = R.id.qihoo_accounts_top_title_layout;
        public static final int qihoo_accounts_translucent_view = R.id.qihoo_accounts_translucent_view;
        public static final int qihoo_accounts_zhang_hao = R.id.qihoo_accounts_zhang_hao;
        public static final int register_btn = R.id.register_btn;
        public static final int reset_pwd_btn = R.id.reset_pwd_btn;
        public static final int special_title_layout = R.id.special_title_layout;
        /**
         * Appended views need their ids declared in a layout or ids resource before they can be
         * added here.
         */
        public static final int web_view = R.id.web_view;
    }

    /**
     * String ids, resolved with getString or setText; which text comes back depends on the
     * device's configuration and the resource folders that supply it.
     */
    public static final class StringRes {
        public static final int qihoo_accounts_auth_loading = R.string.qihoo_accounts_auth_loading;
        public static final int qihoo_accounts_auth_sina = R.string.qihoo_accounts_auth_sina;
        public static final int qihoo_accounts_auth_wechat = R.string.qihoo_accounts_auth_wechat;
        public static final int qihoo_accounts_chang_pwd = R.string.qihoo_accounts_chang_pwd;
        public static final int qihoo_accounts_default_country_code = R.string.qihoo_accounts_default_country_code;
        public static final int qihoo_accounts_default_country_name = R.string.qihoo_accounts_default_country_name;
        public static final int qihoo_accounts_default_privacy = R.string.qihoo_accounts_default_privacy;
        public static final int qihoo_accounts_dialog_doing_commit = R.string.qihoo_accounts_dialog_doing_commit;
        public static final int qihoo_accounts_dialog_doing_loading = R.string.qihoo_accounts_dialog_doing_loading;
        public static final int qihoo_accounts_dialog_doing_login = R.string.qihoo_accounts_dialog_doing_login;
        public static final int qihoo_accounts_dialog_doing_register = R.string.qihoo_accounts_dialog_doing_register;
        public static final int qihoo_accounts_dialog_doing_send = R.string.qihoo_accounts_dialog_doing_send;
        public static final int qihoo_accounts_dialog_doing_send_again = R.string.qihoo_accounts_dialog_doing_send_again;
        public static final int qihoo_accounts_dialog_doing_verify_bind_mobile = R.string.qihoo_accounts_dialog_doing_verify_bind_mobile;
        public static final int qihoo_accounts_dialog_error_active_title = R.string.qihoo_accounts_dialog_error_active_title;
        public static final int qihoo_accounts_dialog_error_bad_data = R.string.qihoo_accounts_dialog_error_bad_data;
        public static final int qihoo_accounts_dialog_error_btn_cancel = R.string.qihoo_accounts_dialog_error_btn_cancel;
        public static final int qihoo_accounts_dialog_error_btn_cancel_active = R.string.qihoo_accounts_dialog_error_btn_cancel_active;
        public static final int qihoo_accounts_dialog_error_btn_cancel_login_active = R.string.qihoo_accounts_dialog_error_btn_cancel_login_active;
        public static final int qihoo_accounts_dialog_error_btn_confirm = R.string.qihoo_accounts_dialog_error_btn_confirm;
        public static final int qihoo_accounts_dialog_error_btn_confirm_active = R.string.qihoo_accounts_dialog_error_btn_confirm_active;
        public static final int qihoo_accounts_dialog_error_btn_confirm_continue_register = R.string.qihoo_accounts_dialog_error_btn_confirm_continue_register;
        public static final int qihoo_accounts_dialog_error_btn_confirm_login_active = R.string.qihoo_accounts_dialog_error_btn_confirm_login_active;
        public static final int qihoo_accounts_dialog_error_btn_confirm_reg = R.string.qihoo_accounts_dialog_error_btn_confirm_reg;
        public static final int qihoo_accounts_dialog_error_btn_find_pwd = R.string.qihoo_accounts_dialog_error_btn_find_pwd;
        public static final int qihoo_accounts_dialog_error_btn_get_dynamic_pwd = R.string.qihoo_accounts_dialog_error_btn_get_dynamic_pwd;
        public static final int qihoo_accounts_dialog_error_btn_get_dynamic_repeat = R.string.qihoo_accounts_dialog_error_btn_get_dynamic_repeat;
        public static final int qihoo_accounts_dialog_error_btn_sms_login = R.string.qihoo_accounts_dialog_error_btn_sms_login;
        public static final int qihoo_accounts_dialog_error_connect_timeout = R.string.qihoo_accounts_dialog_error_connect_timeout;
        public static final int qihoo_accounts_dialog_error_email_reg_title = R.string.qihoo_accounts_dialog_error_email_reg_title;
        public static final int qihoo_accounts_dialog_error_empty_captcha = R.string.qihoo_accounts_dialog_error_empty_captcha;
        public static final int qihoo_accounts_dialog_error_http_error = R.string.qihoo_accounts_dialog_error_http_error;
        public static final int qihoo_accounts_dialog_error_login_title = R.string.qihoo_accounts_dialog_error_login_title;
        public static final int qihoo_accounts_dialog_error_message_active = R.string.qihoo_accounts_dialog_error_message_active;
        public static final int qihoo_accounts_dialog_error_message_default = R.string.qihoo_accounts_dialog_error_message_default;
        public static final int qihoo_accounts_dialog_error_mobile_reg_title = R.string.qihoo_accounts_dialog_error_mobile_reg_title;
        public static final int qihoo_accounts_dialog_error_no_captcha = R.string.qihoo_accounts_dialog_error_no_captcha;
        public static final int qihoo_accounts_dialog_error_no_network = R.string.qihoo_accounts_dialog_error_no_network;
        public static final int qihoo_accounts_dialog_error_out_of_valid_time = R.string.qihoo_accounts_dialog_error_out_of_valid_time;
        /**
         * Names ending in _first and _last (and _link_first with _link_end) are separate strings,
         * each with its own id; code that shows one message from a pair has to join the two parts
         * itself.
         */
        public static final int qihoo_accounts_dialog_error_reg_message_default_last = R.string.qihoo_accounts_dialog_error_reg_message_default_last;
        public static final int qihoo_accounts_dialog_error_reg_message_prompt_last = R.string.qihoo_accounts_dialog_error_reg_message_prompt_last;
        public static final int qihoo_accounts_dialog_error_reg_mobile_message_default_first = R.string.qihoo_accounts_dialog_error_reg_mobile_message_default_first;
        public static final int qihoo_accounts_dialog_error_remind = R.string.qihoo_accounts_dialog_error_remind;
        public static final int qihoo_accounts_dialog_error_ssl_exception = R.string.qihoo_accounts_dialog_error_ssl_exception;
        public static final int qihoo_accounts_dialog_error_title_forget_pwd = R.string.qihoo_accounts_dialog_error_title_forget_pwd;
        public static final int qihoo_accounts_dialog_error_trans_data = R.string.qihoo_accounts_dialog_error_trans_data;
        public static final int qihoo_accounts_dialog_error_trans_timeout = R.string.qihoo_accounts_dialog_error_trans_timeout;
        public static final int qihoo_accounts_dialog_error_up_reg_cannot_send = R.string.qihoo_accounts_dialog_error_up_reg_cannot_send;
        public static final int qihoo_accounts_dialog_opt_succ = R.string.qihoo_accounts_dialog_opt_succ;
        public static final int qihoo_accounts_findpwd_by_mobile_hint = R.string.qihoo_accounts_findpwd_by_mobile_hint;
        public static final int qihoo_accounts_findpwd_by_mobile_reset = R.string.qihoo_accounts_findpwd_by_mobile_reset;
        public static final int qihoo_accounts_findpwd_valid_phone = R.string.qihoo_accounts_findpwd_valid_phone;
        public static final int qihoo_accounts_image_captcha_error = R.string.qihoo_accounts_image_captcha_error;
        public static final int qihoo_accounts_image_captcha_null = R.string.qihoo_accounts_image_captcha_null;
        public static final int qihoo_accounts_later_login = R.string.qihoo_accounts_later_login;
        public static final int qihoo_accounts_later_modify = R.string.qihoo_accounts_later_modify;
        public static final int qihoo_accounts_leak_pwd = R.string.qihoo_accounts_leak_pwd;
        public static final int qihoo_accounts_leak_pwd_limit = R.string.qihoo_accounts_leak_pwd_limit;
        public static final int qihoo_accounts_login_account_360_hint = R.string.qihoo_accounts_login_account_360_hint;
        public static final int qihoo_accounts_login_account_hint = R.string.qihoo_accounts_login_account_hint;
        public static final int qihoo_accounts_login_comp = R.string.qihoo_accounts_login_comp;
        public static final int qihoo_accounts_login_error_active_email = R.string.qihoo_accounts_login_error_active_email;
        public static final int qihoo_accounts_login_error_captcha = R.string.qihoo_accounts_login_error_captcha;
        public static final int qihoo_accounts_login_pwd_error_first = R.string.qihoo_accounts_login_pwd_error_first;
        public static final int qihoo_accounts_login_pwd_error_last = R.string.qihoo_accounts_login_pwd_error_last;
        public static final int qihoo_accounts_login_top_title = R.string.qihoo_accounts_login_top_title;
        public static final int qihoo_accounts_plant_auth_cancel = R.string.qihoo_accounts_plant_auth_cancel;
        public static final int qihoo_accounts_qq_not_installed = R.string.qihoo_accounts_qq_not_installed;
        /**
         * Another two-part pair: each half is a separate id with its own lookup.
         */
        public static final int qihoo_accounts_register_down_sms_captcha_send_time_first = R.string.qihoo_accounts_register_down_sms_captcha_send_time_first;
        public static final int qihoo_accounts_register_down_sms_captcha_send_time_last = R.string.qihoo_accounts_register_down_sms_captcha_send_time_last;
        public static final int qihoo_accounts_register_error_license = R.string.qihoo_accounts_register_error_license;
        public static final int qihoo_accounts_register_license = R.string.qihoo_accounts_register_license;
        public static final int qihoo_accounts_register_link_end = R.string.qihoo_accounts_register_link_end;
        public static final int qihoo_accounts_register_link_first = R.string.qihoo_accounts_register_link_first;
        public static final int qihoo_accounts_register_phone = R.string.qihoo_accounts_register_phone;
        public static final int qihoo_accounts_register_toast_check_protocol = R.string.qihoo_accounts_register_toast_check_protocol;
        public static final int qihoo_accounts_select_country_common = R.string.qihoo_accounts_select_country_common;
        public static final int qihoo_accounts_sms_code_null = R.string.qihoo_accounts_sms_code_null;
        public static final int qihoo_accounts_sms_code_send = R.string.qihoo_accounts_sms_code_send;
        public static final int qihoo_accounts_sms_verify_login = R.string.qihoo_accounts_sms_verify_login;
        public static final int qihoo_accounts_sms_verify_login_name = R.string.qihoo_accounts_sms_verify_login_name;
        public static final int qihoo_accounts_toast_captcha_prompt = R.string.qihoo_accounts_toast_captcha_prompt;
        public static final int qihoo_accounts_toast_sms_send_success = R.string.qihoo_accounts_toast_sms_send_success;
        public static final int qihoo_accounts_umc_cu_login_license = R.string.qihoo_accounts_umc_cu_login_license;
        public static final int qihoo_accounts_umc_login = R.string.qihoo_accounts_umc_login;
        public static final int qihoo_accounts_umc_login_cu_tips = R.string.qihoo_accounts_umc_login_cu_tips;
        public static final int qihoo_accounts_valid_email_error_blankspace = R.string.qihoo_accounts_valid_email_error_blankspace;
        public static final int qihoo_accounts_valid_email_error_no_email = R.string.qihoo_accounts_valid_email_error_no_email;
        public static final int qihoo_accounts_valid_email_error_null = R.string.qihoo_accounts_valid_email_error_null;
        public static final int qihoo_accounts_valid_login_error_empty_username = R.string.qihoo_accounts_valid_login_error_empty_username;
        public static final int qihoo_accounts_valid_password_error_blank = R.string.qihoo_accounts_valid_password_error_blank;
        public static final int qihoo_accounts_valid_password_error_blankspace = R.string.qihoo_accounts_valid_password_error_blankspace;
        public static final int qihoo_accounts_valid_password_error_chinese = R.string.qihoo_accounts_valid_password_error_chinese;
        public static final int qihoo_accounts_valid_password_error_continuous = R.string.qihoo_accounts_valid_password_error_continuous;
        public static final int qihoo_accounts_valid_password_error_length_long = R.string.qihoo_accounts_valid_password_error_length_long;
        public static final int qihoo_accounts_valid_password_error_length_short = R.string.qihoo_accounts_valid_password_error_length_short;
        public static final int qihoo_accounts_valid_password_error_null = R.string.qihoo_accounts_valid_password_error_null;
        public static final int qihoo_accounts_valid_password_error_samechars = R.string.qihoo_accounts_valid_password_error_samechars;
        public static final int qihoo_accounts_valid_password_error_weak = R.string.qihoo_accounts_valid_password_error_weak;
        public static final int qihoo_accounts_valid_phone_error_blankspace = R.string.qihoo_accounts_valid_phone_error_blankspace;
        public static final int qihoo_accounts_valid_phone_error_no_number = R.string.qihoo_accounts_valid_phone_error_no_number;
        public static final int qihoo_accounts_valid_phone_error_null = R.string.qihoo_accounts_valid_phone_error_null;
        public static final int qihoo_accounts_weak_pwd = R.string.qihoo_accounts_weak_pwd;
        public static final int qihoo_accounts_webview_chpwd = R.string.qihoo_accounts_webview_chpwd;
        public static final int qihoo_accounts_webview_dskin = R.string.qihoo_accounts_webview_dskin;
        public static final int qihoo_accounts_webview_findpwd = R.string.qihoo_accounts_webview_findpwd;
        public static final int qihoo_accounts_weibo_not_installed = R.string.qihoo_accounts_weibo_not_installed;
        public static final int qihoo_accounts_wx_not_installed = R.string.qihoo_accounts_wx_not_installed;
        /**
         * Looked up by id like every other string here.
         */
        public static final int quc_lang = R.string.quc_lang;
    }

    /**
     * Color ids, which getColor resolves to ARGB ints. The _day and _night names are distinct
     * resources, so choosing between them is up to the caller.
     */
    public static final class ColorRes {
        public static final int captcha_bound_color = R.color.captcha_bound_color;
        public static final int color_1A = R.color.color_1A;
        public static final int cursor_search_color_day = R.color.cursor_search_color_day;
        public static final int cursor_search_color_night = R.color.cursor_search_color_night;
        public static final int qihoo_accounts_alpha_black_bg = R.color.qihoo_accounts_alpha_black_bg;
        public static final int search_bar_high_day = R.color.search_bar_high_day;
        public static final int search_bar_high_night = R.color.search_bar_high_night;
        public static final int search_foreground_color_day = R.color.search_foreground_color_day;
        /**
         * Each _day color has a matching _night entry with its own separate id.
         */
        public static final int search_foreground_color_night = R.color.search_foreground_color_night;
    }

    /**
     * Animation ids for activity transitions or fragment custom animations. Each id is one
     * direction of motion, so an enter and exit pair takes two ids.
     */
    public static final class AnimRes {
        public static final int dialog_enter = R.anim.dialog_enter;
        public static final int dialog_exit = R.anim.dialog_exit;
        public static final int slide_from_left = R.anim.slide_from_left;
        public static final int slide_from_right = R.anim.slide_from_right;
        public static final int slide_to_left = R.anim.slide_to_left;
        /**
         * The slide_from and slide_to entries for each side are four separate ids.
         */
        public static final int slide_to_right = R.anim.slide_to_right;
    }

    /**
     * Style and theme ids. A theme given to setTheme takes effect only for views inflated after
     * the call.
     */
    public static final class StyleRes {
        public static final int QihooAccountDayModeBrowser = R.style.QihooAccountDayModeBrowser;
        public static final int QihooAccountNightModeBrowser = R.style.QihooAccountNightModeBrowser;
        /**
         * A dialog style, passed where a dialog is built; it is not an activity theme.
         */
        public static final int qihoo_accounts_dialog_style = R.style.qihoo_accounts_dialog_style;
    }

    /**
     * Each int[] field is an attribute set to pass to obtainStyledAttributes, and each int field
     * with the same prefix is an index into the TypedArray that call returns. An index is valid
     * only with its own array, and the TypedArray must be recycled after use.
     */
    public static final class StyleableRes {
        /**
         * The spelling AcountEditText is the declared styleable name and must stay as it is to
         * match R.
         */
        public static final int[] AcountEditText = R.styleable.AcountEditText;
        public static final int AcountEditText_qihoo_accounts_is_night_mode = R.styleable.AcountEditText_qihoo_accounts_is_night_mode;
        public static final int[] MaxHeightListView = R.styleable.MaxHeightListView;
        public static final int MaxHeightListView_maxHeight = R.styleable.MaxHeightListView_maxHeight;
        /**
         * The QihooAccountThemeAttr indexes read theme attributes, so their values follow
         * whichever theme is active when the TypedArray is obtained.
         */
        public static final int[] QihooAccountThemeAttr = R.styleable.QihooAccountThemeAttr;
        public static final int QihooAccountThemeAttr_icon_cm_login = R.styleable.QihooAccountThemeAttr_icon_cm_login;
        public static final int QihooAccountThemeAttr_icon_ct_login = R.styleable.QihooAccountThemeAttr_icon_ct_login;
        public static final int QihooAccountThemeAttr_icon_cu_login = R.styleable.QihooAccountThemeAttr_icon_cu_login;
        public static final int QihooAccountThemeAttr_icon_sms_login = R.styleable.QihooAccountThemeAttr_icon_sms_login;
        public static final int QihooAccountThemeAttr_icon_weibo = R.styleable.QihooAccountThemeAttr_icon_weibo;
        public static final int QihooAccountThemeAttr_icon_weixin = R.styleable.QihooAccountThemeAttr_icon_weixin;
        public static final int QihooAccountThemeAttr_qihoo_accounts_country_slide_bar_txt_color = R.styleable.QihooAccountThemeAttr_qihoo_accounts_country_slide_bar_txt_color;
        public static final int QihooAccountThemeAttr_qihoo_accounts_has_registed_color = R.styleable.QihooAccountThemeAttr_qihoo_accounts_has_registed_color;
        public static final int QihooAccountThemeAttr_qihoo_accounts_main = R.styleable.QihooAccountThemeAttr_qihoo_accounts_main;
        public static final int QihooAccountThemeAttr_qihoo_accounts_register_label_color = R.styleable.QihooAccountThemeAttr_qihoo_accounts_register_label_color;
        /**
         * All six RcLayout indexes below refer into the array that obtainStyledAttributes(attrs,
         * RcLayout) returns.
         */
        public static final int[] RcLayout = R.styleable.RcLayout;
        public static final int RcLayout_corner = R.styleable.RcLayout_corner;
        public static final int RcLayout_cornerBottomLeft = R.styleable.RcLayout_cornerBottomLeft;
        public static final int RcLayout_cornerBottomRight = R.styleable.RcLayout_cornerBottomRight;
        public static final int RcLayout_cornerTopLeft = R.styleable.RcLayout_cornerTopLeft;
        public static final int RcLayout_cornerTopRight = R.styleable.RcLayout_cornerTopRight;
        /**
         * An index is a position in the TypedArray, not a resource id, so it cannot be passed to
         * getString or getColor.
         */
        public static final int RcLayout_isCircle = R.styleable.RcLayout_isCircle;
    }

    /**
     * These hold drawable ids, so they must be loaded with getDrawable or setImageResource.
     * getInteger on one of them throws Resources.NotFoundException.
     */
    public static final class IntegerRes {
        public static final int qihoo_accounts_password_hide = R.drawable.qihoo_accounts_password_hide;
        /**
         * The hide and show drawables are two separate ids; switching a view between them is up to
         * the caller.
         */
        public static final int qihoo_accounts_password_show = R.drawable.qihoo_accounts_password_show;
        /**
         * Used like the two above: a drawable id, not an integer value.
         */
        public static final int qihoo_accounts_sidebar_background_pressed = R.drawable.qihoo_accounts_sidebar_background_pressed;
    }
}
