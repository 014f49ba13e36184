/*
 * Feeds a collection app widget with one row per schedule record (lesson) of a chosen day. The
 * factory loads that day's record ids from AppwidgetDiaryHelper when it is built and again in
 * onDataSetChanged. getViewAt then builds each row: a start-time image, remaining time when the
 * lesson is running today, homework text and icon, a coloured lesson name, a book button and a
 * click fill-in intent. Start-time bitmaps go into a static list shared by all factories, which
 * onGetViewFactory recycles in full, and into a per-row map that recycles a row's old bitmap when
 * the row is drawn again. The screen-size flag is set in onCreate and read while rows are built.
 */
package com.cyvevo.diary.appwidget.honeycomb;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.cyvevo.diary.appwidget.AppwidgetIdsImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ua.pelriRa.diary.AppwidgetDiaryHelper;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.types.DisciplineInfo;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordInfo;
import ua.pelriRa.diary.utils.Time;

@SuppressLint("NewApi")
@TargetApi(value = 11)
public class SheduleRecordsWidgetService extends RemoteViewsService {
	private static String TAG = "AppWidgetHelperService";
	/**
	 * Bitmaps handed to list rows. They are kept statically so the row's next render or the next
	 * onGetViewFactory can recycle them.
	 */
	private static List<Bitmap> sGeneratedBigWidgetBitmaps = new ArrayList<Bitmap>();
	
	/**
	 * Decides whether rows get a smile icon; it is static, so every factory reads the value from
	 * the last onCreate.
	 */
	private static boolean sIsScreenLarge = false;

	private AppwidgetIdsImpl mBigWidgetIds = new AppwidgetIdsImpl();

	@Override
	public void onCreate() {
		// Masking keeps only the size bits of screenLayout, dropping the other flags packed into
		// the same int.
		int screenLayout = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		sIsScreenLarge = ( (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE)
		|| (screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE));
	}

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// The same lock guards row rendering, so recycling here cannot overlap a row adding its
		// bitmap; bitmaps handed to rows of earlier factories become unusable after this.
		synchronized (sGeneratedBigWidgetBitmaps) {
			for (Bitmap bm : sGeneratedBigWidgetBitmaps) {
				bm.recycle();
			}
			sGeneratedBigWidgetBitmaps.clear();
		}

