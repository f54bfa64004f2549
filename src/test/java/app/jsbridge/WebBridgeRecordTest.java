/*
 * Takes one recording session through the bridge as the page would, against the test server's
 * activity page: permission check, start, status, stop, read-back, playback, background music,
 * redo and hand-in. The shadow media player plays any source for 500 ms, and a create listener
 * collects every player so that the background one can be inspected. The first hand-in meets an
 * unreadable file to exercise the error path; the second succeeds. The test then polls the
 * activity page until it lists the take.
 */
package app.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import app.audio.Mp3Recorder;
import app.log.RequestManager;
import me.pellera.android.R;
import me.pellera.android.activity.BrowserActivity;
import testing.TestAccounts;
import testing.TestServer;

/** The page's recorder: record, check, listen, redo and hand in the take. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeRecordTest {
    private ShadowWebView page;

    private String answer(int millis) {
        // idleFor advances the main looper's clock, so delayed answers such as the end of playback
        // are delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return page.getLastEvaluatedJavascript();
    }

    /**
     * Sends one request header and requires status 200; the open connection is returned so its
     * headers or body can be read.
     */
    private static HttpURLConnection get(String url, String header, String value) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty(header, value);
        assertEquals(200, connection.getResponseCode());
        return connection;
    }

    @Test
    public void takeIsRecordedPlayedRedoneAndHandedIn() throws Exception {
        String url = TestServer.start() + "/activities/601";
        TestAccounts.login("13900003201");
        TestAccounts.addBaby("小雨", 4);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, new Intent().putExtra("url", url)).setup().get();
        WebView web = browser.getWebView();
        page = shadowOf(web);
        WebBridge bridge = (WebBridge) page.getJavascriptInterface("JSBridge");
        // the page loads: the WebView keeps the server's session cookie, the app takes it
        String cookie = get(url, "User-Agent", RequestManager.buildUserAgent(true)).getHeaderField("Set-Cookie").split(";")[0];
        CookieManager.getInstance().setCookie(url, cookie);
        // Called by hand because the shadow WebView loads no page.
        page.getWebViewClient().onPageFinished(web, url);
        // this device plays any sound for half a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        // Granting beforehand lets checkPermission answer true without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(bridge.permissions);
        bridge.checkPermission();
        assertEquals("PelleRaNativeBridge.afterCheckPermission(true);", answer(0));
        bridge.startRecord("{\"targetId\":\"activity-601\",\"targetType\":\"Activity\"}");
        assertEquals("PelleRaNativeBridge.afterStartRecord();", answer(0));
        bridge.getAudioRecorderStatus();
        assertEquals("PelleRaNativeBridge.afterGetAudioRecorderStatus('recording');", answer(0));
        // Recording lasts real time, so the take has some audio in it.
        Thread.sleep(300);
        bridge.stopRecord();
        assertEquals("PelleRaNativeBridge.afterStopRecord();", answer(0));
        bridge.getLastAudioData();
        // an MP3 take: it starts with a frame's sync bits
        byte[] mp3 = Base64.decode(answer(0).replaceAll(".*\\(\"|\"\\);", ""), Base64.NO_WRAP);
        assertTrue(mp3.length > 0 && (mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0);

        bridge.playVoice();
        // Idling 1000 ms covers the 500 ms playback, so the answer comes after the sound has
        // ended.
        assertEquals("PelleRaNativeBridge.afterPlayVoice();", answer(1000));
        bridge.playBgm("{\"href\":\"" + url + "/bgm.mp3\"}");
        answer(100);
        // The newest player collected is the one playBgm created.
        ShadowMediaPlayer bgm = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(url + "/bgm.mp3"), bgm.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, bgm.getState());

        // Redo starts a new take; the stopRecord below closes it before the hand-in.
        bridge.reStartRecord();
        assertEquals("PelleRaNativeBridge.afterReStartRecord();", answer(0));
        Thread.sleep(300);
        bridge.stopRecord();
        // the take's file fails when the upload reads it: the parent hears of it, and may hand it in again
        File[] takes = new File(Mp3Recorder.getInstance().getFilePath()).listFiles();
        // Sorted by name, and the last entry is used as the take.
        Arrays.sort(takes);
        InputStream[] unreadable = {new FileInputStream(takes[takes.length - 1])};
        // The stream is closed before use, so any read from it throws IOException.
        unreadable[0].close();
        // The content resolver returns this slot's stream for the take's file URI; the array lets
        // the test change what it returns later.
        shadowOf(browser.getContentResolver()).registerInputStreamSupplier(Uri.parse("file://" + takes[takes.length - 1]), () -> unreadable[0]);
        bridge.completeRecord("{\"isLastQuiz\":false}");
        TestServer.await(() -> browser.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        // From here the supplier returns null instead of the closed stream, and the second hand-in
        // succeeds.
        unreadable[0] = null;
        bridge.completeRecord("{\"isLastQuiz\":false}");
        assertEquals("PelleRaNativeBridge.afterCompleteRecord();", answer(0));
        // the activity's page lists the parent's takes
        String[] listed = new String[1];
        // Polled because the upload finishes after the page has been answered; the session cookie
        // makes the page show this parent's takes.
        TestServer.await(() -> {
            try (InputStream in = get(url, "Cookie", cookie).getInputStream()) {
                listed[0] = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return listed[0].contains(".mp3\"></audio>");
        });
    }
}
