/*
 * Hosts a web page in a WebView, taking its URL and optional fixed title from the intent, with
 * pull-to-refresh, a progress bar and a toolbar sized for the current orientation. WebViewHelper
 * loads pages, and the Listener built in onCreate routes file-chooser requests, loading state,
 * titles, permission requests and page-finished events back here. After each page finishes, meta
 * tags decide whether the share icon shows, whether pull-to-refresh stays enabled and what confirm
 * text is stored; the cookie is saved, and privacy and user info are read from page JavaScript.
 * Subclasses plug in through createJsInterface, addRequestParams, onPageSetup and onPageFinished.
 * Activity result codes 1 and 2 are gallery and camera; permission code 1 goes to share dialogs
 * and 1000 to PermissionManager.
 */
package me.pellera.android.activity;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.audio.Mp3Recorder;
import app.dialog.ShareDialog;
import app.dialog.ShareImageDialog;
import app.jsbridge.WebBridge;
import app.jsbridge.WebViewHelper;
import permission.PermissionManager;
import property.PropertyManager;
import app.util.ImageFileUtils;
import app.util.Logger;
import app.util.StringUtils;
import app.util.WebUtils;

import io.sentry.protocol.User;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import me.pellera.android.R;
import me.pellera.android.app.AppContext;
import me.pellera.android.app.ActivityStack;
import me.pellera.android.fragment.SettingsFragment;
import me.pellera.android.view.ProgressView;

public class BrowserActivity extends BaseActivity {

    private static final String TAG = "BrowserActivity";

    protected WebView webView;
    /**
     * Page loaded in onCreate, read from the "url" intent extra.
     */
    protected String url;
    /**
     * Intent title; when it is non-blank it stays in the toolbar and onTitleChanged ignores page
     * titles.
     */
    private String title;
    private ProgressView progressView;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Package-visible so ShareClickListener can reach the JS bridge.
     */
    WebViewHelper webViewHelper;

    /**
     * Both share dialogs use permission request code 1, and onRequestPermissionsResult forwards
     * that result once to each one that is set, which is then cleared.
     */
    private ShareDialog pendingShareDialog;
    private ShareImageDialog pendingShareImageDialog;
    /**
     * The one outstanding chooser request; a new onShowFileChooser replaces it, and it is set to
     * null once its callback has been answered.
     */
    private FileChooserRequest fileChooserRequest;

    /**
     * Set by setPendingUrl and loaded, then cleared, on the next onStart.
     */
    private String pendingUrl;
    private boolean firstStart = true; // Page displayed for the first time after starting Activity

