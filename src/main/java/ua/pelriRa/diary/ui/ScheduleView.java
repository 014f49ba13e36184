/*
 * Shows one week of the timetable as a row of day views and lets the user page between weeks and
 * copy one day's lessons onto another. mScheduleDate is the shared state: the prev/next buttons
 * and flick gestures move it by a week, and update() rebuilds every working-day view from the
 * schedule found for it. A long press on a day opens SchedulePopup, whose result comes back
 * through onPopupClosed. That result records a copy source, opens the day editor, or asks whether
 * to insert the copied day once or for all later weeks. Both insert paths clear the target's
 * homework, rewrite schedule records and call update() again.
 */
package ua.pelriRa.diary.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Schedule;
import ua.pelriRa.diary.core.ScheduleRecord;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.ui.layouts.BookLayout;
import ua.pelriRa.diary.ui.layouts.FlingLayout;
import ua.pelriRa.diary.ui.popup.BasePopupView;
import ua.pelriRa.diary.ui.popup.SchedulePopup;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Defines;
import ua.pelriRa.diary.utils.Utils;

public class ScheduleView extends FlingLayout implements BasePopupView.Listener, View.OnClickListener {

    /**
     * Anchor date of the shown week; update() moves it to the preferred first day, and every day
     * view's date is derived from it by an offset.
     */
    private Calendar   			mScheduleDate = Utils.moveToFirstDayOfWeek(Calendar.getInstance(), Day.Monday);
    /**
     * Date of the day picked with the popup's copy action; it stays null until then, which keeps
     * the insert action hidden.
     */
    private Calendar            mCopyDayDate;
    private DiaryActivity 		mActivity;
    private Preferences			mPreferences;
    private Schedule 			mSchedule;
    private SchedulePopup       mSchedulePopup;
    /**
     * False while update() is rebuilding the views; the week buttons ignore presses until it is
     * true again.
     */
    private boolean             mIsFilled       = false;
    private View                mHardWareReference;

