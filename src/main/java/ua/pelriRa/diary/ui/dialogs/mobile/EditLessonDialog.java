/*
 * A dialog for adding a lesson to a date or editing an existing one: discipline, day, bell time,
 * lesson type, location and, in edit mode, a mark. Callers must call setDialogType and then
 * setEditScheduleRecord, and both throw IllegalStateException while the type is UNKNOWN. Each
 * field opens a list dialog whose choice is written straight into the shared mRecord and, when
 * present, mEditableMark. Saving checks the record and then stores it for this date only or, after
 * confirmation, from this date onward. Deleting offers the same two scopes. Both notify the
 * listener and send an app-widget content-change broadcast.
 */
package ua.pelriRa.diary.ui.dialogs.mobile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.MainView;
import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.common.IRefreshListener;
import ua.pelriRa.diary.core.Bell;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.Mark;
import ua.pelriRa.diary.core.Schedule;
import ua.pelriRa.diary.core.ScheduleManager;
import ua.pelriRa.diary.core.ScheduleRecord;
import ua.pelriRa.diary.core.types.MarkInfo;
import ua.pelriRa.diary.core.types.MarkType;
import ua.pelriRa.diary.core.types.ScheduleRecordInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordType;
import ua.pelriRa.diary.database.Database;
import ua.pelriRa.diary.ui.dialogs.StandartSystemDialogs;
import ua.pelriRa.diary.ui.mobile.MainMobileView;
import ua.pelriRa.diary.ui.mobile.ScheduleBellListHandler;
import ua.pelriRa.diary.ui.mobile.SubjectsListViewHandler;
import ua.pelriRa.diary.ui.view.CorneredTextView;
import ua.pelriRa.diary.utils.CustomTypeface;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Defines;
import ua.pelriRa.diary.utils.Time;
import ua.pelriRa.diary.utils.Utils;

public class EditLessonDialog extends Dialog implements View.OnClickListener, IRefreshListener {
    /**
     * Mark dates are built in this zone by setMarkDate, onTimeBellClick and removeMarkIfMatch, so
     * all three produce the same key for a lesson.
     */
    private static final String TIME_ZONE = "GMT";

    /**
     * UNKNOWN is the state from construction until setDialogType runs; setDialogType and
     * setEditScheduleRecord both reject it.
     */
    public static enum TypeDialog {
        UNKNOWN,
        ADDING,
        EDIT
    }

    /**
     * Called after the database changes of a save or delete are made and before the widget
     * broadcast is sent.
     */
    public static interface EditLessonDialogListener {
        void save(ScheduleRecord record);

        void delete(ScheduleRecord deleted);
    }

    private DiaryActivity mActivity;
    private MainView mMainView;
    private ScheduleManager mScheduleManager;
    private Database mDatabase;
    private StandartSystemDialogs.IShowToast mIShowToast;

    /**
     * May be null; every call site checks before calling it.
     */
    private EditLessonDialogListener mListener;

    /**
     * Kept as a field because setDialogType switches its click reaction and focusability between
     * the two modes.
     */
    CorneredTextView mCornerDayOfWeek;

    /**
     * Used for the text and hints of every field; in edit mode setDialogType greys the day text
     * instead.
     */
    private int mDefaultTextColor;

    private TextView mSubject;
    private TextView mDayOfWeek;
    private TextView mTimeLesson;
    private TextView mTypeLesson;
    private TextView mMarkText;
    private EditText mAuditoryEdit;
    private CorneredTextView mMarkView;
    private TextView mTitle;

    private TypeDialog mTypeDialog;

    private int mPaddingLeft;
    private Typeface mRobotoRegular;

    private View mContent;

    /**
     * The record all pickers change in memory; onDayClick replaces it with a new record for the
     * chosen date.
     */
    private ScheduleRecord mRecord;
    /**
     * Stored as the caller passed it. Code here clones it before changing its time or zone, except
     * where onDayClick replaces it with one of its own copies.
     */
    private Calendar mScheduleDate;
    /**
     * The mark for this lesson on this date, or null. It is loaded in edit mode or created by the
     * mark picker. It is only written to the database by setMark, and a value of -1 there means
     * delete.
     */
    private Mark mEditableMark;
    private Schedule mSchedule;

    private SubjectsListViewHandler mSubjectsListViewHandler;
    /**
     * This dialog is registered as its refresh listener, so refresh receives the bell it reports.
     */
    private ScheduleBellListHandler mScheduleBellListHandler;

    /**
     * Snapshot of the edited record's times, location, discipline and type; saveDialog compares
     * mRecord with it to skip the save-scope question.
     */
    private ScheduleRecord mDefaultRecord;

