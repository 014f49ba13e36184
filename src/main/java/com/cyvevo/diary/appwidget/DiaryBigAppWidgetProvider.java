/*
 * Widget provider that forwards lifecycle callbacks to a helper service chosen by API level. Below
 * Honeycomb it uses this package's AppWidgetHelperService; otherwise it uses the honeycomb one.
 * Enabling starts the service, disabling stops it, and each update sends ACTION_UPDATE so the
 * service redraws every instance.
 */
package com.cyvevo.diary.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class DiaryBigAppWidgetProvider extends AppWidgetProvider {
	/**
	 * The honeycomb helper service redraws all widget instances when it is started with this
	 * action.
	 */
	public static final String	ACTION_UPDATE	= "com.cyvevo.diary.appwidget.ACTION_UPDATE_BIG_APPW";

	@Override
	public void onEnabled(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// The honeycomb service's onStartCommand ignores this action. Starting the service is
			// enough, because its onCreate registers the receivers and performs the first draw.
			Intent mIntent = new Intent("com.cyvevo.diary.appwidget.ACTION_HELPER_SERVICE");
			mIntent.setClass(context, AppWidgetHelperService.class);
			context.startService(mIntent);
		} else {
			Intent mIntent = new Intent("com.cyvevo.diary.appwidget.ACTION_HELPER_SERVICE");
			mIntent.setClass(context, com.cyvevo.diary.appwidget.honeycomb.AppWidgetHelperService.class);
			context.startService(mIntent);
		}
	}

	@Override
	public void onDisabled(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			Intent mIntent = new Intent("com.cyvevo.diary.appwidget.ACTION_HELPER_SERVICE");
			mIntent.setClass(context, AppWidgetHelperService.class);
			// Stopping the service runs its onDestroy, which unregisters the tick, date and
			// navigation receivers on Honeycomb and later.
			context.stopService(mIntent);
		} else {
			Intent mIntent = new Intent("com.cyvevo.diary.appwidget.ACTION_HELPER_SERVICE");
			mIntent.setClass(context, com.cyvevo.diary.appwidget.honeycomb.AppWidgetHelperService.class);
			context.stopService(mIntent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The appWidgetIds argument is ignored because the service looks up and redraws every
		// instance itself.
		performUpdate(context);
	}

	private void performUpdate(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			Intent updateIntent = new Intent(ACTION_UPDATE);
			updateIntent.setClass(context, AppWidgetHelperService.class);
			context.startService(updateIntent);
		} else {
			Intent updateIntent = new Intent(ACTION_UPDATE);
			updateIntent.setClass(context, com.cyvevo.diary.appwidget.honeycomb.AppWidgetHelperService.class);
			context.startService(updateIntent);
		}
	}
}
