/*
 * Reads four share meta tags from the current page, one per run call, each answered by a
 * ShareMetaCallback that stores the value and calls run again. The chain ends when the last key
 * has been read and the collected JSON is shared.
 */
package me.pellera.android.activity;

import app.jsbridge.WebBridge;

import org.json.JSONObject;

class ShareMetaTask implements Runnable {

    final ShareClickListener shareClickListener;
    final WebBridge bridge;

    final String[] metaKeys;
    /**
     * Index of the next key to read; only ShareMetaCallback advances it after each value arrives.
     */
    int metaIndex;

    /**
     * Collects key to value pairs, for example {"title":"T","url":"U"}, and is shared as a string
     * after the last key.
     */
    JSONObject shareResult;

    ShareMetaTask(ShareClickListener clickListener, WebBridge bridge) {
        this.shareClickListener = clickListener;
        this.bridge = bridge;
        this.metaKeys = new String[]{"title", "description", "url", "image"};
        this.metaIndex = 0;
        this.shareResult = new JSONObject();
    }

    @Override
    public void run() {
        String key = metaKeys[metaIndex];

        String js;

        // Tag names: title becomes xy:share:title, description uses the plain "description" tag,
        // and url and image become xy:share:url and xy:share:image.
        if (key.equals("title")) {
            js = "document.querySelector(\"meta[name='xy:share:" + key + "']\").getAttribute(\"content\");";
        } else {
            String name;
            if (key.equals("description")) {
                name = key;
            } else {
                name = "xy:share:" + key;
            }
            js = "document.querySelector(\"meta[name='" + name + "']\").getAttribute(\"content\");";
        }

        this.shareClickListener.activity.webView.evaluateJavascript(js, new ShareMetaCallback(this, key));
    }
}
