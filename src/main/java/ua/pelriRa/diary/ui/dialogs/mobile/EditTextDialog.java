/*
 * Asks the user for one line of text in a dialog with a title and cancel and confirm buttons.
 * Views are built in onCreate, which runs when the dialog is first shown, so the title, the text
 * or hint, and the confirm listener are applied at that point. Callers register the confirm
 * handler before showing the dialog and read the result with getText inside it; nothing here
 * closes the dialog on confirm.
 */
package ua.pelriRa.diary.ui.dialogs.mobile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.utils.CustomTypeface;

public class EditTextDialog extends Dialog {
    private Context mContext;
    private View.OnClickListener mListener;

    private EditText mEdit;
    private TextView mTitle;
    private String mTitleText;
    private String mValue;
    private String mDefault;

    public EditTextDialog(Context context, String title, String value, String def) {
        super(context);
        mContext = context;
        mTitleText = title;
        mValue = value;
        mDefault = def;
    }

    /**
     * Leaves the title, value and default null, and onCreate then shows an empty field.
     */
    public EditTextDialog(Context context, int theme) {
        super(context, theme);
    }

    public EditTextDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setCanceledOnTouchOutside(true);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.edittext_dialog_mobile);


        mEdit = (EditText) findViewById(R.id.et);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setTypeface(CustomTypeface.Instance(getContext()).getRobotoRegular());
        mTitle.setText(mTitleText);
        // A value equal to the default, ignoring case, counts as unset. For example, value "Notes"
        // with default "notes" leaves the field empty with "notes" as its hint, while "Math" is
        // filled in with the cursor placed after its last character.
        if (mValue == null || mValue.equalsIgnoreCase(mDefault))
            mEdit.setHint(mDefault);
        else {
            mEdit.setText(mValue);
            mEdit.setSelection(mValue.length());
        }

        findViewById(R.id.button_dialog_negative).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditTextDialog.this.cancel();
            }
        });

        // The listener is read only here, so onPositiveButtonClick takes effect only when it is
        // called before the dialog is first shown.
        if (mListener != null)
            findViewById(R.id.button_dialog_positive).setOnClickListener(mListener);
    }

    public void onPositiveButtonClick(View.OnClickListener l) {
        mListener = l;
    }

    /**
     * mTitle and mEdit are assigned in onCreate, so this method and the two below need the dialog
     * to have been shown first.
     */
    public void setTitleText(int resid) {
        mTitle.setText(resid);
    }

    public void setEditText(String s) {
        mEdit.setText(s);
    }

    public String getText() {
        return mEdit.getText().toString();
    }
}
