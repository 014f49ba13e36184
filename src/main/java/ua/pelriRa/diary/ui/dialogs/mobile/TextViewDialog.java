/*
 * A message dialog with a title, body text and two buttons. The text-taking constructors store
 * strings, resolving resource ids at once. onCreate, which runs when the dialog is first shown,
 * applies those strings to the text_dialog_mobile layout together with any click listener set
 * before then.
 */
package ua.pelriRa.diary.ui.dialogs.mobile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.utils.CustomTypeface;

public class TextViewDialog extends Dialog {

	private String mTitleText;
	private String mPositiveText;
	private String mNegativeText;
	
	private String mDefault;

	private TextView mTitle;
	private TextView mTextView;
	private Context mContext;

	private View.OnClickListener mListener;

	/**
	 * Sets no texts, so the title, body and button labels reach setText as null; the same holds
	 * for the cancelable constructor.
	 */
	public TextViewDialog(Context context, int theme) {
		super(context, theme);
	}

	public TextViewDialog(Context context, int type_id, int def_text_id,
			int pos_text_id, int neg_text_id) {
		super(context);

		mTitleText = context.getResources().getString(type_id);
		mDefault = context.getResources().getString(def_text_id);

		mPositiveText = context.getResources().getString(pos_text_id);
		mNegativeText = context.getResources().getString(neg_text_id);
	}

	public TextViewDialog(Context context, String title, String message) {
		super(context);

		mTitleText = title;
		mDefault = message;

		// The buttons use the backup dialog's OK and Cancel labels.
		mPositiveText = context.getResources().getString(
				R.string.option_backup_dialog_ok);
		mNegativeText = context.getResources().getString(
				R.string.option_backup_dialog_cancel);
	}

	public TextViewDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		// The window feature has to be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.text_dialog_mobile);

		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setTypeface(CustomTypeface.Instance(getContext()).getRobotoRegular());
		mTitle.setText(mTitleText);

		mTextView = (TextView) findViewById(R.id.text);
		mTextView.setText(mDefault);

		// mListener is read only here, so setOnButtonClick has to come before the first show. Both
		// buttons share it, and neither closes the dialog itself, so the listener gets either
		// button's view and handles closing.
		if (mListener != null) {
			findViewById(R.id.button_dialog_negative).setOnClickListener(
					mListener);
			findViewById(R.id.button_dialog_positive).setOnClickListener(
					mListener);
		}

		((TextView) findViewById(R.id.button_dialog_positive))
				.setText(mPositiveText);
		((TextView) findViewById(R.id.button_dialog_negative))
				.setText(mNegativeText);
	}

	public void setOnButtonClick(View.OnClickListener listener) {
		mListener = listener;
	}
}
