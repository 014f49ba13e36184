/*
 * A text label with a corner icon that acts as a clickable control and can be switched off. While
 * isReactionForClick is true, onTouch sets the pressed state and corner drawable on down, up and
 * cancel. On up it posts MSG_CLICK, and the Handler then calls the stored OnClickListener once the
 * touch event has returned. setReactionForClick turns this behaviour on or off and shows the
 * normal or disabled corner icon. setCornerImage only shows or hides the icon. Only the
 * attribute-set constructor exists, so instances come from XML inflation.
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
import android.widget.TextView;

import ua.pelriRa.diary.R;

public class CorneredTextView extends RelativeLayout implements View.OnTouchListener, View.OnFocusChangeListener {
    private OnClickListener mListener;
    private TextView mTextView;
    private ImageView mCorner;
    private boolean isReactionForClick;
    private static final int MSG_CLICK = 1;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLICK:
                    if (mListener != null) {
                        mListener.onClick(CorneredTextView.this);
                    }

                    break;
            }
        }
    };

    public CorneredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * mCorner is assigned in init during construction, so this can be called at any time after the
     * constructor returns.
     */
    public void setReactionForClick(boolean react) {
        isReactionForClick = react;
        if (react) {
            mCorner.setImageResource(R.drawable.icon_selector);
        } else {
            mCorner.setImageResource(R.drawable.icon_selector_disable);
        }
    }

    private void init(Context context) {
        // The view starts out enabled, which matches the enabled selector image set below.
        isReactionForClick = true;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.corner_tv, this, true);
        setOnTouchListener(this);

        mCorner = (ImageView) findViewById(R.id.corner);
        mCorner.setImageResource(R.drawable.icon_selector);
        mTextView = (TextView) findViewById(R.id.tv);
    }

    public TextView getTextView() {
        return mTextView;
    }

    /**
     * GONE takes the icon out of the layout, but click handling is unaffected and still depends
     * only on isReactionForClick.
     */
    public void setCornerImage(boolean flag) {
        mCorner.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public boolean onTouch(View v, MotionEvent event) {
        // When clicks are disabled, events are ignored but still consumed, because true is
        // returned below.
        if (isReactionForClick) {
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    setPressed(true);
                    mCorner.setImageResource(R.drawable.icon_selector_pressed);
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    setPressed(false);
                    mCorner.setImageResource(R.drawable.icon_selector);
                    Message.obtain(mHandler, MSG_CLICK).sendToTarget();
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    setPressed(false);
                    mCorner.setImageResource(R.drawable.icon_selector);
                    break;
                }
            }
        }

        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Focus changes have no effect here.
     */
    public void onFocusChange(View view, boolean hasFocus) {
    }
}
