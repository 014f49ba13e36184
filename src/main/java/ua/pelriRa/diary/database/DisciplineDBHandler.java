/*
 * Stores DisciplineInfo objects in the "disciplines" table, inserting when the id is -1 or forced
 * and updating otherwise, and reads them back by column name. Book ids are packed into one text
 * column by Utils, and book paths into another by pathsToString; splitForPaths undoes the path
 * packing on read. Removal deletes the row and resets the id to -1, so a later write inserts
 * again.
 */
package ua.pelriRa.diary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ua.pelriRa.diary.core.types.DisciplineInfo;
import ua.pelriRa.diary.utils.Utils;

public class DisciplineDBHandler {

	public static void writeDiscipline(SQLiteDatabase database, DisciplineInfo discipline, boolean forceInsert) throws Exception {
		ContentValues row = new ContentValues();
		row.put("name", discipline.name);
		row.put("books", Utils.idsToString(discipline.booksIds));
		row.put("is_template", discipline.isTemplate ? 1 : 0);
		// A null or empty path list is stored as an empty string, which splitForPaths reads back
		// as null rather than as an empty list.
		if (discipline.bookPaths != null && discipline.bookPaths.size()>0) {
			row.put("book_paths", pathsToString(discipline.bookPaths));
		}
		else row.put("book_paths", "");
		row.put("info", discipline.info);
		if((discipline.id == -1) || forceInsert) {
			if(forceInsert)
				row.put("id", discipline.id);
			discipline.id = DBUtils.checkId(database.insert("disciplines", null, row));
		}
		else {
			database.update("disciplines", row, "id = ?", new String[] {Long.toString(discipline.id)});
		}
	}

	/**
	 * Separator placed before every path; a path that itself contains ";" comes back split into
	 * several paths.
	 */
	private static final String MARKER_PATH = ";";
	
	public static String pathsToString(List<String> paths)
	{
		StringBuilder result = new StringBuilder();
		// Example: ["a.pdf", "b.pdf"] becomes ";a.pdf;b.pdf", with a leading separator and none at
		// the end.
		for (String path : paths) result.append(MARKER_PATH).append(path); 
		return result.toString();
	}
	
	public static List<String> splitForPaths(String str)
	{
		// Returns null for an empty or null string and for the text "null" in any letter case.
		if (TextUtils.isEmpty(str) || str.toLowerCase().equals("null")) return null;
		ArrayList<String> result = new ArrayList<String>();
		// The leading separator yields an empty first part; it and any empty parts from doubled
		// separators are dropped, so ";a.pdf;b.pdf" gives ["a.pdf", "b.pdf"].
		String[] parts = str.split(MARKER_PATH);
		for (String s : parts) if (!TextUtils.isEmpty(s)) result.add(s);
		return result;
	}
	
	public static void writeDisciplines(SQLiteDatabase database, ArrayList<DisciplineInfo> list) throws Exception {
		for(DisciplineInfo discipline : list)
			writeDiscipline(database, discipline, false);
	}
	
	public static void removeDiscipline(SQLiteDatabase database, DisciplineInfo discipline) {
		if(discipline.id != -1) {
			database.delete("disciplines", "id = ?", new String[] {Long.toString(discipline.id)});
			discipline.id = -1;
		}
	}
	
	public static DisciplineInfo getDiscipline(SQLiteDatabase database, long id) {
		Cursor cursor = database.query("disciplines", null, "id = ?", new String[] { Long.toString(id) }, null, null, null);
		DisciplineInfo discipline = null;
		try {
			if(cursor.moveToFirst())
				discipline = getDisciplineFromCursor(cursor);	
		}
		finally {
			cursor.close();
		}
		return discipline;
	}
	
	public static void getDisciplines(SQLiteDatabase database, ArrayList<DisciplineInfo> list) {
		Cursor cursor = database.query("disciplines", null, null, null, null, null, null);
		try {
			boolean cursorMoved = cursor.moveToFirst();
			while(cursorMoved) {
				try {
					// A row that fails to convert is only logged, so the list can end up with
					// fewer items than the table has rows.
					list.add(getDisciplineFromCursor(cursor));
				} catch (Exception e) {
					Log.e("getDisciplines", "Exception ---{"+e.getMessage());
				}
				cursorMoved = cursor.moveToNext();	
			}
		}
		finally {
			cursor.close();
		}
	}
	
	public static DisciplineInfo getDisciplineFromCursor(Cursor cursor) {
		DisciplineInfo discipline = new DisciplineInfo();
		discipline.id = cursor.getLong(cursor.getColumnIndex("id"));
		discipline.name = cursor.getString(cursor.getColumnIndex("name"));
		discipline.booksIds = Utils.stringToIds(cursor.getString(cursor.getColumnIndex("books")));
		discipline.isTemplate = cursor.getInt(cursor.getColumnIndex("is_template")) != 0;
		discipline.info = cursor.getString(cursor.getColumnIndex("info"));
		// A NULL column gives null, and an empty string also gives null through splitForPaths.
		discipline.bookPaths = cursor.isNull(cursor.getColumnIndex("book_paths")) ? null : splitForPaths(cursor.getString(cursor.getColumnIndex("book_paths")));
		return discipline;
	}
}
