/*
 * Looks up this app's own package through the PackageManager to report its version name, and turns
 * a failed lookup or a null name into an empty string.
 */
package com.fenvimex.microcar.tools;

import android.content.Context;
import android.content.pm.PackageManager;

public class APPUtil {

    /**
     * 当前安装包的 versionName, 取不到时返回空字符串。
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
