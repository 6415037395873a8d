/*
 * Entity that LockModelDao stores in the LOCK_MODEL table: a nullable Long id, a start time as a
 * long and a lock time as an int.
 */
package cn.gartero.usagetime.model;

public class LockModel {
    /**
     * Boxed so that null can mean not yet inserted; the DAO writes the generated row id back after
     * an insert.
     */
    private Long id;
    private long startLockTime;
    private int lockTime;

    public LockModel() {
    }

    /**
     * LockModelDao.readEntity calls this with the columns in order id, start lock time, lock time.
     */
    public LockModel(Long id, long startLockTime, int lockTime) {
        this.id = id;
        this.startLockTime = startLockTime;
        this.lockTime = lockTime;
    }

    public Long getId() {
        return id;
    }

    public int getLockTime() {
        return lockTime;
    }

    public long getStartLockTime() {
        return startLockTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLockTime(int lockTime) {
        this.lockTime = lockTime;
    }

    public void setStartLockTime(long startLockTime) {
        this.startLockTime = startLockTime;
    }
}
