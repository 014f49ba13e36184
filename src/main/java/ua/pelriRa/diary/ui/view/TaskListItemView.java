/*
 * A task list row that shows two lines of text, an importance bullet, a checkbox image and an
 * attachment icon, and turns raw touches on its regions into calls on OnPartViewClickListener.
 * onTouch sends each touch to one of three handlers by the id of the touched child: the left part
 * toggles the done state, the right icon reports on release, and the centre tells a tap from a
 * long press with a countdown timer. The done state lives in mIsChecked, and setTaskDone keeps it
 * in step with the strike-through and checkbox image; setContent, setChecked and toggle all go
 * through it. Every listener call is null-checked, so the row works before a listener is set.
 */
package ua.pelriRa.diary.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.utils.CustomTypeface;

public class TaskListItemView extends RelativeLayout implements View.OnTouchListener, Checkable {

    /**
     * A new timer is made on each centre ACTION_DOWN and cancelled on the matching UP or CANCEL.
     */
    private LongClickCounter mLongClickCounter;

    private Drawable mImportantOn;
    private Drawable mImportantOff;

    private Drawable mCheckboxOn;
    private Drawable mCheckboxOff;

    private Drawable mRightIndicatorOn;
    private Drawable mRightIndicatorOff;
    
    private boolean mIsChecked;
    /**
     * Set by the timer's onFinish when the long-press timeout passes before release, and cleared
     * on each centre ACTION_DOWN; while true, ACTION_UP skips the tap callback.
     */
    private boolean mIsLongClick = false;
    
    private TextView mTop;
    private TextView mBottom;

    private ImageView mImportantIndicator;
    private ImageView mRightIndicator;
    private ImageView mCheckBox;

    private OnPartViewClickListener mListener;
    
    public TaskListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TaskListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TaskListItemView(Context context) {
        super(context);
        init(context);
    }

    /**
     * All three constructors share this step. Inflating with attachToRoot true makes the layout's
     * views children of this RelativeLayout, so findViewById finds them here. The row starts not
     * done, with a gray bullet and the unpressed attachment icon.
     */
    private void init(Context context) {
        final LayoutInflater layoutinflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layoutinflater.inflate(R.layout.task_listitem_mobile, this, true);
        
        mImportantOn = context.getResources().getDrawable(R.drawable.bullet_red);
        mImportantOff = context.getResources().getDrawable(R.drawable.bullet_gray);
        
        mCheckboxOn = context.getResources().getDrawable(R.drawable.checkbox_on);
        mCheckboxOff = context.getResources().getDrawable(R.drawable.checkbox_off);
        
        mRightIndicatorOn = context.getResources().getDrawable(R.drawable.task_file_pressed);
        mRightIndicatorOff = context.getResources().getDrawable(R.drawable.task_file);
        
        mTop = (TextView) findViewById(R.id.top_tv);
        mTop.setTypeface(CustomTypeface.Instance(context).getRobotoRegular());
        mTop.setOnTouchListener(this);
        
        mBottom = (TextView) findViewById(R.id.bottom_tv);
        mBottom.setTypeface(CustomTypeface.Instance(context).getRobotoRegular());
        mBottom.setOnTouchListener(this);
        
        // These three views and the two text views all route to onTouch, which consumes every
        // event, so their own click handling never runs.
        findViewById(R.id.first_part).setOnTouchListener(this);
        findViewById(R.id.center_click_listener).setOnTouchListener(this);
        findViewById(R.id.right_indicator).setOnTouchListener(this);
        
        mRightIndicator = (ImageView) findViewById(R.id.right_indicator);
        mImportantIndicator = (ImageView) findViewById(R.id.imortant_indicator);
        mCheckBox = (ImageView) findViewById(R.id.cb);
        
        mRightIndicator.setImageDrawable(mRightIndicatorOff);
        mImportantIndicator.setImageDrawable(mImportantOff);
        mCheckBox.setImageDrawable(mCheckboxOff);
        
        mIsChecked = false;
    }
    
    /**
     * The touch handler restores the icon only on UP or CANCEL, so the owner can call this to
     * reset it in other cases.
     */
    public void setRightIndicatorUnpressed(){
        mRightIndicator.setImageDrawable(mRightIndicatorOff);
    }
       
