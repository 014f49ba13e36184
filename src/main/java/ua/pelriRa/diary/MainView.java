/*
 * Base class for the tablet and phone root layouts. After initialize, it holds the activity and
 * its preferences, tracks open dialogs so they can be dismissed together, and maps hardware keys
 * to navigation. One SingleDialog is tracked separately from the set of other dialogs. pause
 * dismisses only that single dialog, while closeAllDialogs dismisses both kinds and empties the
 * set. Each subclass reports its device type, and KeyPressed uses that type to cast this view to
 * the tablet or phone layout class.
 */
package ua.pelriRa.diary;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ua.pelriRa.diary.core.Homework;
import ua.pelriRa.diary.core.Schedule;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.ui.MainTabletView;
import ua.pelriRa.diary.ui.MainTabletView.StateVizibilityView;
import ua.pelriRa.diary.ui.controls.SingleDialog;
import ua.pelriRa.diary.ui.mobile.MainMobileView;

public abstract class MainView extends ViewGroup{
	/**
	 * Holds the dialogs registered for dismissal together. Because it is a HashSet, adding the
	 * same dialog twice keeps only one entry.
	 */
	private Set<Dialog> mDialogs = new HashSet<Dialog>();
	protected SingleDialog mDialog;
	protected View mCurrentView;
	protected DiaryActivity mActivity;
	protected Preferences mPreferences;
	
	public MainView(Context context) {
		super(context);		
	}
	
	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		
	}
	
	public MainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
		
	}
	
	/**
	 * Call this before any method that uses the activity or the preferences, because the
	 * constructors leave both null.
	 */
	public void initialize(DiaryActivity activity){
		mActivity = activity;
		mPreferences = activity.getPreferences();
	}
	
	public Preferences getPreferences(){
		return mPreferences;
	}
	
	public DiaryActivity getActivity(){
		return mActivity;
	}
	
	public Set<Dialog> getDialogs() {
		return mDialogs;
	}
	
	protected void onConfigurationChanged(Configuration newConfig) {		
	    Animation anim = AnimationUtils.loadAnimation(mActivity,R.anim.main);	    
	    startAnimation(anim);
	    // The dialog resize is posted rather than run here, so it executes on the UI thread after
	    // this callback has returned.
	    post(new DialogDraw());
	    super.onConfigurationChanged(newConfig);
	}
	
	public class DialogDraw implements Runnable {
		public void run() {
			if (mDialog != null) {
				// Fits the single dialog's visible part to the current height of this view.
				mDialog.changeVisiblePart(getHeight());
			}				
		 }		 
	}
	
	public Tracker getGoogleAnalyticsTracker() {
		return EasyTracker.getInstance(mActivity);
	}
	
	public void pause() {	
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}		
	}
	
	public void setSingleDialog(SingleDialog dialog) {
		mDialog = dialog;
	}
	
	public View getCurrentView(){
		return mCurrentView;
	}
	
	public void addDialogToDismissSet(Dialog dialog) {
		mDialogs.add(dialog);
	}
	
	public void removeDialogFromDismissSet(Dialog dialog) {
		// The dialog is dismissed even if it was never registered in the set.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (mDialogs.contains(dialog))
			mDialogs.remove(dialog);
	}
	
	public void closeAllDialogs() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		for (Dialog d : mDialogs) {
			if (d.isShowing()) {
				d.dismiss();
			}
		}
		// The set is cleared only after the loop, so it is not changed while being iterated.
		// mDialog itself stays referenced.
		mDialogs.clear();
	}
	
	protected Homework findHomework(long disciplineId, Calendar date){
		List<Homework> homeworks = mActivity.getScheduleManager().getHomeworks(date);
		Homework homework = null;
		// Returns the first homework on that date with the given discipline and non-empty
		// comments. Setting the variable back to null after each non-matching item makes the
		// method return null when nothing matches or the list is empty.
		for(Iterator<Homework> iterator = homeworks.iterator(); iterator.hasNext();){
			homework = iterator.next();
			if (homework.getObject().disciplineId == disciplineId &&
				!TextUtils.isEmpty(homework.getComments()))
				break;
			homework = null;
		}
		
	    return homework;    
	}
	
	protected HomeworkInfo getHomeworkInfo(long disciplineId, Calendar date){
		HomeworkInfo homeworkInfo = new HomeworkInfo();
		homeworkInfo.disciplineId = disciplineId;
		// The date is cloned so that later changes to the caller's Calendar do not change this
		// record.
		homeworkInfo.date = (Calendar)date.clone();	
		homeworkInfo.state = HomeworkInfo.State.InProgress;
		homeworkInfo.priority = HomeworkInfo.Priority.Normal;
		homeworkInfo.comments = "";
		homeworkInfo.type = HomeworkInfo.Type.Lection;
		return homeworkInfo;
	}
	
	public boolean KeyPressed(int keyCode, KeyEvent event, ITabletViews tablet) {
		boolean res = false;
		// Back is always reported as handled. On tablets it goes from schedule editing to the
		// schedule, from any other non-welcome state to welcome, and from welcome it closes the
		// activity. On phones it hands off to the mobile view's back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			res = true;
			if (getDeviceTypeView() == DeviceTypeView.TABLET) {
				MainTabletView tabletView = (MainTabletView)this;
				StateVizibilityView stateView = tabletView.getStateVizibility();
				if (stateView == StateVizibilityView.SHEDULE_EDIT) {
					tablet.switchToScheduleView();
				} else if (stateView != StateVizibilityView.WELCOME) {
					tablet.switchToWelcomeView();
				} else {
					mActivity.finish();
				}
			} else if (getDeviceTypeView() == DeviceTypeView.MOBILE) {
				MainMobileView tabletView = (MainMobileView)this;
				tabletView.back(true);
			}
		} else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN 
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && tablet != null) {
			res = true;
			tablet.nextTaskWeek();
		} else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP 
				|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && tablet != null) {
			res = true;
			tablet.prevTaskWeek();
		}
		return res;
	}
	
	public abstract DeviceTypeView getDeviceTypeView();
	public abstract void showTitle();
	public abstract Schedule getScheduleOrCreate(Calendar currentDate);
	public abstract void setIntentFromAppWidget(Intent intent);
}
