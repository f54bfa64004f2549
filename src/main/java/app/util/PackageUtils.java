/*
 * Looks up the app's own PackageInfo through the application context held by AppContext.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import me.pellera.android.app.AppContext;

public class PackageUtils {

    /**
     * The app's own package info, or null when the package manager cannot give it.
     */
    public static PackageInfo getPackageInfo() {
        Context context = AppContext.getInstance().getContext();
        try {
            // Flags 0 asks for the basic info only, such as versionName, without activities or
            // permissions.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
