/*
 * Enumerates student kinds, including female variants, each mapped to a string resource that
 * toString(Context) resolves through the given Context.
 */
package ua.pelriRa.diary.core.types;

import android.content.Context;

import ua.pelriRa.diary.R;

public enum StudentType {
	Schoolchild(R.string.schoolchild),
	SchoolchildFemale(R.string.schoolchild_female),
	Student(R.string.student),
	StudentFemale(R.string.student_female);

	private int mResourceId;
	
	private StudentType(int resourceId) {
		mResourceId = resourceId;
	}
	
	public String toString(Context context) {
		return context.getString(mResourceId);
	}
}
