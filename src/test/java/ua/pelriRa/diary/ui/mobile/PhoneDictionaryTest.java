/*
 * Robolectric tests that drive the phone settings screens by clicking views, then check both the
 * visible list rows and what the schedule manager, database or preferences hold afterwards. Each
 * test gets a fresh activity from setUp, already on the welcome screen, and openSettings walks
 * from there to one settings entry. Dialogs and popups are always fetched as the latest one shown,
 * so a helper that opens a new dialog changes what getLatestDialog returns while earlier local
 * references still point to the older dialog. The text helpers (bells, holidays, periods) turn
 * stored records into one string so a single assertEquals or endsWith compares the whole table.
 */
package ua.pelriRa.diary.ui.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.pelriRa.diary.DiaryTestSupport.click;
import static ua.pelriRa.diary.DiaryTestSupport.findText;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ua.pelriRa.diary.BooksManager;
import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.DiaryTestSupport;
import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Bell;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.Holiday;
import ua.pelriRa.diary.core.Schedule;
import ua.pelriRa.diary.core.ScheduleRecord;
import ua.pelriRa.diary.core.StudyPeriod;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.core.types.ScheduleInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordType;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Defines;
import ua.pelriRa.diary.utils.Time;
import ua.pelriRa.diary.utils.Utils;

