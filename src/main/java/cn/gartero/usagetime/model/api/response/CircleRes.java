package cn.gartero.usagetime.model.api.response;

import cn.gartero.usagetime.model.CircleModel;

import java.util.List;

/**
 * Carries a list of CircleModel entries with a hasNext flag. hasNext defaults to false and the
 * list stays null until set, so readers should allow for a null list.
 */
public class CircleRes {
    private boolean hasNext;
    private List<CircleModel> circleModels;

    public List<CircleModel> getCircleModels() {
        return circleModels;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setCircleModels(List<CircleModel> circleModels) {
        this.circleModels = circleModels;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }
}
