/*
 * A list row that tells a tap, a long press and a drag apart on its own, instead of using the
 * framework's click handling. On ACTION_DOWN it records the touch point and starts a
 * LongClickCounter set to the system long-press timeout. If that timer finishes first, it flags a
 * long click and calls the long-click listener. ACTION_UP fires the click listener only when there
 * was neither a long click nor a move of more than 50 pixels, and both UP and CANCEL stop the
 * timer. Rows are built through create, which inflates mobile_task_today_item without a parent.
 */
package ua.pelriRa.diary.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import ua.pelriRa.diary.R;

public class MobileTaskDayItemView extends RelativeLayout implements View.OnTouchListener {
    private float mX = 0;
    private float mY = 0;
    private boolean mIsLongClick;
    private boolean mIsMove;
    private LongClickCounter mLongClickCounter;
    private OnLongClickListener mOnLongClickListener;
    private OnClickListener mOnClickListener;

    public MobileTaskDayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public static MobileTaskDayItemView create(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (MobileTaskDayItemView) inflater.inflate(R.layout.mobile_task_today_item, null);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        mOnLongClickListener = l;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                setPressed(true);

                mX = x;
                mY = y;

                mIsLongClick = false;
                mIsMove = false;

                // A new timer is made for every press. The total time and the tick interval are
                // both the long-press timeout, and onTick is empty, so only onFinish has any
                // effect.
                mLongClickCounter = new LongClickCounter(ViewConfiguration.getLongPressTimeout(), ViewConfiguration.getLongPressTimeout());
                mLongClickCounter.start();
                break;
            }

            case MotionEvent.ACTION_UP:
                setPressed(false);

                // This relies on an earlier ACTION_DOWN having created the timer.
                mLongClickCounter.cancel();

                // For example, a finger held still past the timeout sets mIsLongClick in onFinish,
                // so the release that follows fires no click.
                if (!mIsMove && !mIsLongClick && mOnClickListener != null) {
                    mOnClickListener.onClick(this);
                }

                break;

            case MotionEvent.ACTION_CANCEL:
                setPressed(false);

                mLongClickCounter.cancel();

                break;

            case MotionEvent.ACTION_MOVE:
                // A move of more than 50 pixels on either axis from the press point counts as a
                // drag. For example, going from (10,10) to (70,15) gives dx = 60, so the timer
                // stops and the release will not click.
                if (Math.abs(mX - x) > 50.0f || Math.abs(mY - y) > 50.0f) {
                    mLongClickCounter.cancel();
                    mIsMove = true;
                }

                break;
        }

        return true;
    }

    /**
     * CountDownTimer delivers its callbacks on the looper of the thread that started it, and that
     * is the thread running onTouch, so the fields are read and written from one thread.
     */
    private class LongClickCounter extends CountDownTimer {
        public LongClickCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mIsLongClick = true;

            if (mOnLongClickListener != null) {
                mOnLongClickListener.onLongClick(MobileTaskDayItemView.this);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
