/*
 * A clickable row for a personal preference whose value is rendered through Html. The value is
 * shown in italics when it equals the title and shown HTML-escaped otherwise. The title is only
 * compared with the value and is never shown by this class.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;

public class PreferencePersonalItemView extends LinearLayout
{
	public PreferencePersonalItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * Inflated without a parent; the caller must add the view to a container.
	 */
	public static PreferencePersonalItemView create(DiaryActivity activity, String value, CharSequence title, View.OnClickListener listener)
	{
		PreferencePersonalItemView view = (PreferencePersonalItemView)activity.getLayoutInflater().inflate(R.layout.preference_personal_item, null);
		view.setPreference(value, title, listener);
		return view;
	}
	
	private void setPreference(String value, CharSequence title, View.OnClickListener listener)
	{
		// value must not be null. When it equals the title it is shown in italics. Otherwise it is
		// HTML-encoded first, so typed markup is shown literally.
		if(value.equals(title))
			((TextView)findViewById(R.id.preference_value)).setText(Html.fromHtml("<i>" + value + "</i>"));
		else
			((TextView)findViewById(R.id.preference_value)).setText(Html.fromHtml(TextUtils.htmlEncode(value)));
		setOnClickListener(listener);
	}
	
	/**
	 * Sets the text directly, without the italics or the escaping that setPreference applies.
	 */
	public void setValue(CharSequence value)
	{
		((TextView)findViewById(R.id.preference_value)).setText(value);
	}
}
