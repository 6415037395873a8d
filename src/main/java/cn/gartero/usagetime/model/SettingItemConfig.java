package cn.gartero.usagetime.model;

/**
 * The extra settings row given by the remote config.
 */
public class SettingItemConfig {
    private String desc;
    private String url;

    public SettingItemConfig() {
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
