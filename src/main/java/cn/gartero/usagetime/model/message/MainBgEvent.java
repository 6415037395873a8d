/*
 * Holds one MainBgModel, set through the constructor or the setter and read back as is; the
 * no-argument constructor leaves it null.
 */
package cn.gartero.usagetime.model.message;

import cn.gartero.usagetime.model.MainBgModel;

public class MainBgEvent {
    private MainBgModel mainBgModel;

    public MainBgEvent() {
    }

    public MainBgEvent(MainBgModel mainBgModel) {
        this.mainBgModel = mainBgModel;
    }

    public MainBgModel getMainBgModel() {
        return mainBgModel;
    }

    public void setMainBgModel(MainBgModel mainBgModel) {
        this.mainBgModel = mainBgModel;
    }
}
