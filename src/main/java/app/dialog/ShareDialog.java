/*
 * Bottom, full-width dialog around a ShareView. Callers attach a ShareView.ShareActionListener
 * through setShareCallback, and hideShareOption can hide one of the two WeChat buttons based on a
 * platform list; the share_cancel view cancels the dialog.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.util.ScreenUtils;

import me.pellera.android.R;
import me.pellera.android.view.ShareView;

import org.json.JSONArray;

public class ShareDialog extends BaseDialog
{
    private ShareView shareView;

    public ShareDialog(Context parent)
    {
        super(parent, R.layout.dialog_action_share, R.style.CenterDialog);
    }

    @Override
    protected void initViews(Context context, View rootView)
    {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ScreenUtils.getScreenWidth(context);
        window.setAttributes(params);

        this.shareView = rootView.findViewById(R.id.share_view);
        View cancelView = rootView.findViewById(R.id.share_cancel);
        cancelView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
            }
        });
    }

    public ShareView getShareView()
    {
        return shareView;
    }

    /**
     * shareView is set only in initViews, so this must be called after the views are initialised.
     */
    public void setShareCallback(ShareView.ShareActionListener listener)
    {
        this.shareView.setCallback(listener);
    }

    /**
     * Acts only on a list of exactly one platform: ["wechatTimeline"] hides btn_share_pyq, and any
     * other single value hides btn_share_friend. A null list, an empty list or a longer list
     * changes nothing.
     */
    public void hideShareOption(JSONArray platforms)
    {
        if (platforms == null || platforms.length() != 1) {
            return;
        }
        String platform = platforms.optString(0);
        View wechatTimelineView = this.shareView.findViewById(R.id.btn_share_pyq);
        View wechatView = this.shareView.findViewById(R.id.btn_share_friend);
        if ("wechatTimeline".equals(platform)) {
            wechatTimelineView.setVisibility(View.GONE);
        } else {
            wechatView.setVisibility(View.GONE);
        }
    }
}
