/*
 * Pairs a package name with a boolean saying whether that package is filtered.
 */
package cn.gartero.usagetime.model;

public class FilterModel {

    public FilterModel(String pkgName, boolean isFilter) {
        this.pkgName = pkgName;
        this.isFilter = isFilter;
    }

    private String pkgName;

    private boolean isFilter;

    public String getPkgName() {
        return pkgName;
    }

    public boolean isFilter() {
        return isFilter;
    }

    /**
     * The boolean field is isFilter, but its accessors are isFilter() and setFilter().
     */
    public void setFilter(boolean filter) {
        isFilter = filter;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
