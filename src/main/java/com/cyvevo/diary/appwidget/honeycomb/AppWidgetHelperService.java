/*
 * Long-running service that keeps the big diary widget current on Honeycomb and later; on earlier
 * versions it stops itself at once. onCreate registers one receiver for minute ticks, date
 * changes, content-change broadcasts and arrow clicks, then draws. The shown day lives in the
 * static sBigWidgetDayCalendar: arrows shift it by one day, a new day resets it to today, and
 * getShowedTime exposes it. fillBigAppWidget rebuilds the views of every placed instance: either
 * the schedule list, fed by SheduleRecordsWidgetService, or a holiday or weekend image, plus click
 * intents and the date title. Today's records are cached so minute ticks redraw only while a
 * lesson is running, plus once after it ends.
 */
package com.cyvevo.diary.appwidget.honeycomb;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.cyvevo.diary.appwidget.AppwidgetIdsImpl;
import com.cyvevo.diary.appwidget.DiaryBigAppWidgetProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ua.pelriRa.diary.AppwidgetDiaryHelper;
import ua.pelriRa.diary.core.types.ScheduleRecordInfo;
import ua.pelriRa.diary.utils.Time;

public class AppWidgetHelperService extends Service {
	/**
	 * Extra key that carries the shown day, in milliseconds, to the list adapter service.
	 */
	public static String				EXTRA_BIGWIDGET_DAY_CALENDAR	= "big_widget_calendar";

	public static final String			TAG								= "AppWidgetHelperService";
	public static final String			ACTION_HELPER_SERVICE			= "com.cyvevo.diary.appwidget.ACTION_HELPER_SERVICE";
	public static final String			ACTION_CLICK_NAVIGATE			= "com.cyvevo.diary.appwidget.ACTION_CLICK_NAVIGATE_BIG_APPW_SCROLL";
	public static final String			ACTION_CLICK_HEADER				= "com.cyvevo.diary.appwidget.ACTION_CLICK_HEADER_BIG_APPW";

	public static final int				EXTRA_NAVIGATE_CLICK_ARROW_LEFT	= 1;
	public static final int				EXTRA_NAVIGATE_CLICK_ARROW_RIGHT	= 2;

	/**
	 * Null until onCreate runs, so getShowedTime returns null before then. The receiver and every
	 * fill method dereference it without a check.
	 */
	private static Calendar				sBigWidgetDayCalendar;
	/**
	 * Cleared each time today is rendered and set again when today has records; renders of other
	 * days leave it unchanged.
	 */
	private List<ScheduleRecordInfo>	mSavedTodaySchedule;
	/**
	 * True when the last tick-driven render happened outside a lesson. A tick outside a lesson
	 * redraws only while this is false, which gives exactly one redraw after a lesson ends.
	 */
	private boolean						mCleanBigWidgetLeftTime			= true;

	private AppwidgetIdsImpl			mBigWidgetIds					= new AppwidgetIdsImpl();

	public static int					INTENT_DIARY_FLAGS				= Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;

	private AppwidgetDiaryHelper		mHelper;

	private AppWidgetManager			mAppWidgetManager;

	private Context						mContext;

	private Locale						mLocale;
	/**
	 * Time of the last push to the widget. A tick compares its day with the current day to notice
	 * that midnight has passed.
	 */
	private Calendar					mLastSendedCalendar;

