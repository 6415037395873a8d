/*
 * Holds one background entry with an id, a version, a name, and preview and source URL strings,
 * one field for each key in the sample at the end of the class.
 */
package cn.gartero.usagetime.model;

public class BgModel {
    /**
     * Field names match the sample keys one to one, so renaming a field stops it matching its key;
     * unset ints are 0 and unset strings null.
     */
    private int id;
    private int version;
    private String bgName;
    private String bgPreViewUrl;
    private String bgSrcUrl;

    public String getBgName() {
        return bgName;
    }

    public String getBgPreViewUrl() {
        return bgPreViewUrl;
    }

    public String getBgSrcUrl() {
        return bgSrcUrl;
    }

    public int getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public void setBgName(String bgName) {
        this.bgName = bgName;
    }

    public void setBgPreViewUrl(String bgPreViewUrl) {
        this.bgPreViewUrl = bgPreViewUrl;
    }

    public void setBgSrcUrl(String bgSrcUrl) {
        this.bgSrcUrl = bgSrcUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * "id": 0,
     * "version": 0,
     * "bgName": "string",
     * "bgPreViewUrl": "string",
     * "bgSrcUrl": "string"
     */

}
