/*
 * Lookup contract for the resource and view ids, bitmaps and component that the widget row builder
 * needs, so the code that fills rows does not depend on one concrete layout set. The row factory
 * holds one implementation and asks it for every layout, drawable, string and dimension id it
 * uses.
 */
package com.cyvevo.diary.appwidget.honeycomb;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.Calendar;

public interface RemoteViewsIds {

	int getLayoutAppwidgetId();

	int getBookButtonId();

	int getPlusButtonId();

	int getTopHeaderButtonId();
	
	int getDimenTimeStartLessonTextWidthId();

	int getDimenTimeStartLessonTextSizeId();

	int getStringDateFormatterId();

	int getTitleViewId();

	int getLayoutAppwidgetScheduleRecordItemId();

	int getArrowLeftId();

	int getArrowRightId();

	int getStringLeftTimeValueId();

	int getWeekendDrawableId();

	int getHolidayWeekendId();

	int getSmileDrawable1Id();

	int getSmileDrawable2Id();

	int getWorkId();

	ComponentName getComponent(Context context);

	int getHolidayDrawableId(Calendar today);

	/**
	 * The service sets the returned bitmap on a row image and keeps it in its own tracking,
	 * recycling it later, so each call must return a new bitmap.
	 */
	Bitmap generateTimeStartLessonBitmap(String text, Context context);
	
	LessonIds getLessonIds();
	
	/**
	 * Ids of the views inside a single schedule-record row layout; the row builder resolves each
	 * of them against the layout from getLayoutAppwidgetScheduleRecordItemId.
	 */
	public interface LessonIds{
		int getLessonStartTimerId();
		
        int getWrapperTimerLessonId();
        
        int getLessonLeftTimerId();
        
        int getSmileId();
        
        int getLessonTaskId();
        
        int getBookId();
        
        int getCentralButtonId();
        
        int getLessonNameId();
	}
	
	String getAppwidgetProviderAction();
	
}
