/*
 * Holds the app's shared global state as public static fields: service and page URLs, share paths,
 * payment type names, image size suffixes, and session values such as the user, token, shop and
 * location. Nothing here synchronizes access or keeps related fields consistent, and the non-final
 * fields can be reassigned from anywhere.
 */
package io.almezo.common;

import io.almezo.models.Shop;
import io.almezo.models.User;

public class AppState {
    /**
     * Unlike most of the URLs below, this one is not final, so the API base can be reassigned at
     * runtime.
     */
    public static String BASE_URL = "https://api.market.example";
    /**
     * The value ends in "mobile=", so a phone number is appended directly to build the full share
     * link.
     */
    public final static String PART_SHARE_HEAD_URL = "https://h5.market.example/auth/phonesignup?mobile=";//分享注册拼接Url前半部分
    public static final String PART_URL_QRCODE_HEAD = "https://www.market.example/html/myqr.html?mobile=";//二维码页面拼接Url
    public static final String URL_KFBZ = "https://www.market.example/html/help/help.html";//平台明细No.1客服保障
    public static final String URL_REDPACKET = "https://www.market.example/html/redbag.html";//平台明细No.2红包
    public static final String URL_COMPANY = "https://www.market.example/html/qycg.html";//平台明细No.3企业采购
    public static final String URL_PRODUCTTICKET = "https://www.market.example/html/couponrule.html";//平台明细No.4产品券
    public static final String URL_CONTACTUS_US = "https://www.market.example/html/contactus.html";//联系我们

    /**
     * Ends in "marketid=", so a market id is appended to it to build a knowledge detail link.
     */
    public final static String PART_KNOWLEDGE_URL_HEAD = "https://www.market.example/html/knowdetail.html?type=normal&marketid=";//知识promotion_url

    public static final String PART_SHARE_URL = "https://www.market.example/html/sharerulenew.html";//分享规则
    public static final String PART_QMB_RULE = "https://www.market.example/html/pointrule.html";//币币规则
    public static final String PART_MONEY_RULE = "https://www.market.example/html/theruleofmoney.html";//积分规则
    /**
     * 商品分享至H5   商品不分服务，所以不需要key
     */
    public static final String PART_SHARE_PRODUCT_URL_H5 = "https://h5.market.example/product/";    /**------------------product-------------------**/
    /**
     * A relative page path ending in "id=", to which the product id is appended, rather than a
     * full URL.
     */
    public static final String PART_SHARE_PRODUCT_PATH_MINI = "pages/product/product?id=";
    public static final String PART_SHARE_PRODUCT_URL = "https://www.market.example/html/shareproduct.html";//商品分享至网页
    public static String PART_PRODUCT_SERVICE_URL = "https://www.market.example/html/servicedetail.html";//商品服务
    /**
     * Starts empty rather than null, so readers can use it without a null check before it is
     * assigned.
     */
    public static String RechargePrompt = "";//余额充值公式
    /**
     * My Home Init Data
     **/
    public static String InviteUrl = "pages/index/index";//小程序分享URL
    /**
     * Null until assigned, so every reader must handle null.
     */
    public static String INVITE_NAME = null;
    public static int COMPOSE_NUM = 2; //拼图发送至聊天的张数
    /**
     * My Balance Init Data
     * 支付方式
     **/
    public static final String MD5_KEY = "YOUR_MD5_KEY";
    public static String PAY_TYPE_ALIPAY = "Alipay";
    public static String PAY_TYPE_WEIXIN = "WeiXin";
    public static String InviteTitle = "快来领取阡陌币新人福利!首次下单即可使用!";
    public static String InvitePicture = "";
    /**
     * Null until assigned. The field shares its name with its type, so inside this class the name
     * refers to the field when used as a value.
     */
    public static User User = null;

    public static String UserWithdraw = "";
    /**
     * Starts false, and Token starts null; nothing here ties the two together, so each must be
     * updated on its own.
     */
    public static boolean IsLoggedIn = false;
    public static String Token = null;
    public static String PHONE_MODEL = null;
    /**
     * App version details
     **/
    public static int Version = 260;
    public static String WX_APP_ID = "YOUR_WX_APP_ID";//微信
    public static String ServicePhone = "4000000000";
    /**
     * Screen lock record time
     **/
    public static String ON_PAUSE_TIME = "OnPauseTime";

    public static String ON_SHOW_NOTIFICATION_HINT_TIME = "OnShowNotificationHintTime";
    public static String PICTURE_SMALL = "@!small";
    public static String PICTURE_SMALL_MID = "@!smallMid";
    public static String PICTURE_MID = "@!mid";
    public static String PICTURE_BIG = "@!big";
    public static String Username = null;
    public static String OrderID = null;
    /**
     * These three fields have no initializer, so they start as null.
     */
    public static String MarketProvinceID;
    public static String MarketID;
    public static String CityName;
    /**
     * Lat and Lng start as empty strings rather than null, unlike MarketID and CityName above.
     */
    public static String Lat = "";
    public static String Lng = "";
    public static String QR_NAME;
    public static String TAG_PICTURE;
    public static String TAG_BACKGROUND;
    //产品和服务定义
    public static String[] ProductServiceStr;
    //店铺信息明细
    public static Shop Shop = null;
    /**
     * 本地JSON相关
     **/
    public static String CachePath;//本地json缓存路径
    /**
     * Starts false; code elsewhere sets it to ask for the home data to be reloaded and reads it.
     */
    public static boolean refreshHome = false;//刷新App首页数据

    /**
     * Every member is static, so an instance carries no state of its own.
     */
    public AppState() {
    }

}
