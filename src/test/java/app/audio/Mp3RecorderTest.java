package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.log.RequestManager;
import property.PropertyManager;
import testing.TestAccounts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class Mp3RecorderTest {
    private String base;

    @Before
    public void setUp() {
        base = TestServer.start();
        TestAccounts.login("13900002701");
        TestAccounts.addBaby("小雨", 0, 0);
    }

    /** GETs a page of the server as the app's WebView does; returns the connection. */
    private HttpURLConnection get(String path, String header, String value) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestProperty(header, value);
        assertEquals(200, connection.getResponseCode());
        return connection;
    }

    @Test
    public void takeIsEncodedAsMp3UploadedAndRecordedForTheQuiz() throws Exception {
        // the page the recorder is used from: its session cookie is what BrowserActivity keeps
        String cookie = get("/home", "User-Agent", RequestManager.buildUserAgent(true)).getHeaderField("Set-Cookie");
        PropertyManager.getInstance().setValue("cookie", cookie.split(";")[0]);

        Mp3Recorder recorder = Mp3Recorder.getInstance();
        Runnable done = () -> { };
        recorder.startRecord("{\"quizId\":\"7001\"}", done);
        assertTrue(recorder.isRecording());
        Thread.sleep(300);
        recorder.stopRecord(done);
        recorder.setContext(RuntimeEnvironment.getApplication());
        byte[] mp3 = Base64.decode(recorder.getRecordedBase64(), Base64.NO_WRAP);
        assertTrue(mp3.length > 0 && (mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0);

        recorder.submitLastRecord(done, "{\"isLastQuiz\":false}", RuntimeEnvironment.getApplication());
        JSONArray[] records = new JSONArray[1];
        TestServer.await(() -> {
            try (InputStream in = get("/mp/baby_audio_recorders.json?target_id=7001", "Cookie", cookie.split(";")[0]).getInputStream()) {
                records[0] = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return records[0].length() > 0;
        });
        JSONObject record = records[0].getJSONObject(0);
        assertEquals("MediaResourceQuiz", record.getString("target_type"));
        assertTrue(record.getString("audio_url").endsWith(".mp3"));
    }
}
