/*
 * Receives the raw captcha response string, logs it when debug is enabled, and passes it to
 * AppExecutor inside a CaptchaResponseParser instead of parsing it here.
 */
package me.pellera.android.app;

import com.android.volley.Response;

import app.util.Logger;

import java.lang.ref.WeakReference;

class CaptchaResponseListener implements Response.Listener<String> {
    /**
     * Package-private so CaptchaResponseParser can reach the callback.
     */
    final WeakReference<CaptchaManager.CaptchaCallback> callbackRef;

    CaptchaResponseListener(CaptchaManager manager, WeakReference<CaptchaManager.CaptchaCallback> callbackRef) {
        this.callbackRef = callbackRef;
    }

    @Override
    public void onResponse(String response) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("SMSManager", "acquireCaptchaCode resp: " + response);
        }

        AppExecutor.getInstance().execute(new CaptchaResponseParser(this, response));
    }
}
