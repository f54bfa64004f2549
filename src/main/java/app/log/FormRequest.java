/*
 * A Volley string request whose form parameters and headers are gathered in two maps through
 * chainable setters and handed to Volley when it builds and sends the request.
 */
package app.log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class FormRequest extends StringRequest {
	/**
	 * Volley reads this map through getParams to build the url-encoded body. Adding the same name
	 * a second time replaces the earlier value.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	private Map<String, String> headers = new HashMap<String, String>();

	public FormRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		// 10 s timeout, 2 retries, timeout does not grow between retries
		setRetryPolicy(new DefaultRetryPolicy(
				10000,
				2,
				1.0F));

	}

	public FormRequest addHeader(String name, String value) {
		headers.put(name, value);
		return this;
	}

	public FormRequest addIntParam(String name, int value) {
		return addParam(name, Integer.toString(value));
	}

	public FormRequest addParam(String name, String value) {
		params.put(name, value);
		return this;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

}
