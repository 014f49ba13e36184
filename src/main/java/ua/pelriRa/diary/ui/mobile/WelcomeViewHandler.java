/*
 * Drives the mobile welcome screen: it builds the student card, the reader link area and a short
 * lesson list, and routes taps to other screens through the manager. init wires views and
 * listeners and then calls reinitContent, which fills the student card from preferences and the
 * lesson list from the schedule manager. The list shows today's lessons while one still ends at or
 * after the current hour, and tomorrow's otherwise. The isToday flag set by that choice is read
 * later by the adapter and by the click and long-click handlers. Tapping a row drafts a homework
 * for the next lesson of that discipline; long-pressing opens a lesson edit dialog whose save or
 * delete reloads the list.
 */
package ua.pelriRa.diary.ui.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.advertising.AdvertisingManager;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.Homework;
import ua.pelriRa.diary.core.Schedule;
import ua.pelriRa.diary.core.ScheduleRecord;
import ua.pelriRa.diary.core.SortingTasks;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.core.types.ScheduleInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordType;
import ua.pelriRa.diary.core.types.StudentType;
import ua.pelriRa.diary.ui.dialogs.StandartSystemDialogs;
import ua.pelriRa.diary.ui.dialogs.mobile.EditLessonDialog;
import ua.pelriRa.diary.utils.CustomTypeface;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Defines;
import ua.pelriRa.diary.utils.Utils;

