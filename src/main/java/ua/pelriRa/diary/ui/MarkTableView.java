/*
 * Shows a list of disciplines with their marks for one study period, along with a button that
 * opens a popup for choosing the period. `initialize` must run before anything else. It takes the
 * period for today with the time cleared, creates the popup with this view as its listener, and
 * binds a fresh adapter. A choice in the popup reaches `onTableUpdate`, which passes the period to
 * the adapter. A tap on a list row opens a `MarkInfoDialog` for that discipline in the current
 * `mPeriod`.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Calendar;
import java.util.Locale;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.StudyPeriod;
import ua.pelriRa.diary.ui.adapters.MarkTableItemAdapter;
import ua.pelriRa.diary.ui.dialogs.MarkInfoDialog;
import ua.pelriRa.diary.ui.popup.CenterStudyPeriodChoicePopup;
import ua.pelriRa.diary.utils.Utils;

public class MarkTableView extends LinearLayout
        implements AdapterView.OnItemClickListener,
        CenterStudyPeriodChoicePopup.OnTableUpdateListener,
        View.OnClickListener {

    private ListView mListView;
    private CenterStudyPeriodChoicePopup mPopup;
    private MarkTableItemAdapter mAdapter;
    private Button mBottom;
    private DiaryActivity mActivity;
    /**
     * The period used for the mark dialogs. It is changed by `initialize`, `update` and the popup.
     */
    private StudyPeriod mPeriod;

    public MarkTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(DiaryActivity activity) {
        mBottom = (Button) findViewById(R.id.study_period_choice);
        mBottom.setOnClickListener(this);

        mActivity = activity;

        Calendar date = Utils.clearCalendarTime(Calendar.getInstance(Locale.ENGLISH));
        mPeriod = mActivity.getScheduleManager().getStudyPeriod(date);

        mPopup = new CenterStudyPeriodChoicePopup(mActivity, null);
        mPopup.setOnTableUpdateListener(this);
        mListView = (ListView) findViewById(R.id.mark_items_list);
        mAdapter = new MarkTableItemAdapter(mActivity, mActivity.getScheduleManager(), mActivity.getMainView());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    /**
     * While the popup is open, it is re-anchored after each layout and made at least as wide as
     * the button. For example, with a button of 300 px and a popup of 200 px, the popup becomes
     * 300 px wide.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mPopup != null && mPopup.isShowing()) {
            View anchor = findViewById(R.id.study_period_choice);
            int width = anchor.getWidth() < mPopup.getWidth() ? mPopup.getWidth() : anchor.getWidth();
            mPopup.update(anchor, 0, 0, width, mPopup.getHeight());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.study_period_choice:
                // The popup is refreshed and shown only when it is not already open, so repeated
                // taps do nothing.
                if (!mPopup.isShowing()) {
                    mPopup.update();
                    mPopup.showAsDropDown(mBottom);
                }
                break;
        }
    }

    /**
     * Builds a new adapter from the schedule manager and resets `mPeriod` to the period containing
     * the current moment. The time of day is not cleared here.
     */
    public void update() {
        mPeriod = mActivity.getScheduleManager().getStudyPeriod(Calendar.getInstance(Locale.ENGLISH));
        mAdapter = new MarkTableItemAdapter(mActivity, mActivity.getScheduleManager(), mActivity.getMainView());
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onTableUpdate(StudyPeriod period) {
        mPeriod = period;
        mAdapter.setStudyPeriod(period);
        // Setting the adapter again makes the list rebuild its rows for the new period.
        mListView.setAdapter(mAdapter);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Discipline discipline = mAdapter.getItem(position);
        MarkInfoDialog d = new MarkInfoDialog(mActivity, discipline, mPeriod);
        // The dialog is shown only when it reports content, and it is then registered with the
        // main view so it can be dismissed along with the others.
        if (d.isContent()) {
            d.show();
            mActivity.getMainView().addDialogToDismissSet(d);
        }
    }
}
