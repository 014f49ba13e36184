/*
 * A clickable row that shows a preference's title and current value. create inflates it and fills
 * both texts; the caller updates them later with setValue and updateTitle.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;

public class PreferenceItemView extends LinearLayout
{
	public PreferenceItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * Inflated without a parent, so the caller must add the returned view to a container; title is
	 * a string resource id.
	 */
	public static PreferenceItemView create(DiaryActivity activity, String value, int title, View.OnClickListener listener)
	{
		PreferenceItemView view = (PreferenceItemView)activity.getLayoutInflater().inflate(R.layout.preference_item, null);
		view.setPreference(value, activity.getResources().getString(title), listener);
		return view;
	}
	
	public void setPreference(String value, String title, View.OnClickListener listener)
	{
		((TextView)findViewById(R.id.preference_value)).setText(value);
		((TextView)findViewById(R.id.preference_title)).setText(title);
		// The listener covers the whole row, not only the value text.
		setOnClickListener(listener);
	}
	
	public void setValue(CharSequence value)
	{
		((TextView)findViewById(R.id.preference_value)).setText(value);
	}
	
	public void updateTitle(int title)
	{
		((TextView)findViewById(R.id.preference_title)).setText(title);
	}
}
