/*
 * A button whose corner image shows pressed and released states and that reports a click to a
 * listener when a touch is lifted. onTouch swaps the corner drawable on down, up and cancel. On up
 * it also posts MSG_CLICK to an inner Handler, whose handleMessage then calls the stored
 * OnClickListener, so the callback runs after the current touch event has returned rather than
 * inside it. setOnClickListener is overridden so the listener is kept in mListener instead of
 * going to the framework's click handling.
 */
package ua.pelriRa.diary.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ua.pelriRa.diary.R;

public class CornerButton extends RelativeLayout implements View.OnTouchListener {
    private OnClickListener mListener;
    private ImageView mCorner;
    private static final int MSG_CLICK = 1;
    /**
     * A Handler made with the no-argument constructor binds to the looper of the thread that
     * builds the view, normally the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLICK:
                    if (mListener != null) {
                        mListener.onClick(CornerButton.this);
                    }

                    break;
            }
        }
    };

    public CornerButton(Context context) {
        super(context);
        init(context);
    }

    public CornerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.corner_button, this, true);
        setOnTouchListener(this);

        mCorner = (ImageView) findViewById(R.id.corner);
        mCorner.setImageResource(R.drawable.icon_selector);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                mCorner.setImageResource(R.drawable.icon_selector_pressed);
                break;
            }

            case MotionEvent.ACTION_UP: {
                setPressed(false);
                mCorner.setImageResource(R.drawable.icon_selector);
                // A click is posted on every ACTION_UP, with no check of where the finger was
                // lifted; only ACTION_CANCEL ends a touch without one.
                Message.obtain(mHandler, MSG_CLICK).sendToTarget();
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                mCorner.setImageResource(R.drawable.icon_selector);
                break;
            }
        }

        // Consuming every event keeps the later ACTION_UP or ACTION_CANCEL coming to this view
        // after ACTION_DOWN.
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }
}
