/*
 * Hosts a pull-to-refresh WebView that opens on the activities page from ApiUrl. onCreateView
 * binds the views, then initWebController builds a WebViewHelper whose listener sends loading
 * state, page titles, link routing and permission requests back into this fragment, and then the
 * page is loaded. Any link other than the activities page opens in BrowserActivity under request
 * code 1, and a RESULT_OK from there reloads the activities page. Share dialogs that ask for
 * permissions are kept in two fields until onRequestPermissionsResult hands them the outcome for
 * the same request code 1.
 */
package me.pellera.android.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog.ShareDialog;
import app.dialog.ShareImageDialog;
import app.jsbridge.WebViewHelper;
import app.log.ApiUrl;

import me.pellera.android.R;
import me.pellera.android.activity.BaseActivity;
import me.pellera.android.activity.BrowserActivity;
import me.pellera.android.view.ProgressView;

public class QuizFragment extends BaseMainFragment {

    private SwipeRefreshLayout refreshLayout;
    private WebView webView;
    private ProgressView progressView;
    private WebViewHelper webController;
    private BaseActivity.ActionBarHolder titleBar;
    private ShareDialog pendingPermissionRequest;
    private ShareImageDialog pendingFileRequest;

    /**
     * Must run after webView and progressView are assigned in onCreateView, because the options
     * capture progressView and the helper is built around webView.
     */
    private void initWebController() {
        WebViewHelper.Options options = new WebViewHelper.Options();
        options.activityRef = new WebViewHelper.ActivityRef(getActivity());
        options.progress = progressView;
        options.listener = new WebViewHelper.Listener() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                return false;
            }

            @Override
            public void onLoadingChanged(final boolean loading) {
                // Progress is toggled through getUiHandler() instead of directly from the helper's
                // callback.
                getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (loading) {
                            showProgress();
                        } else {
                            hideProgress();
                        }
                    }
                });
            }

            @Override
            public boolean shouldInterceptUrl(WebViewHelper.WebClient client, WebView view, String url) {
                // The helper's own URL handling gets the first chance; only URLs it declines reach
                // the routing below.
                if (client.handleUrlLoad(view, url)) {
                    return true;
                }
                // The activities page stays in this view; any other link opens in the browser screen
                Uri uri = Uri.parse(url);
                // Example: a base-URL link with path "/activities/" returns false, so the WebView
                // loads it itself, while "/activities/42" fails both equality checks and goes to
                // BrowserActivity.
                if (ApiUrl.isBaseUrl(url) && (uri.getPath().equals("/activities") || uri.getPath()
                        .equals("/activities/"))) {
                    return false;
                }
                Intent intent = new Intent(getContext(), BrowserActivity.class);
                intent.putExtra("url", url);
                // Request code 1 is matched in onActivityResult, where RESULT_OK reloads the
                // activities page.
                startActivityForResult(intent, 1);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinishedHook(WebView view, String url) {
                // Ends the spinner started by a swipe refresh once any page finishes loading.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onRequestStoragePermission(String[] needPerms, ShareImageDialog dialog) {
                // Both permission callbacks use request code 1, so the dialog is kept in a field
                // for onRequestPermissionsResult to find.
                pendingFileRequest = dialog;
                requestPermissions(needPerms, 1);
            }

            @Override
            public void onRequestPermissions(String[] needPerms, ShareDialog dialog) {
                pendingPermissionRequest = dialog;
                requestPermissions(needPerms, 1);
            }

            @Override
            public void onTitleChanged(String title) {
                // titleBar is assigned in onCreateView before initWebController runs, so it is
                // already set when titles arrive.
                titleBar.setTitle(title);
            }
        };
        webController = new WebViewHelper(getActivity(), webView, options);
    }

    /**
     * The initial load, the swipe refresh, both public reload methods and a RESULT_OK from
     * BrowserActivity all come through here and load the fixed activities URL.
     */
    private void loadHomeUrl() {
        webController.loadUrlPlain(ApiUrl.activitiesUrl);
    }

    /**
     * reloadPage and refreshPage both start again from the activities URL rather than reloading
     * whatever page is currently shown.
     */
    public void reloadPage() {
        loadHomeUrl();
    }

    public void refreshPage() {
        loadHomeUrl();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    loadHomeUrl();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply the root view; the quiz layout is inflated only when it
        // returns null, and the ids below are looked up in whichever view is used.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_quiz, container, false);
        }
        View titleLayout = rootView.findViewById(R.id.title_layout);
        titleLayout.setBackgroundResource(R.drawable.bg_title_bar);
        titleBar = new BaseActivity.ActionBarHolder(titleLayout);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.primary_dark));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHomeUrl();
            }
        });

        webView = (WebView) rootView.findViewById(R.id.web_view);
        progressView = (ProgressView) rootView.findViewById(R.id.progress);

        initWebController();

        loadHomeUrl();
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Request codes other than 1 are ignored, with no call to the superclass.
        switch (requestCode) {
            case 1:
                // Either or both pending requests may be set; each receives the same permissions
                // and grant results once, and is then cleared.
                if (pendingFileRequest != null) {
                    pendingFileRequest.getShareImageView().onRequestPermissionsResult(permissions, grantResults);
                    pendingFileRequest = null;
                }
                if (pendingPermissionRequest != null) {
                    pendingPermissionRequest.getShareView().onRequestPermissionsResult(permissions, grantResults);
                    pendingPermissionRequest = null;
                }
                break;
        }
    }
}
