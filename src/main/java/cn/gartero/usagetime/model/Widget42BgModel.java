package cn.gartero.usagetime.model;

/**
 * Pairs an int res value with a chosen flag; both can be changed through setters, so a list of
 * these can update its selection in place.
 */
public class Widget42BgModel {

    private int res;
    private boolean isChoose;

    public Widget42BgModel(int res, boolean isChoose) {
        this.res = res;
        this.isChoose = isChoose;
    }

    public int getRes() {
        return res;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public void setRes(int res) {
        this.res = res;
    }
}
