/*
 * A singleton that turns app calls into signed Volley requests against AppState.BASE_URL and hands
 * the parsed results to an AlmezoApiHandler. The public methods only build a path and query, plus
 * a model object for writes, and pass them to one of three private senders: get, post or delete.
 * Each sender appends version and phoneModel and hashes the final URL (and, for post, the JSON
 * body) together with MD5_KEY. It then queues a GsonRequest that carries the token and that hash
 * on the one shared RequestQueue. Success reaches onSuccess with the HTTP status. Failure reaches
 * onFailure with the status and body, or with 0 when no HTTP response arrived. The share-image
 * methods use ImageRequest and QmImageHandler instead, and every caller must go through with()
 * first so that the context and queue exist.
 */
package io.almezo.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.almezo.common.AppState;
import io.almezo.common.HttpUtil;
import io.almezo.common.util.Md5;
import io.almezo.models.AdList;
import io.almezo.models.Address;
import io.almezo.models.AddressList;
import io.almezo.models.AlipaySign;
import io.almezo.models.Asset;
import io.almezo.models.CategoryList;
import io.almezo.models.Conversation;
import io.almezo.models.Fare;
import io.almezo.models.FareList;
import io.almezo.models.FeedBack;
import io.almezo.models.FirstSku;
import io.almezo.models.FlowsList;
import io.almezo.models.FullDownList;
import io.almezo.models.IntegralList;
import io.almezo.models.InviterList;
import io.almezo.models.LadderPriceList;
import io.almezo.models.LogisticsList;
import io.almezo.models.MarketCityAlphaList;
import io.almezo.models.MarketCityList;
import io.almezo.models.MarketList;
import io.almezo.models.MarketProvince;
import io.almezo.models.NewRecommendShopList;
import io.almezo.models.NewOrderProductList;
import io.almezo.models.OpenProvinceList;
import io.almezo.models.Order;
import io.almezo.models.OrderCount;
import io.almezo.models.OrderList;
import io.almezo.models.OrderProductList;
import io.almezo.models.OrderRemarkList;
import io.almezo.models.OrderResult;
import io.almezo.models.Post;
import io.almezo.models.PostGroupList;
import io.almezo.models.PostList;
import io.almezo.models.PostModel;
import io.almezo.models.Product;
import io.almezo.models.ProductList;
import io.almezo.models.ProductTicketCount;
import io.almezo.models.ProductTicketCountPayload;
import io.almezo.models.ProductTicketList;
import io.almezo.models.ProvinceList;
import io.almezo.models.RechargeList;
import io.almezo.models.RedPacketCount;
import io.almezo.models.Read;
import io.almezo.models.RedPacketList;
import io.almezo.models.RegisterModel;
import io.almezo.models.Review;
import io.almezo.models.SceneList;
import io.almezo.models.ShelfList;
import io.almezo.models.Result;
import io.almezo.models.ShelfList;
import io.almezo.models.Shop;
import io.almezo.models.ShopList;
import io.almezo.models.ShopPreference;
import io.almezo.models.ShopPreferenceList;
import io.almezo.models.StreetList;
import io.almezo.models.SysSet;
import io.almezo.models.TagList;
import io.almezo.models.User;
import io.almezo.models.UserClass;
import io.almezo.models.Version;
import io.almezo.models.WeiXinPaySign;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The only instance state is the request queue and an unused-looking flag; the context, Gson and
 * singleton reference are static and shared by every caller of with().
 */
public class AlmezoVolleyClient {

    /**
     * Appended to the signed content before hashing in get, post, delete and both share-image
     * methods, so changing it changes every md5 value the client sends.
     */
    private static final String MD5_KEY = "MD5_SALT_PLACEHOLDER";

    private static final boolean DEBUG = true;

    /**
     * Copied once when the class initializes; every URL constant below and every method that
     * concatenates BASE_URL uses this copy, while the share-image methods read AppState.BASE_URL
     * at call time.
     */
    private static final String BASE_URL = AppState.BASE_URL;
    public static final String TAG = "AlmezoVolleyClient";

    private static final String PROVINCE_URL = BASE_URL + "/province";
    private static final String USER_URL = BASE_URL + "/user";
    private static final String PRODUCT_URL = BASE_URL + "/product";
    private static final String SHOP_URL = BASE_URL + "/shop";
    private static final String SHELF_URL = BASE_URL + "/shelf";
    private static final String ADDRESS_URL = BASE_URL + "/address";
    private static final String AREA_URL = BASE_URL + "/area";
    private static final String GEOCODE_URL = BASE_URL + "/location/province";
    private static final String VERSION_URL = BASE_URL + "/sys/version/android";
    private static final String REGISTER_URL = BASE_URL + "/acc/reg";
    private static final String PHONE_CODE_URL = BASE_URL + "/acc/code";
    private static final String FORGET_URL = BASE_URL + "/acc/password";
    private static final String ORDER_URL = BASE_URL + "/order";
    private static final String BEE_URL = BASE_URL + "/bee";
    private static final String SHOPPREFERENCE_URL = BASE_URL + "/shopPreference";
    private static final String MAIN_ORDER_URL = BASE_URL + "/mainOrder";


    /**
     * Created in the constructor through getRequestQueue and used by every request method;
     * cancelAll clears everything queued on it.
     */
    private RequestQueue mRequestQueue;
    /**
     * Set by the first with() call and never replaced, so the context passed to any later call is
     * ignored.
     */
    private static AlmezoVolleyClient mInstance;

    /**
     * Both with() overloads store the application context of whatever they are given; the error
     * listeners use it to show failure hints after the calling screen may be gone.
     */
    private static Context mCtx;

    /**
     * Serializer for post bodies; Date fields are written in the pattern below with a 24-hour
     * clock, and because serializeNulls is not enabled, null fields are left out of the JSON,
     * which is what lets the updateUser helpers send partial objects.
     */
    private static Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();
    private boolean isLoading = false;

    /**
     * mCtx must be assigned before getRequestQueue runs, because the queue is built from mCtx's
     * application context; swapping these two lines would throw a NullPointerException on first
     * construction.
     */
    private AlmezoVolleyClient(Context context) {
        mCtx = context;
        mRequestQueue = getRequestQueue();
    }


