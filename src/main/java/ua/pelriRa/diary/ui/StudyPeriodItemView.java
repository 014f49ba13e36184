/*
 * Row view for one study period showing its date range and info text; setStudyPeriod stores the
 * period and refreshes both labels at once.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.StudyPeriod;
import ua.pelriRa.diary.utils.Utils;

public class StudyPeriodItemView extends LinearLayout {

    private StudyPeriod mStudyPeriod;

    public StudyPeriodItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static StudyPeriodItemView create(DiaryActivity activity) {
        // Inflated without a parent, so the layout parameters come from whoever adds the row.
        StudyPeriodItemView view = (StudyPeriodItemView) LayoutInflater.from(activity).inflate(R.layout.study_period_item, null);
        return view;
    }

    public StudyPeriod getStudyPeriod() {
        return mStudyPeriod;
    }

    public void setStudyPeriod(StudyPeriod period) {
        mStudyPeriod = period;
        update();
    }

    public void update() {
        // Requires setStudyPeriod to have been called first, since the period's text is read with
        // no null check.
        String textDate = Utils.getTextForPeriodDate(mStudyPeriod, getContext());
        ((TextView) findViewById(R.id.study_period_time)).setText(textDate);
        ((TextView) findViewById(R.id.study_period_info)).setText(mStudyPeriod.getInfo());
    }

}
