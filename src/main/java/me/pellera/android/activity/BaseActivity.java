/*
 * Provides the shared base for the app's screens: a custom action bar built from a layout and
 * driven through ActionBarHolder, a reference-counted loading dialog, toasts, a back-key path that
 * can show a confirm alert instead of finishing, and tasks held until the next onStart. onCreate
 * registers the activity with ActivityStack and raises the music volume. onDestroy drops
 * everything posted to the main handler, closes the loading dialog, releases the shared recorder
 * and unregisters the activity. Subclasses call setContentViewWithToolbar and then configure the
 * holder it returns. showLoading and hideLoading are meant to be paired, and either may be called
 * from any thread.
 */
package me.pellera.android.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.dialog.ConfirmDialog;
import app.dialog.HintDialog;
import app.audio.Mp3Recorder;
import app.util.DisplayUtils;
import app.util.ToastUtils;
import me.pellera.android.R;
import me.pellera.android.app.ActivityStack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseActivity extends AppCompatActivity {

    /**
     * Wraps the inflated custom action bar view, which must be a RelativeLayout holding tv_title,
     * lv_back and ll_metro_ac. Its setters return the holder, so calls can be chained. The extra
     * icons and the right-hand text are created inside the action strip only the first time they
     * are asked for.
     */
    public static class ActionBarHolder {

        /**
         * Horizontal strip that receives the lazily built views. The left icon is inserted at
         * index 0, while the right icon and right text are appended in whichever order they are
         * first requested.
         */
        private LinearLayout actionContainer;
        private ImageView leftIcon;
        private TextView rightText;
        private ImageView rightIcon;
        private RelativeLayout rootLayout;
        private TextView titleView;
        private ImageView navIcon;

        /**
         * The casts fail if the layout's root is not a RelativeLayout or if the ids point at views
         * of other types.
         */
        public ActionBarHolder(View rootView) {
            rootLayout = (RelativeLayout)rootView;
            titleView = (TextView)rootView.findViewById(R.id.tv_title);
            navIcon = (ImageView)rootView.findViewById(R.id.lv_back);
            actionContainer = (LinearLayout)rootView.findViewById(R.id.ll_metro_ac);
        }

        /**
         * Creates the left icon once, with 10dp horizontal padding and the strip's full height.
         * Inserting at index 0 keeps it first whatever else is added later, and later calls reuse
         * it.
         */
        private void addLeftIcon() {
            if (leftIcon == null) {
                Context context = rootLayout.getContext();
                leftIcon = new ImageView(context);
                int padding = DisplayUtils.dpToPx(context, 10.0F);
                leftIcon.setPadding(padding, 0, padding, 0);
                actionContainer.addView(leftIcon, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        /**
         * Works like addLeftIcon but appends, so the icon lands after anything already in the
         * strip.
         */
        private void addRightIcon() {
            if (rightIcon == null) {
                Context context = rootLayout.getContext();
                rightIcon = new ImageView(context);
                int padding = DisplayUtils.dpToPx(context, 10.0F);
                rightIcon.setPadding(padding, 0, padding, 0);
                actionContainer.addView(rightIcon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        /**
         * Lazily creates a centred text view padded by menu_item_horizontal_margin and appends it
         * to the strip. Callers set its text and listener on the returned view, and later calls
         * return the same view.
         */
        public TextView getRightText() {
            if (rightText == null) {
                Context context = rootLayout.getContext();
                rightText = new TextView(context);
                rightText.setGravity(Gravity.CENTER);

                int padding = context.getResources()
                                .getDimensionPixelSize(R.dimen.menu_item_horizontal_margin);

                rightText.setPadding(padding, 0, padding, 0);
                actionContainer.addView(rightText);
            }

            return rightText;
        }

        public TextView getTitleView() {
            return titleView;
        }

        /**
         * Moves the title from centred to left-aligned between the navigation icon and the action
         * strip. Passing 0 to CENTER_IN_PARENT clears that rule, RIGHT_OF and LEFT_OF bound the
         * title on both sides, and CENTER_VERTICAL keeps it vertically centred.
         */
        public ActionBarHolder alignTitleStart() {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)titleView
                            .getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.lv_back);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.ll_metro_ac);

            titleView.setGravity(Gravity.LEFT);

            return this;
        }

        public ActionBarHolder setCloseAction(BaseActivity activity) {
            // The listener holds the activity only weakly, so the action bar view does not keep
            // the activity in memory. Once the activity has been collected, a click does nothing.
            final WeakReference<BaseActivity> ref = new WeakReference<>(activity);
            setNavIcon(R.drawable.ic_close, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BaseActivity activity = ref.get();
                    if (activity != null) {
                        activity.handleBackPress();
                    }
                }

            });

            return this;
        }

        public ActionBarHolder setBackAction(BaseActivity activity) {
            // Uses the arrow icon. The click goes the same handleBackPress route as the hardware
            // back key.
            return setNavIconWithBack(activity, R.drawable.ic_arrow_back);
        }

        public ActionBarHolder setNavIconWithBack(BaseActivity activity, int resourceId) {
            final WeakReference<BaseActivity> ref = new WeakReference<>(activity);
            setNavIcon(resourceId, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BaseActivity activity = ref.get();
                    if (activity != null) {
                        activity.handleBackPress();
                    }
                }

            });

            return this;
        }

        /**
         * Replaces any listener previously set on the navigation icon.
         */
        public ActionBarHolder setNavIcon(int resourceId, View.OnClickListener listener) {
            navIcon.setImageResource(resourceId);
            navIcon.setOnClickListener(listener);

            return this;
        }

        /**
         * Changes only the image and keeps whatever click listener is already set.
         */
        public ActionBarHolder setNavIconResource(int resourceId) {
            navIcon.setImageResource(resourceId);
            return this;
        }

        public ActionBarHolder setRightIcon(int resourceId, View.OnClickListener listener) {
            addRightIcon();
            rightIcon.setImageResource(resourceId);
            rightIcon.setOnClickListener(listener);
            return this;
        }

        public ActionBarHolder setLeftIcon(int resourceId, View.OnClickListener listener) {
            addLeftIcon();
            leftIcon.setImageResource(resourceId);
            leftIcon.setOnClickListener(listener);
            return this;
        }

        public ActionBarHolder setLeftIconResource(int resourceId) {
            addLeftIcon();
            leftIcon.setImageResource(resourceId);
            return this;
        }

        /**
         * Works only after setLeftIcon or setLeftIconResource has created the icon.
         */
        public void setLeftIconVisibility(int visibility) {
            leftIcon.setVisibility(visibility);
        }

        public ActionBarHolder setRightIconResource(int resourceId) {
            addRightIcon();
            rightIcon.setImageResource(resourceId);
            return this;
        }

        /**
         * Does nothing until the right icon has been created.
         */
        public void setRightIconVisibility(int visibility) {
            if (rightIcon != null) {
                rightIcon.setVisibility(visibility);
            }

        }

        public ActionBarHolder setTitleRes(int resourceId) {
            titleView.setText(resourceId);
            return this;
        }

        public ActionBarHolder setTitle(String title) {
            titleView.setText(title);
            return this;
        }

    }

    // message is '|'-separated: [1] text, [2] confirm label, [3] cancel label
    public static void showAlertDialog(final BaseActivity activity, String message) {
        // Splits on a literal pipe, which needs the regex escape because a bare | means
        // alternation. Index 0 is ignored, so "x|Save changes?|Leave|Stay" gives the text "Save
        // changes?", the confirm label "Leave" and the cancel label "Stay".
        final Context appContext = activity.getApplicationContext();
        String[] params = message.split("\\|");

        if (params.length < 4) {
            activity.finish();
        }


        if (activity != null && !activity.isFinishing()) {

            final ConfirmDialog dialog = new ConfirmDialog(activity);

            TextView title = dialog.getTitleView();
            // The message is shown under a fixed heading followed by a blank line.
            title.setText("提示： \n\n" + params[1]);

            TextView leftButton = dialog.getLeftView();
            leftButton.setText(params[2]);
            // Confirm dismisses the dialog, finishes the activity and clears the pending alert
            // state.
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    if(activity != null){
                        activity.finish();
                    }

                    Log.e("BaseActivity", "AlertDialog: ----------- OK ");

                    activity.alertPending = false;
                    activity.alertMessage = null;
                }
            });

            TextView rightButton = dialog.getRightView();
            rightButton.setText(params[3]);
            // Cancel only dismisses, so alertPending stays set and the next back press shows the
            // same alert again.
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Log.e("BaseActivity", "AlertDialog: ----------- NO ");
                }
            });


            // The dialog cannot be closed by the back key or an outside touch, so the user must
            // press one of the two buttons.
            dialog.setCancelable(false);
            dialog.show();

        }
    }

    /**
     * Set to this in onCreate. handleBackPress shows the alert on whatever activity this public
     * field points to.
     */
    public BaseActivity currentActivity;

    /**
     * Created by setupToolbar and null until setContentViewWithToolbar runs. getActionBarHolder
     * returns this same instance.
     */
    private ActionBarHolder toolbarHolder;
    private Context appContext;
    /**
     * Non-null only while loadingCount is above zero. It is shown on the call that lifts the count
     * from zero and dismissed when the count falls back to zero.
     */
    private HintDialog loadingDialog;
    /**
     * Bound to the looper of the thread that constructs the activity. showLoading and hideLoading
     * post here when called off the main looper, and onDestroy clears everything queued on it.
     */
    private Handler mainHandler = new Handler();
    /**
     * Counts showLoading calls not yet matched by hideLoading.
     */
    private AtomicInteger loadingCount = new AtomicInteger(0);
    /**
     * Tasks added by addPendingTask. Each onStart posts them all and empties the list, so a task
     * added while the activity is started waits for the next onStart.
     */
    private List<Runnable> pendingTasks = new ArrayList<>();

    /**
     * Builds the custom action bar only once per activity, hiding the default title and showing
     * the inflated view instead. The theme must supply a support action bar, because
     * getSupportActionBar is used directly without a null check.
     */
    private ActionBarHolder setupToolbar() {

        if (toolbarHolder == null) {

            getSupportActionBar().setElevation(0.0F);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            View toolbarView = getLayoutInflater().inflate(R.layout.custom_actionbar, null, false);
            toolbarHolder = new ActionBarHolder(toolbarView);
            getSupportActionBar().setCustomView(toolbarView);

            // The parent can only be read after setCustomView has attached the view. When that
            // parent is a Toolbar, its padding and content insets are zeroed so the custom layout
            // spans the full width.
            ViewParent parent = toolbarView.getParent();
            if (parent instanceof Toolbar) {
                Toolbar parentBar = (Toolbar)parent;

                parentBar.setPadding(0, 0, 0, 0);
                parentBar.setContentInsetsAbsolute(0, 0);
            }

            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        }

        return toolbarHolder;
    }

    public void addPendingTask(Runnable task) {
        pendingTasks.add(task);
    }

    /**
     * Resolves the theme's actionBarSize attribute in pixels. If the attribute is missing or
     * resolves to zero or less, it falls back to 56dp converted by DisplayUtils.dpToPx.
     */
    public int getToolbarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources()
                            .getDisplayMetrics());
        }

        // 如果还是取不到，提供默认的 dp 值
        if (actionBarHeight <= 0) {
            actionBarHeight = DisplayUtils.dpToPx(this, 56.0F);
        }

        return actionBarHeight;
    }

    protected ActionBarHolder getActionBarHolder() {
        return toolbarHolder;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Each call decrements the count, and only at zero or below is the dialog dismissed and
     * dropped. Resetting the count to 0 absorbs unmatched extra calls. Example: two showLoading
     * calls leave one dialog and a count of 2. The first hideLoading leaves 1 and the dialog stays
     * up. The second reaches 0 and closes it. A third goes to -1 and is reset to 0.
     */
    public void hideLoading() {
        Runnable task = new Runnable() {
            @Override
            public void run() {

                int count = loadingCount.decrementAndGet();
                if (count <= 0) {
                    if (BaseActivity.this.loadingDialog != null) {
                        BaseActivity.this.loadingDialog.dismiss();
                    }

                    BaseActivity.this.loadingDialog = null;
                    loadingCount.set(0);
                }
            }
        };

        // Off the main looper the task is posted; on it, the task runs at once. Either way the
        // count and the dialog change on the main thread.
        if (getMainLooper() != Looper.myLooper()) {
            getMainHandler().post(task);
        } else {
            task.run();
        }
    }

    /**
     * Shared by the back key and the navigation icon listeners. With an alert pending and a
     * message set, it shows the alert on currentActivity instead of finishing; otherwise it
     * finishes the activity.
     */
    protected void handleBackPress() {
        if (alertPending && alertMessage != null) {
            showAlertDialog(currentActivity, alertMessage);
        } else {
            finish();
        }
    }

    /**
     * Both this flag and alertMessage must be set for handleBackPress to show the alert, and the
     * alert's confirm button clears both.
     */
    public boolean alertPending = false;
    public String alertMessage = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 检查屏幕方向
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 设备处于横屏
            Log.d("BaseActivity", "onCreate: Screen 横屏：" + orientation);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // appContext has to be set before setAudioVolume runs, because that method reads it.
        appContext = this.getApplicationContext();
        currentActivity = this;

        setAudioVolume("init");
        // Every activity built on this class joins ActivityStack here and leaves it in onDestroy.
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The recorder is a shared instance, so destroying any activity built on this class
        // releases its audio, not only the activity that recorded.
        Mp3Recorder mp3Recorder = Mp3Recorder.getInstance();
        mp3Recorder.releaseAudio();

        // Tasks posted for this screen, such as a pending loading change, die with it, and a
        // loading dialog still shown is closed so its window does not outlive the activity.
        getMainHandler().removeCallbacksAndMessages(null);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        ActivityStack.getInstance().remove(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

        // The back key is consumed here and never reaches the superclass, so handleBackPress
        // decides between showing the alert and finishing.
        case KeyEvent.KEYCODE_BACK:
            Log.d("BaseActivity", "onKeyDown: ======>>>>>> KEYCODE_BACK");
            handleBackPress();
            return true;

        default:
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // run the tasks queued before the activity started
        for (Iterator<Runnable> iterator = pendingTasks.iterator(); iterator.hasNext();) {

            Runnable task = iterator.next();
            // The tasks are posted rather than run, so they execute after onStart returns.
            // Removing through the iterator empties the list during the loop without a
            // ConcurrentModificationException.
            getMainHandler().post(task);
            iterator.remove();

        }
    }

    /**
     * Always switches the audio mode to normal first. The key then chooses any extra step, and an
     * unknown key does only the mode change.
     */
    public void setAudioVolume(String key) {

        AudioManager audioManager = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);

        audioManager.setMode(AudioManager.MODE_NORMAL);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        switch (key) {
        case "init":
            // keep the music stream at least at volume 4
            if (current < 4) {
                // Flag 0 changes the volume without showing the system volume UI or playing a
                // sound. Example: a current volume of 2 becomes 4, while 7 is left alone.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
            }
            Log.d("BaseActivity", "setAudioVolume: =====> init " + current);

            break;

        case "recorder":
            // Changes nothing beyond the mode set above.
            Log.d("BaseActivity", "setAudioVolume: =====> recorder false");

            break;

        default:
            break;
        }

    }

    /**
     * Sets the layout and then builds the toolbar holder, or returns the one already built. A
     * second call replaces the layout but keeps the first holder.
     */
    protected ActionBarHolder setContentViewWithToolbar(int resourceId) {
        setContentView(resourceId);
        return setupToolbar();
    }

    /**
     * Only the call that lifts the count from zero shows a dialog, and any leftover dialog is
     * dismissed first so that only one is tracked. Every call raises the count, which hideLoading
     * must bring back down.
     */
    public void showLoading() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (BaseActivity.this.loadingCount.get() == 0) {
                    if (BaseActivity.this.loadingDialog != null) {
                        BaseActivity.this.loadingDialog.dismiss();
                    }

                    loadingDialog = new HintDialog(BaseActivity.this);
                    loadingDialog.show();
                }

                loadingCount.incrementAndGet();
            }
        };

        if (getMainLooper() != Looper.myLooper()) {
            getMainHandler().post(task);
        } else {
            task.run();
        }
    }

    public void showMessageById(int stringId)  {
        showMessageById(stringId, null, Toast.LENGTH_SHORT);
    }

    /**
     * A null gravity is passed through to ToastUtils unchanged. The single-argument forms use a
     * short duration.
     */
    public void showMessageById(int stringId, Integer gravity, int duration)  {
        ToastUtils.showToastRes(this,stringId,gravity,duration);
    }

    public void showMessage(String message)  {
        showMessage(message, null, Toast.LENGTH_SHORT);
    }

    public void showMessage(String message, Integer gravity, int duration)  {
        ToastUtils.showToastText(this,message,gravity,duration);
    }

}
