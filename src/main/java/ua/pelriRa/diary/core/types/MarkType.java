/*
 * Enumerates mark systems, each tied to a string resource. toString(Context) resolves that
 * resource through the given Context, while the inherited toString() still yields the constant
 * name.
 */
package ua.pelriRa.diary.core.types;

import android.content.Context;

import ua.pelriRa.diary.R;

public enum MarkType {
	Five(R.string.mark_type_system_five),
	Six(R.string.mark_type_system_six),
	Ten(R.string.mark_type_system_ten),
	Tvelve(R.string.mark_type_system_tvelve),
	Twenty(R.string.mark_type_system_twenty),
	OneHundred(R.string.mark_type_system_one_hundred),
	Char(R.string.mark_type_system_char);

	private int mResourceId;

	private MarkType(int resourceId) {
		mResourceId = resourceId;
	}

	public String toString(Context context) {
		return context.getString(mResourceId);
	}
}
