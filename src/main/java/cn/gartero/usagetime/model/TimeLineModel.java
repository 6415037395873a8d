/*
 * One segment of a timeline: a type (LONG_TYPE 1 or SHORT_TYPE 2), a start time, one entry for the
 * start and a list of entries. The nested Entry pairs a package name with a long usage time. Entry
 * compares and hashes by package name alone, so lists and sets treat two entries for the same
 * package as one.
 */
package cn.gartero.usagetime.model;

import java.util.List;
import java.util.Objects;

public class TimeLineModel {

    /**
     * Values for the type field, matching the 1/2 note on that field.
     */
    public static int LONG_TYPE = 1;
    public static int SHORT_TYPE = 2;

    /**
     * 1: 长条 2: 短条
     */
    private int type;


    /**
     * 该时间段开始时间点
     */
    private long startTime;

    /**
     * 开始时间所占条形值
     */
    private Entry entry;

    private List<Entry> entries;

    /**
     * Leaves type at 0, which is neither LONG_TYPE nor SHORT_TYPE, until setType runs.
     */
    public TimeLineModel() {
    }

    public TimeLineModel(int type) {
        this.type = type;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public Entry getEntry() {
        return entry;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getType() {
        return type;
    }

    public void setEntries(List<Entry> entries) {
        this.entries = entries;
    }

    public void setEntry(Entry entry) {
        this.entry = entry;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "TimeLineModel{" +
                "type=" + type +
                ", startTime=" + startTime +
                ", entry=" + entry +
                ", entries=" + entries +
                '}';
    }

    /**
     * Entries with the same package name are equal whatever their usage time, so List.indexOf or
     * contains finds an existing entry for a package.
     */
    public static class Entry {

        /**
         * 包名
         */
        private String pkgName;

        /**
         * 使用时长
         */
        private long usagetime;

        public String getPkgName() {
            return pkgName;
        }

        public long getUsagetime() {
            return usagetime;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public void setUsagetime(long usagetime) {
            this.usagetime = usagetime;
        }

        @Override
        public String toString() {
            return "Entry{" +
                    "usagetime=" + usagetime +
                    ", pkgName='" + pkgName + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // getClass rather than instanceof, so an Entry never equals an instance of a subclass.
            if (o == null || getClass() != o.getClass()) return false;
            Entry entry = (Entry) o;
            // Objects.equals handles null, so two entries with null package names are equal; e.g.
            // {a, 10} equals {a, 99}.
            return Objects.equals(pkgName, entry.pkgName);
        }

        @Override
        public int hashCode() {
            // Hashes only pkgName, in line with equals; for pkgName "a" this is 31 + 97 = 128, and
            // for null it is 31.
            return Objects.hash(pkgName);
        }
    }
}
