/*
 * Screen titled "圈子" that has no right-hand title text. It looks up its RecyclerView in initView,
 * but attaches no adapter, data or listeners, so the list stays empty.
 */
package cn.gartero.usagetime.business.circle;

import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.wxhlib.view.BaseActivity;

public class CircleActivity extends BaseActivity {

    private RecyclerView circleRv;

    @Override
    protected void initView() {
        circleRv = findViewById(R.id.circleRv);
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_circle;
    }

    @Override
    protected boolean showRightTxt() {
        return false;
    }

    @Override
    protected String showTitleBar() {
        return "圈子";
    }
}
