/*
 * Hosts the mobile UI inside one direct child that holds a title bar, a content area and a bottom
 * area. MobileViewManager swaps screens into these areas through changeContent. Navigation from
 * the title button, back presses and showTitle is handed to the manager, whose back stack decides
 * when the activity finishes. App-widget intents are turned into a homework editor or a lesson
 * schedule view. initialize must run before the other methods, because it looks up the views and
 * creates the manager.
 */
package ua.pelriRa.diary.ui.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import ua.pelriRa.diary.DeviceTypeView;
import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.MainView;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Homework;
import ua.pelriRa.diary.core.Schedule;
import ua.pelriRa.diary.core.ScheduleManager;
import ua.pelriRa.diary.core.ScheduleRecord;
import ua.pelriRa.diary.core.SortingTasks;
import ua.pelriRa.diary.core.types.ScheduleInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordInfo;
import ua.pelriRa.diary.database.Database;
import ua.pelriRa.diary.utils.CustomTypeface;

public class MainMobileView extends MainView implements View.OnClickListener {
	private static final String TAG = "MainMobileView";
	
	private MobileViewManager mViewManager;
	private TextView mTitleTextView;
	private View mBackIndicator;
	
	private ViewGroup mContentView;
	private ViewGroup mBottomLayout;
	private ViewGroup mBottomView;