    /**
     * An unimportant bullet is made INVISIBLE, not GONE, so it still takes its space and the text
     * does not shift.
     */
    public void setImportant(boolean isImportant) {
        if (isImportant) {
            mImportantIndicator.setImageDrawable(mImportantOn);
            mImportantIndicator.setVisibility(View.VISIBLE);
        } else {
            mImportantIndicator.setImageDrawable(mImportantOff);
            mImportantIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * OR-ing and AND-NOT-ing change only the strike-through bit and keep the other paint flags. No
     * listener is called here, so changes made through setContent or setChecked are silent.
     */
    public void setTaskDone(boolean isDone) {
        if (isDone) {
            mTop.setPaintFlags(mTop.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mCheckBox.setImageDrawable(mCheckboxOn);
        } else {
            mTop.setPaintFlags(mTop.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            mCheckBox.setImageDrawable(mCheckboxOff);
        }
        mIsChecked = isDone;
    }

    /**
     * Because setTaskDone also writes mIsChecked, rebinding the row to another item resets its
     * checked state along with the text.
     */
    public void setContent(boolean isImportant, boolean isDone, CharSequence topString,
            CharSequence bottomString) {
        setImportant(isImportant);
        setTaskDone(isDone);
        mTop.setText(topString);
        mBottom.setText(bottomString);
    }

    public void setOnPartViewClickListener(OnPartViewClickListener listener) {
        this.mListener = listener;
    }

    public static interface OnPartViewClickListener {
        void clickLongCenterIndicator(View view);
        void clickCentralPart(View view);
        void clickRightIndicator(View view);
        /**
         * isDone carries the new state after the toggle, not the old one.
         */
        void clickLeftPart(View view, boolean isDone);
    }
    
    public void setAtachedFileView(boolean visible){
        // GONE takes the icon out of the layout, unlike the INVISIBLE bullet.
        mRightIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Touches on either text view count as centre touches. Returning true makes the touched
        // child receive the rest of the gesture, which the handlers need in order to see
        // ACTION_UP.
        switch (v.getId()) {
            case R.id.top_tv:
            case R.id.bottom_tv:
            case R.id.center_click_listener:
                handleMotionEventCenterPart(event);
                break;
            case R.id.first_part:
                handleMotionEventFirstPart(event);
                break;
            case R.id.right_indicator:
                handleMotionEventRightIndicator(event);
                break;
        }
        return true;
    }

    private void handleMotionEventFirstPart(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                break;
            // The toggle runs on any ACTION_UP from this part, with no check of where the finger
            // was lifted.
            case MotionEvent.ACTION_UP:
                setPressed(false);
                toggle();
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
        }
    }

    private void handleMotionEventRightIndicator(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mRightIndicator.setImageDrawable(mRightIndicatorOn);
                break;
            // The listener runs only on release; a CANCEL just restores the icon.
            case MotionEvent.ACTION_UP:
                mRightIndicator.setImageDrawable(mRightIndicatorOff);
                if (mListener != null) {
                    mListener.clickRightIndicator(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mRightIndicator.setImageDrawable(mRightIndicatorOff);
                break;
        }
    }

    private void handleMotionEventCenterPart(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsLongClick = false;
                // The duration and interval are both the long-press timeout. Example: with a 500
                // ms timeout, a release at 200 ms cancels the timer and clickCentralPart fires;
                // holding for 600 ms lets onFinish call clickLongCenterIndicator at 500 ms, and
                // the release then skips the tap.
                mLongClickCounter = new LongClickCounter(ViewConfiguration.getLongPressTimeout(),
                        ViewConfiguration.getLongPressTimeout());
                mLongClickCounter.start();
                setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                mLongClickCounter.cancel();
                if (mListener != null && !mIsLongClick) {
                    mListener.clickCentralPart(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                mLongClickCounter.cancel();
                break;
        }
    }

    /**
     * The timer's callbacks run on the thread that started it, which here is the thread delivering
     * the touch events.
     */
    private class LongClickCounter extends CountDownTimer {

        public LongClickCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mIsLongClick = true;
            if (mListener != null) {
                mListener.clickLongCenterIndicator(TaskListItemView.this);
            }
        }

        /**
         * Only the end of the countdown matters, so each tick is ignored.
         */
        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Same path as setContent: the state and visuals change, but clickLeftPart is not called.
        setTaskDone(checked);
    }

    @Override
    public void toggle() {
        // Example: with the row not done, a toggle sets mIsChecked to true, adds the
        // strike-through and checked image, and calls clickLeftPart(this, true).
        mIsChecked = !mIsChecked;
        setTaskDone(mIsChecked);
        if (mListener != null) {
            mListener.clickLeftPart(this, mIsChecked);    
        }
    }

}
