/*
 * List adapter that holds discussions in memory and binds each one to a recycled row. A row shows
 * the author's photo, name and optional age text, the publish time, the text, a lesson name for
 * course targets, and like and comment counts. Callers add, clear or remove items and must call
 * notifyDataSetChanged themselves; only the like callback redraws on its own. Tapping the like
 * area sends a like through LikesManager once AccountManager.runAfterLogin runs the task, and the
 * result updates the Discussion object in place.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.account.AccountManager;
import app.discussion.Discussion;
import app.discussion.DiscussionManager;
import app.image.ImageHelper;
import app.like.LikesManager;
import app.log.RequestManager;
import app.util.ListUtils;
import app.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.pellera.android.R;
import me.pellera.android.activity.BaseActivity;

public class DiscussionAdapter extends BaseAdapter {

    /**
     * Weak so the adapter does not keep the context alive; once it is gone, getView returns null
     * for a row it would have to inflate and the like callback skips the redraw.
     */
    private WeakReference<Context> contextRef;
    private List<Discussion> discussions = new ArrayList<>();
    /**
     * Read on every bind; only the Course target shows the lesson name line.
     */
    private DiscussionManager.DiscussionTarget discussionType;

    public DiscussionAdapter(Context context, DiscussionManager.DiscussionTarget type) {
        contextRef = new WeakReference<>(context);
        this.discussionType = type;
    }

    /**
     * Appends in the given order after the existing items; null is ignored and duplicates are not
     * filtered.
     */
    public void addDiscussions(List<Discussion> discussions) {
        if (discussions != null) this.discussions.addAll(discussions);
    }

    public void clear() {
        discussions.clear();
    }

    /**
     * Removes only the first discussion whose id equals discussionId, through the iterator so the
     * list is not changed under a for-each loop; a null discussionId matches nothing.
     */
    public void removeDiscussion(Long discussionId) {
        if (ListUtils.isEmpty(discussions)) return;
        Iterator<Discussion> iterator = discussions.iterator();
        while (iterator.hasNext()) {
            Discussion discussion = iterator.next();
            if (discussion.getId().equals(discussionId)) {
                iterator.remove();
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return discussions.size();
    }

    @Override
    public Object getItem(int position) {
        return discussions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when the list offers one; otherwise inflates a new row, which needs
        // the context to still be alive.
        View view = convertView;
        if (view == null) {
            Context context = contextRef.get();
            if (context == null) return null;

            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(2131492995, parent, false);
        }

        ImageView image = (ImageView) view.findViewById(R.id.user_image);
        TextView authorName = (TextView) view.findViewById(R.id.name);
        TextView babyAge = (TextView) view.findViewById(R.id.baby_age);
        TextView createdTime = (TextView) view.findViewById(R.id.time);
        TextView contentText = (TextView) view.findViewById(R.id.text);
        TextView lessonName = (TextView) view.findViewById(R.id.lesson_name);

        View likeLayout = view.findViewById(R.id.like_layout);
        ImageView likeIcon = (ImageView) view.findViewById(R.id.like_icon);
        TextView likeCount = (TextView) view.findViewById(R.id.like_count);
        TextView commentCount = (TextView) view.findViewById(R.id.comment_count);

        final Discussion discussion = (Discussion) getItem(position);
        Discussion.Author user = discussion.getUser();
        // Cleared first so a recycled row does not show the previous author's photo while the new
        // one loads, or when the new author has none.
        image.setImageDrawable(null);

        if (user != null) {
            String photoUrl = user.getPhotoUrl();
            if (!StringUtils.isBlank(photoUrl)) {
                ImageHelper.getInstance().loadImage(image, photoUrl, ImageHelper.roundedCorners(16), true);
            }
            authorName.setText(user.getName());
            // A negative age hides the age line; zero or more shows the author's description text.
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

        createdTime.setText(discussion.getPublishTimeDescription());

        contentText.setText(discussion.getText());

        if (discussionType == DiscussionManager.DiscussionTarget.Course) {
            lessonName.setVisibility(View.VISIBLE);
            lessonName.setText(discussion.getLessonName());
        } else {
            lessonName.setVisibility(View.GONE);
        }

        // A zero count shows a fixed string resource instead of the number; a count of 3 shows
        // "3".
        if (discussion.getLikesCount() == 0) {
            likeCount.setText(2131689611);
        } else {
            likeCount.setText(Integer.toString(discussion.getLikesCount()));
        }

        if (discussion.getCommentsCount() == 0) {
            commentCount.setText(2131689582);
        } else {
            commentCount.setText(Integer.toString(discussion.getCommentsCount()));
        }

        if (discussion.isLiked()) {
            likeIcon.setImageResource(2131230874);
        } else {
            likeIcon.setImageResource(2131230873);
        }

        // The row's discussion is kept on the tag and read at tap time, and each bind replaces it,
        // so a tap on a recycled row acts on the discussion it now shows.
        likeLayout.setTag(discussion);
        likeLayout.setOnClickListener(new View.OnClickListener() {
            private Runnable likeTask;
            private LikesManager.LikeListener likeListener;
            @Override
            public void onClick(View v) {
                final Discussion discussion = (Discussion) v.getTag();
                // The like is sent only when runAfterLogin runs this task.
                likeTask = new Runnable() {
                    @Override
                    public void run() {
                        likeListener = new LikesManager.LikeListener() {
                            @Override
                            public void onError(VolleyError error) {
                                RequestManager.showNetworkError(error);
                            }

                            @Override
                            public void onLikeResult(boolean liked, int count) {
                                // The Discussion object in the list is changed directly, so the
                                // redraw shows the new state without reloading the list.
                                discussion.setLiked(liked);
                                discussion.setLikesCount(count);
                                // The context must be a BaseActivity for this cast to succeed;
                                // notifyDataSetChanged is posted to that activity's main handler.
                                BaseActivity activity = (BaseActivity) contextRef.get();
                                if (activity != null) {
                                    activity.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        };
                        // Sent with the type string "Discussion" and this item's id; onLikeResult
                        // receives the new liked state and count.
                        LikesManager.getInstance().postLike("Discussion", discussion.getId(), likeListener);
                    }
                };
                AccountManager.getInstance().runAfterLogin(v.getContext(), likeTask);

            }
        });

        return view;
    }

}
