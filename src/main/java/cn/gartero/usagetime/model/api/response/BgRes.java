package cn.gartero.usagetime.model.api.response;

import cn.gartero.usagetime.model.MainBgModel;

import java.util.List;

/**
 * Wraps a list of MainBgModel entries; the list stays null until setBgModels assigns it.
 */
public class BgRes {
    private List<MainBgModel> bgModels;

    public List<MainBgModel> getBgModels() {
        return bgModels;
    }

    public void setBgModels(List<MainBgModel> bgModels) {
        this.bgModels = bgModels;
    }
}