    /**
     * Synchronized so that two threads cannot each create an instance. Fragment.getContext()
     * returns null when the fragment is not attached, so the first call must come from an attached
     * fragment or it throws.
     */
    public static synchronized AlmezoVolleyClient with(Fragment fragment) {
        if (mInstance == null) {
            mInstance = new AlmezoVolleyClient(fragment.getContext().getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Same lazy creation as the fragment overload; any Context works because only its application
     * context is kept.
     */
    public static synchronized AlmezoVolleyClient with(Context context) {
        if (mInstance == null) {
            mInstance = new AlmezoVolleyClient(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Builds the queue on first use; Volley.newRequestQueue also starts its dispatchers, so
     * requests added later run without a separate start call.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * The filter accepts every request, so all queued work, image requests included, is cancelled;
     * Volley delivers nothing for cancelled requests, so their handlers get neither onSuccess nor
     * onFailure. Does nothing if no queue exists yet.
     */
    public void cancelAll() {
        if (mRequestQueue != null)
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
    }


    public void getRedPacketCount(AlmezoApiHandler<RedPacketCount> handler) {
        get(USER_URL + "/redBag/count", handler, RedPacketCount.class);
    }

    /**
     * The double is concatenated in Java's default text form: a sum of 12.5 sends "price=12.5" and
     * a sum of 100 sends "price=100.0".
     */
    public void getPrePayRedPacketCount(double sum, AlmezoApiHandler<RedPacketCount> handler) {
        get(USER_URL + "/redBag/available?price=" + sum, handler, RedPacketCount.class);
    }

    /**
     * Paging values are sent only when positive, so 0 or a negative value leaves the server
     * default. For example, state "1", offset 0 and limit 20 give
     * ".../user/redBags?state=1&limit=20" before get appends version and phoneModel.
     */
    public void getRedPacketList(String state, int offset, int limit, AlmezoApiHandler<RedPacketList> handler) {
        String url = BASE_URL + "/user/redBags?state=" + state;
        if (offset > 0)
            url += "&offset=" + offset;

        if (limit > 0)
            url += "&limit=" + limit;

        get(url, handler, RedPacketList.class);


    }

    public void getProductTicketCount(AlmezoApiHandler<ProductTicketCount> handler) {
        get(USER_URL + "/productTicket/count", handler, ProductTicketCount.class);
    }

    /**
     * Same paging rules as getRedPacketList, applied to the product-ticket list.
     */
    public void getProductTicketList(String state, int offset, int limit, AlmezoApiHandler<ProductTicketList> handler) {
        String url = BASE_URL + "/user/productTickets?state=" + state;
        if (offset > 0)
            url += "&offset=" + offset;

        if (limit > 0)
            url += "&limit=" + limit;

        get(url, handler, ProductTicketList.class);


    }

    /**
     * Although it is named like a read, this is a POST: the payload is serialized to JSON and that
     * JSON is part of the signed content.
     */
    public void getPrePayProductTicketCount(ProductTicketCountPayload payload,
                                            AlmezoApiHandler<ProductTicketCount> handler) {
        post(USER_URL + "/productTicket/available", payload, handler, ProductTicketCount.class);
    }

    public void getFullDownList(AlmezoApiHandler<FullDownList> handler) {
        get(BASE_URL + "/sys/fullDown", handler, FullDownList.class);
    }


    /**
     * The reply is parsed into the generic Result model rather than a dedicated type.
     */
    public void getEarningCount(AlmezoApiHandler<Result> handler) {
        get(USER_URL + "/flowCount", handler, Result.class);
    }

    public void getUserOrderCount(AlmezoApiHandler<OrderCount> handler) {
        get(USER_URL + "/order/num", handler, OrderCount.class);
    }

    /**
     * With no other query, offset has to open the query with "?". Offset 20 gives
     * "/user/invites?offset=20", while offset 0 sends "/user/invites" and get then starts the
     * query with "?version=".
     */
    public void getInvitedList(int offset, AlmezoApiHandler<InviterList> handler) {
        String url = USER_URL + "/invites";
        if (offset > 0)
            url += "?offset=" + offset;
        get(url, handler, InviterList.class);
    }

    /**
     * The username already opens the query, so offset is joined with "&" here.
     */
    public void getSubInvitedList(String username, int offset, AlmezoApiHandler<InviterList> handler) {
        String url = USER_URL + "/sub/invites?username=" + username;
        if (offset > 0)
            url += "&offset=" + offset;
        get(url, handler, InviterList.class);
    }

    /**
     * Uses the same "?" or nothing choice as getInvitedList.
     */
    public void getflowsList(int offset, AlmezoApiHandler<FlowsList> handler) {
        String url = USER_URL + "/flows";
        if (offset > 0)
            url += "?offset=" + offset;
        get(url, handler, FlowsList.class);
    }

    /**
     * Posts the whole User to the same path updateUser uses; since null fields are dropped, only
     * what the caller filled in is sent.
     */
    public void setAlipayAccount(User user, AlmezoApiHandler<User> handler) {
        post(USER_URL, user, handler, User.class);
    }

    /**
     * The operation code travels as the type query parameter and the Result carrying the amount is
     * the JSON body.
     */
    public void actionWithdraw(Result money, int flowsOperation, AlmezoApiHandler<Result> handler) {
        post(USER_URL + "/flow?type=" + flowsOperation, money, handler, Result.class);
    }

    public void getRechargeList(AlmezoApiHandler<RechargeList> handler) {
        get(BASE_URL + "/sys/recharge", handler, RechargeList.class);
    }

    /**
     * Posts with a null body: gson.toJson(null) yields the text "null", and that text is what is
     * sent and signed after the URL.
     */
    public void existPhone(String phone, AlmezoApiHandler<Result> handler) {
        post(BASE_URL + "/acc/phoneExist?phone=" + phone, null, handler, Result.class);

    }

    public void creatRechargeOrder(Order order, AlmezoApiHandler<Order> handler) {
        post(BASE_URL + "/mainOrder/recharge", order, handler, Order.class);
    }

    /**
     * The code and phone both travel in the query string; the body is the JSON literal null, as in
     * existPhone.
     */
    public void rechargeByCoupon(String msg, String phone, AlmezoApiHandler<Result> handler) {
        post(USER_URL + "/coupon?code=" + msg + "&phone=" + phone, null, handler, Result.class);
    }

    public void actionApplication(PostModel application, AlmezoApiHandler<Result> handler) {
        post(USER_URL + "/application", application, handler, Result.class);
    }

    public void register(RegisterModel registerModel, AlmezoApiHandler<RegisterModel> handler) {
        post(REGISTER_URL, registerModel, handler, RegisterModel.class);
    }

    /**
     * Same null-body pattern as existPhone, with the phone sent as the invitePhone parameter.
     */
    public void checkInitePhone(String phone, AlmezoApiHandler<RegisterModel> handler) {
        post(BASE_URL + "/acc/inviteExist?invitePhone=" + phone, null, handler, RegisterModel.class);
    }

    /**
     * Builds the body here, filling confirmPassword from the same password, so the server always
     * receives a matching pair; any check that two user entries agree has to happen before this
     * call.
     */
    public void forget(String phone, String password, String phoneCode, AlmezoApiHandler<RegisterModel> handler) {
        RegisterModel registerModel = new RegisterModel();
        registerModel.username = phone;
        registerModel.password = password;
        registerModel.confirmPassword = password;
        registerModel.code = phoneCode;
        post(FORGET_URL, registerModel, handler, RegisterModel.class);
    }

    /**
     * A plain GET with the phone in the query; the reply is parsed as a RegisterModel even though
     * no model is sent.
     */
    public void getPhoneCode(String phone, AlmezoApiHandler<RegisterModel> handler) {
        String url = PHONE_CODE_URL + "?phone=" + phone;
        get(url, handler, RegisterModel.class);
    }

    public void getVersion(AlmezoApiHandler<Version> versionAlmezoApiHandler) {
        get(VERSION_URL, versionAlmezoApiHandler, Version.class);
    }

    /**
     * Latitude and longitude are strings, so their text is sent exactly as the caller formatted
     * it.
     */
    public void getProvince(String latitude, String longitude,
                            AlmezoApiHandler<MarketProvince> handler) {
        String url = GEOCODE_URL + "?latitude=" + latitude +
                "&longitude=" + longitude;
        get(url, handler, MarketProvince.class);
    }

    public void getHotCitys(AlmezoApiHandler<MarketCityList> handler) {
        get(BASE_URL + "/location/city/hot", handler, MarketCityList.class);
    }

    public void getAllCitys(AlmezoApiHandler<MarketCityAlphaList> handler) {
        get(BASE_URL + "/location/city/all", handler, MarketCityAlphaList.class);
    }

    public void getOpenProvinceList(AlmezoApiHandler<OpenProvinceList> handler) {
        get(BASE_URL + "/opencity/provinceList", handler, OpenProvinceList.class);
    }

    public void getTags(AlmezoApiHandler<TagList> handler) {
        get(BASE_URL + "/location/tags", handler, TagList.class);
    }

    public void getMarketAll(AlmezoApiHandler<MarketList> handler) {
        get(BASE_URL + "/market/all", handler, MarketList.class);
    }

    public void getScenes(AlmezoApiHandler<SceneList> handler) {
        get(BASE_URL + "/scene/all", handler, SceneList.class);
    }

    /**
     * The expand and select values are fixed, and paging follows them with "&" only when positive;
     * for example, offset 40 and limit 0 add just "&offset=40".
     */
    public void getCategories(String marketId, int offset, int limit,
                              AlmezoApiHandler<CategoryList> handler) {
        String url = BASE_URL + "/market/" + marketId + "/categorys";
        url += "?expand=asset&select=*,asset.*";
        if (offset > 0)
            url += "&offset=" + offset;

        if (limit > 0)
            url += "&limit=" + limit;

        get(url, handler, CategoryList.class);
    }

    /**
     * The main-order id becomes a path segment and the reply is parsed into an AlipaySign.
     */
    public void getAlipayOrderSign(String orderId,
                                   AlmezoApiHandler<AlipaySign> handler) {
        String url = MAIN_ORDER_URL + "/" + orderId + "/sign";
        get(url, handler, AlipaySign.class);
    }

    /**
     * Same path shape as getAlipayOrderSign but ending in wxSign, with the reply parsed into
     * WeiXinPaySign.
     */
    public void getWeiXinOrderSign(String orderId,
                                   AlmezoApiHandler<WeiXinPaySign> handler) {
        String url = MAIN_ORDER_URL + "/" + orderId + "/wxSign";
        get(url, handler, WeiXinPaySign.class);
    }

    /**
     * A GET on the bare user path; updateUser and setAlipayAccount post to this same path.
     */
    public void getUserFull(AlmezoApiHandler<User> almezoApiHandler) {
        get(USER_URL, almezoApiHandler, User.class);
    }

    public void getUserClass(AlmezoApiHandler<UserClass> userClassAlmezoApiHandler) {
        get(USER_URL + "/class", userClassAlmezoApiHandler, UserClass.class);
    }

    /**
     * Every updateUser helper below builds a mostly empty User and funnels it through here.
     */
    public void updateUser(User qm_user, AlmezoApiHandler<User> almezoApiHandler) {
        post(USER_URL, qm_user, almezoApiHandler, User.class);
    }

    /**
     * A null asset leaves logo unset, and Gson omits it, so the posted body then carries no logo
     * field at all.
     */
    public void updateUserAsset(String asset, AlmezoApiHandler<User> almezoApiHandler) {
        User qm_user = new User();
        if (asset != null) {
            qm_user.logo = asset;
        }
        updateUser(qm_user, almezoApiHandler);
    }

    /**
     * This overload sets the asset object instead of the logo string.
     */
    public void updateUserAsset(Asset asset, AlmezoApiHandler<User> almezoApiHandler) {
        User qm_user = new User();
        qm_user.asset = asset;
        updateUser(qm_user, almezoApiHandler);
    }

    public void updateUserGender(String gender, AlmezoApiHandler<User> almezoApiHandler) {
        User qm_user = new User();
        qm_user.gender = gender;
        updateUser(qm_user, almezoApiHandler);
    }

    public void updateUserNickname(String nickname, AlmezoApiHandler<User> almezoApiHandler) {
        User qm_user = new User();
        qm_user.nickname = nickname;
        updateUser(qm_user, almezoApiHandler);
    }

    /**
     * Sets receiver, address and telephone together so all three change in a single post.
     */
    public void updateUserAddress(String name, String address, String phone, AlmezoApiHandler<User> almezoApiHandler) {
        User qm_user = new User();
        qm_user.receiver = name;
        qm_user.address = address;
        qm_user.telephone = phone;
        updateUser(qm_user, almezoApiHandler);
    }

    /**
     * The area id becomes a path segment; the reply is a StreetList.
     */
    public void getStreetsByAreaID(String area_id,
                                   AlmezoApiHandler<StreetList> almezoApiHandler) {
        String url = AREA_URL + "/" + area_id + "/streets";
        get(url, almezoApiHandler, StreetList.class);
    }

    /**
     * The fixed expand and select name province, city, area and street, and are appended after the
     * id path.
     */
    public void getAddressByID(String address_id,
                               AlmezoApiHandler<Address> handler) {
        String url = ADDRESS_URL + "/" + address_id;
        url += "?expand=province,city,area,street" +
                "&select=*,province.*,city.*,area.*,street.*";
        get(url, handler, Address.class);
    }

    public void getUserAddresses(AlmezoApiHandler<AddressList> almezoApiHandler) {
        get(USER_URL + "/addresss", almezoApiHandler, AddressList.class);
    }

    public void getAllProvince(AlmezoApiHandler<ProvinceList> provinceListAlmezoApiHandler) {
        get(PROVINCE_URL + "/list", provinceListAlmezoApiHandler, ProvinceList.class);
    }

    public void getDefaultAddress(AlmezoApiHandler<Address> addressAlmezoApiHandler) {
        get(USER_URL + "/address/default", addressAlmezoApiHandler, Address.class);
    }


    /**
     * New addresses are posted to the collection path, while updateAddress posts to the id path;
     * both use POST.
     */
    public void addAddress(Address address, AlmezoApiHandler<Address> addressAlmezoApiHandler) {
        post(ADDRESS_URL, address, addressAlmezoApiHandler, Address.class);
    }


    public void updateAddress(String addressID, Address address, AlmezoApiHandler<Address> addressAlmezoApiHandler) {
        post(ADDRESS_URL + "/" + addressID, address, addressAlmezoApiHandler, Address.class);
    }

    /**
     * Goes through the delete sender, which has no body and so signs only the URL.
     */
    public void deleteAddress(String addressID, AlmezoApiHandler<Address> addressAlmezoApiHandler) {
        delete(ADDRESS_URL + "/" + addressID, addressAlmezoApiHandler, Address.class);

    }


    /**
     * The body is a fresh Address with only isDefault set to true; its other fields keep their
     * defaults.
     */
    public void setDefaultAddress(String addressID, AlmezoApiHandler<Address> addressAlmezoApiHandler) {
        String url = ADDRESS_URL + "/" + addressID + "/" + "default";
        Address address = new Address();
        address.isDefault = true;
        post(url, address, addressAlmezoApiHandler, Address.class);
    }

    /**
     * Uses the same confirm path as editOrderConfirm, but with a null body and a Result reply.
     */
    public void checkOrder(String orderID, AlmezoApiHandler<Result> almezoApiHandler) {
        String url = ORDER_URL + "/" + orderID + "/confirm";
        post(url, null, almezoApiHandler, Result.class);
    }

    /**
     * The editOrder methods and the two that follow all post the given Order to
     * orders/{id}/{action} and differ only in the final path segment.
     */
    public void editOrderConfirm(String orderID, Order order, AlmezoApiHandler<Order> almezoApiHandler) {
        post(ORDER_URL + "/" + orderID + "/confirm", order, almezoApiHandler, Order.class);
    }

    public void editOrderReceive(String orderID, Order order, AlmezoApiHandler<Order> almezoApiHandler) {
        post(ORDER_URL + "/" + orderID + "/receive", order, almezoApiHandler, Order.class);
    }

    public void editOrderCourier(String orderID, Order order, AlmezoApiHandler<Order> almezoApiHandler) {
        post(ORDER_URL + "/" + orderID + "/courier", order, almezoApiHandler, Order.class);
    }

    public void editOrderPrice(String orderID, Order order, AlmezoApiHandler<Order> almezoApiHandler) {
        post(ORDER_URL + "/" + orderID + "/price", order, almezoApiHandler, Order.class);
    }

    public void checkOrderDealNumber(String orderID, Order order, AlmezoApiHandler<Order> almezoApiHandler) {
        post(ORDER_URL + "/" + orderID + "/dealNumber", order, almezoApiHandler, Order.class);
    }

    public void cationRefund(String orderID, Order order, AlmezoApiHandler<Order> almezoApiHandler) {
        post(ORDER_URL + "/" + orderID + "/refund", order, almezoApiHandler, Order.class);
    }

    public void getCalcelContent(AlmezoApiHandler<Result> almezoApiHandler) {
        get(BASE_URL + "/sys/cancelContent", almezoApiHandler, Result.class);
    }

    public void getCourierCompanyList(AlmezoApiHandler<LogisticsList> almezoApiHandler) {
        get(BASE_URL + "/courierCompany", almezoApiHandler, LogisticsList.class);
    }

    public void postReview(String shopID, Review review, AlmezoApiHandler<Review> handler) {
        post(SHOP_URL + "/" + shopID + "/reviews", review, handler, Review.class);
    }

    /**
     * The whole OrderRemarkList goes in one body and the reply is a Result.
     */
    public void postRemark(String orderID, OrderRemarkList reviewList,
                           AlmezoApiHandler<Result> handler) {
        String url = ORDER_URL + "/" + orderID + "/review";
        post(url, reviewList, handler, Result.class);
    }

    /**
     * Uses POST because the fare is computed from the Order body; the reply is a list of fares.
     */
    public void getFareByAddress(Order order,
                                 AlmezoApiHandler<FareList> orderAlmezoApiHandler) {
        post(BASE_URL + "/mainOrder/fare", order, orderAlmezoApiHandler, FareList.class);
    }

    public void getShop(String mShopID,
                        AlmezoApiHandler<Shop> shopAlmezoApiHandler) {
        String url = SHOP_URL + "/" + mShopID;
        get(url, shopAlmezoApiHandler, Shop.class);
    }

    /**
     * The path comes from the shop's own href appended to BASE_URL, so href must be set and start
     * with "/"; for example, "/shop/7" posts to BASE_URL + "/shop/7".
     */
    public void update(Shop shop, AlmezoApiHandler<Shop> shopAlmezoApiHandler) {
        post(BASE_URL + shop.href, shop, shopAlmezoApiHandler, Shop.class);
    }

    /**
     * state is sent every time; offset is added only when positive.
     */
    public void getShopOrderList(String shopID, String state, int offset,
                                 AlmezoApiHandler<OrderList> orderListAlmezoApiHandler) {
        String url = SHOP_URL + "/" + shopID + "/orders?state=" + state;
        if (offset > 0)
            url += "&offset=" + offset;
        get(url, orderListAlmezoApiHandler, OrderList.class);
    }

    public void getShopShelfs(String shopID, AlmezoApiHandler<ShelfList> shelfListAlmezoApiHandler) {
        get(SHOP_URL + "/" + shopID + "/shelfs", shelfListAlmezoApiHandler, ShelfList.class);
    }

    /**
     * A GET on the shop's browse path whose reply is parsed as a Shop.
     */
    public void addShopBrowse(String mShopID,
                              AlmezoApiHandler<Shop> result) {
        String url = SHOP_URL + "/" + mShopID + "/browse";
        get(url, result, Shop.class);
    }

    /**
     * lat_s/lng_s go into lowLat/lowLng and lat_e/lng_e into upLat/upLng, so callers pass the
     * lower corner first.
     */
    public void getMapShops(String lat_s, String lng_s, String lat_e, String lng_e,
                            AlmezoApiHandler<ShopList> shopListAlmezoApiHandler) {
        String url = SHOP_URL + "/random?";
        url += "lowLat=" + lat_s + "&lowLng=" + lng_s + "&upLat=" + lat_e + "&upLng=" + lng_e;
        url += "&expand=logoAsset,bannerAsset" +
                "&select=*,logoAsset.*,bannerAsset.*";
        get(url, shopListAlmezoApiHandler, ShopList.class);
    }

    /**
     * lat and lng open the query, the fixed expand and select follow, and offset comes last when
     * positive.
     */
    public void getNewRecommendShop(String lat, String lng, int offset,
                                    AlmezoApiHandler<NewRecommendShopList> handler) {
        String url = SHOP_URL + "/recommend?lat=" + lat + "&lng=" + lng;
        url += "&expand=shop,shop.logoAsset" +
                "&select=*,shop.*,shop.logoAsset.*";
        if (offset > 0)
            url += "&offset=" + offset;
        get(url, handler, NewRecommendShopList.class);
    }

    /**
     * The keyword is URL-encoded, so a space becomes "+" and non-ASCII text becomes percent
     * escapes. A null keyword makes URLEncoder throw before anything is queued, and that exception
     * reaches the caller.
     */
    public void getShopWithSearchAndMore(String marketID, String keyword, int offset,
                                         AlmezoApiHandler<ShopList> shopListAlmezoApiHandler) {
        String url = BASE_URL + "/market/" + marketID + "/shop/search?keyword=" + URLEncoder.encode(keyword);
        url += "&expand=logoAsset,bannerAsset" +
                "&select=*,logoAsset.*,bannerAsset.*";
        if (offset > 0)
            url += "&offset=" + offset;
        get(url, shopListAlmezoApiHandler, ShopList.class);
    }

    /**
     * The shop is identified by apiId on a nested Shop; every other field of both objects stays
     * null and is left out of the JSON.
     */
    public void favShop(String ApiId,
                        AlmezoApiHandler<ShopPreference> shopPreferenceAlmezoApiHandler) {
        ShopPreference shopPreference = new ShopPreference();
        shopPreference.shop = new Shop();
        shopPreference.shop.apiId = ApiId;
        post(SHOPPREFERENCE_URL, shopPreference, shopPreferenceAlmezoApiHandler, ShopPreference.class);
    }

    /**
     * Same body shape as favShop, posted to the cancel path.
     */
    public void cancelFavShop(String ApiId,
                              AlmezoApiHandler<ShopPreference> shopPreferenceAlmezoApiHandler) {
        String url = SHOPPREFERENCE_URL + "/cancel";
        ShopPreference shopPreference = new ShopPreference();
        shopPreference.shop = new Shop();
        shopPreference.shop.apiId = ApiId;
        post(url, shopPreference, shopPreferenceAlmezoApiHandler, ShopPreference.class);
    }

    public void getProduct(String productID,
                           AlmezoApiHandler<Product> productAlmezoApiHandler) {
        String url = PRODUCT_URL + "/" + productID;
        url += "?expand=productCategory,shelf,shop" +
                "&select=*,productCategory.*,shelf.*,shop.*";
        get(url, productAlmezoApiHandler, Product.class);
    }

    public void getLadderProductPrices(String productID,
                                       AlmezoApiHandler<LadderPriceList> ladderPriceListAlmezoApiHandler) {
        String url = PRODUCT_URL + "/" + productID + "/ladderPrices";
        get(url, ladderPriceListAlmezoApiHandler, LadderPriceList.class);
    }

    /**
     * num is concatenated as an int, so 5 gives "ladderPrice?num=5".
     */
    public void getLadderProductPriceByNum(String productID, int num,
                                           AlmezoApiHandler<Product> productAlmezoApiHandler) {
        String url = PRODUCT_URL + "/" + productID + "/ladderPrice?num=" + num;
        get(url, productAlmezoApiHandler, Product.class);
    }

    /**
     * expand and select open the query, so offset follows with "&".
     */
    public void getProductReviews(String productID, int offset,
                                  AlmezoApiHandler<OrderRemarkList> orderRemarkListAlmezoApiHandler) {
        String url = PRODUCT_URL + "/" + productID + "/reviews";
        url += "?expand=user,reply&select=*,user.*,reply.*";
        if (offset > 0)
            url += "&offset=" + offset;
        get(url, orderRemarkListAlmezoApiHandler, OrderRemarkList.class);
    }

    /**
     * provinceId opens the query and expand and select are added in two steps before the optional
     * offset.
     */
    public void getShopProducts(String provinceID, String shopID, int offset,
                                AlmezoApiHandler<ProductList> productListAlmezoApiHandler) {
        String url = SHOP_URL + "/" + shopID + "/products?provinceId=" + provinceID;
        url += "&expand=productCategory,shop";
        url += "&select=*,productCategory.*,shop.*";
        if (offset > 0)
            url += "&offset=" + offset;

        get(url, productListAlmezoApiHandler, ProductList.class);
    }

    /**
     * This overload has no province, so offset opens the query with "?" when present.
     */
    public void getShopProducts(String shopID, int offset,
                                AlmezoApiHandler<ProductList> productListAlmezoApiHandler) {
        String url = SHOP_URL + "/" + shopID + "/products";
        if (offset > 0)
            url += "?offset=" + offset;
        get(url, productListAlmezoApiHandler, ProductList.class);
    }

    public void getShopDetailProductsByType(String shopID, String type, int offset,
                                            AlmezoApiHandler<ProductList> productListAlmezoApiHandler) {
        String url = SHOP_URL + "/" + shopID + "/products?type=" + type;
        if (offset > 0)
            url += "&offset=" + offset;
        get(url, productListAlmezoApiHandler, ProductList.class);
    }

    /**
     * Same "?" choice as the province-less getShopProducts, on the shelf path.
     */
    public void getShelfProducts(String shelfID, int offset,
                                 AlmezoApiHandler<ProductList> productListAlmezoApiHandler) {
        String url = SHELF_URL + "/" + shelfID + "/products";
        if (offset > 0)
            url += "?offset=" + offset;
        get(url, productListAlmezoApiHandler, ProductList.class);
    }

    /**
     * Posts the Product carrying the new state to the product's state path.
     */
    public void modifyProductState(String productID, Product product,
                                   AlmezoApiHandler<Product> productAlmezoApiHandler) {
        post(PRODUCT_URL + "/" + productID + "/state", product, productAlmezoApiHandler, Product.class);
    }

    /**
     * The product id goes in the path and provinceId opens the query; offset is added last when
     * positive.
     */
    public void getTryMoreProducts(String provinceID, String productID, int offset,
                                   AlmezoApiHandler<ProductList> productListAlmezoApiHandler) {
        String url = BASE_URL + "/location/product/" + productID + "/near?provinceId=" + provinceID;
        url += "&expand=productCategory,shop";
        url += "&select=*,productCategory.*,shop.*";
        if (offset > 0)
            url += "&offset=" + offset;
        get(url, productListAlmezoApiHandler, ProductList.class);
    }

    /**
     * No paging parameter, so the server decides how many hot products come back.
     */
    public void getHotProducts(String provinceID,
                               AlmezoApiHandler<ProductList> productListAlmezoApiHandler) {
        String url = BASE_URL + "/location/product/hot?provinceId=" + provinceID;
        url += "&expand=asset,shop";
        url += "&select=*,asset.*,shop.*";
        get(url, productListAlmezoApiHandler, ProductList.class);
    }

    /**
     * Expands shop, user and courier company, and parses the reply into OrderResult.
     */
    public void getMainOrder(String mainOrderID,
                             AlmezoApiHandler<OrderResult> orderAlmezoApiHandler) {
        String url = MAIN_ORDER_URL + "/" + mainOrderID;
        url += "?expand=shop,user,courierCompany" +
                "&select=*,shop.*,user.*,courierCompany.*";
        get(url, orderAlmezoApiHandler, OrderResult.class);
    }

    /**
     * Same expand and select as getMainOrder, but on the order path and parsed into Order.
     */
    public void getOrder(String orderID, AlmezoApiHandler<Order> orderAlmezoApiHandler) {
        String url = ORDER_URL + "/" + orderID;
        url += "?expand=shop,user,courierCompany" +
                "&select=*,shop.*,user.*,courierCompany.*";
        get(url, orderAlmezoApiHandler, Order.class);
    }

    public void getOrderProducts(String orderID, AlmezoApiHandler<OrderProductList> almezoApiHandler) {
        get(ORDER_URL + "/" + orderID + "/products", almezoApiHandler, OrderProductList.class);
    }

    public void getLogistics(String orderID,
                             AlmezoApiHandler<LogisticsList> almezoApiHandler) {
        String url = ORDER_URL + "/" + orderID + "/logistics";
        get(url, almezoApiHandler, LogisticsList.class);
    }

    /**
     * Posts to mainOrder/new; creatOrder below posts to a shop-specific path instead.
     */
    public void creatMarketOrder(Order order,
                                 AlmezoApiHandler<Order> orderAlmezoApiHandler) {
        String url = MAIN_ORDER_URL + "/new";
        post(url, order, orderAlmezoApiHandler, Order.class);
    }

    public void creatOrder(String shopID, Order order,
                           AlmezoApiHandler<Order> orderAlmezoApiHandler) {
        String url = SHOP_URL + "/" + shopID + "/order";
        post(url, order, orderAlmezoApiHandler, Order.class);
    }

    /**
     * state is sent every time, followed by the long expand and select lists, with offset last
     * when positive.
     */
    public void getUserOrderList(String state, int offset,
                                 AlmezoApiHandler<OrderList> orderListAlmezoApiHandler) {
        String url = USER_URL + "/orders?state=" + state;
        url += "&expand=shop,shop.logoAsset,shop.bannerAsset" +
                ",asset,user,user.asset" +
                "&select=*,shop.*,asset.*,user.*,shop.logoAsset.*,shop.bannerAsset.*,user.asset.*";
        if (offset > 0)
            url += "&offset=" + offset;
        get(url, orderListAlmezoApiHandler, OrderList.class);
    }

    /**
     * isGroupBuy is concatenated as "true" or "false"; unlike the other overload, this one adds no
     * expand or select.
     */
    public void getUserOrderList(String state, int offset, boolean isGroupBuy,
                                 AlmezoApiHandler<OrderList> orderListAlmezoApiHandler) {
        String url = USER_URL + "/orders?state=" + state + "&isGroupBuy=" + isGroupBuy;
        if (offset > 0)
            url += "&offset=" + offset;
        get(url, orderListAlmezoApiHandler, OrderList.class);
    }

    public void getMarketOrderList(String state, int offset,
                                   AlmezoApiHandler<OrderList> orderListAlmezoApiHandler) {
        String url = USER_URL + "/marketOrders?state=" + state;
        if (offset > 0)
            url += "&offset=" + offset;
        get(url, orderListAlmezoApiHandler, OrderList.class);
    }

    /**
     * Same "?" choice as getInvitedList, on the jfs path.
     */
    public void getIntegralList(int offset,
                                AlmezoApiHandler<IntegralList> integralListAlmezoApiHandler) {
        String url = USER_URL + "/jfs";
        if (offset > 0)
            url += "?offset=" + offset;
        get(url, integralListAlmezoApiHandler, IntegralList.class);
    }

    /**
     * The fixed expand opens the query, so offset follows with "&".
     */
    public void getMyVipShop(int offset,
                             AlmezoApiHandler<ShopPreferenceList> shopPreferenceListAlmezoApiHandler) {
        String url = USER_URL + "/favs";
        url += "?expand=shop,shop.logoAsset,shop.bannerAsset" +
                "&select=*,shop.*,shop.logoAsset.*,shop.bannerAsset.*";
        if (offset > 0)
            url += "&offset=" + offset;
        get(url, shopPreferenceListAlmezoApiHandler, ShopPreferenceList.class);
    }

    /**
     * Unlike favShop, the id goes on the ShopPreference's own ApiID field rather than on a nested
     * Shop.
     */
    public void moveVipTop(String apiId,
                           AlmezoApiHandler<ShopPreference> shopPreferenceAlmezoApiHandler) {
        String url = BASE_URL + "/shopPreference/top";
        ShopPreference shopPreference = new ShopPreference();
        shopPreference.ApiID = apiId;
        post(url, shopPreference, shopPreferenceAlmezoApiHandler, ShopPreference.class);
    }

    public void getSysSet(AlmezoApiHandler<SysSet> sysSetAlmezoApiHandler) {
        get(BASE_URL + "/sys/set", sysSetAlmezoApiHandler, SysSet.class);
    }

    public void getSysFare(AlmezoApiHandler<Fare> fareAlmezoApiHandler) {
        get(BASE_URL + "/sys/fare", fareAlmezoApiHandler, Fare.class);
    }

    public void getAds(AlmezoApiHandler<AdList> adListAlmezoApiHandler) {
        get(BASE_URL + "/location/ads", adListAlmezoApiHandler, AdList.class);
    }

    /**
     * Limit comes before offset, both only when positive, and expand and select are appended after
     * them. For example, provinceID "3", limit 10 and offset 0 give
     * ".../recommend?provinceId=3&limit=10&expand=shop&select=*,shop.*".
     */
    public void getMarketRecommendProduct(String provinceID,
                                          int limit, int offset,
                                          AlmezoApiHandler<ProductList> productListAlmezoApiHandler) {
        String url = BASE_URL + "/location/product/recommend?provinceId=" + provinceID;
        if (limit > 0)
            url += "&limit=" + limit;
        if (offset > 0)
            url += "&offset=" + offset;
        url += "&expand=shop" +
                "&select=*,shop.*";
        get(url, productListAlmezoApiHandler, ProductList.class);
    }

    /**
     * The try block covers both URL building and queueing, so if encoding throws, for example on a
     * null keyword, the stack trace is printed and the handler is never called. orderBy is sent
     * even when sort is 0.
     */
    public void getMarketProductWithSearchAndMore(String provinceID, String keyword, int sort,
                                                  int offset,
                                                  AlmezoApiHandler<ProductList> productListAlmezoApiHandler) {
        try {
            keyword = URLEncoder.encode(keyword);
            String url = BASE_URL + "/location/product/search?keyword=" + keyword + "&provinceId=" + provinceID;
            url += "&expand=asset,shop,assets" +
                    "&select=*,asset.*,shop.*,assets.*";
            if (offset > 0)
                url += "&offset=" + offset;
            url += "&orderBy=" + sort;

            get(url, productListAlmezoApiHandler, ProductList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * This overload has no try block, so a null keyword throws to the caller; categoryID and type
     * are sent as given.
     */
    public void getMarketProductWithSearchAndMore(String marketID, String categoryID, String type,
                                                  String keyword, int offset,
                                                  AlmezoApiHandler<ProductList> productListAlmezoApiHandler) {
        String url = BASE_URL + "/market/" + marketID + "/product/search?keyword=" + URLEncoder.encode(keyword);
        url += "&categoryId=" + categoryID + "&type=" + type;
        url += "&expand=asset,shop" +
                "&select=*,asset.*,shop.*";
        if (offset > 0)
            url += "&offset=" + offset;
        get(url, productListAlmezoApiHandler, ProductList.class);
    }

    /**
     * Any exception while building or queueing is printed and swallowed, leaving the handler
     * uncalled.
     */
    public void getMarketProductAll(String provinceID,
                                    int offset,
                                    AlmezoApiHandler<ProductList> productListAlmezoApiHandler) {
        try {
            String url = BASE_URL + "/location/product/all?provinceId=" + provinceID;
            url += "&expand=shop" +
                    "&select=*,shop.*";
            if (offset > 0)
                url += "&offset=" + offset;
            get(url, productListAlmezoApiHandler, ProductList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tag id is a path segment and provinceId opens the query; failures are printed and
     * swallowed as in getMarketProductAll.
     */
    public void getMarketProductWithTag(String tagID, String provinceID, int offset,
                                        AlmezoApiHandler<ProductList> productListAlmezoApiHandler) {
        try {
            String url = BASE_URL + "/location/tag/" + tagID + "/products?provinceId=" + provinceID;
            url += "&expand=shop" +
                    "&select=*,shop.*";
            if (offset > 0)
                url += "&offset=" + offset;
            get(url, productListAlmezoApiHandler, ProductList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tagID argument is sent as the categoryId parameter, and orderBy is appended even when
     * sort is 0.
     */
    public void getMarketProductWithCategory(String marketID, String tagID, int sort, int offset,
                                             AlmezoApiHandler<ProductList> productListAlmezoApiHandler) {
        try {
            String url = BASE_URL + "/market/" + marketID + "/list/products?categoryId=" + tagID;
            url += "&expand=shop" +
                    "&select=*,shop.*";
            if (offset > 0)
                url += "&offset=" + offset;
            url += "&orderBy=" + sort;

            get(url, productListAlmezoApiHandler, ProductList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The channel id becomes a path segment, and offset is added only when positive.
     */
    public void getShoppeProductMoreByChannelID(String ChannelID, int sort, int offset,
                                                AlmezoApiHandler<ProductList> productListAlmezoApiHandler) {
        String url = BASE_URL + "/market/channel/" + ChannelID + "/products?orderBy=" + sort;

        url += "&expand=asset,shop,assets" +
                "&select=*,asset.*,shop.*,assets.*";
        if (offset > 0)
            url += "&offset=" + offset;
        url += "&orderBy=" + sort;
        get(url, productListAlmezoApiHandler, ProductList.class);
    }

    /**
     * The section id becomes a path segment, expand and select follow, and offset is added only
     * when positive.
     */
    public void getSectionProductMore(String SectionID, int sort, int offset,
                                      AlmezoApiHandler<ProductList> productListAlmezoApiHandler) {
        String url = BASE_URL + "/market/section/" + SectionID + "/products?orderBy=" + sort;
        url += "&expand=shop" +
                "&select=*,shop.*";
        if (offset > 0)
            url += "&offset=" + offset;

        url += "&orderBy=" + sort;
        get(url, productListAlmezoApiHandler, ProductList.class);
    }

    /**
     * skuIDs is inserted exactly as given, so the caller is responsible for formatting the id
     * list.
     */
    public void getSkusByIDs(String skuIDs,
                                     AlmezoApiHandler<NewOrderProductList> orderAlmezoApiHandler) {
        String url = BASE_URL + "/sku/list?ids=" + skuIDs;
        url += "&expand=asset,assets";
        url += "&select=*,asset.*,assets.*";
        get(url, orderAlmezoApiHandler, NewOrderProductList.class);
    }

    public void getFirstSkuByProductID(String productID,
                                       AlmezoApiHandler<FirstSku> firstSkuAlmezoApiHandler) {
        get(BASE_URL + "/sku/product/" + productID + "/new", firstSkuAlmezoApiHandler, FirstSku.class);
    }

    public void getPostGroups(AlmezoApiHandler<PostGroupList> handler) {
        get(BASE_URL + "/post/groups", handler, PostGroupList.class);
    }

    /**
     * expand and select open the query, so offset follows with "&".
     */
    public void getGroupPosts(String groupID, int offset, AlmezoApiHandler<PostList> handler) {
        String url = BASE_URL + "/post/group/" + groupID + "/posts";
        url += "?expand=shop,assets&select=*,shop.*,assets.*";
        if (offset > 0)
            url += "&offset=" + offset;
        get(url, handler, PostList.class);
    }

    /**
     * Same query shape as getGroupPosts, without a group id.
     */
    public void getMainMessageData(int offset, AlmezoApiHandler<PostList> handler) {
        String url = BASE_URL + "/post/main";
        url += "?expand=shop,assets&select=*,shop.*,assets.*";
        if (offset > 0)
            url += "&offset=" + offset;
        get(url, handler, PostList.class);
    }

    /**
     * The body is a default Read object; like and cancel differ only by the "/cancel" suffix.
     */
    public void likePost(String postID, AlmezoApiHandler<Read> handler) {
        post(BASE_URL + "/post/" + postID + "/like", new Read(), handler, Read.class);
    }

    public void cancelLikePost(String postID, AlmezoApiHandler<Read> handler) {
        post(BASE_URL + "/post/" + postID + "/like/cancel", new Read(), handler, Read.class);
    }

    /**
     * The post's apiID forms the path; the reply is parsed as a Post.
     */
    public void deletePost(Post post, AlmezoApiHandler<Post> handler) {
        delete(BASE_URL + "/post/" + post.apiID, handler, Post.class);
    }

    public void createConversation(Conversation conversation, AlmezoApiHandler<Conversation> handler) {
        post(BASE_URL + "/conversation", conversation, handler, Conversation.class);
    }

    public void postFeedBack(FeedBack feedBack, AlmezoApiHandler<FeedBack> shotAlmezoApiHandler) {
        post(BASE_URL + "/feedback", feedBack, shotAlmezoApiHandler, FeedBack.class);
    }

    /**
     * An unsigned fetch that adds no version, phoneModel, token or md5. Width and height of 0 make
     * Volley decode the bitmap at full size, and on any error the handler gets an empty message.
     */
    public void imageLoader(String mUrl, final QmImageHandler<Bitmap> handler) {
        ImageRequest request = new ImageRequest(mUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        handler.onSuccess(response);
                    }
                }, 0, 0, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.onFailure("");
                    }
                });
        mRequestQueue.add(request);
    }

    /**
     * A signed image fetch: the token and md5 travel as HTTP headers through getHeaders rather
     * than through GsonRequest params.
     */
    public void getShareTimeLineData(String productId, final QmImageHandler<Bitmap> handler) {
        // Reads AppState.BASE_URL at call time rather than the BASE_URL copy made when this class
        // initialized.
        String url = AppState.BASE_URL + "/sys/shareProduct?productId=" + productId;
        // The URL already contains "?productId=", so this check always takes the "&version="
        // branch.
        if (url.contains("?"))
            url += "&version=" + AppState.Version;

        else
            url += "?version=" + AppState.Version;

        String phoneModel = "";
        try {

            // If encoding fails, phoneModel keeps its initial empty value and the parameter is
            // sent with no value.
            phoneModel = URLEncoder.encode(AppState.PHONE_MODEL, "UTF-8");
        } catch (Exception ex) {

        }
        url += "&phoneModel=" + phoneModel;

        // The signature covers the complete URL, including version and phoneModel, followed by
        // MD5_KEY; anything appended after this line would fall outside it.
        final String md5 = Md5.getMD5(url + AlmezoVolleyClient.MD5_KEY).toLowerCase();

        ImageRequest request = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        handler.onSuccess(response);
                    }
                }, 0, 0, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.onFailure("");
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A new map is built each time Volley asks for headers, so the token is read at
                // send time while md5 stays fixed from construction.
                Map<String, String> headers = new HashMap<>();
                headers.put("token", AppState.Token);
                headers.put("md5", md5);
                return headers;
            }
        };
        mRequestQueue.add(request);


    }
    /**
     * Same flow as getShareTimeLineData for the home share image, except that the base path has no
     * query, so version opens it with "?".
     */
    public void getShareHomeTimeLineData( final QmImageHandler<Bitmap> handler) {
        String url = AppState.BASE_URL + "/sys/shareHome";

        if (url.contains("?")) {
            url += "&version=" + AppState.Version;
        } else {
            url += "?version=" + AppState.Version;
        }

        String phoneModel = "";
        try {

            phoneModel = URLEncoder.encode(AppState.PHONE_MODEL, "UTF-8");
        } catch (Exception ex) {

        }
        url += "&phoneModel=" + phoneModel;

        final String md5 = Md5.getMD5(url + AlmezoVolleyClient.MD5_KEY).toLowerCase();
        ImageRequest request = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        handler.onSuccess(response);
                    }
                }, 0, 0, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.onFailure("");
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", AppState.Token);
                headers.put("md5", md5);
                return headers;
            }
        };
        mRequestQueue.add(request);
    }
    /**
     * The shared GET sender; Volley runs the network work off the caller's thread and delivers
     * both listeners on the main thread.
     */
    private <T> void get(String url, final AlmezoApiHandler<T> handler, Class<T> clazz) {
        // token and md5 reach GsonRequest through this map; md5 is added only after the URL is
        // final.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AppState.Token);//设置请求参数
        // Callers may or may not have started a query, so this picks the separator: "/sys/set"
        // becomes "/sys/set?version=...", while "/user/orders?state=1" becomes "...&version=...".
        if (url.contains("?")) {
            url += "&version=" + AppState.Version;
        } else {
            url += "?version=" + AppState.Version;
        }

        String phoneModel = "";
        try {

            // Encoding keeps spaces or symbols in the device model from breaking the query; on
            // failure the parameter is left empty.
            phoneModel = URLEncoder.encode(AppState.PHONE_MODEL, "UTF-8");
        } catch (Exception ex) {

        }
        url += "&phoneModel=" + phoneModel;

        Log.i(TAG, "GET " + url);
        // The hash input is the final URL followed by MD5_KEY, lowercased; the URL logged just
        // above is exactly the string that is signed.
        final String md5 = Md5.getMD5(url + AlmezoVolleyClient.MD5_KEY).toLowerCase();
        params.put("md5", md5);

        // The success listener is attached after construction because it reads this request's
        // status code and raw JSON, which it could not reference while being passed to the
        // constructor.
        final GsonRequest request = new GsonRequest<>(
                url,
                clazz,
                params, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The first pass over the error only logs when an HTTP response exists; when none
                // exists (for example, a timeout), it reports failure with status 0 and the Volley
                // message, which may be null.
                if (error != null && error.networkResponse != null) {
                    try {
                        String body = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        Log.e(TAG, error.networkResponse.statusCode + " @ " + body);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (error != null && error.getMessage() != null)
                        Log.e(TAG, error.getMessage());
                    Log.e(TAG, "Unknown Error in Volley Request.");
                    if (handler != null)
                        handler.onFailure(0, error != null ? error.getMessage() : null);
                }

                // The second pass handles errors with an HTTP response: it decodes the body with
                // the charset from the response headers, shows a hint through HttpUtil, then
                // reports the status and body. If decoding throws, the handler is not called, and
                // a null handler also skips the hint.
                if (handler != null && error != null && error.networkResponse != null) {
                    try {
                        String body = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        Log.e(TAG, error.networkResponse.statusCode + " @ " + body);
                        HttpUtil.showFailureHint(mCtx, body);
                        handler.onFailure(error.networkResponse.statusCode, body);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // A 5000 ms timeout with zero retries means a slow GET fails once after about five
        // seconds; the backoff multiplier has no effect when there are no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Logs the status and raw JSON kept by GsonRequest, then passes the parsed object along
        // with that status code.
        request.setListener(new Response.Listener<T>() {
            @Override
            public void onResponse(T t) {
                Log.i(TAG, request.getStatusCode() + " @ " + request.getRawJson());
                if (handler != null) {
                    handler.onSuccess(request.getStatusCode(), t);
                }
            }
        });

        // Nothing is sent before the request is added to the queue.
        mRequestQueue.add(request);
    }

    /**
     * The object is serialized once, and that same string is both signed and handed to
     * GsonRequest, so the signed body and the sent body cannot differ.
     */
    private <T> void post(String url, Object object, final AlmezoApiHandler<T> handler, Class<T> clazz) {
        // A null object becomes the four-character text "null" rather than an empty body.
        final String json = gson.toJson(object);
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AppState.Token);//设置请求参数

        if (url.contains("?")) {
            url += "&version=" + AppState.Version;
        } else {
            url += "?version=" + AppState.Version;
        }

        String phoneModel = "";
        try {

            phoneModel = URLEncoder.encode(AppState.PHONE_MODEL, "UTF-8");
        } catch (Exception ex) {

        }
        url += "&phoneModel=" + phoneModel;

        // The hash input order is URL, then JSON body, then MD5_KEY; for existPhone that is the
        // full URL, then "null", then the key.
        final String md5 = Md5.getMD5(url + json + AlmezoVolleyClient.MD5_KEY).toLowerCase();
        params.put("md5", md5);


        Log.i(TAG, "POST " + url);
        // No retry policy is set here, unlike get, so whatever GsonRequest or Volley uses by
        // default applies.
        final GsonRequest request = new GsonRequest<>(
                url,
                json,
                clazz,
                params, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same two-pass error handling as get, except that the no-response branch does not
                // log the Volley message.
                if (error != null && error.networkResponse != null) {
                    try {
                        String body = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        Log.e(TAG, error.networkResponse.statusCode + " @ " + body);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e(TAG, "Unknown Error in Volley Request.");
                    if (handler != null)
                        handler.onFailure(0, error != null ? error.getMessage() : null);
                }

                // Decodes the body a second time, shows the hint, and reports the HTTP status and
                // body; a decoding failure leaves the handler uncalled.
                if (handler != null && error != null && error.networkResponse != null) {
                    try {
                        String body = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        HttpUtil.showFailureHint(mCtx, body);
                        handler.onFailure(error.networkResponse.statusCode, body);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Same success path as get: log the status and raw JSON, then call onSuccess with the
        // status.
        request.setListener(new Response.Listener<T>() {
            @Override
            public void onResponse(T t) {
                Log.i(TAG, request.getStatusCode() + " @ " + request.getRawJson());
                if (handler != null) {
                    handler.onSuccess(request.getStatusCode(), t);
                }
            }
        });

        mRequestQueue.add(request);
    }

    /**
     * The DELETE sender has no body, so the signature covers only the URL, as in get. The URL is
     * logged before version and phoneModel are appended, so the log shows the path the caller
     * built.
     */
    private <T> void delete(String url, final AlmezoApiHandler<T> handler, Class<T> clazz) {
        Log.i(TAG, "DELETE " + url);
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AppState.Token);//设置请求参数

        if (url.contains("?")) {
            url += "&version=" + AppState.Version;
        } else {
            url += "?version=" + AppState.Version;
        }
        String phoneModel = "";
        try {

            phoneModel = URLEncoder.encode(AppState.PHONE_MODEL, "UTF-8");
        } catch (Exception ex) {

        }
        url += "&phoneModel=" + phoneModel;
        final String md5 = Md5.getMD5(url + AlmezoVolleyClient.MD5_KEY).toLowerCase();
        params.put("md5", md5);

        // Uses the GsonRequest constructor that takes an explicit method, passing DELETE.
        final GsonRequest request = new GsonRequest<T>(
                url,
                Request.Method.DELETE,
                clazz,
                params, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    try {
                        String body = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        Log.e(TAG, error.networkResponse.statusCode + " @ " + body);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e(TAG, "Unknown Error in Volley Request.");
                    if (handler != null)
                        handler.onFailure(0, error != null ? error.getMessage() : null);
                }

                // As in post, an error with an HTTP response shows the hint and reports the status
                // and decoded body to the handler.
                if (handler != null && error != null && error.networkResponse != null) {
                    try {
                        String body = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        HttpUtil.showFailureHint(mCtx, body);
                        handler.onFailure(error.networkResponse.statusCode, body);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        request.setListener(new Response.Listener<T>() {
            @Override
            public void onResponse(T t) {
                Log.i(TAG, request.getStatusCode() + " @ " + request.getRawJson());
                if (handler != null) {
                    handler.onSuccess(request.getStatusCode(), t);
                }
            }
        });

        mRequestQueue.add(request);

    }

}