	private BroadcastReceiver			mReceiver						= new BroadcastReceiver() {

																			@Override
																			public void onReceive(Context context, Intent intent) {
																				final String action = intent.getAction();

																				if (mBigWidgetIds == null)
																					return;

																				// A date change snaps the widget back to today, even
																				// if the user had navigated to another day.
																				if (action.equals(Intent.ACTION_DATE_CHANGED)) {
																					Calendar temp = Calendar.getInstance();
																					sBigWidgetDayCalendar.setTimeInMillis(temp.getTimeInMillis());
																					fillBigAppWidget();

																				} else if (action.equals(Intent.ACTION_TIME_TICK)) {

																					Calendar temp = Calendar.getInstance();
																					// The first tick on a later day than the last push
																					// resets the shown day to now and redraws.
																					// mLastSendedCalendar stays null until some instance
																					// has been drawn, so this branch is skipped before
																					// then.
																					if (mLastSendedCalendar != null && !AppwUtils.isIdenticalDay(temp, mLastSendedCalendar)) {
																						sBigWidgetDayCalendar.setTimeInMillis(temp.getTimeInMillis());
																						fillBigAppWidget();
																					} else {
																						// With no records cached for today, there is no
																						// running lesson whose timer needs refreshing.
																						if (mSavedTodaySchedule == null) {
																							return;
																						}

																						// While the user is viewing another day, ticks do
																						// not redraw.
																						if (!AppwUtils.isIdenticalDay(temp, sBigWidgetDayCalendar)) {
																							return;
																						}

																						sBigWidgetDayCalendar.setTimeInMillis(temp.getTimeInMillis());
																						// Example: with a lesson from 9:00 to 9:45, every
																						// tick from 9:00 redraws. At 9:46 one more redraw
																						// runs and sets the flag back to true, and after
																						// that ticks do nothing until the next lesson.
																						if (isNowLesson()) {
																							mCleanBigWidgetLeftTime = false;
																							fillBigAppWidget();
																						} else if (!mCleanBigWidgetLeftTime) {
																							mCleanBigWidgetLeftTime = true;
																							fillBigAppWidget();
																						}
																					}

																				} else if (action.equals(ACTION_CLICK_NAVIGATE)) {
																					final Uri data = intent.getData();
																					// Arrow intents carry data such as "custom:1", whose
																					// scheme-specific part is "1". A part that is not
																					// numeric throws NumberFormatException.
																					int extraNavigateInfo = Integer.parseInt(data.getSchemeSpecificPart());

																					switch (extraNavigateInfo) {
																					case EXTRA_NAVIGATE_CLICK_ARROW_LEFT:
																						// Calendar.add carries into the year, so stepping
																						// back from January 1 gives December 31 of the
																						// previous year.
																						sBigWidgetDayCalendar.add(Calendar.DAY_OF_YEAR, -1);
																						break;

																					case EXTRA_NAVIGATE_CLICK_ARROW_RIGHT:
																						sBigWidgetDayCalendar.add(Calendar.DAY_OF_YEAR, 1);
																						break;

																					// An unknown code returns without redrawing.
																					default:
																						return;

																					}

																					fillBigAppWidget();
																				} else if (action.equals("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT")) {
																					// Only asks the list to reload its rows; the rest of
																					// the widget is not rebuilt.
																					contentChanged();
																				}
																			}
																		};

	public static Calendar getShowedTime() {
		return sBigWidgetDayCalendar;
	}

	/**
	 * Notifies the schedule list view of every placed instance, which makes the adapter service
	 * reload its rows.
	 */
	private void contentChanged() {
		if (mBigWidgetIds == null)
			return;

		int[] ids = mAppWidgetManager.getAppWidgetIds(new ComponentName(mContext, DiaryBigAppWidgetProvider.class));

		mAppWidgetManager.notifyAppWidgetViewDataChanged(ids, mBigWidgetIds.getWorkId());
	}

	/**
	 * Returns true if any cached record's start-to-end interval contains the current time; with no
	 * cache it returns false.
	 */
	private boolean isNowLesson() {
		boolean isNowLesson = false;
		if (mSavedTodaySchedule != null) {
			Calendar timeNow = Calendar.getInstance();

			for (ScheduleRecordInfo info : mSavedTodaySchedule) {
				boolean result = AppwUtils.inInterval(info.lessonStart, info.lessonEnd, timeNow);

				if (result) {
					isNowLesson = true;
					break;
				}
			}
		}

		return isNowLesson;
	}

	@Override
	public void onCreate() {
		// Below Honeycomb the service stops before any field is set, and onDestroy skips
		// unregistering to match.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			stopSelf();
		} else {

			mContext = this;
			mHelper = AppwidgetDiaryHelper.getInstance(this);

			IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_DATE_CHANGED);
			filter.addAction("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT");
			registerReceiver(mReceiver, filter);

