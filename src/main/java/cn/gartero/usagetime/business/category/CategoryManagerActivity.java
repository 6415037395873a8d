/*
 * Shows the stored categories in a vertical list and lets the user open, add and delete them.
 * Database work runs in four inner task classes started through UTTaskUtils.runTask with the
 * activity's className. Each task shows a progress indicator before it works and hides it
 * afterwards, then edits managerAdapter's item list and notifies the adapter. A long press or the
 * title-bar right button switches a delete mode, whose state lives in the adapter's showRemove
 * flag. Deleting takes two steps: GetAppByCategoryTask checks the category's installed apps, and
 * only a non-empty result leads through a confirm dialog to RemoveCategoryTask.
 */
package cn.gartero.usagetime.business.category;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.business.category.adapter.CategoryManagerAdapter;
import cn.gartero.usagetime.business.category.dialog.CategoryAddDialog;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.model.CategoryModel;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.usagetime.view.decoration.RecycleViewDivider;
import cn.gartero.wxhlib.utils.CollectionUtils;
import cn.gartero.wxhlib.utils.UTTaskUtils;
import cn.gartero.wxhlib.utils.WxhHandler;
import cn.gartero.wxhlib.view.BaseActivity;
import cn.gartero.wxhlib.view.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class CategoryManagerActivity extends BaseActivity {
    private RecyclerView categoryRv;
    private LinearLayoutManager layoutManager;
    private CategoryManagerAdapter managerAdapter;
    private Vibrator vibrator;
    /**
     * Filled in initView from two dimension resources; it serves as the hidden end of both slide
     * animations in showRemoveView.
     */
    private float removeTvStartX;

    @Override
    protected void initView() {
        categoryRv = findViewById(R.id.categoryRv);
        layoutManager = new LinearLayoutManager(CategoryManagerActivity.this, LinearLayoutManager.VERTICAL, false);
        categoryRv.setLayoutManager(layoutManager);
        categoryRv.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL,
                1, getResources().getColor(R.color.lineColor),
                15, 0));

        // initContent's task and initListeners both use managerAdapter, and initListeners would
        // throw if it were still null.
        managerAdapter = new CategoryManagerAdapter(context);
        categoryRv.setAdapter(managerAdapter);
        vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
        // offset that hides the remove button off the right edge of a row
        removeTvStartX = context.getResources().getDimension(R.dimen.category_remove_width)
                +context.getResources().getDimension(R.dimen.category_remove_margin_right);
        setTitleBarColor(R.color.appCategoryColor);
    }

    @Override
    protected void initContent() {
        // Categories load off the main thread, and GetCategoryTask passes the result to
        // managerAdapter.addAllItems.
        UTTaskUtils.runTask(className,new GetCategoryTask());
        rightTxt.setText("添加分类");
    }

    @Override
    protected void initListeners() {
        managerAdapter.setListener(new CategoryManagerAdapter.Listener() {
            @Override
            public void onItemClick(CategoryModel model) {
                // With delete mode off, a tap opens the category's app list and passes the model
                // as an extra. With it on, the same tap starts the delete check. The flag turns
                // true only when the open animation ends, so a tap during those 300 ms still opens
                // the app list.
                if(!managerAdapter.isShowRemove()){
                    Intent intent=new Intent(CategoryManagerActivity.this.context,CategoryAppActivity.class);
                    intent.putExtra(CategoryAppActivity.KEY_CATEGORY,model);
                    startActivity(intent);
                }else{
                    // The last remaining category cannot be deleted: with one item a toast is
                    // shown and no task runs.
                    if(managerAdapter.getItems().size()==1){
                        showToast("应用分类不能为空");
                        return;
                    }
                    UTTaskUtils.runTask(className,new GetAppByCategoryTask(model));
                }
            }

            @Override
            public void onLongClick(CategoryModel model) {
                // A 30 ms vibration acknowledges the long press before the remove buttons slide
                // in.
                vibrator.vibrate(30);
                showRemoveView(true);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_category_manager;
    }

    @Override
    protected boolean showRightTxt() {
        return true;
    }

    @Override
    protected void onTitleRightClick() {
        super.onTitleRightClick();
        // The right button also exits delete mode: while the mode is on, it only closes that mode
        // and the add dialog is not shown.
        if(managerAdapter!=null&&managerAdapter.isShowRemove()){
            showRemoveView(false);
            return;
        }
        CategoryAddDialog dialog=new CategoryAddDialog(context);
        // The dialog hands back the typed name, and AddCategoryTask stores it and appends the new
        // row.
        dialog.setDialogListener((categoryName)->{
            UTTaskUtils.runTask(className,new AddCategoryTask(categoryName));
        });
        dialog.show();
    }

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.appCategoryColor);
    }

    /**
     * Touches only the rows currently attached to categoryRv. open=true hides each arrow, shows
     * each remove button and slides it in from removeTvStartX to 0. open=false slides the buttons
     * back out and swaps the views when each animation ends or is cancelled. The button label
     * changes at once, but the adapter flag is set from each row's animation callback. Without an
     * adapter nothing happens.
     */
    private void showRemoveView(boolean open){
        if(managerAdapter==null){
            return;
        }
        if(open){
            int childCount=categoryRv.getChildCount();
            for(int i=0;i<childCount;i++){
                RecyclerView.ViewHolder holder=
                        categoryRv.getChildViewHolder(categoryRv.getChildAt(i));
                if(holder!=null){
                    // The cast holds only while every child of categoryRv is bound by
                    // CategoryManagerAdapter.
                    CategoryManagerAdapter.ViewHolder viewHolder=(CategoryManagerAdapter.ViewHolder)holder;
                    viewHolder.rightArrowImg.setVisibility(View.GONE);
                    viewHolder.removeTv.setVisibility(View.VISIBLE);

                    // For example, a width of 60 px and a right margin of 15 px give
                    // removeTvStartX 75. The button starts 75 px to the right and slides to its
                    // laid-out place at 0.
                    ObjectAnimator objectAnimator=ObjectAnimator.ofFloat(viewHolder.removeTv,"translationX",
                            removeTvStartX,0);
                    objectAnimator.setDuration(300);
                    objectAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            managerAdapter.setShowRemove(true);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // Cancel sets the flag just as end does, so an interrupted animation
                            // still leaves delete mode on.
                            managerAdapter.setShowRemove(true);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    objectAnimator.start();
                }

            }
            rightTxt.setText("完成");
        }else{
            int childCount=categoryRv.getChildCount();
            for(int i=0;i<childCount;i++){
                RecyclerView.ViewHolder holder=
                        categoryRv.getChildViewHolder(categoryRv.getChildAt(i));
                if(holder!=null){
                    CategoryManagerAdapter.ViewHolder viewHolder=(CategoryManagerAdapter.ViewHolder)holder;
                    ObjectAnimator objectAnimator=ObjectAnimator.ofFloat(viewHolder.removeTv,"translationX",
                            0,removeTvStartX);
                    objectAnimator.setDuration(300);
                    objectAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The views are swapped back only after the slide-out, so the button
                            // stays visible while it moves off the row.
                            viewHolder.removeTv.setVisibility(View.GONE);
                            viewHolder.rightArrowImg.setVisibility(View.VISIBLE);
                            managerAdapter.setShowRemove(false);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            viewHolder.removeTv.setVisibility(View.GONE);
                            viewHolder.rightArrowImg.setVisibility(View.VISIBLE);
                            managerAdapter.setShowRemove(false);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    objectAnimator.start();
                }
            }
            rightTxt.setText("添加");
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes delete mode; only a press with the mode off leaves the activity.
        if(managerAdapter!=null&&managerAdapter.isShowRemove()){
            showRemoveView(false);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected String showTitleBar() {
        return "应用分类";
    }

    class GetCategoryTask extends UTTaskUtils.Task{
        @Override
        protected List<CategoryModel> doInBackground(Object[] objects) {
            return UsageStateDAO.getInstance().getCategories();
        }

        protected void onPostExecute(List<CategoryModel> categoryModels) {
            super.onPostExecute(categoryModels);
            hideProgress();
            managerAdapter.addAllItems(categoryModels);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The result arrives untyped, is cast to the list type and is forwarded to the
            // overload above. Every task in this class uses the same pattern.
            onPostExecute((List<CategoryModel>) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("加载中...");
        }
    }

    class AddCategoryTask extends UTTaskUtils.Task{
        String categoryName;
        public AddCategoryTask(String categoryName){
            this.categoryName=categoryName;
        }

        @Override
        protected CategoryModel doInBackground(Object[] objects) {
            // Only an id greater than 0 counts as success and becomes a model for the list. Any
            // other value returns null, which onPostExecute reports with the error toast.
            int categoryId= UsageStateDAO.getInstance().addCategory(categoryName);
            if(categoryId>0){
                CategoryModel categoryModel=new CategoryModel();
                categoryModel.setCategoryId(categoryId);
                categoryModel.setCategoryName(categoryName);
                return categoryModel;
            }
            return null;
        }

        protected void onPostExecute(CategoryModel categoryModel) {
            super.onPostExecute(categoryModel);
            hideProgress();
            // The first category goes into an empty list like any other.
            if(categoryModel!=null){
                // Appending at getItemCount() puts the new row last. With three rows it goes to
                // index 3, and notifyItemInserted(3) animates only that row.
                managerAdapter.getItems().add(managerAdapter.getItemCount(),categoryModel);
                managerAdapter.notifyItemInserted(managerAdapter.getItemCount()-1);
                // The scroll to the new last row is delayed by 300 ms through WxhHandler.
                WxhHandler.post(() -> {
                    categoryRv.smoothScrollToPosition(managerAdapter.getItemCount()-1);
                },300);
                showToast("添加成功");
            }else{
                showToast(getResources().getString(R.string.errorMsg));
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            onPostExecute((CategoryModel) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("处理中...");
        }
    }

    /**
     * Decides whether a category is dropped at once or needs confirmation. A null or empty result
     * means doInBackground already deleted it from storage and only the row has to go. A non-empty
     * list holds apps that are still installed and leads to the confirm dialog.
     */
    class GetAppByCategoryTask extends UTTaskUtils.Task{
        private CategoryModel categoryModel;

        public GetAppByCategoryTask(CategoryModel categoryModel){
            this.categoryModel=categoryModel;
        }

        @Override
        protected List<UsageStatsModel> doInBackground(Object[] objects) {
            List<UsageStatsModel> lists= UsageStateDAO.getInstance().getAppsByCategory(categoryModel);
            // If the DAO returns no apps at all, the category is deleted here and null is
            // returned.
            if(CollectionUtils.isEmpty(lists)){
                UsageStateDAO.getInstance().removeCategory(categoryModel.getCategoryId());
                return null;
            }
            List<UsageStatsModel> lists1=new ArrayList<>();
            for(UsageStatsModel model:lists){
                // Uninstalled apps stored under the category are filtered out, so they neither
                // block the deletion nor get reassigned later.
                if(PackageUtils.isInstalled(CategoryManagerActivity.this.context,model.getPackageName())){
                    lists1.add(model);
                }
            }
            // no installed app left in this category, so it can be removed right away
            if(CollectionUtils.isEmpty(lists1)){
                UsageStateDAO.getInstance().removeCategory(categoryModel.getCategoryId());
            }
            return lists1;
        }

        protected void onPostExecute(List<UsageStatsModel> models) {
            super.onPostExecute(models);
            hideProgress();
            // The dialog warns that the apps will be moved. Only confirming starts
            // RemoveCategoryTask with this filtered list; cancelling leaves both the category and
            // its row untouched.
            if(!CollectionUtils.isEmpty(models)){
                CommonDialog.showDialog(CategoryManagerActivity.this.context, "提示",
                        "该分类下有应用存在，删除后将归为\"其他\"", new CommonDialog.Listener() {
                            @Override
                            public void onConfirmClick() {
                                UTTaskUtils.runTask(className,new RemoveCategoryTask(categoryModel.getCategoryId(),models));
                            }

                            @Override
                            public void onCancelClick() {
                            }
                        });
                return;
            }

            // If the adapter has no items, nothing needs to be removed.
            if(CollectionUtils.isEmpty(managerAdapter.getItems())){
                return;
            }
            // Rows are matched by categoryId, not by object identity. With rows of ids 4 and 7,
            // removing 7 finds index 1. If no row matches, index stays -1 and the list is left as
            // it is.
            int index=-1;
            for(int i=0;i<managerAdapter.getItems().size();i++){
                if(managerAdapter.getItems().get(i).getCategoryId()==categoryModel.getCategoryId()){
                    index=i;
                    break;
                }
            }
            if(index>=0){
                managerAdapter.getItems().remove(index);
                managerAdapter.notifyItemRemoved(index);
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            onPostExecute((List<UsageStatsModel>) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(getString(R.string.loading));
        }
    }

    /**
     * Deletes the category from storage first, then reassigns each listed app through
     * updateAppCategory with -1. Finally it removes the matching row on completion.
     */
    class RemoveCategoryTask extends UTTaskUtils.Task{
        int categoryId;
        List<UsageStatsModel> apps;
        public RemoveCategoryTask(int categoryId, List<UsageStatsModel> apps){
             this.categoryId=categoryId;
             this.apps=apps;
        }

        @Override
        protected Void doInBackground(Object[] objects) {
            UsageStateDAO.getInstance().removeCategory(categoryId);
            // With no apps, there is nothing to reassign after the storage delete.
            if(CollectionUtils.isEmpty(apps)){
                return null;
            }
            // apps of the removed category fall back to no category
            for(UsageStatsModel model:apps){
                UsageStateDAO.getInstance().updateAppCategory(model.getPackageName(),-1);
            }
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgress();
            // An empty list skips the search, but the storage delete in doInBackground has already
            // run either way.
            if(CollectionUtils.isEmpty(managerAdapter.getItems())){
                return;
            }
            // This is the same id search as in GetAppByCategoryTask; a missing id leaves the list
            // untouched.
            int index=-1;
            for(int i=0;i<managerAdapter.getItems().size();i++){
                if(managerAdapter.getItems().get(i).getCategoryId()==categoryId){
                    index=i;
                    break;
                }
            }
            if(index>=0){
                managerAdapter.getItems().remove(index);
                managerAdapter.notifyItemRemoved(index);
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            // doInBackground returns null on both of its paths, so o is null here and the Void
            // cast cannot fail.
            onPostExecute((Void) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress indicator shown here is hidden again in onPostExecute, whichever path
            // it takes.
            showProgress("处理中...");
        }
    }
}
