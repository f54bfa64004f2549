/*
 * Robolectric test of the picture sheet that a long press on a page image opens in
 * BrowserActivity. longPress sets the WebView's hit-test result to an image at the given URL,
 * fires the long-click listener and returns the newest dialog. One test works through the sheet's
 * outcomes in order against the test server. First it saves after the storage permission is
 * granted. Next it sends to a WeChat app installed by TestWeChat, whose answer closes the sheet.
 * Last it fails to save a picture the server does not have.
 */
package me.pellera.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.velvovia.app.wxapi.WXEntryActivity;
import me.pellera.android.R;
import me.pellera.android.activity.BrowserActivity;
import testing.TestServer;
import testing.TestWeChat;

/** A long press on a picture in a page: save it to the album, or send it to WeChat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the album decodes the saved picture
public class ShareImgViewTest {
    /**
     * Built by the test and read by longPress.
     */
    private BrowserActivity browser;

    private Dialog longPress(String image) {
        WebView web = browser.getWebView();
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void pictureIsSavedAfterTheStoragePermissionOrSentToWechat() {
        String base = TestServer.start();
        browser = Robolectric.buildActivity(BrowserActivity.class, new Intent().putExtra("url", base + "/activities/1")).setup().get();
        Dialog sheet = longPress(base + "/images/spring.png");
        sheet.findViewById(R.id.share_to_moments).performClick();
        // No WeChat app is installed yet, so sharing to moments only shows the not-logged-in
        // toast.
        assertEquals(browser.getString(R.string.we_server_not_login), ShadowToast.getTextOfLatestToast());

        sheet.findViewById(R.id.save_image).performClick();
        // Runs the work queued by the click, so the permission request has been made before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(storage[0], shadowOf(browser).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The grant is recorded in the shadow application and then reported to the activity under
        // request code 1, as the system would report it.
        browser.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        TestServer.await(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        // Saved pictures go to DCIM/Camera under the app's external files directory, so one file
        // there means one saved picture.
        File album = new File(browser.getExternalFilesDir(Environment.DIRECTORY_DCIM), "Camera");
        assertEquals(1, album.listFiles().length);
        assertFalse(sheet.isShowing());

        // a WeChat app on this device takes the picture for a chat
        List<Object> sent = new ArrayList<>();
        TestWeChat.install(sent);
        Dialog second = longPress(base + "/images/autumn.png");
        second.findViewById(R.id.share_to_we).performClick();
        TestServer.await(() -> !sent.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(WXImageObject.class, req.message.mediaObject.getClass());

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // The response copies the request's transaction, as WeChat's answer would, before it is
        // passed to WXEntryActivity.onResp.
        resp.transaction = req.transaction;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        TestServer.await(() -> !second.isShowing());
        assertEquals(browser.getString(R.string.share_wx_success), ShadowToast.getTextOfLatestToast());

        // a picture the server does not have saves nothing and says so; cancel closes the sheet
        Dialog third = longPress(base + "/images/gone.jpg");
        third.findViewById(R.id.save_image).performClick();
        TestServer.await(() -> "图片保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // Still one file, because the failed download saved nothing.
        assertEquals(1, album.listFiles().length);
        third.findViewById(R.id.share_img_cancel).performClick();
        assertFalse(third.isShowing());
    }
}
