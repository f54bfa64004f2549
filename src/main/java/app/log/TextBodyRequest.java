/*
 * A Volley string request that sends a string set by the caller as its raw body. Headers are kept
 * in a map, and the content type is taken from those headers.
 */
package app.log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class TextBodyRequest extends StringRequest {
	private String body;

	private Map<String, String> headers = new HashMap<String, String>();

	public TextBodyRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	public TextBodyRequest addHeader(String name, String value) {
		headers.put(name, value);
		return this;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Override
	public String getBodyContentType() {
		// Only the exact spellings "Content-Type" and "content-type" are checked; if neither is
		// set, Volley's default content type is used.
		String contentType = headers.get("Content-Type");
		if (StringUtils.isBlank(contentType)) {
			contentType = headers.get("content-type");
		}

		return StringUtils.isBlank(contentType) ? super.getBodyContentType()
				: contentType;
	}

	@Override
	public byte[] getBody() {
		// A null body sends no bytes; otherwise the string is encoded with the platform default
		// charset.
		return body == null ? new byte[0] : body.getBytes();
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

}
