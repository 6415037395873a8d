/*
 * Holds one selectable option: an int value, a display description and a selected flag sel.
 */
package cn.gartero.usagetime.model;

public class HistoryDateModel {
    /**
     * sel defaults to false, so a new option starts unselected.
     */
    private int value;
    private String desc;
    private boolean sel;

    public String getDesc() {
        return desc;
    }

    public int getValue() {
        return value;
    }

    public boolean isSel() {
        return sel;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
