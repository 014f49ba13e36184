/*
 * Maps BellInfo objects to rows of the "bells" table and back, keeping each object's id in step
 * with its row. A write stores start and end as the values of their getTime(). It inserts when the
 * id is -1 or an insert is forced, and updates otherwise. Removal resets the id to -1, so a later
 * write inserts the bell again. Reads go through getBellFromCursror.
 */
package ua.pelriRa.diary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import ua.pelriRa.diary.core.types.BellInfo;
import ua.pelriRa.diary.utils.Time;

public class BellDBHandler {
	public static void writeBell(SQLiteDatabase database, BellInfo bell, boolean forceInsert) throws Exception {
		ContentValues row = new ContentValues();
		row.put("start", bell.start.getTime());
		row.put("end", bell.end.getTime());
		// With forceInsert the object's current id is written as well, so the new row keeps that
		// id instead of receiving a generated one.
		if(bell.id == -1 || forceInsert) {
			if (forceInsert)
				row.put("id", bell.id);
			// insert returns -1 when it fails, and checkId turns that into an exception instead of
			// storing -1 as the id.
			bell.id = DBUtils.checkId(database.insert("bells", null, row));
		}
		else 
			database.update("bells", row, "id = ?", new String[] { Long.toString(bell.id) });
	}
	
	public static void writeBells(SQLiteDatabase database, ArrayList<BellInfo> list) throws Exception {
		for(BellInfo bell : list) {
			writeBell(database, bell, false);
		}
	}
	
	public static void removeBell(SQLiteDatabase database, BellInfo bell) {
		if(bell.id != -1) {
			database.delete("bells", "id = ?", new String[] { Long.toString(bell.id) });
			bell.id = -1;
		}
	}
	
	public static void getBells(SQLiteDatabase database, ArrayList<BellInfo> list) {
		// Ordered by start so callers receive the bells in time order; a row that fails to convert
		// is logged and skipped.
		Cursor cursor = database.query("bells", null, null, null, null, null, "start");
		try {
			boolean cursorMoved = cursor.moveToFirst();
			while(cursorMoved) {
				try {
					list.add(getBellFromCursror(cursor));
				} catch (Exception e) {
					e.printStackTrace();
				}
				cursorMoved = cursor.moveToNext();
			}
		}
		finally {
			cursor.close();
		}
	}
	
	public static BellInfo getBell(SQLiteDatabase database, long id) {
		BellInfo bell = null;
		String where = "id = ?";
		String params[] = new String[] { Long.toString(id) };
		Cursor cursor = database.query("bells", null, where, params, null, null, null);
		try {
			if(cursor.moveToFirst())
				bell = getBellFromCursror(cursor);
		}
		finally {
			cursor.close();
		}
		return bell;
	}
	
	/**
	 * Columns are read by position 0, 1, 2, so the query must select every column in table order
	 * id, start, end, as the null projection does.
	 */
	public static BellInfo getBellFromCursror(Cursor cursor) {
		BellInfo bell = new BellInfo();
		bell.id = cursor.getLong(0);
		bell.start = new Time(cursor.getInt(1));
		bell.end = new Time(cursor.getInt(2));
		return bell;
	}
}
