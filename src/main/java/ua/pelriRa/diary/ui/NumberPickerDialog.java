/*
 * A dialog with plus and minus buttons that step an integer within an inclusive range, starting
 * from a default, and an OK button that reports the value and closes. The text view holds the only
 * state, and each button parses its text again.
 */
package ua.pelriRa.diary.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import ua.pelriRa.diary.R;

public class NumberPickerDialog extends Dialog {

    private Listener mListener;
    private int mDefaultValue;
    private int mMinNumber;
    private int mMaxNumber;

    /**
     * Receives the final value when OK is pressed, and only then.
     */
    interface Listener {
        void OnClick(int value);
    }

    /**
     * Note that the maximum comes before the minimum. The default is shown as given and is not
     * checked against the range.
     */
    public NumberPickerDialog(Context context,
                              int maxNumber,
                              int minNumber,
                              int defaultValue,
                              Listener listener) {
        super(context);

        mMaxNumber = maxNumber;
        mMinNumber = minNumber;
        mDefaultValue = defaultValue;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A touch outside the dialog cancels it without calling the listener.
        setCanceledOnTouchOutside(true);
        // The title feature has to be requested before `setContentView`, because Android rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.number_picker_dialog);

        final ImageButton increaseButton = (ImageButton) findViewById(R.id.number_picker_increase);
        final ImageButton decreaseButton = (ImageButton) findViewById(R.id.number_picker_decrease);
        final TextView editText = (TextView) findViewById(R.id.number_picker_text);
        editText.setText(Integer.toString(mDefaultValue));

        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds are inclusive. For example, with a maximum of 10, a value of 9
                // becomes 10, and a value of 10 stays unchanged.
                int value = Integer.parseInt(editText.getText().toString());
                if (value < mMaxNumber) {
                    editText.setText(String.valueOf(value + 1));
                }
            }
        });
        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = Integer.parseInt(editText.getText().toString());
                if (value > mMinNumber) {
                    editText.setText(String.valueOf(value - 1));
                }
            }
        });

        findViewById(R.id.number_picker_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the dialog is dismissed either way.
                if (mListener != null) {
                    mListener.OnClick(Integer.parseInt(editText.getText().toString()));
                }
                dismiss();
            }
        });
    }

}
