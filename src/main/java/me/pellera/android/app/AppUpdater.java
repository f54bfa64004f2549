/*
 * Decides whether to offer an app update and shows the offer. checkForUpdate stops unless the
 * configured AppVersion and the installed PackageInfo both exist, the remote version code is above
 * the installed one, and it is also above the code stored under
 * "update_cancelled_app_version_code"; only then does showUpdateDialog open. Choosing later stores
 * the offered code under that key, so the same version is not offered again. Choosing update opens
 * the version's URL through an ACTION_VIEW intent.
 */
package me.pellera.android.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.dialog.ConfirmDialog;
import property.PropertyManager;
import app.util.PackageUtils;
import me.pellera.android.R;

public class AppUpdater {
    private static AppUpdater instance = null;

    private AppUpdater() {
    }

    public static AppUpdater getInstance() {
        // The instance is created lazily on the first call; the second null check inside the lock
        // stops a thread that waited on the lock from building another instance.
        if (instance == null) {
            synchronized (AppUpdater.class) {
                if (instance == null) {
                    instance = new AppUpdater();
                }
            }
        }
        return instance;
    }

    private void showUpdateDialog(final Context context, final AppVersion av) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.getTitleView().setText("检测到新的版本\n\n" + av.getDescription());
        TextView btn = dialog.getLeftView();
        btn.setText(R.string.action_later);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PropertyManager.getInstance().setValue("update_cancelled_app_version_code", Integer.toString(av.getVersionCode()));
            }
        });
        btn = dialog.getRightView();
        btn.setText(R.string.action_update);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(av.getUrl()));
                context.startActivity(intent);
            }
        });
        // With cancel disabled, back presses and outside taps do not close the dialog, so it only
        // goes away through one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void checkForUpdate(final Context context) {
        final AppVersion av = AppConfig.getInstance().getAppVersionConfig();
        if (av == null) {
            return;
        }
        PackageInfo pi = PackageUtils.getPackageInfo();
        if (pi == null) {
            return;
        }
        if (pi.versionCode >= av.getVersionCode()) {
            // The installed version is already up to date
            return;
        }
        // Stays 0 when the property is missing or not a number, because any parse error is
        // swallowed. For example, a stored "57" blocks an offer of 57 but not one of 58.
        int cancelledVersionCode = 0;
        try {
            cancelledVersionCode = Integer.parseInt(PropertyManager.getInstance().getValue("update_cancelled_app_version_code"));
        } catch (Throwable t) {
        }
        if (cancelledVersionCode >= av.getVersionCode()) {
            // The app version has been cancelled before
            return;
        }
        showUpdateDialog(context, av);
    }
}
