/*
 * Draws a KeyboardView's keys entirely by hand: a panel-colored background, then for each key a
 * state-dependent fill and either a centred label or a centred icon. The fill and text size a key
 * gets depend on its position in the key list, through the static index lists, and on its first
 * key code. The Done key's label is rewritten to next or done from hasNextEditText, and its text
 * turns the accent color when the LabelProvider returns a non-blank label. A keyboard must be set
 * before the first draw, because onDraw reads getKeyboard() directly.
 */
package me.pellera.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import app.util.DisplayUtils;
import app.util.Logger;
import app.util.StringUtils;

import me.pellera.android.R;

import java.util.Arrays;
import java.util.List;

public class CustomKeyboardView extends KeyboardView {
    public interface LabelProvider {
        String getLabel();
    }

    private static List<Integer> highlightedIndices;
    private static List<Integer> largeTextIndices;

    static {
        // These are positions in the keyboard's key list, not key codes. Keys at
        // highlightedIndices use highlightedDrawable, and keys at largeTextIndices get the larger
        // label size.
        highlightedIndices = Arrays.asList(3, 7, 11, 15);
        largeTextIndices = Arrays.asList(3, 7, 11, 13, 14);
    }

    private Drawable backgroundDrawable;
    private Drawable normalDrawable;
    private Drawable highlightedDrawable;
    private int textColor;
    private int selectedTextColor;
    private int smallTextSize;
    private int largeTextSize;

    /**
     * One Paint is reused for every label, and its text size and color are set again for each key
     * before drawText.
     */
    private Paint paint;
    private LabelProvider callback;
    private boolean hasNextEditText = false;

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        smallTextSize = getResources().getDimensionPixelSize(R.dimen.keyboard_key_text_size);
        largeTextSize = DisplayUtils.spToPx(getContext(), 20);
        textColor = getResources().getColor(R.color.primary_text);
        selectedTextColor = getResources().getColor(R.color.colorAccent);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAlpha(255);

        StateListDrawable states = new StateListDrawable();
        // Pressed keys fill with the accent color. The empty state set matches every state, so it
        // must be added last to act only as the fallback.
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(getResources().getColor(R.color.colorAccent)));
        states.addState(new int[0], new ColorDrawable(Color.WHITE));
        normalDrawable = states;

        states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(getResources().getColor(R.color.colorAccent)));
        states.addState(new int[0], new ColorDrawable(getResources().getColor(R.color.divider)));
        highlightedDrawable = states;

        backgroundDrawable = new ColorDrawable(getResources().getColor(R.color.panel));

        // onDraw applies this top padding as a canvas shift, because it draws everything itself.
        setPadding(0, getResources().getDimensionPixelSize(R.dimen.padding_normal), 0, 0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        backgroundDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        backgroundDrawable.draw(canvas);

        // Every key offset below is measured from this shifted origin.
        canvas.translate(0, getPaddingTop());

        List<Keyboard.Key> keys = getKeyboard().getKeys();
        for (int i = 0; i < keys.size(); i++) {
            Keyboard.Key key = keys.get(i);
            boolean specialKey = false;
            boolean actionKey = false;

            if (key.codes != null && key.codes.length > 0) {
                // custom key code -10 is drawn as a blank key without label or icon
                if (key.codes[0] == -10) {
                    specialKey = true;
                } else if (key.codes[0] == Keyboard.KEYCODE_DONE) {
                    actionKey = true;
                    if (key.label != null) {
                        // Changes the Key object itself, so the new label stays for later draws.
                        // Keys whose label is null, such as icon keys, are left alone.
                        key.label = hasNextEditText ? getResources().getText(R.string.next) :
                                    getResources().getText(R.string.done);
                    }
                }
            }

            if (Logger.isDebugEnabled()) {
                Logger.debug("CustomKeyboardView", "label: " + key.label + " x: " + key.x + " y: " + key.y +
                        " width: " + key.width + " height: " + key.height + " text:" + key.text);
            }
            boolean dark = false;

            if (specialKey) {
                // Blank keys always draw in the default state, so they never show a pressed fill.
                normalDrawable.setState(new int[0]);
            } else {
                // Both drawables are shared by all keys, so their state and bounds are set again
                // for each key before it is drawn.
                int states[] = key.getCurrentDrawableState();
                // Only the first state entry is checked. A pressed key gets white text over its
                // accent fill.
                dark = states != null && states.length > 0 && states[0] == android.R.attr.state_pressed;
                normalDrawable.setState(states);
                highlightedDrawable.setState(states);
            }

            canvas.translate(key.x, key.y);

            Drawable buttonImage = null;
            if (specialKey || !highlightedIndices.contains(i)) {
                buttonImage = normalDrawable;
            } else {
                buttonImage = highlightedDrawable;
            }

            Rect bounds = buttonImage.getBounds();
            // Bounds are reset only when this key's size differs from the last key drawn with the
            // same drawable.
            if (key.width != bounds.right ||
                    key.height != bounds.bottom) {
                buttonImage.setBounds(0, 0, key.width, key.height);
            }
            buttonImage.draw(canvas);

            if (!specialKey) {
                if (key.label != null) {
                    if (largeTextIndices.contains(i)) {
                        paint.setTextSize(largeTextSize);
                    } else {
                        paint.setTextSize(smallTextSize);
                    }
                    if (dark) {
                        paint.setColor(Color.WHITE);
                    } else if (actionKey && callback != null && !StringUtils.isBlank(callback.getLabel())) {
                        paint.setColor(selectedTextColor);
                    } else {
                        paint.setColor(textColor);
                    }
                    // The baseline sits below the vertical centre by half of textSize minus
                    // descent. For height 40, size 20 and descent 5, that gives 20 + 7.5 = 27.5.
                    canvas.drawText(key.label.toString(), key.width / 2,
                            (key.height / 2) + (paint.getTextSize() - paint.descent()) / 2, paint);
                } else if (key.icon != null) {
                    // Centres the icon: a key 60 wide with an icon 24 wide gives tx = 18. The
                    // translation is undone right after drawing.
                    int tx = (key.width - key.icon.getIntrinsicWidth()) / 2;
                    int ty = (key.height - key.icon.getIntrinsicHeight()) / 2;
                    canvas.translate(tx, ty);

                    key.icon.setBounds(0, 0, key.icon.getIntrinsicWidth(), key.icon.getIntrinsicHeight());
                    key.icon.draw(canvas);

                    canvas.translate(-tx, -ty);
                }
            }

            // Undoes the per-key shift so the next key's x and y are again measured from the
            // padded origin.
            canvas.translate(-key.x, -key.y);
        }
    }

    public void setCallback(LabelProvider provider) {
        callback = provider;
    }

    public void setHasNextEditText(boolean value) {
        hasNextEditText = value;
        // postInvalidate queues a redraw and may be called off the UI thread. The new Done label
        // appears at the next onDraw.
        postInvalidate();
    }
}
