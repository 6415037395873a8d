/*
 * Holds configuration values as plain fields with getters and setters. These are the int switches
 * for the two register options, invite and reward, the invite-task and upload booleans, the two
 * protocol URL strings, the ad setting and showHXGame, and two fields named ss and aa. The
 * AD_CONFIG_ constants name two values that adConfig can be compared against, but nothing in the
 * class enforces them.
 */
package cn.gartero.usagetime.model.api.response;

public class ConfigRes {
    /**使用admob广告*/
    public static final int AD_CONFIG_SHOW_ADMOB = 1;
    /**
     * Counterpart to AD_CONFIG_SHOW_ADMOB, naming adConfig value 2.
     */
    public static final int AD_CONFIG_SHOW_HX = 2;

    private int phoneRegisterEnable;
    private int weChatRegisterEnable;
    /**
     * The accessors drop the is prefix: isCompleteInviteTask() reads this field and
     * setCompleteInviteTask() writes it.
     */
    private boolean isCompleteInviteTask;
    /**
     * The enable settings are ints, not booleans, and this class gives no meaning to particular
     * values.
     */
    private int inviteEnable;
    private int rewardEnable;

    private boolean configUploadData;

    /**
     * Starts at 0 unless setSs assigns it.
     */
    private int ss = 0;

    private int showHXGame;

    private String privacyProtocolUrl;
    private String userProtocolUrl;

    private int adConfig;

    /**
     * Starts at -1, not 0, unless setAa assigns it.
     */
    private long aa = -1;

    public long getAa() {
        return aa;
    }

    public int getAdConfig() {
        return adConfig;
    }

    public int getInviteEnable() {
        return inviteEnable;
    }

    public int getPhoneRegisterEnable() {
        return phoneRegisterEnable;
    }

    public String getPrivacyProtocolUrl() {
        return privacyProtocolUrl;
    }

    public int getRewardEnable() {
        return rewardEnable;
    }

    public int getShowHXGame() {
        return showHXGame;
    }

    public int getSs() {
        return ss;
    }

    public String getUserProtocolUrl() {
        return userProtocolUrl;
    }

    public int getWeChatRegisterEnable() {
        return weChatRegisterEnable;
    }

    public boolean isCompleteInviteTask() {
        return isCompleteInviteTask;
    }

    public boolean isConfigUploadData() {
        return configUploadData;
    }

    public void setAa(long aa) {
        this.aa = aa;
    }

    public void setAdConfig(int adConfig) {
        this.adConfig = adConfig;
    }

    public void setCompleteInviteTask(boolean completeInviteTask) {
        isCompleteInviteTask = completeInviteTask;
    }

    public void setConfigUploadData(boolean configUploadData) {
        this.configUploadData = configUploadData;
    }

    public void setInviteEnable(int inviteEnable) {
        this.inviteEnable = inviteEnable;
    }

    public void setPhoneRegisterEnable(int phoneRegisterEnable) {
        this.phoneRegisterEnable = phoneRegisterEnable;
    }

    public void setPrivacyProtocolUrl(String privacyProtocolUrl) {
        this.privacyProtocolUrl = privacyProtocolUrl;
    }

    public void setRewardEnable(int rewardEnable) {
        this.rewardEnable = rewardEnable;
    }

    public void setShowHXGame(int showHXGame) {
        this.showHXGame = showHXGame;
    }

    public void setSs(int ss) {
        this.ss = ss;
    }

    public void setUserProtocolUrl(String userProtocolUrl) {
        this.userProtocolUrl = userProtocolUrl;
    }

    public void setWeChatRegisterEnable(int weChatRegisterEnable) {
        this.weChatRegisterEnable = weChatRegisterEnable;
    }

    /**
     * Lists only the first six settings; the URLs, adConfig, showHXGame, ss and aa do not appear.
     */
    @Override
    public String toString() {
        return "ConfigRes{" +
                "phoneRegisterEnable=" + phoneRegisterEnable +
                ", weChatRegisterEnable=" + weChatRegisterEnable +
                ", isCompleteInviteTask=" + isCompleteInviteTask +
                ", inviteEnable=" + inviteEnable +
                ", rewardEnable=" + rewardEnable +
                ", configUploadData=" + configUploadData +
                '}';
    }
}
