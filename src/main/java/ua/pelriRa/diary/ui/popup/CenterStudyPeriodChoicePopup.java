/*
 * Drop-down list for choosing a study period. The first row is an extra entry labelled as having
 * no periods, followed by every period the schedule manager returns. A tap hands the chosen
 * StudyPeriod to an OnTableUpdateListener and dismisses the popup; this skips handleResult, so the
 * base Listener gets no result code. update rebuilds the list after the periods change.
 */
package ua.pelriRa.diary.ui.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.StudyPeriod;
import ua.pelriRa.diary.core.types.PeriodInfo;
import ua.pelriRa.diary.utils.CustomTypeface;
import ua.pelriRa.diary.utils.Utils;

public class CenterStudyPeriodChoicePopup extends BasePopupView implements AdapterView.OnItemClickListener {
    /**
     * Built once in the constructor from a PeriodInfo that holds only a label, and placed at
     * position 0 of every adapter.
     */
    private StudyPeriod mPeriod;

    private DiaryActivity mActivity;
    private LayoutInflater mInflater;
    private ListView mList;

    private PeriodAdapter mAdapter;

    /**
     * Hides the base class's Listener field; the item callback uses only this one, and it may be
     * null.
     */
    private OnTableUpdateListener mListener;

    public CenterStudyPeriodChoicePopup(DiaryActivity activity, Listener listener) {
        super(activity, R.layout.popup_mark_title_mobile, listener);
        mActivity = activity;


        PeriodInfo info = new PeriodInfo();
        info.info = activity.getResources().getString(R.string.mark_without_periods);
        mPeriod = StudyPeriod.create(activity.getScheduleManager(), info);

        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View content = getContentView();
        mAdapter = new PeriodAdapter(activity);
        mList = (ListView) content.findViewById(R.id.mark_title_study_periods);
        mList.setAdapter(mAdapter);

        mList.setOnItemClickListener(this);
    }

    public void setOnTableUpdateListener(OnTableUpdateListener listener) {
        mListener = listener;
    }

    /**
     * Unlike show, this keeps the popup left-aligned with the anchor, right under it.
     */
    public void showAsDropDown(final View anchor) {
        // Dismissing first lets a repeated call reshow the popup at the new anchor.
        dismiss();

        this.mAnchor = anchor;
        // Width is the larger of the anchor width and the measured content width, the same rule
        // show uses.
        int anchorWidth = anchor.getWidth();
        if (anchorWidth > mSmallWidth) {
            setWidth(anchorWidth);
        } else {
            setWidth(mSmallWidth);
        }

        showAsDropDown(anchor, 0, 0);
    }

    @Override
    public void setHeight(int height) {
        super.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void update() {
        // A fresh adapter re-reads the periods from the schedule manager; the no-period entry
        // stays first.
        mAdapter = new PeriodAdapter(mActivity);
        mList.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StudyPeriod value = mAdapter.getItem(position);

        if (mListener != null) {
            mListener.onTableUpdate(value);
        }
        dismiss();
    }


    private class PeriodAdapter extends ArrayAdapter<StudyPeriod> {
        public PeriodAdapter(Context context) {
            // Resource id 0 is passed because getView inflates its own rows.
            super(context, 0);

            // Notification is held off while rows are added one by one, then sent once at the end.
            setNotifyOnChange(false);

            add(mPeriod);

            for (StudyPeriod p : mActivity.getScheduleManager().getStudyPeriods()) {
                add(p);
            }

            notifyDataSetChanged();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView == null) {
                v = mInflater.inflate(R.layout.study_period_popup_list_item, parent, false);
            } else {
                v = convertView;
            }

            TextView name = (TextView) v.findViewById(R.id.left);
            name.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
            TextView date = (TextView) v.findViewById(R.id.right);
            date.setTypeface(CustomTypeface.Instance(mContext).getRobotoLight());

            name.setText((getItem(position)).getInfo());
            Calendar start = (getItem(position)).getStart();
            Calendar end = (getItem(position)).getEnd();
            // Rows without both dates get empty text, so a recycled row does not keep another
            // period's range.
            if (start != null && end != null) {
                String period = Utils.getRangeOfDatesMobile(start, end);
                date.setText(period);
            } else {
                date.setText("");
            }

            return v;
        }

    }

    public interface OnTableUpdateListener {
        public void onTableUpdate(StudyPeriod period);
    }
}
