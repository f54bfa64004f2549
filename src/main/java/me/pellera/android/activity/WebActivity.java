/*
 * Provides a screen whose body is a single WebView under the back-arrow action bar, with page
 * navigation handled by WebViewRouteClient.
 */
package me.pellera.android.activity;

import android.os.Bundle;
import android.webkit.WebView;

import me.pellera.android.R;
import me.pellera.android.app.WebViewRouteClient;

public abstract class WebActivity extends BaseActivity {

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarHolder barHolder = setContentViewWithToolbar(R.layout.activity_web);
        barHolder.setBackAction(this);

        webView = (WebView)findViewById(R.id.activity_web_wv);
        webView.setWebViewClient(new WebViewRouteClient(this));

        // Called last, so subclasses can load content into webView with the layout and client
        // already in place.
        setupWebContent();
    }

    protected abstract void setupWebContent();

}
