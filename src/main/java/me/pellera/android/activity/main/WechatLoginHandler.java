/*
 * Carries WeChat sign-in on from the authorization code. onSent shows the loading view. onCode
 * exchanges the code for an access token, then fetches the user's profile with that token and
 * openid. The constructor chosen sets the ending: with a BabyStateListener the profile is used for
 * a third-party account login, and with a WechatResultListener the raw profile JSON is handed back
 * instead. Either network step failing shows a URL-access toast and hides the loading view.
 */
package me.pellera.android.activity.main;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.account.AccountManager;
import app.util.Logger;
import app.util.StringUtils;
import app.util.ToastUtils;
import wechat.WeChatManager;
import me.pellera.android.R;
import me.pellera.android.activity.BaseActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class WechatLoginHandler implements WeChatManager.LoginCallback {
    private WeakReference<BaseActivity> activityRef;
    private BabyStateListener listener;
    /**
     * Replaced on every login attempt and held here for as long as this handler lives.
     */
    private AccountManager.AccountListener loginCallback;

    public WechatLoginHandler(BaseActivity activity, BabyStateListener listener) {
        activityRef = new WeakReference<>(activity);
        this.listener = listener;
    }
    /**
     * Null for the BabyStateListener constructor, which selects the account-login path; the other
     * constructor sets it and leaves listener null.
     */
    private WechatResultListener resultCallback;

    private void loginWithWechat(JSONObject accessResp, JSONObject userResp) {
        // optString returns an empty string for a missing key, so absent profile fields reach the
        // login call as empty strings, not null.
        String unionid = userResp.optString("unionid");
        String username = userResp.optString("nickname");
        String avatarUrl = userResp.optString("headimgurl");
        // The whole access-token response is serialized and passed as the final login argument.
        String sigContent = accessResp.toString();

        // The activity is read at this moment; if it is already gone, LoginResultHandler gets a
        // null referent and its UI steps do nothing.
        loginCallback = new LoginResultHandler(activityRef.get(), listener);
        AccountManager.getInstance().loginWithThirdParty("wechat",
                unionid,
                username,
                avatarUrl,
                sigContent,
                loginCallback);
    }

    @Override
    public void onSent() {
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // The loading view is shown directly, not posted to the main handler.
        activity.showLoading();
    }

    @Override
    public void onCode(String code) {
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        activity.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                // The activity is read again inside the runnable because it may have been
                // collected after the post.
                BaseActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                // A blank code is treated as the user refusing: a toast is shown, loading is
                // hidden, and no request is made.
                if (StringUtils.isBlank(code)) {
                    ToastUtils.showAppToastRes(R.string.error_wechat_permission_denied);
                    activity.hideLoading();
                } else {
                    WeChatManager.requestAccessToken(code, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            if (Logger.isDebugEnabled()) {
                                Logger.debug("WXLoginCallback", "access token received");
                            }

                            // A missing token or openid becomes an empty string that is still sent
                            // to the user-info request.
                            String accessToken = response.optString("access_token");
                            String openId = response.optString("openid");
                            WeChatManager.requestUserInfo(accessToken, openId, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject userResp) {
                                    if (Logger.isDebugEnabled()) {
                                        Logger.debug("WXLoginCallback", "resp: " + userResp);
                                    }

                                    // Only one of the two endings runs, based on which constructor
                                    // built this handler.
                                    if (resultCallback == null) {
                                        loginWithWechat(response, userResp);
                                    } else {
                                        resultCallback.onLoggedIn(userResp);
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // If the activity is gone when the error arrives, nothing is
                                    // shown. Otherwise the toast always shows, and loading is
                                    // hidden only if the activity still exists when the runnable
                                    // runs.
                                    BaseActivity activity = activityRef.get();
                                    if (activity == null) {
                                        return;
                                    }

                                    activity.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showAppToastRes(R.string.error_url_access);
                                            BaseActivity current = activityRef.get();
                                            if (current != null) {
                                                current.hideLoading();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Same handling as the user-info failure above, for the token-exchange
                            // step.
                            BaseActivity activity = activityRef.get();
                            if (activity == null) {
                                return;
                            }

                            activity.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showAppToastRes(R.string.error_url_access);
                                    BaseActivity current = activityRef.get();
                                    if (current != null) {
                                        current.hideLoading();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }
    /**
     * Leaves listener null; it is not needed here, because the resultCallback path never calls
     * loginWithWechat.
     */
    public WechatLoginHandler(BaseActivity activity, WechatResultListener resultCallback) {
        activityRef = new WeakReference<>(activity);
        this.resultCallback = resultCallback;
    }


    /**
     * Receives the raw user-info JSON instead of a completed account login.
     */
    public interface WechatResultListener {
        void onLoggedIn(JSONObject wechatResp);
    }
}
