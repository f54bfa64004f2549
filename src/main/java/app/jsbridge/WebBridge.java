/*
 * Exposes native recording, navigation, login, payment, sharing, permission and HTTP features to a
 * page in a WebView through @JavascriptInterface methods, and answers by running
 * PelleRaNativeBridge.after* callbacks in that page. Calls arrive off the UI thread, so most
 * methods post their work to the handler or the WebView before touching views, dialogs or the
 * page. Results go back through the notify helpers or through inline scripts built for
 * WebUtils.runJavascript. The host screen supplies context, permission requests, the progress
 * indicator and finishing through BridgeHost, while fields such as pendingAction and recordFile
 * carry state between calls.
 */
package app.jsbridge;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.account.AccountManager;
import app.audio.Mp3Recorder;
import app.baby.Baby;
import app.baby.BabyManager;
import app.dialog.MessageDialog;
import app.dialog.ShareDialog;
import app.log.ApiUrl;
import app.log.RequestManager;
import app.log.TextBodyRequest;
import permission.PermissionManager;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.WebUtils;
import wechat.WeChatManager;

import io.sentry.Sentry;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

import me.pellera.android.activity.BaseActivity;
import me.pellera.android.activity.BrowserActivity;
import me.pellera.android.activity.main.WechatLoginHandler;
import me.pellera.android.app.ActivityStack;
import me.pellera.android.app.AppContext;
import me.pellera.android.app.PelleRaApplication;
import me.pellera.android.view.ShareView;

import org.json.JSONObject;

public class WebBridge {

  /**
   * Holds the LoginResponseHandler that wechatSignIn creates, so the listener stays referenced by
   * the bridge while the login runs.
   */
  private AccountManager.AccountListener loginListener;
  /**
   * Weak, so the bridge does not keep the activity alive; keepScreenOn, keepScreenOff and
   * wechatSignIn read it when they are called.
   */
  private WeakReference<BaseActivity> activityRef;
  private WebView webView;
  private BridgeHost host;
  /**
   * Shared by checkBaby, checkPermission, completeRecord, signIn, wechatSignIn and reStartRecord;
   * each call replaces the previous action, so only the most recent one is held here.
   */
  private Runnable pendingAction;
  private WeChatManager.PayCallback payListener;
  private ShareDialog shareDialog;
  /**
   * Path returned by startRecord or reStartRecord; playVoice plays whichever path was stored last.
   */
  private String recordFile;
  /**
   * Created without a Looper argument, so it is bound to the thread that constructed the bridge;
   * posting to it moves JavaScript calls onto that thread.
   */
  Handler handler = new Handler();

  public WebBridge(BaseActivity activity, WebView webview, BridgeHost host) {
    this.webView = webview;
    this.host = host;
    activityRef = new WeakReference<>(activity);
  }

  @JavascriptInterface
  public void checkBaby() {
    if (Logger.isDebugEnabled()) {
      Logger.debug("PelleRaJSInterface", "checkBaby");
    }
    Baby activeBaby = BabyManager.getInstance().getActiveBaby();
    Log.d("H5", "checkBaby: =====>"+ activeBaby + " >><< ");
    pendingAction = new Runnable() {
      @Override
      public void run() {
        notifyBabyChecked();
      }
    };
    // Without an active baby, BabyManager.ensureBabyThen receives the action to run; otherwise the
    // page is answered on the handler right away.
    if (activeBaby == null) {
      BabyManager.getInstance().ensureBabyThen(host.getContext(), pendingAction);
    } else {
      handler.post(pendingAction);
    }
  }

  @JavascriptInterface
  public void checkPermission(){
    // Checks the same three permissions that startRecord requires.
    Boolean hasPermission = PelleRaApplication.hasAllPermissions(host.getContext(), permissions);

    pendingAction = () -> notifyPermissionResult(true);

    if (hasPermission) {
      // The file path is read only for the log line below; the recorder receives the host context
      // before the page hears that permission is granted.
      String mkpath = Mp3Recorder.getInstance().getFilePath();
      Mp3Recorder.getInstance().setContext(host.getContext());
      Log.d("MKDIR", "=======>>>> " + mkpath);
      webView.post(pendingAction);
    } else {
      // When any permission is missing the page gets no afterCheckPermission call; the host is
      // asked to request them and a toast is shown instead.
      host.requestPermissions(permissions, null);
      ToastUtils.showAppToastText("诗歌朗诵需要开启录音和存储功能");
    }
  }