public class WelcomeViewHandler extends BaseViewHandler implements
		EditLessonDialog.EditLessonDialogListener, 
		View.OnLongClickListener{
	
	private Preferences mPreferences;
	private ViewGroup mTop;
	private ListView mListView;
	/**
	 * True when the list holds today's lessons and false when it holds tomorrow's.
	 * initScheduleToday sets it before creating the adapter, and row colouring, homework lookup
	 * and both row handlers rely on it to pick the date.
	 */
	private boolean isToday;
	private View mInfo;
	private View mPelriRa;
	private ImageView mLinkImage;
	private TextView mLinkText;
	private AdvertisingManager mAdvertisingManager;
	private View mTodayScheduleView;
	private View mTitlePanel;
	private View mAddStudentInfo;
	private View mFilledStudentInfo;
	private TextView mSchoolInfo;
	private TextView mStudentName;
	private TextView mClassInfo;
	private View mTopWrapper;
	/**
	 * Text colours for lessons that have not yet ended (green) and for lessons already over (light
	 * gray). Both are resolved once in init.
	 */
	private int mGreenColor;
	private int mLightGrayColor;
	
	public WelcomeViewHandler(MobileViewManager manager) {
		super(manager);
		// checkSchedule reads mPreferences, which only init assigns, so init must have run before
		// this call. The returned schedule is discarded; the call is made only so that a schedule
		// exists for the current week.
		checkSchedule();
	}
	
	
    @Override
    protected void init(){
    	mPreferences = mManager.getMainMobileView().getPreferences();
    	mBottomView = mInflater.inflate(R.layout.bottom_part_mobile_wellcome, null);
    	mBottomView.findViewById(R.id.schedule_bottom_but).setOnClickListener(this);
    	mBottomView.findViewById(R.id.homework_bottom_but).setOnClickListener(this);
    	mBottomView.findViewById(R.id.settings_bottom_but).setOnClickListener(this);
    	// The title panel holds buttons with the same ids as the bottom bar, so onClick handles
    	// both through the same cases. Landscape mode shows this panel in place of the bottom bar.
    	mTitlePanel = mManager.getMainMobileView().findViewById(R.id.menu_panel);
    	mTitlePanel.findViewById(R.id.homework_bottom_but).setOnClickListener(this);
    	mTitlePanel.findViewById(R.id.settings_bottom_but).setOnClickListener(this);
    	mTitlePanel.findViewById(R.id.schedule_bottom_but).setOnClickListener(this);
    	mContentView = (ViewGroup)mInflater.inflate(R.layout.welcome_mobile_view, null);
    	// Get top part
    	mTopWrapper = mContentView.findViewById(R.id.top_wrapper);
    	mTop = (ViewGroup)mContentView.findViewById(R.id.student_info);
    	mInfo = mTop.findViewById(R.id.info);
    	mPelriRa = mTop.findViewById(R.id.pelrira_reader);
    	mInfo.setClickable(true);
    	mInfo.setFocusable(true);
    	mInfo.setOnClickListener(this);
    	mPelriRa.setClickable(true);
    	mPelriRa.setFocusable(true);
    	mPelriRa.setOnClickListener(this);
    	mLinkText = (TextView)mPelriRa.findViewById(R.id.link_text);
    	mLinkImage = (ImageView)mPelriRa.findViewById(R.id.link_icon);
    	mAdvertisingManager = new AdvertisingManager(mManager.getMainMobileView().getActivity());
    	// The advertising manager gets the top container and its two clickable children.
    	// configChanged and onClick later drive it through resetAnimation and startAdvertising.
    	mAdvertisingManager.initViews(mTop, mInfo, mPelriRa, mLinkImage, mLinkText);
    	
    	mTop.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
    	// Get lower part
    	mListView = (ListView)mContentView.findViewById(R.id.list_task_today_welcome);
    	mTodayScheduleView = mContentView.findViewById(R.id.wrapper_welcome_listtask_info);
    	// Customize some widgets
    	TextView scheduleTitle = (TextView)mContentView.findViewById(R.id.schedule_title_txt);
    	scheduleTitle.setTypeface(CustomTypeface.Instance(mContext).getRobotoLight());
    	// Get and customize  widgets for student information
    	mFilledStudentInfo = mContentView.findViewById(R.id.filled_student_info);
    	mSchoolInfo = (TextView)mContentView.findViewById(R.id.school_info);
    	mSchoolInfo.setTypeface(CustomTypeface.Instance(mContext).getRobotoLight());
    	mStudentName = (TextView)mContentView.findViewById(R.id.name);
    	mStudentName.setTypeface(CustomTypeface.Instance(mContext).getRobotoLight());
    	mClassInfo = (TextView)mContentView.findViewById(R.id.class_info);
    	mClassInfo.setTypeface(CustomTypeface.Instance(mContext).getRobotoLight());
    	
    	Button addStudentInfo = (Button)mContentView.findViewById(R.id.add_student_info_but);
    	addStudentInfo.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
    	addStudentInfo.setOnClickListener(this);
    	mAddStudentInfo = addStudentInfo;
    	
    	
    	mGreenColor = mContext.getResources().getColor(R.color.green_title_text);
    	mLightGrayColor = mContext.getResources().getColor(R.color.converted_light_text_color);
    	
    	// Must come last, because initStudentInfo and initScheduleToday touch every view and
    	// colour field assigned above.
    	reinitContent();
    }
    
    /**
     * Returns the schedule for the current week, creating it if the schedule manager has none. For
     * example, if the preferred start day is Monday and today is Thursday, the lookup uses this
     * week's Monday. A missing schedule is created as a one-week cycle starting on that day with
     * no end date, and update is called on it before it is returned.
     */
    private Schedule checkSchedule(){
    	Calendar scheduleCalendar = Calendar.getInstance(Locale.ENGLISH);
    	scheduleCalendar = Utils.moveToFirstDayOfWeek(scheduleCalendar, 
                mPreferences.getStartDay());
    	Schedule schedule = mManager.getScheduleManager().getSchedule(scheduleCalendar);
    	if(schedule == null){
			ScheduleInfo info = new ScheduleInfo();
			info.type           = ScheduleInfo.Type.OneWeek;
			info.classYear      = 0;
			info.weeksPerCycle  = 1;
			info.start          = scheduleCalendar;
			info.end            = null;
			schedule = Schedule.create(mManager.getScheduleManager(), info);
			schedule.update();
			
		}
    	return schedule;
    }
    
    @Override
    public void configChanged(Configuration newConfig){
    	// Any running advertising animation is reset before the layout is switched.
    	mAdvertisingManager.resetAnimation();
    	// Only landscape and portrait change the layout; any other orientation value leaves the
    	// current visibility as it is.
    	int orientation = mManager.getMainView().getActivity().getOrientation();
		// Switch layout to landscape
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			// Landscape frees vertical space: the student card and bottom bar are hidden, the
			// title panel takes over navigation, and only the info view stays in the top area,
			// with focus.
			mTopWrapper.setVisibility(View.GONE);
			mManager.getMainMobileView().getBottomLayout().setVisibility(View.GONE);
			setPanelVisible(true);
			mPelriRa.setVisibility(View.GONE);
			mInfo.setVisibility(View.VISIBLE);
			mInfo.requestFocus();
		}
		// Switch layout to portrait
		else if(orientation == Configuration.ORIENTATION_PORTRAIT){
			// Portrait restores the card and bottom bar, hides the title panel and restarts
			// advertising with false; onClick on the info view passes true instead.
			mTopWrapper.setVisibility(View.VISIBLE);
			mManager.getMainMobileView().getBottomLayout().setVisibility(View.VISIBLE);
			setPanelVisible(false);
			mAdvertisingManager.startAdvertising(false);
		}
    }
    
    public AdvertisingManager getAdvertisingManager(){
    	return mAdvertisingManager;
    }
	
    
    /**
     * Uses GONE rather than INVISIBLE so the hidden panel takes no layout space.
     */
    public void setPanelVisible(boolean visible) {
    	mTitlePanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    @Override
    public void reinitContent(){
    	initStudentInfo();
    	initScheduleToday();
    }
    
    public View getStudentInfo(){
    	return mTopWrapper;
    }
    
    /**
     * Picks the day to show and fills the list. isToday starts true and becomes false only when
     * today is a working day, is not a holiday, and has no lesson left by isLessonsNow. On a
     * non-working day or holiday the list is hidden and the title still says today.
     */
    public void initScheduleToday(){
		Calendar today = Calendar.getInstance(Locale.ENGLISH);
		
		isToday = true;
		List<ScheduleRecord> records;
		if(Utils.isWorkingDay(mContext, today) && !mManager.getScheduleManager().isHoliday(today)){
			records = mManager.getScheduleManager().getScheduleRecords(today, Day.get(today));
			if(!isLessonsNow(records, today)){
				Calendar scheduleTomorrow = (Calendar)today.clone();
				// Tomorrow is taken as exactly one day of milliseconds after now, and its records
				// are fetched for that date and its weekday.
				scheduleTomorrow.add(Calendar.MILLISECOND, Defines.MS_IN_DAY);
				isToday = false;
				records = mManager.getScheduleManager().getScheduleRecords(scheduleTomorrow, 
					Day.get(scheduleTomorrow));
			}
		// An empty day hides the whole list block instead of showing an empty list.
		if(records.isEmpty())
			mTodayScheduleView.setVisibility(View.GONE);
		else {
			mTodayScheduleView.setVisibility(View.VISIBLE);
			mListView.setAdapter(new ScheduleTodayAdapter(mContext, records));
		}
		} else {
			mTodayScheduleView.setVisibility(View.GONE);
		}
		((Button)mAddStudentInfo).setText(R.string.welcome_no_titles_button_name);
		((TextView)mContentView.findViewById(R.id.schedule_title_txt)).setText(isToday ? 
			R.string.welcome_schedule_today : R.string.welcome_schedule_tomorrow);

    }
    
    /**
     * Compares hours only. At 15:50, a lesson ending at 15:10 still counts, since 15 >= 15, while
     * one ending at 14:45 does not. An empty list returns false, which makes the caller switch to
     * tomorrow.
     */
    private boolean isLessonsNow(List<ScheduleRecord> records, Calendar date){
    	int hour = date.get(Calendar.HOUR_OF_DAY);
    	for(ScheduleRecord record : records){
    		if(record.getLessonEnd().getHour() >= hour) return true;
    	}
    	return false;
    }
    
    /**
     * Fills the student card from preferences. A value equal to its localized default string
     * counts as not filled in. If name, surname, group and school are all defaults, only the
     * button that opens personal settings is shown.
     */
    public void initStudentInfo(){
    	String defaultStringName = mContext.getString(R.string.personal_preference_name);
    	String defaultStringSurname = mContext.getString(R.string.personal_preference_surname);
    	String defaultStringCourse = mContext.getString(R.string.personal_preference_group);
    	String defaultStringEstablishment = mContext.getString(R.string.personal_preference_school);
    	
    	
    	String studentName = "";
    	if(!mPreferences.getName().equals(defaultStringName))
    		studentName = mPreferences.getName();
    	
    	String studentSurname = "";
    	if(!mPreferences.getSurname().equals(defaultStringSurname))
    		studentSurname = mPreferences.getSurname();
    	// Stays null if the student type is none of the four handled values.
    	String studentTypeInfo = null;
    	if(mPreferences.getStudentType() == StudentType.Student){
    		studentTypeInfo = mContext.getString(R.string.student_of);
    	} else if (mPreferences.getStudentType() == StudentType.Schoolchild){
    		studentTypeInfo = mContext.getString(R.string.schoolchild_of);
    	} else if (mPreferences.getStudentType() == StudentType.StudentFemale){
    		studentTypeInfo = mContext.getString(R.string.student_of_female);
    	} else if (mPreferences.getStudentType() == StudentType.SchoolchildFemale){
    		studentTypeInfo = mContext.getString(R.string.schoolchild_of_female);
    	}
    	
    	String groupInfo = "";
    	if(!mPreferences.getGroup().equals(defaultStringCourse))
    		groupInfo = String.format("%s %s", studentTypeInfo, mPreferences.getGroup());
    	
    	String schoolInfo = "";
    	if(!mPreferences.getSchool().equals(defaultStringEstablishment))
    		schoolInfo = mPreferences.getSchool();
    	
    	// Missing parts become empty strings, so a surname "Smith" with the default name gives "
    	// Smith", and all text is upper-cased below.
    	String studentInfo = String.format("%s %s", studentName, studentSurname);
    	boolean classInfoIsEmpty = mPreferences.getGroup().equals(defaultStringCourse);
    	boolean schoolInfoIsEmpty = mPreferences.getSchool().equals(defaultStringEstablishment);
    	boolean studentInfoIsEmpty = mPreferences.getSurname().equals(defaultStringSurname) &&
	    	mPreferences.getName().equals(defaultStringName);
    	
    	// Surname and name count as empty only when both are defaults; filling in either one shows
    	// the filled card.
    	if(classInfoIsEmpty && schoolInfoIsEmpty && studentInfoIsEmpty){
    		mAddStudentInfo.setVisibility(View.VISIBLE);
    		mFilledStudentInfo.setVisibility(View.GONE);
    	} else {
    		mAddStudentInfo.setVisibility(View.GONE);
    		mFilledStudentInfo.setVisibility(View.VISIBLE);
    		mSchoolInfo.setText(schoolInfo.toUpperCase(Locale.ENGLISH));
        	mStudentName.setText(studentInfo.toUpperCase(Locale.ENGLISH));
        	mClassInfo.setText(groupInfo.toUpperCase(Locale.ENGLISH));
    		
    	}
    }
	
    /**
     * Adapter for the welcome lesson list. It reads the handler's isToday, preferences, colours
     * and schedule manager directly, so it must be rebuilt after those change, which
     * initScheduleToday does on each call.
     */
    private class ScheduleTodayAdapter extends ArrayAdapter<ScheduleRecord>{

		public ScheduleTodayAdapter(Context context, List<ScheduleRecord> records) {
			super(context, 0);
			setNotifyOnChange(false);
			// Sorts the caller's list in place by the records' natural order. Notifications stay
			// off while adding, so the list is redrawn once after the last add.
			Collections.sort(records);
			for(ScheduleRecord r : records) add(r);
			notifyDataSetChanged();
		}
    	
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			// View holder pattern: widgets and typefaces are set up only when a row is inflated,
			// and recycled rows reuse the holder stored in the tag.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.welcome_listitem, null);
				convertView.setBackgroundResource(R.drawable.selector_welcome_task_today_listitem);
				ViewHolder holder = new ViewHolder();
				holder.startTime = (TextView)convertView.findViewById(R.id.start_task_time);
				holder.startTime.setTypeface(CustomTypeface.Instance(getContext()).getRobotoLight());
				holder.where = (TextView)convertView.findViewById(R.id.where);
				holder.where.setTypeface(CustomTypeface.Instance(getContext()).getRobotoLight());
				holder.subject = (TextView)convertView.findViewById(R.id.subject);
				holder.subject.setTypeface(CustomTypeface.Instance(getContext()).getRobotoRegular());
				holder.subjectInfo = (TextView)convertView.findViewById(R.id.subject_info);
				holder.subjectInfo.setTypeface(CustomTypeface.Instance(getContext()).getRobotoRegular());
				holder.centerSubject = (TextView)convertView.findViewById(R.id.subject_center);
				holder.centerSubject.setTypeface(CustomTypeface.Instance(getContext()).getRobotoRegular());
				holder.mark = (TextView)convertView.findViewById(R.id.mark_text);
				holder.mark.setTypeface(CustomTypeface.Instance(getContext()).getRobotoLight());
				
				// Every row sends taps and long-presses to the handler, which tells rows apart
				// from buttons by the ViewHolder tag.
				convertView.setOnClickListener(WelcomeViewHandler.this);
				convertView.setOnLongClickListener(WelcomeViewHandler.this);
				
				convertView.setTag(holder);
			}
			boolean hideDoneTask = mPreferences.isDoneTaskHide();
			ViewHolder holder = (ViewHolder)convertView.getTag();
			ScheduleRecordInfo info = getItem(position).getObject();
			ScheduleRecord record = 
				ScheduleRecord.create(mManager.getScheduleManager(), info);
			Calendar c = Calendar.getInstance(Locale.ENGLISH);
			boolean notFinished;
			// Tomorrow's lessons always count as not finished. Today's lesson is finished once now
			// is past today's date at the lesson end time; a lesson ending at 10:45 turns gray
			// from 10:45 on.
			if(!isToday) notFinished = true;
			else {
				Utils.clearCalendarTime(c);
				c.set(Calendar.HOUR_OF_DAY, record.getLessonEnd().getHour());
				c.set(Calendar.MINUTE, record.getLessonEnd().getMinute());
				notFinished = c.getTimeInMillis() > Calendar.getInstance(Locale.ENGLISH).getTimeInMillis();
			}
			holder.centerSubject.setTextColor(notFinished ? mGreenColor : mLightGrayColor);
			holder.subject.setTextColor(notFinished ? mGreenColor : mLightGrayColor);
			Discipline discipline = 
				mManager.getScheduleManager().getDiscipline(info.disciplineId);
			Calendar date = (Calendar)info.start.clone();
			Utils.setMarkTextForRecord(record, date, holder.mark, mManager.getMainView().getActivity());
			holder.startTime.setText(info.lessonStart.toString());
			holder.where.setText(info.location != null ? info.location : ""); 
			
			Calendar day = Calendar.getInstance(Locale.ENGLISH);
			// Looks up homework for the same day the list shows, so it must match the day choice
			// in initScheduleToday.
			if(!isToday) day.add(Calendar.MILLISECOND, Defines.MS_IN_DAY);
			List<Homework> homeworks = mManager.getScheduleManager().getHomeworks(day);
			boolean findHomework = false;
			for(Homework h : homeworks) {
				if(h.getObject().disciplineId == 
					getItem(position).getObject().disciplineId) {
					// Only the first homework of this discipline with non-empty comments is shown.
					// Empty ones are skipped, and done ones are skipped too when the preference
					// hides finished tasks.
					if(TextUtils.isEmpty(h.getComments())) continue;
					if(h.getState() == HomeworkInfo.State.Done) {
						if(hideDoneTask) continue;
						holder.subjectInfo.setPaintFlags(holder.subjectInfo.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					} else {
						// The strike-through flag is cleared explicitly because a recycled row may
						// still carry it from a done homework shown earlier.
						holder.subjectInfo.setPaintFlags(holder.subjectInfo.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
					}
					holder.subjectInfo.setText(h.getComments());
					findHomework = true;
				}
				if(findHomework) break;
			}
			
			String disciplineFullName = discipline.getName() + 
				Utils.getShortNameLessonType(getItem(position).getType(), mContext.getResources());
			// With homework, the subject and homework text take two lines; otherwise only the
			// centered subject is visible, which also hides stale text left in a recycled row.
			if(findHomework){
				holder.subject.setVisibility(View.VISIBLE);
				holder.subjectInfo.setVisibility(View.VISIBLE);
				holder.centerSubject.setVisibility(View.GONE);
				holder.subject.setText(disciplineFullName);
			} else {
				holder.subject.setVisibility(View.GONE);
				holder.subjectInfo.setVisibility(View.GONE);
				holder.centerSubject.setVisibility(View.VISIBLE);
				holder.centerSubject.setText(disciplineFullName);
			}
			// Stores the list item, not the copy made from its info above, so the click handlers
			// see the adapter's own record.
			holder.scheduleRecord = getItem(position);
			return convertView;
		}
    }
	
    /**
     * Caches the row widgets, plus the record the row currently shows, which onClick and
     * onLongClick read back from the view tag.
     */
    private class ViewHolder{
    	TextView centerSubject;
    	TextView subjectInfo;
		TextView subject;
		TextView where;
		TextView startTime;
		TextView mark;
		ScheduleRecord scheduleRecord;
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by id; any other view is treated as a lesson row when it carries a
		// tag.
		switch(v.getId()){
		case R.id.schedule_bottom_but:
			mManager.showScheduleLessonsView();
			break;
		case R.id.homework_bottom_but:
			mManager.showTasksListView();
			break;
		case R.id.settings_bottom_but:
			mManager.showStartSettingsView();
			break; 
		case R.id.add_id:
			mManager.showMarkListView();
			break;
		case R.id.info:
			mAdvertisingManager.startAdvertising(true);
			break;
		case R.id.add_student_info_but:
			mManager.showPersonalSettingsView();
			break;
		// Opens the market page for the package name supplied by the advertising manager.
		case R.id.pelrira_reader:
			Intent intent = new Intent(Intent.ACTION_VIEW, 
			Uri.parse("market://details?id=" + mAdvertisingManager.getPackageName()));
			mContext.startActivity(intent);
			break;
		default:{
			if(v.getTag() != null) {
				ViewHolder holder = (ViewHolder)v.getTag();
				if(holder.scheduleRecord != null){
					ScheduleRecord scheduleRecord = holder.scheduleRecord;
					// Credit and exam rows do nothing on tap; other lessons get a draft homework.
					if(scheduleRecord.getType() != ScheduleRecordType.Credit 
						&& scheduleRecord.getType() != ScheduleRecordType.Exam) {
					
						Calendar calendarToday = Calendar.getInstance(Locale.ENGLISH);
						Calendar calendarTomorrow = (Calendar) calendarToday.clone();
						calendarTomorrow.add(Calendar.MILLISECOND, Defines.MS_IN_DAY);
						
						// Searches for the next lesson of this discipline starting at midnight of
						// the shown day, today or tomorrow per isToday.
						List<Calendar> dates = Utils.getNearestNextLesson(mContext, 
							mManager.getScheduleManager(), mManager.getDatabase(), 
							scheduleRecord.getDiscipline(),
							Utils.clearCalendarTime(isToday ? calendarToday : calendarTomorrow));
						// With no next lesson found, the tap has no effect. Otherwise the draft
						// gets the earliest returned date, normal priority, in-progress state and
						// empty comments, and is opened in the task editor.
						if(dates != null && dates.size() > 0){
							HomeworkInfo info = new HomeworkInfo();
							info.bookId = -1;
							info.disciplineId = scheduleRecord.getObject().disciplineId;
							info.date = dates.get(0);
							info.comments = "";
							info.type = HomeworkInfo.Type.Lection;
							info.state = HomeworkInfo.State.InProgress;
							info.priority = HomeworkInfo.Priority.Normal;
							Homework homework = Homework.create(mManager.getScheduleManager(), info);
							// Wrapping and show edit view
							SortingTasks.TaskObjectWrapper tow = new SortingTasks.TaskObjectWrapper();
							tow.setObject(SortingTasks.TypeWrappingObject.HOMEWORK, homework);
							mManager.showEditTaskView(tow);
						}
					}
				}
			}
		}
		}	
	}

	@Override
	public CharSequence getTitleString() {
		return mContext.getString(R.string.welcome_diary);
	}

	@Override
	public boolean isIndicatorBackHide() {
		// The welcome screen never shows a back indicator.
		return true;
	}

	@Override
	public void onBack() {
	}


	/**
	 * Long-pressing a lesson row opens the edit dialog for that record and consumes the event.
	 * Views without a ViewHolder tag return false so default handling runs.
	 */
	@Override
	public boolean onLongClick(View v) {
		if(v.getTag() != null) {
			ViewHolder holder = (ViewHolder)v.getTag();
			if(holder.scheduleRecord != null){
				ScheduleRecord scheduleRecord = holder.scheduleRecord;
				EditLessonDialog dialog = new EditLessonDialog(mManager.getMainView().getActivity(), 
					mManager.getScheduleManager(), mManager.getDatabase(), 
					new StandartSystemDialogs.IShowToast() {
						@Override
						public void showText(CharSequence text) {
							mManager.showToast(text);
						}
						@Override
						public void showText(int idString) {
							mManager.showToast(idString);
						}
				});
				dialog.setEditLessonDialogListener(this);
				dialog.setDialogType(EditLessonDialog.TypeDialog.EDIT);
				Calendar calendarToday = Calendar.getInstance(Locale.ENGLISH);
				Calendar calendarTomorrow = (Calendar) calendarToday.clone();
				calendarTomorrow.add(Calendar.MILLISECOND, Defines.MS_IN_DAY);
				// May create the current week's schedule if it is missing, so the dialog always
				// receives a non-null schedule.
				Schedule schedule = checkSchedule();

				// The dialog edits the record for today or tomorrow, matching the day the list
				// shows.
				dialog.setEditScheduleRecord(schedule, isToday ? calendarToday : calendarTomorrow, scheduleRecord);	
				dialog.onMarkClick(true);
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Both dialog callbacks rebuild the list, so a saved or deleted lesson shows at once and the
	 * today or tomorrow choice is made again.
	 */
	@Override
	public void save(ScheduleRecord rec) {
		initScheduleToday();
	}


	@Override
	public void delete(ScheduleRecord rec) {
		initScheduleToday();
	}
}
