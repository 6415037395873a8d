/*
 * Runs the check on a new background thread and reports back through a listener: onSyncStart is
 * called on the caller's thread, then success or error, then end, each posted through WxhHandler.
 * One shared instance serves all callers.
 */
package cn.gartero.usagetime.utils;

import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.api.UsageTimeApi;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.model.UsageDayModel;
import cn.gartero.usagetime.model.UserModel;
import cn.gartero.usagetime.model.api.response.SyncUsageDayRes;
import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.net.CallBack;
import cn.gartero.wxhlib.utils.WxhHandler;

import java.util.Calendar;

/**
 * Brings the server's day totals in line with this device: each of the last seven days before
 * today that the server has no record of, and that has usage here, is reported to it.
 */
public class SyncDataUtils {
    /**
     * The only error type passed to onSyncError here, used for any exception thrown during the
     * loop.
     */
    public static final int ERROR_NET = 1;
    private static final int SYNC_DAYS = 7;
    private static final SyncDataUtils instance = new SyncDataUtils();

    public static SyncDataUtils getInstance() {
        return instance;
    }

    public void syncData(SyncDataListener listener) {
        listener.onSyncStart();
        new Thread(() -> {
            try {
                Calendar day = Calendar.getInstance();
                // day starts at now and moves back one day before each check, so the days checked
                // run from yesterday back to seven days ago.
                for (int i = 0; i < SYNC_DAYS; i++) {
                    day.add(Calendar.DATE, -1);
                    SyncUsageDayRes res = UsageTimeApi.getInstance().syncUsageDay(day.getTimeInMillis());
                    String dateStr = UsageStateDAO.recordDateFormat.format(day.getTime());
                    long localTime = UsageStateDAO.getInstance().getTotalTime(dateStr);
                    // A day is reported only when the server has nothing for it (no reply or a
                    // zero total) and the device recorded some use; for example, a server total of
                    // 0 and a local total of 3600000 sends that day.
                    if ((res == null || res.getTotalNum() == 0) && localTime > 0) {
                        reportDay(dateStr, localTime);
                    }
                }
                WxhHandler.post(listener::onSyncSuccess);
            } catch (Exception e) {
                MyLogger.e(e);
                WxhHandler.post(() -> listener.onSyncError(ERROR_NET, e));
            }
            // onSyncEnd follows either outcome.
            WxhHandler.post(listener::onSyncEnd);
        }).start();
    }

    /**
     * Sends only the device's uid with the day; the outcome goes only to the log and never to the
     * listener.
     */
    private void reportDay(String dateStr, long totalTime) {
        UsageDayModel dayModel = new UsageDayModel();
        dayModel.setRecordDate(dateStr);
        dayModel.setTotalTime((int) totalTime);
        UserModel userModel = new UserModel();
        userModel.setUid(UsageTimeApplication.getUUID());
        UsageTimeApi.getInstance().reportUsageDayTime(userModel, dayModel, new CallBack() {
            @Override
            public void onSuccess(Object result) {
                MyLogger.i("SyncDataUtils", "reported " + dateStr);
            }

            @Override
            public void onFail(int errorCode, String message) {
                MyLogger.i("SyncDataUtils", "report " + dateStr + " failed: " + message);
            }
        });
    }

    public interface SyncDataListener {
        void onSyncStart();

        void onSyncError(int errorType, Exception e);

        void onSyncEnd();

        void onSyncSuccess();
    }
}