  /**
   * Recording and storage permissions, checked by checkPermission and startRecord and passed to
   * the host whenever one is missing.
   */
  public String[] permissions = { 
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

  @JavascriptInterface
  public void closeWindow() {
    if (Logger.isDebugEnabled()) {
      Logger.debug("PelleRaJSInterface", "closeWindow");
    }
    host.finishActivity();
  }

  @JavascriptInterface
  public void completeRecord(final String data) {
    Log.d("PelleRaJSInterface", "completeRecord: ------> "+ data);
    pendingAction = new Runnable() {
      @Override
      public void run() {
        notifyRecordCompleted();
      }
    };
    // Captured in a local so the posted task submits with this call's action even if another call
    // replaces pendingAction first.
    final Runnable completed = pendingAction;

    webView.post(new Runnable() {
      @Override
      public void run() {
        Mp3Recorder.getInstance().submitLastRecord(completed, data, host.getContext());
      }
    });
  }

  @JavascriptInterface
  public void exit(String jsonData) {
    // The exit status defaults to 0 for blank input, a null parse result or a missing key; for
    // example {"status":2} ends the process with status 2.
    int status = 0;
    if(!StringUtils.isBlank(jsonData)){
      JSONObject jsonObject = JsonUtils.parseObject(jsonData);
      if (jsonObject != null) {
        status = jsonObject.optInt("status", 0);
      }
    }
    System.exit(status);
  }

  @JavascriptInterface
  public void getAudioRecorderStatus() {
    webView.post(()->{
      // Read on the WebView's thread inside the post; the page receives the literal string
      // recording or stopped.
      String status = Mp3Recorder.getInstance().isRecording() ? "recording" : "stopped";

      String js = "PelleRaNativeBridge.afterGetAudioRecorderStatus('" + status + "');";

      WebUtils.runJavascript(webView, js);
    });
  }

  @JavascriptInterface
  public void getLastAudioData() {
    // The Base64 text is read on the calling thread before posting and is placed between double
    // quotes in the script.
    String encodeTxt = Mp3Recorder.getInstance().getRecordedBase64();

    webView.post(()->{
      String js = "PelleRaNativeBridge.afterGetLastAudioData(\"" + encodeTxt + "\");";
      WebUtils.runJavascript(webView, js);
    });
  }

  @JavascriptInterface
  public void getVersion() {
    webView.post(()->{
      String js = "PelleRaNativeBridge.afterGetVersion(7);";

      WebUtils.runJavascript(webView, js);
    });
  }

  @JavascriptInterface
  public void keepScreenOff() {
    if (Logger.isDebugEnabled()) {
      Logger.debug("PelleRaJSInterface", "keepScreenOff");
    }
    // The activity is taken from the weak reference now and used later in the posted task, which
    // changes the window flag on the WebView's thread.
    final BaseActivity activity = activityRef.get();

    webView.post(new Runnable() {
      @Override
      public void run() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    });
  }

  @JavascriptInterface
  public void keepScreenOn() {
    if (Logger.isDebugEnabled()) {
      Logger.debug("PelleRaJSInterface", "keepScreenOn");
    }
    final BaseActivity activity = activityRef.get();

    webView.post(new Runnable() {
      @Override
      public void run() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    });
  }

  /**
   * Routes a url by type and target: update opens an external viewer; otherwise an open browser
   * page in the activity stack is reused when possible, and only then is a new page opened or this
   * WebView loaded.
   */
  public static void openUrl(WebView webView, String url, String target, String type) {
    if (type.equals("update")) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      webView.getContext().startActivity(intent);
      return;
    }
    ApiUrl from = new ApiUrl(url, webView.getUrl());
    Stack<WeakReference<BaseActivity>> activityStack = ActivityStack.getInstance().getStack();
    int activityToNavigate = 0;

    // Logging out skips the search below and leaves activityToNavigate at 0, so the bottom
    // activity of the stack receives the url and everything above it is finished.
    if (type.equals("after_logout")) {
      AccountManager.getInstance().logout();
      AppContext.getInstance().setUserInfo(null);
    }
    // look for an open browser page that already shows this url
    if (!type.equals("after_logout")) {
      // If no BrowserActivity shows a matching url, the loop ends with activityToNavigate equal to
      // the stack size, the range check below fails, and the target handling runs; with a stack of
      // 3 and a match at index 1 it stops at 1.
      for (activityToNavigate = 0; activityToNavigate < activityStack.size(); activityToNavigate++) {
        WeakReference<BaseActivity> ref = activityStack.get(activityToNavigate);

        if (ref != null) {
          BaseActivity activity = ref.get();
          if (activity != null && activity instanceof BrowserActivity) {

            if (from.matches(((BrowserActivity)activity).getWebView().getUrl())) {
              break;
            }
          }
        }
      }
    }
    // After login the bottom activity loads the home url first, whichever activity the requested
    // url ends up in.
    if (type.equals("after_login")) {
      //navigate to start url in for the first activity at bottom.
      WeakReference<BaseActivity> ref = activityStack.get(0);
      if (ref != null) {
        BaseActivity activity = ref.get();
        if ((activity != null) && (activity instanceof BrowserActivity)) {
          ((BrowserActivity)activity).getWebView().loadUrl(ApiUrl.homeUrl);
        }
      }
    }

    // The chosen activity keeps the url as pending while finishAbove closes the activities above
    // it; when finishAbove reports 0 closed, the pending url is cleared and loaded directly. In
    // the stack-of-3 example index 2 is finished and the url stays pending.
    if (activityToNavigate >= 0 && activityToNavigate < activityStack.size()) {
      WeakReference<BaseActivity> ref = activityStack.get(activityToNavigate);

      if (ref != null) {
        BaseActivity activity = ref.get();
        if (activity != null && activity instanceof  BrowserActivity) {
          ((BrowserActivity)activity).setPendingUrl(from.toString());
          if (ActivityStack.getInstance().finishAbove(activityToNavigate) == 0) {
            ((BrowserActivity)activity).setPendingUrl(null);
            ((BrowserActivity)activity).getWebView().loadUrl(from.toString());
          }
          return;
        }
      }
    }

    // An empty or _blank target opens a new BrowserActivity with the url in the url extra; any
    // target other than these and _self does nothing.
    if (target.equals("_blank") || target.equals("")) {
      Context context = webView.getContext();

      Intent intent = new Intent(context, BrowserActivity.class);
      intent.putExtra("url", from.toString());
      context.startActivity(intent);
      return;
    }

    if (target.equals("_self")) {

      // For the app's base url the user agent is replaced with the one from
      // RequestManager.buildUserAgent before loading, unless that string is blank.
      if (ApiUrl.isBaseUrl(from.toString())) {
        String userAgentString = RequestManager.buildUserAgent(true);
        if (!StringUtils.isBlank(userAgentString)) {
          webView.getSettings().setUserAgentString(userAgentString);
        }
      }
      webView.loadUrl(from.toString());
      return;
    }
  }

