/*
 * Application entry point. It stores itself as a static instance, listens to activity lifecycle
 * callbacks and process-wide start/stop events, and initializes AppContext. It tracks the most
 * recently started activity. When the whole app goes to the background and that activity is a
 * BrowserActivity, it notifies the page through JavaScript. It also offers static permission
 * checks.
 */
package me.pellera.android.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import me.pellera.android.activity.BrowserActivity;

public class PelleRaApplication extends Application implements Application.ActivityLifecycleCallbacks,
        LifecycleObserver {
    /**
     * Null until onCreate runs.
     */
    private static PelleRaApplication instance;

    /**
     * Set only when an activity starts and never cleared on stop or destroy, so it can point at a
     * stopped activity until that activity is collected.
     */
    private WeakReference<Activity> currentActivity;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Each start replaces the previous reference, so the most recent start wins.
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Foreground events need no action.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        // this method is called when the app enters the foreground
    }

    /**
     * The process-level ON_STOP fires when no activity of the app is visible any more. The page in
     * BrowserActivity must define PelleRaNativeBridge.notifyEvent. The script result is ignored.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        // this method is called when the app enters the background
        Activity activity = getCurrentActivity();
        if (activity instanceof BrowserActivity) {
            BrowserActivity cur = (BrowserActivity)activity;
            // ProcessLifecycleOwner dispatches on the main thread, which is where
            // WebView.evaluateJavascript must be called.
            cur.getWebView().evaluateJavascript("PelleRaNativeBridge.notifyEvent(\"appEnterBackground\");", null);
        }
    }

    public Activity getCurrentActivity() {
        if (currentActivity != null) {
            return currentActivity.get();
        } else {
            return null;
        }
    }

    /**
     * Returns true only if every permission is granted, and an empty array gives true (0 == 0).
     * The log concatenates length and count as text, so 2 permissions with 1 granted prints "21".
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        int count = 0;
        for (int i = 0; i < permissions.length; i++) {
            count += hasPermission(context, permissions[i]) ? 1 : 0;
        }

        Log.d("PelleRaApplication", "checkAudioPermission: ----- " + permissions.length + count);
        return count == permissions.length;
    }

    /**
     * On API 23 and above, the permission must be granted both by Context.checkSelfPermission,
     * called reflectively, and by ContextCompat; any reflection exception gives false. Below API
     * 23 it asks PackageManager about the app's own package.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                int permissionResult = (Integer) method.invoke(context, permission);
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
                        || permissionResult != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is assigned before AppContext.init, so code reached from init can already use
        // getInstance.
        instance = this;
        // From here on, onActivityStarted records each activity that starts.
        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle()
                .addObserver(this);
        AppContext.getInstance().init(this);
    }

    public static PelleRaApplication getInstance() {
        return instance;
    }


}
