/*
 * App-information helper; the version name comes from PackageUtils.getPackageInfo, which looks up
 * the app's own package through AppContext.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppUtils {

    /**
     * The versionName of this app's package; an empty string if it cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = PackageUtils.getPackageInfo();
        return info == null ? "" : info.versionName;
    }
}
