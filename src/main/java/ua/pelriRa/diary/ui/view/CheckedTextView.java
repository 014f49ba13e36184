/*
 * A self-toggling label with a checkbox image: a touch down on the view flips the checked state
 * and reports it to an optional OnCheckedTextChangeListener. init inflates checked_tv into this
 * view, registers the view as its own touch listener and shows the unchecked image. setChecked
 * notifies only when the flag actually changes, while toggle always notifies. Both keep the
 * drawable in step with the flag.
 */
package ua.pelriRa.diary.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ua.pelriRa.diary.R;

public class CheckedTextView extends RelativeLayout implements View.OnTouchListener, Checkable {
    private static final int CHECKED_ID = R.drawable.checkbox_on;
    private static final int UNCHECKED_ID = R.drawable.checkbox_off;

    private ImageView mCheckBox;
    private TextView mTextView;
    private OnCheckedTextChangeListener mListener;
    private boolean isChecked = false;

    public CheckedTextView(Context context) {
        super(context);
        init();
    }

    public CheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.checked_tv, this, true);
        setOnTouchListener(this);

        mCheckBox = (ImageView) findViewById(R.id.checkbox);
        mTextView = (TextView) findViewById(R.id.text);

        // mListener is still null at this point, so this initial call never fires a callback.
        setChecked(false);
    }

    public void setOnCheckedTextChangeListener(OnCheckedTextChangeListener listener) {
        mListener = listener;
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public TextView getTextView() {
        return mTextView;
    }

    @Override
    public void setChecked(boolean checked) {
        // This guard stops a repeated setChecked with the same value from firing the listener a
        // second time.
        if (isChecked != checked) {
            isChecked = checked;

            if (mListener != null) {
                mListener.onCheckedChanged(this, checked);
            }
        }

        mCheckBox.setImageResource(checked ? CHECKED_ID : UNCHECKED_ID);
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void toggle() {
        isChecked = !isChecked;
        mCheckBox.setImageResource(isChecked ? CHECKED_ID : UNCHECKED_ID);

        if (mListener != null) {
            mListener.onCheckedChanged(this, isChecked);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        // Masking strips the pointer-index bits, so multi-touch variants of an action still match
        // the plain constants.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                // The state flips on press rather than on release, so a touch that is later
                // cancelled still leaves the new state in place.
                toggle();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
        }

        // Returning true consumes every event, so ACTION_UP and ACTION_CANCEL keep arriving after
        // ACTION_DOWN.
        return true;
    }

    public interface OnCheckedTextChangeListener {
        void onCheckedChanged(CheckedTextView textView, boolean isChecked);
    }
}
