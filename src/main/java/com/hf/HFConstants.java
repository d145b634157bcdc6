/*
 * Gathers the integer codes, hex command strings and default values that the rest of the program
 * shares as static fields of HFConstants and its nested Error class. The command strings, the
 * response codes and the timer type codes are plain constants. The non-final strings are either
 * read once from AppConfig when the class is first initialized or start as null, and any code can
 * reassign them, so every reader sees the same shared value.
 */
package com.hf;

import com.fenretor.AppConfig;

public class HFConstants {

    public static final int INVALID_NUMBER = -1;

    public static final int REQUEST_RESULT_SUCCESS = 1;

    public static final int REQ_RESULT_ADD_TIMER_SUCCESS = 0x10;

    public static final String HF_KEY_PARAM = "debug";
    public static final int UDP_BUFFER_SIZE = 408;

    /**
     * The WHAT_ codes run in order from 0x1000 to 0x1007 and must stay distinct so a receiver can
     * switch on them; a new code would take 0x1008.
     */
    public static final int WHAT_SEARCH_LOCAL_MODULES = 0x1000;
    public static final int WHAT_QUERY_LOCAL_MODULES = 0x1001;
    public static final int WHAT_QUERY_LOCAL_TIMERS = 0x1002;
    public static final int WHAT_DEVICE_GET_SET_TIMEOUT = 0x1003;
    public static final int WHAT_DEVICE_OFFLINE = 0x1004;
    public static final int WHAT_QUERY_DEVICE_BASIC_INFO = 0x1005;
    public static final int WHAT_CLEAR_LOADING_DIALOG = 0x1006;
    public static final int WHAT_SET_DEVICE_SAVE_FLAG_SUCCESS = 0x1007;

    public static String ENCRPT_TYPE = "02";
    /**
     * Static initializers run in source order the first time HFConstants is used, so the AppConfig
     * getters are called only once; later changes in AppConfig are not seen unless these fields
     * are reassigned.
     */
    public static String OPEN_DEVICE_L2DATA = AppConfig.getOpenDeviceL2data();
    public static String CLOSE_DEVICE_L2DATA = AppConfig.getCloseDeviceL2data();
    /**
     * The switch state codes are opened = 2 and closed = 1, which is not the 1/0 order used by
     * DEVICE_TIMER_START and DEVICE_TIMER_CLOSE.
     */
    public static final int DEVICE_SWITCH_OPENED = 0x02;
    public static final int DEVICE_SWITCH_CLOSED = 0x01;

    public static final String L2DATA_DEVICE_GET_INFO = "FD00000102";//查询所有通道的开关状态
    public static final String L2DATA_QUERY_ALL_TIMER = "FD00000105";//查所有定时器开关

    public static final String L2DATA_DELETE_TIMER_SINGLE_PREFIX = "FE00000206";//单个删除定时器指令前缀

    public static final String L2DATA_RESET_DEVICE = "F703000101";// 恢复出厂设置

    public static final int L2DATA_RSP_OPERATE_DEVICE = 0x01; //开关返回是否成功
    /**
     * Each query command ends in the byte of its response code: L2DATA_DEVICE_GET_INFO ends in 02,
     * matching 0x02 here, and L2DATA_QUERY_ALL_TIMER ends in 05, matching 0x05 below.
     */
    public static final int L2DATA_RSP_QUERY_DEVICE = 0x02;
    public static final int L2DATA_RSP_QUERY_ALL_TIMERS = 0x05; //查询所有定时器返回

    public static final int TIMER_TYPE_DAY_LEN = 0x16;
    public static final int TIMER_TYPE_DAY_PAIR_LEN = 0x2a;
    public static final int TIMER_TYPE_WEEKDAY_LEN = 0x15;
    public static final int TIMER_TYPE_WEEKDAY_PAIR_LEN = 0x27;
    public static final int TIMER_MAX_COUNT = 6;
    public static final int TIMER_TYPE_DAY_VALID = 0x01;
    /**
     * Each INVALID type code is its VALID code with bit 0x80 set, for example 0x01 | 0x80 = 0x81
     * and 0x04 | 0x80 = 0x84, so clearing that bit gives back the timer type.
     */
    public static final int TIMER_TYPE_DAY_INVALID = 0x81;
    public static final int TIMER_TYPE_WEEKDAY_VALID = 0x02;
    public static final int TIMER_TYPE_WEEKDAY_INVALID = 0x82;
    public static final int TIMER_TYPE_DAY_PAIR_VALID = 0x03;
    public static final int TIMER_TYPE_DAY_PAIR_INVALID = 0x83;
    public static final int TIMER_TYPE_WEEKDAY_PAIR_VALID = 0x04;
    public static final int TIMER_TYPE_WEEKDAY_PAIR_INVALID = 0x84;

    public static final int DEVICE_TIMER_START = 0x01;
    public static final int DEVICE_TIMER_CLOSE = 0x00;

    public static String OPEN_DEVICE_SERIAL_DATA = AppConfig.getOpenDeviceSerialData();
    public static String CLOSE_DEVICE_SERIAL_DATA = AppConfig.getCloseDeviceSerialData();

