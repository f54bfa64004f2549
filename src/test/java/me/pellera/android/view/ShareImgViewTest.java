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
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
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
import me.pellera.android.app.AppContext;
import testing.TestServer;

/** A long press on a picture in a page: save it to the album, or send it to WeChat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the album decodes the saved picture
public class ShareImgViewTest {
    private BrowserActivity browser;

    @After
    public void tearDown() throws Exception {
        Field field = AppContext.class.getDeclaredField("wxApi");
        field.setAccessible(true);
        field.set(AppContext.getInstance(), null);
    }

    private Dialog longPress(String image) {
        WebView web = browser.getWebView();
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        return ShadowDialog.getLatestDialog();
    }

    private static void await(BooleanSupplier done) { // Picasso hands pictures over 200 ms after loading
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    @Test
    public void pictureIsSavedAfterTheStoragePermissionOrSentToWechat() throws Exception {
        String base = TestServer.start();
        browser = Robolectric.buildActivity(BrowserActivity.class, new Intent().putExtra("url", base + "/activities/1")).setup().get();
        Dialog sheet = longPress(base + "/images/spring.png");
        sheet.findViewById(R.id.share_to_moments).performClick();
        assertEquals(browser.getString(R.string.we_server_not_login), ShadowToast.getTextOfLatestToast());

        sheet.findViewById(R.id.save_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(storage[0], shadowOf(browser).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        browser.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        await(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        File album = new File(browser.getExternalFilesDir(Environment.DIRECTORY_DCIM), "Camera");
        assertEquals(1, album.listFiles().length);
        assertFalse(sheet.isShowing());

        // a WeChat app on this device takes the picture for a chat
        SendMessageToWX.Req[] sent = new SendMessageToWX.Req[1];
        tearDown();
        Field field = AppContext.class.getDeclaredField("wxApi");
        field.setAccessible(true);
        field.set(AppContext.getInstance(), Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) sent[0] = (SendMessageToWX.Req) args[0];
                    return method.getReturnType() == boolean.class ? true : null;
                }));
        Dialog second = longPress(base + "/images/autumn.png");
        second.findViewById(R.id.share_to_we).performClick();
        await(() -> sent[0] != null);
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent[0].scene);
        assertEquals(WXImageObject.class, sent[0].message.mediaObject.getClass());

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.transaction = sent[0].transaction;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        await(() -> !second.isShowing());
        assertEquals(browser.getString(R.string.share_wx_success), ShadowToast.getTextOfLatestToast());
    }
}
