/*
 * Receives one meta value for a ShareMetaTask, stores it under its key in the shared JSON result,
 * then either starts the next read or, after the last key, hands the whole JSON string to the
 * bridge's share method.
 */
package me.pellera.android.activity;

import android.webkit.ValueCallback;

import app.util.WebUtils;

import org.json.JSONException;

class ShareMetaCallback implements ValueCallback<String> {

    final ShareMetaTask metaTask;
    final String metaKey;

    ShareMetaCallback(ShareMetaTask task, String key) {
        this.metaTask = task;
        this.metaKey = key;
    }

    @Override
    public void onReceiveValue(String value) {
        String s = WebUtils.parseJsonString(value);

        try {
            // A null value removes the key from the JSONObject, so missing tags are left out of
            // the shared JSON; the exception only arises for invalid keys and is ignored.
            this.metaTask.shareResult.put(this.metaKey, s);
        } catch (JSONException e) {
        }

        // The callback advances the task's index, so one task reads its keys strictly one after
        // another.
        this.metaTask.metaIndex++;

        // Read the next meta value, or share once all are collected
        if (this.metaTask.metaIndex < this.metaTask.metaKeys.length) {
            this.metaTask.run();
        } else {
            this.metaTask.bridge.share(this.metaTask.shareResult.toString());
        }
    }
}
