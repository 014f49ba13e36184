/*
 * Lets the user switch the timetable between a one-week cycle and a two-week cycle, starting from
 * the week that contains the given date. A list of types leads to a second dialog that asks which
 * week to use. Tablets get AlertDialog builders, and other devices get ContentListDialog and
 * TextViewDialog; the mobile flag is carried through so the matching confirmation dialog is used
 * later. The chosen handler reads a week of records into mWeekRecords, ends or deletes the old
 * schedule, creates a new one at mCurrentDate, copies the saved week into it and asks the calendar
 * updater to refresh. mCurrentDate is the shared anchor for every step.
 */
package ua.pelriRa.diary.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ua.pelriRa.diary.DeviceTypeView;
import ua.pelriRa.diary.MainView;
import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Schedule;
import ua.pelriRa.diary.core.ScheduleManager;
import ua.pelriRa.diary.core.ScheduleRecord;
import ua.pelriRa.diary.core.types.ScheduleInfo;
import ua.pelriRa.diary.core.types.ScheduleInfo.Type;
import ua.pelriRa.diary.database.Database;
import ua.pelriRa.diary.ui.dialogs.mobile.ContentListDialog;
import ua.pelriRa.diary.ui.dialogs.mobile.TextViewDialog;
import ua.pelriRa.diary.utils.Defines;
import ua.pelriRa.diary.utils.Utils;

public class ChangeScheduleTypeDialog {

    private Context mContext;

    private Preferences mPreferences;

    private Database mDatabase;

    private ScheduleManager mScheduleManager;

    private MainView mMainView;

    /**
     * Start of the week being changed: a private copy of the caller's date moved to the first day
     * of the week. deleteOtherSchedules and its mobile twin pass it to Utils.clearCalendarTime
     * without copying it.
     */
    private Calendar mCurrentDate;

    /**
     * One list of records per day for Defines.DAYS_IN_WEEK consecutive days, index 0 being the
     * first day. It is filled before the old schedule is erased, so the records can still be
     * copied into the new schedule afterwards.
     */
    private List<List<ScheduleRecord>> mWeekRecords;

    /**
     * Optional; when it is null, no calendar refresh follows a change.
     */
    private StandartSystemDialogs.IUpdateFromCalendar mUpdaterFromCalendar;

    public ChangeScheduleTypeDialog(Context context, MainView mainView, Preferences preferences, Database database,
            ScheduleManager scheduleManager, Calendar currentDate) {
        mContext = context;
        mPreferences = preferences;
        mDatabase = database;
        mScheduleManager = scheduleManager;
        mMainView = mainView;
        // Cloned so that moving to the week start leaves the caller's Calendar unchanged.
        mCurrentDate = (Calendar) currentDate.clone();
        mCurrentDate = Utils.moveToFirstDayOfWeek(mCurrentDate, mPreferences.getStartDay());
    }

    public void setUpdaterFromCalendar(StandartSystemDialogs.IUpdateFromCalendar updaterFromCalendar) {
        mUpdaterFromCalendar = updaterFromCalendar;
    }

    /**
     * Nothing is read from the database until the user picks a type and a variant.
     */
    public void showDialog() {
        changeScheduleType();
    }

