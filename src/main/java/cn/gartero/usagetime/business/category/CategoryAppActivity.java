/*
 * A screen that manages the apps assigned to one category, which the starting intent passes in.
 * Every database read or write runs as a UTTaskUtils task registered under className. Each task
 * shows a progress indicator before it starts and hides it when it finishes. Writes end by calling
 * refreshData, which reloads the category's installed apps. curAppModels holds the last loaded
 * list and feeds row removal, the pre-checked batch selection and the category reset. onDestroy
 * cancels the pending tasks.
 */
package cn.gartero.usagetime.business.category;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.business.category.adapter.CategoryAppAdapter;
import cn.gartero.usagetime.business.category.dialog.AppActionDialog;
import cn.gartero.usagetime.business.category.dialog.CategoryChooseAppDialog;
import cn.gartero.usagetime.business.category.dialog.CategoryDialog;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.model.CategoryModel;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.usagetime.view.decoration.RecycleViewDivider;
import cn.gartero.wxhlib.utils.CollectionUtils;
import cn.gartero.wxhlib.utils.UTTaskUtils;
import cn.gartero.wxhlib.view.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CategoryAppActivity extends BaseActivity {
    private TextView emptyTv;
    private RecyclerView appRv;
    private CategoryAppAdapter appAdapter;
    /**
     * The result of the last GetAppByCategoryTask. It is null or empty when the category has no
     * installed apps, and it is replaced on each refresh.
     */
    private List<UsageStatsModel> curAppModels;

    /**
     * The intent extra under this key must hold a Parcelable CategoryModel. Without it the screen
     * finishes at once.
     */
    public static final String KEY_CATEGORY = "key_category";
    private CategoryModel categoryModel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_category_app;
    }

    @Override
    protected void initView() {
        emptyTv = findViewById(R.id.emptyTv);
        appRv = findViewById(R.id.appRv);
        appRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        appRv.addItemDecoration(new RecycleViewDivider(context,
                LinearLayoutManager.HORIZONTAL,
                1, getResources().getColor(R.color.lineColor), 15, 0));
        appAdapter = new CategoryAppAdapter(context);
        appRv.setAdapter(appAdapter);

        setTitleBarColor(R.color.appCategoryColor);
    }

    @Override
    protected boolean showRightTxt() {
        return true;
    }

    @Override
    protected void onTitleRightClick() {
        super.onTitleRightClick();
        // 获取已安装的应用供选择
        UTTaskUtils.runTask(className, new GetInstalledAppTask());
    }

    @Override
    protected void initContent() {
        categoryModel = getIntent().getParcelableExtra(KEY_CATEGORY);
        // With no category there is nothing to list, and every task reads categoryModel. So the
        // screen shows an error and returns before refreshData.
        if (categoryModel == null) {
            showToast(getString(R.string.errorMsg));
            finish();
            return;
        }
        titleTv.setText(categoryModel.getCategoryName());
        rightTxt.setText("批量添加");
        // 刷新分类下面的应用列表
        refreshData();
    }

    @Override
    protected void initListeners() {
        // Each row opens an action dialog. Choosing a category loads all categories and then shows
        // the picker. Removing clears the app's category in the database.
        appAdapter.setAdapterListener(model -> {
            AppActionDialog dialog = new AppActionDialog(context);
            dialog.setDialogListener(new AppActionDialog.DialogListener() {
                @Override
                public void onChooseCategoryClick() {
                    // 获取选项
                    UTTaskUtils.runTask(className, new GetCategoryTask(model.getPackageName()));
                }

                @Override
                public void onRemoveClick() {
                    UTTaskUtils.runTask(className, new RemoveAppCategoryTask(model.getPackageName()));
                }
            });
            dialog.show();
        });
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        UTTaskUtils.runTask(className, new GetAppByCategoryTask());
    }

    /**
     * 移除应用
     *
     * @param pkgName 包名
     */
    private void removeApp(String pkgName) {
        // Only the in-memory list changes here. The database write happens in the calling task,
        // and only the first entry with a matching package is removed.
        if (CollectionUtils.isEmpty(curAppModels)) {
            return;
        }
        Iterator<UsageStatsModel> iterator = curAppModels.iterator();
        while (iterator.hasNext()) {
            UsageStatsModel model = iterator.next();
            if (model.getPackageName().equals(pkgName)) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * 重置分类下面的应用
     */
    private void resetCurAppCategory() {
        if (CollectionUtils.isEmpty(curAppModels)) {
            return;
        }
        // Writes -1 for every cached app, the same value RemoveAppCategoryTask uses to clear a
        // category. It is called from UpdateCategoryTask.doInBackground, so it reads the list
        // loaded by the last refresh.
        for (UsageStatsModel model : curAppModels) {
            UsageStateDAO.getInstance().updateAppCategory(model.getPackageName(), -1);
        }
    }

    private void showCategoryDialog(String pkgName, List<CategoryModel> models) {
        CategoryDialog dialog = new CategoryDialog(context);
        dialog.setCancelable(true);
        // The current category goes to the dialog along with the full list.
        dialog.setModels(models, categoryModel);
        dialog.setDialogListener(new CategoryDialog.CategoryDialogListener() {
            @Override
            public void onItemChoose(CategoryModel model) {
                // The chosen category is saved in the background. The app then leaves this
                // screen's list and the list is reloaded.
                UTTaskUtils.runTask(className, new UpdateAppCategoryTask(pkgName, model));
            }

            @Override
            public void onDismiss() {

            }
        });
        dialog.show();
    }

    class RemoveAppCategoryTask extends UTTaskUtils.Task {
        private String pkgName;

        public RemoveAppCategoryTask(String pkgName) {
            this.pkgName = pkgName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("处理中...");
        }

        @Override
        protected Void doInBackground(Object... objects) {
            // 去掉分类
            UsageStateDAO.getInstance().updateAppCategory(pkgName, -1);
            return null;
        }

        @Override
        protected void onPostExecute(Object s) {
            super.onPostExecute(s);
            // The cached entry is dropped at once. refreshData then replaces the whole list from
            // the database anyway.
            removeApp(pkgName);
            hideProgress();
            showToast("删除成功");
            refreshData();
        }
    }

    class UpdateAppCategoryTask extends UTTaskUtils.Task {
        private String pkgName;
        private CategoryModel categoryModel;

        public UpdateAppCategoryTask(String pkgName, CategoryModel categoryModel) {
            this.pkgName = pkgName;
            this.categoryModel = categoryModel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("设置中...");
        }

        @Override
        protected Void doInBackground(Object... objects) {
            // This overload takes the CategoryModel instead of a numeric value.
            UsageStateDAO.getInstance().updateAppCategory(pkgName, categoryModel);
            return null;
        }

        @Override
        protected void onPostExecute(Object aVoid) {
            super.onPostExecute(aVoid);
            removeApp(pkgName);
            hideProgress();
            showToast("设置成功");
            refreshData();
        }
    }

    /**
     * 获取分类
     */
    class GetCategoryTask extends UTTaskUtils.Task {
        private String pkgName;

        public GetCategoryTask(String pkgName) {
            this.pkgName = pkgName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("处理中...");
        }

        @Override
        protected List<CategoryModel> doInBackground(Object... objects) {
            return UsageStateDAO.getInstance().getCategories();
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object result) {
            // Task results arrive as Object, so the category list returned by doInBackground is
            // cast back here.
            List<CategoryModel> models = (List<CategoryModel>) result;
            super.onPostExecute(models);
            showCategoryDialog(pkgName, models);
            hideProgress();
        }
    }

    /**
     * 更新分类
     */
    class UpdateCategoryTask extends UTTaskUtils.Task {
        private List<String> chooseApps;

        public UpdateCategoryTask(List<String> chooseApps) {
            this.chooseApps = chooseApps;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("处理中...");
        }

        @Override
        protected Void doInBackground(Object... objects) {
            // Both branches first clear every app currently in the category. An empty selection
            // therefore empties the category. Otherwise only the selected apps are added back.
            // Example: the category holds A and B, and the user checks B and C. A and B are set to
            // -1, then B and C are assigned, so the category ends up with B and C.
            if (CollectionUtils.isEmpty(chooseApps)) {
                // 重置该分类下面的应用
                resetCurAppCategory();
            } else {
                // 重置该分类下面的应用
                resetCurAppCategory();

                for (String pkgName : chooseApps) {
                    UsageStateDAO.getInstance().updateAppCategory(pkgName, categoryModel);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object aVoid) {
            super.onPostExecute(aVoid);
            hideProgress();
            refreshData();
        }
    }

    /**
     * 获取安装应用
     */
    class GetInstalledAppTask extends UTTaskUtils.Task {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(getString(R.string.loading));
        }

        @Override
        protected List<String> doInBackground(Object... objects) {
            // The result is a list of installed package names, which the dialog offers as choices.
            return PackageUtils.getInstalledApps(context);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object result) {
            List<String> strings = (List<String>) result;
            super.onPostExecute(strings);
            hideProgress();

            CategoryChooseAppDialog dialog = new CategoryChooseAppDialog(context);
            dialog.setDialogListener(chooseApps -> {
                UTTaskUtils.runTask(className, new UpdateCategoryTask(chooseApps));
            });
            // Packages already in the category start out checked. With no cached list, nothing is
            // pre-checked.
            List<String> checked = new ArrayList<>();
            if (!CollectionUtils.isEmpty(curAppModels)) {
                for (UsageStatsModel model : curAppModels) {
                    checked.add(model.getPackageName());
                }
            }
            dialog.show(categoryModel.getCategoryName(), strings, checked);
        }
    }

    @Override
    protected String showTitleBar() {
        return "分类管理";
    }

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.appCategoryColor);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the tasks registered under this activity's className, which every task here
        // uses.
        UTTaskUtils.cancelTask(className);
    }

    class GetAppByCategoryTask extends UTTaskUtils.Task {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(getString(R.string.loading));
        }

        @Override
        protected List<UsageStatsModel> doInBackground(Object... objects) {
            // Stored assignments can name packages that are no longer installed. Each one is
            // checked with PackageUtils.isInstalled, and only installed apps are kept.
            List<UsageStatsModel> models = UsageStateDAO.getInstance().getAppsByCategory(categoryModel);
            if (CollectionUtils.isEmpty(models)) {
                // A null result goes to the empty branch of onPostExecute, which shows the empty
                // view.
                return null;
            }
            List<UsageStatsModel> newModels = new ArrayList<>();
            for (UsageStatsModel model : models) {
                // Example: stored apps A, B and C, where B has been uninstalled, give a list of A
                // and C.
                if (PackageUtils.isInstalled(context, model.getPackageName())) {
                    newModels.add(model);
                }
            }
            return newModels;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object result) {
            List<UsageStatsModel> models = (List<UsageStatsModel>) result;
            super.onPostExecute(models);
            // The adapter is created in initView, so this guard only skips updating the views when
            // it is missing.
            if (appAdapter != null) {
                if (!CollectionUtils.isEmpty(models)) {
                    curAppModels = models;
                    appAdapter.addAllItems(models);
                    appRv.setVisibility(View.VISIBLE);
                    emptyTv.setVisibility(View.GONE);
                } else {
                    // The cache is set even when it becomes null or empty. Later removeApp, reset
                    // and pre-check calls then do nothing.
                    curAppModels = models;
                    appAdapter.removeAllItems();
                    appRv.setVisibility(View.GONE);
                    emptyTv.setVisibility(View.VISIBLE);
                }
            }
            hideProgress();
        }
    }
}
