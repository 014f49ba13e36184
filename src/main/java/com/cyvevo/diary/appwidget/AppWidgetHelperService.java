/*
 * Keeps the big diary app widget drawn on devices older than Honeycomb, and stops itself at once
 * on newer ones. onCreate registers mReceiver for the minute tick, date change, content-change and
 * arrow-click broadcasts, and every redraw goes through fillBigAppWidget. fillBigAppWidget builds
 * one RemoteViews: either the lesson rows from setInformationPanel or the holiday/weekend image,
 * then the click targets and the date title, and pushes it to every DiaryBigAppWidgetProvider
 * instance. The shared state is the shown day (mBigWidgetDayCalendar), the vertical scroll offset,
 * the last schedule captured for today and the bitmaps generated during a redraw. Arrow clicks
 * come back as broadcasts whose data URI carries the arrow code, and they change the day or the
 * scroll before the next redraw.
 */
package com.cyvevo.diary.appwidget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RemoteViews;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ua.pelriRa.diary.AppwidgetDiaryHelper;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.types.DisciplineInfo;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordInfo;
import ua.pelriRa.diary.utils.Time;

/**
 * Started service with no binding. Its receiver and the system callbacks all funnel into
 * fillBigAppWidget, which reads and updates the fields below between redraws.
 */
public class AppWidgetHelperService extends Service
{
	private static final String     TAG                          = "AppWidgetHelperService";

	/**
	 * onStartCommand compares against this action, but only the separate update action leads to a
	 * redraw.
	 */
	public static final String      ACTION_HELPER_SERVICE        = "com.cyvevo.diary.appwidget.ACTION_HELPER_SERVICE";

	/** стрелочка слева **/
	public static final int         EXTRA_NAVIGATE_CLICK_ARROW_LEFT = 1 ;

	/** стрелочка справа **/
	public static final int         EXTRA_NAVIGATE_CLICK_ARROW_RIGHT = 2 ;

	/** стрелочка сверху **/
	public static final int         EXTRA_NAVIGATE_CLICK_ARROW_TOP = 3 ;

	/** стрелочка снизу **/
	public static final int			EXTRA_NAVIGATE_CLICK_ARROW_BOTTOM = 4 ;

	/**
	 * Index of the first lesson drawn in row one. setInformationPanel clamps it to 0..lessons-1
	 * before use, and left/right day changes reset it to 0.
	 */
	private int mVerticalShiftBigWidget = 0;  // сдвиг списка уроков, если пользователь нажимает вверх или вниз и уроков больше, чем помещается на экране
	/**
	 * Set by setInformationPanel to false when the last redraw showed a countdown. The tick
	 * handler then redraws once more after the lesson ends so that the countdown gets hidden.
	 */
	private boolean mCleanBigWidgetLeftTime =  true ; // чистить таймер до конца урока или нет

	/** нажатие на центральную часть 'Информационное табло'**/
	public static final String  ACTION_CLICK_HEADER = "com.cyvevo.diary.appwidget.ACTION_CLICK_HEADER_BIG_APPW";

	/** нажатие на кнопку перехода к след/пред дню **/
	public static final String	ACTION_CLICK_NAVIGATE = "com.cyvevo.diary.appwidget.ACTION_CLICK_NAVIGATE_BIG_APPW";

	/**
	 * Shared singleton holding the layout ids. Its ten lesson rows set the most lessons one screen
	 * can show.
	 */
	private RemoteViewsIds mBigWidgetIds = RemoteViewsIds.Instance();

	/**
	 * Day the widget currently shows. Arrows move it by whole days, and the date-change broadcast
	 * resets it to now. It stays null if onCreate returned early on Honeycomb or newer.
	 */
	private Calendar            mBigWidgetDayCalendar = null ;

	/** время последнего обновления  **/
	private Calendar            mLastSendedCalendar = null ;

	/**
	 * Holds the list only when the shown day is today. While other days are being browsed it keeps
	 * the last list captured for today, because fillBigAppWidget clears it only when today is
	 * shown.
	 */
	private List<ScheduleRecordInfo>	 mSavedTodaySchedule ; // хранится последнее расписание на сегодня
	private Context		        mContext;
	private AppwidgetDiaryHelper		  	mHelper;

	// бит маск для интента при открытии дневника
	private static int  INTENT_DIARY_FLAGS = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;

