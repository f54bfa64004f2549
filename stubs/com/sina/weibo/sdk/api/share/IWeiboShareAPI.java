// Stand-in for the old Weibo share SDK's com.sina.weibo.sdk.api.share.IWeiboShareAPI (not served).
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
    /**
     * Hands the response that Weibo put into the intent to the handler; false when the intent
     * carries none.
     */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
