/*
 * Drives a mobile schedule screen that shows lessons either for one date or for a whole week
 * grouped under day headers. Users page through dates by flicking, switch views from a title
 * popup, add or edit lessons, open or start homework for a lesson, and copy one day's lessons onto
 * another. The shared state is mScheduleDate and mState; changes to them end in setAdapter, which
 * re-resolves mSchedule for the date and builds a fresh title and list adapter. Rows carry holder
 * objects as view tags, and the click, long-click and popup callbacks read those tags back to
 * learn which lesson or day was touched. Copying is two steps: RESULT_COPY remembers a source day
 * header, and a later RESULT_INSERT on another header asks whether to copy for one date or from
 * that date on.
 */
package ua.pelriRa.diary.ui.mobile;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Homework;
import ua.pelriRa.diary.core.Schedule;
import ua.pelriRa.diary.core.ScheduleManager;
import ua.pelriRa.diary.core.ScheduleRecord;
import ua.pelriRa.diary.core.SortingTasks;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordInfo;
import ua.pelriRa.diary.ui.dialogs.StandartSystemDialogs;
import ua.pelriRa.diary.ui.dialogs.mobile.EditLessonDialog;
import ua.pelriRa.diary.ui.dialogs.mobile.TextViewDialog;
import ua.pelriRa.diary.ui.layouts.TitledListLayout;
import ua.pelriRa.diary.ui.popup.BasePopupView;
import ua.pelriRa.diary.ui.popup.CentralButtonLessonsSettingsPopup;
import ua.pelriRa.diary.ui.popup.SchedulePopup;
import ua.pelriRa.diary.ui.view.MobileTaskDayItemView;
import ua.pelriRa.diary.ui.view.TitleCenterButton;
import ua.pelriRa.diary.utils.CustomTypeface;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Defines;
import ua.pelriRa.diary.utils.Month;
import ua.pelriRa.diary.utils.Time;
import ua.pelriRa.diary.utils.Utils;

