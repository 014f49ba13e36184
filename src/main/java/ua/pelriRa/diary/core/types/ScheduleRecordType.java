/*
 * Enumerates kinds of schedule entries, each mapped to a string resource. toString(Context) looks
 * that resource up, while the inherited toString() still returns the constant name.
 */
package ua.pelriRa.diary.core.types;

import android.content.Context;

import ua.pelriRa.diary.R;

public enum ScheduleRecordType {
	Lesson(R.string.lesson),
	Lection(R.string.lection),
	Practice(R.string.practice),
	Seminar(R.string.seminar),
	Laboratory(R.string.laboratory),
	Consulting(R.string.consulting),
	Exam(R.string.exam),
	Credit(R.string.credit),
	Control(R.string.control);
	
	private int mResourceId;
	
	private ScheduleRecordType(int resourceId) {
		mResourceId = resourceId;
	}
	
	public String toString(Context context) {
		return context.getString(mResourceId);
	}
}