  @JavascriptInterface
  public void navigate(final String data) {
    if (Logger.isDebugEnabled()) {
      Logger.debug("PelleRaJSInterface", "navigate: " + data);
    }
    // Parsed on the calling thread; the fields are read on the handler's thread, with target
    // defaulting to _blank and type to empty.
    final JSONObject params = JsonUtils.parseObject(data);

    handler.post(()->{
      final String url = params.optString("href");
      final String target = params.optString("target", "_blank");
      final String type =  params.optString("type", "");

      openUrl(WebBridge.this.webView, url, target, type);
    });
  }

  @JavascriptInterface
  public void onPrivacyAccepted() {
    AppContext.getInstance().setPrivacyAccepted(true);
  }

  @JavascriptInterface
  public void playBgm(final String data){
   if(data != null) Mp3Recorder.getInstance().playBgm(data);
  }

  @JavascriptInterface
  public void playVoice() {
    // Runs after playback to call afterPlayVoice; playback starts on the WebView's thread with the
    // path stored by the last startRecord or reStartRecord.
    final Runnable completed = () -> {
      WebUtils.runJavascript(webView, "PelleRaNativeBridge.afterPlayVoice();");
    };

    webView.post(() -> {
      Mp3Recorder.getInstance().playRecord(this.recordFile, completed);
    });
  }

  @JavascriptInterface
  public void reload() {
    webView.post(() -> {
      webView.reload();
    });
  }

