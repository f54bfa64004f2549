/*
 * Wraps an inflated layout and forwards clicks on its dismiss control to an optional listener. The
 * view does not hide or remove itself; that is left to the listener.
 */
package me.pellera.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import me.pellera.android.R;

public class DismissibleView extends FrameLayout {
    public interface OnDismissListener {
        void onDismiss();
    }

    private OnDismissListener listener;

    public DismissibleView(Context context) {
        this(context, null);
    }

    public void setListener(OnDismissListener listener) {
        this.listener = listener;
    }

    public DismissibleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DismissibleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with this view as parent but not attached, so the root's layout params come
        // from the XML. It is added at the end of the constructor.
        View root = inflater.inflate(R.layout.view_dismissible, this, false);
        root.findViewById(R.id.view_dismiss).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks on the dismiss control are ignored.
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        addView(root);
    }
}
