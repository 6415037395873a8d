/*
 * Holds invite details for one user id: an invite code, the current invite count, the rule text
 * and a target count.
 */
package cn.gartero.usagetime.model;

public class InviteInfoModel {
    private String inviteCode;
    /**
     * Nothing ties inviteNum to targetInviteNum; either is 0 when unset, and inviteNum may exceed
     * the target.
     */
    private int inviteNum;
    private String inviteRule;
    private int targetInviteNum;
    private String uid;

    public String getInviteCode() {
        return inviteCode;
    }

    public int getInviteNum() {
        return inviteNum;
    }

    public String getInviteRule() {
        return inviteRule;
    }

    public int getTargetInviteNum() {
        return targetInviteNum;
    }

    public String getUid() {
        return uid;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setInviteNum(int inviteNum) {
        this.inviteNum = inviteNum;
    }

    public void setInviteRule(String inviteRule) {
        this.inviteRule = inviteRule;
    }

    public void setTargetInviteNum(int targetInviteNum) {
        this.targetInviteNum = targetInviteNum;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
