/*
 * Shows a share-rules page in a WebView with a share button that opens a dialog for sharing to the
 * WeChat timeline or to a chat session. onCreate requests system settings: on success the invite
 * title, picture and URL go into AppState and the picture downloads on a worker thread, whose
 * bytes reach mImgByte through the handler; on failure the logo's bytes fill mImgByte. A timeline
 * share fetches an image from the API and posts it as a picture, while a session share sends a
 * mini-program card that links to the invite path, built from AppState values.
 */
package io.almezo.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.Toast;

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
import io.almezo.common.util.ShareDialog;
import io.almezo.common.util.ToastUtil;
import io.almezo.common.util.WxUtil;
import io.almezo.models.SysSet;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebShareFragment extends BaseFragment implements View.OnClickListener{
    public static final String TAG = "WebShareFragment";
    private String mHref;

    private WebView mWebView;
    private ProgressBar progressBar;
    private View mShareBtn;
    private ImageView mLoadMoreImg;
    private View mLoadMore;

    /**
     * Thumbnail bytes for the session share; null until the picture download or the
     * settings-failure fallback fills it.
     */
    private byte[] mImgByte;

    public static WebShareFragment newInstance() {
        WebShareFragment instance = new WebShareFragment();
        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public String getTitle() {
        // Uses AppState.INVITE_NAME when it is set, otherwise the default share title.
        if(AppState.INVITE_NAME != null)
            return AppState.INVITE_NAME;

        return "分享好友";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHref = "https://www.market.example/html/sharerulenew.html";

        // The settings request starts here, before any view exists, so the picture download can
        // finish before the user taps share.
        getSysSet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View res = inflater.inflate(R.layout.fragment_web_share, container, false);
        mWebView = res.findViewById(R.id.web_view);
        progressBar = res.findViewById(R.id.progressBar);
        mShareBtn = res.findViewById(R.id.share_btn);
        mLoadMore = res.findViewById(R.id.load_more);
        mLoadMoreImg = res.findViewById(R.id.load_more_img);

        // Glide loads the load-more drawable into the indicator image shown during timeline
        // shares.
        Glide.with(this).load(R.drawable.ic_load_more).into(mLoadMoreImg);

        WebSettings web_settings = mWebView.getSettings();
        web_settings.setJavaScriptEnabled(true);
        web_settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mShareBtn.setOnClickListener(this);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 在WebView中加载网页
                view.loadUrl(url);

                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress < 100 && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);

                }

                progressBar.setProgress(newProgress);

                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        mWebView.loadUrl(mHref);
        return res;
    }

    public final static int HANDLE_GET_IMG = 102;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * messages coded HANDLE_GET_IMG deliver picture bytes into mImgByte there.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case HANDLE_GET_IMG:
                    mImgByte = (byte[]) msg.obj;
                    break;
            }
        }
    };

    private void getImg(final String url){
        // The download runs on a new thread to keep network work off the UI thread.
        new Thread(){
            public void run(){
                byte[] data =WxUtil.decodeUriAsBitmapFromNet(url, 30);

                // data must be non-null; data.length throws otherwise, so no message is sent and
                // mImgByte stays unset.
                Log.e("WX ", "data length:" + data.length);

                Message msg = new Message();
                msg.obj = data;
                msg.what = HANDLE_GET_IMG;
                handler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * True means the WebView took a step back in history; false leaves back handling to the
     * caller.
     */
    public boolean GoBack(){
        if(mWebView.canGoBack()){
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Asks the API for the timeline image; success hides the indicator and sends the bitmap as a
     * WeChat image message to the timeline scene, and failure hides it and shows a retry toast.
     */
    private void getShareTimeLineData(final IWXAPI api){
        AlmezoVolleyClient.with(getContext()).getShareHomeTimeLineData(new QmImageHandler<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                mLoadMore.setVisibility(View.GONE);
                WXImageObject imgObj = new WXImageObject(bitmap);

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                // The thumbnail is always scaled to 75 by 146 pixels, whatever the source aspect
                // ratio.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 75, 146, true);
                msg.thumbData = WxUtil.bmpToByteArray(thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
            }

            @Override
            public void onFailure(String html) {
                mLoadMore.setVisibility(View.GONE);
                ToastUtil.toast(getContext(), "获取图片失败，请重新分享");
            }
        });
    }

    /**
     * The install check and the mImgByte check both return early. Both share kinds wait until the
     * invite picture has downloaded, or the logo stands in after a failed settings request,
     * including the timeline share, which does not use it.
     */
    private void share(boolean timeLineOrNot) {

        // A fresh API object is created for each share with the app id from AppState.
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), AppState.WX_APP_ID, true);
        boolean isWXInstalled = api.isWXAppInstalled();
        if (!isWXInstalled) {
            Toast.makeText(getActivity(), "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }

        if(this.mImgByte == null){
            Toast.makeText(getContext(), "正在获取分享图片资源，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        // The analytics event is recorded only for session shares.
        if(!timeLineOrNot)
            MobclickAgent.onEvent(getContext(), "ljyq");

        if(timeLineOrNot) {
            // The indicator stays visible until getShareTimeLineData's callback hides it.
            mLoadMore.setVisibility(View.VISIBLE);
            getShareTimeLineData(api);
        }
        else {
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            // The fallback web page URL carries the username as its mobile query parameter.
            miniProgramObj.webpageUrl="https://h5.market.example/auth/phonesignup?mobile=" + AppState.Username;
            miniProgramObj.userName="YOUR_MINI_PROGRAM_ID";     // 小程序原始id
            // An InviteUrl containing "product" is treated as already having a query, so the
            // username is appended with "&". Otherwise the query is started with "?scene=". The
            // provinceId and timespan parts always follow with "&". For example, "pages/index"
            // with user "u1" and province "3" gives
            // "pages/index?scene=u1&provinceId=3&timespan=0612153045".
            if(!TextUtils.isEmpty(AppState.InviteUrl) && AppState.InviteUrl.contains("product")){
                miniProgramObj.path = AppState.InviteUrl + "&username=" + AppState.Username;
            }else {
                    miniProgramObj.path = AppState.InviteUrl + "?scene=" + AppState.Username;
            }

            if(!TextUtils.isEmpty(AppState.MarketProvinceID)){
                miniProgramObj.path += "&provinceId=" + AppState.MarketProvinceID;
            }

            //路径后边加时间戳
            Date now = new Date();
            // The pattern has no year and uses the device's default time zone.
            DateFormat df = new SimpleDateFormat("MMddHHmmss");
            miniProgramObj.path += "&timespan=" + df.format(now);

            // The card's title comes from the invite title stored by getSysSet, with a fixed
            // description.
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = AppState.InviteTitle;
            msg.description = "绿野商城是本地蔬果生鲜批发平台，批发市场直发，货品更新鲜，价格更便宜.";

            if(this.mImgByte != null)
                msg.thumbData = this.mImgByte;
            else
            {
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo_190);
                msg.thumbData = WxUtil.bmpToByteArray(bmp, true);
            }


            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // WXSceneSession sends the card to a chat rather than the timeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            //    SendMessageToWX.Req.WXSceneSession  是分享到好友会话
            //    SendMessageToWX.Req.WXSceneTimeline 是分享到朋友圈
            //    SendMessageToWX.Req.WXSceneFavorite 是分享到微信收藏

            api.sendReq(req);

        }
    }

    /**
     * Prefixes the current time in milliseconds with the type, or uses the time alone for a null
     * type, so each request gets a distinct transaction string.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void getSysSet(){
        AlmezoVolleyClient.with(this).getSysSet(new AlmezoApiHandler<SysSet>() {
            @Override
            public void onSuccess(int status, SysSet data) {
                // A null body changes nothing, so mImgByte stays null and share keeps asking the
                // user to wait.
                if(data!=null){
                    AppState.InviteTitle = data.inviteTitle;
                    AppState.InvitePicture = data.invitePicture;
                    AppState.InviteUrl = data.inviteUrl;

                    // The download starts only when the settings carry a picture URL.
                    if(AppState.InvitePicture != null)
                        getImg(AppState.InvitePicture);
                }
            }

            @Override
            public void onFailure(int status, String content) {
                // getResources needs an attached fragment, and the callback can arrive after the
                // fragment has been removed.
                if (!isAdded()) return;
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo_190);
                mImgByte = WxUtil.bmpToByteArray(bmp, true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A new share dialog is built per tap; its listener runs share before dismissing, choosing
        // timeline or session by button id.
        if(v==mShareBtn){
            final ShareDialog dialog = new ShareDialog(this.getActivity(), "分享好友");
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v.getId() == R.id.time_line_bt){
                        share(true);
                        dialog.dismiss();
                    }

                    if(v.getId() == R.id.session_bt){
                        share(false);
                        dialog.dismiss();
                    }
                }
            };

            dialog.SetOnClickListener(listener);
            dialog.show();
        }

    }
}
