/*
 * Holds constant strings and numbers grouped by use: intent action names with a picker request
 * code, stored-value keys, event-bus action names, helper operation codes, and shared values for
 * paging, extras and the request header. The nested static classes only serve as namespaces and
 * hold no state. Nothing in this class reads the constants; the code that uses them matches on the
 * string values.
 */
package com.dalderen.shortsight.disciplinetool.net;

public class BaseConsts {

    /**
     * Action strings for intents, plus one integer request code.
     */
    public static class Intent {
        public static final String ACTION_FLOAT_BOTTOM_TEXT_CHANGED = "example.app.ACTION_FLOAT_BOTTOM_TEXT_CHANGED";
        public static final String ACTION_TOAST = "example.app.ACTION_TOAST";
        public final static String ACTION_SHOW_LOADING = "example.app.ACTION_SHOW_LOADING";

        /**
         * An activity result request code; it only needs to differ from the other request codes
         * handled by the same activity.
         */
        public final static int IMAGE_PICKER = 10089;

    }

    /**
     * Keys for stored values; lookups match on the string, so a key's value, not the constant's
     * name, must stay stable for data already saved.
     */
    public static class Pref {
        public static final String GROUP_TO_ADD_START_INDEX = "group_to_add_start_index";
        public static final String NAME_OF_GROUP_TO_ADD = "name_of_group_to_add";
        public static final String COUNT_OF_GROUP_TO_ADD = "count_of_group_to_add";

        public static final String USER_INFO = "user_info";
        /**
         * Unlike its neighbours, the key string is upper case and identical to the constant name.
         */
        public static final String TEST_DRIVE_APPLY_NOT_SHOW_TIP = "TEST_DRIVE_APPLY_NOT_SHOW_TIP";

        public static final String VERIFY_CONTACT_HELLO_CONTENT = "verify_contact_hello_content";
        public static final String SEND_MSG_ALL_CHECKED = "send_msg_all_checked";
        public static final String SEND_MSG_SELECTED_LABELS = "send_msg_selected_labels";
        public static final String SEND_MSG_CONTENT = "send_msg_content";
        public static final String SEND_MSG_APPEND = "send_msg_append";

        public static final String CHECK_FALSE_FRIEND_START_INDEX = "check_false_friend_start_index";
        public static final String CHECK_FALSE_FRIEND_APPEND = "check_false_friend_append";
        public static final String SERVER_DELETE_FALSE_FRIEND_MAX = "server_delete_false_friend_max";

        public static final String DIANZAN_WORK = "dianzan_work";
        public static final String PINGLUN_WORK = "pinglun_work";
        public static final String PINGLUN_CONTENT = "pinglun_content";
        public static final String AUTO_AGREE_MAX = "auto_agree_max";
        /**
         * The key is "dianzan_max" although the name says timeline.
         */
        public static final String DO_TIMELINE_MAX = "dianzan_max";
        /**
         * Pairs with DO_TIMELINE_MAX through the "server_" prefix, the same way
         * SERVER_DELETE_FALSE_FRIEND_MAX pairs with the false-friend keys.
         */
        public static final String SERVER_DO_TIMELINE_MAX = "server_dianzan_max";

        public static final String LOGIN_PWD = "login_pwd";
        public static final String LOGIN_PWD_SIZE = "login_pwd_size";
        public static final String LOGIN_NAME = "login_name";

        /**
         * UPDATE_FORCE and the notify width percent key follow the same lower-case key style.
         */
        public static final String UPDATE_FORCE = "update_force";
        public static final String KEY_NOTIFY_WIDTH_PERCENT = "key_notify_width_percent";

    }

    /**
     * Event names for the bus; each value equals its constant name, TOKEN_INVILID included as
     * spelled.
     */
    public static class BusAction {
        public final static String SHOW_LOADING = "SHOW_LOADING";
        public final static String TESS_RESULT = "TESS_RESULT";
        public final static String PAY_FINISH = "PAY_FINISH";
        public final static String TOAST = "TOAST";
        public final static String FLOAT_BOTTOM_TEXT_CHANGED = "FLOAT_BOTTOM_TEXT_CHANGED";
        public final static String CLOSE_ACTIVITY = "CLOSE_ACTIVITY";
        public static final String LOG_OUT = "LOG_OUT";
        public static final String TOKEN_INVILID = "TOKEN_INVILID";

        public final static String GRADE_CHOOSE_CHANGED = "GRADE_CHOOSE_CHANGED";

    }

    /**
     * Operation type codes; the first five carry their own notes, while TYPE_ZAN and TYPE_AGREE
     * map to the plain strings shown.
     */
    public static class WxHelperOptType {
        public final static String TYPE_CHECK_FALSE_FRIEND = "check_false_friend";// 检测僵尸粉
        public final static String TYPE_DELETE_FALSE_FRIEND = "delete_false_friend";// 删除所有僵尸粉
        public final static String ADD_TO_GROUP = "add_to_group";// 加入群组
        public final static String FRIEND_SEND = "friend_send";// 给好友发消息
        public final static String GROUP_SEND = "group_send";// 给群组发消息
        public final static String TYPE_ZAN = "zan";
        public final static String TYPE_AGREE = "agree";
    }

    // 微信appid
    public static final String WX_APPID = "YOUR_WX_APPID";

    /**
     * Default number of items per page, 20.
     */
    public static final int SIZE_IN_PAGE_DEFAULT = 20;

    /**
     * Keys for passing a title and a data payload as extras.
     */
    public static final String EXT_TITLE = "title";
    public static final String EXT_DATA = "data";

    /**
     * http请求头 key
     */
    public static final String Authorization = "Authorization";


}
