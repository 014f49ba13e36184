/*
 * Holds helpers shared by the table handlers: checkId turns a negative insert result into an
 * exception, and calendars are stored as epoch milliseconds, with SQL NULL standing for a null
 * Calendar.
 */
package ua.pelriRa.diary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DBUtils {
	public static long checkId(long id) throws Exception {
		if(id < 0) {
			Log.e("DBUtils", "id < 0");
			throw new Exception();
		}
		return id;
	}
	
	public static Calendar readCalendar(Cursor cursor, int index) {
		Calendar calendar = null;
		if(!cursor.isNull(index)) {
			calendar = new GregorianCalendar();
			calendar.setTimeInMillis(cursor.getLong(index));
		}
		return calendar;
	}
	
	/**
	 * A null calendar adds no key, so an update leaves the stored value as it was.
	 */
	public static void writeCalendar(ContentValues row, String index, Calendar calendar) {
		if(calendar != null)
			row.put(index, calendar.getTimeInMillis());
	}
}
