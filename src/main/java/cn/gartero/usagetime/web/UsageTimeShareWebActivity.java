/*
 * Displays a web page in a WebView and, when the launching intent asks for it, offers a share
 * action for an image. initContent reads the title and URL extras, loads the page, and then
 * loadShareData turns on the right title text only if KEY_SHARE_TYPE is non-negative. Tapping it
 * in image mode downloads KEY_SHARE_IMG_URL as a Bitmap with Glide, and on success opens a
 * ShareDialog whose buttons send that Bitmap to the WeChat or QQ helper. Back presses walk the
 * WebView history before leaving the activity.
 */
package cn.gartero.usagetime.web;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.utils.QQUtils;
import cn.gartero.usagetime.utils.WeChatUtils;
import cn.gartero.usagetime.view.dialog.ShareDialog;
import cn.gartero.wxhlib.GlideApp;
import cn.gartero.wxhlib.utils.StringUtils;
import cn.gartero.wxhlib.view.BaseActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class UsageTimeShareWebActivity extends BaseActivity {

    public static final String KEY_TITLE = "key_title";
    public static final String KEY_URL = "key_url";
    public static final String KEY_SHARE_TYPE = "key_share_type";
    public static final String KEY_SHARE_URL = "key_share_url";
    public static final String KEY_SHARE_IMG_URL = "key_shareimg_url";
    private WebView mWebView;
    private int shareType;
    public static final int SHARE_TYPE_URL = 1;
    public static final int SHARE_TYPE_IMG = 2;

    @Override
    protected void initView() {
        mWebView = findViewById(R.id.webview);
        //这行代码用于启用webview对Javascript的支持。
        mWebView.getSettings().setJavaScriptEnabled(true);
        //页面内跳转时仍在当前WebView中打开，而不是交给外部浏览器。
        WebViewClient mWebViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.loadUrl(url);
                return true;
            }
        };

        mWebView.setWebViewClient(mWebViewClient);
    }

    @Override
    protected void initContent() {
        String title = getIntent().getStringExtra(KEY_TITLE);
        // An empty or missing title hides the whole title bar rather than showing a blank one.
        if (!StringUtils.isEmpty(title)) {
            titleParent.setVisibility(View.VISIBLE);
            setTitleText(title);
        } else {
            titleParent.setVisibility(View.GONE);
        }

        String url = getIntent().getStringExtra(KEY_URL);
        // Without a URL nothing is loaded and loadShareData is skipped, so no share text is turned
        // on here.
        if (StringUtils.isEmpty(url)) {
            showToast(getString(R.string.errorMsg));
            return;
        }
        mWebView.loadUrl(url);
        loadShareData();
    }

    private void loadShareData() {
        // The default of -1 stands for a missing extra; any value from 0 upward turns the share
        // text on, including types onTitleRightClick doesn't act on. The value stays in the field
        // for onTitleRightClick to read.
        shareType = getIntent().getIntExtra(KEY_SHARE_TYPE, -1);
        if (shareType < 0) {
            return;
        }
        rightTxt.setVisibility(View.VISIBLE);
        rightTxt.setText("分享");
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_web;
    }

    @Override
    protected boolean showRightTxt() {
        return false;
    }

    @Override
    protected void onTitleRightClick() {
        // Only SHARE_TYPE_IMG leads to an action; SHARE_TYPE_URL or any other value makes the tap
        // do nothing. Example: with KEY_SHARE_TYPE 2 and a non-empty image URL the download
        // starts, while with an empty image URL only a toast appears.
        switch (shareType) {
            case SHARE_TYPE_IMG:
                String imgUrl = getIntent().getStringExtra(KEY_SHARE_IMG_URL);
                if (StringUtils.isEmpty(imgUrl)) {
                    showToast("发生错误，请稍后再试");
                    return;
                }
                downloadShareImg(imgUrl);
                break;
        }
    }

    private void downloadShareImg(String url) {
        // hideProgress runs on both the failure and success paths. A submitted request calls these
        // on Glide's thread, so the UI work goes to the main thread. Returning false from both
        // lets Glide carry on its own handling of the target.
        GlideApp.with(context)
                .asBitmap()
                .load(url)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        runOnUiThread(() -> {
                            showToast("发生错误，请稍后再试");
                            hideProgress();
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        runOnUiThread(() -> {
                            shareImg(resource);
                            hideProgress();
                        });
                        return false;
                    }
                }).submit();
    }

    private void shareImg(Bitmap bitmap) {
        // A new dialog is built for each successful download, and the listener captures the
        // Bitmap, so every share button in it sends the same image.
        ShareDialog shareDialog = new ShareDialog(context);
        shareDialog.setCancelable(true);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setListener(new ShareDialog.Listener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onShareClick(int shareType) {
                // This shareType is the dialog's value (1 or 2), which shadows the activity field
                // of the same name.
                WeChatUtils.getInstance().shareImg(shareType, bitmap);
            }

            @Override
            public void onShareQQClick() {
                QQUtils.getInstance().shareImgToQQ(UsageTimeShareWebActivity.this, bitmap);
            }
        });
        shareDialog.show();
    }

    @Override
    protected String showTitleBar() {
        return "web";
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            // Going back in page history comes first; the activity only closes once the WebView
            // has no earlier page.
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
