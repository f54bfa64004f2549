/*
 * Shows one discussion post above its paged comments, and lets the user like it, comment on it or
 * reply to a comment, and lets its author delete it. onCreate binds the views and then starts both
 * the detail fetch and the first comment page. The detail callback fills the list header, the
 * photo grid, the like bar and the delete menu. CommentLoader appends comment pages to the
 * adapter. A global-layout listener infers the soft keyboard from the bottom view's position and
 * has ReplyBar swap the input panel with the action bar. Network callbacks post view work to the
 * main handler, and back press copies the like and comment state into the manager's cached
 * discussion.
 */
package me.pellera.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.account.AccountManager;
import app.adapter.DiscussionPostAdapter;
import app.comment.Comment;
import app.comment.CommentManager;
import app.discussion.Discussion;
import app.discussion.DiscussionManager;
import app.dialog.OptionListDialog;
import app.image.ImageHelper;
import app.like.LikesManager;
import app.log.RequestManager;
import app.util.DisplayUtils;
import app.util.KeyboardUtils;
import app.util.LoadMoreController;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.StringUtils;
import me.pellera.android.R;

import java.util.ArrayList;
import java.util.List;

public class DiscussionActivity extends BaseActivity {

    private static final String TAG = "DiscussionActivity";

    /**
     * Held only while the detail fetch is in flight. Both outcomes set it back to null.
     */
    private DiscussionManager.DiscussionCallback detailCallback;

    /**
     * Replaced by a new listener each time a like request is started.
     */
    private LikesManager.LikeListener likeCallback;
    private View contentLayout;
    private ListView commentList;
    private ImageView avatarView;
    private TextView nameView;
    private TextView babyInfoView;
    private TextView timeView;
    private TextView contentView;
    private GridLayout photoGrid;

    private View commentCountContainer;
    private TextView commentCountView;
    private DiscussionPostAdapter commentAdapter;
    private View noCommentView;
    private TextView likeCountView;
    private ImageView likeIcon;
    private View likeButton;
    private View replyButton;

    private ReplyBar replyBar;
    private CommentLoader commentLoader;
    private View bottomView;
    private View actionBar;

    /**
     * Read from the "discussion_id" extra. It is 0 when the extra is absent.
     */
    private Long discussionId;
    /**
     * Null until the detail loads. updateLikeView, setupDeleteAction and handleBackPress check for
     * null. showPhotos runs only from the detail callback, so it does not check.
     */
    private Discussion discussion;
    /**
     * Set from the detail's comment count and from each comment page's total, whichever arrives
     * last. handleBackPress keeps the larger of this and the detail count.
     */
    private int commentCount;

    /**
     * Pages comments into the list. The inherited page value grows by the number of comments
     * received, not by one. For example, page 0 returning 20 comments makes the next request send
     * 20.
     */
    private class CommentLoader extends LoadMoreController {

        private CommentManager.LoadCommentsListener listener;

        public CommentLoader(Context context, ListView listView) {
            super(context, listView);
        }

