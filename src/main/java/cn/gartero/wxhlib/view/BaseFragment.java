/*
 * Inflates the subclass layout and calls the hooks in a fixed order. initView and initData run
 * during onCreateView, and initListeners runs in onViewCreated once the view has been returned. A
 * lazily built progress dialog is reused across calls and skipped while the fragment has no
 * activity or context.
 */
package cn.gartero.wxhlib.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * 对所有的Fragment进行封装
 * <p>
 */
public abstract class BaseFragment extends Fragment {

    private WProgressDialog progressDialog;

    /**
     * 显示Toast
     */
    protected void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置初始化的view
     *
     * @return
     */
    protected abstract int getLayoutId();

    /**
     * 初始化view的控件
     */
    protected abstract void initView(@NonNull View view);

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化所有的点击事件
     */
    protected abstract void initListeners();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListeners();
    }

    public void showProgress() {
        showProgress("请稍候...");
    }

    public void showProgress(String content) {
        // With no attached activity or context, there is nothing to build or show the dialog on.
        if (getActivity() == null || getContext() == null) return;
        if (null == progressDialog) {
            // Built with the context from the first show and reused afterwards.
            progressDialog = new WProgressDialog(getContext());
            progressDialog.setCancelable(false);
        }
        progressDialog.setContent(content);
        progressDialog.show();
    }

    public void hideProgress() {
        // Detached fragments skip dismissal, using the same check as showProgress.
        if (getActivity() == null || getContext() == null) return;
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    protected void showLoading() {
        showProgress("加载中...");
    }

    protected void hideLoading() {
        hideProgress();
    }

}