    /**
     * Asks the page only while the app-wide flag is still false. evaluateJavascript hands back the
     * JSON form of the result, so the number 1 arrives as the string "1"; only that value sets the
     * flag, and nothing here ever clears it.
     */
    private void checkPrivacyAccepted() {
        if (AppContext.getInstance().isPrivacyAccepted()) {
            return;
        }

        webView.evaluateJavascript("(function() { return PelleRaNativeBridge && PelleRaNativeBridge.isPrivacyAccepted() ? 1 : 0; })();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if ("1".equals(s)) {
                    AppContext.getInstance().setPrivacyAccepted(true);
                }
            }
        });
    }

    /**
     * Runs only while no user info is stored, and reads two page globals as one JSON object.
     */
    private void fetchUserInfo() {
        if (AppContext.getInstance().getUserInfo() != null) {
            return;
        }

        webView.evaluateJavascript("(function() { return { user_id: window.user_id, user_name: window.user_name } })();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                String userId = null;
                String userName = null;
                JsonReader jsonReader = new JsonReader(new StringReader(s));

                try {
                    jsonReader.beginObject();
                    while (jsonReader.hasNext()) {
                        String key = jsonReader.nextName();
                        JsonToken token = jsonReader.peek();
                        // A JSON null for either field is consumed and skipped, leaving that
                        // variable null.
                        if (token == JsonToken.NULL) {
                            jsonReader.nextNull();
                            continue;
                        }

                        if (key.equals("user_id")) {
                            userId = jsonReader.nextString();
                        } else if (key.equals("user_name")) {
                            userName = jsonReader.nextString();
                        }
                    }
                    jsonReader.endObject();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        jsonReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Both fields are required; with only one of them nothing is stored and the query
                // runs again after the next page finishes, because getUserInfo is still null.
                if (userId != null && userName != null) {
                    User user = new User();
                    user.setId(userId);
                    user.setUsername(userName);
                    AppContext.getInstance().setUserInfo(user);
                }
            }
        });
    }

    /**
     * Called from applyOrientation on every orientation change, so each call installs a new
     * listener with a fresh click history.
     */
    public void activeSetHost(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            // Uptimes of the last six clicks, oldest first; slots are 0 until six clicks have
            // happened.
            long[] clickTimes = new long[6];

            @Override
            public void onClick(View v) {
                // Six clicks within one second open the settings screen
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                // Example: clicks at 100, 250, 400, 550, 700 and 850 ms leave clickTimes[0] at
                // 100, and 100 >= 850 - 1000 opens the settings screen; a sixth click at 1200 ms
                // would fail, because 100 < 200.
                if (clickTimes[0] >= (SystemClock.uptimeMillis() - 1000)) {
                    showMessage("进入设置模式");
                    SettingsFragment newFragment = new SettingsFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // Added to the back stack so that a back press removes the settings fragment
                    // again.
                    transaction.replace(R.id.activity_main_container, newFragment).addToBackStack("setFragment");
                    transaction.commit();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri[] uriList;

        switch (requestCode) {
            case 1:
                // Resolve JS file choose request result
                if (fileChooserRequest != null) {
                    // parseResult turns the chooser's result code and intent into the URI array
                    // the page expects.
                    uriList = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                    fileChooserRequest.uriCallback.onReceiveValue(uriList);
                    // Cleared so a later result with the same code cannot reach a callback that
                    // has already been answered.
                    fileChooserRequest = null;
                }
                break;
            case 2:
                if (fileChooserRequest != null) {
                    // The photo is at the URI given as EXTRA_OUTPUT, not in the returned data.
                    if (resultCode == RESULT_OK) { // Capture success
                        uriList = new Uri[1];
                        uriList[0] = fileChooserRequest.captureUri;
                    } else { // Capture failed
                        // An empty array tells the page the capture produced no file.
                        uriList = new Uri[0];
                    }

                    fileChooserRequest.uriCallback.onReceiveValue(uriList);
                    fileChooserRequest = null;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies toolbar height and title size whenever the configuration change reaches this
        // activity.
        applyOrientation(newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewWithToolbar(R.layout.browser_layout);

        // No back button on the first screen or in H5MainActivity
        if (ActivityStack.getInstance().getStack().size() > 1 && !(this instanceof H5MainActivity)) {
            getActionBarHolder().setBackAction(this);
        }

        // Adjust the toolbar height to the current orientation
        applyOrientation(getResources().getConfiguration().orientation);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.browser_refresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.brand_color_secondary));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the page; the spinner is stopped in onPageFinishedHook.
                webView.reload();
            }
        });

        progressView = (ProgressView) findViewById(R.id.progress_view);
        webView = (WebView) findViewById(R.id.browser_web_view);

        // Resize the window when the soft keyboard shows
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        final Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");

        if (StringUtils.isBlank(title) == false) {
            getActionBarHolder().setTitle(title);
        }

        WebViewHelper.Options options = new WebViewHelper.Options();
        options.listener = new WebViewHelper.Listener() {
            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
                // Stored before either branch so the result handlers and the permission callback
                // can find the WebView callback.
                fileChooserRequest = new FileChooserRequest(callback, params);

                if (params.isCaptureEnabled()) {
                    // Pop up camera directly
                    PermissionManager.getInstance().requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionManager.PermissionCallback() {
                        @Override
                        public void onResult(String[] permissions, String[] grants) {
                            // A non-empty second array is treated as a refusal: the user is told
                            // to enable camera permission in settings, and the chooser is
                            // cancelled with null.
                            if (grants.length != 0) {
                                Toast.makeText(BrowserActivity.this.getBaseContext(), "请前往设置页面为应用开启相机权限。", Toast.LENGTH_LONG).show();
                                callback.onReceiveValue(null);
                                fileChooserRequest = null;
                                return;
                            }

                            Uri outputFileUri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                outputFileUri = FileProvider.getUriForFile(AppContext.getInstance().getContext(), AppContext.FILE_PROVIDER_AUTHORITY, ImageFileUtils.createImageFile());
                            } else {
                                outputFileUri = Uri.fromFile(ImageFileUtils.createImageFile());
                            }

                            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

                            // Kept because the camera writes to this URI, and result code 2
                            // returns it to the page.
                            fileChooserRequest.captureUri = outputFileUri;

                            startActivityForResult(captureIntent, 2);
                        }
                    });
                } else {
                    // Pop up file gallery
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "选择文件"), 1);
                }
                // Returning true tells the WebView that this code owns the chooser and will answer
                // the callback.
                return true;
            }

            @Override
            public void onLoadingChanged(final boolean loading) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (loading) {
                            showLoading();
                        } else {
                            hideLoading();
                        }
                    }
                });

            }

            @Override
            public void onTitleChanged(String pageTitle) {
                // Page titles are used only when the intent supplied no title.
                if (StringUtils.isBlank(title)) {
                    getActionBarHolder().setTitle(pageTitle);
                }
            }

            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap icon) {
                // H5 page hides sharing function
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Every page start hides the share icon; onPageFinishedHook shows it again
                        // only when the new page is marked shareable.
                        BrowserActivity.this.getActionBarHolder().setRightIconVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onPageFinishedHook(final WebView view, String url) {
                refreshLayout.setRefreshing(false);
                // evaluateJavascript exists only from KitKat; on older devices none of the meta
                // tags are read.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Only a value equal to "true", in any case, shows the share icon; otherwise
                    // it stays hidden from onPageStarted.
                    view.evaluateJavascript("document.querySelector(\"meta[name='xy:shareable']\").getAttribute(\"content\");", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            String shareable = WebUtils.parseJsonString(value);
                            Log.d(TAG, "onReceiveValue:  " + shareable);
                            if (null != shareable) {
                                if (shareable.toLowerCase().equals("true")) {
                                    getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getActionBarHolder().setRightIconVisibility(View.VISIBLE);
                                        }
                                    });
                                }

                            }
                        }
                    });
                    view.evaluateJavascript("document.querySelector(\"meta[name='xy:refreshable']\").getAttribute(\"content\");", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            String refreshable = WebUtils.parseJsonString(value);
                            Log.d(TAG, "onReceiveValue:  " + refreshable);
                            if (null != refreshable) {
                                // Only the value "false", in any case, disables pull-to-refresh
                                // and stops its spinner.
                                if (refreshable.toLowerCase().equals("false")) {
                                    refreshLayout.setEnabled(false);
                                    refreshLayout.setRefreshing(false);
                                }
                            }
                        }
                    });
                    view.evaluateJavascript("document.querySelector(\"meta[name='xy:navback_confirm']\").getAttribute(\"content\");", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            final String navbackConfirm = WebUtils.parseJsonString(value);
                            Log.d(TAG, "onReceiveValue:  yMeta==> " + navbackConfirm);
                            if (null != navbackConfirm && navbackConfirm.toLowerCase().equals("true")) {
                                // Joins the content of every meta tag whose name contains
                                // "confirm", in document order, each followed by "|". For example,
                                // tags navback_confirm=true and leave_confirm=Leave? give
                                // "true|Leave?|", since the navback_confirm tag itself also
                                // matches.
                                view.evaluateJavascript("(function(){var xMeta = document.querySelectorAll(\"meta[name*='confirm']\");var yMeta=\"\";for(i=0;i<xMeta.length;i++){yMeta += xMeta[i].content+\"|\";}return yMeta;})();", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String result) {
                                        final String confirmMessages = WebUtils.parseJsonString(result);
                                        if (null != confirmMessages) {
                                            getMainHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Set on the main thread, while the else branch
                                                    // below clears both fields directly on the callback
                                                    // thread.
                                                    alertPending = true;
                                                    alertMessage = confirmMessages;
                                                }
                                            });
                                        }
                                        Log.d(TAG, "onReceiveValue:  yMeta==> " + confirmMessages);
                                    }
                                });
                            } else {
                                alertPending = false;
                                alertMessage = null;
                            }
                        }
                    });

                }
                // Stores the cookie for the finished page under "cookie" after every page load;
                // here url is the finished page's URL, not the field.
                String cookie = CookieManager.getInstance().getCookie(url);
                PropertyManager.getInstance().setValue("cookie", cookie);

                // Check privacy terms status
                BrowserActivity.this.checkPrivacyAccepted();

                BrowserActivity.this.fetchUserInfo();

                // The subclass hook runs last, after the JavaScript queries above have been sent.
                BrowserActivity.this.onPageFinished(view, url);
            }

            @Override
            public void onRequestPermissions(String[] permissions, ShareDialog dialog) {
                pendingShareDialog = dialog;
                ActivityCompat.requestPermissions(BrowserActivity.this, permissions, 1);
            }

            @Override
            public void onRequestStoragePermission(String[] permissions, ShareImageDialog dialog) {
                pendingShareImageDialog = dialog;
                ActivityCompat.requestPermissions(BrowserActivity.this, permissions, 1);
            }

            @Override
            public boolean shouldInterceptUrl(WebViewHelper.WebClient client, WebView view, String url) {
                // No extra interception here; the client's own URL handling decides.
                return client.handleUrlLoad(view, url);
            }
        };
        options.progress = progressView;

        // Only when the "enhanced" extra is true does the helper get a reference to this activity.
        if (intent.getBooleanExtra("enhanced", false)) {
            options.activityRef = new WebViewHelper.ActivityRef(this);
        }

        // Null in this class, so a plain BrowserActivity has no bridge and no share icon.
        options.jsBridge = createJsInterface();

        webViewHelper = new WebViewHelper(this, webView, options);

        if (webViewHelper.getJsBridge() != null) {
            // The share icon is installed only for a WebBridge and starts hidden until a page
            // marks itself shareable.
            if (webViewHelper.getJsBridge() instanceof WebBridge) {
                // Set share icon listener, pass sharing parameters obtained in webpage to WebBridge
                getActionBarHolder().setRightIcon(R.drawable.selector_app_share, new ShareClickListener(this));
                getActionBarHolder().setRightIconVisibility(View.GONE);
            }
        }

        // Runs after the helper exists but before the first load.
        onPageSetup();

        // Set request header
        Map<String, String> map = new HashMap<>();
        // Headers added by subclasses apply to this first load; flushPendingUrl loads without
        // them.
        addRequestParams(map);
        webViewHelper.loadUrlWithHeaders(url, map);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("BrowserActivity", "onDestroy: ======>>>>> Browser");
        // The recorder is a shared instance, so its audio is released when the browser goes away.
        Mp3Recorder.getInstance().releaseAudio();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Each pending dialog receives the result once and is then cleared, so a later
                // code-1 result cannot reach a stale dialog.
                if (pendingShareImageDialog != null) {
                    pendingShareImageDialog.getShareImageView().onRequestPermissionsResult(permissions, grantResults);
                    pendingShareImageDialog = null;
                }

                if (pendingShareDialog != null) {
                    pendingShareDialog.getShareView().onRequestPermissionsResult(permissions, grantResults);
                    pendingShareDialog = null;
                }
                break;
            case 1000:
                // Permission request extension
                PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A URL queued while stopped is loaded when the activity becomes visible again.
        if (pendingUrl != null) {
            flushPendingUrl(pendingUrl);
            pendingUrl = null;
        }

        // First entry page does not trigger JS events
        if (firstStart) {
            firstStart = false;
        } else {
            // Trigger page showAgain event
            webView.evaluateJavascript("PelleRaNativeBridge.notifyEvent(\"pageShowAgain\");", null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each stop tells the page it is hidden; a WebBridge also stops any recording in progress.
        webView.evaluateJavascript("PelleRaNativeBridge.notifyEvent(\"pageHide\");", null);

        Object o = webViewHelper.getJsBridge();
        if (o instanceof WebBridge) {
            ((WebBridge) o).stopRecord();
        }
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Loads whatever pendingUrl holds, as a plain load without request headers; onStart clears the
     * field after this call.
     */
    public void flushPendingUrl(String url) {
        webViewHelper.loadUrlPlain(pendingUrl);
    }

    public void setPendingUrl(String url) {
        // A second call before the next onStart overwrites the first URL.
        pendingUrl = url;
    }

    public void applyOrientation(int orientation) {
        // The Toolbar is taken as the parent of the action bar's custom view.
        Toolbar actionBar = (Toolbar) getSupportActionBar().getCustomView().getParent();

        ViewGroup.LayoutParams lp = actionBar.getLayoutParams();

        activeSetHost(actionBar);

        // Landscape uses a 13 sp title and the landscape bar height; any other orientation uses 16
        // sp and the normal toolbar height.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActionBarHolder().getTitleView().setTextSize(13);
            lp.height = (int) getResources().getDimension(R.dimen.actionbar_height_landscape);
            actionBar.setLayoutParams(lp);
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, "onCreate: Screen 横屏：" + orientation);
            }
        } else {
            getActionBarHolder().getTitleView().setTextSize(16);
            lp.height = (int) getResources().getDimension(R.dimen.toolbar_height);
            actionBar.setLayoutParams(lp);
            Logger.debug(TAG, "onCreate: Screen 竖屏：" + orientation);
        }
        // Forces a layout pass so the new height takes effect at once.
        actionBar.requestLayout();
    }

    /**
     * Subclasses return the object passed to WebViewHelper as its JS bridge; returning a WebBridge
     * enables sharing.
     */
    protected Object createJsInterface() {
        return null;
    }

    protected void addRequestParams(Map<String, String> headers) {

    }

    protected void onPageSetup() {
        // Do nothing
    }

    public void onPageFinished(WebView webView, String url) {
    }


    /**
     * Pairs the WebView's callback with the camera output URI; captureUri stays null for gallery
     * requests.
     */
    public class FileChooserRequest {

        ValueCallback<Uri[]> uriCallback;
        Uri captureUri;

        public FileChooserRequest(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
            this.uriCallback = callback;
        }
    }
}
