/*
 * Holds settings for a share entry: a share type, description, title, a share image URL, a share
 * URL and a plain URL, one field for each key in the sample at the end of the class.
 */
package cn.gartero.usagetime.model;

public class MainRightBottomConfig {
    /**
     * Starts at 1, the same value as the sample, so shareType stays 1 when setShareType is never
     * called; all the strings start null.
     */
    private int shareType = 1;
    private String desc;
    private String title;
    private String shareImgUrl;
    /**
     * shareUrl and url are separate fields with no link between them here; either may be null on
     * its own.
     */
    private String shareUrl;
    private String url;

    public String getDesc() {
        return desc;
    }

    public String getShareImgUrl() {
        return shareImgUrl;
    }

    public int getShareType() {
        return shareType;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setShareImgUrl(String shareImgUrl) {
        this.shareImgUrl = shareImgUrl;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * "shareType": 1,
     * "desc": "string",
     * "shareImgUrl": "string",
     * "shareUrl": "string",
     * "title": "string",
     * "url": "string"
     */

}
