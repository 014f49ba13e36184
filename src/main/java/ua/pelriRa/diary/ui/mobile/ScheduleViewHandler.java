/*
 * Shows the schedule settings screen as five rows, each a title over the current value: schedule
 * type, learning days, start of week, lesson types and mark type, all read from Preferences.
 * Tapping a row opens a dialog from StandartSystemDialogs or a ChangeScheduleTypeDialog. The
 * dialog writes the setting and then either pushes new text back through small TextViewChange
 * adapters or calls update, which rereads every row. On first start a SetupPanel is added below
 * the rows, so the user can step back to personal settings or on to the subjects list. init must
 * run before any click or callback, because it sets the row fields that those paths write to.
 */
package ua.pelriRa.diary.ui.mobile;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.common.ISetupMaster;
import ua.pelriRa.diary.core.types.MarkType;
import ua.pelriRa.diary.ui.dialogs.ChangeScheduleTypeDialog;
import ua.pelriRa.diary.ui.dialogs.DirectoryDialog;
import ua.pelriRa.diary.ui.dialogs.StandartSystemDialogs;
import ua.pelriRa.diary.ui.view.CheckedTextView;
import ua.pelriRa.diary.utils.CustomTypeface;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Utils;

public class ScheduleViewHandler extends BaseViewHandler implements ISetupMaster,
        CheckedTextView.OnCheckedTextChangeListener, DirectoryDialog.Listener {
    /**
     * Value labels (top_tv) of the five rows; set in init and rewritten later by the dialog
     * callbacks and by update.
     */
    private TextView mScheduleType;
    private TextView mStartWorkDay;
    private TextView mLearningDays;
    private TextView mTypeWork;
    private TextView mTypeMark;

    private Preferences mPreferences;

    /**
     * Date handed to ChangeScheduleTypeDialog; it starts as the current time and is replaced by
     * whatever calendar the dialog reports back through update.
     */
    private Calendar mCurrentDate = Calendar.getInstance(Locale.ENGLISH);

    public ScheduleViewHandler(MobileViewManager manager) {
        super(manager);
    }

    @Override
    protected void init() {
        // Preferences must be fetched first, because every row below and every dialog reads or
        // writes the settings through it.
        mPreferences = mManager.getMainMobileView().getPreferences();

        mContentView = mInflater.inflate(R.layout.schedule_view_settings_mobile, null);

        // The setup panel is built only on first start. Done is hidden because this is a middle
        // step, back is shown, and next keeps the visibility given by the panel layout.
        if (mPreferences.getFirstStart()) {
            mBottomView = mInflater.inflate(R.layout.option_setup_mobile, null);
            SetupPanel panel = (SetupPanel)mBottomView;
            panel.initialize(this);
            panel.setEnableBack(true);
            panel.setEnableDone(false);
        }

        // Each row follows the same pattern: the row gets this handler as click listener,
        // bottom_tv holds the fixed title, and top_tv, kept in a field, shows the value.
        View vScheduleType = mContentView.findViewById(R.id.schedule_type);
        vScheduleType.setOnClickListener(this);
        TextView tvSetupScheduleTitle = (TextView) vScheduleType.findViewById(R.id.bottom_tv);
        tvSetupScheduleTitle.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
        tvSetupScheduleTitle.setText(R.string.schedule_preference_schedule_type);
        mScheduleType = (TextView)vScheduleType.findViewById(R.id.top_tv);
        mScheduleType.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
        mScheduleType.setText(Utils.scheduleTypeToString(mPreferences.getScheduleType(), mContext));

        View vLearningDays = mContentView.findViewById(R.id.learning_days);
        vLearningDays.setOnClickListener(this);
        TextView tvSetupWorkingDayTitle = (TextView) vLearningDays.findViewById(R.id.bottom_tv);
        tvSetupWorkingDayTitle.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
        tvSetupWorkingDayTitle.setText(R.string.schedule_preference_days);
        mLearningDays = (TextView)vLearningDays.findViewById(R.id.top_tv);
        mLearningDays.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
        mLearningDays.setText(Utils.daysToString(mContext));

        View vStartWorkDay = mContentView.findViewById(R.id.start_work_day);
        vStartWorkDay.setOnClickListener(this);
        TextView tvSetupStartDayTitle = (TextView) vStartWorkDay.findViewById(R.id.bottom_tv);
        tvSetupStartDayTitle.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
        tvSetupStartDayTitle.setText(R.string.schedule_preference_start_of_week);
        mStartWorkDay = (TextView)vStartWorkDay.findViewById(R.id.top_tv);
        mStartWorkDay.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
        // Any start day other than Monday is shown as Sunday here.
        if (mPreferences.getStartDay() == Day.Monday)
            mStartWorkDay.setText(R.string.monday);
        else
            mStartWorkDay.setText(R.string.sunday);

        View vStartTypeWork = mContentView.findViewById(R.id.type_work);
        vStartTypeWork.setOnClickListener(this);
        TextView tvSetupTypeWorkTitle = (TextView) vStartTypeWork.findViewById(R.id.bottom_tv);
        tvSetupTypeWorkTitle.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
        tvSetupTypeWorkTitle.setText(R.string.schedule_preference_lesson_type);
        mTypeWork = (TextView)vStartTypeWork.findViewById(R.id.top_tv);
        mTypeWork.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
        String lessonTypes = mPreferences.getLessonType();
        mTypeWork.setText(Utils.typesToString(lessonTypes, mContext));

        View vStartTypeMark = mContentView.findViewById(R.id.type_mark);
        vStartTypeMark.setOnClickListener(this);
        TextView tvSetupTypeMarkTitle = (TextView) vStartTypeMark.findViewById(R.id.bottom_tv);
        tvSetupTypeMarkTitle.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
        tvSetupTypeMarkTitle.setText(R.string.mark_edit_dialog_type);
        mTypeMark = (TextView)vStartTypeMark.findViewById(R.id.top_tv);
        mTypeMark.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
        // The stored mark type is turned into a MarkType and then into its localized label.
        String markTypes = MarkType.valueOf(mPreferences.getMarkType()).toString(mContext);
        mTypeMark.setText(markTypes);
    }

    /**
     * Nothing to close on back; this screen keeps no reference to the dialogs it opens.
     */
    @Override
    public void onBack() {}

    @Override
    public void onClick(View v) {
        // The setup button ids lead to the same navigation methods the SetupPanel calls; the other
        // ids are the five rows wired up in init.
        switch (v.getId()) {
            case R.id.back_bottom_but:
                switchToPrevious();
                break;
            case R.id.next_bottom_but:
                switchToNext();
                break;
            case R.id.done_bottom_but:
                done();
                break;
            case R.id.schedule_type:
                showChangeScheduleTypeDialog();
                break;
            case R.id.learning_days:
                showChangeWorkingDayDialog();
                break;
            case R.id.start_work_day:
                showChangeStartDayDialog();
                break;
            case R.id.type_work:
                showChangeLessonTypeDialog();
                break;
            case R.id.type_mark:
                showChangeMarkTypeDialog();
                break;
        }
    }

    private void showChangeStartDayDialog() {
        // The second updater rewrites the learning-days row, so the dialog can refresh it along
        // with the start of week; typeface changes are ignored by both updaters.
        StandartSystemDialogs.changeStartDayMobile(mContext, mPreferences,
                new StandartSystemDialogs.TextViewChange() {
                    @Override
                    public void setText(CharSequence text) {
                        mStartWorkDay.setText(text);
                    }
                    @Override
                    public void setTypeface(Typeface typeface) {
                    }
                },
                new StandartSystemDialogs.TextViewChange() {
                    @Override
                    public void setText(CharSequence text) {
                        mLearningDays.setText(text);
                    }
                    @Override
                    public void setTypeface(Typeface typeface) {
                    }
                });
    }

    private void showChangeWorkingDayDialog() {
        // The toast shower lets the dialog report messages through the manager instead of showing
        // toasts itself.
        StandartSystemDialogs.changeWorkingDayMobile(mContext, mPreferences,
                new StandartSystemDialogs.TextViewChange() {
                    @Override
                    public void setText(CharSequence text) {
                        mLearningDays.setText(text);
                    }
                    @Override
                    public void setTypeface(Typeface typeface) {
                    }
                },
                mToastShower);
    }

    private void showChangeLessonTypeDialog() {
        // Only the lesson-type row is refreshed from the dialog's text; typeface requests are
        // dropped.
        StandartSystemDialogs.changeLessonTypeMobile(mContext, mPreferences,
                new StandartSystemDialogs.TextViewChange() {
                    @Override
                    public void setText(CharSequence text) {
                        mTypeWork.setText(text);
                    }

                    @Override
                    public void setTypeface(Typeface typeface) {
                    }
                }, mToastShower);
    }

    private void showChangeMarkTypeDialog() {
        // Only the mark-type row is refreshed from the dialog's text; typeface requests are
        // dropped.
        StandartSystemDialogs.changeMarkTypeMobile(mContext, mPreferences,
                new StandartSystemDialogs.TextViewChange() {
                    @Override
                    public void setText(CharSequence text) {
                        mTypeMark.setText(text);
                    }
                    @Override
                    public void setTypeface(Typeface typeface) {
                    }
                }, mToastShower);
    }

    private void showChangeScheduleTypeDialog() {
        // The dialog receives the database, the schedule manager and mCurrentDate. When it reports
        // a calendar back, update stores that calendar and rereads all five rows rather than just
        // the schedule type.
        ChangeScheduleTypeDialog dialog = new ChangeScheduleTypeDialog(mContext, mManager.getMainView(),
                mPreferences, mManager.getDatabase(), mManager.getScheduleManager(), mCurrentDate);
        dialog.setUpdaterFromCalendar(new StandartSystemDialogs.IUpdateFromCalendar() {
            @Override
            public void updateCalendar(Calendar calendar) {
                update(calendar);
            }
        });
        dialog.showDialog();
    }

    /**
     * Shared by the dialogs opened here; it forwards either text or a string resource id to the
     * manager's toast.
     */
    private final StandartSystemDialogs.IShowToast mToastShower = new StandartSystemDialogs.IShowToast() {
        @Override
        public void showText(CharSequence text) {
            mManager.showToast(text);
        }

        @Override
        public void showText(int idString) {
            mManager.showToast(idString);
        }
    };

    /**
     * Rereads every row from Preferences, so the screen matches the stored settings after a
     * change. The start day here uses the Day's own long name, not the Monday/Sunday choice made
     * in init.
     */
    private void update(Calendar now) {
        mCurrentDate = now;
        mScheduleType.setText(Utils.scheduleTypeToString(mPreferences.getScheduleType(), mContext));
        mLearningDays.setText(Utils.daysToString(mContext));
        mStartWorkDay.setText(mPreferences.getStartDay().toLongString(mContext.getResources()));
        mTypeWork.setText(Utils.typesToString(mPreferences.getLessonType(), mContext));
        mTypeMark.setText(MarkType.valueOf(mPreferences.getMarkType()).toString(mContext));
    }

    /**
     * Forward step of the setup sequence: schedule settings lead to the subjects list, and the
     * backward step below returns to personal settings.
     */
    @Override
    public void switchToNext() {
        mManager.showSubjectsListView();
    }

    @Override
    public void switchToPrevious() {
        mManager.showPersonalSettingsView();
    }

    /**
     * Done does nothing on this screen; the first-start panel hides its button.
     */
    @Override
    public void done() {}

    @Override
    public CharSequence getTitleString() {
        return mContext.getText(R.string.dictionary_view_schedule);
    }

    @Override
    public boolean isIndicatorBackHide() {
        return false;
    }

    /**
     * The checked state is written straight to Preferences.hideTaskDone.
     */
    @Override
    public void onCheckedChanged(CheckedTextView buttonView, boolean isChecked) {
        mPreferences.hideTaskDone(isChecked);
    }

    /**
     * Only an Ok result stores the chosen directory, as its absolute path. After that every row is
     * reread, keeping the last schedule date.
     */
    @Override
    public void onGetFileName(DirectoryDialog.Result state, File file) {
        if (state == DirectoryDialog.Result.Ok) {
            mPreferences.setBooksDirectory(file.getAbsolutePath());
            update(mCurrentDate);
        }
    }
}
