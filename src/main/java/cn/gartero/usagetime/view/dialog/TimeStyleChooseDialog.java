/*
 * Lets the user pick one of three time display styles from a bottom sheet and applies the choice
 * at once. Each option stores its style constant in preferences under KEY_TIME_STYLE, copies it
 * into the shared static Configs.TimeStyle, posts a RefreshUsageEvent on the default EventBus so
 * subscribers can refresh, shows a toast and dismisses. Views are bound in onCreate rather than in
 * the constructor, so they exist only once the first show() has run. show() then highlights the
 * option that matches the current Configs.TimeStyle.
 */
package cn.gartero.usagetime.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.base.utils.UIUtils;
import cn.gartero.usagetime.model.message.RefreshUsageEvent;
import cn.gartero.wxhlib.WxhLib;
import cn.gartero.wxhlib.utils.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;

public class TimeStyleChooseDialog extends Dialog {

    private FrameLayout allStyleLayout;
    private FrameLayout allStyleLayout2;
    private FrameLayout minStyleLayout;
    private FrameLayout cancelLayout;
    private TextView allStyleTv;
    private TextView allStyleTv2;
    private TextView minStyleTv;

    public TimeStyleChooseDialog(@NonNull Context context) {
        super(context, R.style.ChooseAppDialogStyle);
    }

    public TimeStyleChooseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    private void initEvent() {
        allStyleLayout.setOnClickListener((v) -> {
            // The preference keeps the choice across restarts while the static field updates the
            // running process; the field is set before the event is posted, so a subscriber that
            // reads Configs.TimeStyle during delivery already sees the new value.
            PreferenceUtils.putInt(Configs.KEY_TIME_STYLE, Configs.ALL_TIME_STYLE);
            Configs.TimeStyle = Configs.ALL_TIME_STYLE;
            EventBus.getDefault().post(new RefreshUsageEvent());
            WxhLib.toast("设置成功");
            dismiss();
        });
        allStyleLayout2.setOnClickListener((v) -> {
            PreferenceUtils.putInt(Configs.KEY_TIME_STYLE, Configs.ALL_TIME_STYLE2);
            Configs.TimeStyle = Configs.ALL_TIME_STYLE2;
            EventBus.getDefault().post(new RefreshUsageEvent());
            WxhLib.toast("设置成功");
            dismiss();
        });
        minStyleLayout.setOnClickListener((v) -> {
            PreferenceUtils.putInt(Configs.KEY_TIME_STYLE, Configs.MIN_TIME_STYLE);
            Configs.TimeStyle = Configs.MIN_TIME_STYLE;
            EventBus.getDefault().post(new RefreshUsageEvent());
            WxhLib.toast("设置成功");
            dismiss();
        });
        // Cancel only closes the dialog; the stored style and Configs.TimeStyle stay as they were.
        cancelLayout.setOnClickListener((v) -> {
            dismiss();
        });
    }

    private void initView() {
        // Runs inside onCreate after setContentView, so the window already has its content when
        // its width is set to the full screen.
        this.getWindow().setLayout(UIUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        allStyleLayout = findViewById(R.id.allStyleLayout);
        allStyleLayout2 = findViewById(R.id.allStyleLayout2);
        minStyleLayout = findViewById(R.id.minStyleLayout);
        // allStyleTv, allStyleTv2 and minStyleTv are only recolored in show(); the click handlers
        // sit on the surrounding layouts.
        allStyleTv = findViewById(R.id.allStyleTv);
        minStyleTv = findViewById(R.id.minStyleTv);
        allStyleTv2 = findViewById(R.id.allStyleTv2);
        cancelLayout = findViewById(R.id.cancelLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView because findViewById searches this content, and
        // initEvent needs the bound views to attach its listeners.
        setContentView(R.layout.dialog_time_style);
        initView();
        initEvent();
    }

    @Override
    public void show() {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialogWindow.setAttributes(lp);
        super.show();
        // This runs after super.show() because Dialog calls onCreate during the first show, and
        // the TextViews are still null before that. The selected option gets chartColor12 and the
        // other two get primaryTextColor; a TimeStyle that matches none of the three constants
        // leaves the colors as they were.
        if (Configs.TimeStyle == Configs.ALL_TIME_STYLE) {
            allStyleTv.setTextColor(getContext().getResources().getColor(R.color.chartColor12));
            minStyleTv.setTextColor(getContext().getResources().getColor(R.color.primaryTextColor));
            allStyleTv2.setTextColor(getContext().getResources().getColor(R.color.primaryTextColor));
        } else if (Configs.TimeStyle == Configs.MIN_TIME_STYLE) {
            allStyleTv.setTextColor(getContext().getResources().getColor(R.color.primaryTextColor));
            minStyleTv.setTextColor(getContext().getResources().getColor(R.color.chartColor12));
            allStyleTv2.setTextColor(getContext().getResources().getColor(R.color.primaryTextColor));
        } else if (Configs.TimeStyle == Configs.ALL_TIME_STYLE2) {
            allStyleTv.setTextColor(getContext().getResources().getColor(R.color.primaryTextColor));
            minStyleTv.setTextColor(getContext().getResources().getColor(R.color.primaryTextColor));
            allStyleTv2.setTextColor(getContext().getResources().getColor(R.color.chartColor12));
        }
    }
}
