/*
 * Lists the study periods held by the schedule manager and lets the user add, edit or delete them
 * through a StudyPeriodsEditDialog. A click on the add button or on a row opens the dialog.
 * mEditablePeriod records which period, if any, is being edited until the dialog reports its
 * result, and the result handler then changes the adapter to match. The adapter is filled once
 * from the schedule manager and is afterwards changed only by those results. On first start a
 * SetupPanel links this step to the bells schedule list before it and the holidays list after it.
 */
package ua.pelriRa.diary.ui.mobile;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.common.ISetupMaster;
import ua.pelriRa.diary.core.StudyPeriod;
import ua.pelriRa.diary.ui.dialogs.StandartSystemDialogs;
import ua.pelriRa.diary.ui.dialogs.StudyPeriodsEditDialog;
import ua.pelriRa.diary.utils.CustomTypeface;
import ua.pelriRa.diary.utils.Utils;

public class StudyPeriodsListHandler extends BaseViewHandler  implements ISetupMaster,
        StudyPeriodsEditDialog.Listener{
    private ListView mList;
    private StudyPeriodItemsAdapter mAdapter;

    /**
     * The period opened for editing, or null when the dialog is adding a new one;
     * onPeriodEditDialogResult reads it.
     */
    private StudyPeriod mEditablePeriod;

    /**
     * The last dialog opened; it is kept so that back can close it and Save can fetch a newly
     * created period from it.
     */
    private StudyPeriodsEditDialog mStudyPeriodsEditDialog;

    public StudyPeriodsListHandler(MobileViewManager manager) {
        super(manager);
    }

    @Override
    protected void init() {

        // On first start the setup panel shows next and hides done; back keeps the visibility set
        // by the layout.
        if (mManager.getMainView().getPreferences().getFirstStart()){
            mBottomView = mInflater.inflate(R.layout.option_setup_mobile, null);
            SetupPanel panel = (SetupPanel)mBottomView;
            panel.initialize(this);
            panel.setEnableDone(false);
            panel.setEnableNext(true);
        }

        mContentView = mInflater.inflate(R.layout.content_mobile_list, null);
        // The inflated layout is itself the ListView.
        mList = (ListView)mContentView;
        mAdapter = new StudyPeriodItemsAdapter(mContext);
        mList.setAdapter(mAdapter);
    }

    @Override
    public void onBack() {
        // Back only closes an open edit dialog; when none is showing it does nothing.
        if (mStudyPeriodsEditDialog != null && mStudyPeriodsEditDialog.isShowing())
            mStudyPeriodsEditDialog.dismiss();
    }

    @Override
    public void onClick(View v)
    {
        // The add button and every row share this handler as listener. The add button is
        // recognized by identity, and any other view is treated as a row that carries a Holder
        // tag.
        if(getButtonAdd() == v)
        {
            // A null period tells both the dialog and the result handler that a new period is
            // being created.
            mEditablePeriod = null;

            mStudyPeriodsEditDialog = new StudyPeriodsEditDialog(mContext, mManager.getScheduleManager(),
                    mManager.getDatabase(), this, null, new StandartSystemDialogs.IShowToast() {
                @Override
                public void showText(CharSequence text) {
                    mManager.showToast(text);
                }

                @Override
                public void showText(int idString) {
                    mManager.showToast(idString);
                }
            });
            mStudyPeriodsEditDialog.show();
        }
        else
        {
            // The tag's position is refreshed on every bind, so it names the item currently shown
            // in this recycled row.
            Holder holder = (Holder)v.getTag();
            mEditablePeriod = mAdapter.getItem(holder.positionAdapter);

            mStudyPeriodsEditDialog = new StudyPeriodsEditDialog(mContext, mManager.getScheduleManager(),
                    mManager.getDatabase(), this, mEditablePeriod, new StandartSystemDialogs.IShowToast() {
                @Override
                public void showText(CharSequence text) {
                    mManager.showToast(text);
                }

                @Override
                public void showText(int idString) {
                    mManager.showToast(idString);
                }
            });
            mStudyPeriodsEditDialog.show();
        }
    }

    /**
     * Setup order around this screen: the schedule list comes before it, holidays come after it.
     */
    @Override
    public void switchToNext() {
        mManager.showHolidaysListView();
    }

    @Override
    public void switchToPrevious() {
        mManager.showScheduleListView();
    }

    @Override
    public void done() {}

    @Override
    public CharSequence getTitleString() {
        return mContext.getText(R.string.study_periods);
    }

    @Override
    public boolean isIndicatorBackHide() {
        return false;
    }

    @Override
    public void onPeriodEditDialogResult(Dialog dialog, StudyPeriodsEditDialog.Result result) {
        // Cancel forgets the edited period; the other results leave the field as it is.
        switch(result)
        {
            case Cancel:
                mEditablePeriod = null;
                break;
            case Save:
            {
                if(mEditablePeriod != null)
                {
                    // Removing and adding again moves the edited period to the end of the list and
                    // redraws it: with [A, B, C] and A edited, the list becomes [B, C, A].
                    mAdapter.remove(mEditablePeriod);
                    mAdapter.add(mEditablePeriod);
                }
                else
                {
                    // A newly created period is available only from the dialog, so it is fetched
                    // there.
                    StudyPeriod newPeriod = mStudyPeriodsEditDialog.getPeriod();
                    mAdapter.add(newPeriod);
                }
            }
            break;
            case Delete:
            {
                // Delete changes nothing when no existing period was being edited.
                if(mEditablePeriod != null)
                    mAdapter.remove(mEditablePeriod);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Per-row view cache stored as the row's tag; positionAdapter lets onClick find the matching
     * item.
     */
    private class Holder
    {
        TextView info;
        TextView period;

        int positionAdapter;
    }

    public class StudyPeriodItemsAdapter extends ArrayAdapter<StudyPeriod>
    {
        public StudyPeriodItemsAdapter(Context context)
        {
            // Resource id 0 is never used, because getView inflates its own row layout. The list
            // is copied once from the schedule manager, in that manager's order.
            super(context, 0);

            for (StudyPeriod period : mManager.getScheduleManager().getStudyPeriods())
                add(period);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Holder holder;

            // A row is inflated and given a Holder only when there is no view to recycle; recycled
            // views reuse their tag.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.settings_mobile_listitem, null);
                holder = new Holder();

                TextView tvMarkName = (TextView)convertView.findViewById(R.id.top_tv);
                tvMarkName.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
                holder.info = tvMarkName;

                TextView tvMarkDate = (TextView)convertView.findViewById(R.id.bottom_tv);
                tvMarkDate.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
                holder.period = tvMarkDate;

                convertView.setTag(holder);
            }

            StudyPeriod period = getItem(position);
            holder = (Holder)convertView.getTag();
            // The position must be rewritten on every bind, because a recycled row may now show a
            // different item.
            holder.positionAdapter = position;

            // The top line shows the period's info text, and the bottom line shows its dates as
            // formatted by Utils.
            holder.info.setText(period.getInfo());
            holder.period.setText(Utils.getTextForPeriodDate(period, getContext()));

            //It's for click!
            convertView.setOnClickListener(StudyPeriodsListHandler.this);

            return convertView;
        }
    }
}