		return new ScheduleRecordsRemoteViewsFactory(getApplicationContext(),
				intent);
	}

	class ScheduleRecordsRemoteViewsFactory implements RemoteViewsFactory {
		/*
		 * list of schedule record ids which we want to show on Honeycomb big
		 * widget list view
		 */
		private long[] mInfosIds;
		/**
		 * The day whose lessons are listed: the constructor takes it from an intent extra, and
		 * onDataSetChanged replaces it with the service's shown time.
		 */
		private Calendar mBigWidgetDayCalendar;
		private Context mContext = null;
		/* start time bitmap last handed to each row position */
		private final SparseArray<Bitmap> mRowBitmaps = new SparseArray<Bitmap>();

		ScheduleRecordsRemoteViewsFactory(Context context, Intent intent) {
			mContext = context;
			mBigWidgetDayCalendar = Calendar.getInstance();
			// If the extra is missing, the default is the calendar's own current time, so the list
			// shows today.
			mBigWidgetDayCalendar
					.setTimeInMillis(intent
							.getLongExtra(
									AppWidgetHelperService.EXTRA_BIGWIDGET_DAY_CALENDAR,
									mBigWidgetDayCalendar.getTimeInMillis()));
			mInfosIds = AppwidgetDiaryHelper.getInstance(
					SheduleRecordsWidgetService.this)
					.getScheduleRecorsIdsForDay(
							mBigWidgetDayCalendar.getTimeInMillis());
		}

		@Override
		public void onCreate() {
		}

		@Override
		public void onDataSetChanged() {
			// Refreshes read the shown day from AppWidgetHelperService rather than from the
			// intent, falling back to the current time in the configuration locale when none is
			// set.
			mBigWidgetDayCalendar = AppWidgetHelperService.getShowedTime();
			if (mBigWidgetDayCalendar == null) {
				mBigWidgetDayCalendar = Calendar
						.getInstance(getResources().getConfiguration().locale);
			}
			mInfosIds = AppwidgetDiaryHelper.getInstance(
					SheduleRecordsWidgetService.this)
					.getScheduleRecorsIdsForDay(
							mBigWidgetDayCalendar.getTimeInMillis());
		}

		@Override
		public void onDestroy() {

		}

		@Override
		public int getCount() {
			// A null id array gives an empty list instead of an exception.
			return mInfosIds == null ? 0 : mInfosIds.length;
		}

		@Override
		public RemoteViews getViewAt(int position) {
			RemoteViews rv = null;
			if (mInfosIds == null) {
				rv = getLoadingView();
			} else {
				rv = new RemoteViews(getPackageName(),
						mBigWidgetIds.getLayoutAppwidgetScheduleRecordItemId());
				// Any exception while building the row, such as a dereferenced null from a missing
				// record or discipline, is logged and replaced by the loading view.
				try {
					RemoteViewsIds.LessonIds lessonIds = mBigWidgetIds.getLessonIds();
					// The current wall-clock time, kept apart from mBigWidgetDayCalendar, which
					// may be another day.
					Calendar today = Calendar.getInstance();
					ScheduleRecordInfo sri = AppwidgetDiaryHelper.getInstance(
							SheduleRecordsWidgetService.this)
							.getScheduleRecordInfo(mInfosIds[position]);
					String startTime = sri.lessonStart.toString();
					// Removed first zero 09:30 - wrong, 9:30 - right
					if (startTime.startsWith("0")) {
						startTime = startTime.substring(1);
					}
					Bitmap bmStartTime = mBigWidgetIds
							.generateTimeStartLessonBitmap(startTime, mContext);
					rv.setImageViewBitmap(lessonIds.getLessonStartTimerId(),
							bmStartTime);
					// Tracked so the bitmap is recycled when the row is rendered again or the
					// next factory is created.
					synchronized (sGeneratedBigWidgetBitmaps) {
						// Recycling the bitmap this position showed before and removing it from
						// the shared list stops repeated renders from piling up bitmaps and keeps
						// onGetViewFactory from recycling it a second time.
						Bitmap oldBitmap = mRowBitmaps.get(position);
						if (oldBitmap != null) {
							sGeneratedBigWidgetBitmaps.remove(oldBitmap);
							oldBitmap.recycle();
						}
						mRowBitmaps.put(position, bmStartTime);
						sGeneratedBigWidgetBitmaps.add(bmStartTime);
					}

					// The remaining-time block shows only when the listed day is today and now
					// lies within the lesson; every other case hides it.
					boolean isIdenticalDay = AppwUtils.isIdenticalDay(
							mBigWidgetDayCalendar, today);
					if (isIdenticalDay) {
						boolean findinInterval = AppwUtils.inInterval(
								sri.lessonStart, sri.lessonEnd, today);
						if (findinInterval) {
							rv.setViewVisibility(
									lessonIds.getWrapperTimerLessonId(),
									View.VISIBLE);
							Time currentTime = new Time(today);
							// The lesson end minus now, in Time.getTime units, inserted as a plain
							// number into the string resource.
							long diff = sri.lessonEnd.getTime()
									- currentTime.getTime();
							String timeValue = "" + diff;
							String leftTime = getString(
									mBigWidgetIds.getStringLeftTimeValueId(),
									timeValue);
							rv.setTextViewText(lessonIds.getLessonLeftTimerId(),
									leftTime);
						} else {
							rv.setViewVisibility(
									lessonIds.getWrapperTimerLessonId(),
									View.GONE);
						}
					} else {
						rv.setViewVisibility(
								lessonIds.getWrapperTimerLessonId(),
								View.GONE);
					}

					DisciplineInfo di = AppwidgetDiaryHelper.getInstance(
							SheduleRecordsWidgetService.this)
							.getDisciplineInfo(sri.disciplineId);
					HomeworkInfo hi = AppwidgetDiaryHelper.getInstance(
							SheduleRecordsWidgetService.this)
							.getHomeworkInfo(sri,
									mBigWidgetDayCalendar.getTimeInMillis());

					// With homework, the task text is shown and, on large screens, the smile
					// depends on Done; without homework, the text is hidden and large screens get
					// the first smile.
					if (hi != null) {
						rv.setViewVisibility(lessonIds.getLessonTaskId(),
								View.VISIBLE);
						rv.setTextViewText(lessonIds.getLessonTaskId(),
								hi.comments);
						if (sIsScreenLarge) {
							if (hi.state == HomeworkInfo.State.Done) {
								rv.setImageViewResource(
										lessonIds.getSmileId(), mBigWidgetIds
												.getSmileDrawable1Id());
							} else {
								rv.setImageViewResource(
										lessonIds.getSmileId(), mBigWidgetIds
												.getSmileDrawable2Id());
							}
						}
					} else {
						rv.setViewVisibility(lessonIds.getLessonTaskId(),
								View.GONE);
						if (sIsScreenLarge) {
							rv.setImageViewResource(
									lessonIds.getSmileId(),
									mBigWidgetIds.getSmileDrawable1Id());
						}
					}
					rv.setTextViewText(lessonIds.getLessonNameId(), di.name
							+ " (" + sri.type.toString(mContext) + ")");

					// The strict comparison leaves a lesson that ends exactly now in white; only
					// lessons already over today turn muted green.
					if (sri.lessonEnd.compareTo(new Time(today)) < 0
							&& isIdenticalDay) {
						rv.setTextColor(lessonIds.getLessonNameId(),
								Color.parseColor("#8ab18d"));
					} else {
						rv.setTextColor(lessonIds.getLessonNameId(),
								Color.WHITE);
					}
					setBook(lessonIds.getBookId(), rv, di, hi);

					Intent fillIntent = new Intent();
					// The data URI carries the record id, so each row's fill-in intent differs,
					// and the extra passes the listed day in milliseconds.
					fillIntent.setData(Uri.parse("custom:" + sri.id));
					fillIntent.putExtra("extra_calendar",
							mBigWidgetDayCalendar.getTimeInMillis());
					rv.setOnClickFillInIntent(lessonIds.getCentralButtonId(),
							fillIntent);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage() + "");
					rv = getLoadingView();
				}
			}
			return rv;
		}

		/**
		 * The first existing file wins, searched in this order: the homework's own path, the path
		 * of the homework's book id, the discipline's bookPaths in order, then the discipline's
		 * positive booksIds; the button is hidden when none exists.
		 */
		private void setBook(int bookId, RemoteViews rv, DisciplineInfo di,
				HomeworkInfo hi) {
			String bookPath = null;
			boolean bookExist = false;

			if (hi != null) {
				bookPath = hi.bookPath;
				bookExist = isBookExist(bookPath);
				// Only a positive book id is looked up; zero or negative counts as no book.
				if (!bookExist && hi.bookId>0) {					
					bookPath = AppwidgetDiaryHelper
							.getInstance(SheduleRecordsWidgetService.this)
							.getBookPath(hi.bookId);
					bookExist = isBookExist(bookPath);
				}
			}

			if (!bookExist) {
				if (di.bookPaths != null) {
					for (String path : di.bookPaths) {
						bookPath = path;
						bookExist = isBookExist(bookPath);
						if (bookExist) {
							break;
						}
					}
				}
				
				if (!bookExist && di.booksIds != null) {
					for(Long bId : di.booksIds){
						if(bId>0){
							bookPath = AppwidgetDiaryHelper.getInstance(SheduleRecordsWidgetService.this).getBookPath(bId);
							bookExist = isBookExist(bookPath);
							if(bookExist)break;
						}
					}
				}				
			}
			
			if(bookExist){
				// Views in a list row reach a click only through the list's template.
				rv.setOnClickFillInIntent(bookId,
						getFillInIntentClickBook(bookPath));
			}
			
			// show the book button only when a book file exists
			rv.setViewVisibility(bookId,
					bookExist ? View.VISIBLE : View.INVISIBLE);
		}

		/**
		 * Builds a view intent for the file and takes the type from the text after the last dot:
		 * "/x/a.pdf" gives "pdf"; with no dot, lastIndexOf returns -1 and the whole path becomes
		 * the extension.
		 */
		private Intent getFillInIntentClickBook(String bookPath) {
			File f = new File(bookPath);

			Intent intentReading = new Intent(Intent.ACTION_VIEW);
			intentReading.addCategory(Intent.CATEGORY_DEFAULT);

			String filename = bookPath;
			int dotPos = filename.lastIndexOf('.');
			String ext = filename.substring(dotPos + 1, filename.length());

			String mime = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(ext);
			Uri uri = Uri.fromFile(f);
			// An unknown extension yields no MIME type, so only the file URI is set and the
			// receiving app must work out the type.
			if (TextUtils.isEmpty(mime)) {
				intentReading.setData(uri);
			} else {
				intentReading.setDataAndType(uri, mime);
			}

			return intentReading;
		}

		private boolean isBookExist(String path) {
			// Null or empty paths count as missing without touching the file system.
			if (!TextUtils.isEmpty(path)) {
				File f = new File(path);
				if (f.exists()) {
					return true;
				}
			}
			return false;
		}

		@Override
		public RemoteViews getLoadingView() {
			RemoteViews rv = new RemoteViews(mContext.getPackageName(),
					R.layout.appwidget_loading_item);
			// Shows an indeterminate spinner; the max and progress of 0 are ignored in that mode.
			rv.setProgressBar(R.id.appwidget_loading_item, 0, 0, true);
			return rv;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, and the same position shows another record when the day
			// changes, so hasStableIds returns false.
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

	}
}
