/*
 * Maps each widget role (list, arrows, buttons, lesson timer parts, holiday and weekend images,
 * layouts, strings, dimensions) to the big widget's resource ids, behind the RemoteViewsIds
 * interface. The helper service reads every view, drawable and layout id through this mapping and
 * never uses R directly. It also names the provider component and its update action, and exposes
 * bitmap rendering to code outside this package.
 */
package com.cyvevo.diary.appwidget;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;

import com.cyvevo.diary.appwidget.honeycomb.RemoteViewsIds;

import java.util.Calendar;

import ua.pelriRa.diary.R;

public class AppwidgetIdsImpl implements RemoteViewsIds {

	@Override
	public ComponentName getComponent(Context context) {
		// Names the provider component. AppWidgetManager uses it to list every placed instance of
		// this widget.
		return new ComponentName(context, DiaryBigAppWidgetProvider.class);
	}

	@Override
	public String getAppwidgetProviderAction() {
		// The helper service's onStartCommand compares incoming actions against this one to decide
		// whether to redraw.
		return DiaryBigAppWidgetProvider.ACTION_UPDATE;
	}
	
	@Override
	public LessonIds getLessonIds() {
		// Builds a new anonymous instance on each call. The lesson timer, name, task, smile and
		// book views are all resolved through it.
		return new LessonIds() {
			@Override
			public int getWrapperTimerLessonId() {
				return R.id.appw_clock_wrapper_id;
			}
			
			@Override
			public int getLessonStartTimerId() {
				return R.id.appw_lesson_start_id;
			}
			
			@Override
			public int getLessonLeftTimerId() {
				return R.id.appw_timer_id;
			}
			
			@Override
			public int getCentralButtonId() {
				return R.id.appw_lesson_info_wrapper_id;
			}
			
			@Override
			public int getLessonNameId() {
				return R.id.appw_lesson_name_text_id;
			}
			
			@Override
			public int getLessonTaskId() {
				return R.id.appw_lesson_task_id;
			}
			
			@Override
			public int getSmileId() {
				return R.id.appw_smile_id;
			}
			
			@Override
			public int getBookId() {
				return R.id.appw_book_id;
			}
		};
	}

	@Override
	public int getWorkId() {
		return R.id.appw_schedule_list;
	}

	@Override
	public int getHolidayWeekendId() {
		return R.id.appw_holiday_id;
	}

	@Override
	public int getTitleViewId() {
		return R.id.appw_header_text_id;
	}

	@Override
	public int getArrowLeftId() {
		return R.id.appw_arrow_left_id;
	}

	@Override
	public int getArrowRightId() {
		return R.id.appw_arrow_right_id;
	}

	@Override
	public int getPlusButtonId() {
		return R.id.appw_plus_but_id;
	}

	
	@Override
	public int getBookButtonId() {
		return R.id.appw_diary_book_id;
	}
	
	@Override
	public int getTopHeaderButtonId() {
		return R.id.appw_header_button;
	}
	
	@Override
	public int getHolidayDrawableId(Calendar calendar) {
		// Calendar.MONTH is zero-based, but the switch compares against the named constants, so no
		// offset is needed.
		int currentMonth = calendar.get(Calendar.MONTH);
		
		int holidayResId = 0;
		
		// For example, a calendar in July matches the summer case and returns appw_holiday_summer.
		// A calendar in December falls to the default and returns appw_holiday.
		switch (currentMonth) {
		case Calendar.JUNE:
		case Calendar.JULY:
		case Calendar.AUGUST:
			holidayResId = R.drawable.appw_holiday_summer;
			break;
			
		default:
			holidayResId = R.drawable.appw_holiday;
			break;
		}
		
		return holidayResId;
	}

	@Override
	public int getWeekendDrawableId() {
		return R.drawable.appw_weekend;
	}

	@Override
	public int getLayoutAppwidgetId() {
		return R.layout.app_widget;
	}

	@Override
	public int getLayoutAppwidgetScheduleRecordItemId() {
		return R.layout.appw_schedule_record_item;
	}

	@Override
	public int getStringDateFormatterId() {
		return R.string.appw_date_format_header_str;
	}

	@Override
	public int getStringLeftTimeValueId() {
		return R.string.appw_left_time_value_str;
	}

	@Override
	public int getDimenTimeStartLessonTextWidthId() {
		return R.dimen.appw_time_start_lesson_text_w;
	}

	@Override
	public int getDimenTimeStartLessonTextSizeId() {
		return R.dimen.appw_time_start_lesson_text_size;
	}

	@Override
	public int getSmileDrawable1Id() {
		return R.drawable.appw_smile1;
	}

	@Override
	public int getSmileDrawable2Id() {
		return R.drawable.appw_smile2;
	}

	@Override
	public Bitmap generateTimeStartLessonBitmap(String text, Context context) {
		// AppwUtils is package-private, so callers in other packages reach the bitmap renderer
		// only through this interface method.
		return AppwUtils.generateTimeStartLessonBitmap(text, context);
	}
}
