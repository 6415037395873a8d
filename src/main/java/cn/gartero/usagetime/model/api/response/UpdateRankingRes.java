package cn.gartero.usagetime.model.api.response;

import cn.gartero.usagetime.model.RankModel;

import java.util.List;

/**
 * Bundles a list of RankModel entries with a description, a label and a label colour string, plus
 * two counts, rankNum and totalNum. Every field is set independently through its setter.
 */
public class UpdateRankingRes {
    private List<RankModel> rankModels;
    private String desc;
    private String label;
    /**
     * Kept as a plain String; this class does not parse or check its format.
     */
    private String labelColor;
    /**
     * rankNum and totalNum are plain ints with no check tying them to each other or to the size of
     * rankModels.
     */
    private int rankNum;
    private int totalNum;

    public String getDesc() {
        return desc;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelColor() {
        return labelColor;
    }

    public List<RankModel> getRankModels() {
        return rankModels;
    }

    public int getRankNum() {
        return rankNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }

    public void setRankModels(List<RankModel> rankModels) {
        this.rankModels = rankModels;
    }

    public void setRankNum(int rankNum) {
        this.rankNum = rankNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }
}
