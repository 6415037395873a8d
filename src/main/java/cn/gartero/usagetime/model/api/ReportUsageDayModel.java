/*
 * Pairs a UserModel with a UsageDayModel in one mutable holder; both start null, and nothing here
 * checks that the two belong together.
 */
package cn.gartero.usagetime.model.api;

import cn.gartero.usagetime.model.UsageDayModel;
import cn.gartero.usagetime.model.UserModel;

public class ReportUsageDayModel {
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
