/*
 * Browser screen for a school list page that adds sharing: a toolbar share icon and the page's own
 * shareSchools bridge call both open a dialog holding a ShareView and a cancel action. Share data
 * is built only when ShareView asks for it: the page URL without its from_app parameter, the page
 * title or a fallback, and the page's meta description captured in onPageFinished or a city-based
 * fallback. A successful share stores a "schools_shared" property and calls back into the page. QQ
 * and Qzone results from onActivityResult, and permission results with code 1, go to the most
 * recently created ShareView.
 */
package me.pellera.android.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.tencent.connect.common.Constants;
import com.tencent.tauth.Tencent;

import app.dialog.OptionListDialog;
import app.util.Logger;
import app.util.StringUtils;
import app.util.WebUtils;
import property.PropertyManager;

import me.pellera.android.R;
import me.pellera.android.view.ShareView;

public class SchoolListActivity extends BrowserActivity {

    private String shareUrl;

    private ShareView shareView;

    private String city;

    private String shareDescription;

    /**
     * Every call builds a new dialog and ShareView and replaces the shareView field, so later
     * activity and permission results reach the latest view.
     */
    private void showShareDialog() {
        final OptionListDialog dialog = new OptionListDialog(SchoolListActivity.this);
        shareView = new ShareView(SchoolListActivity.this);
        shareView.setCallback(new ShareView.ShareActionListener() {
            @Override
            public void setLoading(final boolean loading) {
                // Loading changes are posted to the main handler before the indicator is touched.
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
            public void onBeforeShare() {}

            @Override
            public void onShareSuccess() {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if(Logger.isDebugEnabled()){
                            Logger.debug("SchoolListActivity", "share success");
                        }

                        // The flag is persisted first, then the page is told through its
                        // PelleRa.onShared function.
                        PropertyManager.getInstance()
                                .setValue("schools_shared", "true");

                        WebUtils.runJavascript(webView, "PelleRa.onShared();");
                    }
                });
            }

            @Override
            public void onShareError() {}

            @Override
            public void onShareCancel() {}

            @Override
            public void requestShareData(ShareView.ShareDataCallback callback) {
                ShareView.ShareInfo info = new ShareView.ShareInfo();
                info.url = shareUrl;

                // A blank page title falls back to the fixed app name string.
                String title = webView.getTitle();
                if (StringUtils.isBlank(title)) {
                    info.title = "示例应用";
                } else {
                    info.title = title;
                }

                if (StringUtils.isBlank(shareDescription)) {
                    // Without a page description the text is built from the "city" intent extra
                    // read in onPageSetup.
                    info.description = "2017年" + city + "择校大全";
                } else {
                    info.description = shareDescription;
                }

                info.imageResId = R.drawable.ic_logo;

                // The data is handed back right away, using whatever description onPageFinished
                // has stored by then.
                callback.onShareDataReady(info);
            }
        });

        dialog.addViewWithParams(shareView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog.addDivider();

        dialog.addTextResource(R.string.action_cancel).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }


    @Override
    protected Object createJsInterface() {
        return new ShareJsInterface();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These request codes belong to the Tencent SDK; their results are given to the listener
        // of the current ShareView.
        if (requestCode == Constants.REQUEST_QQ_SHARE ||
                requestCode == Constants.REQUEST_QZONE_SHARE) {
            Tencent.onActivityResultData(requestCode, resultCode, data, shareView.getTencentListener());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only request code 1 is forwarded, and only when a share view exists; other codes are
        // neither handled nor passed to the superclass.
        if (requestCode == 1) {
            if (shareView != null) {
                shareView.onRequestPermissionsResult(permissions, grantResults);
            }
        }
    }

    @Override
    protected void onPageSetup() {
        super.onPageSetup();

        city = getIntent().getStringExtra("city");

        getActionBarHolder().setRightIcon(R.drawable.ic_share, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareDialog();
            }
        });

        // Removes the exact "&from_app=2" text from the page URL, so "...?city=x&from_app=2" is
        // shared as "...?city=x".
        shareUrl = url.replace("&from_app=2","");
    }

    public class ShareJsInterface {

        /**
         * WebView calls bridge methods on a background thread, so the dialog is opened through the
         * main handler.
         */
        @JavascriptInterface
        public void shareSchools() {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    showShareDialog();
                }
            });
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Use the page's meta description as the share text
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript("document.querySelector(\"meta[name='description']\").getAttribute(\"content\");",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            // The value comes back JSON-encoded and is decoded here; a null result
                            // leaves any earlier description in place.
                            String description = WebUtils.parseJsonString(s);
                            if (description != null) {
                                shareDescription = description;
                            }
                        }
                    });
        }
    }

}
