/*
 * Checks a set of runtime permissions against the application context, asks the current activity
 * for the missing ones, and reports granted and denied lists to one callback. Only one request is
 * tracked in pending, and each new request replaces it. When nothing is missing, the callback
 * fires synchronously inside requestPermissions. Otherwise the host must forward the system result
 * to onRequestPermissionsResult, which moves newly granted names across and then finishes.
 */
package permission;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.pellera.android.app.PelleRaApplication;

public class PermissionManager {
    /**
     * Set by requestPermissions and cleared by finishRequest; onRequestPermissionsResult reads it
     * without a null check.
     */
    private PermissionRequest pending;
    private static PermissionManager instance;

    private PermissionManager() {
    }

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }

        return instance;
    }

    /**
     * Converts both lists to arrays and calls back, then clears pending even when there is no
     * callback.
     */
    private void finishRequest() {
        PermissionRequest request = pending;
        if (request.callback != null) {
            String[] granted = new String[request.granted.size()];
            String[] denied = new String[request.denied.size()];

            request.callback.onResult(request.granted.toArray(granted), request.denied.toArray(denied));
        }

        pending = null;
    }

    public void requestPermission(String permission, PermissionCallback callback) {
        requestPermissions(new String[]{permission}, callback);
    }

    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        PelleRaApplication application = PelleRaApplication.getInstance();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();

        for (String permission : permissions) {
            int status = ContextCompat.checkSelfPermission(application, permission);
            if (status == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }

        // The lists are stored before the system dialog is shown, because the later result is
        // merged into them.
        pending = new PermissionRequest(callback, granted, denied);

        if (denied.size() != 0) {
            String[] deniedArray = new String[denied.size()];
            // Only the permissions not yet granted are asked for; the result comes back with request code 1000
            ActivityCompat.requestPermissions(application.getCurrentActivity(), denied.toArray(deniedArray), 1000);
        } else {
            finishRequest();
        }
    }

    /**
     * Example: denied is [CAMERA, AUDIO], and the result grants CAMERA and refuses AUDIO. CAMERA
     * moves to granted and AUDIO stays denied. Names absent from the result also stay denied.
     */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        Iterator<String> iterator = pending.denied.iterator();
        String permission;

        while (iterator.hasNext()) {
            permission = iterator.next();

            for (int i = 0; i < permissions.length; i++) {
                // Matches by name rather than by position, since the result arrays need not follow
                // the order of the denied list.
                if (permissions[i].equals(permission) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    iterator.remove();
                    pending.granted.add(permission);
                }
            }
        }

        finishRequest();
    }

    private static class PermissionRequest {
        public List<String> granted;
        public List<String> denied;
        public PermissionCallback callback;

        public PermissionRequest(PermissionCallback callback, List<String> granted, List<String> denied) {
            this.callback = callback;
            this.granted = granted;
            this.denied = denied;
        }
    }

    public interface PermissionCallback {
        void onResult(String[] granted, String[] denied);
    }
}
