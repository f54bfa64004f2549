/*
 * Receives Weibo share results sent back to the app and hands each one to the handler registered
 * under its transaction, then closes. Callers register a handler before sending the share request.
 * Both the first launch and later intents pass through the Weibo API, which calls onResponse.
 * Handlers are held weakly in a static map, so one already collected gets nothing.
 */
package me.pellera.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.util.Logger;

public class WeiboCallbackActivity extends Activity implements IWeiboHandler.Response {
	// Handlers waiting for a Weibo share result, keyed by request transaction
	private static Map<String, WeakReference<IWeiboHandler.Response>> pendingResponses = new HashMap<String, WeakReference<IWeiboHandler.Response>>();

    private IWeiboShareAPI weiboApi; 

	/**
	 * The transaction must equal that of the awaited response. Registering the same transaction
	 * again replaces the earlier handler.
	 */
	public static void registerCallback(String transaction, IWeiboHandler.Response handler) {
		// The weak reference lets the handler be collected while still registered.
		pendingResponses.put(transaction, new WeakReference<IWeiboHandler.Response>(handler));
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        weiboApi.handleWeiboResponse(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Results delivered to an already running instance reuse the API built in onCreate.
        weiboApi.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
    	if (Logger.isDebugEnabled()) {
    		Logger.debug("WeiboCallbackActivity", "onResponse");
    	}
    	String transaction = baseResp.transaction;
    	// Removing the entry means a second response with the same transaction finds no handler.
    	WeakReference<IWeiboHandler.Response> ref = pendingResponses.remove(transaction);
    	if (ref != null && ref.get() != null) {
    		ref.get().onResponse(baseResp);
    	}
    	// The activity closes whether or not a handler was found.
    	finish();
    }
}
