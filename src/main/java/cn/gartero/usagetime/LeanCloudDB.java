/*
 * Groups key-name constants by record kind: shared version and uid fields, app-info fields plus a
 * table name, and advice fields. All are implicitly public static final interface fields.
 */
package cn.gartero.usagetime;

public class LeanCloudDB {
    public interface Common {
        String InternalVersionCode = "internalVersionCode";
        String VersionCode = "versionCode";
        String VersionName = "versionName";
        String Uid = "usagetime_uid";
    }

    public interface AppInfo {
        String appName = "appName";
        String commentStar = "commentStar";
        String pkgName = "pkgName";
        String classStr = "classStr";
        String author = "author";

        String table = "appInfo";
    }

    public interface Advice {
        String content = "content";
        String tel = "tel";
    }
}
