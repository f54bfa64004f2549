/*
 * Builds the profile and settings screen: an account header and login button, the active baby, a
 * notification entry with an unread dot, feedback, image cache size and clearing, sharing,
 * settings, and the course and school lists. onCreateView binds every view and wires the clicks,
 * then calls refreshLoginState and refreshBabyInfo to set the starting visibility and contents.
 * Later changes come in three ways: onLoggedIn, onLoggedOut and onBabyListChanged are called from
 * outside; onActivityResult handles the account and baby editors it started (codes 1, 2 and 3);
 * and a notification listener is attached only between onResume and onPause. While the share
 * dialog is open its ShareView is kept in a field so that permission results with code 1 can be
 * passed to it.
 */
package me.pellera.android.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.PicassoTools;
import com.squareup.picasso.Transformation;

import me.pellera.android.R;
import me.pellera.android.activity.CourseActivity;
import me.pellera.android.activity.FeedbackActivity;
import me.pellera.android.activity.ModifyAccountActivity;
import me.pellera.android.activity.NotificationActivity;
import me.pellera.android.activity.SettingsActivity;
import me.pellera.android.activity.baby.ModifyBabyActivity;
import me.pellera.android.fragment.BaseFragment;
import me.pellera.android.notification.NotificationsManager;
import me.pellera.android.view.MyCoursesView;
import me.pellera.android.view.MySchoolsView;
import me.pellera.android.view.ShareView;

import app.account.Account;
import app.account.AccountManager;
import app.baby.Baby;
import app.baby.BabyManager;
import app.dialog.OptionListDialog;
import app.image.ImageHelper;
import app.log.ApiUrl;
import app.util.DisplayUtils;
import app.util.DrawableUtils;
import app.util.Logger;
import app.util.SizeFormatter;

import java.util.List;

public class SettingsFragment extends BaseFragment {

    private ImageView avatarView;
    private TextView nameView;
    private TextView loginHintView;
    private Button loginButton;
    private View accountEntry;
    private View babyEntry;
    private ImageView babyAvatarView;
    private TextView babyNameView;
    private View notificationEntry;
    private View notificationDotView;
    private View feedbackEntry;
    private TextView cacheSizeView;
    private View clearCacheEntry;
    private View shareEntry;
    private View settingsEntry;
    private MyCoursesView coursesView;
    private MySchoolsView schoolsView;
    /**
     * Non-null while a share dialog built by showShareDialog is active; onShareSuccess clears it,
     * and onRequestPermissionsResult forwards to it only when it is set.
     */
    private ShareView shareView;

