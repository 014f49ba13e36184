/*
 * A dialog row that pairs a text label with a checkbox image and keeps its own checked flag,
 * implementing Checkable so a list or dialog can set, read and toggle it. Construction inflates
 * the checked_tv layout into the view itself, looks up both children and then shows the unchecked
 * image. setChecked and toggle both update the flag and swap the drawable together, and neither
 * notifies any listener.
 */
package ua.pelriRa.diary.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ua.pelriRa.diary.R;

public class CheckedDialogItem extends RelativeLayout implements Checkable {
    private static final int CHECKED_ID = R.drawable.checkbox_on;
    private static final int UNCHECKED_ID = R.drawable.checkbox_off;

    private ImageView mCheckBox;
    private TextView mTextView;
    private boolean isChecked = false;

    public CheckedDialogItem(Context context) {
        super(context);
        init();
    }

    public CheckedDialogItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.checked_tv, this, true);

        mCheckBox = (ImageView) findViewById(R.id.checkbox);
        mTextView = (TextView) findViewById(R.id.text);

        // This runs after the lookups so mCheckBox is non-null, and it makes the image match the
        // initial false flag.
        setChecked(false);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public TextView getTextView() {
        return mTextView;
    }

    @Override
    public void setChecked(boolean checked) {
        if (isChecked != checked) {
            isChecked = checked;
        }

        // The image is set from the argument even when the flag did not change, so a repeated call
        // still refreshes the drawable.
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
    }
}
