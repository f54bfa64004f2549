/*
 * Sends an Apache HttpEntity as the body of a Volley string request, using POST unless another
 * method is given. Both the content type and the bytes come from the entity when Volley asks for
 * them.
 */
package app.log;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;

public class HttpEntityRequest extends StringRequest {
	private HttpEntity entity;

	public HttpEntityRequest(String url, HttpEntity entity,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		this(url, entity, Method.POST, listener, errorListener);
	}

	public HttpEntityRequest(String url, HttpEntity entity,
			int method, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.entity = entity;
	}

	@Override
	public String getBodyContentType() {
		return entity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() {
		// Writes the whole entity into memory on each call. If writing fails, the error is logged
		// and an empty body is sent rather than failing the request.
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			entity.writeTo(bos);
			return bos.toByteArray();
		} catch (IOException e) {
			Logger.debug("HttpEntityRequest",
					Log.getStackTraceString(e));
			return new byte[0];
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
