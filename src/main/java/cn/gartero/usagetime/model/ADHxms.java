/*
 * Holds a response with a message string mn, an int status st and a gs list of ADGameInfo entries,
 * following the sample in the field comment.
 */
package cn.gartero.usagetime.model;

import java.util.List;

public class ADHxms {

    /**
     * {
     * 　　"mn":"成功",
     * 　　"st":1,
     * "gs":{...}
     * }
     */

    private String mn;
    private int st;

    /**
     * Stays null when the key is absent, so callers must check before iterating.
     */
    private List<ADGameInfo> gs;

    public List<ADGameInfo> getGs() {
        return gs;
    }

    public String getMn() {
        return mn;
    }

    public int getSt() {
        return st;
    }

    public void setGs(List<ADGameInfo> gs) {
        this.gs = gs;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public void setSt(int st) {
        this.st = st;
    }

    @Override
    public String toString() {
        // The gs part relies on the list's toString, which calls ADGameInfo.toString for each
        // entry.
        return "Hxms{" +
                "mn='" + mn + '\'' +
                ", st=" + st +
                ", gs=" + gs +
                '}';
    }
}
