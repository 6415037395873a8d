/*
 * Holds one background choice: the same id, version, name and URL fields as BgModel, plus an
 * isChoose flag and an int index.
 */
package cn.gartero.usagetime.model;

public class MainBgModel {
    private int id;
    private int version;
    private String bgName;
    private String bgPreViewUrl;
    private String bgSrcUrl;
    /**
     * Defaults to false; the two-argument constructor sets it along with id.
     */
    private boolean isChoose;
    /**
     * Plain int, 0 until setIndex runs; nothing here keeps it in line with a list position.
     */
    private int index;

    public MainBgModel() {
    }

    /**
     * Sets only id and the chosen flag; the name and URLs stay null and version and index stay 0.
     */
    public MainBgModel(int id, boolean isChoose) {
        this.id = id;
        this.isChoose = isChoose;
    }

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

    public int getIndex() {
        return index;
    }

    public int getVersion() {
        return version;
    }

    public boolean isChoose() {
        return isChoose;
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

    /**
     * The field is isChoose, but its accessors are isChoose() and setChoose().
     */
    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * "id": 0, "version": 0, "bgName": "string", "bgPreViewUrl": "string", "bgSrcUrl": "string"
     */

}
