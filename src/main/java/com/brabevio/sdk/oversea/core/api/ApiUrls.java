package com.brabevio.sdk.oversea.core.api;

/**
 * Endpoint addresses, each built by string concatenation when the class loads. The fields are
 * public and not final, so any code can replace a single address.
 */
public class ApiUrls {
    /**
     * The system property sdk.baseUrl when set (runs and tests point it at a stand-in server),
     * else the SDK's server.
     * Reassigning baseUrl at runtime does not change the addresses below. They were built from the
     * value present at class load and keep the old prefix.
     */
    public static String baseUrl = System.getProperty("sdk.baseUrl", "https://www.api-host.example");

    /**
     * Most endpoints append an action parameter to this controller path. The response format is
     * requested through v=json in the query string.
     */
    public static String apiUrl = baseUrl + "/index.php?c=Mobile_Appbase";

    public static String initialSwitchUrl = apiUrl + "&a=addInitialSwitch&v=json";

    //登录
    public static String loginUrl = apiUrl + "&a=doLoginServer&v=json";
    //注册
    public static String registerUrl = apiUrl + "&a=doRegister&v=json";
    //一键注册登录接口
    public static String onekeyLoginUrl = apiUrl + "&a=OnekeyLoginServer&v=json";
    //忘记密码
    public static String losePwdUrl = apiUrl + "&a=losePwdDoChange&v=json";

    /********************************* 查询与修改个人信息接口****************************************/
    public static String selectInfoUrl = apiUrl + "&a=doSelectInfo&v=json";
    public static String setInfoUrl = apiUrl + "&a=doSetInfo&v=json";
    /****************************查询账号绑定*****************************/
    public static String actBangUrl = apiUrl + "&a=doActBang&v=json";
    public static String facebookBackUrl = apiUrl + "&a=FacebookBack&v=json";
    public static String addApiOrderUrl = apiUrl + "&a=addApiOrder&v=json";//创建订单
    public static String orderStatusUrl = apiUrl + "&a=getOrderStatus&v=json";//订单查询

    public static String emailStateUrl = apiUrl + "&a=EmailState&v=json";//绑定邮箱状态
    public static String bindEmailCodeUrl = apiUrl + "&a=BingDingEmailCode&v=json";//获取绑定邮箱验证码
    public static String clearBindEmailCodeUrl = apiUrl + "&a=AppclearBindEmailCode&v=json";//获取解绑邮箱验证码
    public static String googleAppUrl = apiUrl + "&a=googleApp&v=json";//google登录
    public static String onestoreAppUrl = apiUrl + "&a=onestoreApp&v=json";//onestoreApp登录
    public static String vivoAppUrl = apiUrl + "&a=vivoApp&v=json";//vivo登录
    public static String noticeUrl = apiUrl + "&a=notice";//公告
    public static String noticeListUrl = apiUrl + "&a=noticeList&v=json";//公告列表
    public static String bindEmailYzmUrl = apiUrl + "&a=BingDingEmail_YZM&v=json";//邮箱绑定
    public static String clearBindEmailYzmUrl = apiUrl + "&a=AppclearBindEmail_YZM&v=json";//解除邮箱绑定
    public static String outImgUrl = apiUrl + "&a=getOutImg&v=json";
    public static String googleBackUrl = apiUrl + "&a=GoogleBack&v=json"; //google绑定结果
    /************************************ 游戏商品 *******************************************************************/
    public static String commodityUrl = apiUrl + "&a=game_commodity&v=json";
    /************************************ 上传头像 && 查询头像 *******************************************************************/
    public static String uploadUserImgUrl = apiUrl + "&a=uploaduserimg&v=json";//上传头像
    public static String userImgUrl = apiUrl + "&a=getuserimg&v=json";//查询头像
    /**
     * These two endpoints use the Mobile_Appgift controller, so they are built from baseUrl rather
     * than apiUrl.
     */
    public static String backageUrl = baseUrl + "/index.php?c=Mobile_Appgift&a=getbackage&v=json";//礼包领取列表接口
    public static String giftCodeUrl = baseUrl + "/index.php?c=Mobile_Appgift&a=getcode&v=json";//礼包  领取接口
    public static String losePwdEmailYzmUrl = apiUrl + "&a=AppLosePwdEmail_YZM&v=json";//发送找回密码邮件
    public static String resetPwdUrl = apiUrl + "&a=AppResetPwd&v=json";//重置密码
    /*************************** 客服 *******************************************************************/
    public static String customerQuestionUrl = apiUrl + "&a=customerQuestion&v=json";//提交问卷
    public static String customerQuestionListUrl = apiUrl + "&a=customerQuestionList&v=json";//问卷记录

    public static String customerQuestionContentUrl = apiUrl + "&a=customerQuestionContent&v=json";//问卷回复信息
    public static String customerMsgListUrl = apiUrl + "&a=customerMsgList&v=json";//提问记录列表
    public static String customerMsgContentUrl = apiUrl + "&a=customerMsgContent&v=json";//提问回复记录
    public static String customerMsgHideUrl = apiUrl + "&a=customerMsgHide&v=json";//对问题隐藏

}
