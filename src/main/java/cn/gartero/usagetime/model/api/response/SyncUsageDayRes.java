/*
 * Carries a list of UsageDayModel records plus a totalNum count. totalNum is stored separately
 * from the list and is not derived from its size.
 */
package cn.gartero.usagetime.model.api.response;

import cn.gartero.usagetime.model.UsageDayModel;

import java.util.List;

public class SyncUsageDayRes {
    private List<UsageDayModel> usageDayModels;
    private int totalNum;

    public int getTotalNum() {
        return totalNum;
    }

    public List<UsageDayModel> getUsageDayModels() {
        return usageDayModels;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setUsageDayModels(List<UsageDayModel> usageDayModels) {
        this.usageDayModels = usageDayModels;
    }
}
