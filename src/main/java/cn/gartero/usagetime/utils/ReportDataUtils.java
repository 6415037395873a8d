/*
 * Uploads yesterday's usage data once per day per device. reportUsageTime checks the upload
 * setting and a per-day preference flag, fetches a public key and saves it under
 * NetConstants.KEY_CUR_PUB_KEY. It then queues ReportUsageTimeTask and, when
 * Configs.configUploadEventData is set, ReportUsageEventTask. Each task reads from UsageStateDAO
 * in doInBackground and sends the result in onPostExecute. The usage time task sets the day's flag
 * to true only after both of its requests succeed, so later calls skip that day; the event task
 * only logs its outcome.
 */
package cn.gartero.usagetime.utils;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.api.UsageTimeApi;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.model.UEventModel;
import cn.gartero.usagetime.model.UsageDayModel;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.model.UserModel;
import cn.gartero.usagetime.model.api.ReportUEventModel;
import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.net.CallBack;
import cn.gartero.wxhlib.net.NetConstants;
import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.utils.UTTaskUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReportDataUtils {
    private static final String TAG = "ReportDataUtils";

    public static void reportUsageTime() {
        MyLogger.i(TAG, "reportUsageTime is called");
        // Runs when no configs are loaded or when isConfigUploadData() returns true; only a
        // non-null config that returns false stops the upload.
        if(!(UsageTimeApplication.curConfigs != null && !UsageTimeApplication.curConfigs.isConfigUploadData())) {
            // Derives yesterday: hour and minute are zeroed but seconds and milliseconds are kept,
            // then one day is subtracted, e.g. day D at 10:30:15 becomes day D-1 at 00:00:15, and
            // recordDateFormat turns that into the day's key.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.add(Calendar.DATE, -1);
            final String recordDateStr = UsageStateDAO.recordDateFormat.format(calendar.getTime());
            MyLogger.i(TAG, "recordDateStr:" + recordDateStr + UsageTimeApplication.getUUID());
            // The flag key is the date string followed by the device UUID, so each device keeps
            // its own record per day; a key never written reads as false and the day is reported.
            boolean isRecord = PreferenceUtils.getBooleanValue(recordDateStr + UsageTimeApplication.getUUID(), false);
            if (!isRecord) {
                // The key is fetched before any task is queued; if the fetch fails, nothing is
                // queued and the day stays unflagged, so the next call tries again.
                UsageTimeApi.getInstance().getPublicKey(UsageTimeApplication.getUUID(), new CallBack<String>() {
                    @Override
                    public void onFail(int errorCode, String msg) {
                        MyLogger.i(TAG, "getPublicKey is fail:" + msg);
                    }

                    @Override
                    public void onSuccess(String result) {
                        MyLogger.i(TAG, "getPublicKey is success");
                        // The key is stored before either task is queued, so it is already in
                        // place when they start.
                        PreferenceUtils.putString(NetConstants.KEY_CUR_PUB_KEY, result);
                        // recordDateStr is captured by this callback, so the task reports the same
                        // day whose flag was checked above.
                        UTTaskUtils.runTask(taskTag, new ReportUsageTimeTask(recordDateStr));
                        if(Configs.configUploadEventData) {
                            UTTaskUtils.runTask(taskTag, new ReportUsageEventTask());
                        }
                    }
                });
            } else {
                MyLogger.i(TAG, "reportUsageTime, recordDateStr:" + recordDateStr + UsageTimeApplication.getUUID() + " has record!");
            }
        } else {
            MyLogger.i(TAG, "reportUsageTime, config is false, will return!");
        }
    }

    /**
     * Both tasks are queued under this tag, which has the same value as TAG.
     */
    public static final String taskTag = TAG;
    /**
     * Reads the per-app stats for one day and uploads them twice: once as a single day total and
     * once as the full list.
     */
    static class ReportUsageTimeTask extends UTTaskUtils.Task {
        private String recordDate;

        public ReportUsageTimeTask(String recordDate) {
            this.recordDate = recordDate;
        }

        protected List<UsageStatsModel> queryUsageStats(Object[] params) {
            List<UsageStatsModel> usageStatsModels = UsageStateDAO.getInstance().getUsageStatsData(recordDate);
            return usageStatsModels;
        }

        /**
         * Sums getTotalTimeInFor over every model, e.g. 120, 300 and 45 give 465, and sends that
         * total with the date and the device UUID.
         */
        protected void reportUsageData(List<UsageStatsModel> usageStatsModelList) {
            super.onPostExecute(usageStatsModelList);
            int totalTime = 0;
            for (UsageStatsModel usageStatsModel : usageStatsModelList) {
                totalTime += usageStatsModel.getTotalTimeInFor();
            }
            UsageDayModel usageDayModel = new UsageDayModel();
            usageDayModel.setRecordDate(recordDate);
            usageDayModel.setTotalTime(totalTime);
            UserModel userModel = new UserModel();
            userModel.setUid(UsageTimeApplication.getUUID());
            // The two requests run independently and write the same flag: a failure of either
            // leaves false and the day is retried; only the second success sets true.
            final int[] successes = {0};
            UsageTimeApi.getInstance().reportUsageDayTime(userModel, usageDayModel, new CallBack() {
                @Override
                public void onFail(int errorCode, String msg) {
                    PreferenceUtils.putBoolean(recordDate + UsageTimeApplication.getUUID(), false);
                    MyLogger.i(TAG, "reportUsageDayTime is fail:" + msg);
                }

                @Override
                public void onSuccess(Object result) {
                    if (++successes[0] == 2) PreferenceUtils.putBoolean(recordDate + UsageTimeApplication.getUUID(), true);
                    MyLogger.i(TAG, "reportUsageDayTime is success");
                }
            });
            // Sends the unsummed list without waiting for the day-total request, so the two
            // callbacks can arrive in either order.
            UsageTimeApi.getInstance().reportUsageTime(usageStatsModelList, new CallBack() {
                @Override
                public void onFail(int errorCode, String msg) {
                    PreferenceUtils.putBoolean(recordDate + UsageTimeApplication.getUUID(), false);
                    MyLogger.i(TAG, "reportUsageTime is fail:" + msg);
                }

                @Override
                public void onSuccess(Object result) {
                    if (++successes[0] == 2) PreferenceUtils.putBoolean(recordDate + UsageTimeApplication.getUUID(), true);
                    MyLogger.i(TAG, "reportUsageTime is success");
                }
            });
        }

        /**
         * doInBackground and onPostExecute only forward to the two helpers, passing the query
         * result on as a plain object.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            return queryUsageStats(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The cast holds because doInBackground returns the list built by queryUsageStats.
            reportUsageData((List<UsageStatsModel>) o);
        }
    }

    /**
     * Uploads yesterday's raw usage events in one request labelled with yesterday's date; it takes
     * no date argument and derives the day itself.
     */
    static class ReportUsageEventTask extends UTTaskUtils.Task {
        protected List<UEventModel> queryUsageEvents(Object[] params) {
            // Zeroing all four time fields before going back a day gives the exact start of
            // yesterday, e.g. day D at 10:30:15.250 becomes day D-1 at 00:00:00.000.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.DATE, -1);
            // The window runs from 00:00:00.000 to 23:59:59.999 of yesterday.
            long startTime = calendar.getTimeInMillis();
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            long endTime = calendar.getTimeInMillis();

            List<UEventModel> usageStatsModels = UsageStateDAO.getInstance().getUsageEvent(startTime, endTime);
            return usageStatsModels;
        }

        protected void reportUsageEvents(List<UEventModel> eventModels) {
            super.onPostExecute(eventModels);

            // The label is derived with the same steps as in reportUsageTime, using the clock at
            // send time.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.add(Calendar.DATE, -1);

            String recordData = UsageStateDAO.recordDateFormat.format(calendar.getTime());

            ReportUEventModel reportUEventModel = new ReportUEventModel();
            reportUEventModel.setRecordDate(recordData);
            reportUEventModel.setEventModels(eventModels);

            // The outcome is only logged and no preference flag is written, so event uploads have
            // no effect on whether the day is reported again.
            UsageTimeApi.getInstance().reportUsageEvent(reportUEventModel, new CallBack() {
                @Override
                public void onFail(int errorCode, String msg) {
                    MyLogger.i(TAG, "ReportUsageEventTask is fail:" + msg);
                }

                @Override
                public void onSuccess(Object result) {
                    MyLogger.i(TAG, "ReportUsageEventTask is success");
                }
            });

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return queryUsageEvents(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            reportUsageEvents((List<UEventModel>) o);
        }
    }
}
