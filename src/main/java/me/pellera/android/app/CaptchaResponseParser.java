/*
 * Parses the captcha response into a JSONObject when AppExecutor runs it, then calls onResult if
 * the callback is still reachable, on whatever thread the executor uses.
 */
package me.pellera.android.app;

import app.util.JsonUtils;

import org.json.JSONObject;

class CaptchaResponseParser implements Runnable {
    final CaptchaResponseListener listener;
    final String response;

    CaptchaResponseParser(CaptchaResponseListener listener, String response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        JSONObject json = JsonUtils.parseObject(response);
        final CaptchaManager.CaptchaCallback callback = listener.callbackRef.get();
        if (callback != null) {
            callback.onResult(json);
        }
    }
}
