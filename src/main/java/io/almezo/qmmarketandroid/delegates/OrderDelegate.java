/*
 * Routes order-related fragment intents for the main activity. Most actions push a screen into
 * R.id.container, the back actions unwind the fragment back stack to a chosen screen, and the pay
 * actions fetch a server-signed order and hand it to Alipay or WeChat. On the Alipay path, pay
 * runs the SDK on a worker thread and posts its result to mHandler; on status 9000, afterPay
 * resets payRetryCount and tryAfterPay polls the server for that order. Once the order reads as
 * paid, the poll shows the recharge or the pay success screen, chosen by mIsRecharge. Every order
 * intent rewrites mIsRecharge, so the screen depends on the last intent seen before the poll
 * answers.
 */
package io.almezo.qmmarketandroid.delegates;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.KeyboardUtil;
import io.almezo.common.TransitionHelper;
import io.almezo.gallery.GalleryActivity;
import io.almezo.map.WebAfterSaleFragment;
import io.almezo.map.WebFragment;
import io.almezo.map.WebShareFragment;
import io.almezo.models.AlipaySign;
import io.almezo.models.OrderResult;
import io.almezo.models.WeiXinPaySign;
import io.almezo.order.MarketMapFragment;
import io.almezo.order.OrderPaySuccessFragment;
import io.almezo.order.OrderRechargeSuccessFragment;
import io.almezo.order.basket.PrePayFragment;
import io.almezo.order.market.OrderLogisticsListFragment;
import io.almezo.order.market.RemarkFragment;
import io.almezo.personal.PersonalAddressFragment;
import io.almezo.personal.coupons.ECouponsFragment;
import io.almezo.personal.producttickets.ProductTicketFragment;
import io.almezo.personal.redpacket.RedPacketFragment;
import io.almezo.qmmarketandroid.MainActivity;
import io.almezo.qmmarketandroid.R;
import io.almezo.qmmarketandroid.alipay.PayResult;
import io.almezo.search.market.MarketProductDetailFragment;
import io.almezo.shop.market.NewMarketShopDetailFragment;
import io.almezo.takeout.basket.BasketFragment;

import java.util.ArrayList;

/**
 * Handles fragment intents whose action starts with "io.almezo.order" and returns false for all
 * others, so other listeners can take them.
 */
public class OrderDelegate implements FragmentListener {

    /** 支付宝支付结果 */
    private static final int SDK_PAY_FLAG = 1;
    /** 检查 */
    private static final int SDK_CHECK_FLAG = 2;
    /** 预付款支付结果 */
    private static final int SDK_PREPAID_FLAG = 3;

    private boolean mIsBasket;
    private String  mOrderID;

    /**
     * Read by tryAfterPay only when the polled order reads as paid, to push
     * OrderRechargeSuccessFragment instead of OrderPaySuccessFragment; onFragmentIntent sets it
     * for each order intent.
     */
    private boolean      mIsRecharge;
    /**
     * Kept in a field so the asynchronous sign callback of the WxPay action can send the request
     * through the same client that passed the install check.
     */
    private IWXAPI       iwxapi;
    private MainActivity mActivity;
    private FragmentManager mManager;

