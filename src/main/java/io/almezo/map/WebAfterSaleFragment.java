/*
 * Shows a help page in a WebView with a progress bar, plus two buttons that start self-service or
 * phone support through intents passed to startIntent. Links tapped inside the page load in the
 * same WebView, and GoBack lets the host step back through that history before leaving.
 * Self-service needs AppState.IsLoggedIn; when it is false, a dialog offers to start the login
 * action instead.
 */
package io.almezo.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatDialog;

import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;

public class WebAfterSaleFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "WebAfterSaleFragment";
    private String mHref = "https://www.market.example/html/help/help.html";
    private WebView mWebView;
    private ProgressBar progressBar;

    private View mSelfService;
    private View mPhoneService;

    public static WebAfterSaleFragment newInstance() {
        WebAfterSaleFragment instance = new WebAfterSaleFragment();
        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }

    /**
     * Puts href and title into the argument bundle; onCreateView loads the fixed mHref whichever
     * factory created the fragment.
     */
    public static WebAfterSaleFragment newInstance(String href, String title) {
        WebAfterSaleFragment instance = new WebAfterSaleFragment();
        Bundle args = new Bundle();
        args.putString("href", href);
        args.putString("title", title);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View res = inflater.inflate(R.layout.fragment_service_web, container, false);
        // The later listener setup dereferences these views, so each id must exist in
        // fragment_service_web.
        mWebView = res.findViewById(R.id.web_view);
        progressBar = res.findViewById(R.id.progressBar);
        mSelfService = res.findViewById(R.id.action_self_service);
        mPhoneService = res.findViewById(R.id.action_phone_service);

        WebSettings web_settings = mWebView.getSettings();
        web_settings.setJavaScriptEnabled(true);
        // JavaScript is on for the page, and LOAD_NO_CACHE makes each load fetch from the network
        // instead of the cache.
        web_settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mSelfService.setOnClickListener(this);
        mPhoneService.setOnClickListener(this);
        // Loading the URL here and returning true keeps every link inside this WebView rather than
        // handing it to another app.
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
                // The bar reappears whenever a new load reports progress below 100 after an
                // earlier load hid it; progress 30 shows it at 30, and progress 100 hides it
                // again.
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

    /**
     * Returns true when it consumed the back step by moving back in web history, and false when
     * there is no history, so the caller handles back itself.
     */
    public boolean GoBack(){
        if(mWebView.canGoBack()){
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference against the views stored in onCreateView.
        if(v == mSelfService) {
            if(!AppState.IsLoggedIn){
                // The login prompt is built fresh on each tap by a logged-out user, with no title
                // bar and dismissible by back or outside touch.
                final AppCompatDialog dialog = new AppCompatDialog(this.getContext());
                dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_chat_login);
                dialog.setCancelable(true);
                View btnCancel = dialog.findViewById(R.id.btn_cancel);
                View btnLogin = dialog.findViewById(R.id.login_btn);

                // One listener serves both dialog buttons and dispatches on view id; login starts
                // the login action before dismissing.
                View.OnClickListener listener = new View.OnClickListener() {
                    public void onClick(View v) {
                        if (v.getId() == R.id.btn_cancel) {
                            dialog.dismiss();
                        }

                        if (v.getId() == R.id.login_btn) {
                            Intent service = new Intent("io.almezo.map.login");
                            startIntent(service);

                            dialog.dismiss();
                        }
                    }
                };

                btnCancel.setOnClickListener(listener);
                btnLogin.setOnClickListener(listener);
                dialog.show();
            }
            else
            {
                final Intent service = new Intent("io.almezo.map.selfService.");
                startIntent(service);
            }
        }

        // A separate if, not else, so the phone action runs whatever the login state.
        if(v == mPhoneService) {
            final Intent service = new Intent("io.almezo.map.phone");
            startIntent(service);
        }
    }

    @Override
    public String getTitle() {
        return "客服帮助";
    }
}
