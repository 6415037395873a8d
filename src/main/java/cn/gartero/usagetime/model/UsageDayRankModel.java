/*
 * Pairs one UserModel with one UsageDayModel so both travel together; either reference stays null
 * until its setter is called.
 */
package cn.gartero.usagetime.model;

/**
 * 包含当天使用时长和user信息
 */
public class UsageDayRankModel {

    private UserModel userModel;
    private UsageDayModel dayModel;

    public UsageDayModel getDayModel() {
        return dayModel;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setDayModel(UsageDayModel dayModel) {
        this.dayModel = dayModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }
}