    public ScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSchedulePopup = new SchedulePopup(context, this);
    }

    public void initialize(DiaryActivity activity) {
    	mActivity  = activity;
    	mPreferences = new Preferences(mActivity);
        findViewById(R.id.schedule_week_prev).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsFilled == true) {
                    // Steps back a week by setting the millisecond field out of range; the lenient
                    // Calendar carries the overflow into the date fields.
                    mScheduleDate.set(Calendar.MILLISECOND, mScheduleDate.get(Calendar.MILLISECOND) - Defines.MS_IN_WEEK);
                    update();
                }
            }
        });
        
        findViewById(R.id.schedule_week_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsFilled == true) {
                    // Same lenient-field step, forward one week.
                    mScheduleDate.set(Calendar.MILLISECOND, mScheduleDate.get(Calendar.MILLISECOND) + Defines.MS_IN_WEEK);
                    update();
                }
            }
        });
        // Filled now, so the week's schedule (from its first day) exists before the other pages
        // look one up; onVisibilityChanged runs only once the view is attached to a window.
        update();
    }
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Rebuilds on every visibility change, so the week reflects edits made while the view was
        // hidden.
        update();
        super.onVisibilityChanged(changedView, visibility);
    }
    
    public Schedule getSchedule() {
        return mSchedule;
    }
    
    public void update() {
    	Log.d(getClass().toString(), "[d]=" + mScheduleDate);
    	// Cleared first so week navigation is blocked until the rebuild below finishes.
    	mIsFilled = false;
        mSchedule      = mActivity.getMainView().getScheduleOrCreate(mScheduleDate);
        // Any open popup is anchored to a day view that is about to be removed, so it is closed.
        mSchedulePopup.dismiss();
        Utils.moveToFirstDayOfWeek(mScheduleDate, mPreferences.getStartDay());
        ((TextView) findViewById(R.id.schedule_title)).setText(Utils.getDetailTitle(mActivity, mScheduleDate));
        ((TextView) findViewById(R.id.schedule_title_main)).setText(Utils.getWeekNumber(mActivity.getScheduleManager(), mActivity, mScheduleDate));
        Calendar today = Calendar.getInstance(Locale.ENGLISH);
        final BookLayout viewGroup  = ((BookLayout) findViewById(R.id.schedule_book_layout));
        // All day views are recreated on every update; the selection is reset here and set again
        // below only if today falls in this week.
        viewGroup.removeAllViews();
        viewGroup.setSelect(null);
        int workingDays = mPreferences.getWorkingDays();
        // dayOffset is the distance in days from the anchor for the current bit. With a Monday
        // start the loop begins at Sunday with -1, so Monday gets 0 and Saturday 5; with a Sunday
        // start Sunday gets 0 and Saturday 6.
        int dayOffset   = mPreferences.getStartDay() == Day.Monday ? -1 : 0;
        View sunday = null;
        // Walks the working-days bit mask from the Sunday bit to the Saturday bit, one left shift
        // per day, so the Day bits must be consecutive powers of two in that order.
        for(int dayBit = Day.Sunday.get(); dayBit <= Day.Saturday.get(); dayBit <<= 1, dayOffset++) {
            if((dayBit & workingDays) > 0) {
                Calendar newDate = Calendar.getInstance(Locale.ENGLISH);
                newDate.setTimeInMillis(mScheduleDate.getTimeInMillis());
                newDate.add(Calendar.DAY_OF_YEAR, dayOffset);
                final ScheduleDayView day = ScheduleDayView.create(mActivity);
                day.initialize(mActivity, this);
                day.update(mSchedule, newDate);
                day.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.getTabletView().switchToCalendarView(day.getScheduleDate());
                    }
                });
                day.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Holidays get no popup, and returning false leaves the long press
                        // unconsumed.
                        if(!day.holiday()) {
                            v.setSelected(true);
                            // Insert is offered only after a day has been copied.
                            if(mCopyDayDate == null)
                            	mSchedulePopup.setInsertInvisible();
                            else
                            	mSchedulePopup.setInsertVisible();
                            mSchedulePopup.show(v);
                            mHardWareReference = v;
                            // Returning true consumes the long press, so the plain click that
                            // would switch to the calendar does not also fire.
                            return true;
                        }
                        return false;
                    }
                });
                // With weeks starting on Monday, Sunday is shown last
                if(Day.Monday == mPreferences.getStartDay() && Day.Sunday.get() == dayBit) {
                    Calendar sundayDay = Calendar.getInstance(Locale.ENGLISH);
                    sundayDay.setTimeInMillis(mScheduleDate.getTimeInMillis());
                    // Worked example: with the anchor on Monday, dayOffset is -1 here, so Sunday
                    // is placed DAYS_IN_WEEK - 1 days on. That is the Sunday after Saturday, not
                    // the one before Monday. The view is updated again for that date and held back
                    // so it can be added after the loop.
                    sundayDay.add(Calendar.DAY_OF_YEAR, Defines.DAYS_IN_WEEK + dayOffset);
                    day.update(mSchedule, sundayDay);
                    newDate = sundayDay;
                    sunday = day;
                }
                else {
	                viewGroup.addView(day);
                }
                // newDate is the date the view actually shows, including the moved Sunday, so
                // today's highlight lands on the right view.
                if(Utils.isSameCalendarDay(newDate, today) == true) {
                    viewGroup.setSelect(day);
                }
            }
        }
        // The held-back Sunday is appended last, after Saturday.
        if(sunday != null) {
            viewGroup.addView(sunday);
            requestLayout();
        }
        invalidate();
        // Navigation is allowed again only once the whole week is built.
        mIsFilled = true;
    }
    
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // An open popup is dismissed and its anchor unhighlighted when the configuration changes,
        // so no day stays marked as selected.
        if(mSchedulePopup != null && mSchedulePopup.isShowing() == true) {
            mSchedulePopup.mAnchor.setSelected(false);
            mSchedulePopup.dismiss();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPopupClosed(View anchor, int result) {
        // The anchor was selected on long press; it is cleared whatever the result.
        anchor.setSelected(false);
        switch(result) {
        case SchedulePopup.RESULT_COPY: { // copy
        	mCopyDayDate = ((ScheduleDayView) anchor).getScheduleDate();
        	break;
        }
        case SchedulePopup.RESULT_EDIT: { // edit
            mActivity.getTabletView().switchToScheduleEditDayView(mSchedule, ((ScheduleDayView) anchor).getScheduleDate());
        	break;
        }
        case SchedulePopup.RESULT_INSERT: { // insert
            final Calendar current = ((ScheduleDayView) anchor).getScheduleDate();
            // An empty target goes straight to the where-to-insert question. A day that already
            // has lessons first shows a warning, and its confirm button leads to the same
            // question.
            if(mSchedule.getRecords(current).isEmpty() == true) {
                insertDialog(mCopyDayDate, current);
            }
            else {
            	Dialog d = Utils.showAttentionDialog(mActivity, R.string.schedule_insert_attention, R.string.schedule_insert_message, new DialogInterface.OnClickListener() {
               
            		@Override
            		public void onClick(DialogInterface dialog, int which) {
            			insertDialog(mCopyDayDate, current);		
            		}
            	});
            	mActivity.getMainView().addDialogToDismissSet(d);
            }
            	
            break;
        }

        }
    }
    
    /**
     * Asks whether the copied day replaces the target for that date only (positive button) or for
     * it and every later week (negative button); from is the copied date and to is the
     * long-pressed one.
     */
    private void insertDialog(final Calendar from, final Calendar to) {
    	 AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
         builder.setTitle(R.string.schedule_insert_attention);
         builder.setMessage(R.string.schedule_insert_where);
         builder.setPositiveButton(R.string.schedule_insert_today, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				insertLessonToday(from, to);
			}
		});
         builder.setNegativeButton(R.string.schedule_insert_forever, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				insertLessonForever(from, to);
			}
		});

        builder.setCancelable(true);
        Dialog d = builder.create();
        d.show();
        mActivity.getMainView().addDialogToDismissSet(d);
	
    }
    
    
    private void removeHomeworksFromDate(Calendar date) {
    	 // Deletes from the database every homework stored for that date.
    	 for(HomeworkInfo homework: mActivity.getDatabase().getHomeworks(date)) {
         	mActivity.getDatabase().removeHomework(homework);
         }
    }
    
    /**
     * Strips the time of day from both Calendars in place, so the caller's objects, mCopyDayDate
     * included, are changed. It returns true when the two cleared Calendars are equal, meaning the
     * copy source is the target day itself, and both insert methods then do nothing.
     */
    private boolean normilizeEqualDate(Calendar from, Calendar to) {
         Utils.clearCalendarTime(to);
         Utils.clearCalendarTime(from);
         if(from.equals(to))
        	return true;
         return false;
    }
    
    private void insertLessonToday(Calendar from, Calendar to) {
        if(normilizeEqualDate(from, to))
           	 return;
         //Clear all records on this date
         
         removeHomeworksFromDate(to);
         
         // The copied records end one week after the target date. The same nextWeek object is
         // given to every copy, so it must not be changed afterwards.
         Calendar nextWeek = Calendar.getInstance(Locale.ENGLISH);
         nextWeek.setTimeInMillis(to.getTimeInMillis());
         nextWeek.add(Calendar.DATE, Defines.DAYS_IN_WEEK);
         // The target's existing records are removed from this date only before the source day's
         // records are copied in.
         for(ScheduleRecord record: mSchedule.getRecords(to)) {
         	record.deleteFromDate(mSchedule, to);
         }
     	 // The source may lie in another schedule, so that schedule is looked up by the source's
     	 // own date rather than taken from mSchedule.
     	 Schedule copySchedule = mActivity.getScheduleManager().getSchedule(from);
         for(ScheduleRecord record: copySchedule.getRecords(from)) {
         	ScheduleRecord info =record.copyScheduleRecordTo(mActivity.getScheduleManager(), mSchedule, to);
        	info.getObject().end = nextWeek;
        	info.update();
         }
         update();
    }
    
    private void removeHomeworkFromSchedule(Calendar from) {
    	// Removes homework on the target date and on the same day of every later cycle. It stops
    	// at the schedule's end, or at the last homework date when the schedule has no end.
    	Calendar lastHomework = mActivity.getDatabase().getLastHomeworkDate();
    	if(lastHomework != null) {
    		//if we don't remove last homework it will stay
    		lastHomework.add(Calendar.DAY_OF_YEAR, 1);
    		
    		Calendar calendar = mSchedule.getEnd() == null ? lastHomework : mSchedule.getEnd();
    		
    		//This will be start point
    		Calendar fromCopy = Calendar.getInstance(Locale.ENGLISH);
    		fromCopy.setTimeInMillis(from.getTimeInMillis());
    		while(fromCopy.before(calendar) && fromCopy.before(lastHomework)) {
    			//After clear next week cycle
    			removeHomeworksFromDate(fromCopy);
    			// Steps one whole cycle, e.g. 2 weeks per cycle gives 14 days, so in each cycle
    			// only the day matching the target is cleared.
    			fromCopy.add(Calendar.DAY_OF_YEAR, mSchedule.getWeeksPerCycle() * Defines.DAYS_IN_WEEK);
    		}
    	}
    }
    
    private void insertLessonForever(Calendar from, Calendar to) {
       if(normilizeEqualDate(from, to))
          	 return;
        removeHomeworkFromSchedule(to);
   		
    	Schedule copySchedule = mActivity.getScheduleManager().getSchedule(from);
        // The source records are read before the target schedule is cut at the target date, since
        // from may fall in the same schedule.
        List<ScheduleRecord> records = copySchedule.getRecords(from);
        
        // end the current records at the target date
        mActivity.getScheduleManager().setScheduleRecordsEnd(mSchedule, to);
        mActivity.getScheduleManager().deleteScheduleRecordsAfter(to);
       
        for(ScheduleRecord record: records) {
        	ScheduleRecord copyRecord = record.copyScheduleRecordTo(mActivity.getScheduleManager(), mSchedule, to);
        	// copied records get no end date
        	copyRecord.getObject().end = null;
        	copyRecord.update();
        }
        update();
    }

    public Calendar getCurrentScheduleDay() {
    	// Returns a copy so callers cannot move the view's anchor date.
    	Calendar date = Calendar.getInstance(Locale.ENGLISH);
    	date.setTimeInMillis(mScheduleDate.getTimeInMillis());
    	return date;
    }

	@Override
	public void handleLeftRightFlick() {
		// Goes through the button's click so the mIsFilled guard also applies to flicks.
		findViewById(R.id.schedule_week_prev).performClick();
		
	}

	@Override
	public void handleRightLeftFlick() {
		findViewById(R.id.schedule_week_next).performClick();	
	}
	
	/**
	 * Public entry points that step weeks exactly as a flick does.
	 */
	public void nextWeek() {
		handleRightLeftFlick();
	}
	
	public void prevWeek() {
		handleLeftRightFlick();
	}

	@Override
	public void onClick(View v) {
		// Clicks from child widgets are mapped to the enclosing day view; holidays are not opened
		// for editing.
		if(!getTopView(v).holiday())
		  mActivity.getTabletView().switchToScheduleEditDayView(mSchedule, getTopView(v).getScheduleDate());
	}
	
	private ScheduleDayView getTopView(View view) {
		// Climbs the parent chain until a ScheduleDayView is found. The view must lie inside one,
		// otherwise the walk reaches a parent that is not a View and the cast fails.
		while(!(view instanceof ScheduleDayView)) {
			view = (View) view.getParent();
		}
		return (ScheduleDayView) view;
	}
}
