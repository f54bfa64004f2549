/*
 * List adapter that binds a discussion's comments to recycled rows. A row shows the author's
 * photo, name and optional age text, the formatted creation time and the text. Once
 * AccountManager.runAfterLogin runs the task, each row's reply button passes that row's comment to
 * the ReplyBar given at construction. addPosts appends items and clear drops them; the caller must
 * notify the list of either change.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.AccountManager;
import app.comment.Comment;
import app.discussion.Discussion;
import app.image.ImageHelper;
import app.util.DateFormatUtils;
import app.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.pellera.android.R;
import me.pellera.android.activity.DiscussionActivity;

public class DiscussionPostAdapter extends BaseAdapter {

    private WeakReference<Context> contextRef;
    private List<Comment> posts = new ArrayList<>();
    /**
     * One bar shared by all rows; each reply task points it at the tapped comment.
     */
    private DiscussionActivity.ReplyBar replyBar;

    public DiscussionPostAdapter(Context context, DiscussionActivity.ReplyBar replyBar) {
        contextRef = new WeakReference<>(context);
        this.replyBar = replyBar;
    }

    public void addPosts(List<Comment> posts) {
        // Appends after the existing posts in the given order; a null list is ignored.
        if (posts != null) this.posts.addAll(posts);
    }

    public void clear() {
        posts.clear();
    }

    @Override
    public int getCount() {
        return posts != null ? posts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return posts != null ? posts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when offered; a new row is inflated only while the context is still
        // alive, otherwise the method returns null.
        View view = convertView;
        if (view == null) {
            Context context = contextRef.get();
            if (context == null) return null;

            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(2131492996, parent, false);
        }

        ImageView image = (ImageView) view.findViewById(R.id.user_image);
        TextView authorName = (TextView) view.findViewById(R.id.name);
        TextView babyAge = (TextView) view.findViewById(R.id.baby_age);
        TextView createdTime = (TextView) view.findViewById(R.id.time);
        TextView contentText = (TextView) view.findViewById(R.id.text);
        View replyButton = view.findViewById(R.id.reply_button);

        final Comment comment = (Comment) getItem(position);
        Discussion.Author user = comment.getUser();
        // Cleared first so a recycled row does not keep the previous author's photo when the new
        // author has none.
        image.setImageDrawable(null);

        if (user != null) {
            String photoUrl = user.getPhotoUrl();
            if (!StringUtils.isBlank(photoUrl)) {
                ImageHelper.getInstance().loadImage(image, photoUrl, ImageHelper.roundedCorners(16), true);
            }
            authorName.setText(user.getName());
            // A negative age hides the age line; zero or more shows the author's description.
            if (user.getBabyAge() < 0) {
                babyAge.setVisibility(View.GONE);
            } else {
                babyAge.setVisibility(View.VISIBLE);
                babyAge.setText(user.getBabyDescription());
            }
        } else {
            authorName.setText("");
            babyAge.setText("");
        }

        // Formats the raw creation value through DateFormatUtils, where the discussion list uses a
        // ready-made description string.
        createdTime.setText(DateFormatUtils.format(comment.getCreatedAt()));
        contentText.setText(comment.getText());

        // A new listener is set on each bind, so the comment it captures is always the one the row
        // currently shows.
        replyButton.setOnClickListener(new View.OnClickListener() {
            Runnable runnable;
            @Override
            public void onClick(View v) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        replyBar.setReplyTarget(comment);
                    }
                };
                // The reply target is set only when runAfterLogin runs the task.
                AccountManager.getInstance().runAfterLogin(v.getContext(), runnable);
            }
        });

        return view;
    }
}
