/*
 * Fills the web screen from its intent: the "title" extra becomes the action bar title and the
 * "content" extra is loaded as HTML into the inherited web view.
 */
package me.pellera.android.activity;

import android.content.Intent;

import me.pellera.android.app.AppContext;

public class DefaultWebViewActivity extends WebActivity {

    @Override
    protected void setupWebContent() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        getActionBarHolder().setTitle(title);
        AppContext.loadHtml(content, webView);
    }
}
