/*
 * Uploads one file in two requests. First, an authorized GET carrying the upload type returns a
 * JSON token. Then a multipart POST with the file bytes and that token goes to the host set by the
 * upload_url property, or to a built-in default. Once the token arrives, reading the stream and
 * building the body run as a task on AppExecutor. Success and every failure are reported to an
 * UploadCallback held only weakly.
 */
package app.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.log.ApiUrl;
import app.log.FormRequest;
import app.log.HttpEntityRequest;
import app.log.RequestManager;
import app.util.BitmapUtils;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.UrlBuilder;
import property.PropertyManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import me.pellera.android.app.AppExecutor;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONObject;

public class UploadFileManager {   //该类用来上传文件,通过七牛云 实现

    private static UploadFileManager instance;

    private UploadFileManager(){

    }

    /**
     * Lazily creates the shared instance. It rechecks null under the class lock, so concurrent
     * first calls build only one.
     */
    public static UploadFileManager getInstance() {
        if ( instance == null ) {
            synchronized (UploadFileManager.class) {
                if ( instance == null) {
                    instance = new UploadFileManager();
                }
            }
        }
        return instance;
    }

    /**
     * Copies 8192-byte chunks into memory until read returns 0 or less, so the whole stream is
     * held at once. The stream is left open for the caller to close.
     */
    public byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte buffer[] = new byte[0x2000];
        do {
            int len = inputStream.read(buffer);
            if (len <= 0)
                return outStream.toByteArray();
            outStream.write(buffer, 0, len);
        } while (true);
    }

    /**
     * The stream is not read until the token response arrives, so the caller must keep it open
     * until onUploaded or onError. This method never closes it.
     */
    public void uploadFile(UploadParams params, final InputStream stream, final UploadCallback callback) {
        final String type;
        final WeakReference<UploadCallback> reference;
        type = params.type;
        reference = new WeakReference<>(callback);
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("type", params.type);

        String url = UrlBuilder.build(ApiUrl.qiniuTokenUrl, requestParams); //获取token的url

        Log.d("UploadFileManager", "uploadFile: ----->"+params.type+url);


        FormRequest getTokenRequest = new FormRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String s) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("UploadFileManager", (new StringBuilder()).append("ACME: get token 1: ").append(s).toString());
                }
                Log.d("UploadFileManager", "ACME: get token response 1 received");
                AppExecutor.getInstance().execute(new Runnable() {
                    public void run() {
                        String token = JsonUtils.parseObject(s).optString("token");
                        Log.d("UploadFileManager", "run: -----token---received");
                        MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();

                        // Anything thrown while reading, converting or queuing the upload is
                        // caught as a Throwable, logged, and passed to onError wrapped in a
                        // VolleyError. This covers Errors as well as exceptions.
                        try {
                            byte fileBytes[];
                            // Only the type baby_audio_recorder is sent as raw bytes. Any other
                            // type is decoded to a Bitmap, re-encoded by BitmapUtils.toJpegBytes
                            // and recycled at once, so the uploaded bytes are a fresh JPEG rather
                            // than the original file.
                            if ("baby_audio_recorder".equals(type)) {
                                fileBytes = readStream(stream);
                            } else {
                                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                                fileBytes = BitmapUtils.toJpegBytes(bitmap);
                                BitmapUtils.recycle(bitmap);
                            }
                            entityBuilder.addPart("file", new ByteArrayBody(fileBytes, ""));
                            entityBuilder.addTextBody("token", token);
                            // The request goes through addRequest rather than
                            // addAuthorizedRequest; the token travels as a text part of the same
                            // multipart body.
                            HttpEntityRequest uploadRequest = new HttpEntityRequest(PropertyManager.getInstance().getValue("upload_url", "https://upload.qiniup.com/"),
                                    entityBuilder.build(),
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String s) {
                                            if(Logger.isDebugEnabled()) {
                                                Logger.debug("UploadFileManager", (new StringBuilder()).append("QINIU: upload file response: ").append(s).toString());
                                            }
                                            Logger.debug("UploadFileManager", (new StringBuilder()).append("QINIU: upload file response: ").append(s).toString());
                                            // id and url are read with optLong and optString, so
                                            // missing keys yield org.json defaults instead of an
                                            // exception; for example, a reply with no id gives 0.
                                            JSONObject file = JsonUtils.parseObject(s);
                                            UploadCallback cb = reference.get();
                                            if(cb != null) {
                                                cb.onUploaded(file.optLong("id"),
                                                        file.optString("url"));
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Logger.debug("UploadFileManager", (new StringBuilder()).append("QINIU: upload file failed").append(error).toString());
                                            UploadCallback cb = reference.get();
                                            if(cb != null) {
                                                cb.onError(error);
                                            }
                                        }
                                    });
                            RequestManager.getInstance().addRequest(uploadRequest);

                        }  catch (Throwable throwable) {
                            Logger.logWarning("UploadFileManager", Log.getStackTraceString(throwable));
                            UploadCallback cb = reference.get();
                            if(cb != null) {
                                cb.onError(new VolleyError(throwable));
                            }
                        }

                    }
                });
            }
        }, new Response.ErrorListener() {
            // A failed token request ends the flow: the stream is never read, and the callback
            // gets the Volley error directly.
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug("UploadFileManager", "get token failed");
                UploadCallback cb = reference.get();
                if(cb != null) {
                    cb.onError(error);
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };

        // Sets a 20000 ms timeout with 0 retries and a backoff of 1.0, so a slow token request
        // fails after about 20 seconds instead of being sent again.
        getTokenRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));

        RequestManager.getInstance().addAuthorizedRequest(getTokenRequest);
    }

    /**
     * type is sent as the type query parameter of the token request, and it also decides whether
     * the stream is read raw or converted to JPEG.
     */
    public static class UploadParams {
        public String type;
    }

    /**
     * onUploaded receives the id and url from the upload reply. onError covers token failure,
     * conversion failure and upload failure alike.
     */
    public interface UploadCallback {
        public void onUploaded(Long id, String link);
        public void onError(VolleyError error);
    }

}