    /**
     * The activity's main view must be a MainMobileView, or init fails with ClassCastException.
     * The dialog starts in UNKNOWN mode and cannot be filled until setDialogType is called.
     */
    public EditLessonDialog(DiaryActivity activiti, ScheduleManager scheduleManager, Database database,
            StandartSystemDialogs.IShowToast toastNotification) {
        super(activiti);

        this.mActivity = activiti;
        this.mScheduleManager = scheduleManager;
        this.mDatabase = database;
        this.mIShowToast = toastNotification;
        mTypeDialog = TypeDialog.UNKNOWN;

        init(activiti);
    }

    private void init(Context context) {
        setCanceledOnTouchOutside(true);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mMainView = this.mActivity.getMainView();

        // Both list handlers are built on the mobile view manager, which needs the MainMobileView
        // cast.
        this.mSubjectsListViewHandler = new SubjectsListViewHandler(((MainMobileView) mMainView).getMobileViewManager());
        this.mScheduleBellListHandler = new ScheduleBellListHandler(((MainMobileView) mMainView)
                .getMobileViewManager());
        this.mScheduleBellListHandler.setIRefreshListener(this);

        mDefaultTextColor = context.getResources().getColor(R.color.converted_text_color);
        // A 22 dp left inset converted once to pixels and applied to every picker field by
        // setDefaultTextView.
        mPaddingLeft = (int) Utils.convertDpToPixel(22, context);
        mRobotoRegular = CustomTypeface.Instance(context).getRobotoRegular();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and attached later through setContentView.
        mContent = inflater.inflate(R.layout.add_lesson_dialog, null);

        mTitle = (TextView) mContent.findViewById(R.id.title);
        mTitle.setTypeface(CustomTypeface.Instance(context).getRobotoBold());

        mCornerDayOfWeek = (CorneredTextView) mContent.findViewById(R.id.day_of_week);
        mCornerDayOfWeek.setOnClickListener(this);
        mDayOfWeek = mCornerDayOfWeek.getTextView();
        mDayOfWeek.setHint(R.string.schedule_edit_dialog_day);
        mDayOfWeek.setHintTextColor(mDefaultTextColor);
        setDefaultTextView(mDayOfWeek);

        CorneredTextView subject = (CorneredTextView) mContent.findViewById(R.id.subject);
        subject.setOnClickListener(this);
        mSubject = subject.getTextView();
        mSubject.setHint(R.string.schedule_edit_dialog_discipline);
        mSubject.setHintTextColor(mDefaultTextColor);
        setDefaultTextView(mSubject);

        CorneredTextView timeLesson = (CorneredTextView) mContent.findViewById(R.id.time_lesson);
        timeLesson.setOnClickListener(this);
        mTimeLesson = timeLesson.getTextView();
        mTimeLesson.setHint(R.string.schedule_edit_dialog_index);
        mTimeLesson.setHintTextColor(mDefaultTextColor);
        setDefaultTextView(mTimeLesson);

        CorneredTextView typeLesson = (CorneredTextView) mContent.findViewById(R.id.type_lesson);
        typeLesson.setOnClickListener(this);
        mTypeLesson = typeLesson.getTextView();
        mTypeLesson.setHint(R.string.schedule_preference_lesson_type);
        mTypeLesson.setHintTextColor(mDefaultTextColor);
        setDefaultTextView(mTypeLesson);

        mMarkView = (CorneredTextView) mContent.findViewById(R.id.mark);
        mMarkView.setOnClickListener(this);
        mMarkText = mMarkView.getTextView();
        mMarkText.setHint(R.string.schedule_edit_dialog_mark);
        mMarkText.setHintTextColor(mDefaultTextColor);
        setDefaultTextView(mMarkText);

        ((TextView) mContent.findViewById(R.id.auditory_id)).setTypeface(mRobotoRegular);
        mAuditoryEdit = (EditText) mContent.findViewById(R.id.et);
        mAuditoryEdit.setTypeface(mRobotoRegular);
        // Leaving the location field hides the soft keyboard, just as onClick does for clicks on
        // any other view.
        mAuditoryEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) hideKeyboard();
            }
        });

        TextView butCancel = (TextView) mContent.findViewById(R.id.button_cancel);
        butCancel.setTypeface(CustomTypeface.Instance(context).getRobotoRegular());
        butCancel.setOnClickListener(this);

        TextView butSave = (TextView) mContent.findViewById(R.id.button_save);
        butSave.setTypeface(CustomTypeface.Instance(context).getRobotoRegular());
        butSave.setOnClickListener(this);

        TextView butDelete = (TextView) mContent.findViewById(R.id.button_delete);
        butDelete.setTypeface(CustomTypeface.Instance(context).getRobotoRegular());
        butDelete.setOnClickListener(this);

        setContentView(mContent);
        ((ViewGroup) mContent).requestChildFocus(mSubject, mSubject);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mAuditoryEdit.getWindowToken(), 0);
    }

    /**
     * Shared look for the five picker fields: regular Roboto, left inset, default colour, left
     * gravity and a single line.
     */
    private void setDefaultTextView(TextView tv) {
        tv.setTypeface(mRobotoRegular);
        tv.setPadding(mPaddingLeft, 0, 0, 0);
        tv.setTextColor(mDefaultTextColor);
        tv.setGravity(Gravity.LEFT);
        tv.setSingleLine(true);
    }

    /**
     * Edit mode locks the day field (no click reaction, not focusable, grey text), shows the
     * delete row and hides cancel. Adding mode does the reverse. The view lookups here depend on
     * init having already set the content view.
     */
    public void setDialogType(TypeDialog type) {
        if (type == TypeDialog.UNKNOWN) {
            throw new IllegalStateException(
                    " The edit lesson dialog must be in state <edit> or <adding>");
        }

        this.mTypeDialog = type;

        boolean edit = (this.mTypeDialog == TypeDialog.EDIT);

        mTitle.setText(edit ? R.string.schedule_edit_dialog_title_edit
                : R.string.schedule_edit_dialog_title_add);
        mCornerDayOfWeek.setReactionForClick(!edit);
        mCornerDayOfWeek.setFocusable(edit ? false : true);
        mDayOfWeek.setTextColor(edit ? Color.parseColor("#888888") : mDefaultTextColor);
        findViewById(R.id.delete_button_wrapper).setVisibility(edit ? View.VISIBLE : View.GONE);
        findViewById(R.id.button_cancel).setVisibility(edit ? View.GONE : View.VISIBLE);
    }

    /**
     * Edit mode shows the mark row, loads the mark and fills every field from the record, then
     * takes the snapshot. Adding mode hides the mark row and leaves the fields as dismiss cleared
     * them. The day text is set in both modes.
     */
    public void setEditScheduleRecord(Schedule schedule, Calendar date, ScheduleRecord record) {
        if (mTypeDialog == TypeDialog.UNKNOWN) {
            throw new IllegalStateException(
                    " The edit lesson dialog must be in state <edit> or <adding>");
        }

        this.mSchedule = schedule;
        this.mScheduleDate = date;
        this.mRecord = record;

        if (mTypeDialog == TypeDialog.EDIT) {
            mMarkView.setVisibility(View.VISIBLE);
            mContent.findViewById(R.id.mark_divider).setVisibility(View.VISIBLE);
            // Cloned so setMarkDate's zone and time changes do not touch the caller's date.
            Calendar _date = (Calendar) this.mScheduleDate.clone();
            setMarkDate(_date);
            // Lookup key is the date at the lesson start in GMT, plus the discipline id and the
            // lesson type; a missing mark leaves the field empty.
            this.mEditableMark = this.mScheduleManager.getMark(_date, mRecord.getDiscipline()
                    .getObject().id, mRecord.getType());
            this.mSubject.setText(mRecord.getDiscipline().getName());
            this.mTimeLesson.setText(mRecord.getLessonTime());
            this.mTypeLesson.setText(this.mRecord.getType().toString(getContext()));
            this.mAuditoryEdit.setText(this.mRecord.getLocation());
            if (this.mEditableMark != null) {
                this.mMarkText.setText(this.mEditableMark.getString(this.mActivity));
            }

            // Snapshot of the original record, used on save to detect changes
            ScheduleRecordInfo defaultInfo = new ScheduleRecordInfo();
            defaultInfo.lessonStart = mRecord.getObject().lessonStart;
            defaultInfo.lessonEnd = mRecord.getObject().lessonEnd;
            defaultInfo.location = mRecord.getObject().location;
            defaultInfo.disciplineId = mRecord.getObject().disciplineId;
            defaultInfo.type = mRecord.getObject().type;

            // Only these five fields go into the snapshot, so the comparison in saveDialog can
            // only see changes to them.
            mDefaultRecord = ScheduleRecord.create(mScheduleManager, defaultInfo);
        } else {
            mMarkView.setVisibility(View.GONE);
            mContent.findViewById(R.id.mark_divider).setVisibility(View.GONE);
        }

        // MONTH is 0-based, hence the +1. For example, 5 March gives the long day name followed by
        // ", 05.03".
        this.mDayOfWeek.setText(Day.get((Calendar) date.clone()).toLongString(getContext().getResources())
                        + String.format(", %02d.%02d", date.get(Calendar.DAY_OF_MONTH),
                                date.get(Calendar.MONTH) + 1));
    }

    public void setEditLessonDialogListener(EditLessonDialogListener l) {
        this.mListener = l;
    }

    /**
     * Clicks on anything but the location field hide the keyboard first. The ids are those of the
     * cornered views and buttons that init registered this listener on.
     */
    @Override
    public void onClick(View v) {
        if(v != this.mAuditoryEdit) hideKeyBoard();

        switch (v.getId()) {
            case R.id.day_of_week:
                onDayClick();
                break;
            case R.id.time_lesson:
                onTimeBellClick();
                break;
            case R.id.subject:
                onDisciplineClick();
                break;
            case R.id.type_lesson:
                onTypeClick();
                break;
            case R.id.mark:
                onMarkClick(false);
                break;
            case R.id.button_cancel:
                cancel();
                break;
            case R.id.button_delete:
                deleteDialog();
                break;
            case R.id.button_save:
                saveDialog();
                break;
            default:
                break;
        }
    }

    /**
     * After the window closes, every text field is emptied, so a later setEditScheduleRecord in
     * adding mode starts from blank fields. The record, mark and date fields are left as they are.
     */
    @Override
    public void dismiss() {
        hideKeyBoard();

        super.dismiss();

        mSubject.setText("");
        mDayOfWeek.setText("");
        mTimeLesson.setText("");
        mTypeLesson.setText("");
        mAuditoryEdit.setText("");
        mMarkText.setText("");

        ((ViewGroup) mContent).requestChildFocus(mSubject, mSubject);
    }

    /**
     * Reached from the cancel button and from the dialog's own cancel events such as touching
     * outside. The record is refreshed before super.cancel, which then leads to dismiss.
     */
    @Override
    public void cancel() {
        mRecord.refresh();

        super.cancel();
    }

    /**
     * When fromWelcome is true, a choice also saves the record for this day and closes this
     * dialog. Otherwise the mark only changes in memory until a save path calls setMark.
     */
    public void onMarkClick(final boolean fromWelcome) {
        final Resources res = this.mActivity.getResources();

        Preferences preferences = new Preferences(getContext());
        final String marktype = preferences.getMarkType();

        // MarkType.valueOf throws IllegalArgumentException if the stored preference is not an enum
        // constant name. The offered values depend on both the mark type and the lesson type.
        final List<String> values = Utils.getMarkArray(MarkType.valueOf(marktype), mRecord.getType(),
                mActivity.getResources());
        // Row 0 is the clear entry, so mark values start at position 1.
        values.add(0, res.getString(R.string.mark_edit_dialog_clear));

        // A discipline is required because the new mark is keyed by its id.
        if (mRecord.getDiscipline() == null) {
            this.mIShowToast.showText(R.string.mark_edit_dialog_error);
        } else {
            final ContentListDialog d = new ContentListDialog(getContext(), values);
            d.setTitleText(R.string.schedule_edit_dialog_mark);
            d.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        clearMark();
                        if (fromWelcome) {
                            saveRecordForDay();
                            EditLessonDialog.this.dismiss();
                        }
                        d.cancel();
                    } else {
                        MarkInfo info = new MarkInfo();

                        // When editing an existing mark, its id is carried over so the new Mark
                        // keeps that id. Otherwise the id stays at MarkInfo's default.
                        if (EditLessonDialog.this.mTypeDialog == TypeDialog.EDIT &&
                                EditLessonDialog.this.mEditableMark != null) {
                            info.id = EditLessonDialog.this.mEditableMark.getObject().id;
                        }

                        Calendar date = (Calendar) EditLessonDialog.this.mScheduleDate.clone();
                        setMarkDate(date);
                        EditLessonDialog.this.mMarkText.setText(values.get(position));

                        info.date = date;
                        info.disciplineId = EditLessonDialog.this.mRecord.getDiscipline().getObject().id;
                        info.lesson_type = EditLessonDialog.this.mRecord.getType();
                        info.type = MarkType.valueOf(marktype);
                        // The displayed mark text is turned back into the stored integer.
                        info.value = Utils.convertCharToInt(values.get(position), res);
                        EditLessonDialog.this.mEditableMark = Mark.create(
                                EditLessonDialog.this.mScheduleManager, info);
                        if (fromWelcome) {
                            saveRecordForDay();
                            EditLessonDialog.this.dismiss();
                        }
                        d.cancel();
                    }
                }
            });
            d.show();
        }
    }

    /**
     * Lists the working, non-holiday days of the week containing mScheduleDate, counted from the
     * preferred first day of the week. Only adding mode can reach this, because edit mode turns
     * off the day field's click reaction.
     */
    private void onDayClick() {
        final List<String> content = new ArrayList<String>();

        Preferences prefs = new Preferences(getContext());

        Calendar copyDate = (Calendar) mScheduleDate.clone();
        copyDate = Utils.moveToFirstDayOfWeek(copyDate, prefs.getStartDay());

        final List<Calendar> workingDates = new ArrayList<Calendar>();

        // Each pass checks one day and then advances by one; accepted days are cloned because
        // copyDate keeps moving.
        for (int i = 0; i < Defines.DAYS_IN_WEEK; i++) {
            if (Utils.isWorkingDay(getContext(), copyDate) && !mScheduleManager.isHoliday(copyDate)) {
                workingDates.add((Calendar) copyDate.clone());
            }
            copyDate.add(Calendar.DAY_OF_YEAR, 1);
        }

        // If every day is off or a holiday, a toast is shown instead of an empty list.
        if (!workingDates.isEmpty()) {

            for (int i = 0; i < workingDates.size(); i++) {
                Calendar date = workingDates.get(i);
                String day = Day.get(date).toLongString(getContext().getResources())
                        + String.format(", %02d.%02d", date.get(Calendar.DAY_OF_MONTH),
                                date.get(Calendar.MONTH) + 1);
                content.add(day);
            }

            final ContentListDialog dialog = new ContentListDialog(mActivity, content);
            dialog.setTitleText(R.string.schedule_preference_days);
            dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    EditLessonDialog.this.mScheduleDate = workingDates.get(position);
                    // Throws NullPointerException if there is no schedule for the chosen date.
                    Schedule schedule = mScheduleManager.getSchedule(mScheduleDate);

                    ScheduleRecordInfo info = new ScheduleRecordInfo();

                    info.scheduleId = schedule.getObject().id;
                    info.disciplineId = mRecord.getObject().disciplineId;
                    info.type = mRecord.getType();
                    // The new record has index -1 and zero times, and the time field is cleared
                    // below, so the user must pick a bell again before saveDialog accepts it.
                    info.lessonIndex = -1;
                    info.lessonStart = new Time(0);
                    info.lessonEnd = new Time(0);
                    info.location = mRecord.getLocation();
                    info.day = Day.get(mScheduleDate);
                    info.dayWeekNumber = mRecord.getObject().dayWeekNumber;
                    // start is the same Calendar object as mScheduleDate, not a copy.
                    info.start = mScheduleDate;

                    ScheduleRecord scheduleRecord = ScheduleRecord.create(mScheduleManager, info);

                    EditLessonDialog.this.mDayOfWeek.setText(content.get(position));
                    // The old mRecord is dropped from this dialog; only discipline, type, location
                    // and day-week number carry over.
                    EditLessonDialog.this.mRecord = scheduleRecord;
                    EditLessonDialog.this.mSchedule = schedule;
                    EditLessonDialog.this.mTimeLesson.setText("");
                    EditLessonDialog.this.getContext().sendBroadcast(
                            new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
                    dialog.cancel();
                }
            });
            dialog.show();
        } else {
            mIShowToast.showText(R.string.no_working_day_or_no_time_for_disciplines);
        }
    }

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mAuditoryEdit.getWindowToken(), 0);
    }

    /**
     * The offered types depend on the lesson-type preference. A choice updates the record and the
     * loaded mark, so the mark stays keyed to the lesson's type.
     */
    private void onTypeClick() {
        Preferences prefs = new Preferences(getContext());
        final List<ScheduleRecordType> types = Utils.getLessonTypes(prefs.getLessonType());

        final List<String> titleTypes = new ArrayList<String>();
        for (ScheduleRecordType type : types) {
            titleTypes.add(type.toString(getContext()));
        }

        final ContentListDialog dialog = new ContentListDialog(mActivity, titleTypes);
        dialog.setTitleText(R.string.schedule_edit_dialog_type);
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ScheduleRecordType type = types.get(position);
                mRecord.setType(type);
                if(EditLessonDialog.this.mEditableMark != null)
                    EditLessonDialog.this.mEditableMark.setType(type);
                EditLessonDialog.this.mTypeLesson.setText(type.toString(getContext()));
                dialog.cancel();
            }
        });
        dialog.show();
    }

    // Collects the bells that do not overlap any lesson already scheduled for the day
    private boolean getFreeBells(List<String> titleBells, List<Bell> freeBells, Calendar date) {

        // These are the records for the same date and the record's weekday, which are what each
        // bell is checked against.
        List<Bell> bells = mScheduleManager.getBells();
        List<ScheduleRecord> recordsList = mScheduleManager.getScheduleRecords(date,
                mRecord.getObject().day);

        for (int i = 0; i < bells.size(); i++) {
            Bell bell = bells.get(i);

            // The number is the bell's 1-based place among all bells, not among the free ones; for
            // example, the third bell's title starts with "3 (".
            String bellTitle = (i + 1) + " (" + bell.getLessonTime() + ")";
            titleBells.add(bellTitle);
            freeBells.add(bell);
            for (int j = 0; j < recordsList.size(); j++) {
                ScheduleRecord record = recordsList.get(j);
                // A bell is free for a record if it ends at or before the record starts, or starts
                // at or after it ends, so touching edges count as free. For a record from 9:00 to
                // 9:45, a bell from 9:45 to 10:30 is kept, while one from 9:30 to 10:15 is
                // removed.
                boolean correctBellBefore = (bell.getStart().getTime() <= record.getLessonStart()
                        .getTime() && bell.getEnd().getTime() <= record.getLessonStart().getTime());
                boolean correctBellAfter = (bell.getStart().getTime() >= record.getLessonEnd()
                        .getTime() && bell.getEnd().getTime() >= record.getLessonEnd().getTime());
                if (!correctBellBefore && !correctBellAfter) {
                    // Title and bell are removed together, so the two lists stay aligned by
                    // position.
                    titleBells.remove(bellTitle);
                    freeBells.remove(bell);
                    break;
                }
            }
        }

        // True when at least one bell is free.
        return titleBells.size() >= 1 ? true : false;
    }

    /**
     * Row 0 is "add bell", which hands off to mScheduleBellListHandler; its result comes back
     * through refresh. Any other row maps to bellsList at position - 1.
     */
    private void onTimeBellClick() {
        final ArrayList<String> bellsTitles = new ArrayList<String>();
        final ArrayList<Bell> bellsList = new ArrayList<Bell>();

        getFreeBells(bellsTitles, bellsList, mScheduleDate);
        bellsTitles.add(0, mActivity.getResources()
                .getString(R.string.schedule_edit_day_dialog_add_bell));

        final ContentListDialog dialog = new ContentListDialog(mActivity, bellsTitles);
        dialog.setTitleText(R.string.schedule_edit_dialog_index);
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    mScheduleBellListHandler.setDialogInfo();
                } else {
                    // The bell number comes from the title text before the first space, not from
                    // the row position, because taken bells leave gaps. For example, if bell 2 is
                    // taken, row 2 reads "3 (...)", so the index is 2 and the bell is
                    // bellsList.get(1).
                    Integer selectedBell = Integer.parseInt(bellsTitles.get(position).split(" ")[0]);
                    Bell bell = bellsList.get(position - 1);

                    EditLessonDialog.this.mRecord.setTime(selectedBell - 1, bell.getStart(), bell.getEnd());

                    if (EditLessonDialog.this.mEditableMark != null) {
                        Calendar date = (Calendar) EditLessonDialog.this.mScheduleDate.clone();
                        // Same key as setMarkDate, but taken from the chosen bell's start, so the
                        // mark moves with the lesson.
                        date.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));
                        Utils.clearCalendarTime(date);
                        Utils.setTime(date, bell.getStart().getHour(), bell.getStart().getMinute());

                        EditLessonDialog.this.mEditableMark.setDate(date);
                    }
                    EditLessonDialog.this.mTimeLesson.setText(bellsTitles.get(position));
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Row 0 opens addDiscipline; rows 1 and on map to the sorted list at position - 1.
     */
    private void onDisciplineClick() {
        final List<Discipline> disciplines = mScheduleManager.getDisciplines();
        // Sorts the list returned by the manager in place, and the click handler indexes into that
        // same sorted list.
        Collections.sort(disciplines, Discipline.getDisciplineComparator());

        final List<String> names = new ArrayList<String>();

        names.add(mActivity.getResources()
                .getString(R.string.dictionary_discipline_add_list));

        for (int i = 1; i < disciplines.size() + 1; i++) {
            names.add(disciplines.get(i - 1).getName());
        }

        final ContentListDialog dialog = new ContentListDialog(mActivity, names);
        dialog.setTitleText(R.string.schedule_edit_dialog_discipline);
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0) {
                    addDiscipline();
                } else {
                    Discipline discipline = disciplines.get(position - 1);
                    EditLessonDialog.this.mRecord.setDiscipline(discipline);
                    if (EditLessonDialog.this.mEditableMark != null)
                        EditLessonDialog.this.mEditableMark.setDiscipline(discipline);
                    EditLessonDialog.this.mSubject.setText(discipline.getName());
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * When the add dialog closes, any discipline the handler holds is applied to the record, the
     * mark and the subject field. A null discipline leaves everything unchanged.
     */
    private void addDiscipline() {
        final SubjectAddDialog dialog = new SubjectAddDialog(mActivity,
                mMainView,
                mDatabase,
                mScheduleManager,
                mSubjectsListViewHandler);
        dialog.setDialogType(false);
        dialog.clear();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                Discipline discipline = mSubjectsListViewHandler.getDiscipline();

                if (discipline != null) {
                    mRecord.setDiscipline(discipline);
                    if (mEditableMark != null)
                        mEditableMark.setDiscipline(discipline);

                    mSubject.setText(discipline.getName());
                }
            }
        });
        dialog.show();
    }

    /**
     * Only acts in edit mode with a mark present. A value of -1, set by clearMark, deletes the
     * mark; any other value updates it.
     */
    private void setMark(Mark mark) {
        if (mTypeDialog == TypeDialog.EDIT && mark != null) {
            if(mark.getValue() == -1)
                mark.delete();
            else
                mark.update();
        }
    }

    /**
     * Nothing is deleted here; -1 makes setMark delete the mark on save. Without a loaded mark,
     * clearing changes nothing.
     */
    private void clearMark() {
        if (this.mEditableMark != null) {
            this.mEditableMark.setValue(-1);
            this.mMarkText.setText(R.string.schedule_edit_dialog_mark);
        }
    }

    /**
     * Checks run in order (time index -1, discipline id -1, null type), and each failure shows its
     * own toast and keeps the dialog open.
     */
    private void saveDialog() {
        if (mRecord.getLessonIndex() == -1) {
            mIShowToast.showText(R.string.schedule_edit_dialog_error1);
        } else if (mRecord.getObject().disciplineId == -1) {
            mIShowToast.showText(R.string.schedule_edit_dialog_error2);
        } else if (mRecord.getType() == null) {
            mIShowToast.showText(R.string.schedule_edit_dialog_error3);
        } else {
            // The location is read from the edit box before any save path, because dismiss later
            // empties it.
            this.mRecord.setLocation(this.mAuditoryEdit.getText().toString());

            // Exams and credits are always saved for this day only, without asking.
            if(mRecord.getType() == ScheduleRecordType.Exam
                    || mRecord.getType() == ScheduleRecordType.Credit) {
                saveRecordForDay();
                this.dismiss();
                return;
            }

            // If none of the snapshot fields changed, the scope question is skipped and only this
            // day is saved.
            if(mTypeDialog == TypeDialog.EDIT && mRecord.compare(mDefaultRecord)) {
                saveRecordForDay();
                this.dismiss();
                return;
            }

            final TextViewDialog d = new TextViewDialog(
                    getContext(),
                    R.string.schedule_edit_dialog_attention,
                    R.string.schedule_edit_dialog_save_message,
                    R.string.schedule_edit_dialog_save_to_day,
                    R.string.schedule_edit_dialog_save_to_schedule);
            d.setOnButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.button_dialog_positive:
                            saveRecordForDay();
                            break;
                        case R.id.button_dialog_negative:
                            setMark(mEditableMark);

                            // For a stored record: the edited values go into a copy in mSchedule
                            // that starts at this date with no end. The record itself is refreshed
                            // and then given this date as its end, so it is split at
                            // mScheduleDate.
                            if (mRecord.getObject().id != -1) {
                                mRecord.getObject().start = Utils.clearCalendarTime((Calendar) mScheduleDate.clone());
                                mRecord.getObject().end = null;
                                mRecord.deleteLessonAfterThis();
                                mRecord.copyScheduleRecordTo(mScheduleManager, mSchedule,
                                        Utils.clearCalendarTime((Calendar) mScheduleDate.clone())).update();
                                mRecord.refresh();
                                mRecord.getObject().end = Utils.clearCalendarTime((Calendar) mScheduleDate.clone());
                                mRecord.update();
                            } else {
                                mRecord.deleteLessonAfterThis();
                                mRecord.getObject().end = null;
                                mRecord.getObject().start = Utils.clearCalendarTime((Calendar) mScheduleDate.clone());
                                mRecord.update();
                            }
                            if (mListener != null) mListener.save(mRecord);
                            break;
                    }
                    EditLessonDialog.this.getContext().sendBroadcast(
                            new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
                    d.cancel();
                }
            });
            // This dialog closes right away. The confirm handler still works because dismiss only
            // clears text views, not mRecord, mScheduleDate or mEditableMark.
            d.show();
            this.dismiss();
        }
    }

    /**
     * Writes the mark first, then the record for mScheduleDate only; every path ends with the
     * listener and the widget broadcast.
     */
    private void saveRecordForDay() {
        setMark(this.mEditableMark);

        if (this.mRecord.getObject().id != -1) {
            // A stored record is saved for this day only, at midnight of mScheduleDate.
            this.mRecord.saveToDay(Utils.clearCalendarTime((Calendar) mScheduleDate.clone()));
        } else {
            // A new record is given an end one week after mScheduleDate, with its time cleared.
            // For example, a lesson added on Wednesday the 10th ends on Wednesday the 17th.
            Calendar nextWeek = Calendar.getInstance(Locale.ENGLISH);
            nextWeek.setTimeInMillis(mScheduleDate.getTimeInMillis());

            nextWeek.add(Calendar.DAY_OF_MONTH, Defines.DAYS_IN_WEEK);

            this.mRecord.getObject().end = Utils.clearCalendarTime(nextWeek);
            // Changes start in place; no new Calendar is made.
            if(this.mRecord.getObject().start != null)
                Utils.clearCalendarTime(this.mRecord.getObject().start);
            this.mRecord.update();
        }
        if (mListener != null) mListener.save(mRecord);

        getContext().sendBroadcast(
                new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
    }

    /**
     * Discipline and day-week number are read before any delete runs, and the handler uses these
     * copies.
     */
    private void deleteDialog() {
        final Discipline discipline = mRecord.getDiscipline();
        final int dayWeekNumber = mRecord.getObject().dayWeekNumber;
        final TextViewDialog d = new TextViewDialog(
                getContext(),
                R.string.schedule_edit_dialog_attention,
                R.string.schedule_edit_dialog_delete_message,
                R.string.schedule_edit_dialog_delete_from_day,
                R.string.schedule_edit_dialog_delete_from_schedule);
        d.setOnButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button_dialog_positive:
                        // This-day scope: only this date's homework is checked, and the mark at
                        // this lesson's key is removed.
                        mRecord.deleteFromDate(mSchedule, mScheduleDate);
                        removeHomeworksIfNotLesson(mScheduleDate, dayWeekNumber, discipline);
                        removeMarkIfMatch(mScheduleDate);
                        if (EditLessonDialog.this.mListener != null)
                            EditLessonDialog.this.mListener.delete(mRecord);
                        EditLessonDialog.this.getContext().sendBroadcast(
                                new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
                        break;
                    case R.id.button_dialog_negative:
                        // Onward scope: homework is checked on every cycle date from here on,
                        // while only this date's mark is removed.
                        mRecord.deleteFrom(mScheduleDate);
                        removeHomeworksIfNotLesson(dayWeekNumber, discipline);
                        removeMarkIfMatch(mScheduleDate);
                        if (EditLessonDialog.this.mListener != null)
                            EditLessonDialog.this.mListener.delete(mRecord);
                        EditLessonDialog.this.getContext().sendBroadcast(
                                new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
                        break;
                }
                d.cancel();
            }
        });
        d.show();
        // As in saveDialog, this dialog closes while the confirm dialog stays open.
        this.dismiss();
    }

    /**
     * Marks are keyed by the schedule date at the lesson's start hour and minute, in GMT.
     * setEditScheduleRecord, onTimeBellClick, refresh and removeMarkIfMatch build the same value,
     * so changing one breaks mark lookups.
     */
    private void setMarkDate(Calendar date) {
        // The zone is set before clearing, so the fields are cleared and set in GMT rather than
        // the device zone.
        date.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));
        Utils.clearCalendarTime(date);
        Utils.setTime(date, mRecord.getLessonStart().getHour(), mRecord.getLessonStart().getMinute());
    }

    /**
     * The range ends at the schedule's end or, for an open-ended schedule, at the last homework
     * date of the discipline; with neither, nothing is removed. It steps from mScheduleDate by
     * whole cycles; for example, two weeks per cycle gives every 14 days, including the end date
     * itself.
     */
    private void removeHomeworksIfNotLesson(int dayWeekNumber, Discipline discipline) {
        Calendar to = null;
        if (mSchedule.getEnd() != null) {
            to = mSchedule.getEnd();
        } else {
            to = mDatabase.getLastHomeworkDate(discipline);
        }

        if (to != null) {
            // A separate Calendar is used so that stepping does not move mScheduleDate.
            Calendar start = Calendar.getInstance(Locale.ENGLISH);
            start.setTimeInMillis(mScheduleDate.getTimeInMillis());
            int period = Defines.DAYS_IN_WEEK * mSchedule.getWeeksPerCycle();

            while (start.before(to) || start.equals(to)) {
                removeHomeworksIfNotLesson(start, dayWeekNumber, discipline);
                start.add(Calendar.DAY_OF_YEAR, period);
            }
        }
    }

    /**
     * Homework on a date is removed only if the database no longer has a record for this schedule,
     * weekday number and discipline on that date.
     */
    private void removeHomeworksIfNotLesson(Calendar date, int dayWeekNumber, Discipline discipline) {
        boolean isLesson = mDatabase.isScheduleRecord(mSchedule.getObject().id,
                dayWeekNumber,
                discipline.getObject().id,
                date);

        if (!isLesson) {
            mDatabase.removeHomeworks(date, discipline);
        }
    }

    /**
     * Builds the same GMT key as setMarkDate from the current record, and deletes any mark found
     * for its discipline and type.
     */
    private void removeMarkIfMatch(Calendar c) {
        Calendar date = (Calendar) c.clone();

        date.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));
        Utils.clearCalendarTime(date);
        Utils.setTime(date, mRecord.getLessonStart().getHour(), mRecord.getLessonStart().getMinute());

        Mark mark = mScheduleManager.getMark(date, mRecord.getDiscipline().getObject().id,
                mRecord.getType());

        if (mark != null) {
            mark.delete();
        }
    }

    /**
     * Receives a bell from mScheduleBellListHandler and applies it the same way a row in
     * onTimeBellClick would.
     */
    @Override
    public void refresh(int num, Bell bell) {
        // num is the bell's 1-based number, shown in the time field; setTime takes the 0-based
        // index, as in onTimeBellClick.
        mRecord.setTime(num - 1, bell.getStart(), bell.getEnd());
        if (mEditableMark != null) {
            // The mark moves with the lesson to the new bell's start, as in onTimeBellClick.
            Calendar date = (Calendar) mScheduleDate.clone();
            setMarkDate(date);
            mEditableMark.setDate(date);
        }
        // Same title format as getFreeBells, so the time field looks the same whichever way the
        // bell was chosen.
        mTimeLesson.setText(num + " (" + bell.getLessonTime() + ")");
    }
}
