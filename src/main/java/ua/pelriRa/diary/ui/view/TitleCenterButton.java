/*
 * A title-bar button holding two text views and a state image. On touch down it shows the pressed
 * image and posts a message to its own Handler, so OnTitleButtonPressdownListener runs in a later
 * message loop pass, not inside onTouchEvent. Nothing here restores the image after a press; the
 * owner must call setUnpressed.
 */
package ua.pelriRa.diary.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.pelriRa.diary.R;

public class TitleCenterButton extends LinearLayout {
    /**
     * The message code the Handler answers to; it ignores every other code.
     */
    private static final int PRESS_MSG = 1;
    
    private ImageView mIndicatorStatePressed;

    private Drawable mPressed;
    private Drawable mUnpressed;
    private TextView mFirstTv;
    private TextView mSecondTv;
    private OnTitleButtonPressdownListener mListener;

    public TitleCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleCenterButton(Context context) {
        super(context);
        init(context);
    }
    
    public void setOnTitleButtonPressdown(OnTitleButtonPressdownListener listener){
        this.mListener = listener;
    }

    private void init(Context context) {
        final LayoutInflater layoutinflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutinflater.inflate(R.layout.central_button_title_schedule_mobile, this, true);
        mFirstTv = (TextView) findViewById(R.id.first_tv);
        mSecondTv = (TextView) findViewById(R.id.second_tv);
        mIndicatorStatePressed = (ImageView) findViewById(R.id.image);

        Resources res = context.getResources();
        mPressed = res.getDrawable(R.drawable.icon_selector_pressed);
        mUnpressed = res.getDrawable(R.drawable.icon_selector);
        mIndicatorStatePressed.setImageDrawable(mUnpressed);
    }

    public TextView getFirstTextView() {
        return mFirstTv;
    }

    public TextView getSecondTextView() {
        return mSecondTv;
    }

    public void setImageVisible(boolean visible) {
        mIndicatorStatePressed.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The no-argument Handler binds to the looper of the thread building the view, so onPress runs
     * on that thread after the current touch dispatch ends.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PRESS_MSG:
                    if (mListener != null) {
                        mListener.onPress(TitleCenterButton.this);
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is acted on; UP and CANCEL leave the pressed image in place.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mIndicatorStatePressed.setImageDrawable(mPressed);
            Message.obtain(mHandler, PRESS_MSG).sendToTarget();
        }
        // What super returns decides whether the rest of the gesture arrives here; a non-clickable
        // LinearLayout returns false, and then only the DOWN is seen.
        return super.onTouchEvent(event);
    }

    public void setUnpressed() {
        // The only path back to the unpressed image after a press.
        mIndicatorStatePressed.setImageDrawable(mUnpressed);
    }
    
    public interface OnTitleButtonPressdownListener {
        void onPress(View v);
    }
}
