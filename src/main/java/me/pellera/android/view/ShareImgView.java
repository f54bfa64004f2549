/*
 * Share panel with three buttons: send to a WeChat chat, post to WeChat moments, and save to the
 * gallery. The two WeChat buttons share a ShareClickListener that creates a WxShareListener, while
 * the save button builds its own ImageReadyListener. In both paths the view hands a listener to
 * the host's ShareCallback.requestShare, and the host answers by calling onImageReady with an
 * ImageInfo. The loaded bitmap then arrives through the Picasso Target kept in pictureTarget. The
 * host must call setCallback before any button is used and must forward permission results to
 * onRequestPermissionsResult.
 */
package me.pellera.android.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.tencent.tauth.IUiListener;

import app.util.BitmapUtils;
import app.util.Logger;
import app.util.ToastUtils;
import wechat.WeChatManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import me.pellera.android.R;

public class ShareImgView extends FrameLayout {


    /**
     * Picasso keeps only a weak reference to a Target, so holding the current one here keeps it
     * from being collected before the bitmap arrives. Each new load replaces it.
     */
    Target pictureTarget;

    /**
     * Action to run once the user grants the storage permission.
     */
    private Runnable pendingPermissionAction;

    /**
     * Listener of the share in progress.
     */
    ImageReadyListener pendingShare;
    private IUiListener tencentListener;



    public IUiListener getTencentListener() {
        return tencentListener;
    }

    /**
     * Runs the pending action when the storage permission was granted.
     */
    public void onRequestPermissionsResult(String[] permission, int[] grantResult){
        // Only the first result is checked, matching the single permission the save button
        // requests. The save button is expected to have set the pending action before the host
        // forwards a result.
        if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED){
            pendingPermissionAction.run();
        }
        // Cleared whether or not access was granted, so a later result cannot rerun an old save.
        pendingPermissionAction  = null;
    }

    /**
     * Package-private so the WeChat listener, target and response classes can report through it.
     */
    ShareCallback callback;
    public void setCallback(ShareCallback callback)
    {
        this.callback  = callback;
    }


    /**
     * Definition of share callback object.
     */
    public interface ShareCallback{
        void onBeforeShare();
        void onShareFailed();
        void onShareCancelled();
        void onShareSucceeded();
        void requestShare(ImageReadyListener listener);
        void requestStoragePermission(String[] permissions);
        void setLoading(boolean loading);
    }



    public ShareImgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ShareImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View shareView = LayoutInflater.from(context).inflate(R.layout.view_share_image, this, false);

        bindClickListeners(shareView);

        addView(shareView);
    }

    /**
     * Package-private helper for ShareClickListener. When WeChat is absent it also shows a toast,
     * so callers only need to return on false.
     */
    final boolean checkWxInstalled() {
        WeChatManager weChatManager = WeChatManager.getInstance();
        if (weChatManager.isWxInstalled()) {
            return true;
        }
        else {
            ToastUtils.showAppToastRes(R.string.we_server_not_login);
            return false;
        }
    }

    private void bindClickListeners(View shareView) {
        View shareToWe = shareView.findViewById(R.id.share_to_we);
        View shareToMoments = shareView.findViewById(R.id.share_to_moments);
        View saveImage = shareView.findViewById(R.id.save_image);

        // One listener serves both WeChat buttons and picks the scene from the clicked button's
        // id.
        ShareClickListener listener = new ShareClickListener(this);

        shareToWe.setOnClickListener(listener);
        shareToMoments.setOnClickListener(listener);



        saveImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View button) {
                // A fresh listener is stored on each click. The Runnable below reads the field
                // when it runs, so a save that waits for permission uses the latest listener.
                saveListener = new ImageReadyListener() {
                    @Override
                    public void onImageReady(ImageInfo info) {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug("ShareImgView", "Save image");
                        }
                        Picasso picasso = Picasso.with(getContext());
                        RequestCreator picassoRequest;
                        // A null url falls back to the bundled large picture.
                        if (info.url != null) {
                            picassoRequest = picasso.load(info.url);
                        } else {
                            picassoRequest = picasso.load(R.mipmap.pic_big);
                        }

                        // show loading until the picture is loaded
                        callback.setLoading(true);

                        pictureTarget  = new Target(){

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                // nothing to save: no file is written and the user is told
                                callback.setLoading(false);
                                callback.onShareFailed();
                                ToastUtils.showAppToastText("图片保存失败");
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeDrawable) {

                            }

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                // Only the width is compared with MAX_SIDE. For example, a 3000 px
                                // wide picture is scaled with the 1200 by 1200 arguments, while
                                // one exactly 2000 px wide is saved unchanged.
                                final int MAX_SIDE = 2000;


                                if(bitmap.getWidth() > MAX_SIDE){
                                    Bitmap scaled = BitmapUtils.scaleBitmap(bitmap, 1200, 1200);

                                    saveBitmap(scaled != null ? scaled : bitmap);

                                    if(scaled != null) {
                                        // compress finishes inside saveBitmap, so the scaled copy
                                        // is no longer needed once it returns. The original bitmap
                                        // from Picasso is not recycled here.
                                        BitmapUtils.recycle(scaled);
                                    }
                                }
                                else{
                                    saveBitmap(bitmap);
                                }
                            }

                            private void saveBitmap(Bitmap bitmap) {
                                // Loading is cleared before writing, so the indicator is off
                                // whether the write succeeds or throws.
                                callback.setLoading(false);

                                // Files go into a Camera folder inside the app-specific external
                                // DCIM directory, and mkdirs creates any missing parent folders.
                                File fileDir = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM), "Camera");

                                if (!fileDir.exists()) {
                                    fileDir.mkdirs();
                                }

                                // The file name is the current time in milliseconds followed by
                                // .jpg.
                                String dest = fileDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
                                File destFile = new File(dest);
                                FileOutputStream out = null;
                                try {
                                    out = new FileOutputStream(destFile);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.flush();
                                    out.close();
                                    // Success is reported once the file is written and closed,
                                    // before the gallery insert, so a failed insert does not
                                    // change the reported result.
                                    callback.onShareSucceeded();

                                    try {
                                        // insertImage copies the saved file into the MediaStore
                                        // image collection. A FileNotFoundException is only
                                        // printed, and the success toast still follows.
                                        MediaStore.Images.Media.insertImage(getContext().getContentResolver(), dest, destFile.getName(), null);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }

                                    ToastUtils.showAppToastText("图片已保存到相册");
                                } catch (Exception e) {
                                    // A failure while writing skips both the success callback and
                                    // the toast. Loading was already cleared at the top.
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        // On the success path the stream is already closed. This
                                        // close matters when an exception came before it.
                                        if (out != null) out.close();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        };
                        picassoRequest.into(pictureTarget);
                    }
                };

                Runnable protectedRunnable = new Runnable() {
                    @Override
                    public void run() {
                        callback.requestShare(saveListener);
                    }
                };

                // Ask for the storage permission first when it is missing.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Stored so onRequestPermissionsResult can run the save once the host forwards
                    // a granted result.
                    pendingPermissionAction = protectedRunnable;
                    callback.requestStoragePermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                } else {
                    protectedRunnable.run();
                }
            }
        });


    }



    /**
     * Image related data.
     */
    public static class ImageInfo{
        /**
         * May be null, in which case both image listeners load the bundled large picture.
         */
        public String url;
    }

    /**
     * Callback definition of when the image is ready.
     */
    public interface ImageReadyListener{
        void onImageReady(ImageInfo info);
    }

    /**
     * Listener that saves the image once it is ready.
     */
    private ImageReadyListener saveListener;
}