  @JavascriptInterface
  public void request(final String data){
    if(StringUtils.isBlank(data)) return;

    JSONObject jsonObject = JsonUtils.parseObject(data);
    final String requestId = jsonObject.optString("requestId");
    final String url = jsonObject.optString("url");
    String method = jsonObject.optString("method");
    String body = jsonObject.optString("body");
    JSONObject headers = jsonObject.optJSONObject("headers");

    // only the app's own server is asked
    if(StringUtils.isBlank(requestId) || StringUtils.isBlank(url) || !ApiUrl.isBaseUrl(url)){
      // Without a requestId, or with a url outside the app's base url, nothing is sent and the
      // page gets no callback.
      return;
    }

    // Method names are matched after upper-casing, so post and POST both map to POST; a blank or
    // unknown name falls back to GET.
    if(!StringUtils.isBlank(method)){
      method = method.toUpperCase();
    }
    int actionMethod = Request.Method.GET;

    switch (method){
      case "POST": {
        actionMethod = Request.Method.POST;
        break;
      }
      case "PUT": {
        actionMethod = Request.Method.PUT;
        break;
      }
      case "PATCH": {
          actionMethod = Request.Method.PATCH;
          break;
      }
      case "DELETE": {
        actionMethod = Request.Method.DELETE;
        break;
      }
    }

    // The body is re-serialized through JSONObject, so a blank response or a null parse result
    // reaches the page as data {}; requestId goes through JSONObject.quote so the script gets a
    // valid string literal.
    Response.Listener<String> onSuccess = (response) -> {
      String jsonData = "{}";
      if(!StringUtils.isBlank(response)){
        JSONObject jsonResponse = JsonUtils.parseObject(response);
        if(jsonResponse != null) {
          jsonData = jsonResponse.toString();
        }
      }

      final String js = "PelleRaNativeBridge.afterRequest(" + JSONObject.quote(requestId) + ", { data: " + jsonData + ", error: false });";
      webView.post(() -> {
        WebUtils.runJavascript(webView, js);
      });
    };

    // Any Volley error reaches the page as error true with empty data and no details.
    Response.ErrorListener onError = (error) -> {
      final String js = "PelleRaNativeBridge.afterRequest(" + JSONObject.quote(requestId) + ", { data: {}, error: true });";
      webView.post(() -> {
        WebUtils.runJavascript(webView, js);
      });
    };

    TextBodyRequest request = new TextBodyRequest(actionMethod, url, onSuccess, onError);
    if(!StringUtils.isBlank(body)){
      request.setBody(body);
    }

    // Header values are copied as strings with optString, one addHeader call per key.
    if (headers != null && headers.length() > 0) {
      for (Iterator<String> it = headers.keys(); it.hasNext(); ) {
        String key = it.next();
        request.addHeader(key, headers.optString(key));
      }
    }

    request.setShouldCache(false);
    // The timeout starts at 10000 ms, with one retry and a backoff multiplier of 1.0.
    request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
    RequestManager.getInstance().addRequest(request);
  }

  @JavascriptInterface
  public void requestPermission(final String data) {
    if (StringUtils.isBlank(data)) {
      return;
    }

    JSONObject params = JsonUtils.parseObject(data);
    String permissionType = params.optString("permission");
    String permission = null;

    // Only camera is mapped; any other name leaves permission null, and the page then gets no
    // afterRequestPermission call.
    switch (permissionType) {
      case "camera": {
        permission = Manifest.permission.CAMERA;
        break;
      }
    }

    if (permission != null) {
      PermissionManager.getInstance().requestPermission(permission, ((permissions, deniedPermissions) -> {
        // The page gets true only when the denied list is null or empty.
        String result = deniedPermissions != null && deniedPermissions.length != 0 ? "false" : "true";

        webView.post(() -> {
          String js = "PelleRaNativeBridge.afterRequestPermission(" + result + ");";
          WebUtils.runJavascript(webView, js);
        });
      }));
    }
  }

  @JavascriptInterface
  public void setProgressDialogVisible() {
  }

  @JavascriptInterface
  public void setProgressDialogVisible(final String data) {
    if (Logger.isDebugEnabled()) {
      Logger.debug("PelleRaJSInterface", "setProgressDialogVisible");
    }
    final JSONObject params = JsonUtils.parseObject(data);

    handler.post(new Runnable() {
      @Override
      public void run() {
        // optBoolean yields false when visible is missing, so the indicator is hidden.
        host.setProgressVisible(params.optBoolean("visible"));
      }
    });
  }

