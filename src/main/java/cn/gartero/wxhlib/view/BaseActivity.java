/*
 * Gives screens a fixed setup order in onCreate, plus shared title-bar, toast, progress-dialog and
 * keyboard helpers. onCreate calls StatusBarUtil.setLightMode, applies an optional status-bar
 * color and sets the subclass layout. It then looks up the title-bar views, creates the preference
 * helper and the task list, and wires click handlers. The subclass hooks run inside this chain:
 * initView after the title views are found, initContent after the preference helper exists, and
 * initListeners last. Title views are looked up only when showTitleBar returns non-empty text, so
 * otherwise those fields stay null. MobclickAgent pause and resume calls follow the activity
 * lifecycle.
 */
package cn.gartero.wxhlib.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.gartero.wxhlib.R;
import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.utils.StatusBarUtil;
import cn.gartero.wxhlib.utils.StringUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity的基类<br/>
 */
@Deprecated
public abstract class BaseActivity extends AppCompatActivity implements
        android.view.View.OnClickListener {
    /**
     * Holds the simple name of the runtime subclass, read once when the instance is built.
     */
    public String className = getClass().getSimpleName();
    /**
     * 标题栏父布局
     */
    protected RelativeLayout titleParent;
    /**
     * 标题栏
     */
    protected TextView titleTv;
    /**
     * 后退按钮
     */
    protected ImageView backImg;
    /**
     * 标题栏右边的文字
     */
    protected TextView rightTxt;
    /**
     * 标题栏右边的按钮
     */
    protected ImageView rightImg;
    /**
     * 上下文
     */
    public Context context;
    /**
     * 对shp对象的引用
     */
    protected PreferenceUtils preferenceUtils;
    /**
     * 请求的异步任务数组
     */
    private List<AsyncTask> asyncTasks;

    /**
     * Created on the first showProgress call and reused for later calls.
     */
    private WProgressDialog progressDialog;


    /**
     * 设置布局文件
     */
    protected abstract int getLayoutId();


    /**
     * 初始化布局内容
     */
    protected abstract void initContent();

    /**
     * 初始化控件的事件监听
     */
    protected abstract void initListeners();

    /**
     * 标题栏标题，null则为不显示标题
     */
    protected abstract String showTitleBar();

    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 显示stringTxt
     */
    protected abstract boolean showRightTxt();

    /**
     * 标题事件监听
     */
    protected void onTitleRightClick() {
    }

    /**
     * 可选，获取状态栏颜色，返回-1，则不做处理
     **/
    protected int getStatusBarColor() {
        // -1 is the "leave unchanged" sentinel. It is also the int value of opaque white
        // (0xFFFFFFFF), so returning that color leaves the bar untouched too.
        return -1;
    }


    /**
     * 初始化顶部状态栏
     */
    protected void initStatusBar() {
        // getStatusBarColor is called twice, so an override should return the same value on each
        // call.
        if (getStatusBarColor() == -1) return;
        this.getWindow().setStatusBarColor(getStatusBarColor());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setLightMode(this);
        // Must be set before initTitleBarView, which reads context.getResources().
        context = BaseActivity.this;
        initStatusBar();
        // The layout has to be in place before any findViewById in initTitleBarView.
        setContentView(getLayoutId());
        // Views are found before initData, so initContent can use them; click wiring comes after
        // both.
        initTitleBarView();
        initData();
        initTitleBarEvent();
    }

    /**
     * 初始化静态数据
     */
    private void initData() {
        preferenceUtils = new PreferenceUtils();
        asyncTasks = new ArrayList<>();
        initContent();
    }


    /**
     * 初始化标题点击事件
     */
    private void initTitleBarEvent() {
        //判断是否显示标题栏
        if (!StringUtils.isEmpty(showTitleBar())) {
            // onClick here handles only the back id, so a title tap does nothing unless a subclass
            // overrides onClick.
            titleTv.setOnClickListener(this);
            rightTxt.setOnClickListener(v -> onTitleRightClick());
        }
        // backImg is looked up even when the title bar is hidden, and it is null if the layout has
        // no back view.
        if (null != backImg) backImg.setOnClickListener(this);
        initListeners();
    }

    /**
     * 初始化标题栏布局
     */
    private void initTitleBarView() {
        backImg = findViewById(R.id.back);
        //判断是否显示标题栏
        if (!StringUtils.isEmpty(showTitleBar())) {
            titleTv = findViewById(R.id.title);
            rightTxt = findViewById(R.id.rightTxt);
            titleParent = findViewById(R.id.title_parent);
            // Resets the bar to white on each creation; setTitleBarColor can change it later.
            titleParent.setBackgroundColor(context.getResources().getColor(R.color.white));
            rightTxt.setVisibility(showRightTxt() ? View.VISIBLE : View.GONE);
            titleTv.setText(showTitleBar());
            // rightImg is only found when a title is shown, so the right-image setters silently do
            // nothing otherwise.
            rightImg = findViewById(R.id.rightImg);
        }
        initView();
    }

    /**
     * 初始化标题
     *
     * @param title
     */
    protected void setTitleText(String title) {

        // A null or empty title keeps the current text.
        if (null == titleTv || StringUtils.isEmpty(title))
            return;
        titleTv.setText(title);
    }

    /**
     * 初始化右边的图片
     *
     * @param resId
     */
    protected void setRightImage(int resId) {
        if (null == rightImg) return;
        rightImg.setVisibility(View.VISIBLE);
        // resId must be a drawable resource; the image is made visible before the drawable is set.
        rightImg.setImageDrawable(getResources().getDrawable(resId));
    }

    /**
     * 设置右边图标点击监听
     *
     * @param onClickListener
     */
    protected void setRightImgClickListener(View.OnClickListener onClickListener) {
        if (null == rightImg) return;
        rightImg.setOnClickListener(onClickListener);
    }

    /**
     * 初始化标题颜色
     *
     * @param color
     */
    protected void setTitleBarColor(int color) {
        // color is a color resource id, not an ARGB value; nothing changes while the title bar is
        // hidden.
        if (!StringUtils.isEmpty(showTitleBar())) {
            if (null == titleParent) return;
            titleParent.setBackgroundColor(context.getResources().getColor(color));
        }
    }


    /**
     * 基本的全局的 点击事件
     */
    @Override
    public void onClick(View v) {
        // Only the back view is handled; other ids routed here are ignored.
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    /**
     * 显示Toast
     */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 友盟统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void showProgress() {
        showProgress("请稍候...");
    }

    public void showProgress(String content) {
        // Skips showing while the activity is finishing or destroyed, since a dialog cannot be
        // added to it then.
        if (isFinishing() || isDestroyed()) return;
        if (null == progressDialog) {
            progressDialog = new WProgressDialog(this);
            // Not cancelable, so back presses or outside taps do not close it; only hideProgress
            // does.
            progressDialog.setCancelable(false);
        }
        // The text is stored before show, because WProgressDialog copies it into its view inside
        // show.
        progressDialog.setContent(content);
        progressDialog.show();
    }

    public void hideProgress() {
        // A finishing activity still dismisses its dialog, so its window does not leak.
        if (isDestroyed()) return;
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }


    protected void showLoading() {
        // Same dialog as showProgress, with a loading message.
        showProgress("加载中...");
    }

    protected void hideLoading() {
        hideProgress();
    }

    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Asks the window to keep the keyboard visible; this mode stays on the window afterwards.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

}
