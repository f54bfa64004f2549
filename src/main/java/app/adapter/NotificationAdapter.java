/*
 * List adapter for notifications. Each row shows the sender's photo, a message prefixed with the
 * sender's name in a highlight colour, optional content text, the related discussion's text and
 * the creation time. Tapping the discussion text opens DiscussionActivity with that discussion's
 * id under "discussion_id". addNotifications appends items; setNotifications replaces the whole
 * list with the caller's instance.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.discussion.Discussion;
import app.image.ImageHelper;
import app.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.pellera.android.R;
import me.pellera.android.activity.DiscussionActivity;
import me.pellera.android.notification.NotificationItem;

public class NotificationAdapter extends BaseAdapter {

    private List<NotificationItem> notifications = new ArrayList<>();
    private WeakReference<Context> contextRef;
    /**
     * Read from a colour resource in the constructor, so the context must be non-null there; it is
     * used only for the name span.
     */
    private int highlightColor;

    public NotificationAdapter(Context context) {
        contextRef = new WeakReference<>(context);
        highlightColor = context.getResources().getColor(2131099704);
    }

    /**
     * Appends into whatever list is current; after setNotifications that is the caller's own list,
     * which grows too.
     */
    public void addNotifications(List<NotificationItem> notifications) {
        if (notifications != null) this.notifications.addAll(notifications);
    }

    public void setNotifications(List<NotificationItem> notificationList) {
        // Keeps the caller's own list instance; null is kept as an empty list, so later
        // additions still have a list to go to.
        this.notifications = notificationList != null ? notificationList : new ArrayList<NotificationItem>();
    }

    @Override
    public int getCount() {
        return notifications != null ? notifications.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return notifications != null ? notifications.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            Context context = contextRef.get();
            // A new row can be inflated only while the context is still alive; otherwise null is
            // returned.
            if (context == null) return null;

            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(2131492986, parent, false);
        }

        ImageView profileImage = (ImageView) view.findViewById(R.id.profile_image);
        TextView message = (TextView) view.findViewById(R.id.name);
        TextView content = (TextView) view.findViewById(R.id.text);
        TextView discussionText = (TextView) view.findViewById(R.id.discussion_text);
        TextView createdTime = (TextView) view.findViewById(R.id.time);

        NotificationItem item = (NotificationItem) getItem(position);
        NotificationItem.NotificationUser user = item.getUser();
        final Discussion discussion = item.getDiscussion();
        // Cleared first so a recycled row does not keep the previous sender's photo when this
        // sender has none.
        profileImage.setImageDrawable(null);
        // Set first to the message alone, uncoloured, for a notification without a user name, so a
        // recycled row does not keep the previous notification's text.
        message.setText(item.getMessage());
        if (user != null) {
            String userName = user.getName();
            if (!StringUtils.isBlank(userName)) {
                // With name "Ann" and message " replied", the text becomes "Ann replied:" and the
                // colour spans characters 0 to 3, covering only the name.
                SpannableString spannableString = new SpannableString(userName + item.getMessage() + ":");
                spannableString.setSpan(new ForegroundColorSpan(highlightColor), 0, userName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                message.setText(spannableString);
            }
            if (!StringUtils.isBlank(user.getPhotoUrl())) {
                ImageHelper.getInstance().loadImage(profileImage, user.getPhotoUrl(), ImageHelper.roundedCorners(16), true);
            }
        }

        // Blank content hides its line, so no empty gap is left in the row.
        if (StringUtils.isBlank(item.getContent())) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(item.getContent());
        }

        if (discussion != null) {
            discussionText.setVisibility(View.VISIBLE);
            discussionText.setText(discussion.getText());
        } else {
            discussionText.setVisibility(View.GONE);
        }

        // The listener captures this row's discussion, which is replaced on each bind, so a
        // recycled row opens the discussion it now shows.
        discussionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start discussion activity
                Intent intent = new Intent(v.getContext(), DiscussionActivity.class);
                intent.putExtra("discussion_id", discussion.getId());
                v.getContext().startActivity(intent);
            }
        });

        createdTime.setText(item.getCreatedTimeString());

        return view;
    }
}
