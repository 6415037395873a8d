/*
 * Hosts a general web page with JavaScript and DOM storage on and the cache off, and exposes
 * WebAppInterface to the page under the name "Android". startWeb checks the URL and title and puts
 * them, along with a title type, into the intent. initContent picks one of two title bars from
 * that type and loads the URL. A WebChromeClient drives a progress bar that shows during loading
 * and hides at 100, and SSL errors cancel the load.
 */
package cn.gartero.usagetime.web;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.gartero.usagetime.R;
import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.utils.StringUtils;
import cn.gartero.wxhlib.view.BaseActivity;

public class UsageTimeWebActivity extends BaseActivity {

    public static final String KEY_TITLE = "key_title";
    public static final String KEY_URL = "key_url";
    private static final String KEY_TITLE_TYPE = "key_can_go_back";
    public static final int TITLE_TYPE_LIGHT_CLOSE = 1;
    private static final String TAG = "UsageTimeWebActivity";
    private WebView mWebView;
    private int titleType;
    private String url;
    private WebViewClient webViewClient;
    private View titleLightCloseLayout;
    private ImageView titleLightCloseImg;
    private TextView titleLightCloseTv;
    private ProgressBar progressBar;

    public static void startWeb(Context context, String url, String title) {
        // A title type of -1 selects the standard title bar in initContent.
        startWeb(context, url, title, -1);
    }

    public static void startWeb(Context context, String url, String title, int titleType) {
        // A null context returns silently, and an empty URL or title shows a toast instead of
        // starting anything, so this path never opens the activity without both extras.
        if (context == null) {
            return;
        }
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(title)) {
            Toast.makeText(context, "发生错误，请稍后再试", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(context, UsageTimeWebActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_TITLE_TYPE, titleType);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        mWebView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.chartColor12)));
        titleLightCloseLayout = findViewById(R.id.titleLightCloseLayout);
        titleLightCloseImg = findViewById(R.id.titleLightCloseImg);
        titleLightCloseTv = findViewById(R.id.titleLightCloseTv);
        // Page scripts can call the @JavascriptInterface methods as Android.copyToClipboard(text,
        // hint) and Android.showToast(text).
        mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);//打开js
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // LOAD_NO_CACHE makes each load fetch from the network instead of using cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops the load for any certificate error; only this log
                // line records it.
                MyLogger.e(TAG, "onReceivedSslError");
                if (handler != null) {
                    handler.cancel();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only forwards to the default handling; this code adds no error page of its own.
                super.onReceivedError(view, request, error);
            }
        };

        //页面内跳转时仍在当前WebView中打开，而不是交给外部浏览器。
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // The bar is made visible again whenever a load reports less than 100, so later
                // navigations show progress after an earlier page hid it. Example: 30 shows the
                // bar at 30, and 100 fills it and then hides it.
                if (newProgress < 100 && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initContent() {
        titleParent.setVisibility(View.GONE);
        titleLightCloseLayout.setVisibility(View.GONE);
        titleType = getIntent().getIntExtra(KEY_TITLE_TYPE, -1);
        // Positive types other than TITLE_TYPE_LIGHT_CLOSE leave both title bars hidden, since
        // both were set to GONE above; zero or negative types use the standard bar, which stays
        // hidden when the title is empty.
        if (titleType > 0) {
            if (titleType == TITLE_TYPE_LIGHT_CLOSE) {
                titleLightCloseLayout.setVisibility(View.VISIBLE);
                // In the light-close layout this image is the close control, and it finishes the
                // activity without walking the page history.
                titleLightCloseImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                String title = getIntent().getStringExtra(KEY_TITLE);
                if (!StringUtils.isEmpty(title)) {
                    titleLightCloseTv.setText(title);
                }
            }
        } else {
            String title = getIntent().getStringExtra(KEY_TITLE);
            if (!StringUtils.isEmpty(title)) {
                titleParent.setVisibility(View.VISIBLE);
                setTitleText(title);
            } else {
                titleParent.setVisibility(View.GONE);
            }
        }

        // The URL is kept in a field; an empty value shows the error toast and leaves the WebView
        // blank.
        url = getIntent().getStringExtra(KEY_URL);
        if (StringUtils.isEmpty(url)) {
            showToast(getString(R.string.errorMsg));
            return;
        }
        mWebView.loadUrl(url);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected boolean showRightTxt() {
        return false;
    }

    @Override
    protected String showTitleBar() {
        return "web";
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Each call of this handler assigns backImg a click listener that finishes the activity.
        backImg.setOnClickListener(view -> {
            finish();
        });
    }
}
