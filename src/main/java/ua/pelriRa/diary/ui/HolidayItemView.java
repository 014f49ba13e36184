/*
 * List row that shows one holiday's formatted date and info text; setHoliday stores the holiday
 * and fills the row at once through update.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Holiday;
import ua.pelriRa.diary.utils.Utils;

public class HolidayItemView extends LinearLayout {

    private Holiday mHoliday;

    public HolidayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static HolidayItemView create(DiaryActivity context) {
        HolidayItemView v = (HolidayItemView) LayoutInflater.from(context)
                .inflate(R.layout.holiday_item, null);
        return v;
    }

    public Holiday getHoliday() {
        return mHoliday;
    }

    public void setHoliday(Holiday holiday) {
        mHoliday = holiday;
        update();
    }

    /**
     * Needs a holiday set first; the date text comes from Utils.getTextForHolidayDate, and the
     * info is shown as stored.
     */
    public void update() {
        String date = Utils.getTextForHolidayDate(mHoliday, getContext());
        ((TextView) findViewById(R.id.holiday_time)).setText(date);
        ((TextView) findViewById(R.id.holiday_info)).setText(mHoliday.getInfo());
    }
}
