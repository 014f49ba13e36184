/*
 * A dialog row showing text beside a radio-button image, implementing Checkable so a list or
 * dialog can set, read and toggle its state. init inflates radio_tv into the view, finds the image
 * and the text and shows the off image. setChecked and toggle keep the flag and the drawable in
 * step and notify nobody. The view registers no touch handling of its own, so selection is driven
 * from outside.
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

public class RadioDialogItem extends RelativeLayout implements Checkable {
    private static final int CHECKED_ID = R.drawable.selector_radiobutton_on;
    private static final int UNCHECKED_ID = R.drawable.selector_radiobutton_off;

    private ImageView mRadioButton;
    private TextView mTextView;
    private boolean isChecked = false;

    public RadioDialogItem(Context context) {
        super(context);
        init();
    }

    public RadioDialogItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.radio_tv, this, true);

        mRadioButton = (ImageView) findViewById(R.id.radiobutton);
        mTextView = (TextView) findViewById(R.id.text);

        // This comes after the lookups so mRadioButton exists, and it makes the image match the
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

        // The drawable is refreshed from the argument even when the flag is unchanged.
        mRadioButton.setImageResource(checked ? CHECKED_ID : UNCHECKED_ID);
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void toggle() {
        isChecked = !isChecked;
        mRadioButton.setImageResource(isChecked ? CHECKED_ID : UNCHECKED_ID);
    }
}
