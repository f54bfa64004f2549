/*
 * A share panel that inflates view_share and routes both share buttons to one
 * ShareViewClickListener built with this view. The package-private listener field lets
 * ShareBitmapTarget and ShareResponseListener reach the ShareActionListener set through
 * setCallback. That listener must be set before a share finishes, since those classes call it with
 * no null check. ShareInfo carries the title, description, image and link of what is shared.
 */
package me.pellera.android.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.squareup.picasso.Target;
import com.tencent.tauth.IUiListener;

import app.util.ToastUtils;
import wechat.WeChatManager;
import cn.velvovia.app.R;

/**
 * //分享
 */
public class ShareView extends FrameLayout {
    ShareActionListener listener;
    ShareDataCallback shareCallback;
    Target picassoTarget;

    /**
     * Checks that WeChat is installed. If it is not, a toast is shown and false stops the share
     * before anything else runs.
     */
    final boolean checkWxInstalled() {
        if (!WeChatManager.getInstance().isWxInstalled()) {
            ToastUtils.showAppToastRes(R.string.share_no_wechat);
            return false;
        }

        return true;
    }


    public interface ShareActionListener {
        void requestShareData(ShareDataCallback shareDataCallback);

        void setLoading(boolean loading);

        void onBeforeShare();

        void onShareCancel();

        void onShareError();

        void onShareSuccess();
    }

    public interface ShareDataCallback {
        void onShareDataReady(ShareInfo shareInfo);
    }


    private void bindShareButtons(View v) {
        View btn_share_pyq = v.findViewById(R.id.btn_share_pyq);
        View btn_share_wx = v.findViewById(R.id.btn_share_friend);

        ShareViewClickListener shareClickListener = new ShareViewClickListener(this);

        btn_share_pyq.setOnClickListener(shareClickListener);
        btn_share_wx.setOnClickListener(shareClickListener);

    }

    public ShareView(Context context) {
        this(context, null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflated without attaching, and added only after the buttons have their click listener.
        View v = LayoutInflater.from(context).inflate(R.layout.view_share, this, false);
        bindShareButtons(v);
        addView(v);
    }

    private IUiListener tencentListener;

    public IUiListener getTencentListener() {
        return tencentListener;
    }

    private Runnable pendingPermissionAction;

    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        // Only the first grant result is checked: results of granted then denied still run the
        // pending action.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && pendingPermissionAction != null) {
            pendingPermissionAction.run();
        }

        // Cleared on every result, granted or not, so a later result cannot rerun an old action.
        pendingPermissionAction = null;
    }

    public void setCallback(ShareActionListener callback) {
        this.listener = callback;
    }


    /**
     * Plain data holder; ShareBitmapTarget reads url, title and description from it.
     */
    public static class ShareInfo {
        public String title;
        public String description;
        public Integer imageResId;
        public String imageUrl;
        public String url;
    }
}
