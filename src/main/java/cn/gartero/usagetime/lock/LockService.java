/*
 * Stores and reads lock records through a process-wide singleton. recordLock inserts through the
 * application's greenDAO session. getLockRecords pages through the LOCK_MODEL table newest first
 * using raw SQL, and clearAllData deletes every row through the same DAO.
 */
package cn.gartero.usagetime.lock;

import android.database.Cursor;

import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.db.UsageDBOpenHelper;
import cn.gartero.usagetime.model.LockModel;
import cn.gartero.wxhlib.logger.MyLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;

public class LockService {
    private LockService() {
    }
    /**
     * The holder class loads on the first getInstance call, which creates the single instance
     * lazily.
     */
    private static class SingletonHelper {
        private static final LockService INSTANCE = new LockService();
    }

    public static LockService getInstance() {
        return SingletonHelper.INSTANCE;
    }

    //记录锁机记录
    public void recordLock(long startLockTime, int lockTime) {
        LockModel lockModel = new LockModel();
        lockModel.setStartLockTime(startLockTime);
        lockModel.setLockTime(lockTime);
        UsageTimeApplication.getInstance().getDaoSession().getLockModelDao().insert(lockModel);
    }

    /**
     * Rows per page in getLockRecords.
     */
    private static final int PAGE_COUNT = 20;

    public List<LockModel> getLockRecords(int page) {
        MyLogger.i("LockService:page:" + page);
        List<LockModel> lockModels = new ArrayList<>();
        // Opens its own helper on the database usage-db for each call, instead of using the DAO
        // session.
        UsageDBOpenHelper helper = new UsageDBOpenHelper(UsageTimeApplication.getInstance(), "usage-db");
        Database db = helper.getWritableDb();
        // The offset is page times 20: page 0 returns the 20 newest rows by _id, and page 2 skips
        // the 40 newest and returns the next 20. A page past the end returns an empty list.
        try (Cursor cursor = db.rawQuery("select * from LOCK_MODEL order by _id desc limit ?, ?", new String[]{page * PAGE_COUNT + "", PAGE_COUNT + ""})) {
            while (cursor.moveToNext()) {
                LockModel lockModel = new LockModel();
                lockModel.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                lockModel.setStartLockTime(cursor.getLong(cursor.getColumnIndex("START_LOCK_TIME")));
                lockModel.setLockTime(cursor.getInt(cursor.getColumnIndex("LOCK_TIME")));
                lockModels.add(lockModel);
            }
        } finally {
            // Try-with-resources closes the cursor before this finally closes the database.
            db.close();
        }
        return lockModels;
    }

    public void clearAllData() {
        UsageTimeApplication.getInstance().getDaoSession().getLockModelDao().deleteAll();
    }
}
