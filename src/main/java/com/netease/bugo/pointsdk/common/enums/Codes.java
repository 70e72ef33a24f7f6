/*
 * Integer result codes: 0 for success, 1000s for common errors, 2000s for PointSDK errors, 3000s
 * for login and 4000s for pay. LOGIN_FAILED and PAY_FAILED equal FAILED (1000), so a receiver
 * cannot tell the three apart by value.
 */
package com.netease.bugo.pointsdk.common.enums;

public class Codes {

    public static final int SUCCESS = 0;

    // common
    public static final int FAILED = 1000;
    public static final int CANCEL = 1001;
    public static final int UNSUPPORTED_SERVICE = 1002;
    public static final int CHANNEL_SERVER_ERR = 1003;
    public static final int DDL_SDK_SERVER_ERR = 1004;
    public static final int NET_ERR = 1005;
    public static final int APP_NOT_AUTH = 1006;
    public static final int ACTION_IN_PROGRESS = 1007;

    // PointSDK
    public static final int POINT_SDK_NOT_INIT = 2001;
    /**
     * BasePointSDK.call reports this code when pay params fail to parse as JSON.
     */
    public static final int POINT_SDK_INNER_ERR = 2002;

    // login
    public static final int LOGIN_FAILED = 1000;

    // login specific
    public static final int LOGIN_WRONG_PASSWD = 3001;

    // pay
    public static final int PAY_FAILED = 1000;
    public static final int PAY_NOT_LOGIN = 4001;
    public static final int PAY_ITEM_ALREADY_OWNED = 4002;
    public static final int PAY_REPEAT = 4003;
    public static final int PAY_NOT_SIGN_AGREEMENT = 4004;
    public static final int PAY_SIGN_FAILED = 4005;
    public static final int PAY_UNKNOWN = 4006;
}
