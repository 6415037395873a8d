/*
 * Plain holder for one game entry in the gs list of ADHxms, with two int values (gd, gun) and four
 * strings (gbu, giu, gn, gu) named after the keys in the sample below. Nothing is validated, so
 * unset strings stay null and unset ints stay 0.
 */
package cn.gartero.usagetime.model;

public class ADGameInfo {

    /**
     * {
     * "gd":2,
     * 　　"gn":"游戏2",
     * "gu":"...",
     * "giu":"...",
     * "gbu":"...",
     * "gun":1000
     * }
     */
    private int gd;
    /**
     * Fields keep the exact key names of the sample object, so renaming one stops it matching its
     * key.
     */
    private String gbu;
    private String giu;
    private String gn;
    private String gu;
    private int gun;

    public String getGbu() {
        return gbu;
    }

    public int getGd() {
        return gd;
    }

    public String getGiu() {
        return giu;
    }

    public String getGn() {
        return gn;
    }

    public String getGu() {
        return gu;
    }

    public int getGun() {
        return gun;
    }

    public void setGbu(String gbu) {
        this.gbu = gbu;
    }

    public void setGd(int gd) {
        this.gd = gd;
    }

    public void setGiu(String giu) {
        this.giu = giu;
    }

    public void setGn(String gn) {
        this.gn = gn;
    }

    public void setGu(String gu) {
        this.gu = gu;
    }

    public void setGun(int gun) {
        this.gun = gun;
    }

    @Override
    public String toString() {
        // The text is labelled GameInfo and lists fields in the sample's key order, not in
        // declaration order.
        return "GameInfo{" +
                "gd=" + gd +
                ", gn='" + gn + '\'' +
                ", gu='" + gu + '\'' +
                ", giu='" + giu + '\'' +
                ", gbu='" + gbu + '\'' +
                ", gun=" + gun +
                '}';
    }
}