public class ScheduleLessonsViewHandler extends BaseViewHandler implements BasePopupView.Listener,
        TitleCenterButton.OnTitleButtonPressdownListener, TitledListLayout.OnFlickListener,
        EditLessonDialog.EditLessonDialogListener, PopupWindow.OnDismissListener, View.OnLongClickListener {
    
    private static final String                       TAG              = "ScheduleLessonsViewHandler";
    
    /**
     * Root content view: a titled list whose title row holds the previous, current and next labels
     * and whose list shows the lessons.
     */
    private TitledListLayout                          mContent;
    /**
     * Replaced by a newly built adapter on every rebuild rather than updated in place.
     */
    private ListAdapter                               mAdapter;
    private ListView                                  mListView;
    private TextView                                  mBottomButton;
    /**
     * Title popup offering the day, today and week views; its choice arrives through onPopupClosed
     * and its dismissal through onDismiss.
     */
    private CentralButtonLessonsSettingsPopup         mPopup;
    /**
     * Date being shown: the day itself in the day modes, or any date inside the shown week in week
     * mode. Flicks move it in place with Calendar.add, so code that needs a stable date clones it
     * first.
     */
    private Calendar                                  mScheduleDate;
    /**
     * Schedule in force at mScheduleDate. setAdapter reassigns it, and the copy-insert methods
     * write lessons into it.
     */
    private Schedule                                  mSchedule;
    /**
     * Set in init from the saved preference, then changed by popup results, flicks and
     * setScheduleDayView.
     */
    private ViewState                                 mState;
    /**
     * Single add/edit lesson dialog reused for every lesson; it reports back through delete and
     * save.
     */
    private EditLessonDialog                          mEditLessonDialog;
    private Preferences                               mPreferences;
    private StandartSystemDialogs.IShowToast          mNotificator;
    /**
     * Becomes true after a day is copied from the header popup and enables the insert option
     * there; only reinitContent clears it.
     */
    private boolean                                   mIsStateCopyScheduleDay = false;
    /**
     * Header holder of the day copied with RESULT_COPY, used as the source date for a later
     * insert.
     */
    private Object                                    mEditableSchedule;
    
    private TitleCenterButton                         mTitleCorner;
    private TextView                                  mLeft;
    private TextView                                  mRight;
    private TitleCenterButton                         mCenter;
    private TextView                                  mFirst;
    private TextView                                  mSecond;
    /**
     * Popup shown on a long press of a day header in week view; it offers copy and insert.
     */
    private SchedulePopup                             mSchedulePopup;
    /**
     * Hold the anchor views most recently passed to the two popups' show calls.
     */
    private View                                      mHardReference;
    private View                                      mHardReference2;
    
    public ScheduleLessonsViewHandler(MobileViewManager manager) {
        super(manager);
    }
    
    @Override
    protected void init() {
        mPreferences = mManager.getMainView().getPreferences();
        
        // Bottom button adds a lesson; onClick tells it apart from list rows by comparing the view
        // with mBottomButton.
        mBottomView = mInflater.inflate(R.layout.bottom_button, null);
        mBottomButton = (TextView)mBottomView.findViewById(R.id.bottom_button);
        mBottomButton.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
        mBottomButton.setText(R.string.schedule_edit_add);
        mBottomButton.setOnClickListener(this);
        
        mTitleCorner = (TitleCenterButton)getCornerButton();
        mTitleCorner.setOnTitleButtonPressdown(this);
        
        // The content view must exist before initTitle runs, because initTitle adds the title
        // labels to it and anchors the popup on it.
        mContent = new TitledListLayout(mContext);
        mContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setTitleBackgroundColor(mContext.getResources().getColor(R.color.scroll_tab_backgr));
        mListView = mContent.getListView();
        mContentView = mContent;
        mContent.setOnFlickListener(this);
        
        // A saved DAY value restores as TODAY, so the current date is shown; any other value
        // restores week view.
        Preferences.SavedStateScheduleLessonView stateScheduleView = mPreferences.getStateScheduleLessonView();
        if (stateScheduleView == Preferences.SavedStateScheduleLessonView.DAY) {
            mState = ViewState.TODAY;
        } else {
            mState = ViewState.WEEK;
        }
        mNotificator = new StandartSystemDialogs.IShowToast() {
            @Override
            public void showText(CharSequence text) {
                mManager.showToast(text);
            }
            
            @Override
            public void showText(int idString) {
                mManager.showToast(idString);
            }
        };
        mEditLessonDialog = new EditLessonDialog(mManager.getMainView().getActivity(), mManager.getScheduleManager(),
                mManager.getDatabase(), mNotificator);
        mEditLessonDialog.setEditLessonDialogListener(this);
        
        // ===============================================================================================
        // Popups
        mSchedulePopup = new SchedulePopup(mContext, this);
        // Insert stays hidden until a day has been copied; the edit entry is never offered from
        // this popup.
        mSchedulePopup.setInsertInvisible();
        mSchedulePopup.setEditInvisible();
        // ===============================================================================================
        
        mScheduleDate = Utils.moveToFirstDayOfWeek(Calendar.getInstance(Locale.ENGLISH), Day.Monday);
        mSchedule = mManager.getMainView().getScheduleOrCreate(mScheduleDate);
        // initTitle must come before setContent, since setTitleContent writes into the title
        // labels and the popup that initTitle creates.
        initTitle();
        setContent();
        
    }
   
    /**
     * Switches to DAY mode on the given date. It works on a clone with the time cleared, so the
     * caller's calendar is left untouched and later day flicks step from midnight.
     */
    public void setScheduleDayView(Calendar day) {
        mState = ViewState.DAY;
        Calendar copy = (Calendar)day.clone();
        mScheduleDate = Utils.clearCalendarTime(copy);
        mSchedule = mManager.getMainView().getScheduleOrCreate(mScheduleDate);
        setContent();
    }
    
    @Override
    public void reinitContent() {
        // A pending copy is dropped before rebuilding, so insert stays hidden until a new day is
        // copied.
        mIsStateCopyScheduleDay = false;
        setContent();
    }
    
    @Override
    public void configChanged(Configuration newConfig) {
        // Open popups are dismissed on a configuration change rather than being repositioned.
        hidePopups();
    }
    
    private void hidePopups() {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        if (mSchedulePopup != null && mSchedulePopup.isShowing()) {
            mSchedulePopup.dismiss();
        }
    }
    
    private void initTitle() {
        // The millisecond clock, truncated to int, gives a base id; the three title views take
        // base, base+1 and base+2, so their ids differ from one another.
        final int startId = (int)System.currentTimeMillis();
        mLeft = new TextView(mContext);
        mLeft.setTypeface(CustomTypeface.Instance(mContext).getRobotoLight());
        mLeft.setTextColor(mContext.getResources().getColor(R.color.scroll_tab_txt_backside));
        mLeft.setTextSize(13f);
        mLeft.setGravity(Gravity.CENTER);
        mLeft.setId(startId);
        
        mRight = new TextView(mContext);
        mRight.setTypeface(CustomTypeface.Instance(mContext).getRobotoLight());
        mRight.setTextColor(mContext.getResources().getColor(R.color.scroll_tab_txt_backside));
        mRight.setTextSize(13f);
        mRight.setGravity(Gravity.CENTER);
        mRight.setId(startId + 1);
        
        mCenter = new TitleCenterButton(mContext);
        mCenter.setOrientation(LinearLayout.HORIZONTAL);
        mCenter.setGravity(Gravity.CENTER);
        mCenter.setImageVisible(false);
        mFirst = mCenter.getFirstTextView();
        mSecond = mCenter.getSecondTextView();
        mFirst.setTypeface(CustomTypeface.Instance(mContext).getRobotoBold());
        mFirst.setTextSize(16f);
        mFirst.setTextColor(mContext.getResources().getColor(R.color.converted_text_color));
        
        mSecond.setTypeface(CustomTypeface.Instance(mContext).getRobotoBold());
        mSecond.setTextSize(16f);
        mSecond.setTextColor(mContext.getResources().getColor(R.color.converted_text_color));
        mCenter.setId(startId + 2);
        // Order in the title row: previous on the left, the pressable centre, next on the right.
        View[] views = {
                mLeft, mCenter, mRight
        };
        mContent.addSubChildTitleView(views);
        // Built here because it needs the title views. Its dismissal releases the corner button
        // through onDismiss.
        mPopup = new CentralButtonLessonsSettingsPopup(mContext, this);
        mPopup.setOnDismissListener(this);
    }
    
    private void setContent() {
        setAdapter();
    }
    
    private void setAdapter() {
        // Re-resolving the schedule here keeps mSchedule matched to mScheduleDate, whichever path
        // changed the date.
        mSchedule = mManager.getMainView().getScheduleOrCreate(mScheduleDate);
        
        switch (mState) {
            case DAY:
                setDayContent();
                break;
            case TODAY:
                setViewToday();
                break;
            case WEEK:
                setWeekContent();
                break;
        }
    }
    
    private void setWeekContent() {
        setTitleContent();
        
        mAdapter = new WeekViewAdapter(mContext);
        mListView.setAdapter(mAdapter);
    }
    
    private void setViewToday() {
        // Takes the current instant including the time of day, which is not cleared; later day
        // flicks step from this time.
        mScheduleDate = Calendar.getInstance(Locale.ENGLISH);
        mSchedule = mManager.getMainView().getScheduleOrCreate(mScheduleDate);
        setDayContent();
    }
    
    private void setDayContent() {
        setTitleContent();
      
        mAdapter = new PerdayViewAdapter(mContext);
        mListView.setAdapter(mAdapter);
    }
    
    private void setTitleContent() {

        switch (mState) {
            case DAY:
            case TODAY:
                Calendar nextDay = Calendar.getInstance(Locale.ENGLISH);
                // The neighbours are found by adding or subtracting MS_IN_DAY milliseconds. If the
                // working-days setting is non-zero, non-working days are skipped. Example: on a
                // Friday where Saturday and Sunday are not working days, nextDay goes Saturday,
                // Sunday, Monday, and the right label reads Monday.
                nextDay.setTimeInMillis(mScheduleDate.getTimeInMillis() + Defines.MS_IN_DAY);
                if (mPreferences.getWorkingDays() != 0) {
                    while (!Utils.isWorkingDay(mContext, nextDay)) {
                        nextDay.setTimeInMillis(nextDay.getTimeInMillis() + Defines.MS_IN_DAY);
                    }
                }

                Calendar prevDay = Calendar.getInstance(Locale.ENGLISH);
                prevDay.setTimeInMillis(mScheduleDate.getTimeInMillis() - Defines.MS_IN_DAY);
                if (mPreferences.getWorkingDays() != 0) {
                    while (!Utils.isWorkingDay(mContext, prevDay)) {
                        prevDay.setTimeInMillis(prevDay.getTimeInMillis() - Defines.MS_IN_DAY);
                    }
                }
                mLeft.setText(Day.get(prevDay).toLongString(mContext.getResources()).toUpperCase(Locale.ENGLISH));
                mRight.setText(Day.get(nextDay).toLongString(mContext.getResources()).toUpperCase(Locale.ENGLISH));
                mFirst.setText(Day.get(mScheduleDate).toLongString(mContext.getResources()).toUpperCase(Locale.ENGLISH)
                        + " ");
                // Calendar.MONTH is zero-based, hence the +1: 5 March prints as "05.03".
                mSecond.setText(String.format("%02d.%02d", mScheduleDate.get(Calendar.DAY_OF_MONTH),
                        mScheduleDate.get(Calendar.MONTH) + 1));
                break;
            case WEEK:
                // Week mode uses fixed previous-week and next-week labels; the centre shows the
                // week number followed by the week's title text.
                mLeft.setText(mContext.getResources().getString(R.string.prev_week).toUpperCase(Locale.ENGLISH));
                mRight.setText(mContext.getResources().getString(R.string.next_week).toUpperCase(Locale.ENGLISH));
                mFirst.setText(Utils.getWeekNumber(mManager.getScheduleManager(), mContext, mScheduleDate).toUpperCase(
                        Locale.ENGLISH)
                        + " ");
                mSecond.setText(
                        Utils.getScheduleTitleMobile(mContext, mScheduleDate).toUpperCase(Locale.ENGLISH));
                break;
        }
        // Popup texts are refreshed with every title update, so its day and week lines follow the
        // shown date.
        setTitlePopupInfo();
    }
    
    private void setTitlePopupInfo() {
        Calendar today = Calendar.getInstance(Locale.ENGLISH);
        
        // showDay refers to mScheduleDate itself and is only read. The week start is computed from
        // a clone, so moveToFirstDayOfWeek never receives mScheduleDate.
        Calendar showDay = mScheduleDate;
        Calendar startShowWeek = Utils.moveToFirstDayOfWeek((Calendar)mScheduleDate.clone(), Day.Monday);
        
        String todayStr = String.format("%02d ", today.get(Calendar.DAY_OF_MONTH))
                + Month.get(today).toString(mContext.getResources());
        
        String dayStr = String.format("%02d ", showDay.get(Calendar.DAY_OF_MONTH))
                + Month.get(showDay).toString(mContext.getResources());
       
        Calendar endWeek = (Calendar)startShowWeek.clone();
        // The range ends DAYS_IN_WEEK days after the week's Monday; the end calendar is a separate
        // clone so the start is kept.
        endWeek.add(Calendar.DAY_OF_MONTH, Defines.DAYS_IN_WEEK);
        String weekStr = Utils.getRangeForWeek(mContext.getResources(), startShowWeek, endWeek);
        
        setTitlePopupText(dayStr, todayStr, weekStr);
    }
    
    private void setTitlePopupText(CharSequence dayInfo, CharSequence todayInfo, CharSequence weekInfo) {
        mPopup.setTextDayInfo(dayInfo);
        mPopup.setTextTodayInfo(todayInfo);
        mPopup.setTextWeekInfo(weekInfo);
    }
    
    /**
     * Builds an unfilled record for the add dialog. Discipline and lesson index are -1, the type
     * is null, times are zero and the location is empty. Only the schedule id, weekday, cycle week
     * number and start come from the arguments, and start is the passed Calendar object itself,
     * not a copy.
     */
    private ScheduleRecord generateDefaultScheduleRecord(Calendar scheduleDate, Schedule schedule) {
        ScheduleRecordInfo info = new ScheduleRecordInfo();
        info.scheduleId = schedule.getObject().id;
        info.disciplineId = -1;
        info.type = null;
        info.lessonIndex = -1;
        info.lessonStart = new Time(0);
        info.lessonEnd = new Time(0);
        info.location = "";
        info.day = Day.get(scheduleDate);
        info.dayWeekNumber = schedule.getCycleWeekNumber(scheduleDate);
        info.start = scheduleDate;
        return ScheduleRecord.create(mManager.getScheduleManager(), info);
    }
    
    @Override
    public void onClick(View v) {
        if (v == mBottomButton) {
            Calendar calend = (Calendar)mScheduleDate.clone();
            // Adding is refused with a toast on holidays and non-working days before the dialog
            // opens.
            if (mManager.getScheduleManager().isHoliday(calend) || !Utils.isWorkingDay(mContext, calend)) {
                mManager.showToast(R.string.homework_edit_dialog_not_working_day_error);
                return;
            }
            mEditLessonDialog.setDialogType(EditLessonDialog.TypeDialog.ADDING);
            // The target schedule comes from the schedule manager for this date, not from
            // mSchedule.
            Schedule schedule = mManager.getScheduleManager().getSchedule(mScheduleDate);
            ScheduleRecord srd = generateDefaultScheduleRecord(mScheduleDate, schedule);
            mEditLessonDialog.setEditScheduleRecord(schedule, mScheduleDate, srd);
            mEditLessonDialog.show();
        } else {
            // Other clicks come from lesson rows, which inflateItemView wires to this handler. The
            // row's tag holder says what was touched, and only ITEM rows act.
            ComplexHolder.AbstractHolder baseHolder = (ComplexHolder.AbstractHolder)v.getTag();
            if (baseHolder.getTypeListItem() == ComplexHolder.TypeListItem.ITEM) {
                ScheduleHolder holder = (ScheduleHolder)baseHolder;
                // getView sets holder.homework only when the row shows a homework, and that
                // homework is opened for editing.
                if (holder.homework != null) {
                    SortingTasks.TaskObjectWrapper tow = new SortingTasks.TaskObjectWrapper();
                    tow.setObject(SortingTasks.TypeWrappingObject.HOMEWORK, holder.homework);
                    mManager.showEditTaskView(tow);
                } else {
                    // Otherwise a new homework is built for the lesson's discipline on the row's
                    // date. It gets bookId -1, empty comments, type Lection, state InProgress and
                    // priority Normal, and is opened in the task editor.
                    HomeworkInfo info = new HomeworkInfo();
                    info.bookId = -1;
                    info.disciplineId = holder.record.getObject().disciplineId;
                    info.date = (Calendar)holder.date.clone();
                    info.comments = "";
                    info.type = HomeworkInfo.Type.Lection;
                    info.state = HomeworkInfo.State.InProgress;
                    info.priority = HomeworkInfo.Priority.Normal;
                    Homework homework = Homework.create(mManager.getScheduleManager(), info);
                    SortingTasks.TaskObjectWrapper tow = new SortingTasks.TaskObjectWrapper();
                    tow.setObject(SortingTasks.TypeWrappingObject.HOMEWORK, homework);
                    mManager.showEditTaskView(tow);
                }
            }
        }
    }
    
    @Override
    public CharSequence getTitleString() {
        return mContext.getString(R.string.option_schedule_title);
    }
    
    @Override
    public boolean isIndicatorBackHide() {
        return false;
    }
    
    @Override
    public void onPopupClosed(View anchor, int result) {
        // Both popups report here, so one switch handles the result codes of each; the corner
        // button is released whatever the result.
        mTitleCorner.setUnpressed();
        
        switch (result) {
            case SchedulePopup.RESULT_COPY: {
                // Copying only remembers the source header; nothing changes until a later insert.
                mIsStateCopyScheduleDay = true;
                mEditableSchedule = mSchedulePopup.getTag();
                break;
            }
            
            case SchedulePopup.RESULT_INSERT: {
                // The popup tag is the target day's header holder, set in onLongClick.
                handleInsertScheduleDate(mSchedulePopup.getTag());
                break;
                
            }
                // central button menu
            case CentralButtonLessonsSettingsPopup.RESULT_DAY:
                mState = ViewState.DAY;
                setAdapter();
                mPreferences.saveStateScheduleLessonView(Preferences.SavedStateScheduleLessonView.DAY);
                break;
            case CentralButtonLessonsSettingsPopup.RESULT_TODAY:
                mState = ViewState.TODAY;
                setAdapter();
                
                // TODAY is saved as the DAY preference, and init restores DAY as TODAY, so both
                // day modes persist as the same value.
                mPreferences.saveStateScheduleLessonView(Preferences.SavedStateScheduleLessonView.DAY);
                break;
            case CentralButtonLessonsSettingsPopup.RESULT_WEEK:
                mState = ViewState.WEEK;
                setAdapter();
                mPreferences.saveStateScheduleLessonView(Preferences.SavedStateScheduleLessonView.WEEK);
                break;
        }
    }
    
    private void handleInsertScheduleDate(Object toDayInsert) {
        // Does nothing unless a copy source was remembered and a target header is given.
        if (mEditableSchedule != null && toDayInsert != null) {
            ScheduleDayTitleHolder fromHolder = (ScheduleDayTitleHolder)mEditableSchedule;
            ScheduleDayTitleHolder toHolder = (ScheduleDayTitleHolder)toDayInsert;
            insertDialog(fromHolder.calendarDay, toHolder.calendarDay);
        }
    }
    
    private void insertDialog(final Calendar from, final Calendar to) {
        // The positive button copies for the one date and the negative button copies from that
        // date on. Any button cancels the dialog after its action.
        final TextViewDialog d = new TextViewDialog(mContext, R.string.schedule_insert_attention,
                R.string.schedule_insert_where, R.string.schedule_insert_today, R.string.schedule_insert_forever);
        d.setOnButtonClick(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button_dialog_positive:
                        // today
                        insertLessonToday(from, to);
                        break;
                    case R.id.button_dialog_negative:
                        // forever
                        insertLessonForever(from, to);
                        break;
                }
                d.cancel();
            }
        });
        d.show();
    }
    
    private void insertLessonToday(Calendar from, Calendar to) {
        // Normalising clears the time on both calendars in place; these are the header holders'
        // calendarDay objects. Copying a day onto itself is then skipped.
        if (normilizeEqualDate(from, to)) {
            return;
        }
        // Order: homeworks on the target date are removed, mSchedule's existing lessons are ended
        // at that date, then copies of the source day's lessons are added starting there.
        removeHomeworksFromDate(to);
        Calendar nextWeek = Calendar.getInstance(Locale.ENGLISH);
        nextWeek.setTimeInMillis(to.getTimeInMillis());
        // Each copy ends DAYS_IN_WEEK days after the target date, so it covers only from that date
        // up to the same weekday a week later.
        nextWeek.add(Calendar.DAY_OF_MONTH, Defines.DAYS_IN_WEEK);
        for (ScheduleRecord record : mSchedule.getRecords(to)) {
            record.deleteFromDate(mSchedule, to);
        }
        // Source lessons come from the schedule in force on the source date, which may differ from
        // mSchedule.
        Schedule copySchedule = mManager.getScheduleManager().getSchedule(from);
        List<ScheduleRecord> records = copySchedule.getRecords(from);
        for (ScheduleRecord record : records) {
            ScheduleRecord info = record.copyScheduleRecordTo(mManager.getScheduleManager(), mSchedule, to);
            info.getObject().end = nextWeek;
            info.update();
        }
        setAdapter();
    }
    
    /**
     * Replaces the lessons from {@code to} onward with copies of the lessons of {@code from}.
     */
    private void insertLessonForever(Calendar from, Calendar to) {
        if (normilizeEqualDate(from, to)) {
            return;
        }
        // Homeworks are removed on the target date and on each cycle-length step after it before
        // the lessons are replaced.
        removeHomeworkFromSchedule(to);
        Schedule copySchedule = mManager.getScheduleManager().getSchedule(from);
        // The source records are read before the end-setting and delete calls below run.
        List<ScheduleRecord> records = copySchedule.getRecords(from);
        mManager.getScheduleManager().setScheduleRecordsEnd(mSchedule, to);
        mManager.getScheduleManager().deleteScheduleRecordsAfter(to);
        for (ScheduleRecord record : records) {
            ScheduleRecord copyRecord = record.copyScheduleRecordTo(mManager.getScheduleManager(), mSchedule, to);
            // A null end leaves each copied lesson open-ended from the target date.
            copyRecord.getObject().end = null;
            copyRecord.update();
        }
        setAdapter();
    }
    
    /**
     * Returns true when both calendars are equal after their time is cleared. As a side effect,
     * both arguments keep the cleared time, and the callers go on using them that way.
     */
    private boolean normilizeEqualDate(Calendar from, Calendar to) {
        Utils.clearCalendarTime(to);
        Utils.clearCalendarTime(from);
        if (from.equals(to)) {
            return true;
        }
        return false;
    }
    
    private void removeHomeworksFromDate(Calendar date) {
        // Deletes every homework the database returns for the date; an empty list does nothing.
        List<HomeworkInfo> homeworks = mManager.getDatabase().getHomeworks(date);
        for (HomeworkInfo homework : homeworks) {
            mManager.getDatabase().removeHomework(homework);
        }
    }
    
    /**
     * Walks from the given date in steps of one schedule cycle, weeksPerCycle times DAYS_IN_WEEK
     * days, deleting homeworks on each date reached. With two weeks per cycle, it clears from,
     * from plus two weeks, and so on. It stops at the earlier of the schedule's end and the day
     * after the last homework.
     */
    private void removeHomeworkFromSchedule(Calendar from) {
        
        Calendar lastHomework = mManager.getDatabase().getLastHomeworkDate();
        
        if (lastHomework == null) {
            // With no homework stored at all, there is nothing to remove.
            return;
        }
        
        // One day is added because the loop uses the strict before(); a homework on the last date
        // itself is still reached.
        lastHomework.add(Calendar.DAY_OF_YEAR, 1);
        
        Calendar calendar = mSchedule.getEnd() == null ? lastHomework : mSchedule.getEnd();
        
        // A copy is stepped so the caller's calendar does not move.
        Calendar fromCopy = Calendar.getInstance(Locale.ENGLISH);
        fromCopy.setTimeInMillis(from.getTimeInMillis());
        
        while (fromCopy.before(calendar) && fromCopy.before(lastHomework)) {
            removeHomeworksFromDate(fromCopy);
            fromCopy.add(Calendar.DAY_OF_YEAR, mSchedule.getWeeksPerCycle() * Defines.DAYS_IN_WEEK);
        }
    }
    
    @Override
    public void onPress(View v) {
        // Opens the title popup only if it is not already open, anchored on the title.
        if (!mPopup.isShowing()) {
            mHardReference2 = mContent.getTitleAnchor();
            mPopup.show(mContent.getTitleAnchor());
        }
    }
    
    @Override
    public void flickLeft() {
        // Popups are hidden first because the shown date is about to change.
        hidePopups();
        ScheduleManager scheduleManager = mManager.getScheduleManager();
        switch (mState) {
            case TODAY:
            case DAY:
                // Both day modes become DAY, so after a flick the view no longer follows the
                // current date.
                mState = ViewState.DAY;
                mScheduleDate.add(Calendar.DAY_OF_MONTH, 1);
                
                // With a non-zero working-days setting, it keeps stepping forward past non-working
                // days and holidays.
                if (mPreferences.getWorkingDays() != 0) {
                    while (!Utils.isWorkingDay(mContext, mScheduleDate) || scheduleManager.isHoliday(mScheduleDate)) {
                        mScheduleDate.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    mSchedule = mManager.getMainView().getScheduleOrCreate(mScheduleDate);
                }
                break;
            case WEEK:
                // Week mode steps a week at a time and looks for a week with at least one working,
                // non-holiday day. The counter runs 0 through 51, so at most 52 weeks are tried.
                boolean findWorkingDay = false;
                final int EPIC_LOOP_BRAKER = 51;
                int counterWeek = 0;
                // mScheduleDate is moved in place, so this clone restores it when no week
                // qualifies; then the method returns without redrawing.
                Calendar savedScheduleDate = (Calendar)mScheduleDate.clone();
                do {
                    mScheduleDate.add(Calendar.WEEK_OF_YEAR, 1);
                    // Each candidate week is checked day by day from its Monday.
                    Calendar startWeek = Utils.moveToFirstDayOfWeek((Calendar)mScheduleDate.clone(), Day.Monday);
                    for (int i = 0; i < Defines.DAYS_IN_WEEK; i++) {
                        if (Utils.isWorkingDay(mContext, startWeek)) {
                            if (!scheduleManager.isHoliday(startWeek)) {
                                findWorkingDay = true;
                                break;
                            }
                        }
                        startWeek.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    if (findWorkingDay) {
                        mSchedule = mManager.getMainView().getScheduleOrCreate(mScheduleDate);
                        setContent();
                        // Returns straight after the redraw, so the shared setContent at the end
                        // does not run a second time.
                        return;
                    }
                } while (++counterWeek <= EPIC_LOOP_BRAKER);
                mScheduleDate = savedScheduleDate;
                return;
        }
        setContent();
    }
    
    @Override
    public void flickRight() {
        hidePopups();
        ScheduleManager scheduleManager = mManager.getScheduleManager();
        switch (mState) {
            case DAY:
            case TODAY:
                mState = ViewState.DAY;
                // Same as flickLeft but backward: one day earlier, skipping non-working days and
                // holidays when the working-days setting is non-zero.
                mScheduleDate.add(Calendar.DAY_OF_MONTH, -1);
                if (mPreferences.getWorkingDays() != 0) {
                    while (!Utils.isWorkingDay(mContext, mScheduleDate) || scheduleManager.isHoliday(mScheduleDate)) {
                        mScheduleDate.add(Calendar.DAY_OF_MONTH, -1);
                    }
                    mSchedule = mManager.getMainView().getScheduleOrCreate(mScheduleDate);
                }
                break;
            case WEEK:
                boolean findWorkingDay = false;
                final int EPIC_LOOP_BRAKER = 51;
                int counterWeek = 0;
                Calendar savedScheduleDate = (Calendar)mScheduleDate.clone();
                do {
                    // Steps back a week at a time, trying at most 52 weeks for one with a working,
                    // non-holiday day.
                    mScheduleDate.add(Calendar.WEEK_OF_YEAR, -1);
                    Calendar startWeek = Utils.moveToFirstDayOfWeek((Calendar)mScheduleDate.clone(), Day.Monday);
                    for (int i = 0; i < Defines.DAYS_IN_WEEK; i++) {
                        if (Utils.isWorkingDay(mContext, startWeek)) {
                            if (!scheduleManager.isHoliday(startWeek)) {
                                findWorkingDay = true;
                                break;
                            }
                        }
                        startWeek.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    if (findWorkingDay) {
                        mSchedule = mManager.getMainView().getScheduleOrCreate(mScheduleDate);
                        setContent();
                        return;
                    }
                } while (++counterWeek <= EPIC_LOOP_BRAKER);
                // No earlier qualifying week was found, so the date is restored and the view is
                // not redrawn.
                mScheduleDate = savedScheduleDate;
                return;
        }
        setContent();
    }
    
    private View inflateItemView() {
        // Builds a lesson row whose holder becomes its tag; clicks and long clicks on it go to
        // this handler.
        View ret = MobileTaskDayItemView.create(mContext);
        ret.setBackgroundResource(R.drawable.selector_listitem);
        ScheduleHolder holder = new ScheduleHolder();
        holder.left = (TextView)ret.findViewById(R.id.start_task_time);
        holder.left.setTypeface(CustomTypeface.Instance(mContext).getRobotoLight());
        holder.top = (TextView)ret.findViewById(R.id.subject);
        holder.top.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
        holder.bottom = (TextView)ret.findViewById(R.id.subject_info);
        holder.bottom.setTypeface(CustomTypeface.Instance(mContext).getRobotoLight());
        holder.right = (TextView)ret.findViewById(R.id.where);
        holder.right.setTypeface(CustomTypeface.Instance(mContext).getRobotoLight());
        holder.mark = (TextView)ret.findViewById(R.id.mark_text);
        holder.mark.setTypeface(CustomTypeface.Instance(mContext).getRobotoLight());
        
        holder.center = (TextView)ret.findViewById(R.id.subject_center);
        holder.center.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
        ret.setOnClickListener(this);
        ret.setOnLongClickListener(this);
        ret.setTag(holder);
        return ret;
    }

    @Override
    public void delete(ScheduleRecord record) {
        // The list is rebuilt from stored data; the record passed in is not read.
        setAdapter();
    }
    
    @Override
    public void save(ScheduleRecord record) {
        setAdapter();
    }
    
    @Override
    public void onDismiss() {
        // The corner button is released whenever the title popup closes, by any means.
        mTitleCorner.setUnpressed();
    }
    
    /**
     * DAY shows mScheduleDate. TODAY resets the date to the current instant on each rebuild. WEEK
     * shows the week containing mScheduleDate.
     */
    private enum ViewState {
        DAY, TODAY, WEEK
    }
    
    @Override
    public boolean onLongClick(View v) {
        // Lesson rows open the edit dialog, and day headers open the copy/insert popup.
        ComplexHolder.AbstractHolder baseHolder = (ComplexHolder.AbstractHolder)v.getTag();
        if (baseHolder.getTypeListItem() == ComplexHolder.TypeListItem.ITEM) {
            ScheduleHolder holder = (ScheduleHolder)baseHolder;
            // The schedule is looked up by the record's own start date with the time cleared,
            // while the dialog is given the row's date.
            Calendar date = Utils.clearCalendarTime((Calendar)holder.record.getObject().start
                    .clone());
            Schedule schedule = mManager.getScheduleManager().getSchedule(date);
            mEditLessonDialog.setDialogType(EditLessonDialog.TypeDialog.EDIT);
            mEditLessonDialog.setEditScheduleRecord(schedule, holder.date, holder.record);
            mEditLessonDialog.show();
        } else if (baseHolder.getTypeListItem() == ComplexHolder.TypeListItem.TITLE) {
            if (mIsStateCopyScheduleDay) {
                mSchedulePopup.setInsertVisible();
            } else {
                mSchedulePopup.setInsertInvisible();
            }
            // The popup tag carries the header holder; onPopupClosed reads it back as the copy
            // source or the insert target.
            mSchedulePopup.setTag(v.getTag());
            mHardReference = v;
            mSchedulePopup.show(v);
        }
        // Returning true consumes the long press, so onClick does not also fire.
        return true;
    }

    @Override
    public void onBack() {
        // Only closes the lesson dialog, and only if it is showing.
        if (mEditLessonDialog != null && mEditLessonDialog.isShowing()) {
            mEditLessonDialog.dismiss();
        }
    }

    /**
     * Lists one date's lessons; the list stays empty when the date is not a working day or is a
     * holiday.
     */
    private class PerdayViewAdapter extends ArrayAdapter<ScheduleRecord> {
        
        public PerdayViewAdapter(Context context) {
            super(context, 0);
            if (Utils.isWorkingDay(context, mScheduleDate)
                    && !mManager.getScheduleManager().isHoliday(mScheduleDate)) {
                // Records of mSchedule for a clone of the date, put in ScheduleRecord's natural
                // order before being added.
                List<ScheduleRecord> records = mSchedule.getRecords((Calendar)mScheduleDate.clone());
                Collections.sort(records);
                for (ScheduleRecord sr : records) {
                    add(sr);
                }
            }
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only lesson rows exist here, so any recycled view can be reused as is.
            if (convertView == null) {
                convertView = inflateItemView();
            }
            boolean hideDoneTask = mPreferences.isDoneTaskHide();
            ScheduleHolder holder = (ScheduleHolder)convertView.getTag();
            ScheduleRecord record = getItem(position);
            holder.record = record;
            holder.date = (Calendar)mScheduleDate.clone();
            holder.left.setText(record.getLessonStart().toString());

            holder.right.setText(record.getLocation());
            
            Calendar date = (Calendar)mScheduleDate.clone();
            Utils.setMarkTextForRecord(record, date, holder.mark, mManager.getMainView().getActivity());
            
            // For the row's discipline, the first homework on this date with non-empty comments is
            // shown.
            List<Homework> homeworks = mManager.getScheduleManager().getHomeworks((Calendar)mScheduleDate.clone());
            boolean findHomework = false;
            Homework homework = null;
            for (Homework h : homeworks) {
                if (h.getObject().disciplineId == record.getObject().disciplineId) {
                    // The double negation reads as "comments are empty", so such homeworks are
                    // skipped.
                    if (!TextUtils.isEmpty(h.getComments()) == false) {
                        continue;
                    }
                    // A done homework is skipped when the preference hides done tasks; otherwise
                    // it is struck through. The strike flag is set or cleared each time because a
                    // recycled row may still carry the last binding's flag.
                    if (h.getState() == HomeworkInfo.State.Done) {
                        if (hideDoneTask) {
                            continue;
                        } else {
                            holder.bottom.setPaintFlags(holder.bottom.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    } else {
                        holder.bottom.setPaintFlags(holder.bottom.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    
                    holder.bottom.setText(h.getComments());
                    findHomework = true;
                    homework = h;
                }
                if (findHomework) {
                    break;
                }
            }
            // Discipline name followed by the short form of the lesson type.
            String disciplineFullName = record.getDiscipline().getName()
                    + Utils.getShortNameLessonType(record.getType(), mContext.getResources());
            // A found homework gives a two-line row with its comments. Otherwise a single centred
            // name is shown and holder.homework is cleared, so a click creates a new homework.
            if (findHomework) {
                holder.top.setVisibility(View.VISIBLE);
                holder.bottom.setVisibility(View.VISIBLE);
                holder.center.setVisibility(View.GONE);
                holder.top.setText(disciplineFullName);
                holder.homework = homework;
            } else {
                holder.top.setVisibility(View.GONE);
                holder.bottom.setVisibility(View.GONE);
                holder.center.setVisibility(View.VISIBLE);
                holder.center.setText(disciplineFullName);
                holder.homework = null;
            }
            return convertView;
        }
    }
    
    /**
     * Flat list for a week: a header entry for each working, non-holiday day, followed by that
     * day's lessons.
     */
    private class WeekViewAdapter extends ArrayAdapter<BaseScheduleAdapter> {

        public WeekViewAdapter(Context context) {
            super(context, 0);
            // The week starts on the preferred start day, whereas the title and popup count weeks
            // from Monday.
            Calendar day = Utils.moveToFirstDayOfWeek((Calendar)mScheduleDate.clone(), mPreferences.getStartDay());
            // Each day's lessons come from the schedule in force on that day; mSchedule stays the
            // one found at the shown date.
            for (int i = 0; i < Defines.DAYS_IN_WEEK; i++) {
                if (Utils.isWorkingDay(mContext, day)) {
                    if (!mManager.getScheduleManager().isHoliday(day)) {
                        ScheduleTitleAdapter adapter = new ScheduleTitleAdapter();
                        adapter.day = Day.get(day);
                        adapter.records = new ArrayList<ScheduleRecord>();
                        adapter.calendarDay = (Calendar)day.clone();
                        add(adapter);
                        // Each day's records are sorted, then each one becomes an item row and is
                        // also added to its header's records list.
                        List<ScheduleRecord> records = mManager.getScheduleManager().getScheduleRecords(
                                (Calendar)day.clone(), Day.get(day));
                        int size = records.size();
                        Collections.sort(records);
                        for (int j = 0 ; j < size; j++) {
                            ScheduleRecord sr = records.get(j);
                            ScheduleRecordItemAdapter item = new ScheduleRecordItemAdapter();
                            item.record = sr;
                            item.dateRecord = (Calendar)day.clone();
                            add(item);
                            adapter.records.add(sr);
                        }
                    }
                }
                // Advanced on every pass, including days that were skipped.
                day.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final boolean hideDoneTask = mPreferences.isDoneTaskHide();
            BaseScheduleAdapter adapter = getItem(position);
            // The list may hand back a recycled row of either kind, so the tag type is checked and
            // a new view is inflated on a mismatch.
            if (adapter.getTypeListItem() != ComplexHolder.TypeListItem.TITLE) {
                if (convertView == null) {
                    convertView = inflateItemView();
                } else {
                    ComplexHolder.AbstractHolder holder = (ComplexHolder.AbstractHolder)convertView.getTag();
                    if (holder.getTypeListItem() == ComplexHolder.TypeListItem.ITEM) {
                    } else {
                        convertView = inflateItemView();
                    }
                }
                ScheduleHolder holder = (ScheduleHolder)convertView.getTag();
                ScheduleRecordItemAdapter scheduleRecordItemAdapter = (ScheduleRecordItemAdapter)adapter;
                ScheduleRecord record = scheduleRecordItemAdapter.record;
                holder.record = record;
                holder.date = (Calendar)scheduleRecordItemAdapter.dateRecord.clone();
                Calendar date = (Calendar)scheduleRecordItemAdapter.dateRecord.clone();
                Utils.setMarkTextForRecord(record, date, holder.mark, mManager.getMainView().getActivity());
                holder.left.setText(record.getLessonStart().toString());
                holder.right.setText(record.getLocation());

                List<Homework> homeworks = mManager.getScheduleManager().getHomeworks(
                        (Calendar)scheduleRecordItemAdapter.dateRecord.clone());
                boolean findHomework = false;
                Homework homework = null;
                // Picks the homework the same way as the per-day adapter: same discipline and
                // non-empty comments, with done ones skipped when hidden.
                for (Homework h : homeworks) {
                    if (h.getObject().disciplineId == record.getObject().disciplineId) {
                        if (TextUtils.isEmpty(h.getComments()) == false) {
                            if (h.getState() == HomeworkInfo.State.Done) {
                                if (hideDoneTask) {
                                    continue;
                                } else {
                                    holder.bottom.setPaintFlags(holder.bottom.getPaintFlags()
                                        | Paint.STRIKE_THRU_TEXT_FLAG);
                                }
                            } else {
                                holder.bottom.setPaintFlags(holder.bottom.getPaintFlags()
                                        & ~Paint.STRIKE_THRU_TEXT_FLAG);
                            }
                            holder.bottom.setText(h.getComments());
                            findHomework = true;
                            homework = h;
                        } 
                    }
                    if (findHomework) {
                        break;
                    }
                }
                String disciplineFullName = record.getDiscipline().getName()
                        + Utils.getShortNameLessonType(record.getType(), mContext.getResources());
                if (findHomework) {
                    holder.top.setVisibility(View.VISIBLE);
                    holder.bottom.setVisibility(View.VISIBLE);
                    holder.center.setVisibility(View.GONE);
                    holder.top.setText(disciplineFullName);
                    holder.homework = homework;
                } else {
                    holder.top.setVisibility(View.GONE);
                    holder.bottom.setVisibility(View.GONE);
                    holder.center.setVisibility(View.VISIBLE);
                    holder.center.setText(disciplineFullName);
                    holder.homework = null;
                }
            } else {
                if (convertView == null) {
                    convertView = inflateTitleView();
                } else {
                    ComplexHolder.AbstractHolder holder = (ComplexHolder.AbstractHolder)convertView.getTag();
                    if (holder.getTypeListItem() == ComplexHolder.TypeListItem.TITLE) {
                    } else {
                        convertView = inflateTitleView();
                    }
                }
                // Header rows get only a long-click listener, set at every bind; onClick therefore
                // sees lesson rows only.
                convertView.setOnLongClickListener(ScheduleLessonsViewHandler.this);
                ScheduleDayTitleHolder titleHolder = (ScheduleDayTitleHolder)convertView.getTag();
                ScheduleTitleAdapter titleAdapter = (ScheduleTitleAdapter)adapter;
                // The holder shares the entry's calendarDay object rather than a clone, so
                // normilizeEqualDate's time clearing also changes the entry.
                titleHolder.calendarDay = titleAdapter.calendarDay;
                titleHolder.day = titleAdapter.day;
                titleHolder.adapterPosition = position;
                titleHolder.records = titleAdapter.records;
                titleHolder.leftParent.setText(titleHolder.day.toLongString(getContext().getResources()));
                // Zero-based month plus one: 5 March shows as "05.03".
                titleHolder.rightParent.setText(String.format("%02d.%02d",
                        titleAdapter.calendarDay.get(Calendar.DAY_OF_MONTH),
                        titleAdapter.calendarDay.get(Calendar.MONTH) + 1));
            }
            return convertView;
        }
        
        private View inflateTitleView() {
            // Builds a header row with its holder as the tag; no click listener is attached.
            View ret = mInflater.inflate(R.layout.subtitle_listitem, null);
            ScheduleDayTitleHolder holder = new ScheduleDayTitleHolder();
            holder.leftParent = (TextView)ret.findViewById(R.id.left);
            holder.leftParent.setTypeface(CustomTypeface.Instance(getContext()).getRobotoBold());
            holder.rightParent = (TextView)ret.findViewById(R.id.right);
            holder.rightParent.setTypeface(CustomTypeface.Instance(getContext()).getRobotoLight());
            ret.setTag(holder);
            return ret;
        }
    }
    
    /**
     * Entry in the week list; getTypeListItem tells a day header from a lesson.
     */
    private abstract class BaseScheduleAdapter {
        abstract ComplexHolder.TypeListItem getTypeListItem();
    }
    
    /**
     * Header entry for one day; records holds the same record objects as the item entries that
     * follow it.
     */
    private class ScheduleTitleAdapter extends BaseScheduleAdapter {
        
        Day                  day;
        List<ScheduleRecord> records;
        Calendar             calendarDay;

        @Override
        ComplexHolder.TypeListItem getTypeListItem() {
            return ComplexHolder.TypeListItem.TITLE;
        }
    }
    
    /**
     * Lesson entry, paired with the date it is shown on.
     */
    private class ScheduleRecordItemAdapter extends BaseScheduleAdapter {

        ScheduleRecord record;
        Calendar dateRecord;

        @Override
        ComplexHolder.TypeListItem getTypeListItem() {
            return ComplexHolder.TypeListItem.ITEM;
        }
    }
    
    /**
     * Tag of header rows; calendarDay serves as the copy source or insert target.
     */
    private class ScheduleDayTitleHolder extends ComplexHolder.ParentHolder {
        Day                  day;
        List<ScheduleRecord> records;
        Calendar             calendarDay;
    }
    
    /**
     * Tag of lesson rows. date is a clone of the row's date, and homework is null when the row
     * shows none.
     */
    private class ScheduleHolder extends ComplexHolder.ChildHolder {
        ScheduleRecord record;
        Homework       homework;
        TextView       center;
        Calendar       date;
    }
}
