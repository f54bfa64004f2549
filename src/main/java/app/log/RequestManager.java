/*
 * Owns the single Volley request queue and adds to outgoing requests the headers the server
 * expects. addRequest adds only a User-Agent to form requests. prepareRequest also adds the stored
 * cookie and, when asked, the account token and the active baby id before queuing. buildUserAgent
 * puts together the app, device, push registration and badge details, and it also changes the
 * stored notice count.
 */
package app.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import app.account.AccountManager;
import app.baby.Baby;
import app.baby.BabyManager;
import property.PropertyManager;
import app.util.Logger;
import app.util.PackageUtils;
import app.util.StringUtils;
import app.util.ToastUtils;

import me.pellera.android.app.AppContext;
import me.pellera.android.app.R;

public class RequestManager {
	/**
	 * Created once from the application context in the private constructor, so every request
	 * shares one queue.
	 */
	private RequestQueue volleyQueue;

	private RequestManager() {
		volleyQueue = Volley.newRequestQueue(AppContext
				.getInstance().getContext());
	}

	private static void addUserAgent(FormRequest request) {
		String userAgent = getUserAgent();
		if (!StringUtils.isBlank(userAgent)) {
			request.addHeader("User-Agent", userAgent);
		}
	}

	private static void addCookie(FormRequest request) {
		String cookie = PropertyManager.getInstance().getValue(
				"cookie");
		if (!StringUtils.isBlank(cookie)) {
			request.addHeader("Cookie", cookie);
		}
	}

	private static RequestManager instance;

	public static RequestManager getInstance() {
		if (instance == null) {
			synchronized (RequestManager.class) {
				if (instance == null) {
					instance = new RequestManager();
				}
			}
		}

		return instance;
	}

	public static String getUserAgent() {
		return buildUserAgent(false);
	}

	/**
	 * Returns "" when package info is unavailable, and addUserAgent then sends no User-Agent
	 * header. With hasToken set, the account token is embedded in the string; getUserAgent always
	 * passes false.
	 */
	public static String buildUserAgent(boolean hasToken) {
		String userAgent = "";

		PackageInfo packageInfo = PackageUtils.getPackageInfo();
		if (packageInfo != null) {
			userAgent = "demoapp/" + packageInfo.versionName + " ("
					+ packageInfo.packageName + "; build:"
					+ packageInfo.versionCode + "; Android " + Build.VERSION.SDK_INT
					+ " " + Build.VERSION.RELEASE + ")";

			userAgent = userAgent + " device:" + Build.MANUFACTURER + "-" + Build.BRAND
					+ "-" + Build.MODEL
					+ " identifier:unknown";
			if (hasToken) {
				String token = AccountManager.getInstance().getToken();
				if (!StringUtils.isBlank(token)) {
					userAgent += " Authorization:" + token;
				}
			}

			String regId = PropertyManager.getInstance().getValue(
					"RegistrationID");
			userAgent += " device_id:" + regId;

			String notice_num = PropertyManager.getInstance().getValue(
					"NoticeNum");

			Boolean needClearBadge = false;

			// A stored count such as "3" clears the pushed notifications, resets the count to "0"
			// and sends clear_badge:true. The next call then sees "0" and sends false, so only one
			// request reports the clear. An empty count is skipped before parsing.
			if (!"".equals(notice_num) && Integer.parseInt(notice_num) > 0) {
				Context context = AppContext
						.getInstance().getContext();
				JPushInterface.clearAllNotifications(context);
				JPushInterface.clearLocalNotifications(context);
				Log.d("RequestManager",
						"[PushReceiver]: Notifications Clear "
								+ notice_num);
				PropertyManager.getInstance().setValue("NoticeNum",
						"0");
				needClearBadge = true;
			}

			userAgent += " clear_badge:" + needClearBadge;
		}

		if (Logger.isDebugEnabled()) {
			// the token is kept out of the log
			Logger.debug("RequestManager", "user-agent: "
					+ userAgent.replaceAll(" Authorization:\\S*",
							" Authorization:<hidden>"));
		}

		return userAgent;
	}

	/**
	 * The toast is posted to the main handler, so this can be called from any thread.
	 */
	public static void showNetworkError(VolleyError error) {
		Runnable r = new Runnable() {
			public void run() {
				ToastUtils.showAppToastRes(R.string.network_error);
			}
		};
		AppContext.getInstance().getMainHandler()
				.post(r);
	}

	/**
	 * Requests of any other type are queued with no added header.
	 */
	public void addRequest(Request request) {
		if (request instanceof FormRequest) {
			addUserAgent((FormRequest) request);
		}

		volleyQueue.add(request);
	}

	/**
	 * Headers go into the request's map before it is queued, because Volley reads getHeaders when
	 * it sends. A blank token or a missing active baby simply leaves that header out.
	 */
	public void prepareRequest(FormRequest request, boolean token,
			boolean baby) {
		addUserAgent(request);
		addCookie(request);

		if (token) {
			String token_value = AccountManager.getInstance()
					.getToken();
			if (!StringUtils.isBlank(token_value)) {
				request.addHeader("Authorization",
						token_value);
				if (Logger.isDebugEnabled()) {
					Logger.debug("RequestManager",
							"token: <hidden>");
				}
			}
		}

		if (baby) {
			Baby activeBaby = BabyManager.getInstance()
					.getActiveBaby();
			if (activeBaby != null) {
				request.addHeader("Baby",
						activeBaby.getId().toString());
				if (Logger.isDebugEnabled()) {
					Logger.debug("RequestManager",
							"baby id: " + activeBaby.getId().toString());
				}
			}
		}

		// the User-Agent is already set: a second build would send clear_badge:false
		volleyQueue.add(request);
	}

	/**
	 * Sends the token but never the Baby header; LikesManager adds that header itself before
	 * calling this.
	 */
	public void addAuthorizedRequest(FormRequest request) {
		prepareRequest(request, true, false);
	}

	public RequestQueue getVolleyQueue() {
		return volleyQueue;
	}
}
