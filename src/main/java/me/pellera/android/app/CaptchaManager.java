/*
 * Requests an SMS verification code by POSTing a type and mobile number to the SMS-code endpoint.
 * A success goes through CaptchaResponseListener, which parses the body via AppExecutor and then
 * calls onResult. A network failure calls onError directly. The static helpers read the response's
 * errno: non-zero means an error, and 2 picks the too-frequent message.
 */
package me.pellera.android.app;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.log.ApiUrl;
import app.log.FormRequest;
import app.log.RequestManager;
import app.util.ToastUtils;
import me.pellera.android.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class CaptchaManager {
    private static CaptchaManager instance;

    private CaptchaManager() {
    }

    public static CaptchaManager getInstance() {
        if (instance == null) {
            synchronized (CaptchaManager.class) {
                if (instance == null) {
                    instance = new CaptchaManager();
                }
            }
        }
        return instance;
    }

    public static boolean hasError(JSONObject resp) {
        // A null response, or one with no errno, counts as no error.
        return resp != null && resp.optInt("errno", 0) != 0;
    }

    /**
     * errno 2 shows the too-frequent message and any other value shows the generic one. The toast
     * is posted to the main handler, so this can be called from whatever thread delivered
     * onResult.
     */
    public static void showErrorToast(JSONObject resp) {
        if (resp == null) {
            return;
        }

        int messageId = R.string.error_acquire_captcha_code;
        if (resp.optInt("errno", 0) == 2) {
            messageId = R.string.error_too_frequent_captcha;
        }
        final int id = messageId;
        AppContext.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showAppToastRes(id);
            }
        });
    }

    public void requestCaptcha(String type, String mobileNumber, CaptchaCallback callback) {
        // Only a weak reference is kept, so the caller must hold the callback until the result
        // arrives.
        final WeakReference<CaptchaCallback> callbackRef = new WeakReference<>(callback);
        FormRequest request = new FormRequest(Request.Method.POST, ApiUrl.smsCodeUrl,
                new CaptchaResponseListener(this, callbackRef),
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CaptchaCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
        request.addParam("type", type);
        request.addParam("mobile_number", mobileNumber);
        // Sent through addRequest, unlike the feedback call, which uses addAuthorizedRequest.
        RequestManager.getInstance().addRequest(request);
    }

    public interface CaptchaCallback {
        void onError(VolleyError error);

        void onResult(JSONObject response);
    }
}