    private void changeScheduleType() {
        final String[] scheduleTypesAsString = new String[] { mContext.getString(R.string.one_week),
                mContext.getString(R.string.two_week) };
        // Parallel to the display strings: the clicked index picks the type, so both arrays and
        // the content list must keep the same order (0 one week, 1 two weeks).
        final Type[] scheduleTypes = new Type[] { Type.OneWeek, Type.TwoWeeksFirst };
        List<String> content = new ArrayList<String>();
        content.add(mContext.getString(R.string.one_week));
        content.add(mContext.getString(R.string.two_week));
        // An AlertDialog built with setItems closes itself on a click, but ContentListDialog has
        // to be cancelled by hand after the click is handled.
        if (mMainView.getDeviceTypeView() == DeviceTypeView.TABLET) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.schedule_preference_schedule_type);
            builder.setItems(scheduleTypesAsString, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (scheduleTypes[which] == Type.OneWeek) {
                        oneWeekFormatDialog();
                    } else {
                        twoWeeksFormatDialog();
                    }
                }
            });

            Dialog d = builder.show();
            // Handed to the main view's dismiss set, as is every dialog this class shows.
            mMainView.addDialogToDismissSet(d);
        } else {
            final ContentListDialog dialog = new ContentListDialog(mContext, content);
            dialog.setTitleText(R.string.schedule_preference_schedule_type);
            dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (scheduleTypes[position] == Type.OneWeek) {
                        oneWeekFormatDialogMobile();
                    } else {
                        twoWeeksFormatDialogMobile();
                    }
                    dialog.cancel();
                }
            });
            dialog.show();
            mMainView.addDialogToDismissSet(dialog);
        }

    }

    /**
     * Asks whether the one-week timetable is taken from the current week (positive button, offset
     * 0) or the next week (negative button, offset Defines.MS_IN_WEEK). Any other button only
     * closes the dialog.
     */
    private void oneWeekFormatDialogMobile() {

        final TextViewDialog dialog = new TextViewDialog(mContext, R.string.schedule_preference_change_type_title,
                R.string.schedule_preference_change_type_one_week_message,
                R.string.schedule_preference_change_type_current_variant,
                R.string.schedule_preference_change_type_next_variant);
        dialog.setOnButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button_dialog_positive:
                        setOneWeekType(0, true);
                        break;
                    case R.id.button_dialog_negative:
                        setOneWeekType(Defines.MS_IN_WEEK, true);
                        break;
                    default:
                        break;
                }
                dialog.cancel();
            }
        });
        dialog.show();
        mMainView.addDialogToDismissSet(dialog);

    }

    /**
     * Captures the current week's records before asking whether that week is the first or the
     * second of the cycle, so the button handler can copy them after the schedule is replaced.
     */
    private void twoWeeksFormatDialogMobile() {
        final Calendar fromDate = Calendar.getInstance(Locale.ENGLISH);
        // A fresh Calendar is used because getWeekSchedule moves its argument forward one day at a
        // time.
        fromDate.setTimeInMillis(mCurrentDate.getTimeInMillis());
        this.mWeekRecords = getWeekSchedule(fromDate);
        final TextViewDialog dialog = new TextViewDialog(mContext, R.string.schedule_preference_change_type_title,
                R.string.schedule_preference_change_type_two_weeks_message,
                R.string.schedule_preference_change_type_1_2_variant,
                R.string.schedule_preference_change_type_2_1_variant);
        dialog.setOnButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button_dialog_positive:
                        setTwoWeeksType(Type.TwoWeeksFirst, true);
                        break;
                    case R.id.button_dialog_negative:
                        setTwoWeeksType(Type.TwoWeeksSecond, true);
                        break;
                    default:
                        break;
                }
                dialog.cancel();
            }
        });
        dialog.show();
        mMainView.addDialogToDismissSet(dialog);
    }

    /**
     * In the tablet version, cancelling by back or an outside touch changes nothing, because only
     * the two buttons call setOneWeekType.
     */
    private void oneWeekFormatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.schedule_preference_change_type_title);
        builder.setMessage(R.string.schedule_preference_change_type_one_week_message);
        builder.setPositiveButton(R.string.schedule_preference_change_type_current_variant,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        setOneWeekType(0, false);
                    }
                });
        builder.setNegativeButton(R.string.schedule_preference_change_type_next_variant,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        setOneWeekType(Defines.MS_IN_WEEK, false);
                    }
                });
        builder.setCancelable(true);
        Dialog d = builder.create();
        d.show();
        mMainView.addDialogToDismissSet(d);
    }

    private void twoWeeksFormatDialog() {
        final Calendar fromDate = Calendar.getInstance(Locale.ENGLISH);
        fromDate.setTimeInMillis(mCurrentDate.getTimeInMillis());
        this.mWeekRecords = getWeekSchedule(fromDate);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.schedule_preference_change_type_title);
        builder.setMessage(R.string.schedule_preference_change_type_two_weeks_message);
        builder.setPositiveButton(R.string.schedule_preference_change_type_1_2_variant,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        setTwoWeeksType(Type.TwoWeeksFirst, false);
                    }
                });
        builder.setNegativeButton(R.string.schedule_preference_change_type_2_1_variant,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setTwoWeeksType(Type.TwoWeeksSecond, false);
                    }
                });

        builder.setCancelable(true);
        Dialog d = builder.create();
        d.show();
        mMainView.addDialogToDismissSet(d);
    }

    /**
     * Reads the week to keep, replaces the schedule, then writes that week into the new schedule
     * at mCurrentDate and refreshes the calendar.
     */
    private void setOneWeekType(int overtime, boolean mobile) {
        Calendar fromDate = Calendar.getInstance(Locale.ENGLISH);
        fromDate.setTimeInMillis(mCurrentDate.getTimeInMillis());
        // Milliseconds become whole days. An offset of 0 reads the current week, and
        // Defines.MS_IN_WEEK reads from Defines.MS_IN_WEEK / Defines.MS_IN_DAY days later.
        fromDate.add(Calendar.DAY_OF_YEAR, overtime / Defines.MS_IN_DAY);
        // This must run before eraseOldSchedule, which ends or deletes the schedule these records
        // come from.
        mWeekRecords = getWeekSchedule(fromDate);
        eraseOldSchedule(Type.OneWeek, overtime, mobile);
        // A clone is passed because setWeekSchedule steps its calendar forward one day at a time.
        setWeekSchedule((Calendar) mCurrentDate.clone(), mWeekRecords);
        if (mUpdaterFromCalendar != null) {
            mUpdaterFromCalendar.updateCalendar(mCurrentDate);
        }
    }

    /**
     * Copies the records into the schedule covering the week of 'to': list i goes to the first day
     * plus i days. Each copy gets a null end and is saved. If no schedule covers that week,
     * nothing is written.
     */
    private void setWeekSchedule(Calendar to, List<List<ScheduleRecord>> records) {
        Calendar calendar = Utils.moveToFirstDayOfWeek(to, mPreferences.getStartDay());

        Schedule insertSchedule = mScheduleManager.getSchedule(calendar);
        if (insertSchedule != null) {
            for (int i = 0; i < records.size(); i++) {
                for (ScheduleRecord record : records.get(i)) {
                    ScheduleRecord copyRecord = record.copyScheduleRecordTo(mScheduleManager, insertSchedule, calendar);
                    // A null end keeps the copied record open-ended, like the new schedule that
                    // createNewSchedule builds.
                    copyRecord.getObject().end = null;
                    copyRecord.update();
                }
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
    }

    /**
     * Uses the mWeekRecords filled when the two-week dialog opened. The records go to
     * mCurrentDate's week whether it becomes the first or the second week.
     */
    private void setTwoWeeksType(Type type, boolean mobile) {
        int overtime = 0;
        if (type == Type.TwoWeeksFirst) {
            eraseOldSchedule(Type.TwoWeeksFirst, 0, mobile);
        } else {
            eraseOldSchedule(Type.TwoWeeksSecond, 0, mobile);
        }
        final Calendar toDate = Calendar.getInstance(Locale.ENGLISH);
        toDate.setTimeInMillis(mCurrentDate.getTimeInMillis() + overtime);
        setWeekSchedule(toDate, mWeekRecords);

        if (mUpdaterFromCalendar != null) {
            mUpdaterFromCalendar.updateCalendar(mCurrentDate);
        }
    }

    /**
     * Shows the confirmation for schedules after mCurrentDate, removes homework by week parity,
     * stores the new type and replaces the current schedule. The confirmation is only displayed
     * here; the later schedules are removed in its callback, after the rest of this method has
     * already run.
     */
    private void eraseOldSchedule(Type type, int overTime, boolean mobile) {
        if (mobile) {
            deleteOtherSchedulesMobile(mCurrentDate);
        } else {
            deleteOtherSchedules(mCurrentDate);
        }

        // Parity values given to removeHomeworkAfterWeek with modulus 2: first of two weeks gives
        // 1, second gives 0, one week from the current week gives 1, one week from the next week
        // gives 0, and any other type gives 3.
        int mod = 2;
        int partity;
        if (type == Type.TwoWeeksFirst) {
            partity = 1;
        } else if (type == Type.TwoWeeksSecond) {
            partity = 0;
        } else if (type == Type.OneWeek) {
            if (overTime == 0) {
                partity = 1;
            } else {
                partity = 0;
            }
        } else {
            partity = 3;
        }

        mDatabase.removeHomeworkAfterWeek(mCurrentDate.getTimeInMillis(), mod, partity);
        // Stored before createNewSchedule, which reads the type back from preferences rather than
        // from its parameter.
        mPreferences.setScheduleType(type);
        createNewSchedule(type);
    }

    /**
     * Replaces the schedule active at mCurrentDate with a new open-ended one that starts there and
     * keeps the old class year. weeksPerCycle is 1 for OneWeek and 2 for any other type.
     */
    private void createNewSchedule(Type type) {
        Schedule schedule = mScheduleManager.getSchedule(mCurrentDate);
        ScheduleInfo info = new ScheduleInfo();
        info.type = mPreferences.getScheduleType();
        info.classYear = schedule.getClassYear();
        info.weeksPerCycle = (mPreferences.getScheduleType() == Type.OneWeek) ? 1 : 2;
        info.start = (Calendar) mCurrentDate.clone();
        info.end = null;
        // A schedule that begins on this same date is deleted; an older one is ended at
        // mCurrentDate, so its earlier weeks are kept.
        if (schedule.getStart().equals(info.start)) {
            schedule.delete();
        } else {
            schedule.setEnd((Calendar) mCurrentDate.clone());
            schedule.update();
        }
        Schedule.create(mScheduleManager, info).update();
    }

    /**
     * Tablet path: if any schedules exist after the date, an attention dialog asks about deleting
     * them, and only its confirm callback removes them.
     */
    private void deleteOtherSchedules(Calendar after) {
        // This is the argument object itself, not a copy, so clearing its time here also changes
        // mCurrentDate.
        Calendar deleteFrom = after;
        Utils.clearCalendarTime(deleteFrom);
        final ArrayList<ScheduleInfo> schedules = mDatabase.getSchedulesAfter(deleteFrom);

        if (!schedules.isEmpty()) {
            Dialog d = Utils.showAttentionDialog(mContext, R.string.schedule_preference_attention_title,
                    R.string.schedule_preference_delete_schedule_message, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            for (ScheduleInfo schedule : schedules) {
                                mDatabase.removeSchedule(schedule);
                            }
                        }
                    });
            mMainView.addDialogToDismissSet(d);
        }
    }

    /**
     * Mobile path: the positive button removes every listed schedule, and any other button only
     * closes the dialog.
     */
    private void deleteOtherSchedulesMobile(Calendar after) {
        Calendar deleteFrom = after;
        Utils.clearCalendarTime(deleteFrom);
        final ArrayList<ScheduleInfo> schedules = mDatabase.getSchedulesAfter(deleteFrom);

        if (!schedules.isEmpty()) {
            final TextViewDialog d = new TextViewDialog(mContext, R.string.schedule_preference_attention_title,
                    R.string.schedule_preference_delete_schedule_message, R.string.option_backup_dialog_ok,
                    R.string.option_backup_dialog_cancel);
            d.setOnButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.button_dialog_positive:
                            for (ScheduleInfo schedule : schedules) {
                                mDatabase.removeSchedule(schedule);
                            }
                            break;
                        default:
                            break;
                    }
                    d.cancel();
                }
            });
            d.show();
            mMainView.addDialogToDismissSet(d);
        }
    }

    /**
     * Collects Defines.DAYS_IN_WEEK lists, one per day starting at 'from', and looks up the
     * schedule for each day separately. As a side effect, 'from' is advanced by that many days.
     */
    private List<List<ScheduleRecord>> getWeekSchedule(Calendar from) {
        List<List<ScheduleRecord>> result = new ArrayList<List<ScheduleRecord>>();
        for (int i = 0; i < Defines.DAYS_IN_WEEK; i++) {
            Schedule copySchedule = mScheduleManager.getSchedule(from);
            result.add(copySchedule.getRecords(from));
            from.add(Calendar.DAY_OF_YEAR, 1);
        }
        return result;
    }

}
