/*
 * Hosts a WebView page whose href arrives as the fragment argument, and bridges that page to
 * native screens. The page's JavaScript calls the productweb object, which acts only while the
 * current page shares scheme, host and port with the href; it opens products or shops, adds to the
 * basket or opens the share dialog. The href's type query decides which floating button is shown.
 * The share variant loads invite settings and downloads a thumbnail into mImgByte on a worker
 * thread, handed back through a Handler. Sharing uses the WeChat SDK, either as a timeline image
 * fetched on demand or as a mini-program card sent to a chat.
 */
package io.almezo.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.api.QmImageHandler;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.Basket;
import io.almezo.common.util.ShareDialog;
import io.almezo.common.util.ToastUtil;
import io.almezo.common.util.WxUtil;
import io.almezo.models.Product;
import io.almezo.models.ProductSku;
import io.almezo.models.SysSet;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Clicks from the three floating buttons arrive in onClick, which requires a login before acting
 * on any of them.
 */
public class ActivityProductWebFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "ActivityProductWebFragment";
    /**
     * What value marking a Handler message that carries the downloaded share thumbnail bytes.
     */
    public static final int HANDLE_GET_IMG = 102;
    private WebView mWebView;
    private ProgressBar progressBar;
    private String mTitle;
    private String mHref;
    /**
     * URL of the page now loading, written by onPageStarted and read by isPageFromHref from the
     * JavaScript bridge threads, so it is volatile to make the latest write visible there.
     */
    private volatile String mPageUrl;
    private View mSuspendBasketButton;
    private View mInviteBtn;
    private View mInviteLayout;
    private View mRechargeBtn;
    private View mRechargeLayout;
    private View mLoadMore;
    private ImageView mLoadMoreImg;
    private Context mContext;

    /**
     * Thumbnail for the chat share; it stays null until the download or the fallback logo fills
     * it, and share refuses to proceed while it is null.
     */
    private byte[] mImgByte;
    private ProductSku mSku;
    private Product mProduct;
    /**
     * Basket count of the product last handled by addBasket.
     */
    private int CurrentProductNum;

    private TextView mProductCount;

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs the
     * fragment, and the write to mImgByte runs there rather than on the download thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_GET_IMG:
                    mImgByte = (byte[]) msg.obj;
                    break;
            }
        }
    };

    /**
     * The href is the only argument; onCreate reads it back and onCreateView needs it non-null
     * because it calls contains on it.
     */
    public static ActivityProductWebFragment newInstance(String header) {
        ActivityProductWebFragment fragment = new ActivityProductWebFragment();
        Bundle args = new Bundle();
        args.putString("href", header);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        // Falls back to a loading placeholder until the WebChromeClient reports the page title.
        if (mTitle != null) {
            return mTitle;
        }
        return "加载中...";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mHref = args.getString("href");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity_product_web, container, false);
        mWebView = view.findViewById(R.id.web_view);
        progressBar = view.findViewById(R.id.progressBar);
        mSuspendBasketButton = view.findViewById(R.id.suspend_basket_btn);
        mInviteBtn = view.findViewById(R.id.invite_btn);
        mInviteLayout = view.findViewById(R.id.invite_layout);
        mRechargeBtn = view.findViewById(R.id.recharge_btn);
        mRechargeLayout = view.findViewById(R.id.recharge_layout);
        mLoadMore = view.findViewById(R.id.load_more);
        mLoadMoreImg = view.findViewById(R.id.load_more_img);
        Glide.with(this).load(R.drawable.ic_load_more).into(mLoadMoreImg);
        mProductCount = view.findViewById(R.id.product_count);
        // JavaScript must be on for the page to reach the productweb bridge object registered on
        // the next line.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new PrdouctWeb(), "productweb");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads inside this WebView rather than an outside browser.
                // onPageStarted then records the new URL, which lets isPageFromHref reject bridge
                // calls from a page on another origin.
                view.loadUrl(url);
                return true;// true 截取url，false 不截取Url
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mPageUrl = url;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mTitle = title;
                // The host updates its toolbar from the ACTION_SET_TITLE intent each time a title
                // arrives.
                Intent i = new Intent(MapFragment.ACTION_SET_TITLE);
                i.putExtra("Title", mTitle);
                startIntent(i);
            }

            @Override
            public void onProgressChanged(WebView Wview, int newProgress) {
                // Below 100 the bar is shown and advanced, and at 100 it is hidden: 40 shows 40
                // percent, and a later 100 hides the bar.
                if (newProgress < 100) {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        // Only the first matching type marker counts, checked in this order, and it must follow
        // '?' directly: an href ending ?id=1&type=sell matches none and shows no button. The share
        // type also starts loading invite settings so the thumbnail is ready before the user taps
        // invite.
        if (mHref.contains("?type=sell")) {
            mSuspendBasketButton.setVisibility(View.VISIBLE);
        } else if (mHref.contains("?type=share")) {
            mInviteLayout.setVisibility(View.VISIBLE);
            getSysSet();
        } else if (mHref.contains("?type=recharge")) {
            mRechargeLayout.setVisibility(View.VISIBLE);
        } else if (mHref.contains("?type=normal")) {

        }
        mWebView.loadUrl(mHref);
        initListener();
        return view;
    }

    private boolean isPageFromHref() {
        String page = mPageUrl;
        if (page == null || mHref == null) {
            return false;
        }
        Uri pageUri = Uri.parse(page);
        Uri hrefUri = Uri.parse(mHref);
        return TextUtils.equals(pageUri.getScheme(), hrefUri.getScheme())
                && TextUtils.equals(pageUri.getHost(), hrefUri.getHost())
                && pageUri.getPort() == hrefUri.getPort();
    }

    private void initListener() {
        mSuspendBasketButton.setOnClickListener(this);
        mInviteBtn.setOnClickListener(this);
        mRechargeBtn.setOnClickListener(this);

    }

    /**
     * Returns true when it took the back press by stepping back in the WebView history; false
     * tells the caller to handle back itself.
     */
    public boolean GoBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return false;
    }

    /**
     * 获取分享地址
     */
    private void getSysSet() {
        // Stores the invite title, picture and URL in AppState, where share later reads them; a
        // picture URL starts the thumbnail download.
        AlmezoVolleyClient.with(this).getSysSet(new AlmezoApiHandler<SysSet>() {
            @Override
            public void onSuccess(int statusCode, SysSet result) {
                if (result != null) {
                    AppState.InviteTitle = result.inviteTitle;
                    AppState.InvitePicture = result.invitePicture;
                    AppState.InviteUrl = result.inviteUrl;
                    if (AppState.InvitePicture != null) {
                        getImg(AppState.InvitePicture); //获取分享图片
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, String message) {
                // Without the settings the logo stands in for the invite picture, as in WebShareFragment.
                if (!isAdded()) return;
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo_190);
                mImgByte = WxUtil.bmpToByteArray(bmp, true);
            }
        });
    }


    private void updateTabbar() {
        // The host refreshes its tab-bar basket badge when it gets this intent.
        Intent i = new Intent(MapFragment.ACTION_UPDATE_BASKET);
        startIntent(i);
    }

    private void updateSuspend() {
        // The badge shows the total across the whole basket and is hidden at zero or below.
        int num = Basket.getTotalCount();
        if (num > 0) {
            mProductCount.setText("" + num);
            mProductCount.setVisibility(View.VISIBLE);
        } else {
            mProductCount.setVisibility(View.GONE);
        }
    }

    private void showDialog() {
        // Login prompt for actions that need an account. Its login button asks the host to log in
        // through ACTION_LOGIN, and both buttons dismiss the dialog.
        final AppCompatDialog dialog = new AppCompatDialog(getContext());
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_productbuy_login);
        dialog.setCancelable(true);
        View btn_cancel = dialog.findViewById(R.id.btn_cancel);
        View login_btn = dialog.findViewById(R.id.login_btn);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_cancel) {
                    dialog.dismiss();
                }
                if (v.getId() == R.id.login_btn) {
                    Intent i = new Intent(MapFragment.ACTION_LOGIN);
                    startIntent(i);
                    dialog.dismiss();
                }
            }
        };
        btn_cancel.setOnClickListener(listener);
        login_btn.setOnClickListener(listener);
        dialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge on return, since the basket may have changed on another screen.
        updateSuspend();
    }

    @Override
    public void onClick(View v) {
        // Every click, the share buttons included, needs a login first.
        if (!AppState.IsLoggedIn) {
            showDialog();
            return;
        }
        if (v == mSuspendBasketButton) {
            Intent intent = new Intent(MapFragment.ACTION_BASKET);
            startIntent(intent);
        }
        if (v == mInviteBtn) {
            showShareDialog();
        }
        if (v == mRechargeBtn) {
            Intent intent = new Intent(MapFragment.ACTION_RECHARGE);
            startIntent(intent);
        }

        // The share dialog button ids are handled here as well: timeline shares an image and
        // session sends a mini-program card.
        if (v.getId() == R.id.time_line_bt) {
            share(true);
        }
        if (v.getId() == R.id.session_bt) {
            share(false);
        }
    }

    private void addBasket(String productID) {
        AlmezoVolleyClient.with(getContext()).getProduct(productID, new AlmezoApiHandler<Product>() {

            @Override
            public void onSuccess(int statusCode, Product result) {
                mProduct = result;
                // Only the first SKU is used. A product with no SKUs gets a prompt to choose a
                // spec and is not added.
                mSku = mProduct.skus.items.isEmpty() ? null : mProduct.skus.items.get(0);
                if (!mProduct.state) {
                    Toast.makeText(getContext(), "该商品已下架!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mSku == null) {
                    Toast toast = Toast.makeText(getContext(), "请先选择规格", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // The basket counts by product and SKU, so the first SKU is set before counting.
                mProduct.sku = mSku;
                CurrentProductNum = Basket.getCount(mProduct);
                // Stock check: with num 5 and 5 already in the basket, a stock warning is shown
                // and nothing is added; with 4, the count becomes 5 and one unit is added.
                if (CurrentProductNum >= mProduct.num) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "数量不能大于商品库存", Toast.LENGTH_LONG).show();
                    } else {
                        CurrentProductNum = mProduct.num;
                    }
                } else {
                    CurrentProductNum++;
                    // The basket gets a new SKU holding only the price, id and name copied from
                    // the first SKU, not the SKU object the server returned.
                    mProduct.sku = new ProductSku();
                    mProduct.sku.price = mSku.price;
                    mProduct.sku.apiID = mSku.apiID;
                    mProduct.sku.name = mSku.name;
                    mProduct.isSelect = true;
                    Basket.add(mProduct, 1);
                    updateSuspend();
                    updateTabbar();
                    Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), "加入购物车失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //选择分享
    private void showShareDialog() {
        // Each of the dialog's two buttons shares to its target and then dismisses the dialog.
        final ShareDialog shareDialog = new ShareDialog(getActivity(), "好友分享");
        shareDialog.SetOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.time_line_bt) {
                    share(true);
                    shareDialog.dismiss();
                }
                if (v.getId() == R.id.session_bt) {

                    share(false);
                    shareDialog.dismiss();
                }
            }
        });
        shareDialog.show();
    }

    /**
     * The transaction id is the type followed by the current millis, such as img123456; with a
     * null type it is the millis alone.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Downloads off the main thread, since Android refuses a network read there, and posts the
     * bytes to handler, which stores them in mImgByte.
     */
    private void getImg(final String url) {
        new Thread() {
            public void run() {
                byte[] imgByte = WxUtil.decodeUriAsBitmapFromNet(url, 30);
                Log.e("WX ", "data length:" + imgByte.length);
                Message m = new Message();
                m.obj = imgByte;
                m.what = HANDLE_GET_IMG;
                handler.sendMessage(m);
            }
        }.start();
    }

    private void getShareTimeLineData(final IWXAPI api) { //分享图片
        // Timeline shares ask the server for a new image each time. The loading overlay that share
        // shows is hidden on both outcomes.
        AlmezoVolleyClient.with(getContext()).getShareHomeTimeLineData(new QmImageHandler<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                mLoadMore.setVisibility(View.GONE);
                WXImageObject imageObject = new WXImageObject(result);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imageObject;

                // The thumbnail is the same image scaled to 75 by 146 pixels and turned into
                // bytes, while the full bitmap goes in the image object.
                msg.thumbData = WxUtil.bmpToByteArray(Bitmap.createScaledBitmap(result, 75, 146, true), true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;

                api.sendReq(req);
            }

            @Override
            public void onFailure(String message) {
                mLoadMore.setVisibility(View.GONE);
                ToastUtil.toast(getContext(), "获取图片失败，请重新分享");
            }
        });
    }

    /**
     * 分享 图文
     *
     * @param isTimeLine true表示分享到朋友圈 false表示分享给好友
     */
    private void share(final boolean isTimeLine) {
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), AppState.WX_APP_ID, true);

        if (!api.isWXAppInstalled()) {
            Toast.makeText(getActivity(), "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }

        // The timeline path also waits for mImgByte, even though it sends its own image, so both
        // kinds of share stay blocked until the invite thumbnail is ready.
        if (mImgByte == null) {
            Toast.makeText(getContext(), "正在获取分享图片资源，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        // An analytics event is logged only for chat shares.
        if (!isTimeLine) {
            MobclickAgent.onEvent(getContext(), "ljyq");
        }
        if (isTimeLine) { //分享到朋友圈
            mLoadMore.setVisibility(View.VISIBLE);
            getShareTimeLineData(api);
            return;
        }
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();

        miniProgramObj.webpageUrl = "https://h5.market.example/auth/phonesignup?mobile=" + AppState.Username;

        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序原始id
        // An invite URL containing product already carries a query, so the username is appended
        // with &; otherwise ?scene= starts the query.
        if (!TextUtils.isEmpty(AppState.InviteUrl) && AppState.InviteUrl.contains("product")) {
            miniProgramObj.path = AppState.InviteUrl + "&username=" + AppState.Username;

        } else {
            miniProgramObj.path = AppState.InviteUrl + "?scene=" + AppState.Username;
        }

        // The province and the timestamp are always appended with &, relying on the query started
        // above.
        if (!TextUtils.isEmpty(AppState.MarketProvinceID)){
            miniProgramObj.path+="&provinceId="+AppState.MarketProvinceID;
        }

        Date date = new Date();
        // The timestamp has ten digits, month, day, hour, minute and second, with no year.
        DateFormat df = new SimpleDateFormat("MMddHHmmss");
        miniProgramObj.path += "&timespan=" + df.format(date);
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);

        msg.title = AppState.InviteTitle;
        msg.description = "鲜禾优选是本地蔬果生鲜批发平台，批发市场直发，货品更新鲜，价格更便宜.";
        //这里如果没有请先添加默认图片
        if (mImgByte != null) {
            msg.thumbData = mImgByte;
        } else {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo_190);
            msg.thumbData = WxUtil.bmpToByteArray(bmp, true);  // 小程序消息封面图片
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);
    }


    /**
     * Android runs these bridge methods on a WebView background thread, so dialogs are posted to
     * the activity's UI thread. Each method first checks the current page's origin.
     */
    public class PrdouctWeb {

        @JavascriptInterface
        public void goProduct(String productID) {
            if (!isPageFromHref()) {
                return;
            }
            Intent intent = new Intent(MapFragment.ACTION_PRODUCT_DETAIL);
            intent.putExtra(MapFragment.ARG_PRODUCT_ID, productID);
            startIntent(intent);
        }

        @JavascriptInterface
        public void goShop(String shopID) {
            if (!isPageFromHref()) {
                return;
            }
            Intent intent = new Intent(MapFragment.ACTION_SHOP_DETAIL);
            intent.putExtra(MapFragment.ARG_SHOP_ID, shopID);
            startIntent(intent);
        }

        @JavascriptInterface
        public void invite() {
            if (!isPageFromHref()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShareDialog();
                }
            });
        }

        @JavascriptInterface
        public void addCart(String productID) {
            if (!isPageFromHref()) {
                return;
            }
            // A logged-out user gets the login dialog on the UI thread instead of the add.
            if (!AppState.IsLoggedIn) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                });
                return;
            }
            addBasket(productID);

        }

    }
}