    /**
     * 以下为错误码定义
     */

    public static class Error {

        public static final int ERROR_CODE_COMMOM_UNKNOWN_MESSAGE = -11;
        public static final int ERROR_CODE_COMMOM_PRIVILEGE_ILLEGAL = -12;
        public static final int ERROR_CODE_COMMOM_SESSION_ID_ILLEGAL = -13;
        public static final int ERROR_CODE_COMMOM_DATABASE_ACCESS_UNSUCCESSFUL = -14;
        public static final int ERROR_CODE_COMMOM_RUNTIME_GENERAL_EXCEPTION = -15;
        public static final int ERROR_CODE_COMMOM_MESSAGE_PATTERN_ILLEGAL = -16;
        public static final int ERROR_CODE_COMMOM_MESSAGE_INPUT_ILLEGAL = -17;

        /**
         * 用户安全相关
         */
        public static final int ERROR_CODE_SECURITY_PASSWORD_INVALID = -101;
        public static final int ERROR_CODE_SECURITY_PASSWORD_EMPTY = -102;
        public static final int ERROR_CODE_SECURITY_USER_NOT_EXIST = -103;
        public static final int ERROR_CODE_SECURITY_USER_ALREADY_EXIST = -104;
        public static final int ERROR_CODE_SECURITY_USER_EMAIL_ALREADY_USED = -105;
        public static final int ERROR_CODE_SECURITY_USER_PHONE_ALREADY_USED = -106;
        public static final int ERROR_CODE_SECURITY_USER_ID_CARD_ALREADY_USED = -107;
        public static final int ERROR_CODE_SECURITY_USER_NUMBER_THREDHOLD_ALARM = -108;
        public static final int ERROR_CODE_SECURITY_SEND_EMAIL_FAILED = -109;
        public static final int ERROR_CODE_SECURITY_SEND_SMS_FAILED = -110;
        public static final int ERROR_CODE_SECURITY_ACCOUNT_HAS_BEEN_ACTIVATED = -111;
        public static final int ERROR_CODE_SECURITY_ACTIVATIONCODE_ILLEGAL = -112;
        public static final int ERROR_CODE_SECURITY_ACCOUNT_HAS_NOT_BEEN_ACTIVATED = -113;
        public static final int ERROR_CODE_SECURITY_CAPTCHA_ILLEGAL = -114;

        /**
         * 设备管理类
         */

        public static final int ERROR_CODE_MANAGEMENT_DEVICE_NUMBER_THREDHOLD_ALARM = -201;
        public static final int ERROR_CODE_MANAGEMENT_DEVICE_HAS_ALREADY_BEEN_ADDED = -202;
        public static final int ERROR_CODE_MANAGEMENT_DEVICE_NOT_EXIST = -203;
        public static final int ERROR_CODE_MANAGEMENT_DATA_NOT_EXIST = -204;
        public static final int ERROR_CODE_MANAGEMENT_DEVICE_GROUP_NOT_EXIST = -205;


        /**
         * 设备操作类
         */
        public static final int ERROR_CODE_DEVICE_OPERATE_FAIL = -1;

        /**
         * Each error group has its own range: common codes run from -11 to -17, security codes
         * from -101 to -114, management codes from -201 to -205 and device codes from -301 to
         * -303.
         */
        public static final int ERROR_CODE_DEVICE_RESPONSE_TIMEOUT = -301;
        public static final int ERROR_CODE_DEVICE_NOT_ONLINE = -302;
        public static final int ERROR_CODE_DEVICE_IS_NOT_IN_AN_ACCOUNT = -303;

    }

    public static final int PAGE_SIZE = 50;

    public static final int ROOT_GROUP_ID = -1;

    /**
     * DEVICE_TYPE and FACTORY_ID have no initializer, so they read as null until something assigns
     * them.
     */
    public static String DEVICE_TYPE;
    public static String FACTORY_ID;
    public static String CLIENT_ID = AppConfig.getHFClientId();


    public static final int FIND_BACKPWD_MODE_EMAIL = 1; //找回密码邮箱方式

    public static final int FIND_BACKPWD_MODE_SMS = 2;    //找回密码短信方式

    public static final int FIND_BACKPWD_MODE_QUESTION = 3;

    public static final String AES_DEFAULT_KEY = "DEFAULT_AES_KEY0";
    public static final String AES_CUSTOM_KEY = "AES_KEY_16_CHARS";

    /**
     * LRSP_PART2 and the three version strings below also start as null and hold whatever value
     * was last stored in them.
     */
    public static String LRSP_PART2;                  //设备  回参

    public static String SOFTWARE_VERSION;
    public static String VERSION;
    public static String HARDWARE_VERSION;

    /**
     * The two intent keys are different strings, so a soft and a hard version can be stored side
     * by side in one bundle.
     */
    public static final String INTENT_BUNDLE_SOFT_VERSION = "softversion";

    public static final String INTENT_BUNDLE_HARD_VERSION = "hardversion";

}
