/*
 * Holds the list of rank entries that one ranking request returns; the list stays null until it is
 * set.
 */
package cn.gartero.usagetime.model.api.response;

import cn.gartero.usagetime.model.RankModel;

import java.util.List;

/**
 * One page of the ranking list.
 */
public class TopRankingRes {
    private List<RankModel> rankModels;

    public TopRankingRes() {
    }

    public List<RankModel> getRankModels() {
        return rankModels;
    }

    public void setRankModels(List<RankModel> rankModels) {
        this.rankModels = rankModels;
    }

}
