/*
 * Bottom-aligned dialog that lists package names through LimitChooseAppAdapter and returns the one
 * the user picks. show(List) sets bottom gravity and removes the dimming, shows the dialog, and
 * only then fills the adapter, because the adapter is created in initView during onCreate, which
 * Dialog runs on the first show. The confirm button hands the chosen package name to
 * DialogListener and closes the dialog; cancel only closes it.
 */
package cn.gartero.usagetime.business.limit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.base.utils.UIUtils;
import cn.gartero.usagetime.business.limit.adapter.LimitChooseAppAdapter;
import cn.gartero.usagetime.view.decoration.RecycleViewDivider;

import java.util.List;

public class LimitChooseAppDialog extends Dialog {

    private TextView confirmTv;
    private TextView cancelTv;

    private RecyclerView appRv;
    private LimitChooseAppAdapter chooseAppAdapter;

    public LimitChooseAppDialog(@NonNull Context context) {
        super(context, R.style.ChooseAppDialogStyle);
    }

    public LimitChooseAppDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    private void initEvent() {
        confirmTv.setOnClickListener(v -> {
            if (dialogListener != null) {
                // With a listener set, confirming with nothing picked shows a toast and keeps the
                // dialog open; without a listener the dialog closes without this check.
                if (chooseAppAdapter.getChoosePos() < 0) {
                    Toast.makeText(this.getContext(), "请选择应用", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The adapter position stored at click time indexes the item list to get the
                // chosen package name.
                dialogListener.onConfirmClick(chooseAppAdapter.getItems().get(chooseAppAdapter.getChoosePos()));
            }
            this.dismiss();
        });

        cancelTv.setOnClickListener(v -> {
            this.dismiss();
        });
    }

    private void initView() {

        int screenWidth = UIUtils.getScreenWidth();
        Window window = getWindow();
        // The window spans the full screen width and takes its height from the content.
        window.setLayout(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);

        appRv = findViewById(R.id.appRv);
        appRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        appRv.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.HORIZONTAL, 1, getContext().getResources().getColor(R.color.history_date_dialog_line), 0, 0));
        // The adapter is made here, so chooseAppAdapter is null until onCreate has run.
        chooseAppAdapter = new LimitChooseAppAdapter(getContext());
        appRv.setAdapter(chooseAppAdapter);
        confirmTv = findViewById(R.id.confirmTv);
        cancelTv = findViewById(R.id.cancelTv);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_limit_choose_app);
        this.initView();
        this.initEvent();
    }

    private DialogListener dialogListener;

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public void show(List<String> items) {
        // 取消背景变暗并与底部对齐
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        // Clearing FLAG_DIM_BEHIND keeps whatever is behind the dialog at normal brightness.
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(layoutParams);
        show();
        // Items are added after show() because the first show() triggers onCreate, which creates
        // chooseAppAdapter; on the first call the adapter does not exist before that.
        chooseAppAdapter.addAllItems(items);
    }

    public interface DialogListener {
        // 确认选择App
        void onConfirmClick(@NonNull String pkgName);
    }
}