	private AppWidgetManager            mAppWidgetManager;
	/**
	 * Single receiver for the tick, date-change, content-change and navigation broadcasts. Every
	 * branch that changes state ends in a full redraw.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver ()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction () ;

			// On a day change the widget jumps back to today, even if the user was browsing
			// another day.
			if( action.equals(Intent.ACTION_DATE_CHANGED) )  // пришел широковещательный интент при смене дня
			{
				Calendar temp = Calendar.getInstance () ;
				mBigWidgetDayCalendar.setTimeInMillis ( temp.getTimeInMillis () );
				fillBigAppWidget () ;
			}
			else if( action.equals(Intent.ACTION_TIME_TICK) ) // пришел  широковещательный интент , каждую минуту посылаемый системой
			{

				Calendar temp = Calendar.getInstance () ;

				// mLastSendedCalendar is stamped on every redraw, so the first tick whose day
				// differs from it switches to the new day at 00:00. Without this the switch would
				// wait for the date-change broadcast.
				if( mLastSendedCalendar != null && !isIdenticalDay (temp,mLastSendedCalendar) ) // обновляем сразу в 00:00 а не в 00:01
				{
					mBigWidgetDayCalendar.setTimeInMillis ( temp.getTimeInMillis () );
					fillBigAppWidget () ;
				}
				else // иначе обновляем состояние виджета
				{
					// Ticks redraw only while today is on screen and a schedule for today was
					// captured. On non-working days that capture never happens, so the ticks leave
					// the widget alone.
					if( mSavedTodaySchedule != null && isIdenticalDay ( temp, mBigWidgetDayCalendar ) )
					{
						// Moves the shown instant to the current minute without changing the day.
						// The next redraw's header URI and extras then carry the current time.
						mBigWidgetDayCalendar.setTimeInMillis ( temp.getTimeInMillis () );

						// A countdown still on screen means mCleanBigWidgetLeftTime is false, so
						// the tick after a lesson ends still redraws and hides that countdown.
						if( isNowLesson () || !mCleanBigWidgetLeftTime )
						{
							// 	 если сейчас есть хоть 1 урок или контекст таймера еще не сброшен , нужно обновить
							fillBigAppWidget();
						}

					}
				}

			}
			else if( action.equals(ACTION_CLICK_NAVIGATE) )
			{
				// The arrow PendingIntents carry data such as "custom:2", so the scheme-specific
				// part is the arrow code, here 2 for right.
				final int extraNavigateInfo = Integer.parseInt ( intent.getData ().getSchemeSpecificPart () ) ;

				// Left and right move by one day and restart the scroll at the top. Up and down
				// only change the offset, which setInformationPanel clamps, so extra presses past
				// either end have no effect.
				switch (extraNavigateInfo)
				{
					case EXTRA_NAVIGATE_CLICK_ARROW_LEFT:
						mBigWidgetDayCalendar.add ( Calendar.DAY_OF_YEAR, -1 );
						mVerticalShiftBigWidget = 0 ;
						break;
					case EXTRA_NAVIGATE_CLICK_ARROW_RIGHT:
						mBigWidgetDayCalendar.add ( Calendar.DAY_OF_YEAR, 1 );
						mVerticalShiftBigWidget = 0 ;
						break;
					case EXTRA_NAVIGATE_CLICK_ARROW_TOP:
						mVerticalShiftBigWidget -- ;
						break;
					case EXTRA_NAVIGATE_CLICK_ARROW_BOTTOM:
						mVerticalShiftBigWidget ++ ;
						break;
					// An unknown code returns without redrawing.
					default:
						return;
				}

				fillBigAppWidget () ;
			}
			else if( action.equals("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT") )
			{
				// изменилось содержимое виджета
				fillBigAppWidget () ;
			}

		}
	};



	/**
	 *  Проверяет есть ли в данный момент урок , исходя из времени урока
	 *  @return  {@code true} если сейчас урок , или {@code false} если сейчас нет уроков
	 */
	private boolean isNowLesson ()
	{
		// Scans the captured list in order and stops at the first lesson whose interval contains
		// now. With no captured schedule the result is false.
		boolean find = false ;

		if( mSavedTodaySchedule != null )
		{
			final Calendar now = Calendar.getInstance ();

			for(ScheduleRecordInfo sri : mSavedTodaySchedule)
			{
				find = inInterval ( sri.lessonStart, sri.lessonEnd,now );
				if( find )
				{
					break;
				}
			}
		}

		return find;
	}

	/**
	 *  Проверяет есть ли {@code now} между {@code start} to {@code end}
	 *  @return {@code now} is between {@code start} and {@code end}
	 */
	private boolean	inInterval(Time start , Time end , Calendar now)
	{
		boolean ret = false ;

		// Turns the current Calendar into a Time, so both interval ends are compared against a
		// value of the same type through Time.compareTo.
		final Time time = new Time ( now );

		final int compareWithStart = start.compareTo ( time );
		final int compareWithEnd = end.compareTo ( time );

		// Both ends are inclusive. For a lesson from 08:00 to 08:45, a time of exactly 08:45 still
		// counts as inside.
		if( (compareWithStart == 0 || compareWithStart < 0) &&
			(compareWithEnd > 0 || compareWithEnd == 0) ) // время start <= time <= end
		{
			ret = true ;
		}

		return ret;
	}


	//////// on system call ////////

	@Override
	public void onCreate ()
	{
		/* начиная с Honeycomb этот сервис не нужен */
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
		{
			// Returning here leaves the receiver unregistered and every field null, which is why
			// onDestroy and onStartCommand repeat the same SDK check.
			stopSelf();
			return ;
		}



		mHelper = AppwidgetDiaryHelper.getInstance(this);
		// Keeps only the size bits of screenLayout. Large and xlarge screens enable the homework
		// smile icons in setInformationPanel.
		int screenLayout = getResources().getConfiguration().screenLayout;
		screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK ;
		sIsScreenLarge =
			(screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE ||
			 screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE );

		mContext = this ;

		// регистрируем ресивер: тикающие в системе часы, смена дня и изменение содержимого виджета

		IntentFilter iftick = new IntentFilter(Intent.ACTION_TIME_TICK);
		iftick.addAction ( Intent.ACTION_DATE_CHANGED );
		iftick.addAction ( "com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT" );
		registerReceiver(mReceiver, iftick);

		IntentFilter ifclickNavigate = new IntentFilter(AppWidgetHelperService.ACTION_CLICK_NAVIGATE);
		// Arrow broadcasts must match the ALTERNATIVE category and the "custom" data scheme. Both
		// are set on the intents built in setButtonsClickListenersBigWidget, so a change to either
		// side must be made to the other as well.
		ifclickNavigate.addCategory(Intent.CATEGORY_ALTERNATIVE);
		ifclickNavigate.addDataScheme("custom");
		registerReceiver(mReceiver,ifclickNavigate);


		// The day Calendar is created with the configuration locale. onConfigurationChanged
		// compares against mLocale to decide when to rebuild the Calendar.
		mLocale = this.getResources ().getConfiguration ().locale;
		mBigWidgetDayCalendar = Calendar.getInstance (mLocale) ;

		mAppWidgetManager = AppWidgetManager.getInstance( this );

		// The first draw happens here, after the helper, the Calendar and the widget manager all
		// exist, because fillBigAppWidget uses each of them.
		fillBigAppWidget();
	}

