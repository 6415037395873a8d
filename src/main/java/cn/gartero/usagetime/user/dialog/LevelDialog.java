/*
 * Bottom-anchored dialog with three buttons. Two of them request a pay code from UsageTimeApi,
 * with type 2 or type 1. When the response echoes the requested type, its code goes to
 * Configs.gotoAliPay. The third button notifies the optional Listener and dismisses. The
 * constructor builds the view before wiring the clicks, and show() adjusts the window attributes
 * before displaying.
 */
package cn.gartero.usagetime.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.api.UsageTimeApi;
import cn.gartero.usagetime.base.utils.UIUtils;
import cn.gartero.usagetime.model.api.response.PayCodeRes;
import cn.gartero.wxhlib.WxhLib;
import cn.gartero.wxhlib.net.CallBack;

public class LevelDialog extends Dialog {

    private TextView tryTv;
    private TextView orderTv;
    private TextView cancelTv;

    /**
     * Only the cancel button reports through this listener; the try and order buttons call
     * getPayCode directly, so onOrderClick and onTryClick are never called from this class.
     */
    private Listener listener;

    public interface Listener {
        void onOrderClick();

        void onCancelClick();

        void onTryClick();
    }

    public LevelDialog(@NonNull Context context) {
        super(context, R.style.LevelDialogStyle);
        // initView must run first, because initEvent dereferences the three TextViews that
        // initView looks up; in the reverse order the click wiring would throw.
        initView(context);
        initEvent();
    }

    private void getPayCode(int type) {
        UsageTimeApi.getInstance().getPayCode(type, new CallBack<PayCodeRes>() {
            @Override
            public void onFail(int errCode, String errMsg) {
                WxhLib.toast(errMsg);
            }

            @Override
            public void onSuccess(PayCodeRes bean) {
                // A null body, or a type that differs from the one requested (for example 1 asked
                // and 2 returned), is treated as a failed payment and only shows a fixed toast.
                if (bean == null || bean.getType() != type) {
                    WxhLib.toast("支付异常，请稍后再试");
                    return;
                }

                Configs.gotoAliPay(getContext(), bean.getCode());
            }
        });
    }

    private void initEvent() {

        tryTv.setOnClickListener(view -> getPayCode(2));

        orderTv.setOnClickListener(view -> getPayCode(1));

        cancelTv.setOnClickListener(view -> {
            if (listener != null) {
                listener.onCancelClick();
            }
            dismiss();
        });
    }

    private void initView(Context context) {
        setContentView(R.layout.dialog_level);
        // Width spans the full screen, and height follows the content of dialog_level.
        getWindow().setLayout(UIUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        tryTv = findViewById(R.id.tryTv);
        orderTv = findViewById(R.id.orderTv);
        cancelTv = findViewById(R.id.cancelTv);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        Window dialogWindow = getWindow();
        // 获取Dialog对应窗口的参数
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // 去掉背景变暗
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialogWindow.setAttributes(lp);
        super.show();
    }
}