/**
 * The phone's dictionary screens, reached from the welcome screen's settings button: subjects, bells,
 * holidays, study periods and schedule types. Each test reads what the screen and the database then hold.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneDictionaryTest {

    /**
     * The activity under test, rebuilt before every test; every helper reads its views and
     * managers through it, so nothing carries over between tests.
     */
    private DiaryActivity mActivity;

    @Before
    public void setUp() {
        // Pinning zone and locale keeps the Calendar dates the tests build, and the English labels
        // they search for such as "Sunday" or "Mon, Tue", independent of the machine running the
        // tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
        // With false the activity opens on the welcome screen rather than the setup pages that
        // true leads through in PhoneStartTest, which is what openSettings expects to start from.
        mActivity = DiaryTestSupport.start(DiaryTestSupport.PHONE, false).get();
    }

    /** Opens a settings entry as a user does: the welcome screen's settings button, then the row. */
    private View openSettings(String row) {
        View root = mActivity.getWindow().getDecorView();
        // The settings button is searched only inside the bottom bar; the settings menu row is
        // then found by its visible English label, so the label must match exactly.
        click(root.findViewById(R.id.main_mobile_bottom_layout).findViewById(R.id.settings_bottom_but));
        click(findText(root, row));
        // The decor view is returned so callers can find the add button and dialogs' triggers on
        // whatever screen is now on top.
        return root;
    }

    private ListView list() {
        // Assumes the current screen puts its ListView as the first child of the content
        // container; on any other screen the cast fails.
        return (ListView) ((ViewGroup) mActivity.findViewById(R.id.content_mobile_view)).getChildAt(0);
    }

    /** The list row that shows the text, scrolled into view, or null. */
    private View row(String text) {
        ListView list = list();
        // A ListView only builds child views for visible positions, so each position is selected
        // in turn to scroll it into view before the children are searched.
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            // Measuring and laying out with the list's current size forces the children for the
            // new selection to be built now rather than on the next frame.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            for (int j = 0; j < list.getChildCount(); j++) {
                if (findText(list.getChildAt(j), text) != null) {
                    return list.getChildAt(j);
                }
            }
        }
        // Null means no position anywhere in the list shows the text, which the tests use to prove
        // a row was removed.
        return null;
    }

    /** The subject of that name as the database holds it, or null. */
    private Discipline discipline(String name) {
        // Matches the exact name and also returns subjects that were deleted, because deleting
        // only hides a subject (see the isVisible checks below).
        for (Discipline d : mActivity.getScheduleManager().getDisciplines()) {
            if (d.getName().equals(name)) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void subjectAddRenameDeleteWithBook() throws Exception {
        // An empty file in external storage, so the file chooser opened by add_book lists it; the
        // return value of createNewFile is not checked.
        File book = new File(Environment.getExternalStorageDirectory(), "algebra.pdf");
        book.createNewFile();
        View root = openSettings("Subjects");
        click(root.findViewById(R.id.add_id));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et)).setText("Robotics");
        ((EditText) dialog.findViewById(R.id.et_teacher)).setText("Mr Smith");
        // The book chooser is now the latest dialog, while dialog still refers to the subject
        // dialog that receives the picked book.
        click(dialog.findViewById(R.id.add_book));
        ListView files = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.files_list);
        for (int i = 0; i < files.getCount(); i++) {
            // The chooser's adapter items are File objects, so the row is found by File.equals and
            // clicked with a null view.
            if (book.equals(files.getItemAtPosition(i))) {
                files.performItemClick(null, i, i);
            }
        }
        // Lets the queued UI work from the item click run before the subject dialog's book list is
        // checked.
        DiaryTestSupport.idle();
        assertNotNull(findText(dialog.findViewById(R.id.books_list), "algebra.pdf"));
        click(dialog.findViewById(R.id.button_save));
        Discipline added = discipline("Robotics");
        assertEquals("Mr Smith", added.getInfo());
        // The stored subject keeps the teacher as its info and the chosen file as its first book,
        // read back through a BooksManager.
        assertEquals(book.getAbsolutePath(), added.getBooks(new BooksManager(mActivity)).get(0).getAbsolutePath());

        // Clicking a row opens the same dialog filled with the stored name and books.
        click(row("Robotics"));
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Robotics", ((EditText) dialog.findViewById(R.id.et)).getText().toString());
        assertNotNull(findText(dialog.findViewById(R.id.books_list), "algebra.pdf"));
        ((EditText) dialog.findViewById(R.id.et)).setText("Robot Lab");
        click(dialog.findViewById(R.id.button_save));
        // Renaming changes the same record, so no subject, hidden or not, keeps the old name.
        assertNull(discipline("Robotics"));
        assertNotNull(row("Robot Lab"));

        click(row("Robot Lab"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.button_delete));
        // Delete hides rather than removes: the subject is still in the database with isVisible
        // false, while the list drops its row.
        assertFalse(discipline("Robot Lab").isVisible());
        assertNull(row("Robot Lab"));
    }

    /** Sets the lesson time dialog's pickers and presses Set. */
    private void setTimes(Dialog dialog, int startHour, int startMinute, int endHour, int endMinute) {
        // Both pickers are set before Set is pressed, since Set reads them together.
        TimePicker start = (TimePicker) dialog.findViewById(R.id.start_timepicker);
        start.setHour(startHour);
        start.setMinute(startMinute);
        TimePicker end = (TimePicker) dialog.findViewById(R.id.end_timepicker);
        end.setHour(endHour);
        end.setMinute(endMinute);
        click(dialog.findViewById(R.id.set));
    }

    /** The bells as the database holds them. */
    private String bells() {
        StringBuilder text = new StringBuilder();
        // The list is sorted by Bell's own ordering so the string does not depend on the order the
        // database returns.
        List<Bell> bells = mActivity.getScheduleManager().getBells();
        Collections.sort(bells);
        for (Bell bell : bells) {
            // Each bell becomes its lesson time plus ';', for example "14:20 - 15:05;16:00 -
            // 16:45;".
            text.append(bell.getLessonTime()).append(';');
        }
        return text.toString();
    }

    /** Clicks the row, then the popup's entry. */
    private void popup(View row, int entry) {
        click(row);
        // A row click opens a popup window rather than a dialog, so the entry is looked up in the
        // latest popup the shadow application recorded.
        click(shadowOf(mActivity.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry));
    }

    @Test
    public void bellAddEditDelete() {
        View root = openSettings("Bells");
        click(root.findViewById(R.id.add_id));
        setTimes(ShadowDialog.getLatestDialog(), 16, 0, 16, 45);
        assertNotNull(row("16:00 - 16:45"));
        // endsWith because the start data already has bells; the last of them is 14:20 - 15:05, so
        // the new 16:00 bell must sort right after it.
        assertTrue(bells().endsWith("14:20 - 15:05;16:00 - 16:45;"));

        popup(row("16:00 - 16:45"), R.id.bells_popup_edit);
        setTimes(ShadowDialog.getLatestDialog(), 17, 5, 17, 50);
        assertNull(row("16:00 - 16:45"));
        assertNotNull(row("17:05 - 17:50"));
        // Editing replaces the 16:00 bell instead of adding a second one, so 17:05 now follows
        // 14:20 directly.
        assertTrue(bells().endsWith("14:20 - 15:05;17:05 - 17:50;"));

        popup(row("17:05 - 17:50"), R.id.bells_popup_delete);
        assertNull(row("17:05 - 17:50"));
        // Deleting leaves only the start data's bells, ending again at 14:20 - 15:05.
        assertTrue(bells().endsWith("14:20 - 15:05;"));
    }

    /** Taps the view with a touch down and up (the date fields react to touches, not clicks). */
    private void tap(View view) {
        // Both events use the current uptime at point (1, 1), inside the view, so its touch
        // handling treats them as a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        DiaryTestSupport.idle();
    }

    /** Taps the date field and picks the date in the date picker that opens. */
    private void pickDate(View field, int year, int month, int day) {
        tap(field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are the zero-based Calendar constants, and the positive button is pressed so the
        // dialog hands the date to the field.
        picker.getDatePicker().updateDate(year, month, day);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The holidays as the database holds them. */
    private String holidays() {
        StringBuilder text = new StringBuilder();
        for (Holiday holiday : mActivity.getScheduleManager().getHolidays()) {
            // %tF prints a Calendar as year-month-day, for example "Spring break 2030-03-25
            // 2030-03-31;"; with no holidays the result is an empty string.
            text.append(holiday.getInfo()).append(' ').append(String.format("%tF", holiday.getStart()))
                    .append(' ').append(String.format("%tF", holiday.getEnd())).append(';');
        }
        return text.toString();
    }

    @Test
    public void holidayAddEditDelete() {
        View root = openSettings("Holidays");
        click(root.findViewById(R.id.add_id));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.holiday_edit_dialog_info)).setText("Spring break");
        pickDate(dialog.findViewById(R.id.holiday_edit_dialog_set_start), 2030, Calendar.MARCH, 25);
        pickDate(dialog.findViewById(R.id.holiday_edit_dialog_set_end), 2030, Calendar.MARCH, 31);
        click(dialog.findViewById(R.id.holiday_edit_dialog_save));
        assertNotNull(row("Spring break"));
        assertEquals("Spring break 2030-03-25 2030-03-31;", holidays());

        click(row("Spring break"));
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.holiday_edit_dialog_info)).setText("Easter");
        // Only the end changes; the start of 2030-03-25 stays because the edit dialog opens with
        // the stored start.
        pickDate(dialog.findViewById(R.id.holiday_edit_dialog_set_end), 2030, Calendar.APRIL, 2);
        click(dialog.findViewById(R.id.holiday_edit_dialog_save));
        assertNull(row("Spring break"));
        assertNotNull(row("Easter"));
        assertEquals("Easter 2030-03-25 2030-04-02;", holidays());

        click(row("Easter"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.holiday_edit_dialog_delete));
        assertNull(row("Easter"));
        // The empty string shows the start data has no holidays, so the list of stored holidays is
        // exactly what this test added.
        assertEquals("", holidays());
    }

    /** The study periods as the database holds them. */
    private String periods() {
        StringBuilder text = new StringBuilder();
        for (StudyPeriod period : mActivity.getScheduleManager().getStudyPeriods()) {
            // Same format as holidays, for example "First term 2030-09-01 2030-12-24;".
            text.append(period.getInfo()).append(' ').append(String.format("%tF", period.getStart()))
                    .append(' ').append(String.format("%tF", period.getEnd())).append(';');
        }
        return text.toString();
    }

    @Test
    public void studyPeriodAddEditDelete() {
        View root = openSettings("Study periods");
        click(root.findViewById(R.id.add_id));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.study_period_edit_dialog_info)).setText("First term");
        pickDate(dialog.findViewById(R.id.study_period_edit_dialog_set_start), 2030, Calendar.SEPTEMBER, 1);
        pickDate(dialog.findViewById(R.id.study_period_edit_dialog_set_end), 2030, Calendar.DECEMBER, 24);
        click(dialog.findViewById(R.id.study_period_edit_dialog_save));
        assertNotNull(row("First term"));
        assertEquals("First term 2030-09-01 2030-12-24;", periods());

        click(row("First term"));
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.study_period_edit_dialog_info)).setText("Autumn term");
        // Only the end moves, from December 24 to December 20; the stored start of September 1 is
        // carried over by the edit dialog.
        pickDate(dialog.findViewById(R.id.study_period_edit_dialog_set_end), 2030, Calendar.DECEMBER, 20);
        click(dialog.findViewById(R.id.study_period_edit_dialog_save));
        assertNull(row("First term"));
        assertNotNull(row("Autumn term"));
        assertEquals("Autumn term 2030-09-01 2030-12-20;", periods());

        click(row("Autumn term"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.study_period_edit_dialog_delete));
        assertNull(row("Autumn term"));
        assertEquals("", periods());
    }

    /** Picks the entry with the text in the list of the dialog shown last. */
    private void choose(String text) {
        // Unlike row, this searches only the children already laid out, without scrolling, so the
        // entry has to be visible in the dialog's list.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.subjects_dialog_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                list.performItemClick(list.getChildAt(i), i, i);
                DiaryTestSupport.idle();
                return;
            }
        }
        // Fails with the missing text so a renamed or absent entry is named in the report.
        throw new AssertionError("no entry " + text);
    }

    @Test
    public void deletedSubjectStaysGoneWhenSubjectsReopen() {
        View root = openSettings("Subjects");
        // Physics comes from the start data.
        click(row("Physics"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.button_delete));
        // Back returns to the settings menu, and clicking Subjects again rebuilds the list from
        // the database, so a hidden subject must not come back.
        mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        DiaryTestSupport.idle();
        click(findText(root, "Subjects"));

        assertFalse(discipline("Physics").isVisible());
        assertNull(row("Physics"));
    }

    /** The value line of a schedule settings row. */
    private String value(View root, int row) {
        // Each schedule settings row shows its current value in its top text view.
        return ((TextView) root.findViewById(row).findViewById(R.id.top_tv)).getText().toString();
    }

    /** A weekly Physics lesson on the day, in the schedule in force on monday, from monday on. */
    private void addLesson(Calendar monday, Day day, String room) {
        ScheduleRecordInfo lesson = new ScheduleRecordInfo();
        // The record belongs to whichever schedule is in force on monday, and Physics comes from
        // the start data.
        lesson.scheduleId = mActivity.getScheduleManager().getSchedule(monday).getObject().id;
        lesson.disciplineId = discipline("Physics").getObject().id;
        lesson.type = ScheduleRecordType.Lesson;
        lesson.lessonStart = new Time(8, 30);
        lesson.lessonEnd = new Time(9, 15);
        lesson.location = room;
        lesson.day = day;
        // A clone, so the record does not share the caller's Calendar.
        lesson.start = (Calendar) monday.clone();
        ScheduleRecord.create(mActivity.getScheduleManager(), lesson).update();
    }

    @Test
    public void scheduleTypeWorkingDaysStartDay() {
        // A lesson on the first day of this week, in the weekly schedule the welcome screen made.
        Calendar monday = Utils.moveToFirstDayOfWeek(Calendar.getInstance(Locale.ENGLISH), Day.Monday);
        addLesson(monday, Day.Monday, "12");
        // Homeworks on the Mondays one and two weeks on.
        for (int week = 1; week <= 2; week++) {
            HomeworkInfo homework = new HomeworkInfo();
            homework.disciplineId = discipline("Physics").getObject().id;
            homework.date = (Calendar) monday.clone();
            // Week 1 lands DAYS_IN_WEEK days after monday and week 2 twice that.
            homework.date.add(Calendar.DAY_OF_YEAR, week * Defines.DAYS_IN_WEEK);
            homework.comments = "Week " + week;
            homework.bookId = -1;
            homework.type = HomeworkInfo.Type.Lection;
            homework.state = HomeworkInfo.State.InProgress;
            homework.priority = HomeworkInfo.Priority.Normal;
            // Written straight through the database, not through the schedule manager.
            mActivity.getDatabase().writeHomework(homework);
        }

        View root = openSettings("Schedule");
        Preferences preferences = mActivity.getPreferences();
        // The start data uses a one week schedule.
        assertEquals("One week", value(root, R.id.schedule_type));
        click(root.findViewById(R.id.schedule_type));
        choose("Two weeks");
        // The type only changes when the dialog's positive button is pressed.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_positive));
        assertEquals("Two weeks", value(root, R.id.schedule_type));
        // Both the preference and the schedule in force on monday switch to the first week of a
        // two-week cycle.
        assertEquals(ScheduleInfo.Type.TwoWeeksFirst, preferences.getScheduleType());
        Schedule schedule = mActivity.getScheduleManager().getSchedule(monday);
        assertEquals(ScheduleInfo.Type.TwoWeeksFirst, schedule.getType());
        assertEquals(2, schedule.getWeeksPerCycle());
        // The Monday lesson is kept in the same schedule, with its room unchanged.
        List<ScheduleRecord> records = mActivity.getScheduleManager().getScheduleRecords(monday, Day.Monday);
        assertEquals(1, records.size());
        assertEquals(schedule.getObject().id, records.get(0).getObject().scheduleId);
        assertEquals("12", records.get(0).getLocation());
        // The second week of the cycle starts anew: its homework goes, the next first week's stays.
        List<HomeworkInfo> homeworks = mActivity.getDatabase().getHomeworks();
        assertEquals(1, homeworks.size());
        assertEquals("Week 2", homeworks.get(0).comments);

        click(root.findViewById(R.id.learning_days));
        // Choosing Saturday toggles it off, so it was a working day before; the change applies on
        // the positive button.
        choose("Saturday");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_positive));
        assertEquals("Mon, Tue, Wed, Thu, Fri", value(root, R.id.learning_days));
        // The stored value is a bit mask: Day.get() of each working day ORed together.
        assertEquals(Day.Monday.get() | Day.Tuesday.get() | Day.Wednesday.get() | Day.Thursday.get()
                | Day.Friday.get(), preferences.getWorkingDays());

        click(root.findViewById(R.id.start_work_day));
        // Unlike type and working days, the start day is saved as soon as it is chosen, with no
        // positive button.
        choose("Sunday");
        assertEquals("Sunday", value(root, R.id.start_work_day));
        assertEquals(Day.Sunday, preferences.getStartDay());
    }

    @Test
    public void weekViewKeepsItsLessonsWhenTheWeekStartsOnSunday() {
        Calendar monday = Utils.moveToFirstDayOfWeek(Calendar.getInstance(Locale.ENGLISH), Day.Monday);
        addLesson(monday, Day.Monday, "Room 1");
        addLesson(monday, Day.Tuesday, "Room 2");
        // Counted before the start day changes, to prove below that no new schedule is created by
        // it.
        int schedules = mActivity.getDatabase().getSchedules().size();
        View root = openSettings("Schedule");
        click(root.findViewById(R.id.start_work_day));
        choose("Sunday");
        // Two backs leave the schedule settings and then the settings menu, returning to the
        // welcome screen's bottom bar.
        mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        DiaryTestSupport.idle();

        // The Schedule screen's title button, then the week entry of its popup.
        click(root.findViewById(R.id.schedule_bottom_but));
        // The title button reacts to touches, so it is tapped rather than clicked before its
        // popup's week entry is chosen.
        tap(root.findViewById(R.id.title_cornered_button));
        click(shadowOf(mActivity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.week));

        assertNotNull(findText(root, "Room 1"));
        assertNotNull(findText(root, "Room 2"));
        // With the week starting on Sunday both lessons still show, and the schedule count is
        // unchanged.
        assertEquals(schedules, mActivity.getDatabase().getSchedules().size());
    }

    @Test
    public void refusesEmptySubjectNameAndHolidayEndingBeforeItStarts() {
        View root = openSettings("Subjects");
        int subjects = mActivity.getScheduleManager().getDisciplines().size();
        click(root.findViewById(R.id.add_id));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et)).setText("  ");
        click(dialog.findViewById(R.id.button_save));
        assertEquals(mActivity.getString(R.string.discipline_edit_dialog_error), ShadowToast.getTextOfLatestToast());
        // A refused save shows the error toast and keeps the dialog open, so it is dismissed by
        // hand.
        assertTrue(dialog.isShowing());
        assertEquals(subjects, mActivity.getScheduleManager().getDisciplines().size());
        dialog.dismiss();
        // Editing a subject, a blank name is refused as well.
        click(row("Physics"));
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et)).setText(" ");
        click(dialog.findViewById(R.id.button_save));
        assertEquals(mActivity.getString(R.string.discipline_edit_dialog_error), ShadowToast.getTextOfLatestToast());
        // Physics keeps its old name after the blank rename is refused.
        assertNotNull(discipline("Physics"));
        dialog.dismiss();

        // Back to the settings menu, where Holidays is reached by its label.
        mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        DiaryTestSupport.idle();
        click(findText(root, "Holidays"));
        click(root.findViewById(R.id.add_id));
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.holiday_edit_dialog_info)).setText("Winter break");
        pickDate(dialog.findViewById(R.id.holiday_edit_dialog_set_start), 2030, Calendar.JANUARY, 10);
        // The end, January 3, comes before the start, January 10.
        pickDate(dialog.findViewById(R.id.holiday_edit_dialog_set_end), 2030, Calendar.JANUARY, 3);
        click(dialog.findViewById(R.id.holiday_edit_dialog_save));
        assertEquals(mActivity.getString(R.string.holiday_edit_dialog_error_date), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("", holidays());
        // The holidays list on screen is empty as well as the database.
        assertEquals(0, list().getCount());
        click(dialog.findViewById(R.id.holiday_edit_dialog_cancel));
    }
}
