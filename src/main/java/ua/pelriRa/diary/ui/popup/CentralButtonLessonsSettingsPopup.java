/*
 * Popup with three rows: day, today and week. Each row shows a fixed label on the left and
 * caller-supplied text on the right. Tapping a row closes the popup and reports RESULT_DAY,
 * RESULT_TODAY or RESULT_WEEK through handleResult. Every width the popup is given is narrowed by
 * a fixed margin.
 */
package ua.pelriRa.diary.ui.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.utils.CustomTypeface;

public class CentralButtonLessonsSettingsPopup extends BasePopupView implements View.OnClickListener{
	public static final int RESULT_DAY = 1001;
	public static final int RESULT_TODAY = 1002;
	public static final int RESULT_WEEK = 1003;
	/**
	 * Subtracted from every width passed to setWidth, including the base class's own sizing calls.
	 */
	private static final int MARGING_LEFT_AND_RIGHT = 100;
	
	private TextView mDayInfo;
	private TextView mTodayInfo;
	private TextView mWeekInfo;
	
	public CentralButtonLessonsSettingsPopup(Context context, Listener listener) {
		super(context, R.layout.popup_schedule_title_mobile, listener);
		
		View contentView = this.getContentView();
		
		// Each row follows the same pattern: a left label in Roboto Regular, and a right value in
		// Roboto Light that is kept in a field for the setters below.
		View dayLayout = contentView.findViewById(R.id.day);
		TextView leftTvDay = (TextView) dayLayout.findViewById(R.id.left);
    	leftTvDay.setTypeface(CustomTypeface.Instance(context).getRobotoRegular());
    	leftTvDay.setText(R.string.schedule_edit_dialog_day);
    	mDayInfo = (TextView) dayLayout.findViewById(R.id.right);
    	mDayInfo.setTypeface(CustomTypeface.Instance(context).getRobotoLight());
    	dayLayout.setOnClickListener(this);
    	
    	View todayLayout = contentView.findViewById(R.id.today);
    	TextView leftTvToday = (TextView) todayLayout.findViewById(R.id.left);
    	leftTvToday.setTypeface(CustomTypeface.Instance(context).getRobotoRegular());
    	leftTvToday.setText(R.string.task_today);
    	mTodayInfo = (TextView) todayLayout.findViewById(R.id.right);
    	mTodayInfo.setTypeface(CustomTypeface.Instance(context).getRobotoLight());
    	todayLayout.setOnClickListener(this);
    	
    	View weekLayout = contentView.findViewById(R.id.week);
    	TextView leftTvWeek = (TextView) weekLayout.findViewById(R.id.left);
    	leftTvWeek.setTypeface(CustomTypeface.Instance(context).getRobotoRegular());
    	leftTvWeek.setText(R.string.task_week);
    	mWeekInfo = (TextView) weekLayout.findViewById(R.id.right);
    	mWeekInfo .setTypeface(CustomTypeface.Instance(context).getRobotoLight());
    	weekLayout.setOnClickListener(this);
	}
	
	@Override
    public void setWidth(int width) {    
	    super.setWidth(width - MARGING_LEFT_AND_RIGHT);    
	}
	
	public void setTextDayInfo(CharSequence text){
		mDayInfo.setText(text);
	}
	public void setTextTodayInfo(CharSequence text){
		mTodayInfo.setText(text);
	}
	public void setTextWeekInfo(CharSequence text){
		mWeekInfo.setText(text);
	}
	@Override
	public void onClick(View v) {
		// The listener is set on the row layouts, so the clicked view's id is the row's id.
		int id = v.getId();
		switch (id) {
		case R.id.day:
			handleResult(RESULT_DAY);
			break;
		case R.id.week:
			handleResult(RESULT_WEEK);
			break;
		case R.id.today:
			handleResult(RESULT_TODAY);
			break;
		}
	}

}
