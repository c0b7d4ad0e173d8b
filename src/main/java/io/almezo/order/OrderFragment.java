/*
 * Holds shared string constants: Bundle keys under which fragments store arguments such as an
 * order ID, and intent action strings that fragments pass to startIntent. OrderPaySuccessFragment
 * and OrderRechargeSuccessFragment use ARG_ORDER_ID for their order argument and fire ACTION_BACK,
 * ACTION_UPDATE_BASKET, ACTION_SHARE_WEB and ACTION_RECHARGE_BACK.
 */
package io.almezo.order;

public class OrderFragment {
    /**
     * Key for the order ID in a fragment's argument Bundle; newInstance in both success fragments
     * writes it and their onCreate reads it back.
     */
    public static final String ARG_ORDER_ID = "OrderID";
    public static final String ARG_IS_BASKET = "PayType";
    public static final String ARG_PRODUCT_ID = "ProductID";
    public static final String ARG_SHOP_ID = "ShopID";
    public static final String ARG_LOGISTICS_NUMBER = "LogisticsNumber";
    public static final String ARG_ORDER_TAG = "OrderTAG";
    public static final String ARG_MAP_URL = "MapUrl";
    public static final String ARG_PHONE = "Phone";
    public static final String ARG_COMPANY_NAME = "CompanyName";

    /**
     * Prefix for every action below; for example, ACTION_BACK becomes "io.almezo.order.back".
     */
    public static final String NAMESPACE = "io.almezo.order";

    /**
     * Each action is NAMESPACE plus a fixed suffix, and every suffix here is distinct, so no two
     * actions share a string.
     */
    public static final String ACTION_REMARK = NAMESPACE + ".remark";
    public static final String ACTION_SUBMIT = NAMESPACE + ".submit";
    public static final String ACTION_ADDRESS = NAMESPACE + ".address";
    /**
     * Fired by OrderPaySuccessFragment.updateTabbar after the selected basket products have been
     * removed.
     */
    public static final String ACTION_UPDATE_BASKET = NAMESPACE + ".update";
    /**
     * Fired from the invite callback of the dialog shown after a payment.
     */
    public static final String ACTION_SHARE_WEB = NAMESPACE + ".shareWeb";
    public static final String ACTION_PREPAID = NAMESPACE + ".actionPrepaid";
    public static final String ACTION_RECHARGE = NAMESPACE + ".recharge";
    public static final String ACTION_ORDER_GO_SHOP = NAMESPACE + ".goshop";
    public static final String ACTION_PRODUCTTICKET = NAMESPACE + ".productTicket";
    public static final String ACTION_REDPACKET = NAMESPACE + ".redPacket";
    public static final String ACTION_GO_MAIN = NAMESPACE + ".goMain";
    /**
     * Sent by OrderPaySuccessFragment.onBackClicked right after AppState.OrderID is cleared.
     */
    public static final String ACTION_BACK = NAMESPACE + ".back";
    public static final String ACTION_WEIXIN_PAY = NAMESPACE + ".WxPay";
    public static final String ACTION_ALIPAY = NAMESPACE + ".Alipay";
    public static final String ACTION_PAY_SUCCESS = NAMESPACE + ".pay.success";
    public static final String ACTION_PRODUCT_DETAIL = NAMESPACE + ".product.detail";
    /**
     * Sent by OrderRechargeSuccessFragment.onBackClicked, so the recharge screen exits through a
     * different action than the payment screen.
     */
    public static final String ACTION_RECHARGE_BACK = NAMESPACE + ".rechargeBback";
    public static final String ACTION_WEB = NAMESPACE + ".web";
    public static final String ACTION_LOGISTICS = NAMESPACE + ".logistics";
    public static final String ACTION_MAP = NAMESPACE + ".map";
    public static final String ACTION_PHONE = NAMESPACE + ".phone";
    public static final String ACTION_HELP = NAMESPACE + ".help";
    public static final String ACTION_GALLERY = NAMESPACE + ".gallery";
}