	public MainMobileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sets the global device type as a side effect of inflating this view.
		DeviceTypeView.setDeviceTypeView(DeviceTypeView.MOBILE);
	}
	
	@Override
	public void initialize(DiaryActivity activity) {
		super.initialize(activity);
		Log.i(TAG, "MainMobileView");
		mBackIndicator = findViewById(R.id.title_back_indicator);
		findViewById(R.id.title_but).setOnClickListener(this);
		mTitleTextView =(TextView)findViewById(R.id.title_title_txt);
		mTitleTextView.setTypeface(CustomTypeface.Instance(getContext()).getRobotoRegular());
		
		// mBottomView and mBottomLayout both point to the same view id, so content changes and
		// getBottomLayout act on one container.
		mBottomView = (ViewGroup)findViewById(R.id.main_mobile_bottom_layout);
		mContentView = (ViewGroup)findViewById(R.id.content_mobile_view);
		mBottomLayout = (ViewGroup)findViewById(R.id.main_mobile_bottom_layout); 
		// The manager is created after every view lookup above has been done.
		mViewManager = new MobileViewManager(this);
	}
	
	public MobileViewManager getMobileViewManager() {
		return mViewManager;
	}

	public void back(boolean backButton) {
		// The manager reports true when the back press should end the activity. The title button
		// passes false and a hardware back can pass true.
		boolean finishActivity = mViewManager.back(backButton);
		if(finishActivity)
			mActivity.finish();
	}
	
	public void changeContent(IContentViews content){
		// Swaps in the handler's views, then sets the title. The back indicator is shown unless
		// the handler asks to hide it.
		changeContent(content.getContentView(), content.getBottomView());
		
		setTitleText(content.getTitleString());
		setTitleIndicatorVisibility(!content.isIndicatorBackHide());
	}

	public void changeContent(View content, View bottomView){
		changeContentContentView(content);
		changeContentBottomView(bottomView);
	}
	
	private void changeContentContentView(View v) {
		// All views are removed first so only one content view is ever present; a null view leaves
		// the area empty.
		mContentView.removeAllViews();
		if(v!=null){
			mContentView.addView(v);
		}
	}
	
	private void changeContentBottomView(View v) {
		mBottomView.removeAllViews();
		if(v!=null){
			mBottomView.addView(v);
		}
	}
	
	/**
	 * @return is never null
	 */
	@Override
	public Schedule getScheduleOrCreate(Calendar scheduleDate) {
		// When no schedule covers the date, a one-week schedule is built with one week per cycle,
		// class year 0 and no end. It starts on a clone of the date, so later edits to the
		// caller's Calendar do not move its start, and update() stores it.
		Schedule sch = mViewManager.getScheduleManager().getSchedule(scheduleDate);
		
		if(sch == null){
			ScheduleInfo info = new ScheduleInfo();
			info.type = ScheduleInfo.Type.OneWeek;
			info.classYear = 0;
			info.weeksPerCycle = 1;
			info.start = (Calendar) scheduleDate.clone();
			info.end = null;
			sch = Schedule.create(mViewManager.getScheduleManager(), info);
			sch.update();
		}
		
		return sch;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_but:
			// The title button acts as a non-hardware back, so back(false) is passed.
			back(false);
			break;

		default:
			break;
		}
	}
	
	/**
	 * @param visible  needed VISIBLE indicator
	 */
	public void setTitleIndicatorVisibility(boolean visible){
		// INVISIBLE rather than GONE keeps the indicator's space, so the title text does not
		// shift.
		mBackIndicator.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
	}
	
	public void setTitleText(CharSequence text){
		mTitleTextView.setText(text);
	}
	
	public Database getDatabase(){
		return mActivity.getDatabase();
	}
	public ScheduleManager getScheduleManager(){
		return mActivity.getScheduleManager();
	}

	public ViewGroup getBottomLayout() {
		return mBottomLayout;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Makes the single child fill the padded bounds with exact measure specs. For example,
		// r-l=480 with 10 px padding on each side gives a width of 460. A DialogDraw runnable is
		// then posted so it runs after this layout pass.
		if(getChildCount() != 0){
			int left = getPaddingLeft();
			int top = getPaddingTop();
			int right = r - l - getPaddingRight();
			int bottom = b - t - getPaddingBottom();
			View v = getChildAt(0);
			int measureSpecWidth = MeasureSpec.makeMeasureSpec(right-left, MeasureSpec.EXACTLY);
			int measureSpecHeight = MeasureSpec.makeMeasureSpec(bottom-top, MeasureSpec.EXACTLY);
			v.measure(measureSpecWidth, measureSpecHeight);
			v.layout(left, top, right, bottom);
			
			post(new DialogDraw());
		}
	}
	
	@Override
	public void addView(View child) {
		// Every addView overload rejects a second child, because onLayout only measures and places
		// child 0.
		if(getChildCount()>0)
			throw new IllegalStateException("MainMobileView can host only one direct child");
		super.addView(child);
	}
	
	@Override
	public void addView(View child, int index) {
		if(getChildCount()>0)
			throw new IllegalStateException("MainMobileView can host only one direct child");
		super.addView(child, index);
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if(getChildCount()>0)
			throw new IllegalStateException("MainMobileView can host only one direct child");
		super.addView(child, index, params);
	}
	
	@Override
	public void addView(View child, int width, int height) {
		if(getChildCount()>0)
			throw new IllegalStateException("MainMobileView can host only one direct child");
		super.addView(child, width, height);
	}
	
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		if(getChildCount()>0)
			throw new IllegalStateException("MainMobileView can host only one direct child");
		super.addView(child, params);
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mViewManager.configChanges(newConfig);
	}

	@Override
	public DeviceTypeView getDeviceTypeView() {
		return DeviceTypeView.MOBILE;
	}
	
	@Override
	public void setIntentFromAppWidget(Intent intent) {
		// For the two record-click actions, the date comes from the "extra_calendar" extra and the
		// schedule record id from the data URI's scheme-specific part. An id of -1, an unknown
		// record, or a record without info opens a new homework with discipline -1. Otherwise the
		// homework for that discipline and date is shown if it exists, or a new one is created.
		final String action = intent.getAction();
		
		if(action.equals("com.cyvevo.diary.appwidget.ACTION_CLICK_SCHEDULE_RECORD") || 
				action.equals("com.cyvevo.diary.appwidget.ACTION_CLICK_SCHEDULE_RECORD_ADD_TASK")){
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(intent.getLongExtra("extra_calendar", -1));
			long scheduleRecordId = Long.parseLong(intent.getData().getSchemeSpecificPart());
			
			if(scheduleRecordId == -1){
				createAndShowHomework(-1, calendar, true);
			}else {
				ScheduleRecord sr = mActivity.getScheduleManager().getScheduleRecord(scheduleRecordId);
				if(sr==null){
					createAndShowHomework(-1, calendar, true);
				}else{
					ScheduleRecordInfo sri = sr.getObject();
					if(sri==null){
						createAndShowHomework(-1, calendar, true);
					}else{
						Homework hw = findHomework(sri.disciplineId, calendar);
						if(hw!=null){
							showHomework(hw, calendar, true);
						}else{
							createAndShowHomework(sri.disciplineId, calendar, true);
						}
					}
				}
			}
		} else if(action.equals("com.cyvevo.diary.appwidget.ACTION_CLICK_HEADER_BIG_APPW")){
			Calendar calendar = Calendar.getInstance();
			// For the header action the URI part is a time in milliseconds, and the lesson view
			// opens for that moment.
			long calendarTime = Long.parseLong(intent.getData().getSchemeSpecificPart());
			calendar.setTimeInMillis(calendarTime);
			mViewManager.showScheduleLessonsView(calendar);
		}
	}
	private void createAndShowHomework(long disciplineId, Calendar date, boolean formAppWidget){
		// Builds a Homework from getHomeworkInfo for the discipline and date before opening the
		// editor for it.
		Homework hw = Homework.create(getScheduleManager(), getHomeworkInfo(disciplineId, date));
		showHomework(hw, date, true);
	}
	private void showHomework(Homework hw, Calendar date, boolean formAppWidget){
		// Wraps the homework for the edit-task view. The returned handler is told to move to the
		// next lesson when it can, to act as opened from a widget, and to finish the activity when
		// back is pressed there.
		SortingTasks.TaskObjectWrapper wrapper = new SortingTasks.TaskObjectWrapper();
		wrapper.setObject(hw);
		AddTaskViewHandler handler = mViewManager.showEditTaskView(wrapper);
		handler.setToNextLessonIfCan(date);
		handler.setWorkFromAppWidget(formAppWidget);
		handler.setFinishActivityIfCallOnback(true);
	}
	
	@Override
	public void showTitle() {
		mViewManager.dump();
		closeAllDialogs();
		// The not-finished flag stays set while the stack is unwound, and the finally block resets
		// it even if a back call throws.
		mViewManager.setNotFinishedState(true);
		try {
			// the welcome view, the bottom of the back stack
			int startId = MobileViewManager.WELCOME_VIEW_INFO_ID;
			// Views are popped until the welcome view is on top. If the stack runs empty (-1),
			// the start views are shown instead.
			while(true){
				int showedId = mViewManager.getShowedViewHandlerId();
				if(showedId == startId)
					break;
				else if(showedId == -1){
					startView();
					break;
				}else{
					// An editor opened from a widget would finish the activity on back. The flag
					// is cleared first, so popping it only removes the screen.
					if(showedId == MobileViewManager.ADD_TASK_VIEW_INFO_ID){
						IContentViews view = mViewManager.getShowedHandler();
						if(view!=null)
							((AddTaskViewHandler) view).setFinishActivityIfCallOnback(false);
					}
					// Each back pops one screen. The loop ends at the welcome view, or at an empty
					// stack where the start views are shown.
					mViewManager.back(false);
				}
			}
		} finally {
			mViewManager.setNotFinishedState(false);
		}
	}
	private void startView() {
		// The welcome view goes at the bottom, and the personal settings view is added on top only
		// during first start.
		mViewManager.showWelcomeView();
		if(getPreferences().getFirstStart())
			mViewManager.showPersonalSettingsView();
	}
}