			// Both registrations share one receiver. The arrow intents built in
			// setButtonsClickListenersBigWidget match this filter by their ALTERNATIVE category
			// and "custom" scheme. Because the receiver is registered at runtime, arrows work only
			// while this service is running.
			IntentFilter navigateFilter = new IntentFilter(ACTION_CLICK_NAVIGATE);
			navigateFilter.addCategory(Intent.CATEGORY_ALTERNATIVE);
			navigateFilter.addDataScheme("custom");

			registerReceiver(mReceiver, navigateFilter);
			mLocale = getResources().getConfiguration().locale;

			// The calendar and the manager must both be set before fillBigAppWidget, which reads
			// them.
			sBigWidgetDayCalendar = Calendar.getInstance(mLocale);
			mAppWidgetManager = AppWidgetManager.getInstance(this);
			fillBigAppWidget();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mBigWidgetIds == null) {
			return;
		}

		// On a locale change, the shown day is rebuilt as a calendar for the new locale at the
		// same instant, and the widget is redrawn.
		Locale tempLocale = newConfig.locale;
		if (!tempLocale.equals(mLocale)) {
			Calendar temp = Calendar.getInstance(tempLocale);
			temp.setTimeInMillis(sBigWidgetDayCalendar.getTimeInMillis());
			sBigWidgetDayCalendar = (Calendar) temp.clone();

			mLocale = tempLocale;

			fillBigAppWidget();
		}

	}

	@Override
	public void onDestroy() {
		// Receivers were registered only in the Honeycomb branch of onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			unregisterReceiver(mReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			stopSelf();
			return START_NOT_STICKY;
		} else {

			// A sticky restart delivers a null intent. There is nothing to do then, because
			// onCreate has already drawn the widget.
			if (intent == null)
				return START_STICKY;

			if (mBigWidgetIds == null) {
				return START_STICKY;
			}

			String action = intent.getAction();

			// This action only ensures the service is running; the provider's update action
			// triggers a redraw.
			if (action.equals(ACTION_HELPER_SERVICE)) {
				// do nothing
			} else if (action.equals(mBigWidgetIds.getAppwidgetProviderAction())) {
				fillBigAppWidget();
			}

			return START_STICKY;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException(this.getClass() + " service not support remote binding");
	}

	/**
	 * Rebuilds and pushes the views of every placed instance, then forces the lists to reload.
	 * When today is shown, the cache is cleared first so that setInformationPanel can refill it,
	 * or leave it null on non-working days and days with no record ids. The panel must run before
	 * the click listeners, because setPlusButtonClick reads that cache. With no placed instances,
	 * the loop is skipped and only the cache clearing takes effect.
	 */
	private void fillBigAppWidget() {
		int[] ids = mAppWidgetManager.getAppWidgetIds(mBigWidgetIds.getComponent(this));

		if (AppwUtils.isIdenticalDay(Calendar.getInstance(), sBigWidgetDayCalendar)) {
			mSavedTodaySchedule = null;
		}

		for (int id : ids) {
			RemoteViews views = new RemoteViews(getPackageName(), mBigWidgetIds.getLayoutAppwidgetId());

			if (!mHelper.isWorkingDay(sBigWidgetDayCalendar.getTimeInMillis())) {
				setWorkingDayBigWidget(views, false);
			} else {
				setInformationPanel(views, id);
			}

			setButtonsClickListenersBigWidget(views);

			setTitleDayViewBigWidget(mContext, views);
			mLastSendedCalendar = Calendar.getInstance();
			mAppWidgetManager.updateAppWidget(id, views);
		}

		contentChanged();
	}

	/**
	 * Shows the list, loads every record of the shown day by id, and caches them if that day is
	 * today. The remote adapter intent carries the day's milliseconds and the widget id, so the
	 * list service knows which day to load.
	 */
	private void setInformationPanel(RemoteViews views, int appwId) {
		setWorkingDayBigWidget(views, true);

		List<ScheduleRecordInfo> infos = new ArrayList<ScheduleRecordInfo>();
		long[] ids = mHelper.getScheduleRecorsIdsForDay(sBigWidgetDayCalendar.getTimeInMillis());

		// With null ids the list stays empty and mSavedTodaySchedule is not set here.
		if (ids != null) {
			for (long id : ids) {
				infos.add(mHelper.getScheduleRecordInfo(id));
			}

			Calendar now = Calendar.getInstance();
			if (AppwUtils.isIdenticalDay(now, sBigWidgetDayCalendar)) {
				mSavedTodaySchedule = infos;
			}
		}

		Intent clickTemplate = new Intent("com.cyvevo.diary.appwidget.ACTION_CLICK_SCHEDULE_RECORD");
		clickTemplate.addCategory(Intent.CATEGORY_DEFAULT);
		clickTemplate.addCategory(Intent.CATEGORY_ALTERNATIVE);
		clickTemplate.setFlags(INTENT_DIARY_FLAGS);
		// Each row's fill-in intent is combined with this template. Request code 0 with
		// FLAG_UPDATE_CURRENT keeps one shared PendingIntent. The book button's fill-in intent
		// replaces the action and categories with its own.
		PendingIntent template = PendingIntent.getActivity(mContext, 0, clickTemplate,
				PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_ACTION | Intent.FILL_IN_CATEGORIES);
		views.setPendingIntentTemplate(mBigWidgetIds.getWorkId(), template);

		Intent scheduleIntent = new Intent(this, SheduleRecordsWidgetService.class);
		scheduleIntent.putExtra(EXTRA_BIGWIDGET_DAY_CALENDAR, sBigWidgetDayCalendar.getTimeInMillis());
		scheduleIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appwId);
		views.setRemoteAdapter(appwId, mBigWidgetIds.getWorkId(), scheduleIntent);
	}

	/**
	 * Chooses the record the plus button opens. A lesson in progress wins. Otherwise, at the first
	 * record that starts after now, it takes the record before it if one exists, else that later
	 * record. If every record has started, it takes the last one. For example, with lessons at
	 * 8:00–8:45 and 9:00–9:45: at 8:50 it picks the first lesson; at 7:30 the first lesson; at
	 * 18:00 the second. An empty cache falls back to the default intent.
	 */
	private void setPlusButtonClick(RemoteViews views) {
		if (mSavedTodaySchedule != null) {
			ScheduleRecordInfo exactly = null;
			ScheduleRecordInfo last = null;
			int compare = 0;

			Calendar now = Calendar.getInstance();
			Time nowTime = new Time(now);

			boolean in;
			for (ScheduleRecordInfo info : mSavedTodaySchedule) {
				in = AppwUtils.inInterval(info.lessonStart, info.lessonEnd, now);

				if (in) {
					exactly = info;
					break;
				}

				compare = info.lessonStart.compareTo(nowTime);

				if (compare <= 0) {
					last = info;
					continue;
				} else {
					if (last != null) {
						exactly = last;
						break;
					} else {
						exactly = info;
						break;
					}
				}
			}

			if (exactly == null && last == null) {
				setPlusButtonClickDefault(views);
				return;
			} else {
				if (exactly == null && last != null) {
					exactly = last;
				}
			}

			Intent intent = new Intent("com.cyvevo.diary.appwidget.ACTION_CLICK_SCHEDULE_RECORD_ADD_TASK");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			intent.setFlags(INTENT_DIARY_FLAGS);
			intent.setData(Uri.parse("custom:" + exactly.id));
			// This passes the current time, not the shown day. The default intent below passes the
			// shown day together with record id -1.
			intent.putExtra("extra_calendar", now.getTimeInMillis());
			views.setOnClickPendingIntent(mBigWidgetIds.getPlusButtonId(), PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		} else {
			setPlusButtonClickDefault(views);
		}
	}

	private void setPlusButtonClickDefault(RemoteViews views) {
		Intent intent = new Intent("com.cyvevo.diary.appwidget.ACTION_CLICK_SCHEDULE_RECORD_ADD_TASK");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		intent.setFlags(INTENT_DIARY_FLAGS);
		intent.setData(Uri.parse("custom:" + -1));
		intent.putExtra("extra_calendar", sBigWidgetDayCalendar.getTimeInMillis());
		views.setOnClickPendingIntent(mBigWidgetIds.getPlusButtonId(), PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * Wires the header, book, arrow and plus buttons. Because the header intent's data holds the
	 * shown day's milliseconds, each day gets its own PendingIntent even though flags are 0. The
	 * two arrow intents differ only in their data code, so they remain separate PendingIntents
	 * under request code 0.
	 */
	private void setButtonsClickListenersBigWidget(RemoteViews views) {
		// set onClickHeader
		Intent headerButtonClick = new Intent(ACTION_CLICK_HEADER);
		headerButtonClick.addCategory(Intent.CATEGORY_DEFAULT);
		headerButtonClick.setData(Uri.parse("time:" + sBigWidgetDayCalendar.getTimeInMillis()));

		PendingIntent headerClickPendingIntent = PendingIntent.getActivity(this, 0, headerButtonClick, 0);
		views.setOnClickPendingIntent(mBigWidgetIds.getTopHeaderButtonId(), headerClickPendingIntent);

		// set onClickBook
		Intent diaryMainIntent = new Intent(Intent.ACTION_MAIN, null);
		diaryMainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		diaryMainIntent.setClassName("ua.pelriRa.diary", "ua.pelriRa.diary.DiaryActivity");
		diaryMainIntent.setFlags(INTENT_DIARY_FLAGS);

		PendingIntent pendingDiaryActivityIntent = PendingIntent.getActivity(this, 0, diaryMainIntent, 0);
		views.setOnClickPendingIntent(mBigWidgetIds.getBookButtonId(), pendingDiaryActivityIntent);

		// set onLeftArrowClick Listener
		Intent leftArrowClick = new Intent(ACTION_CLICK_NAVIGATE);
		leftArrowClick.addCategory(Intent.CATEGORY_ALTERNATIVE);
		leftArrowClick.setData(Uri.parse("custom:" + EXTRA_NAVIGATE_CLICK_ARROW_LEFT));
		PendingIntent leftArrowPendingIntent = PendingIntent.getBroadcast(this, 0, leftArrowClick, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(mBigWidgetIds.getArrowLeftId(), leftArrowPendingIntent);

		// set onRightArrowClick Listener
		Intent rightArrowClick = new Intent(ACTION_CLICK_NAVIGATE);
		rightArrowClick.addCategory(Intent.CATEGORY_ALTERNATIVE);
		rightArrowClick.setData(Uri.parse("custom:" + EXTRA_NAVIGATE_CLICK_ARROW_RIGHT));
		PendingIntent rightArrowPendingIntent = PendingIntent.getBroadcast(this, 0, rightArrowClick, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(mBigWidgetIds.getArrowRightId(), rightArrowPendingIntent);

		// set OnClickPlusButton Listener
		setPlusButtonClick(views);
	}

	/**
	 * Shows the schedule list on working days. Otherwise it shows the image view instead: the
	 * month-dependent holiday drawable for holidays, and the weekend drawable for other days.
	 */
	private void setWorkingDayBigWidget(RemoteViews views, boolean work) {
		views.setViewVisibility(mBigWidgetIds.getWorkId(), work ? View.VISIBLE : View.GONE);

		if (work) {
			views.setViewVisibility(mBigWidgetIds.getHolidayWeekendId(), View.GONE);
		} else {
			views.setViewVisibility(mBigWidgetIds.getHolidayWeekendId(), View.VISIBLE);

			if (mHelper.isHoliday(sBigWidgetDayCalendar.getTimeInMillis())) {
				views.setImageViewResource(mBigWidgetIds.getHolidayWeekendId(), mBigWidgetIds.getHolidayDrawableId(sBigWidgetDayCalendar));
			} else {
				views.setImageViewResource(mBigWidgetIds.getHolidayWeekendId(), mBigWidgetIds.getWeekendDrawableId());
			}
		}
	}

	/**
	 * Formats the shown day with the pattern held in the date-format string resource.
	 */
	private void setTitleDayViewBigWidget(Context context, RemoteViews views) {
		CharSequence title = DateFormat.format(context.getString(mBigWidgetIds.getStringDateFormatterId()), sBigWidgetDayCalendar);

		views.setTextViewText(mBigWidgetIds.getTitleViewId(), title);
	}
}
