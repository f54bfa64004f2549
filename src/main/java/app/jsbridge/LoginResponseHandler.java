/*
 * Reports the outcome of the third-party login that WebBridge.wechatSignIn starts: Volley errors
 * are logged and shown through RequestManager, failure codes 1 and 2 become toast messages, and
 * success is passed on to the page.
 */
package app.jsbridge;

import com.android.volley.VolleyError;

import app.account.Account;
import app.account.AccountManager;
import app.log.RequestManager;
import app.util.Logger;
import app.util.ToastUtils;

import me.pellera.android.activity.BaseActivity;

class LoginResponseHandler implements AccountManager.AccountListener {
  final WebBridge bridge;
  final BaseActivity activity;

  LoginResponseHandler(WebBridge bridge, BaseActivity activity) {
    this.bridge = bridge;
    this.activity = activity;
  }

  @Override
  public void onError(VolleyError volleyError) {
    Logger.debug("PelleRaJSInterface", "volleyError:" + volleyError + ";");
    RequestManager.showNetworkError(volleyError);
  }

  @Override
  public void onFailure(int errorCode) {
    int msgRes = -1;

    switch (errorCode) {
      case 1: {
        msgRes = 2131689552;
        break;
      }
      case 2: {
        msgRes = 2131689551;
        break;
      }
    }
    ToastUtils.showAppToastRes(msgRes);
  }

  @Override
  public void onSuccess(Account account) {
    // Waits 500 ms on the bridge's handler, then tells the page it is signed in and hides the
    // activity's loading indicator.
    bridge.handler.postDelayed(() -> {
      bridge.notifySignedIn(true);
      activity.hideLoading();
    }, 500);
  }
}
