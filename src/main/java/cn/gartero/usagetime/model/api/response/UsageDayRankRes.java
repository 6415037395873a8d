package cn.gartero.usagetime.model.api.response;

import cn.gartero.usagetime.model.UsageDayRankModel;

import java.util.List;

/**
 * Carries a list of UsageDayRankModel entries with a hasNext flag; hasNext is false and the list
 * is null until their setters assign them.
 */
public class UsageDayRankRes {
    private boolean hasNext;
    private List<UsageDayRankModel> rankModels;

    public List<UsageDayRankModel> getRankModels() {
        return rankModels;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public void setRankModels(List<UsageDayRankModel> rankModels) {
        this.rankModels = rankModels;
    }
}
