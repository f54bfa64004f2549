/*
 * A browser screen that opens ApiUrl.homeUrl and closes only when back is pressed twice within
 * WelcomeActivity.EXIT_INTERVAL. The first press shows a hint.
 */
package me.pellera.android.activity;

import android.view.KeyEvent;

import app.log.ApiUrl;
import app.util.ToastUtils;
import me.pellera.android.R;

public class H5MainActivity extends BrowserActivity {
    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentPressTime = System.currentTimeMillis();
            // A press after the interval only records the time and shows the hint. The next press
            // inside the interval exits.
            if (currentPressTime - lastBackPressTime > WelcomeActivity.EXIT_INTERVAL) {
                lastBackPressTime = currentPressTime;
                showMessageById(R.string.info_exit_hint);
            } else {
                // Cancels the hint toast so that it does not stay on screen after exit.
                ToastUtils.cancelLastToast();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPageSetup() {
        super.onPageSetup();
        url = ApiUrl.homeUrl;
    }
}
