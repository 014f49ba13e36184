/*
 * Builds the root settings menu: eight text entries, each given the Roboto regular face and wired
 * to this handler. A tap is dispatched by view id to the manager, which opens the matching
 * settings or list screen. The exit entry instead finishes the hosting activity. Beyond the entry
 * views created in init, the handler keeps no state.
 */
package ua.pelriRa.diary.ui.mobile;

import android.view.View;
import android.widget.TextView;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.utils.CustomTypeface;

public class StartSettingsViewHandler extends BaseViewHandler   {

    private TextView mPersonalSettings;
    private TextView mCommonSettings;

    private TextView mScheduleSettings;
    private TextView mDisciplineSettings;

    private TextView mBellsScheduleSettings;

    private TextView mStudyPeriodsSettings;

    private TextView mHolidaysSettings;
    private TextView mExitSettings;

    public StartSettingsViewHandler(MobileViewManager manager) {
        super(manager);
    }

    @Override
    protected void init() {
        // Every entry below gets the same treatment, the shared Roboto face and this handler as
        // click listener, so all taps arrive in onClick.
        mContentView = mInflater.inflate(R.layout.settings_start_mobile, null);
        mPersonalSettings = (TextView)mContentView.findViewById(R.id.settings_personal_id);
        mPersonalSettings.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
        mPersonalSettings.setOnClickListener(this);

        mCommonSettings = (TextView)mContentView.findViewById(R.id.settings_common_id);
        mCommonSettings.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
        mCommonSettings.setOnClickListener(this);

        mScheduleSettings = (TextView)mContentView.findViewById(R.id.option_schedule_view_id);
        mScheduleSettings.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
        mScheduleSettings.setOnClickListener(this);

        mDisciplineSettings = (TextView)mContentView.findViewById(R.id.handbook_disciplines_id);
        mDisciplineSettings.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
        mDisciplineSettings.setOnClickListener(this);

        mStudyPeriodsSettings = (TextView)mContentView.findViewById(R.id.settings_study_period_id);
        mStudyPeriodsSettings.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
        mStudyPeriodsSettings.setOnClickListener(this);

        mBellsScheduleSettings = (TextView)mContentView.findViewById(R.id.handbook_schedule_bell_id);
        mBellsScheduleSettings.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
        mBellsScheduleSettings.setOnClickListener(this);

        mHolidaysSettings = (TextView)mContentView.findViewById(R.id.handbook_holiday_id);
        mHolidaysSettings.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
        mHolidaysSettings.setOnClickListener(this);

        mExitSettings = (TextView)mContentView.findViewById(R.id.settings_exit_id);
        mExitSettings.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
        mExitSettings.setOnClickListener(this);
    }

    /**
     * Back needs no handling, because this menu opens no dialog of its own.
     */
    @Override
    public void onBack() {
    }

    @Override
    public void onClick(View v) {
        // Each case opens exactly one screen through the manager; a click from a view whose id is
        // not listed is ignored.
        switch (v.getId()){
            case R.id.settings_personal_id:
                mManager.showPersonalSettingsView();
                break;
            case R.id.option_schedule_view_id:
                mManager.showScheduleTypeView();
                break;
            case R.id.handbook_disciplines_id:
                mManager.showSubjectsListView();
                break;
            case R.id.handbook_schedule_bell_id:
                mManager.showScheduleListView();
                break;
            case R.id.settings_study_period_id:
                mManager.showStudyPeriodsListView();
                break;
            case R.id.handbook_holiday_id:
                mManager.showHolidaysListView();
                break;
            case R.id.settings_common_id:
                mManager.showCommonSettingsView();
                break;
            case R.id.settings_exit_id:
                // Exit closes the whole activity rather than returning to an earlier screen.
                mManager.getMainView().getActivity().finish();
                break;
        }
    }

    @Override
    public CharSequence getTitleString() {
        // The screen title comes from the option_title string.
        return mContext.getString(R.string.option_title);
    }

    @Override
    public boolean isIndicatorBackHide() {
        // Returning false keeps the back indicator shown on this menu.
        return false;
    }

}