    /**
     * Both callbacks defer the dot refresh through getUiHandler() instead of touching the view from
     * inside the callback.
     */
    private NotificationsManager.NotificationCountListener notificationListener = new NotificationsManager.NotificationCountListener() {
        @Override
        public void onCleared() {
            getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    refreshNotificationDot();
                }
            });
        }

        @Override
        public void onUnread() {
            getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    refreshNotificationDot();
                }
            });
        }
    };

    /**
     * Each call builds a new dialog and a new ShareView, replacing any earlier shareView
     * reference.
     */
    private void showShareDialog() {
        final OptionListDialog dialog = new OptionListDialog(getContext());
        shareView = new ShareView(getContext());
        shareView.setCallback(new ShareView.ShareActionListener() {
            @Override
            public void onBeforeShare() {

            }

            @Override
            public void requestShareData(ShareView.ShareDataCallback callback) {
                ShareView.ShareInfo info = new ShareView.ShareInfo();
                info.title = "示例应用";
                info.description = "诊断式教育，幼升小择校和面试辅导工具";
                info.url = ApiUrl.baseUrl;
                info.imageResId = R.drawable.ic_logo_share;
                // The share data is supplied at once from fixed values: the two strings,
                // ApiUrl.baseUrl and the bundled share logo.
                callback.onShareDataReady(info);
            }

            @Override
            public void setLoading(final boolean loading) {
                getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (loading) {
                            showProgress();
                        } else {
                            hideProgress();
                        }
                    }
                });
            }

            @Override
            public void onShareSuccess() {
                getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Only a successful share both dismisses the dialog and drops the
                        // reference; the cancel and error callbacks are empty, so neither action
                        // happens on those paths.
                        dialog.dismiss();
                        shareView = null;
                    }
                });
            }

            @Override
            public void onShareCancel() {

            }

            @Override
            public void onShareError() {

            }
        });
        dialog.addViewWithParams(shareView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.addDivider();
        dialog.addTextResource(R.string.cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Called from the logged-in branch of refreshLoginState and for any result of request code 1,
     * whatever the result code.
     */
    private void updateAccountInfo() {
        Account account = AccountManager.getInstance()
                .getAccount();
        nameView.setText(account.getName());

        // The avatar is loaded through ImageHelper with a rounded-corner transformation of 30.
        Transformation transformation = ImageHelper.roundedCorners(30);
        ImageHelper.getInstance().loadImage(avatarView, account.getAvatar(), transformation, true);
    }

    private void refreshLoginState() {
        if (AccountManager.getInstance().isLoggedIn()) {
            accountEntry.setVisibility(View.VISIBLE);
            updateAccountInfo();
            loginHintView.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            babyEntry.setVisibility(View.VISIBLE);
            notificationEntry.setVisibility(View.VISIBLE);
            settingsEntry.setVisibility(View.VISIBLE);
        } else {
            // avatarView is not hidden in this branch, so it is reset to the default image instead
            // of keeping the last account's picture.
            avatarView.setImageResource(R.drawable.avatar_default);
            accountEntry.setVisibility(View.GONE);
            loginHintView.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            babyEntry.setVisibility(View.GONE);
            notificationEntry.setVisibility(View.GONE);
            settingsEntry.setVisibility(View.GONE);
        }
    }

    /**
     * With no active baby the entry shows an add prompt; every active baby gets the same male
     * default avatar, since no image is loaded from the Baby.
     */
    private void refreshBabyInfo() {
        Baby baby = BabyManager.getInstance().getActiveBaby();
        if (baby == null) {
            babyAvatarView.setImageResource(R.drawable.baby_avatar_default);
            babyNameView.setText(R.string.add_babyauthor_info);
        } else {
            babyAvatarView.setImageResource(R.drawable.baby_avatar_default_male);
            babyNameView.setText(baby.getName());
        }
    }

    private void refreshCacheSize() {
        // Shows what PicassoTools.getCacheSize() reports, formatted by SizeFormatter; this is re-read after a clear
        // and on each view creation.
        long size = PicassoTools.getCacheSize();
        cacheSizeView.setText(SizeFormatter.formatSize(size));
    }

    /**
     * Called directly in onResume and, through the UI handler, from both listener callbacks.
     */
    private void refreshNotificationDot() {
        if (NotificationsManager.getInstance()
                .hasUnread()) {
            notificationDotView.setVisibility(View.VISIBLE);
        } else {
            notificationDotView.setVisibility(View.GONE);
        }
    }

    /**
     * The listener is added in onResume and removed in onPause; the dot is refreshed right after adding, so a
     * change made while no listener was attached still shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        NotificationsManager.getInstance()
                .addListener(notificationListener);
        refreshNotificationDot();
    }

    @Override
    public void onPause() {
        super.onPause();
        NotificationsManager.getInstance()
                .removeListener(notificationListener);
    }

    /**
     * The passed list is ignored; the active baby is re-read from BabyManager.
     */
    public void onBabyListChanged(List<Baby> babies) {
        refreshBabyInfo();
    }

    /**
     * Login and logout each refresh the header and baby entry; only login reloads the course and
     * school lists, while logout hides them.
     */
    public void onLoggedIn() {
        refreshLoginState();
        refreshBabyInfo();
        coursesView.reloadCourses();
        schoolsView.reloadSchools();
    }

    public void onLoggedOut() {
        refreshLoginState();
        refreshBabyInfo();
        coursesView.hideView();
        schoolsView.hideView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 (account editor) refreshes the header for any result code; codes 2 (edit an
        // existing baby) and 3 (add a baby) refresh the baby entry only on RESULT_OK.
        switch (requestCode) {
        case 1:
            updateAccountInfo();
            break;
        case 2:
        case 3:
            if (resultCode == Activity.RESULT_OK) {
                refreshBabyInfo();
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply the root view; the settings layout is inflated only when it
        // returns null.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        }

        avatarView = (ImageView) rootView.findViewById(R.id.avatar_view);
        loginHintView = (TextView) rootView.findViewById(R.id.login_hint);
        nameView = (TextView) rootView.findViewById(R.id.name);
        loginButton = (Button) rootView.findViewById(R.id.login_button);

        accountEntry = rootView.findViewById(R.id.account_entry);
        babyEntry = rootView.findViewById(R.id.baby_entry);
        babyAvatarView = (ImageView) rootView.findViewById(R.id.baby_avatar);
        babyNameView = (TextView) rootView.findViewById(R.id.baby_name);

        // The login button gets a rounded background whose radius is 17 dp converted to pixels.
        DrawableUtils.setRoundedButtonBackground(loginButton, DisplayUtils.dpToPx(getContext(), 17.0f),
                getResources().getColor(R.color.primary_dark));

        // Developer shortcuts, shown only in debug mode
        View developer = rootView.findViewById(R.id.developer);
        if (Logger.isDebugEnabled()) {
            developer.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.zodgame)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), CourseActivity.class);
                            intent.putExtra("course_id", 6L);
                            startActivity(intent);
                        }
                    });
        }

        coursesView = (MyCoursesView) rootView.findViewById(R.id.my_courses_view);
        schoolsView = (MySchoolsView) rootView.findViewById(R.id.my_schools_view);

        // The login callback only posts refreshLoginState through getUiHandler(); baby info and the
        // course and school lists are not refreshed here.
        loginButton.setOnClickListener(new View.OnClickListener() {

            // Replaced on each click, so only the latest runnable is held here.
            Runnable refreshRunnable;

            @Override
            public void onClick(View v) {
                refreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLoginState();
                            }
                        });
                    }
                };
                // When AccountManager runs the runnable, it posts refreshLoginState to the UI
                // handler instead of running it in place.
                AccountManager.getInstance().runAfterLogin(getContext(), refreshRunnable);
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the avatar or the account entry do nothing while logged out.
                if (AccountManager.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(getContext(), ModifyAccountActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        };
        avatarView.setOnClickListener(listener);
        accountEntry.setOnClickListener(listener);

        babyEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Baby baby = BabyManager.getInstance().getActiveBaby();
                // With no active baby the editor opens without a baby_id under code 3; otherwise
                // it opens with the baby's id under code 2, and onActivityResult handles both
                // codes.
                if (baby == null) {
                    Intent intent = new Intent(getContext(), ModifyBabyActivity.class);
                    startActivityForResult(intent, 3);
                } else {
                    Intent intent = new Intent(getContext(), ModifyBabyActivity.class);
                    intent.putExtra("baby_id", baby.getId());
                    startActivityForResult(intent, 2);
                }
            }
        });

        notificationEntry = rootView.findViewById(R.id.notification_entry);
        notificationDotView = rootView.findViewById(R.id.notification_dot);
        notificationEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), NotificationActivity.class);
                startActivity(intent);
            }
        });

        feedbackEntry = rootView.findViewById(R.id.feedback_entry);
        feedbackEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FeedbackActivity.class);
                startActivity(intent);
            }
        });

        clearCacheEntry = rootView.findViewById(R.id.clear_cache_entry);
        cacheSizeView = (TextView) rootView.findViewById(R.id.cache_size);
        clearCacheEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress is hidden and the size re-read after a fixed 1500 ms delay that does
                // not depend on clearCache returning any result.
                showProgress();
                PicassoTools.clearCache(v.getContext());
                getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        refreshCacheSize();
                        showMessage(R.string.clear_cache_done);
                    }
                }, 1500);
            }
        });
        // The cache size is read once when the view is created and again after each clear.
        refreshCacheSize();

        shareEntry = rootView.findViewById(R.id.share_entry);
        shareEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

        settingsEntry = rootView.findViewById(R.id.settings_entry);
        settingsEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SettingsActivity.class);
                startActivity(intent);
            }
        });

        // The lists are reloaded only when logged in; when logged out they are left as the layout
        // inflated them, whereas onLoggedOut hides them explicitly.
        if (AccountManager.getInstance().isLoggedIn()) {
            coursesView.reloadCourses();
            schoolsView.reloadSchools();
        }
        // Runs last because it touches the views bound above, including those in the account
        // header and the entry rows.
        refreshLoginState();
        refreshBabyInfo();
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Request codes other than 1 are ignored, and results are dropped when no share dialog is
        // active.
        switch (requestCode) {
            case 1:
                if (shareView != null) {
                    shareView.onRequestPermissionsResult(permissions, grantResults);
                }
                break;
        }
    }
}
