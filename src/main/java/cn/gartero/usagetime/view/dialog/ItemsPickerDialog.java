/*
 * Bottom-anchored single-wheel picker over a list of strings, passed either as a List or as an
 * array wrapped with Arrays.asList. Wheel moves are reported live through onPickItem and update
 * curIndex. Confirm reports whatever curIndex holds, so confirming without scrolling returns the
 * start item. Views and listeners are set up in the constructor, before show() is called.
 */
package cn.gartero.usagetime.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.base.utils.UIUtils;

import com.weigan.loopview.LoopView;

import java.util.Arrays;
import java.util.List;

public class ItemsPickerDialog extends Dialog {
    private LoopView loopView;
    private TextView cancelTv, confirmTv;
    private List<String> items;
    /**
     * startIndex is only the initial wheel position; curIndex begins at the same value and then
     * follows the wheel.
     */
    private int startIndex, curIndex;
    private ItemPickerListener pickerListener;

    public ItemsPickerDialog(@NonNull Context context, final List<String> items, final int startIndex) {
        super(context, R.style.ItemPickerDialogStyle);
        this.items = items;
        this.startIndex = startIndex;
        this.curIndex = startIndex;

        initView(context);
        initEvent();
    }

    public ItemsPickerDialog(@NonNull Context context, final String[] items, final int startIndex) {
        super(context, R.style.ItemPickerDialogStyle);
        this.items = Arrays.asList(items);
        this.startIndex = startIndex;
        this.curIndex = startIndex;

        initView(context);
        initEvent();
    }

    private void initEvent() {
        loopView.setListener(index -> {
            // Negative indexes from the wheel are ignored, leaving curIndex and the listener
            // untouched.
            if(index < 0) {
                return;
            }
            if(pickerListener != null) {
                pickerListener.onPickItem(index, items.get(index));
            }
            curIndex = index;
        });

        confirmTv.setOnClickListener(v -> {
            // While curIndex is negative, for example after a start index of -1 and no scrolling,
            // confirm does nothing and the dialog stays open.
            if(curIndex < 0) {
                return;
            }
            if(pickerListener != null) {
                pickerListener.onConfirm(curIndex, items.get(curIndex));
            }
            ItemsPickerDialog.this.dismiss();
        });

        cancelTv.setOnClickListener(v -> {
            // Cancel closes the dialog whether or not a listener is set.
            if(pickerListener != null) {
                pickerListener.onCancel();
            }
            ItemsPickerDialog.this.dismiss();
        });
    }

    private void initView(Context context) {
        setContentView(R.layout.dialog_items_picker);
        final Window window = getWindow();
        window.setLayout(UIUtils.getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);

        cancelTv = findViewById(R.id.cancelTv);
        confirmTv = findViewById(R.id.confirmTv);
        loopView = findViewById(R.id.loopView);
        // Items are set before the initial position so that startIndex refers to an entry of this
        // list.
        loopView.setItems(items);
        loopView.setInitPosition(startIndex);
    }

    public void setPickerListener(ItemPickerListener pickerListener) {
        this.pickerListener = pickerListener;
    }

    @Override
    public void show() {
        final Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.gravity = Gravity.BOTTOM;
        // The picker sits at the bottom, and FLAG_DIM_BEHIND is cleared so nothing behind it is
        // dimmed.
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(lp);
        super.show();
    }

    public interface ItemPickerListener {

        void onPickItem(int position, String item);

        void onConfirm(int position, String item);

        void onCancel();
    }

}
