/*
 * Splash screen that opens H5MainActivity after two seconds and finishes itself. Back needs two
 * presses within EXIT_INTERVAL to close it; a single press only shows a hint.
 */
package me.pellera.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import app.util.ToastUtils;

import me.pellera.android.R;

public class WelcomeActivity extends BaseActivity {

    /**
     * The number of milliseconds allowed between two back presses for the second one to exit.
     */
    public static long EXIT_INTERVAL = 2000L;

    /**
     * Starting at zero means the first press is always further than the interval from it and only
     * shows the hint.
     */
    private long lastBackPress = 0L;

    private void goToMain() {
        startActivity(new Intent(this, H5MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        // goToMain finishes this activity, so the splash is not left on the back stack.
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                goToMain();
            }
        }, 2000L);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long current = System.currentTimeMillis();

            // A second back press within the interval exits
            if (current - lastBackPress > EXIT_INTERVAL) {
                // With presses at 0 ms and 1500 ms the second one exits; with presses at 0 ms and
                // 2500 ms the second one only restarts the interval and shows the hint again.
                lastBackPress = current;
                showMessageById(R.string.label_hint_exit);
                return true;
            }

            // The pending hint toast is cancelled so it does not stay on screen after the activity
            // closes.
            ToastUtils.cancelLastToast();

            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
