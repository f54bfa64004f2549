/*
 * Bottom, full-width dialog set up like ShareDialog, but built around a ShareImgView and a
 * share_img_main content view. Both are exposed by getters for the caller to fill, and the
 * share_img_cancel view cancels the dialog.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.util.ScreenUtils;

import me.pellera.android.R;
import me.pellera.android.view.ShareImgView;

public class ShareImageDialog extends BaseDialog
{
    private View contentView;

    private ShareImgView shareImageView;

    public ShareImageDialog(Context parent)
    {
        super(parent, R.layout.dialog_action_share_img, R.style.CenterDialog);
    }

    @Override
    protected void initViews(Context context, View rootView)
    {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ScreenUtils.getScreenWidth(context);
        window.setAttributes(params);

        View cancelView = rootView.findViewById(R.id.share_img_cancel);
        cancelView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses cancel rather than dismiss, so any cancel listener on the underlying dialog
                // fires as well.
                dialog.cancel();
            }
        });
        this.contentView = rootView.findViewById(R.id.share_img_main);

        this.shareImageView = rootView.findViewById(R.id.share_img_view);
    }

    /**
     * Returns the share_img_main view, which stays null until initViews has looked it up.
     */
    public View getContentView()
    {
        return contentView;
    }

    public ShareImgView getShareImageView()
    {
        return shareImageView;
    }


}