	private Locale mLocale = null ;
	@Override
	public void onConfigurationChanged ( Configuration newConfig )
	{
		super.onConfigurationChanged ( newConfig );
		/* Do it only when the locale is changed */
		Locale new_locale = newConfig.locale;
		// A new Calendar for the new locale gets the same instant, so the shown day is kept while
		// locale-dependent fields and the title format can change.
		if (!new_locale.equals(mLocale)){
			Calendar tmp_cal = Calendar.getInstance(new_locale);
			tmp_cal.setTimeInMillis(mBigWidgetDayCalendar.getTimeInMillis());
			mBigWidgetDayCalendar = (Calendar)tmp_cal.clone();
			mLocale = new_locale;
			fillBigAppWidget ();
		}
	}

	@Override
	public void onDestroy ()
	{
		// The receiver is registered only below Honeycomb, and unregistering an unregistered
		// receiver throws, so this check mirrors the one in onCreate.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB )
		{
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	public int onStartCommand ( Intent intent, int flags, int startId )
	{

		// при перезапуске системой интент может быть null
		String action = intent != null ? intent.getAction () : null ;

		// Only an explicit update action redraws. A restart with a null intent or any other action
		// leaves the current widget as it is.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
				&& action != null && !action.equals ( AppWidgetHelperService.ACTION_HELPER_SERVICE )
				&& action.equals("com.cyvevo.diary.appwidget.ACTION_UPDATE_BIG_APPW") )
		{
			fillBigAppWidget();
		}

		// START_STICKY asks the system to recreate the service after it is killed, and the
		// null-intent restart is handled above.
		return Service.START_STICKY;
	}


	@Override
	public IBinder onBind ( Intent intent )
	{
		// Started service only. Any bind attempt fails with this exception.
		throw new UnsupportedOperationException (
			this.getClass () + " service not support remote binding" );
	}

	//////////////////////////////////////////////////
	//////////////// drawing widget /////////////////
	////////////////////////////////////////////////

	private void fillBigAppWidget ()
	{
		// Every redraw builds a fresh RemoteViews and sets all rows, buttons and the title, then
		// replaces the whole widget with it.
		final RemoteViews views = new RemoteViews ( getPackageName (),R.layout.app_widget );
		if( isIdenticalDay ( Calendar.getInstance (), mBigWidgetDayCalendar ) )
		{
			// The captured schedule is cleared before each redraw of today. setInformationPanel
			// sets it again only on a working day, so it stays null on a weekend or holiday today.
			mSavedTodaySchedule = null ;
		}

		if( (!mHelper.isWorkingDay ( mBigWidgetDayCalendar.getTimeInMillis() )) )
		{
			setWorkingDayBigWidget ( views,false );
		}
		else
		{
			setInformationPanel ( views );
		}

		// This must run after the panel is filled. setPlusButtonClick reads mSavedTodaySchedule,
		// which setInformationPanel has just refreshed when today is shown.
		setButtonsClickListenersBigWidget ( views );
		setTitleDayViewBigWidget ( mContext, views );


		// The timestamp of this push is what the tick handler compares against to notice that
		// midnight has passed.
		mLastSendedCalendar = Calendar.getInstance () ;
		// One RemoteViews is sent to every placed instance of the big provider, so all copies show
		// the same day and scroll.
		int appWidgetIds[] = mAppWidgetManager
			.getAppWidgetIds(new ComponentName(mContext, DiaryBigAppWidgetProvider.class));
		mAppWidgetManager.updateAppWidget(appWidgetIds, views);

		// освобождаем сгенерированные картинки
		for(Bitmap bm : sGeneratedBigWidgetBitmaps)
		{
			bm.recycle();
		}
		sGeneratedBigWidgetBitmaps.clear ();
	}

	/**
	 * Start-time images created by setInformationPanel during the current redraw, kept so that
	 * fillBigAppWidget can recycle them afterwards.
	 */
	private static List<Bitmap> sGeneratedBigWidgetBitmaps = new ArrayList<Bitmap> ();


	/**
	 * Устанавливает информацию о расписании
	 * 	{@code views}
	 */
	private void setInformationPanel ( RemoteViews views )
	{
		setWorkingDayBigWidget ( views, true );

		// The schedule for the shown day. The size of this list drives the scroll clamping and the
		// number of rows filled.
		final List<ScheduleRecordInfo> infos = mHelper.getScheduleRecordsForDay(mBigWidgetDayCalendar.getTimeInMillis());
		final Calendar now = Calendar.getInstance () ;

		if( isIdenticalDay (now,mBigWidgetDayCalendar) )
		{
			mSavedTodaySchedule = infos ;
		}

		int infosSize = infos.size ();
		int maxLessonVisible = mBigWidgetIds.getLessonIds ().size ();  /** столько уроков можем видеть*/

		// Clamps the scroll offset. With 12 lessons and an offset of 15, the offset becomes 11 and
		// one row is filled. With no lessons the offset becomes -1, then 0 below, and no row is
		// filled.
		if( mVerticalShiftBigWidget >= infosSize )
		{
			mVerticalShiftBigWidget = infosSize - 1;
		}

		if( mVerticalShiftBigWidget < 0 )
		{
			mVerticalShiftBigWidget = 0 ;
		}

		int verticalShift = mVerticalShiftBigWidget ;
		// With 12 lessons, an offset of 5 and ten rows, min(7, 10) gives 7, so rows 1 to 7 show
		// lessons 6 to 12 and rows 8 to 10 are hidden by the final loop.
		int numNeedFilled = Math.min ( infosSize - verticalShift, maxLessonVisible ); // считаем сколько уроков нужно обновить на экране
		int i = 0 ;

		boolean findinInterval = false ;
		for(; i < numNeedFilled; i++)
		{

			final RemoteViewsIds.LessonIds lessonIds = mBigWidgetIds.getLessonIds ().get ( i );
			views.setViewVisibility ( lessonIds.wrapperLessonId, View.VISIBLE );
			final ScheduleRecordInfo scheduleRecordInfo = infos.get (i + verticalShift );

			/*** время **/
			String startTime = scheduleRecordInfo.lessonStart.toString ();
			// Drops one leading zero from the start time, so "08:30" is drawn as "8:30".
			if( startTime.startsWith ( "0" ) )
			{
				startTime = startTime.substring (1);
			}

			// A new bitmap is created for each row and recorded in sGeneratedBigWidgetBitmaps so
			// that the redraw can free it.
			final Bitmap bmStartTime = AppwUtils.generateTimeStartLessonBitmap ( startTime,
				this );

			views.setImageViewBitmap ( lessonIds.lessonStartTimerId, bmStartTime ) ;
			sGeneratedBigWidgetBitmaps.add ( bmStartTime );


			// если сейчас идет урок , нужно показать время до конца урока
			// текущего дня && попадает на промежуток между start and end
			final boolean identicalDay = isIdenticalDay ( mBigWidgetDayCalendar ,now );

			// Only the first lesson in the visible rows that contains now gets a countdown. Once
			// findinInterval is true, later rows skip the test and hide their timer.
			if( !findinInterval && identicalDay )
			{
				findinInterval = inInterval ( scheduleRecordInfo.lessonStart, scheduleRecordInfo.lessonEnd, now ) ;

				if( findinInterval )
				{
					views.setViewVisibility ( lessonIds.wrapperTimerLessonId, View.VISIBLE );

					// время до конца урока
					final Time nowTime = new Time ( now );
					// The remaining amount is the raw difference of the two Time.getTime values,
					// formatted into the resource string.
					final String diff = "" + (scheduleRecordInfo.lessonEnd.getTime () - nowTime.getTime ()); // кол-во минут до конца урока

					final String leftTime = getString (R.string.appw_left_time_value_str, diff);
					views.setTextViewText ( lessonIds.lessonLeftTimerId, leftTime );
				}
				else
				{
					views.setViewVisibility ( lessonIds.wrapperTimerLessonId, View.GONE );
				}
			}
			else
			{
				views.setViewVisibility ( lessonIds.wrapperTimerLessonId, View.GONE );
			}

			final DisciplineInfo di = mHelper.getDisciplineInfo ( scheduleRecordInfo.disciplineId );
			final HomeworkInfo hi = mHelper.getHomeworkInfo ( scheduleRecordInfo,mBigWidgetDayCalendar.getTimeInMillis() );

			// состояние домашнего задания
			if( hi != null )  // null, если задания нет
			{
				views.setViewVisibility ( lessonIds.lessonTaskId, View.VISIBLE );
				views.setTextViewText ( lessonIds.lessonTaskId, hi.comments );

				if( sIsScreenLarge )
				{
					if( hi.state == HomeworkInfo.State.Done )
					{
						views.setImageViewResource ( lessonIds.smileId, R.drawable.appw_smile1 );
					}
					else
					{
						views.setImageViewResource ( lessonIds.smileId, R.drawable.appw_smile2 );
					}
				}
			}
			else
			{
				views.setViewVisibility ( lessonIds.lessonTaskId,View.GONE );
				if( sIsScreenLarge )
				{
					views.setImageViewResource  ( lessonIds.smileId, R.drawable.appw_smile1 );
				}

			}

			/*** discipline name ***/

			views.setTextViewText ( lessonIds.lessonNameId, di.name + " ("  + scheduleRecordInfo.type.toString (mContext) + ")" );

			// если урок сегодняшнего дня уже окончился , то нужно изменить цвет

			if(scheduleRecordInfo.lessonEnd.compareTo ( new Time(now) ) < 0 && identicalDay )
			{
				views.setTextColor ( lessonIds.lessonNameId, Color.parseColor ( "#8ab18d" ) );
			}
			else
			{
				views.setTextColor ( lessonIds.lessonNameId, Color.WHITE );
			}


			// закладка
			setBook( lessonIds.bookId ,views,di,hi) ;


			{
				final Intent clickScheduleRecordIntent = new Intent( "com.cyvevo.diary.appwidget.ACTION_CLICK_SCHEDULE_RECORD" );
				clickScheduleRecordIntent.addCategory(Intent.CATEGORY_DEFAULT);
				clickScheduleRecordIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
				clickScheduleRecordIntent.setFlags(INTENT_DIARY_FLAGS);
				// The record id in the data URI keeps each row's PendingIntent distinct, because
				// Intent.filterEquals ignores extras. FLAG_UPDATE_CURRENT then refreshes the day
				// extra on each redraw.
				clickScheduleRecordIntent.setData(Uri.parse("custom:" + scheduleRecordInfo.id));
				clickScheduleRecordIntent.putExtra ( "extra_calendar", mBigWidgetDayCalendar.getTimeInMillis () );
				final PendingIntent editScheduleRecord = PendingIntent.getActivity(this, 0,
					clickScheduleRecordIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent ( lessonIds.centralButtonId, editScheduleRecord );
			}
		}

		// Stores whether no countdown was drawn in this pass. The tick handler reads this to
		// decide whether a redraw is still needed after the lesson ends.
		mCleanBigWidgetLeftTime = !findinInterval;

		// если осталось свободное пр-во убираем лишние строчки
		for(; i < maxLessonVisible; i++)
		{
			// INVISIBLE rather than GONE, so unused rows keep their space in the layout.
			views.setViewVisibility(mBigWidgetIds.getLessonIds().get(i).wrapperLessonId, View.INVISIBLE);
		}
	}



	/**
	 * Looks for a book file in this order: the homework path, the homework book id, the discipline
	 * paths, then the discipline ids. The first file that exists wins, and ids count only when
	 * greater than zero. With no match the icon becomes invisible and gets no click handler.
	 */
	private void setBook ( int viewId , RemoteViews views , DisciplineInfo discipline, HomeworkInfo homework)
	{
		String bookPath = null ;
		boolean find = false ;

		if( homework != null )
		{
			bookPath = homework.bookPath ;
			find = isBookExist ( bookPath );
			if( !find )
			{
				if( homework.bookId > 0 ) // find book by id
				{
					bookPath = mHelper.getBookPath ( homework.bookId ) ;
					find = isBookExist ( bookPath );
				}
			}
		}



		if( !find )
		{
			if( discipline.bookPaths != null ) // find by discipline saved book path
			{
				for(String bookPathIter : discipline.bookPaths)
				{
					find = isBookExist ( bookPathIter );
					if( find )
					{
						bookPath = bookPathIter ;
						break ;
					}
				}
			}


			if( !find && discipline.booksIds != null ) // find by discipline saved ids
			{
				for(Long id : discipline.booksIds)
				{
					if( id > 0 )
					{
						bookPath = mHelper.getBookPath ( id ) ;
						find = isBookExist ( bookPath );
						if( find )
						{
							break;
						}
					}
				}
			}

		}


		if( find )
		{
			views.setOnClickPendingIntent ( viewId, getPendingIntentClickBook( bookPath ) ) ;
		}

		views.setViewVisibility ( viewId, find ? View.VISIBLE : View.INVISIBLE );
	}

	// существует ли книга по данному пути
	private boolean	isBookExist(String bookPath)
	{
		// Empty or null paths count as missing, so a helper lookup that returns null does not
		// reach the File constructor.
		if( !TextUtils.isEmpty (bookPath) )
		{

			File bookFile = new File ( bookPath );
			return bookFile.exists ();
		}

		return false ;
	}


	private PendingIntent getPendingIntentClickBook (String bookPath)
	{
		final File bookFile = new File( bookPath ) ;

		final Intent bookIntent = new Intent ( Intent.ACTION_VIEW );
		bookIntent.addCategory ( Intent.CATEGORY_DEFAULT );

		// Takes the text after the last dot as the extension, e.g. "pdf" from
		// "/sdcard/books/a.pdf". A path with no dot yields the whole path, which usually has no
		// MIME type.
		final String extension = bookPath.substring ( bookPath.lastIndexOf ( '.' ) + 1, bookPath.length () );
		final String mime = MimeTypeMap.getSingleton ()
				.getMimeTypeFromExtension ( extension ) ;
		final Uri    uri  = Uri.fromFile( bookFile ) ;
		// Without a known MIME type only the file URI is set, and the system resolves the viewer
		// from the URI alone.
		if( TextUtils.isEmpty(mime) )
		{
			bookIntent.setData( uri ) ;
		}
		else
		{
			bookIntent.setDataAndType( uri, mime ) ;
		}

		// PendingIntents for different books stay separate through their different file URIs, even
		// though all of them use request code 0.
		final PendingIntent bookClickIntent = PendingIntent.getActivity(this, 0,bookIntent,0);

		return bookClickIntent ;
	}

	/**
	 * Picks the lesson that the plus button will add homework to. When no schedule for today was
	 * captured, or the list is empty, it falls back to a task not tied to any lesson.
	 */
	private void setPlusButtonClick(RemoteViews rem)
	{
		if( mSavedTodaySchedule != null )
		{
			final Calendar now = Calendar.getInstance ();
			final Time nowTime = new Time (now);
			ScheduleRecordInfo exactly = null ;
			ScheduleRecordInfo last = null ;

			// Traced for lessons 08:00–08:45 and 09:00–09:45. At 08:20 the first lesson is picked.
			// At 08:50 the previous lesson is picked. At 07:00 the first upcoming lesson is
			// picked. At 10:00 the loop ends with last set to the second lesson, which is chosen
			// below.
			for (ScheduleRecordInfo sri : mSavedTodaySchedule)
			{
				boolean in = inInterval ( sri.lessonStart, sri.lessonEnd, now );

				if( in )
				{
					exactly = sri ;
					break;
				}

				final int compare = sri.lessonStart.compareTo(nowTime);
				if(compare <= 0)
				{
					last = sri ;
				}
				else
				{
					exactly = last != null ? last : sri ;
					break ;
				}
			}

			// определен урок , к которому можно привязать ДЗ
			if( exactly != null || last != null )
			{
				if( exactly == null && last != null )
				{
					exactly = last ;
				}

				final Intent intent = new Intent("com.cyvevo.diary.appwidget.ACTION_CLICK_SCHEDULE_RECORD_ADD_TASK");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
				intent.setFlags(INTENT_DIARY_FLAGS);
				intent.setData(Uri.parse("custom:" + exactly.id));
				// The day extra here is the current time, while the default handler below sends
				// the shown day.
				intent.putExtra("extra_calendar", now.getTimeInMillis());
				rem.setOnClickPendingIntent(mBigWidgetIds.getPlusButtonId(), PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

				return ;
			}
			else // не найден урок, к которому можно добавить задание
			{
				setPlusButtonClickDefault(rem);
				return ;
			}
		}
		else
		{
			setPlusButtonClickDefault(rem);
		}
	}

	/** урок не найден: добавление задания без привязки к уроку */
	private void setPlusButtonClickDefault(RemoteViews rem)
	{
		final Intent intent = new Intent(
				"com.cyvevo.diary.appwidget.ACTION_CLICK_SCHEDULE_RECORD_ADD_TASK");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		intent.setFlags(INTENT_DIARY_FLAGS);
		// The id -1 in the data marks a task without a lesson, and the day extra is the day being
		// shown.
		intent.setData(Uri.parse("custom:-1"));
		intent.putExtra("extra_calendar", mBigWidgetDayCalendar.getTimeInMillis());
		rem.setOnClickPendingIntent(mBigWidgetIds.getPlusButtonId(),
				PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 *  Сравнивает даты по дню года
	 *  @return {@code true}, если день года совпадает
	 */
	private boolean isIdenticalDay (Calendar calendar , Calendar lastSendedCalendar)
	{
		// Only DAY_OF_YEAR is compared; the year is not consulted.
		return calendar.get(Calendar.DAY_OF_YEAR) == lastSendedCalendar.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Устанавливает слушатели на события нажатия
	 * @param rem
	 */
	private void setButtonsClickListenersBigWidget(RemoteViews rem)
	{

		/** нажатие на центральную кнопку заголовка **/
		final Intent headerButtonClick = new Intent( ACTION_CLICK_HEADER );
		headerButtonClick.addCategory(Intent.CATEGORY_DEFAULT);
		// The shown day's millis travel in a "time:" data URI, not in an extra, and this header
		// PendingIntent is created with flags 0.
		headerButtonClick.setData(Uri.parse("time:"+mBigWidgetDayCalendar.getTimeInMillis ()));
		final PendingIntent headerClickPendingIntent = PendingIntent.getActivity(this, 0,
				headerButtonClick, 0);
		rem.setOnClickPendingIntent ( mBigWidgetIds.getTopHeaderButtonId(), headerClickPendingIntent );


		///////////// big book button ///////////////////////

		// запуск дневника
		final Intent   diaryMainIntent = new Intent(Intent.ACTION_MAIN, null);
		diaryMainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Opens the main diary activity by an explicit package and class name, with the same task
		// flags as the lesson clicks.
		diaryMainIntent.setClassName("ua.pelriRa.diary", "ua.pelriRa.diary.DiaryActivity");
		diaryMainIntent.setFlags(INTENT_DIARY_FLAGS);

		final PendingIntent pendingDiaryActivityIntent = PendingIntent.getActivity(this, 0,
				diaryMainIntent, 0);
		rem.setOnClickPendingIntent(mBigWidgetIds.getBookButtonId(),
				pendingDiaryActivityIntent);


		////////// big arrows click /////////////:
		{
			// The four arrow blocks differ only in the code in the "custom:" URI. That difference
			// keeps their broadcast PendingIntents apart, and it is what the receiver parses to
			// pick the arrow.
			final Intent leftArrowClick = new Intent ( ACTION_CLICK_NAVIGATE );
			leftArrowClick.addCategory ( Intent.CATEGORY_ALTERNATIVE );
			leftArrowClick.setData ( Uri.parse ( "custom:" + EXTRA_NAVIGATE_CLICK_ARROW_LEFT ) );
			final PendingIntent leftArrowPendingIntent = PendingIntent.getBroadcast ( this, 0,
					leftArrowClick, PendingIntent.FLAG_UPDATE_CURRENT );
			rem.setOnClickPendingIntent ( mBigWidgetIds.getArrowLeftId(), leftArrowPendingIntent );
		}

		{
			final Intent rightArrowClick = new Intent ( ACTION_CLICK_NAVIGATE );
			rightArrowClick.addCategory ( Intent.CATEGORY_ALTERNATIVE );
			rightArrowClick.setData ( Uri.parse ( "custom:" + EXTRA_NAVIGATE_CLICK_ARROW_RIGHT ) );
			final PendingIntent rightArrowPendingIntent = PendingIntent.getBroadcast ( this, 0,
					rightArrowClick, PendingIntent.FLAG_UPDATE_CURRENT );
			rem.setOnClickPendingIntent ( mBigWidgetIds.getArrowRightId(), rightArrowPendingIntent );
		}

		{
			final Intent topArrowClick = new Intent ( ACTION_CLICK_NAVIGATE );
			topArrowClick.addCategory ( Intent.CATEGORY_ALTERNATIVE );
			topArrowClick.setData ( Uri.parse ( "custom:" + EXTRA_NAVIGATE_CLICK_ARROW_TOP ) );
			final PendingIntent topArrowPendingIntent = PendingIntent.getBroadcast ( this, 0,
					topArrowClick, PendingIntent.FLAG_UPDATE_CURRENT );
			rem.setOnClickPendingIntent ( mBigWidgetIds.getArrowTopId(), topArrowPendingIntent );
		}

		{
			final Intent bottomArrowClick = new Intent ( ACTION_CLICK_NAVIGATE );
			bottomArrowClick.addCategory ( Intent.CATEGORY_ALTERNATIVE );
			bottomArrowClick.setData ( Uri.parse ( "custom:" + EXTRA_NAVIGATE_CLICK_ARROW_BOTTOM ) );
			final PendingIntent bottomArrowPendingIntent = PendingIntent.getBroadcast ( this, 0,
					bottomArrowClick, PendingIntent.FLAG_UPDATE_CURRENT );
			rem.setOnClickPendingIntent ( mBigWidgetIds.getArrowBottomtId(), bottomArrowPendingIntent );
		}

		setPlusButtonClick(rem);
	}


	////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////

	/** Заголовок с датой дня **/
	private void setTitleDayViewBigWidget(Context context , RemoteViews rem)
	{
	    // The date pattern comes from a string resource and is applied to the shown day, so
	    // translations control the header format.
	    CharSequence title = DateFormat.format(context.getString(R.string.appw_date_format_header_str),
	    		mBigWidgetDayCalendar);
	    rem.setTextViewText(mBigWidgetIds.getTitleViewId(), title);
	}


	/** рабочий день или выходной/каникулы **/
	private void setWorkingDayBigWidget (RemoteViews rem,boolean isWorkingDay )
	{
		// On non-working days the lesson panel and the up and down arrows are hidden, while the
		// left and right arrows stay so other days can still be reached.
		rem.setViewVisibility ( mBigWidgetIds.getWorkId (), isWorkingDay ? View.VISIBLE : View.GONE ) ;

		rem.setViewVisibility(mBigWidgetIds.getArrowBottomtId(), isWorkingDay ? View.VISIBLE : View.GONE);
		rem.setViewVisibility ( mBigWidgetIds.getArrowTopId(), isWorkingDay ? View.VISIBLE : View.GONE );

		if (isWorkingDay)
		{
			rem.setViewVisibility (mBigWidgetIds.getHolidayWeekendId(), View.GONE);
		}
		else {
			rem.setViewVisibility (mBigWidgetIds.getHolidayWeekendId(), View.VISIBLE);
			// Holidays in June, July or August use the summer image, and other holidays use the
			// general one. Non-working days that are not holidays show the weekend image.
			if (mHelper.isHoliday(mBigWidgetDayCalendar.getTimeInMillis())) {
				int summer[] = { Calendar.JUNE, Calendar.JULY, Calendar.AUGUST };
				boolean is_summer = false;
				int id;
				int month = mBigWidgetDayCalendar.get(Calendar.MONTH);
				for(int smon : summer)
					if (smon == month) {
						is_summer = true;
						break;
					}
				if (is_summer)
					id = R.drawable.appw_holiday_summer;
				else
					id = R.drawable.appw_holiday;
				rem.setImageViewResource(mBigWidgetIds.getHolidayWeekendId(), id);
			} else
				rem.setImageViewResource(mBigWidgetIds.getHolidayWeekendId(), R.drawable.appw_weekend);
		}
	}


	//////////////////////////////////////////////////
	////////////////////////////////////////////////
	/////////////////////////////////////////////////;

	static private boolean sIsScreenLarge ;

	/**
	 * работаем только с виджетами которые разработаны на основе {@link
	 * AppWidgetHelperService} !!! например {@link DiaryBigAppWidgetProvider}
	 *
	 * <p>Хранилище айдишников , для установки нужных атрибутов текста и видимости к нему
	 * Описывает позиция {@code RemoteViews} , ид id
	 */
	public static  class RemoteViewsIds
	{
		/**
		 * Built when the class loads, so the ten lesson rows are ready before the first redraw
		 * asks for them.
		 */
		private static RemoteViewsIds sRemoteViewsIds = new RemoteViewsIds () ;

		public static RemoteViewsIds Instance()
		{
			return sRemoteViewsIds ;
		}
		private RemoteViewsIds ()
		{
			fillIds ();
		}


		public static class LessonIds
		{

			public int wrapperLessonId ;
			public int wrapperTimerLessonId ;
			public int lessonStartTimerId ;
			public int lessonLeftTimerId ;
			public int centralButtonId ;
			public int lessonNameId ;
			public int lessonTaskId ;
			public int bookId ;
			public int smileId ;
		}

		/**
		 * Rows are stored in layout order 1 to 10, and row i in the list is drawn with the lesson
		 * at index i plus the scroll offset.
		 */
		private ArrayList<LessonIds>		    mLessonIds = new ArrayList<LessonIds> ();

		public List<LessonIds> getLessonIds()
		{
			return this.mLessonIds ;
		}

		/** заголовок с датой **/
		public int getTitleViewId()
		{
			return R.id.appw_header_text_id;
		}

		/** левая стрелка **/
		public int getArrowLeftId()
		{
			return R.id.appw_arrow_left_id;
		}

		/** правая стрелка **/
		public int getArrowRightId()
		{
			return R.id.appw_arrow_right_id;
		}

		/** верхняя стрелка **/
		public int getArrowTopId()
		{
			return R.id.appw_arrow_top_id;
		}

		/** нижняя стрелка **/
		public int getArrowBottomtId()
		{
			return R.id.appw_arrow_bottom_id;
		}


		/**
		 *  кнопка "плюс"
		 *   <p>для добавления на сегодня ДЗ
		 */
		public int getPlusButtonId()
		{
			return R.id.appw_plus_but_id;
		}

		/**
		 *  кнопка для открытия дневника
		 */
		public int getBookButtonId()
		{
			return R.id.appw_diary_book_id;
		}

		/**
		 * центральная кнопка заголовка
		 * <p> на ней изображено информационное табло
		 */
		public int getTopHeaderButtonId()
		{
			return R.id.appw_header_button;
		}

		/**  панель рабочего дня */
		public int getWorkId()
		{
			return R.id.appw_work_id;
		}

		public int getHolidayWeekendId()
		{
			return R.id.appw_holiday_id;
		}

		private void fillIds()
		{
			fillLessonsIds ();
		}
		private void fillLessonsIds()
		{
			// Each block creates a new LessonIds, so the list never holds the same object twice.
			// Adding a row also needs matching ids in the layout, and it raises how many lessons
			// fit on one screen.
			LessonIds initIds = new LessonIds () ;

			// 1
			{

				initIds.wrapperLessonId       = R.id.appw_info_wrapper1_id;
				initIds.wrapperTimerLessonId  = R.id.appw_clock_wrapper1_id;
				initIds.lessonStartTimerId    = R.id.appw_lesson_start1_id;
				initIds.lessonLeftTimerId     = R.id.appw_timer1_id;
				initIds.centralButtonId      = R.id.appw_lesson_info_wrapper1_id;
				initIds.lessonNameId    = R.id.appw_lesson_name_text1_id;
				initIds.lessonTaskId    = R.id.appw_lesson_task1_id;
				initIds.bookId   = R.id.appw_book1_id;
				initIds.smileId  = R.id.appw_smile1_id;
				mLessonIds.add ( initIds );
			}

			// 2
			{
				initIds = new LessonIds () ;
				initIds.wrapperLessonId       = R.id.appw_info_wrapper2_id;
				initIds.wrapperTimerLessonId  = R.id.appw_clock_wrapper2_id;
				initIds.lessonStartTimerId    = R.id.appw_lesson_start2_id;
				initIds.lessonLeftTimerId     = R.id.appw_timer2_id;
				initIds.centralButtonId      = R.id.appw_lesson_info_wrapper2_id;
				initIds.lessonNameId    = R.id.appw_lesson_name_text2_id;
				initIds.lessonTaskId    = R.id.appw_lesson_task2_id;
				initIds.bookId   = R.id.appw_book2_id;
				initIds.smileId  = R.id.appw_smile2_id;
				mLessonIds.add ( initIds );
			}

			// 3
			{
				initIds = new LessonIds () ;
				initIds.wrapperLessonId       = R.id.appw_info_wrapper3_id;
				initIds.wrapperTimerLessonId  = R.id.appw_clock_wrapper3_id;
				initIds.lessonStartTimerId    = R.id.appw_lesson_start3_id;
				initIds.lessonLeftTimerId     = R.id.appw_timer3_id;
				initIds.centralButtonId      = R.id.appw_lesson_info_wrapper3_id;
				initIds.lessonNameId    = R.id.appw_lesson_name_text3_id;
				initIds.lessonTaskId    = R.id.appw_lesson_task3_id;
				initIds.bookId   = R.id.appw_book3_id;
				initIds.smileId  = R.id.appw_smile3_id;
				mLessonIds.add ( initIds );
			}

			// 4
			{
				initIds = new LessonIds () ;
				initIds.wrapperLessonId       = R.id.appw_info_wrapper4_id;
				initIds.wrapperTimerLessonId  = R.id.appw_clock_wrapper4_id;
				initIds.lessonStartTimerId    = R.id.appw_lesson_start4_id;
				initIds.lessonLeftTimerId     = R.id.appw_timer4_id;
				initIds.centralButtonId      = R.id.appw_lesson_info_wrapper4_id;
				initIds.lessonNameId    = R.id.appw_lesson_name_text4_id;
				initIds.lessonTaskId    = R.id.appw_lesson_task4_id;
				initIds.bookId   = R.id.appw_book4_id;
				initIds.smileId  = R.id.appw_smile4_id;
				mLessonIds.add ( initIds );
			}

			// 5
			{
				initIds = new LessonIds () ;
				initIds.wrapperLessonId       = R.id.appw_info_wrapper5_id;
				initIds.wrapperTimerLessonId  = R.id.appw_clock_wrapper5_id;
				initIds.lessonStartTimerId    = R.id.appw_lesson_start5_id;
				initIds.lessonLeftTimerId     = R.id.appw_timer5_id;
				initIds.centralButtonId      = R.id.appw_lesson_info_wrapper5_id;
				initIds.lessonNameId    = R.id.appw_lesson_name_text5_id;
				initIds.lessonTaskId    = R.id.appw_lesson_task5_id;
				initIds.bookId   = R.id.appw_book5_id;
				initIds.smileId  = R.id.appw_smile5_id;
				mLessonIds.add ( initIds );
			}

			// 6
			{
				initIds = new LessonIds () ;
				initIds.wrapperLessonId       = R.id.appw_info_wrapper6_id;
				initIds.wrapperTimerLessonId  = R.id.appw_clock_wrapper6_id;
				initIds.lessonStartTimerId    = R.id.appw_lesson_start6_id;
				initIds.lessonLeftTimerId     = R.id.appw_timer6_id;
				initIds.centralButtonId      = R.id.appw_lesson_info_wrapper6_id;
				initIds.lessonNameId    = R.id.appw_lesson_name_text6_id;
				initIds.lessonTaskId    = R.id.appw_lesson_task6_id;
				initIds.bookId   = R.id.appw_book6_id;
				initIds.smileId  = R.id.appw_smile6_id;
				mLessonIds.add ( initIds );
			}

			// 7
			{
				initIds = new LessonIds () ;
				initIds.wrapperLessonId       = R.id.appw_info_wrapper7_id;
				initIds.wrapperTimerLessonId  = R.id.appw_clock_wrapper7_id;
				initIds.lessonStartTimerId    = R.id.appw_lesson_start7_id;
				initIds.lessonLeftTimerId     = R.id.appw_timer7_id;
				initIds.centralButtonId      = R.id.appw_lesson_info_wrapper7_id;
				initIds.lessonNameId    = R.id.appw_lesson_name_text7_id;
				initIds.lessonTaskId    = R.id.appw_lesson_task7_id;
				initIds.bookId   = R.id.appw_book7_id;
				initIds.smileId  = R.id.appw_smile7_id;
				mLessonIds.add ( initIds );
			}

			// 8
			{
				initIds = new LessonIds () ;
				initIds.wrapperLessonId       = R.id.appw_info_wrapper8_id;
				initIds.wrapperTimerLessonId  = R.id.appw_clock_wrapper8_id;
				initIds.lessonStartTimerId    = R.id.appw_lesson_start8_id;
				initIds.lessonLeftTimerId     = R.id.appw_timer8_id;
				initIds.centralButtonId      = R.id.appw_lesson_info_wrapper8_id;
				initIds.lessonNameId    = R.id.appw_lesson_name_text8_id;
				initIds.lessonTaskId    = R.id.appw_lesson_task8_id;
				initIds.bookId   = R.id.appw_book8_id;
				initIds.smileId  = R.id.appw_smile8_id;
				mLessonIds.add ( initIds );
			}

			// 9
			{
				initIds = new LessonIds () ;
				initIds.wrapperLessonId       = R.id.appw_info_wrapper9_id;
				initIds.wrapperTimerLessonId  = R.id.appw_clock_wrapper9_id;
				initIds.lessonStartTimerId    = R.id.appw_lesson_start9_id;
				initIds.lessonLeftTimerId     = R.id.appw_timer9_id;
				initIds.centralButtonId      = R.id.appw_lesson_info_wrapper9_id;
				initIds.lessonNameId    = R.id.appw_lesson_name_text9_id;
				initIds.lessonTaskId    = R.id.appw_lesson_task9_id;
				initIds.bookId   = R.id.appw_book9_id;
				initIds.smileId  = R.id.appw_smile9_id;
				mLessonIds.add ( initIds );
			}

			// 10
			{
				initIds = new LessonIds () ;
				initIds.wrapperLessonId       = R.id.appw_info_wrapper10_id;
				initIds.wrapperTimerLessonId  = R.id.appw_clock_wrapper10_id;
				initIds.lessonStartTimerId    = R.id.appw_lesson_start10_id;
				initIds.lessonLeftTimerId     = R.id.appw_timer10_id;
				initIds.centralButtonId      = R.id.appw_lesson_info_wrapper10_id;
				initIds.lessonNameId    = R.id.appw_lesson_name_text10_id;
				initIds.lessonTaskId    = R.id.appw_lesson_task10_id;
				initIds.bookId   = R.id.appw_book10_id;
				initIds.smileId  = R.id.appw_smile10_id;
				mLessonIds.add ( initIds );
			}
		}
	}

}
