// Stand-in for the old Weibo share SDK's com.sina.weibo.sdk.api.share.WeiboShareSDK (not served).
// Weibo is not on this machine; this API takes a response from an intent that carries the
// transaction in the extra "_weibo_transaction" (this stand-in's own convention).
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra("_weibo_transaction")) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.transaction = intent.getStringExtra("_weibo_transaction");
                handler.onResponse(response);
                return true;
            }
        };
    }
}
