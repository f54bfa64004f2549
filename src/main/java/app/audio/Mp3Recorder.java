/*
 * Records audio takes as MP3 files, plays them or a background track back, and uploads the newest
 * take that the server has not yet confirmed. One shared instance holds the state: recordedPaths
 * lists every take, pendingUploads lists those still awaiting confirmation, and currentConfig
 * keeps the JSON passed to the latest startRecord. An upload runs from submitLastRecord or
 * uploadNextPending into uploadAudio, then through UploadListener, which posts postAudioRecord.
 * Only a record response with errCode 0 removes the take from pendingUploads. The context field
 * must be set before uploadAudio or getRecordedBase64 runs, since both read its content resolver.
 */
package app.audio;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import audio.mp3.encoder.AudioEncoder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import app.log.ApiUrl;
import app.log.RequestManager;
import property.PropertyManager;
import app.upload.UploadFileManager;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.StringUtils;
import app.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.pellera.android.activity.BaseActivity;
import me.pellera.android.app.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class Mp3Recorder {

    private static Mp3Recorder instance;
    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance.
     * Every finish callback, record request and timer-driven upload is posted through it.
     */
    private Handler mainHandler = new Handler();
    private MediaPlayer player = null;
    private AudioEncoder recorder = null;
    /**
     * Every take in recording order, kept even after confirmation; getRecordedBase64 reads its
     * last entry.
     */
    private List<String> recordedPaths = new ArrayList<>();
    /**
     * Takes the server has not confirmed, newest last. Entries leave on an errCode 0 record
     * response or through redoRecord.
     */
    private List<String> pendingUploads = new ArrayList<>();
    /**
     * Path of the take whose upload started last; each UploadListener copies it when it is
     * created.
     */
    private String currentPath = "";
    /**
     * Static, so it outlives a single take: redoRecord restarts with it, and postAudioRecord reads
     * the target and baby fields from it.
     */
    private static String currentConfig;
    private UploadFileManager.UploadCallback uploadListener;
    /**
     * Countdown for the retry timer, set by startUploadTimer and lowered after each attempt.
     */
    private int remainingRetries = 0;
    private Timer uploadTimer;

    private Runnable finishRunnable;

    /**
     * Also cast to BaseActivity by showUploading and the retry timer, so it has to be an activity
     * of that type when those run.
     */
    public Context context;

    private Mp3Recorder() {
    }

    public static Mp3Recorder getInstance() {
        if (instance == null) {
            synchronized (Mp3Recorder.class) {
                if (instance == null)  instance = new Mp3Recorder();
            }
        }
        return instance;
    }

    /**
     * Both callbacks close the stream handed to the upload. A failure leaves the take in
     * pendingUploads, so a running retry timer sends it again.
     */
    private class UploadListener implements UploadFileManager.UploadCallback {
        private final InputStream uploadStream;
        private final String path;

        UploadListener(InputStream uploadStream, String path) {
            this.uploadStream = uploadStream;
            this.path = path;
        }

        @Override
        public void onUploaded(final Long id, final String url) {
            if (uploadStream != null) {
                try {
                    uploadStream.close();
                } catch (IOException e) {
                }
            }

            // Posting moves the record request onto the handler's thread, where uploadNextPending
            // also reads pendingUploads.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    postAudioRecord(id, path);
                    Log.d("AcornAudioMp3Recorder", "run: ----Upload Success" + id);
                }
            });
        }

        @Override
        public void onError(VolleyError error) {
            if (uploadStream != null) {
                try {
                    uploadStream.close();
                } catch (IOException e) {
                }
            }
            RequestManager.showNetworkError(error);
        }
    }


    /**
     * Each upload's listener keeps its own stream and the take's path, so its callback closes the
     * stream that upload opened and confirms that take, even when a later upload has started.
     */
    private void uploadAudio(Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        InputStream uploadStream = null;

        try {
            uploadStream = resolver.openInputStream(uri);
            UploadFileManager.UploadParams uploadParams = new UploadFileManager.UploadParams();
            uploadParams.type = "baby_audio_recorder";

            uploadListener = new UploadListener(uploadStream, currentPath);
            UploadFileManager.getInstance().uploadFile(uploadParams, uploadStream, uploadListener);
        } catch (FileNotFoundException e) {
            Logger.debug("AcornAudioMp3Recorder", Log.getStackTraceString(e));
            ToastUtils.showAppToastText("录音文件不存在，请重录");

            if (uploadStream != null) {
                try {
                    uploadStream.close();
                } catch (IOException e1) {
                }
            }
        }

    }

    /**
     * A new player is created on every call, after the previous one is released. Playback starts
     * only when asynchronous preparation ends; on completion the player releases itself and
     * finishedRunnable is posted to the main handler, as it is when the file cannot be opened.
     */
    private void playAudio(String filePath, final Runnable finishedRunnable) {

        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);        //设置音频流类型
        try {
            player.setDataSource(filePath);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // The callback still runs when the file cannot be opened, so the caller hears back
            // even though nothing plays.
            getHandler().post(finishedRunnable);
            return;
        }

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() { //异步准备就绪监听器
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setVolume(1.0f, 1.0f);
                mp.setLooping(false);//不循环播放

            }
        });

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                getHandler().post(finishedRunnable);
            }
        });
    }

    /**
     * Sends the uploaded id together with fields from currentConfig as {"baby_audio_recorder":
     * {...}}. For a config of {"quizId":"42","babyId":7} and id 5, the form is audio_id 5, baby_id
     * 7, target_id "42" and target_type "MediaResourceQuiz". extra_params is left out, because
     * org.json's put drops a key whose value is null.
     */
    private void postAudioRecord(Long id, final String path) {
        JSONObject config = JsonUtils.parseObject(currentConfig);
        if (config == null) {
            config = new JSONObject();
        }

        JSONObject form = new JSONObject();
        JSONObject json = new JSONObject();
        String quizId = null;
        String targetType = "MediaResourceQuiz";

        // targetId wins over quizId when both are present; with neither, target_id is left out of
        // the form.
        if (config.has("targetId")) {
            quizId = config.optString("targetId");
        } else if (config.has("quizId")) {
            quizId = config.optString("quizId");
        }
        if (config.has("targetType")) {
            targetType = config.optString("targetType");
        }

        JSONObject extraParams = null;
        if (config.has("extraParams")) {
            extraParams = config.optJSONObject("extraParams");
        }

        try {
            form.put("audio_id", id);
            // optInt yields 0 when babyId is missing or is not a number.
            form.put("baby_id", config.optInt("babyId"));
            form.put("target_id", quizId);
            form.put("target_type", targetType);
            form.put("extra_params", extraParams);
            json.put("baby_audio_recorder", form);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = ApiUrl.babyAudioRecordersUrl;

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                json,
                response -> {
                    // optInt returns 0 when errCode is absent, so a response without it also
                    // counts as success.
                    int statusCode = response.optInt("errCode");
                    if (statusCode != 0) {
                        return;
                    }
                    // path names the take this upload sent, whichever upload started since.
                    pendingUploads.remove(path);
                    Log.d("AcornAudioMp3Recorder", "postAudioRecorders response: 1 ======>>>>>> " + String.valueOf(response));
                },
                error -> Log.d("AcornAudioMp3Recorder", "VolleyError: 2 JSON ======<<<<<< " + error.networkResponse)) {
            // User-Agent is sent only when it is not blank, while the stored "cookie" value goes
            // out on every request.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                String userAgent = RequestManager.getUserAgent();
                if (!StringUtils.isBlank(userAgent)) {
                    headers.put("User-Agent", userAgent);
                }
                String cookie = PropertyManager.getInstance().getValue("cookie");
                headers.put("Cookie", cookie);
                return headers;
            }


        };

        // Caching is turned off so that each submission reaches the server.
        request.setShouldCache(false);
        // A ten-second timeout, one retry and a backoff multiplier of 1.0 give at most two
        // attempts of ten seconds each.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f
        ));

        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Starts a new take in a file named by the current time in milliseconds, such as
     * <folder>/<millis>.mp3, and returns that path. finishRunnable is posted as soon as recording
     * starts, not when it stops. The path joins both lists at once, so it becomes the newest
     * pending take before anything is uploaded.
     */
    public String startRecord(String jsonConfig, final Runnable finishRunnable) throws FileNotFoundException {
        Mp3Recorder.currentConfig = jsonConfig;

        String audioPath = getFilePath();
        String fileName = System.currentTimeMillis() + ".mp3";
        File file = new File(audioPath + fileName);

        // The encoder is created once and reused for every later take.
        if (recorder == null) {
            recorder = new AudioEncoder();
        }
        recorder.startRecording(file);
        getHandler().post(finishRunnable);
        final String path = audioPath + fileName;

        recordedPaths.add(path);
        pendingUploads.add(path);

        return path;
    }

    /**
     * Stops recording and playback; the take stays pending until it is submitted or redone.
     */
    public void stopRecord(final Runnable finishRunnable) {
        Log.d("AcornAudioMp3Recorder", "stopRecord: ----->>>>>> GET");
        releaseAudio();
        getHandler().post(finishRunnable);
    }


    /**
     * Uploads the newest pending take and posts finishRunnable right after the upload starts, not
     * on confirmation. When jsonConfig has "isLastQuiz" set to true, it also shows a loading
     * indicator and starts the retry timer. The timer's first tick, three seconds later, uploads
     * the newest pending take again if its record response has not yet arrived.
     */
    public void submitLastRecord(Runnable finishRunnable, String jsonConfig, Context context) {
        this.context = context;
        releaseAudio();
        this.finishRunnable = finishRunnable;

        JSONObject config = JsonUtils.parseObject(jsonConfig);

        // optBoolean gives false when isLastQuiz is absent.
        final Boolean isLastRecord = config.optBoolean("isLastQuiz");

        if (pendingUploads == null || pendingUploads.isEmpty()) {
            ToastUtils.showAppToastText("录音文件不存在，请重录");
            // With nothing pending, finishRunnable is never posted.
            return;
        }

        String path = pendingUploads.get(pendingUploads.size() - 1);
        Uri uri = Uri.parse("file://" + path);

        getHandler().post(this.finishRunnable);
        currentPath = path;
        uploadAudio(uri);

        if (isLastRecord) {
            showUploading(context);
            // The take just sent is still listed here, since it leaves only when its record
            // request succeeds.
            if (pendingUploads.size() > 0) {
                startUploadTimer(null, context);
            }
        }

    }

    /**
     * Returns the app-specific external music directory's fixed subfolder with a trailing slash,
     * so callers can append a file name directly. The folder is created on first use.
     */
    public String getFilePath() {
        File baseDir = AppContext.getInstance().getContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        File directory = new File(baseDir, "acorn");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        Log.d("AcornAudioMp3Recorder", "getFilePath: " + directory.getAbsolutePath());
        return directory.getAbsolutePath() + "/";
    }

    public Handler getHandler() {
        return mainHandler;
    }

    /**
     * Returns the newest take in recordedPaths as Base64 without line breaks, even when that take
     * has already been confirmed. The file is read into memory in 1 KB chunks. With no takes, or
     * when reading fails, the result is an empty string.
     */
    public String getRecordedBase64() {
        int count = recordedPaths.size();
        if (count == 0) {
            return "";
        }

        String base64Str = "";
        InputStream ins = null;
        ByteArrayOutputStream byteOutS = null;
        try {
            // Turns the size into the index of the last entry.
            count--;
            ContentResolver resolver = context.getContentResolver();
            ins = resolver.openInputStream(Uri.parse("file://" + recordedPaths.get(count)));
            byteOutS = new ByteArrayOutputStream();
            byte[] cache = new byte[1024];
            int datalen;
            while ((datalen = ins.read(cache)) != -1) {
                byteOutS.write(cache, 0, datalen);
            }
            byte[] buffer = byteOutS.toByteArray();
            base64Str = Base64.encodeToString(buffer, Base64.NO_WRAP);
        } catch (FileNotFoundException e) {
            Logger.debug("AcornAudioMp3Recorder", Log.getStackTraceString(e));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whatever happened, and errors from closing are ignored.
            try {
                if (ins != null) {
                    ins.close();
                }
            } catch (IOException e) {
            }

            try {
                if (byteOutS != null) {
                    byteOutS.close();
                }
            } catch (IOException e) {
            }
        }

        return base64Str;
    }

    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    /**
     * Plays the track at the config's "href" with no finish callback.
     */
    public void playBgm(String jsonConfig) {
        Log.d("AcornAudioMp3Recorder", "playBgm: =====>" + jsonConfig);
        JSONObject config = JsonUtils.parseObject(jsonConfig);

        String href = config.optString("href");
        playAudio(href, null);

    }

    /**
     * A blank path falls back to the newest pending take, so a take that has already been
     * confirmed can be replayed only by passing its path.
     */
    public void playRecord(String path, Runnable runnable) {
        releaseAudio();

        if (StringUtils.isBlank(path)) {
            if (pendingUploads == null || pendingUploads.isEmpty()) {
                ToastUtils.showAppToastText("录音文件不存在，请重录");
                return;
            }

            path = pendingUploads.get(pendingUploads.size() - 1);
        }

        playAudio(path, runnable);
    }

    /**
     * Drops the newest pending take from both lists and records a new one with the last config;
     * the old file stays on disk. Once the latest take has been confirmed, the newest pending
     * entry is an older take, and that one is dropped instead.
     */
    public String redoRecord(Runnable finishRunnable) throws FileNotFoundException {
        releaseAudio();

        if (pendingUploads == null || pendingUploads.isEmpty()) {
            return startRecord(currentConfig, finishRunnable);
        }

        String path = pendingUploads.get(pendingUploads.size() - 1);

        pendingUploads.remove(path);
        recordedPaths.remove(path);

        return startRecord(currentConfig, finishRunnable);
    }

    /**
     * The player is released and cleared, while the encoder is only stopped and is kept for the
     * next take.
     */
    public void releaseAudio() {
        Log.d("AcornAudioMp3Recorder", "releaseAudio: ======>>>>>> Release");
        if (player != null) {
            player.release();
            player = null;
        }
        if (recorder != null && recorder.isRecording()) {
            recorder.stopRecording();
        }
    }

    /**
     * The context is cast to BaseActivity, so it must be one.
     */
    public void showUploading(Context context) {
        this.context = context;
        ToastUtils.showAppToastText("录音正在上传，请稍候");
        ((BaseActivity) this.context).showLoading();
    }

    // Retries the newest pending upload every 6 seconds, at most 6 times.
    public void startUploadTimer(Runnable runnable, Context context) {
        this.context = context;
        this.remainingRetries = 6;
        uploadTimer = new Timer();
        // The first tick comes after 3 seconds, then one every 6 seconds. Uploads go out at 3, 9,
        // 15, 21, 27 and 33 seconds. The tick at 39 seconds stops the timer and shows the failure
        // toast if anything is still pending.
        uploadTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Log.d("AcornAudioMp3Recorder", "UPLOADIING: =========>>>>>>> " + remainingRetries);
                // Stops when the list is empty or the countdown is spent; the failure toast
                // appears only in the second case, while takes remain.
                if (remainingRetries == 0 || pendingUploads.size() == 0) {
                    if (remainingRetries == 0 && pendingUploads.size() > 0) {
                        getHandler().post(() -> ToastUtils.showAppToastText("录音上传失败"));
                    }
                    ((BaseActivity) Mp3Recorder.this.context).hideLoading();
                    uploadTimer.cancel();
                    uploadTimer = null;
                    return;
                }
                // uploadNextPending only posts the upload, so the countdown drops before that
                // upload has begun.
                uploadNextPending();
                remainingRetries--;
            }
        }, 3000, 6000);
    }

    /**
     * Posts an upload of the newest pending take to the handler and makes it currentPath first, so
     * its listener confirms that take. With nothing pending, the posted runnable does nothing.
     */
    public void uploadNextPending() {
        Runnable runnable = () -> {
            int len = pendingUploads.size();

            int i = len -1;
            if (i >= 0) {
                String path = pendingUploads.get(i);
                Uri uri = Uri.parse("file://" + path);

                currentPath = path;
                uploadAudio(uri);
            }
        };
        getHandler().post(runnable);
    }

    public void setContext(Context context) {
        this.context = context;
    }

}
