/*
 * A cancelable dialog with one text field. The constructor stores the title and starting text, and
 * onCreate builds the content. A listener registered with onPositiveButtonClick before the dialog
 * is created is attached to the OK button; that listener can read getText, and closing the dialog
 * after OK is up to it.
 */
package ua.pelriRa.diary.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ua.pelriRa.diary.R;

public class PreferenceTextDialog extends Dialog
{
	private String mTitle;
	private View.OnClickListener mListener;
	private String mDefault;
	
	public PreferenceTextDialog(Context context, String title, String defaultText)
	{
		super(context);
		mTitle = title;
		mDefault = defaultText;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefernce_text_dialog);
		setTitle(mTitle);
		setCancelable(true);
		// mDefault must not be null. If it matches the preferences_default string, ignoring case,
		// it becomes the hint and the field starts empty; otherwise the field is filled with it
		// and the cursor is placed at its end.
		if(mDefault.equalsIgnoreCase(getContext().getResources().getString(R.string.preferences_default)))
			((EditText)findViewById(R.id.preefrence_text_value)).setHint(mDefault);
		else
		{
			((EditText)findViewById(R.id.preefrence_text_value)).setText(mDefault);
			((EditText)findViewById(R.id.preefrence_text_value)).setSelection(mDefault.length());
		}
		findViewById(R.id.preference_text_dialog_cancel).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				PreferenceTextDialog.this.cancel();
			}
		});
		
		// The listener is attached only here, so one registered after the dialog is created is
		// never used.
		if(mListener != null)
			findViewById(R.id.preference_text_dialog_ok).setOnClickListener(mListener);
		
	}
	
	
	public void onPositiveButtonClick(View.OnClickListener listener)
	{
		mListener = listener;
	}
	
	
	/**
	 * Only valid after onCreate has set the content view.
	 */
	public String getText()
	{
		return ((TextView)findViewById(R.id.preefrence_text_value)).getText().toString();
	}
	
	
}