    /**
     * The cached fragment manager drives the back actions directly, and the help action passes it
     * to TransitionHelper in place of the activity.
     */
    public OrderDelegate(MainActivity activity) {
        mActivity = activity;
        mManager = activity.getSupportFragmentManager();
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs this
     * delegate. So handleMessage and the retries posted with postDelayed run there, not on the pay
     * thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // msg.what is the flag that pay was given: SDK_PAY_FLAG from the pay and Alipay
            // actions, SDK_PREPAID_FLAG from actionPrepaid.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw string returned by PayTask.pay; PayResult splits it into
                    // the status code and the result text used below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 认证信息
                    final String ResultInfo = payResult.getResult();
                    Log.e("TAG", "ResultInfo: " + ResultInfo);

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {

                        //支付成功后跳转

                        MobclickAgent.onEvent(mActivity, "zfcg");
                        if (mActivity != null) {
                            Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                        }
                        // If the message carries no Bundle, orderID stays null, and afterPay then
                        // returns without polling, so only the success toast is shown.
                        String orderID = null;
                        int orderTAG = 0;

                        Bundle data = msg.getData();
                        if (data != null) {
                            orderID = data.getString("OrderID");
                            orderTAG = data.getInt("OrderTAG");
                        }

                        // The client-side 9000 status is followed by a server query for the same
                        // order; the success screen is pushed only once the server reports it
                        // paid.
                        afterPay(orderID, orderTAG);
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            if (mActivity != null) {
                                Toast.makeText(mActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (mActivity != null) {
                                // Only the final-failure branch clears the shared
                                // AppState.OrderID, which the WxPay action sets after sending its
                                // request; the pending 8000 branch leaves it as it is.
                                AppState.OrderID = null;
                                Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                }
                case SDK_PREPAID_FLAG: {
                    // Prepaid results are parsed and logged only; unlike SDK_PAY_FLAG, this path
                    // shows no toast and does not call afterPay.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 认证信息
                    final String ResultInfo = payResult.getResult();
                    Log.e("TAG", "ResultInfo: " + ResultInfo);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {

                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {

                        } else {

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * 支付宝支付业务
     *
     * @param sign:验签
     * @param orderID:订单id
     * @param orderTAG:订单tag
     */
    private void pay(final String sign, final String orderID, final int orderTAG, final int flag) {
        final String payInfo = sign;
        Log.e("TAG", ">>>ALIPAY<<<: " + payInfo);
        // PayTask.pay blocks until the user leaves the Alipay flow, so it runs on its own thread,
        // and its only output is the message sent to mHandler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                String result = alipay.pay(payInfo, true);
                Log.i("TAG", "Result: " + result);

                // The flag travels as what, the raw result as obj, and the order id and tag in a
                // Bundle, so the handler can poll the same order that was paid.
                Message msg = new Message();
                msg.what = flag;
                msg.obj = result;
                Bundle bundle = new Bundle();
                bundle.putString("OrderID", orderID);
                bundle.putInt("OrderTAG", orderTAG);
                msg.setData(bundle);

                mHandler.sendMessage(msg);
            }
        };

        // Each payment starts a fresh thread that nothing joins; it ends after sending its one
        // message.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * 判断是否支付成功
     *
     * @param id 支付的订单id
     * @param tag 支付的订单tag
     */
    private void afterPay(final String id, int tag) {
        // A null or empty id ends the flow silently, with no query and no toast.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // Resetting here gives each payment its own three queries; without it, a count left over
        // from an earlier payment could end the new poll at once.
        payRetryCount = 0;
        tryAfterPay(id, tag);
    }


    /**
     * Shared by every poll through this one delegate, so two overlapping polls would add to the
     * same count.
     */
    private int payRetryCount = 0;

    /**
     * 查询订单是否已支付，未支付时重试
     *
     * @param id 支付的订单id
     * @param orderTAG 支付的订单tag
     */
    private void tryAfterPay(final String id, final int orderTAG) {
        // The first query runs with count 0, and each unpaid answer adds one. So at most three
        // queries are made, e.g. unpaid at 0, 1 and 2 leaves 3 and shows the timeout toast.
        // Each retry waits two seconds, so the server has time to record Alipay's notice.
        if (payRetryCount >= 3) {
            if (mActivity != null) {
                Toast.makeText(mActivity, "请求超时或者支付失败，请刷新重试", Toast.LENGTH_SHORT)
                        .show();
            }
            return;
        }

        // With no activity, no request is made and the chain stops without a toast.
        if (mActivity == null) {
            return;
        }
        AlmezoVolleyClient.with(mActivity).getMainOrder(id, new AlmezoApiHandler<OrderResult>() {
            @Override
            public void onSuccess(int statusCode, OrderResult result) {
                // A paid order ends polling; mIsRecharge is read now, at answer time, not when the
                // payment started.
                if (result.isPay) {
                    final int i = orderTAG;
                    if (mIsRecharge) {
                        //充值成功
                        OrderRechargeSuccessFragment fragment = OrderRechargeSuccessFragment
                                .newInstance(id);
                        TransitionHelper.with(mActivity).push(fragment).into(R.id.container);
                    } else {
                        Log.e("OrderDelegate", "tryAfterPay");
                        //支付成功
                        OrderPaySuccessFragment fragment = OrderPaySuccessFragment
                                .newInstance(id, true);
                        TransitionHelper.with(mActivity).push(fragment).into(R.id.container);
                    }
                } else {
                    // The count is raised before the retry is scheduled, so the check at the top
                    // of the next call sees it. Example: unpaid answers at counts 0, 1 and 2 bring
                    // it to 3, and the fourth call shows the timeout toast instead of querying.
                    payRetryCount++;
                    // The retry runs on mHandler's looper after 2000 ms and reuses the same id and
                    // tag.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tryAfterPay(id, orderTAG);
                        }
                    }, 2000);
                }
            }

            // A request failure ends the chain with a toast and no retry.
            @Override
            public void onFailure(int statusCode, String content) {
                if (mActivity != null) {
                    Toast.makeText(mActivity, "请求超时或者支付失败，请刷新重试", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * Fragment 事件触发
     *
     * @param from 触发的 Fragment
     * @param intent 触发事件的 Intent
     * @return 成功或者失败
     */
    @Override
    public boolean onFragmentIntent(Fragment from, Intent intent) {
        // Callers must set an action, since startsWith is called on it with no null check.
        String action = intent.getAction();
        // The keyboard is hidden for every intent, including the ones that are declined just
        // below.
        KeyboardUtil.hideKeyboard(mActivity);

        if (!action.startsWith("io.almezo.order")) {
            return false;
        }

        // Set for each order intent, default false, so a later non-recharge intent turns off the
        // recharge success screen for a poll still running.
        mIsRecharge = intent.getBooleanExtra("io.almezo.order.recharge", false);

        // All extras are read up front for every action; absent strings are null and an absent
        // OrderTAG is 0.
        String orderID = intent.getStringExtra("OrderID");
        String CompanyName = intent.getStringExtra("CompanyName");
        String LogisticsNumber = intent.getStringExtra("LogisticsNumber");
        String ShopID = intent.getStringExtra("ShopID");
        int orderTAG = intent.getIntExtra("OrderTAG", 0);
        String ProductID = intent.getStringExtra("ProductID");
        // Cases that break after acting still reach the final return false; only cases with an
        // explicit return report true. For example, logistics pushes its screen and returns false,
        // while shareWeb returns true.
        switch (action) {
            //进入物流界面
            case "io.almezo.order.logistics": {
                OrderLogisticsListFragment fragment = OrderLogisticsListFragment
                        .newInstance(orderID, CompanyName, LogisticsNumber);
                TransitionHelper.with(mActivity).push(fragment).into(R.id.container);
                break;
            }
            case "io.almezo.order.shareWeb": {
                WebShareFragment fragment = WebShareFragment.newInstance();
                TransitionHelper.with(mActivity).push(fragment).into(R.id.container);
                return true;
            }
            //跳转充值界面
            case "io.almezo.order.recharge": {
                // AppState.User must already be set, since its jf field is read here directly.
                ECouponsFragment fragment = ECouponsFragment.newInstance(AppState.User.jf);
                TransitionHelper.with(mActivity).push(fragment).into(R.id.container);
                break;
            }
            case "io.almezo.order.remark": {
                // Without an OrderID, nothing is pushed and the intent returns false; ResultList
                // is passed on as a raw ArrayList.
                if (orderID != null) {
                    ArrayList list = (ArrayList) intent
                            .getSerializableExtra("ResultList");
                    RemarkFragment fragment = RemarkFragment.newInstance(orderID, list);
                    TransitionHelper.with(mActivity).push(fragment).into(R.id.container);
                    return true;
                }
                break;
            }
            //跳转动画
            case "io.almezo.order.animation": {
                // Delegated to the tab delegate; no fragment is pushed.
                mActivity.mTabDelegate.AddAnimation();
                break;
            }
            case "io.almezo.order.basket": {
                BasketFragment fragment = BasketFragment.newInstance();
                TransitionHelper.with(mActivity).push(fragment).into(R.id.container);
                break;
            }

            case "io.almezo.order.paysuccess": {
                OrderPaySuccessFragment fragment = OrderPaySuccessFragment
                        .newInstance(orderID, true);
                TransitionHelper.with(mActivity).push(fragment).into(R.id.container);
                break;
            }
            case "io.almezo.order.pay.success": {
                // isBasket defaults to true, so an intent without the extra acts like the
                // paysuccess action above, which always passes true.
                Boolean isBasket = intent.getBooleanExtra("isBasket", true);
                OrderPaySuccessFragment fragment = OrderPaySuccessFragment
                        .newInstance(orderID, isBasket);
                TransitionHelper.with(mActivity).push(fragment).into(R.id.container);
                break;
            }
            case "io.almezo.order.help": {
                WebAfterSaleFragment fragment = WebAfterSaleFragment.newInstance();
                // This action passes the fragment manager to TransitionHelper, where the other
                // actions pass the activity.
                TransitionHelper.with(mManager).push(fragment).into(R.id.container);
                return true;
            }
            case "io.almezo.order.productTicket": {
                //跳转到产品券页面
                ArrayList productTicketJsonList = intent.getIntegerArrayListExtra("ProductTicketJsonList");
                ProductTicketFragment fragment = ProductTicketFragment.newInstance(productTicketJsonList);
                TransitionHelper.with(mActivity).push(fragment).into(R.id.container);
                break;
            }
            case "io.almezo.order.redPacket": {
                //进入红包页面
                double price = intent.getDoubleExtra("Price", 0);
                ArrayList integerArrayList = intent.getIntegerArrayListExtra("RedPacketJsonList");
                RedPacketFragment fragment = RedPacketFragment.newInstance(price, integerArrayList);
                TransitionHelper.with(mActivity).push(fragment).into(R.id.container);
                break;
            }
            // The back stack must be non-empty and its top entry named, since index count - 1 and
            // getName() are used without checks. If the top is the recharge success screen, the
            // loop scans down for the nearest PrePayFragment entry and pops back to it, keeping
            // it. Example: [Basket, PrePay, RechargeSuccess] pops only RechargeSuccess, and PrePay
            // shows.
            case "io.almezo.order.rechargeBback": {
                Log.e("DEBUG", "---------------");
                FragmentManager fragmentManager = this.mManager;
                FragmentManager.BackStackEntry backStackEntryAt = fragmentManager
                        .getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);

                if (backStackEntryAt.getName().equals(OrderRechargeSuccessFragment.class
                        .getSimpleName())) {
                    for (int i = this.mManager.getBackStackEntryCount() - 1; i >= 0; i--) {
                        FragmentManager.BackStackEntry backStackEntry = this.mManager.getBackStackEntryAt(i);
                        if (backStackEntry.getName() != null && backStackEntry.getName()
                                .equals(PrePayFragment.class.getSimpleName())) {
                            String screenName = PrePayFragment.class.getSimpleName();
                            this.mManager.popBackStack(screenName, 0);
                            return true;
                        }
                    }

                    // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE; with a null name it
                    // clears the whole back stack, and one more pop is then queued.
                    this.mManager.popBackStack(null, 1);
                    this.mManager.popBackStack();
                    return true;
                }

                // When the top is any other screen, one entry is popped, as a plain back.
                this.mManager.popBackStack();
                break;
            }
            // Same pattern as rechargeBback, but it triggers on OrderPaySuccessFragment, and the
            // target is whichever of BasketFragment or ECouponsFragment lies nearest the top.
            // Example: [ECoupons, Basket, PrePay, PaySuccess] finds Basket first and pops PrePay
            // and PaySuccess.
            case "io.almezo.order.back": {
                Log.e("DEBUG", "---------------");
                FragmentManager fragmentManager = this.mManager;
                FragmentManager.BackStackEntry backStackEntryAt = fragmentManager
                        .getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);

                if (backStackEntryAt.getName().equals(OrderPaySuccessFragment.class
                        .getSimpleName())) {
                    for (int i = this.mManager.getBackStackEntryCount() - 1; i >= 0; i--) {
                        FragmentManager.BackStackEntry backStackEntry = this.mManager.getBackStackEntryAt(i);
                        // Entries are matched by name against class simple names, so a target is
                        // found only if it was added to the back stack under that name.
                        if (backStackEntry.getName() != null && backStackEntry.getName()
                                .equals(BasketFragment.class.getSimpleName())) {
                            String screenName = BasketFragment.class.getSimpleName();
                            // Flag 0 pops every entry above the named one and keeps the named
                            // entry on screen.
                            this.mManager.popBackStack(screenName, 0);
                            return true;
                        }else if(backStackEntry.getName() != null && backStackEntry.getName()
                                .equals(ECouponsFragment.class.getSimpleName())){
                            String screenName = ECouponsFragment.class.getSimpleName();
                            this.mManager.popBackStack(screenName, 0);
                            return true;
                        }
                    }

                    this.mManager.popBackStack(null, 1);
                    this.mManager.popBackStack();
                    return true;
                }

                this.mManager.popBackStack();
                break;
            }
            case "io.almezo.order.goshop": {
                NewMarketShopDetailFragment fragment = NewMarketShopDetailFragment
                        .newInstance(ShopID, mActivity.mToolbar.getHeight());
                TransitionHelper.with(mActivity).push(fragment).into(R.id.container);
                break;
            }
            case "io.almezo.order.map": {
                MarketMapFragment fragment = MarketMapFragment
                        .newInstance(intent.getStringExtra("MapUrl"));
                TransitionHelper.with(mActivity).push(fragment).into(R.id.container);
                break;
            }
            case "io.almezo.order.web": {
                WebFragment fragment = WebFragment
                        .newInstance(intent.getStringExtra("href"));
                TransitionHelper.with(mActivity).push(fragment).into(R.id.container);
                break;
            }
            case "io.almezo.order.address": {
                ArrayList<String> list = intent.getStringArrayListExtra("list");
                PersonalAddressFragment fragment = PersonalAddressFragment
                        .newInstance(list, false);
                TransitionHelper.with(mActivity).push(fragment).into(R.id.container);
                break;
            }
            case "io.almezo.order.product.detail": {
                // Without a ProductID, nothing is pushed and the intent returns false; FromOrder
                // defaults to false.
                if (ProductID != null) {
                    MarketProductDetailFragment fragment = MarketProductDetailFragment
                            .newInstance(ProductID, intent.getBooleanExtra("FromOrder", false),"");
                    TransitionHelper.with(mActivity).push(fragment).into(R.id.container);
                    return true;
                }
                break;
            }
            case "io.almezo.order.goMain": {
                // Switches the main tabs to index 0 and pushes nothing.
                mActivity.mTabDelegate.selectTab(0);
                return true;
            }
            case "io.almezo.order.update": {
                mActivity.mTabDelegate.updateBasketCount();
                break;
            }
            case "io.almezo.order.phone": {
                String Phone = intent.getStringExtra("Phone");
                String path = Phone;
                // A null, empty or whitespace-only number falls through to return false.
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                if (path != null && !path.trim().equals("")) {
                    Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + path));
                    mActivity.startActivity(intent2);
                    return true;
                }
                break;
            }
            case "io.almezo.order.WxPay": {
                // Without an OrderID this returns false. A new WeChat client is created on each
                // call, and if the WeChat app is missing, a toast is shown and false is returned
                // before any request.
                if (orderID != null) {
                    mOrderID = orderID;
                    iwxapi = WXAPIFactory.createWXAPI(mActivity, AppState.WX_APP_ID);
                    if (!iwxapi.isWXAppInstalled()) {
                        Toast.makeText(mActivity, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    AlmezoVolleyClient.with(mActivity)
                            .getWeiXinOrderSign(orderID, new AlmezoApiHandler<WeiXinPaySign>() {
                                @Override
                                public void onSuccess(int statusCode, WeiXinPaySign sign) {
                                    // Each PayReq field is copied from the server-signed response,
                                    // so what the SDK receives is exactly what the server signed.
                                    PayReq req = new PayReq();
                                    req.appId = sign.appid;
                                    req.partnerId = sign.partnerid;
                                    req.prepayId = sign.prepayid;
                                    req.nonceStr = sign.noncestr;
                                    req.timeStamp = sign.timestamp;
                                    req.packageValue = sign.packageID;
                                    req.sign = sign.sign;

                                    iwxapi.sendReq(req);
                                    // Unlike the Alipay path, this sends no message to mHandler
                                    // and starts no polling; the order id is only stored in the
                                    // shared AppState.OrderID.
                                    AppState.OrderID = orderID;
                                }

                                @Override
                                public void onFailure(int statusCode, String content) {
                                    // A sign failure is only logged; the user sees no toast here.
                                    Log.e("WeiXinPay", "Failure: " + content);
                                }
                            });
                    return true;
                }
                break;
            }
            case "io.almezo.order.pay":
            case "io.almezo.order.Alipay": {
                // Both action names share this case, and PayType defaults to false.
                mIsBasket = intent.getBooleanExtra("PayType", false);
                if (orderID != null) {
                    // The sign is fetched asynchronously; on success, pay gets SDK_PAY_FLAG, so a
                    // 9000 result leads to the server poll. orderID and orderTAG are captured from
                    // this call's extras.
                    AlmezoVolleyClient.with(mActivity)
                            .getAlipayOrderSign(orderID, new AlmezoApiHandler<AlipaySign>() {
                                @Override
                                public void onSuccess(int statusCode, AlipaySign sign) {
                                    Log.i("TAG", "Response: " + sign.sign);
                                    pay(sign.sign, orderID, orderTAG, SDK_PAY_FLAG);
                                }

                                @Override
                                public void onFailure(int statusCode, String content) {
                                    if (mActivity != null) {
                                        Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    return true;
                }
                break;
            }
            case "io.almezo.order.actionPrepaid": {
                // Same request as the Alipay case, but with SDK_PREPAID_FLAG, so the handler only
                // logs the outcome; mIsBasket is left untouched.
                if (orderID != null) {
                    AlmezoVolleyClient.with(mActivity)
                            .getAlipayOrderSign(orderID, new AlmezoApiHandler<AlipaySign>() {
                                @Override
                                public void onSuccess(int statusCode, AlipaySign sign) {
                                    Log.i("TAG", "Response: " + sign.sign);
                                    pay(sign.sign, orderID, orderTAG, SDK_PREPAID_FLAG);
                                }

                                @Override
                                public void onFailure(int statusCode, String content) {
                                    if (mActivity != null) {
                                        Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    return true;
                }
                break;
            }
        }

        return false;
    }

    @Override
    public boolean onFragmentIntent(Fragment from, Intent intent, int requestCode) {
        String action = intent.getAction();
        if (!action.startsWith("io.almezo.order")) {
            return false;
        }

        // A requestCode of 0 is declined, so only calls that pass a nonzero code for routing the
        // result back are served.
        if (requestCode == 0) {
            return false;
        }

        switch (action) {
            case "io.almezo.order.gallery":
                // Limit defaults to 1 and is forwarded to the gallery.
                int limit = intent.getIntExtra("Limit", 1);

                Intent requestIntent = new Intent(mActivity, GalleryActivity.class);
                requestIntent.putExtra("Limit", limit);

                // Started from the calling fragment, so the result returns to that fragment's
                // onActivityResult under the same request code.
                from.startActivityForResult(requestIntent, requestCode);
                // The gallery slides in from the bottom, and the outgoing screen has no animation.
                mActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, 0);
                return true;
        }

        return false;
    }

    /**
     * The remaining listener callbacks have empty bodies; this delegate acts only through the two
     * onFragmentIntent overloads.
     */
    @Override
    public void onFragmentInteraction(String from, Intent intent) {

    }

    @Override
    public void onFragmentResumed(BaseFragment from, Bundle savedInstanceState) {

    }

    @Override
    public void onFragmentInteraction(String from, Fragment to, Intent intent) {

    }

    @Override
    public void onFragmentResumed(String from, Bundle savedInstanceState) {

    }

    @Override
    public void onFragmentAttached(String from) {

    }
}