  @JavascriptInterface
  public void share(final String data) {
    if (Logger.isDebugEnabled()) {
      Logger.debug("PelleRaJSInterface", "share");
    }
    final JSONObject params = JsonUtils.parseObject(data);

    shareDialog = new ShareDialog(host.getContext());
    // The page's channels array goes to hideShareOption before the dialog is shown.
    shareDialog.hideShareOption(params.optJSONArray("channels"));
    shareDialog.setShareCallback(new ShareView.ShareActionListener() {
      @Override
      public void setLoading(final boolean visible) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            host.setProgressVisible(visible);
          }
        });
      }

      @Override
      public void onBeforeShare() {
      }

      @Override
      public void onShareSuccess() {
        // Only a successful share dismisses the dialog, clears the field and answers the page with
        // afterShare(true); errors and cancels send nothing.
        handler.post(new Runnable() {
          @Override
          public void run() {
            shareDialog.dismiss();
            shareDialog = null;
            notifyShared(true);
          }
        });
      }

      @Override
      public void onShareError() {
      }

      @Override
      public void onShareCancel() {
      }

      @Override
      public void requestShareData(final ShareView.ShareDataCallback cb) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            try {
              ShareView.ShareInfo data = new ShareView.ShareInfo();

              data.url = params.optString("url");
              data.title = params.optString("title");
              data.description = params.optString("description");

              String imageUrl = params.optString("image", "");

              // Without an image url a bundled drawable resource is used; an exception while
              // building the data leaves cb uncalled.
              if (StringUtils.isBlank(imageUrl)) {
                data.imageResId = 2131230950;
              } else {
                data.imageUrl = imageUrl;
              }
              cb.onShareDataReady(data);
            } catch (Exception e) {
            }
          }
        });
      }
    });
    shareDialog.show();
  }

  @JavascriptInterface
  public void showAlert(final String data) {
    if (Logger.isDebugEnabled()) {
      Logger.debug("PelleRaJSInterface", "showAlert");
    }
    JSONObject jsonData = JsonUtils.parseObject(data);
    String msg = jsonData.optString("msg");
    MessageDialog dialog = new MessageDialog(host.getContext());

    dialog.getTitleView().setText(msg);
    // Only cancelling the dialog triggers afterShowAlert, which runs on the handler's thread.
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            notifyAlertClosed();
          }
        });
      }
    });
    dialog.show();
  }

  @JavascriptInterface
  public void signIn() {
    if (Logger.isDebugEnabled()) {
      Logger.debug("PelleRaJSInterface", "signIn");
    }
    AccountManager accountManager = AccountManager.getInstance();
    // A logged-in user gets afterSignIn(true) at once; otherwise runAfterLogin receives the host
    // context and an action that reports false.
    if (accountManager.isLoggedIn(false)) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          notifySignedIn(true);
        }
      });
    } else {
      pendingAction = new Runnable() {
        @Override
        public void run() {
          notifySignedIn(false);
        }
      };
      //only for not signin user.
      AccountManager.getInstance().runAfterLogin(host.getContext(), pendingAction);
    }
  }

  @JavascriptInterface
  public void startRecord(final String data) {
    if (Logger.isDebugEnabled()) {
      Logger.debug("PelleRaJSInterface", "startRecord" + data);
    }
    final Runnable completed = () -> {
      WebUtils.runJavascript(webView, "PelleRaNativeBridge.afterStartRecord();");
    };

    // Recording starts on the calling thread only with every permission and non-null data; the
    // returned path is kept for playVoice, and an IOException goes to Sentry with no callback to
    // the page.
    if (PelleRaApplication.hasAllPermissions(host.getContext(), permissions) && data != null) {
      try {
        recordFile = Mp3Recorder.getInstance().startRecord(data, completed);
      } catch (IOException e) {
        Sentry.captureException(e);
      }
    } else {
      // Missing permissions or null data make the host request the permissions and show a toast
      // instead.
      host.requestPermissions(permissions, null);
      ToastUtils.showAppToastText("请开启应用权限");
    }
  }

  @JavascriptInterface
  public void stopRecord() {
    final Runnable completed = () -> {
      WebUtils.runJavascript(webView, "PelleRaNativeBridge.afterStopRecord();");
    };
    // Runs on the calling thread; the recorder receives the runnable that calls afterStopRecord.
    Mp3Recorder.getInstance().stopRecord(completed);
  }

  @JavascriptInterface
  public void wechatSignIn() {
    // WeChatManager.login gets a WechatLoginHandler wrapping the result listener; on success the
    // third-party login starts 1000 ms later on the handler.
    final BaseActivity activity = activityRef.get();
    WechatLoginHandler proxyListener = new WechatLoginHandler(activity,
      new WechatLoginHandler.WechatResultListener() {
        @Override
        public void onLoggedIn(final JSONObject userObject) {
          pendingAction = () -> {
            // The unionid is sent as the openid argument and headimgurl as the avatar; the whole
            // user object is passed as the referer string.
            String openid = userObject.optString("unionid");
            String nickname = userObject.optString("nickname");
            String avatarUrl = userObject.optString("headimgurl");
            String referer = userObject.toString();

            // LoginResponseHandler answers the page through notifySignedIn once AccountManager
            // reports success.
            loginListener = new LoginResponseHandler(WebBridge.this, activity);
            AccountManager.getInstance().loginWithThirdParty(
                "wechat",
                openid, nickname, avatarUrl, referer,
                loginListener
            );
          };
          handler.postDelayed(pendingAction, 1000);
        }
      });
    WeChatManager.getInstance().login(proxyListener);
  }

  @JavascriptInterface
  public void wxpay(String data) {
    if (Logger.isDebugEnabled()) {
      Logger.debug("PelleRaJSInterface", "wxpay");
    }
    JSONObject params = JsonUtils.parseObject(data);

    // Only a successful payment answers the page; onError sends no afterWxpay call. The callback
    // is kept in payListener.
    payListener = new WeChatManager.PayCallback() {
      @Override
      public void onSuccess() {
        notifyWxpayResult(true);
      }

      @Override
      public void onError(VolleyError error) {
      }
    };
    WeChatManager.getInstance().pay(params.optJSONObject("pay_params"), payListener);
  }

  private void notifyBabyChecked() {
    WebUtils.runJavascript(webView, "PelleRaNativeBridge.afterCheckingBaby();");
  }

  private void notifyWxpayResult(boolean success) {
    WebUtils.runJavascript(webView, "PelleRaNativeBridge.afterWxpay(" + success + ");");
  }

  /**
   * Package-private so that LoginResponseHandler can report sign-in results.
   */
  final void notifySignedIn(boolean loggedin) {
    WebUtils.runJavascript(webView, "PelleRaNativeBridge.afterSignIn(" + loggedin + ");");
  }

  private void notifyAlertClosed() {
    WebUtils.runJavascript(webView, "PelleRaNativeBridge.afterShowAlert();");
  }

  public void notifyShared(boolean success) {
    WebUtils.runJavascript(webView, "PelleRaNativeBridge.afterShare(" + success + ");");
  }

  @JavascriptInterface
  public void reStartRecord() {
    pendingAction = new Runnable() {
      @Override
      public void run() {
        notifyRecordRestarted();
      }
    };
    // Captured locally so the posted task uses this call's action even if pendingAction is
    // replaced; redoRecord runs on the WebView's thread and its path replaces recordFile.
    final Runnable restarted = pendingAction;

    webView.post(new Runnable() {
      @Override
      public void run() {
        try {
          recordFile = Mp3Recorder.getInstance().redoRecord(restarted);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Services the owning screen supplies: the progress indicator, permission requests, a Context
   * for dialogs and managers, and finishing the activity.
   */
  public interface BridgeHost {
    void setProgressVisible(boolean visible);

    void requestPermissions(String[] permissions, ShareDialog shareDialog);

    Context getContext();

    void finishActivity();
  }

  public void notifyRecordRestarted() {
    WebUtils.runJavascript(this.webView, "PelleRaNativeBridge.afterReStartRecord();");
  }

  public void notifyPermissionResult(boolean result) {
    WebUtils.runJavascript(this.webView, "PelleRaNativeBridge.afterCheckPermission(" + result + ");");
  }

  public void notifyRecordCompleted() {
     WebUtils.runJavascript(this.webView, "PelleRaNativeBridge.afterCompleteRecord();");
  }
}
