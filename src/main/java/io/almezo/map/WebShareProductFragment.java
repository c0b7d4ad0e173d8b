/*
 * Shows a fixed share-rules web page and lets the user share one product to WeChat, either as a
 * mini-program card sent to a chat or as a server-made image posted to the timeline. onCreate
 * reads the product ID from the arguments and calls getProduct. On success, getProduct caches the
 * product and passes its main picture URL to getImg, whose background thread posts the thumbnail
 * bytes to the handler, which stores them in mImgByte. The share button opens a dialog whose two
 * buttons call share. Sharing needs both steps to have finished: onClick stops while mProduct is
 * null, and share stops while mImgByte is null.
 */
package io.almezo.map;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.api.QmImageHandler;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.util.ShareDialog;
import io.almezo.common.util.ToastUtil;
import io.almezo.common.util.WxUtil;
import io.almezo.models.Product;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebShareProductFragment extends BaseFragment implements View.OnClickListener{
    private String mHref;
    private WebView mWebView;
    private ProgressBar progressBar;
    private String mProductID;
    private View mShareBtn;
    private Product mProduct;
    private View mLoadMore;

    private ImageView mLoadMoreImg;

    /**
     * Thumbnail bytes for the chat card. Stays null until the download thread's message arrives,
     * and share refuses to run while it is null.
     */
    private byte[] mImgByte;
    public static final int HANDLE_GET_IMG = 102;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Messages with what HANDLE_GET_IMG carry the downloaded byte array, so mImgByte is written on
     * that thread rather than on the download thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == HANDLE_GET_IMG){
                mImgByte =  (byte[])msg.obj;
            }
        }
    };

    public static final String TAG = "WebShareProductFragment";

    /**
     * Stores the ID in the argument bundle under the key ProductID, which onCreate reads back. A
     * null ID is allowed and only skips the initial product fetch.
     */
    public static WebShareProductFragment newInstance(String productID){
        WebShareProductFragment fragment = new WebShareProductFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ProductID",productID);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHref="https://www.shop.example/html/sharerulenew.html";
        mProductID=getArguments().getString("ProductID");
        if(mProductID!=null){
            getProduct();
        }
    }
    /**
     * On a non-null response this caches the product and at once starts the thumbnail download for
     * its main picture, so mImgByte can only be filled after a successful fetch. On failure it
     * only shows a toast, and only while the fragment still has a context.
     */
    private void getProduct(){
        AlmezoVolleyClient.with(this).getProduct(mProductID, new AlmezoApiHandler<Product>() {
            @Override
            public void onSuccess(int statusCode, Product response) {
                if (response != null) {
                    mProduct = response;
                    getImg(mProduct.mainPicture);
                }

            }

            @Override
            public void onFailure(int statusCode, String content) {
                if (getContext() != null) {
                    ToastUtil.toast(getContext(), "获取商品信息失败，请重试");
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Turns JavaScript on and sets LOAD_NO_CACHE so the rules page comes from the network on
        // every load. The page is loaded only after both clients are attached, so progress and
        // link taps are handled from the first request.
        View out = inflater.inflate(R.layout.fragment_web_share_product,container,false);
        mWebView = out.findViewById(R.id.web_view);
        progressBar = out.findViewById(R.id.progressBar);
        mShareBtn=out.findViewById(R.id.share_btn);
        mLoadMore=out.findViewById(R.id.load_more);
        mLoadMoreImg=out.findViewById(R.id.load_more_img);
        Glide.with(this).load(R.drawable.ic_load_more).into(mLoadMoreImg);
        WebSettings settings=mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mShareBtn.setOnClickListener(this);
        // Returning true after loading the URL in the same view keeps link taps inside this
        // WebView, which gives GoBack a history to walk back through.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Shows the bar again when a new load starts after an earlier one hid it. The bar
                // is hidden as soon as progress reaches 100.
                if(newProgress<100&&progressBar.getVisibility()==View.GONE){
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                if(newProgress==100){
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        mWebView.loadUrl(mHref);
        return out;
    }

    /**
     * Runs the download off the calling thread. The result reaches mImgByte only through the
     * handler message, never by direct assignment from this thread.
     */
    private void getImg(final String href) {
        new Thread(){
            @Override
            public void run() {
                byte[] bitmap=WxUtil.decodeUriAsBitmapFromNet(href,30);
                Log.e("WX ","data length:"+bitmap.length);
                android.os.Message msg=new android.os.Message();
                msg.obj=bitmap;
                msg.what=HANDLE_GET_IMG;
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public String getTitle() {
        return "分享赚钱";
    }

    /**
     * Returns true after stepping the WebView back one page, and false when it has no history left
     * so the caller can handle the back press itself.
     */
    public boolean GoBack(){
        if (mWebView.canGoBack()){
            mWebView.goBack();
            return true;
        }else{
            return false;
        }
    }

    /**
     * Fetches a ready-made share image for mProductID and posts it to the timeline. The thumbnail
     * is the image scaled to 75 by 125 pixels and converted by WxUtil.bmpToByteArray. The
     * transaction tag comes from buildTransaction: img followed by the current millisecond count.
     * Both outcomes hide the loading view that share made visible.
     */
    private void getShareTimeLineData(final IWXAPI mIwxApi){
        AlmezoVolleyClient.with(getContext()).getShareTimeLineData(mProductID, new QmImageHandler<Bitmap>() {
            @Override
            public void onSuccess(Bitmap response) {
                mLoadMore.setVisibility(View.GONE);
                WXImageObject imgObj = new WXImageObject(response);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                Bitmap thumbBmp = Bitmap.createScaledBitmap(response, 75, 125, true);
                msg.thumbData = WxUtil.bmpToByteArray(thumbBmp, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                mIwxApi.sendReq(req);
            }

            @Override
            public void onFailure(String content) {
                mLoadMore.setVisibility(View.GONE);
                ToastUtil.toast(getContext(),"获取图片失败，请重新分享");
            }
        });
    }

    /**
     * Both routes create the API object with AppState.WX_APP_ID and stop with a toast if WeChat is
     * not installed or the thumbnail bytes have not arrived. The timeline route never uses
     * mImgByte but still waits for it.
     */
    private void share(boolean isTimeLine){
        String appId = AppState.WX_APP_ID;
        IWXAPI iwxApi = WXAPIFactory.createWXAPI(getActivity(), appId, true);
        if (!iwxApi.isWXAppInstalled()) {
            ToastUtil.toast(getContext(), "您还未安装微信客户端");
            return;
        }
        if (mImgByte == null) {
            ToastUtil.toast(getContext(), "正在获取分享图片资源，请稍后再试");
            return;
        }

        if (isTimeLine) {
            mLoadMore.setVisibility(View.VISIBLE);
            getShareTimeLineData(iwxApi);
        }else {
            WXMiniProgramObject miniProg = new WXMiniProgramObject();
            miniProg.webpageUrl = "https://h5.shop.example/product/"+mProductID;
            miniProg.userName="gh_placeholder";
            // The path always starts with ?id=, and username, provinceId and timespan follow with
            // &. Example: id P, user U and province 7 give
            // pages/product/product?id=P&username=U&provinceId=7&timespan=...
            if (AppState.Username == null){
                miniProg.path="pages/product/product"+"?id="+mProductID;
            }else {
                miniProg.path="pages/product/product"+"?id="+mProductID+"&username="+AppState.Username;
            }
            if (!TextUtils.isEmpty(AppState.MarketProvinceID)){
                miniProg.path+="&provinceId="+AppState.MarketProvinceID;
            }
            // The timespan is ten digits in the pattern MMddHHmmss, taken from the device's local
            // time. For example, a share at 14:30:07 ends in 143007, so the path changes with
            // every share.
            Date date=new Date();
            DateFormat df=new SimpleDateFormat("MMddHHmmss");
            miniProg.path+=("&timespan="+df.format(date));
            WXMediaMessage msg = new WXMediaMessage(miniProg);
            // The title is the name, a slash, the unit, then the price inside fixed text. This
            // relies on mProduct being non-null, which onClick guarantees before the dialog can
            // open.
            msg.title = mProduct.name+"/"+mProduct.unit+" 只需要"+mProduct.price+"元";
            msg.description = "h5.shop.example";
            msg.thumbData = mImgByte;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The chat route uses the fixed tag webpage, unlike the timestamped tag built for the
            // timeline route.
            req.transaction = "webpage";
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            iwxApi.sendReq(req);
        }

    }

    /**
     * Appends the current millisecond time to the type so each request tag differs. A null type
     * yields the bare millisecond count.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    /**
     * Only the share button is handled. While the product is still missing, a tap only retries the
     * fetch and returns without a dialog, so the user must tap again after the fetch succeeds.
     */
    @Override
    public void onClick(View v) {
        if (v == mShareBtn) {
            if (mProduct == null) {
                if (mProductID != null) {
                    getProduct();
                }
                return;
            }
            final ShareDialog shareDialog = new ShareDialog(getActivity(), "分享赚钱");
            shareDialog.SetOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two ids are checked independently, and each branch shares and then
                    // dismisses the dialog. Taps on any other view leave the dialog open.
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
    }
}
