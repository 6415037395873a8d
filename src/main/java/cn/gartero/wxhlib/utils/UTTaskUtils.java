package cn.gartero.wxhlib.utils;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @describe 异步任务工作
 */
public class UTTaskUtils {

    /**
     * Groups running tasks by tag so cancelTask can reach them. It is touched only from
     * onPreExecute, onPostExecute, onCancelled and cancelTask.
     */
    private static HashMap<String, List<AsyncTask>> taskMap = new HashMap<>();

    /**
     * @param runTag 启动标识
     * @param task   异步任务
     * @Description 启动任务
     */
    @Deprecated
    public static void runTask(String runTag, final UTTaskUtils.Task task) {
        if (StringUtils.isEmpty(runTag) || task == null) {
            return;
        }
        // The tag must be set before execute(), because onPreExecute reads it to register the
        // task.
        task.setTag(runTag);
        task.execute();
    }

    /**
     * @param runTag 启动标识
     * @param task   异步任务
     * @Description 启动服务
     */
    public static void runViewTask(String runTag, final UTTaskUtils.ViewTask task) {
        if (StringUtils.isEmpty(runTag) || task == null) {
            return;
        }
        task.setTag(runTag);
        task.execute();
    }

    /**
     * @param tag 启动标识
     * @describe 取消任务
     */
    public static void cancelTask(final String tag) {
        if (StringUtils.isEmpty(tag)) {
            return;
        }
        List<AsyncTask> taskList = taskMap.get(tag);
        if (taskList != null) {
            for (AsyncTask task : taskList) {
                if (!task.isCancelled()) {
                    // Passing true interrupts the worker thread if the task is already running.
                    task.cancel(true);
                }
            }
        }
    }

    /**
     * Drops a finished or cancelled task from its tag, and the tag once none of its tasks is left,
     * so cancelTask still reaches the others.
     */
    private static void removeTask(String tag, AsyncTask task) {
        List<AsyncTask> taskList = taskMap.get(tag);
        if (taskList != null) {
            taskList.remove(task);
            if (taskList.isEmpty()) taskMap.remove(tag);
        }
    }

    /**
     * @param <Result> 任务结果对象
     */
    @Deprecated
    public abstract static class Task<Result> extends AsyncTask<Object, Void, Result> {

        private String tag;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Registered here because onPreExecute runs inside execute() on the calling thread, so
            // cancelTask can find the task as soon as it starts.
            List<AsyncTask> taskList = taskMap.get(tag);
            if (taskList == null) {
                taskList = new ArrayList<AsyncTask>();
                taskList.add(this);
                taskMap.put(tag, taskList);
            } else {
                taskList.add(this);
            }
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            removeTask(tag, this);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            removeTask(tag, this);
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

    /**
     * @param <Result> 任务结果对象
     * @param <T>      绑定至视图
     * @describe 绑定至视图的异步任务
     */
    public static abstract class ViewTask<T, Result> extends AsyncTask<Object, Void, Result> {

        private String tag;
        /**
         * Held weakly so a pending task does not keep the view alive. If the view was collected or
         * null was passed, the view callbacks are skipped.
         */
        private WeakReference<T> viewWeakReference;

        public ViewTask(T view) {
            if (view != null) {
                viewWeakReference = new WeakReference<T>(view);
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            List<AsyncTask> taskList = taskMap.get(tag);
            if (taskList == null) {
                taskList = new ArrayList<AsyncTask>();
                taskList.add(this);
                taskMap.put(tag, taskList);
            } else {
                taskList.add(this);
            }
            if (viewWeakReference != null) {
                T view = viewWeakReference.get();
                if (view != null) {
                    onPrepareView(view);
                }
            }
        }

        @Override
        protected final void onPostExecute(Result result) {
            super.onPostExecute(result);
            removeTask(tag, this);
            if (viewWeakReference != null) {
                T view = viewWeakReference.get();
                if (view != null) {
                    onPostExecute(view, result);
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            removeTask(tag, this);
        }

        /**
         * @param view 视图对象
         * @describe 在主线程里准备视图
         */
        protected void onPrepareView(T view) {

        }

        /**
         * @param view   视图对象
         * @param result 任务结果对象
         * @describe 执行后在主线程里执行，用于对视图的最终更新
         */
        protected void onPostExecute(T view, Result result) {

        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

}
