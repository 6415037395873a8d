/*
 * Manages the list of lock-screen encouragement lines. It loads them from preferences as a JSON
 * array, falling back to a built-in set, and shows them in a list. The user can add lines through
 * a dialog or delete one by long press after confirming. Each change is applied to the adapter's
 * items and to the local list, and then the whole local list is written back as JSON.
 */
package cn.gartero.usagetime.lock;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.view.decoration.RecycleViewDivider;
import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.utils.StringUtils;
import cn.gartero.wxhlib.utils.UIUtils;
import cn.gartero.wxhlib.view.BaseActivity;
import cn.gartero.wxhlib.view.CommonDialog;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class LockDescManagerActivity extends BaseActivity {
    private RecyclerView descRv;
    LockDescAdapter descAdapter;
    private TextView delTipTv;
    List<String> descs;
    /**
     * Static and shared, and used directly when nothing has been saved.
     */
    public static List<String> defaultDescs = new ArrayList<>();

    static {
        defaultDescs.add("超强锁机无法退出哦");
        defaultDescs.add("不能失去的东西：自制的力量、冷静的力量、希望和信心。");
        defaultDescs.add("人的坚强、决心、精力和自制力是一切进步的源泉。");
        defaultDescs.add("端正态度，学会自制，克服依赖，告别懒惰。成功就在下一站向你招手。");
        defaultDescs.add("有些路看起来很近，可是走下去却很远的，缺少耐心的人永远走不到头。人生，一半是现实，一半是梦想。");
        defaultDescs.add("在人生的旅途上，每个人都会走一段时运不济历程，一生时运不济的人却很少，人人都有时来运转的时候。");
        defaultDescs.add("这个世界不是有钱人的世界，也不是有权人的世界，它是有心人的世界。");
    }

    @Override
    protected String showTitleBar() {
        return "锁机鼓励语";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_desc;
    }

    @Override
    protected void initView() {
        descRv = findViewById(R.id.descRv);
        descRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        descRv.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL,
                1, getResources().getColor(R.color.lineColor), 15, 0));
        descAdapter = new LockDescAdapter(this);
        descRv.setAdapter(descAdapter);
        rightTxt.setText("添加");
        delTipTv = findViewById(R.id.delTipTv);
        setTitleBarColor(R.color.lockColor);
    }

    @Override
    protected void initContent() {
        String descsJson = PreferenceUtils.getStringValue(Configs.KEY_LOCK_DESC, "");
        // With nothing stored, descs is the defaultDescs object itself, so later adds and removes
        // also change that static list for the rest of the process.
        descs = StringUtils.isEmpty(descsJson) ? defaultDescs : JSON.parseArray(descsJson, String.class);
        descAdapter.addAllItems(descs);
    }

    @Override
    protected void initListeners() {
        descAdapter.setListener(position -> {
            // The count comes from the local list, so deleting is refused once only one line is
            // left.
            if (descs.size() <= 1) {
                showToast("至少需要1条鼓励语");
                return;
            }
            CommonDialog.showDialog(context, "提示", "确定删除?", new CommonDialog.Listener() {
                @Override
                public void onConfirmClick() {
                    // The row's position when it was pressed; if the list shrank since, a position
                    // past its end removes nothing.
                    if (position >= descAdapter.getItemCount()) {
                        return;
                    }
                    // The same position is removed from the adapter's items and from descs
                    // separately. The adapter is told the exact row so it can animate the removal.
                    descAdapter.getItems().remove(position);
                    descAdapter.notifyItemRemoved(position);
                    descs.remove(position);
                    // Saving after every delete means the stored JSON holds the change even if the
                    // screen closes right away.
                    PreferenceUtils.putString(Configs.KEY_LOCK_DESC, JSON.toJSONString(descs));
                }

                @Override
                public void onCancelClick() {
                }
            });
        });
    }

    @Override
    protected boolean showRightTxt() {
        return true;
    }

    @Override
    protected void onTitleRightClick() {
        super.onTitleRightClick();
        if (descAdapter == null) {
            showToast("发生错误，请稍后再试");
            return;
        }
        LockDescDialog descDialog = new LockDescDialog(context);
        descDialog.setListener(new LockDescDialog.Listener() {
            @Override
            public void onConfirmClick(String desc) {
                // addItems takes a list, so the single new line is wrapped in one.
                List<String> list = new ArrayList<>();
                list.add(desc);
                descAdapter.addItems(list);
                // Appended to descs as well, because deletes index both lists by the same
                // position.
                descs.add(desc);
                PreferenceUtils.putString(Configs.KEY_LOCK_DESC, JSON.toJSONString(descs));
                showToast("添加成功");
            }

            @Override
            public void onCancelClick() {

            }
        });
        descDialog.show();
    }

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.lockColor);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Waits half a second after every resume before sliding in the delete hint.
        delTipTv.postDelayed(() -> UIUtils.slideIn(delTipTv), 500);
    }
}
