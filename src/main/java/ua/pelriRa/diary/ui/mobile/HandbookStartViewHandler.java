/*
 * Shows the handbook start screen with three entries; tapping one asks the shared view manager to
 * open the list of subjects, bell schedule or holidays.
 */
package ua.pelriRa.diary.ui.mobile;

import android.view.View;

import ua.pelriRa.diary.R;

public class HandbookStartViewHandler extends BaseViewHandler {
	public HandbookStartViewHandler(MobileViewManager manager) {
		super(manager);
	}

	@Override
	protected void init() {
		mContentView = mInflater.inflate(R.layout.handbook_mobile_start, null);
		
		// The handler itself listens to all three entries, so onClick tells them apart by view id.
		mContentView.findViewById(R.id.handbook_disciplines_id).setOnClickListener(this);
		mContentView.findViewById(R.id.handbook_schedule_bell_id).setOnClickListener(this);
		mContentView.findViewById(R.id.handbook_holiday_id).setOnClickListener(this);
	}
	
	@Override
	public CharSequence getTitleString() {
		return mContext.getString(R.string.dictionary_title);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks from any other view id do nothing.
		switch (v.getId()) {
		case R.id.handbook_disciplines_id:
			mManager.showSubjectsListView();
			break;
		case R.id.handbook_schedule_bell_id:
			mManager.showScheduleListView();
			break;
		case R.id.handbook_holiday_id:
			mManager.showHolidaysListView();
			break;
		}
	}

	@Override
	public boolean isIndicatorBackHide() {
		return false;
	}
}
