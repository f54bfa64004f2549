/*
 * Sends a like for one item to the server and reports the outcome through a listener. postLike
 * builds a form POST to the likes endpoint with the item type and id, and adds a Baby header when
 * there is an active baby. It then hands the request to RequestManager as an authorized request,
 * which adds the token, cookie and User-Agent and queues it. Volley later calls one of two inner
 * listeners, which pass the outcome on only if the caller's LikeListener can still be reached.
 */
package app.like;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.baby.Baby;
import app.baby.BabyManager;
import app.log.ApiUrl;
import app.log.FormRequest;
import app.log.RequestManager;
import app.util.JsonUtils;
import app.util.Logger;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LikesManager {
	private static LikesManager instance;

	private LikesManager() {
	}

	public static LikesManager getInstance() {
		if (instance == null) {

			synchronized (LikesManager.class) {
				if (instance == null) {
					instance = new LikesManager();
				}
			}

		}

		return instance;
	}

	public interface LikeListener {
		void onLikeResult(boolean result, int likesCount);

		void onError(VolleyError error);
	}

	/**
	 * The listener is held only through a weak reference, so the caller must keep its own strong
	 * reference until a callback arrives, or the result is dropped without notice. likeableId must
	 * be non-null, because its toString is called before anything is queued.
	 */
	public void postLike(String likeableType, Long likeableId,
			final LikeListener listener) {

		final WeakReference<LikeListener> listenerRef = new WeakReference<LikeListener>(
				listener);

		FormRequest request =
				new FormRequest(Request.Method.POST, ApiUrl.likesUrl,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String resp) {
								if (Logger.isDebugEnabled()) {
									Logger.debug("LikesManager",
											"post like resp: " + resp);
								}
								JSONObject respObject =
										JsonUtils.parseObject(resp);
								LikeListener listener =
										listenerRef.get();
								if (listener != null) {
									// A missing result key reads as false and a missing count
									// reads as 0, because optBoolean and optInt return those
									// values for absent keys.
									listener.onLikeResult(
											respObject
													.optBoolean("result"),
											respObject
													.optInt("count"));
								}

							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								LikeListener listener =
										listenerRef.get();
								if (listener != null) {
									listener.onError(error);
								}
							}
						});
		request.addParam("likeable_type", likeableType)
				.addParam("likeable_id", likeableId.toString());

		Baby baby = BabyManager.getInstance().getActiveBaby();
		if (baby != null) {
			request.addHeader("Baby", baby
					.getId().toString());
		}

		RequestManager.getInstance().addAuthorizedRequest(
				request);
	}

}
