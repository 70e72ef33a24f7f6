/*
 * Holds the endpoint strings the login SDK requests: relative request paths, three bare host names
 * and two absolute HTTPS URLs. Interface fields are implicitly public static final, and
 * compile-time String constants can be inlined into the classes that use them, so changing a value
 * means rebuilding those classes too.
 */
package com.netease.loginapi;

/**
 * api路径 
 *
 */
public interface ApiPaths {

	String EXCHANGE_TICKET_MOB_TOKEN_PATH = "/interfaces/mobileapp/exchangeTicketByMobToken.do";
	/**
	 * Unlike the relative paths around it, this and SHARE_LOGIN_VIEW_URL include the scheme and
	 * host, so they work without a host constant.
	 */
	String TICKET_LOGIN_URL = "https://login.example/services/ticketlogin";

	String QUERY_MOB_EMAIL_PATH = "/interfaces/sdk/queryMobEmail.do";
	String SEND_REG_SMS_EMAIL_ACCOUNT_PATH = "/interfaces/sdk/sendRegSMSForEmailAccount.do";
	String SEND_REG_SMS_MOB_EMAIL_PATH = "/interfaces/sdk/sendRegSMSForMobEmail.do";
	String REG_EMAIL_ACCOUNT_PATH = "/interfaces/sdk/regEmailAccount.do";
	String REG_MOB_EMAIL_PATH = "/interfaces/sdk/regMobEmail.do";
	String QUERY_EMAIL_ACCOUNT_PATH = "/interfaces/sdk/queryEmailAccount.do";
	
	String OAUTH_TIK_CHG_TOKEN_PATH = "/interfaces/login/client/common/oauthTikChgToken.do";
	String QUERY_SHARE_LOGIN_INFO_PATH = "/interfaces/shareLogin/queryLoginInfo.do";
	String SHARE_LOGIN_UP_PATH = "/interfaces/shareLogin/up.do";
	String EXCHANGE_SHARE_TOKEN_PATH = "/interfaces/shareLogin/exchageToken.do";
	String EXCHANGE_MOB_LOGIN_TOKEN_PATH = "/outerLogin/oauth2/exchageMobLoginToken.do";
	String EXCHANGE_ALIPAY_OAUTH_TOKEN_PATH = "/outerLogin/oauth2/exchageAlipayOauthToken.do";

	/**
	 * Host names have no scheme or trailing slash, and every relative path here begins with a
	 * slash.
	 */
	String HOST_MAIN = "sdk.login.example";
	String HOST_V6 = "sdk-v6.login.example";
	String HOST_SDK2 = "sdk2.login.example";

	String REG_CLIENT_PATH = "/reg/regClient.jsp";

    /**
     * LOGIN1_ALT_PATH, LOGIN2_ALT_PATH, CHECK_TOKEN_ALT_PATH and PWD_LOGIN_ALT_PATH hold the same
     * strings as LOGIN1_PATH, LOGIN2_PATH, CHECK_TOKEN_PATH and PWD_LOGIN_PATH. They are separate
     * constants, so editing one of a pair leaves the other unchanged.
     */
    String LOGIN1_ALT_PATH = "/interfaces/yd/login1.do";
    String LOGIN2_ALT_PATH = "/interfaces/yd/login2.do";
    String REGISTER1_PATH = "/interfaces/yd/register1.do";
    String REGISTER2_PATH = "/interfaces/yd/register2.do";
	String CHECK_TOKEN_ALT_PATH = "/interfaces/yd/checkToken.do";
	String PWD_LOGIN_ALT_PATH = "/interfaces/yd/pwdlogin.do";
	
	String INIT_SDK_PATH = "/yd/nonlogin/client/initSdk.do";
	String QRCODE_NOTIFY_PATH = "/qrcode/qrcodenotify";
	String UPDATE_CONFIG_PATH = "/interfaces/updateConfig.do";
	//一键登录
	String ONE_CLICK_LOGIN_PATH = "/yd/login/client/oneClickLogin.do";
	String ONE_CLICK_CHECK_TOKEN_PATH = "/yd/login/client/oneClickCheckToken.do";
	String OP_LOGIN_PATH = "/yd/login/client/opLogin.do";
	String DIRECT_LOGIN_PATH = "/interfaces/yd/directLogin.do";
	
	//用户名密码登录
	String PWD_LOGIN_PATH = "/interfaces/yd/pwdlogin.do";
	String CHECK_TOKEN_PATH = "/interfaces/yd/checkToken.do";

	String INIT_MOB_APP_PATH = "/services/initMobApp";
	String CHECK_MOB_TOKEN_SERVICE_PATH = "/services/checkMobToken";
	/**
	 * 分享视图地址
	 */
	String SHARE_LOGIN_VIEW_URL = "https://sdk.login.example/sharelg/view.do";

	String SAFE_USER_LOGIN_MOB_PATH = "/services/safeUserLoginForMob";
	String LOGIN1_PATH = "/interfaces/yd/login1.do";
	String LOGIN2_PATH = "/interfaces/yd/login2.do";

	String SET_MOB_PASS_PATH = "/interfaces/mob/setMobPass.do";

	/**
	 * Differs from CHECK_MOB_TOKEN_SERVICE_PATH, which is a /services path without the .do suffix.
	 */
	String CHECK_MOB_TOKEN_PATH = "/interfaces/mob/checkToken.do";

	String SAFE_REMOVE_MOB_TOKEN_PATH = "/services/safeRemoveMobToken";
	
	String GET_CP_PATH = "/yd/login/client/getCp.do";	

	//短信验证码登录
	String AQUIRE_SMS_CODE_PATH = "/yd/login/client/aquireSmsCode.do";
	String VERTIFY_SMS_CODE_PATH = "/yd/login/client/vertifySmsCode.do";
}
