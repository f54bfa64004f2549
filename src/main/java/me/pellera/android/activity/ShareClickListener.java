/*
 * Click handler for the browser's share icon: when the page's JS bridge is a WebBridge, it starts
 * a new ShareMetaTask that reads the share metadata from the page and passes it to the bridge.
 */
package me.pellera.android.activity;

import android.view.View;

import app.jsbridge.WebBridge;

class ShareClickListener implements View.OnClickListener {

    final BrowserActivity activity;

    ShareClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Object o = activity.webViewHelper.getJsBridge();

        if (o instanceof WebBridge) {
            final WebBridge bridge = (WebBridge) o;

            // A new task on each click starts with index 0 and an empty result.
            new ShareMetaTask(this, bridge).run();
        }
    }
}