        @Override
        protected void onLoadMore() {
            // The check and the set are one atomic step, so a call made while a load is in flight
            // is dropped instead of starting a second request. This includes the reload after
            // posting a comment.
            synchronized (this) {
                if (isLoading()) {
                    return;
                }
                setLoading(true);
            }
            listener = new CommentManager.LoadCommentsListener() {
                @Override
                public void onError(VolleyError error) {
                    RequestManager.showNetworkError(error);
                    // page is left unchanged, so a later trigger retries the same page.
                    setLoading(false);
                }

                @Override
                public void onLoaded(List<Comment> comments, int total, boolean hasMoreData) {
                    // Page 0 means a fresh load, either the first one or the one after a post. The
                    // old rows are cleared so that they are not listed twice.
                    if (page == 0) {
                        getActivity().commentAdapter.clear();
                    }
                    DiscussionActivity.this.commentAdapter.addPosts(comments);
                    // A null list counts as zero, so page stays the same and the next request
                    // repeats it.
                    final int loadedCount = comments == null ? 0 : comments.size();
                    page += loadedCount;
                    // The change notification and the count views must be touched on the main
                    // thread. The total from the server replaces the detail's count.
                    getActivity().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            commentAdapter.notifyDataSetChanged();
                            commentCount = total;
                            updateCommentCount();
                        }
                    });
                    setHasMore(hasMoreData, getActivity().getMainHandler());
                    // Cleared only after page has advanced, so the next load requests the
                    // following page.
                    setLoading(false);
                }
            };
            CommentManager.getInstance().loadComments("Discussion", discussionId, page, listener);
        }

        final DiscussionActivity getActivity() {
            return DiscussionActivity.this;
        }
    }

    /**
     * -1 until the first layout records the baseline bottom of the bottom view. The keyboard is
     * taken to be closed at that moment.
     */
    private int bottomLimit = -1;
    /**
     * Stops the show and hide handlers from firing again while the state has not changed.
     */
    private boolean keyboardShown = false;

    private void onKeyboardHidden() {
        Logger.debug(TAG, "onHideKeyboard");
        replyBar.setInputMode(false);
    }

    private void onKeyboardShown() {
        Logger.debug(TAG, "onShowKeyboard");
        replyBar.setInputMode(true);
    }

    // Detects the soft keyboard by watching the bottom edge of the layout move up or back down
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, "onGlobalLayout: " + bottomView.getBottom());
            }
            // A value of zero or less is not accepted as a baseline, so an unmeasured view is
            // measured again on the next layout.
            if (bottomLimit <= 0) {
                bottomLimit = bottomView.getBottom();
            } else {
                int currentBottom = bottomView.getBottom();
                // For example, with a baseline of 1800 px, a bottom of 1100 px counts as shown.
                // Returning to 1800 px or more counts as hidden, and each switch fires once.
                if (currentBottom < bottomLimit && !keyboardShown) {
                    keyboardShown = true;
                    onKeyboardShown();
                } else if (currentBottom >= bottomLimit && keyboardShown) {
                    keyboardShown = false;
                    onKeyboardHidden();
                }
            }
        }
    };

    /**
     * Must run on the main thread because it changes views. A count of zero swaps the count line
     * for the no-comments text.
     */
    private void updateCommentCount() {
        if (commentCount == 0) {
            commentCountContainer.setVisibility(View.GONE);
            noCommentView.setVisibility(View.VISIBLE);
        } else {
            commentCountContainer.setVisibility(View.VISIBLE);
            noCommentView.setVisibility(View.GONE);

            String format = getString(R.string.label_comment_count);
            commentCountView.setText(String.format(format, commentCount));
        }
    }

    /**
     * A count of zero shows the like label instead of "0". The icon colour follows isLiked.
     */
    private void updateLikeView() {
        if (discussion == null) {
            return;
        }
        if (discussion.getLikesCount() == 0) {
            likeCountView.setText(R.string.label_like);
        } else {
            likeCountView.setText(Integer.toString(discussion.getLikesCount()));
        }
        if (discussion.isLiked()) {
            likeIcon.setImageResource(R.drawable.ic_like_blue);
        } else {
            likeIcon.setImageResource(R.drawable.ic_like_grey);
        }
    }

    /**
     * Adds the overflow delete menu only when someone is logged in and their account id equals the
     * author's id. Otherwise the toolbar is left unchanged.
     */
    private void setupDeleteAction() {
        if (discussion == null) {
            return;
        }
        if (discussion.getUser() == null) {
            return;
        }

        AccountManager am = AccountManager.getInstance();
        if (am.isLoggedIn() && discussion.getUser().getId().equals(am.getAccount().getId())) {
            getActionBarHolder().setRightIcon(R.drawable.ic_action_more,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final OptionListDialog dialog = new OptionListDialog(
                                    DiscussionActivity.this);
                            dialog.addTextResource(R.string.btn_delete)
                                    .setOnClickListener(new View.OnClickListener() {
                                        private DiscussionManager.DeleteCallback callback;

                                        @Override
                                        public void onClick(View view) {
                                            // The loading indicator stays up until either outcome.
                                            // Both outcomes hide it and dismiss the dialog on the
                                            // main thread.
                                            showLoading();
                                            callback = new DiscussionManager.DeleteCallback() {
                                                @Override
                                                public void onError(VolleyError error) {
                                                    RequestManager.showNetworkError(error);
                                                    getMainHandler().post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            hideLoading();
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onDeleted() {
                                                    getMainHandler().post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            hideLoading();
                                                            dialog.dismiss();
                                                            // Returns the deleted id with RESULT_OK so the
                                                            // calling screen can remove the post from its own
                                                            // list.
                                                            Intent intent = new Intent();
                                                            intent.putExtra("removed_discussion_id",
                                                                    discussionId);
                                                            setResult(RESULT_OK, intent);
                                                            finish();
                                                        }
                                                    });
                                                }
                                            };
                                            DiscussionManager.getInstance()
                                                    .deleteDiscussion(discussionId, callback);
                                        }
                                    });
                            dialog.show();
                        }
                    });
        }

    }

    /**
     * Lays the photos out in a single column, photo i in row i, each cell a square of screen width
     * minus 82 dp. For example, if 82 dp is 246 px on a 1080 px screen, each cell is 834 px
     * square. A null photo list adds nothing.
     */
    private void showPhotos() {
        List<Discussion.DiscussionPhoto> photoList = discussion.getPhotos();
        if (photoList == null) {
            return;
        }
        int screenWidth = ScreenUtils.getScreenWidth(this);
        final int cellWidth = screenWidth - DisplayUtils.dpToPx(this, 82.0F);
        photoList.size();
        int verticalPadding = DisplayUtils.dpToPx(this, 10.0F);

        // One listener is shared by all photos. It reads the clicked index from the view tag and,
        // at click time, builds the full URL list so the gallery opens at that photo.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DiscussionActivity.this, ImageGalleryActivity.class);
                List<Discussion.DiscussionPhoto> photoList = discussion.getPhotos();
                ArrayList<String> photoUrlList = new ArrayList<>();
                for (int i = 0; i < photoList.size(); i++) {
                    photoUrlList.add(photoList.get(i).getUrl());
                }
                Integer index = (Integer) view.getTag();
                intent.putStringArrayListExtra("image_url_list", photoUrlList);
                intent.putExtra("initial_position", index.intValue());
                startActivity(intent);
            }
        };

        for (int i = 0; i < photoList.size(); i++) {
            Discussion.DiscussionPhoto photo = photoList.get(i);

            ImageView photoView = new ImageView(this);
            // The index is stored here and read back in the click listener.
            photoView.setTag(Integer.valueOf(i));
            photoView.setOnClickListener(onClickListener);

            LinearLayout itemLayout = new LinearLayout(this);
            itemLayout.setPadding(0, verticalPadding, 0, verticalPadding);
            itemLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.LEFT;

            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            itemLayout.addView(photoView, layoutParams);

            // fit() waits until the view is measured and sizes the image to it. centerCrop fills
            // the square cell.
            RequestCreator builder = Picasso.with(DiscussionActivity.this).load(photo.getUrl());
            builder.fit();
            builder.centerCrop();
            builder.into(photoView);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.rowSpec = GridLayout.spec(i);
            params.columnSpec = GridLayout.spec(0);
            params.width = cellWidth;
            params.height = cellWidth;

            photoGrid.addView(itemLayout, params);
        }
    }

    /**
     * Copies the like state and the larger of the two comment counts into the manager's cached
     * copy. For example, a detail count of 5 and a page total of 6 stores 6. Nothing is copied
     * when either copy is null.
     */
    @Override
    protected void handleBackPress() {
        Discussion cachedDiscussion = DiscussionManager.getInstance().findDiscussion(discussionId);
        if (cachedDiscussion != null && discussion != null) {
            cachedDiscussion.setLiked(discussion.isLiked());
            cachedDiscussion.setLikesCount(discussion.getLikesCount());
            if (commentCount > discussion.getCommentsCount()) {
                cachedDiscussion.setCommentsCount(commentCount);
            } else {
                cachedDiscussion.setCommentsCount(discussion.getCommentsCount());
            }
        }
        finish();
    }

    /**
     * Its public fields are assigned in onCreate before the adapter is built, because the adapter
     * receives this instance.
     */
    public class ReplyBar {
        public View replyPanel;
        public EditText inputEditText;
        public View sendButton;
        /**
         * Null means a top-level comment. Otherwise this comment's id is sent as the parent id.
         */
        public Comment replyTarget;

        public void setReplyTarget(Comment reply) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, "onReply");
            }
            replyTarget = reply;
            // Opening the keyboard makes the layout listener call setInputMode(true), which then
            // sets the hint for this target. With the keyboard already open it is called here.
            if (keyboardShown) {
                setInputMode(true);
            }
            KeyboardUtils.showKeyboard(DiscussionActivity.this, inputEditText);
        }

        public void setInputMode(boolean inputEnabled) {
            if (inputEnabled) {
                inputEditText.setText("");
                if (replyTarget == null) {
                    inputEditText.setHint("");
                } else {
                    Discussion.Author user = replyTarget.getUser();
                    inputEditText.setHint("@" + user.getName());
                }
                inputEditText.requestFocus();
                replyPanel.setVisibility(View.VISIBLE);
                actionBar.setVisibility(View.GONE);
            } else {
                replyPanel.setVisibility(View.GONE);
                actionBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra gives 0.
        discussionId = intent.getLongExtra("discussion_id", 0L);

        BaseActivity.ActionBarHolder actionBarHolder = setContentViewWithToolbar(R.layout.activity_discussion);
        actionBarHolder.setBackAction(this);
        actionBarHolder.setTitleRes(R.string.title_discussion);

        contentLayout = findViewById(R.id.layContent);

        commentList = (ListView) findViewById(R.id.list_comment);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated against the list for its layout params but not attached. It is then added as a
        // header, so the post scrolls together with the comments.
        View postHeader = inflater.inflate(R.layout.layout_single_post_header, commentList, false);
        commentList.addHeaderView(postHeader);

        avatarView = (ImageView) postHeader.findViewById(R.id.imgAvatar);
        nameView = (TextView) postHeader.findViewById(R.id.txtName);
        babyInfoView = (TextView) postHeader.findViewById(R.id.txtBabyInfo);
        timeView = (TextView) postHeader.findViewById(R.id.txtPublishTime);
        contentView = (TextView) postHeader.findViewById(R.id.txtContent);
        photoGrid = (GridLayout) postHeader.findViewById(R.id.grd_photo_list);

        likeIcon = (ImageView) findViewById(R.id.icon_like);
        likeCountView = (TextView) findViewById(R.id.txt_likes);
        commentCountView = (TextView) findViewById(R.id.txt_comments);
        commentCountContainer = postHeader.findViewById(R.id.lay_comments);
        noCommentView = postHeader.findViewById(R.id.txt_no_comments);

        likeButton = findViewById(R.id.btn_like);
        replyButton = findViewById(R.id.btn_reply);

        actionBar = findViewById(R.id.actionBar);
        bottomView = findViewById(R.id.layBottom);

        replyBar = new ReplyBar();
        replyBar.replyPanel = findViewById(R.id.layBottomPanel);
        replyBar.inputEditText = (EditText) findViewById(R.id.edtInput);
        replyBar.sendButton = findViewById(R.id.btnSend);
        replyBar.sendButton.setOnClickListener(new View.OnClickListener() {
            CommentManager.PostCommentListener callback;

            @Override
            public void onClick(View view) {
                // Blank input is rejected. The message depends on whether a comment is being
                // replied to.
                String content = replyBar.inputEditText.getText().toString();
                if (StringUtils.isBlank(content)) {
                    if (replyBar.replyTarget == null) {
                        showMessageById(R.string.info_empty_comment);
                    } else {
                        showMessageById(R.string.info_empty_reply);
                    }
                    return;
                }
                showLoading();
                callback = new CommentManager.PostCommentListener() {
                    @Override
                    public void onError(VolleyError error) {
                        RequestManager.showNetworkError(error);
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    }

                    @Override
                    public void onPosted(final Comment comment, String clientId) {
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                KeyboardUtils.hideKeyboard(DiscussionActivity.this, replyBar.inputEditText);
                                replyBar.setInputMode(false);
                                commentLoader.page = 0;
                                commentLoader.onLoadMore();
                            }
                        });
                    }
                }; // end of callback

                // A null parent id posts a top-level comment.
                Long parentCommentId = replyBar.replyTarget != null ? replyBar.replyTarget.getId() : null;
                CommentManager.getInstance().postComment("Discussion", discussionId, parentCommentId, content,
                        callback);
            }
        });

        likeButton.setOnClickListener(new View.OnClickListener() {
            Runnable loginTask;

            @Override
            public void onClick(final View view) {
                // The like request is handed to runAfterLogin as a task. The server's liked flag
                // and count are written to the discussion, then the view is refreshed on the main
                // thread.
                loginTask = new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                        likeCallback = new LikesManager.LikeListener() {
                            @Override
                            public void onError(VolleyError error) {
                                RequestManager.showNetworkError(error);
                                getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                    }
                                });
                            }

                            @Override
                            public void onLikeResult(boolean liked, int likeCount) {
                                discussion.setLiked(liked);
                                discussion.setLikesCount(likeCount);
                                getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        updateLikeView();
                                    }
                                });
                            }
                        };
                        LikesManager.getInstance().postLike("Discussion", discussionId, likeCallback);
                    }
                };
                AccountManager.getInstance().runAfterLogin(view.getContext(), loginTask);
            }
        });

        replyButton.setOnClickListener(new View.OnClickListener() {
            Runnable loginTask;

            @Override
            public void onClick(final View view) {
                loginTask = new Runnable() {
                    @Override
                    public void run() {
                        // The reply button always starts a top-level comment by clearing any
                        // earlier target.
                        replyBar.setReplyTarget(null);
                    }
                };
                AccountManager.getInstance().runAfterLogin(view.getContext(), loginTask);
            }
        });

        // 载入详情
        showLoading();
        // Every header update is posted to the main thread. The content layout is shown last,
        // after the header has been filled.
        detailCallback = new DiscussionManager.DiscussionCallback() {
            @Override
            public void onError(VolleyError error) {
                RequestManager.showNetworkError(error);
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
                detailCallback = null;
            }

            @Override
            public void onLoaded(final Discussion loadedPost) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        discussion = loadedPost;
                        Discussion.Author user = discussion.getUser();
                        // The avatar is loaded only for a non-blank URL. A negative baby age hides
                        // the baby info line. Without an author the author lines stay as laid out.
                        if (user != null) {
                            if (!StringUtils.isBlank(user.getPhotoUrl())) {
                                ImageHelper.getInstance().loadImage(avatarView, user.getPhotoUrl(), ImageHelper.roundedCorners(16),
                                        true);
                            }

                            nameView.setText(user.getName());
                            if (user.getBabyAge() < 0) {
                                babyInfoView.setVisibility(View.GONE);
                            } else {
                                babyInfoView.setVisibility(View.VISIBLE);
                                babyInfoView.setText(user.getBabyDescription());
                            }
                        }
                        timeView.setText(discussion.getPublishTimeDescription());
                        if (StringUtils.isBlank(discussion.getText())) {
                            contentView.setVisibility(View.GONE);
                        } else {
                            contentView.setVisibility(View.VISIBLE);
                            contentView.setText(discussion.getText());
                        }
                        // If the comment page arrived first, this overwrites its total with the
                        // detail's count.
                        commentCount = discussion.getCommentsCount();
                        updateCommentCount();

                        showPhotos();
                        updateLikeView();
                        // Needs the loaded author, so it can only run once the detail is known.
                        setupDeleteAction();
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                });
                detailCallback = null;
            }
        };
        DiscussionManager.getInstance().fetchDiscussion(discussionId, detailCallback);

        // 加载评论
        commentLoader = new CommentLoader(this, commentList);
        // The adapter is set before the first load, because onLoaded writes to it. commentLoader
        // exists before any send callback can reset it.
        commentAdapter = new DiscussionPostAdapter(DiscussionActivity.this, replyBar);
        commentList.setAdapter(commentAdapter);
        commentLoader.onLoadMore();

        // Registered on the content layout's tree and removed again in onDestroy.
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }
}
