/*
 * Holds one post for display. It carries a list of image strings, an int type, comment and praise
 * counts, text content, label and rank strings, a phone type string and the author's UserModel.
 * Nothing is validated or derived: lists and strings stay null and counts stay 0 until their
 * setters run.
 */
package cn.gartero.usagetime.model;

import java.util.List;

public class CircleModel {
    /**
     * Null until set; callers must check before reading its size.
     */
    private List<String> circleImg;
    /**
     * Plain int; the meaning of each value is not defined in this class.
     */
    private int circleType;
    private int commentNum;
    private String content;
    private String labelStr;
    private String phoneType;
    private int praiseNum;
    private String rankStr;
    /**
     * Nested author object, null when not set, so callers must check before reading user fields.
     */
    private UserModel userModel;

    public List<String> getCircleImg() {
        return circleImg;
    }

    public int getCircleType() {
        return circleType;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getContent() {
        return content;
    }

    public String getLabelStr() {
        return labelStr;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public String getRankStr() {
        return rankStr;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setCircleImg(List<String> circleImg) {
        this.circleImg = circleImg;
    }

    public void setCircleType(int circleType) {
        this.circleType = circleType;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLabelStr(String labelStr) {
        this.labelStr = labelStr;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public void setRankStr(String rankStr) {
        this.rankStr = rankStr;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }
}
