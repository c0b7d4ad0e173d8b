/*
 * Loads the URL passed to newInstance in a WebView, keeps link navigation inside it and shows load
 * progress. Each page title the WebView reports is stored in mTitle and sent out as an
 * "io.almezo.map.setTitle" intent with a "Title" extra through startIntent. getTitle returns the
 * placeholder text until the first title arrives, and GoBack lets the host walk back through page
 * history.
 */
package io.almezo.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import io.almezo.common.BaseFragment;

public class WebFragment extends BaseFragment implements View.OnClickListener{
    public static final String TAG = "WebFragment";
    private String mHref;
    private String mTitle;
    private WebView mWebView;
    private ProgressBar progressBar;

    /**
     * The href travels in the argument bundle, so onCreate can read it again when the fragment is
     * recreated.
     */
    public static WebFragment newInstance(String href) {
        WebFragment instance = new WebFragment();
        Bundle args = new Bundle();
        args.putString("href", href);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public String getTitle() {
        // mTitle stays null until onReceivedTitle first fires.
        if(mTitle!=null)
            return mTitle;

        return "加载中...";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is non-null only for instances built by newInstance; any other construction
        // fails here.
        mHref = getArguments().getString("href");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View res = inflater.inflate(R.layout.fragment_web3, container, false);
        mWebView = res.findViewById(R.id.web_view);
        progressBar = res.findViewById(R.id.progressBar);

        WebSettings web_settings = mWebView.getSettings();
        // JavaScript is on, and LOAD_NO_CACHE makes each load go to the network.
        web_settings.setJavaScriptEnabled(true);
        web_settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Returning true after loadUrl keeps link navigation in this WebView.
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
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each new title replaces the previous one and is pushed out at once, so the
                // host's title follows page navigation.
                mTitle = title;

                Intent intent = new Intent("io.almezo.map.setTitle");
                intent.putExtra("Title", mTitle);
                startIntent(intent);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar reappears when a later load starts after it was hidden at 100.
                if (newProgress < 100 && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                progressBar.setProgress(newProgress);

                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // mHref is already set because onCreate runs before onCreateView.
        mWebView.loadUrl(mHref);
        return res;
    }

    /**
     * True means a history step was taken; false leaves back handling to the caller.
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
    }
}
