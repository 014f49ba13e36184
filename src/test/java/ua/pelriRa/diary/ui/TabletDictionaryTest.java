/*
 * Drives DiaryActivity on the tablet layout through DiaryTestSupport as a user would: menu clicks,
 * clicks on the shown page, typing into the latest dialog. The results are then read from the
 * ScheduleManager, the Preferences, the database or the views. Each test calls start first, which
 * puts a new activity in mActivity; setUp fixes the zone to UTC and the locale to US. page() is
 * the view currently shown by the main view, and dialog() is Robolectric's latest dialog, so
 * helpers that type or click in a dialog act on whichever dialog opened last. After clicks that
 * post work, DiaryTestSupport.idle() runs the pending work before anything is checked.
 */
package ua.pelriRa.diary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.DiaryTestSupport;
import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Bell;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.Holiday;
import ua.pelriRa.diary.core.Mark;
import ua.pelriRa.diary.core.StudyPeriod;
import ua.pelriRa.diary.core.types.DisciplineInfo;
import ua.pelriRa.diary.core.types.MarkInfo;
import ua.pelriRa.diary.core.types.MarkType;
import ua.pelriRa.diary.core.types.ScheduleInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordType;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Time;
import ua.pelriRa.diary.utils.Utils;

/**
 * The tablet's dictionary (subjects, bells, study periods, holidays, books shelf), options pages,
 * mark table and options menu, driven from DiaryActivity as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class TabletDictionaryTest {

    /**
     * Set by start(); the other helpers read it, so start must come first in each test.
     */
    private DiaryActivity mActivity;

    @Before
    public void setUp() {
        // A fixed zone and locale keep picked dates and formatted numbers such as "10.0" the same
        // on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
    }

    @Test
    public void dictionarySavesSubjectBellStudyPeriodAndHoliday() {
        // false skips the first-start setup and opens the normal pages.
        start(false);
        openSettings();

        // Each option title switches the shown page, and the next click(id) looks up its id on
        // that page.
        click(R.id.option_disciplines_title);
        click(R.id.disciplines_add);
        type(R.id.discipline_edit_dialog_name, "Astrophysics");
        clickIn(dialog(), R.id.discipline_edit_dialog_save);
        assertTrue(subjectNames().contains("Astrophysics"));

        click(R.id.option_bells_schedule_title);
        // The count is taken before the add, so the assertion below checks that exactly one bell
        // was added.
        int bells = mActivity.getScheduleManager().getBells().size();
        click(R.id.bells_schedule_add);
        // The add popup is not a dialog, so its content view is taken from the bells schedule view
        // on the shown page.
        View popup = ((BellsScheduleView) page().findViewById(R.id.option_bells_schedule))
                .getBellsScheduleAddPopup().getContentView();
        setTime(popup, R.id.bells_schedule_popup_time1, 19, 0);
        setTime(popup, R.id.bells_schedule_popup_time2, 19, 45);
        clickIn(popup, R.id.bells_schedule_popup_add);
        List<Bell> saved = mActivity.getScheduleManager().getBells();
        assertEquals(bells + 1, saved.size());
        // 19 * 60 = 1140, the value the check expects from getStart().getTime() for 19:00; the new
        // bell is the last one listed.
        assertEquals(19 * 60, saved.get(saved.size() - 1).getStart().getTime());

        click(R.id.option_study_periods_title);
        click(R.id.study_period_add);
        // The editor is kept in a variable because pickDate opens a date dialog that becomes the
        // latest one.
        Dialog editor = dialog();
        type(R.id.study_period_edit_dialog_info, "Autumn term");
        pickDate(editor, R.id.study_period_edit_dialog_set_start, 2030, Calendar.SEPTEMBER, 1);
        pickDate(editor, R.id.study_period_edit_dialog_set_end, 2030, Calendar.DECEMBER, 20);
        clickIn(editor, R.id.study_period_edit_dialog_save);
        // get(0) means this period must be the first the manager lists.
        StudyPeriod period = mActivity.getScheduleManager().getStudyPeriods().get(0);
        assertEquals("Autumn term", period.getInfo());
        assertEquals(Calendar.DECEMBER, period.getEnd().get(Calendar.MONTH));

        click(R.id.option_holidays_title);
        click(R.id.holiday_add);
        editor = dialog();
        type(R.id.holiday_edit_dialog_info, "Winter break");
        pickDate(editor, R.id.holiday_edit_dialog_set_start, 2030, Calendar.DECEMBER, 24);
        pickDate(editor, R.id.holiday_edit_dialog_set_end, 2031, Calendar.JANUARY, 6);
        clickIn(editor, R.id.holiday_edit_dialog_save);
        Holiday holiday = mActivity.getScheduleManager().getHolidays().get(0);
        assertEquals("Winter break", holiday.getInfo());
        // The holiday must also appear as text somewhere in the window, not only in storage.
        assertNotNull(DiaryTestSupport.findText(root(), "Winter break"));
    }

    @Test
    public void emptySubjectNameIsRefused() {
        start(false);
        openSettings();
        click(R.id.option_disciplines_title);
        int subjects = subjectNames().size();

        click(R.id.disciplines_add);
        Dialog editor = dialog();
        // A name of spaces only must be refused like an empty one.
        type(R.id.discipline_edit_dialog_name, "   ");
        clickIn(editor, R.id.discipline_edit_dialog_save);

        // The editor is still open and an AlertDialog has become the latest dialog, so the refusal
        // shows a message and no subject is added.
        assertTrue(editor.isShowing());
        assertTrue(dialog() instanceof AlertDialog);
        assertEquals(subjects, subjectNames().size());
    }

    @Test
    public void bookShelfOpensTheBookOfTodaysSubject() throws Exception {
        // A small file under the Books folder of external storage. Its parent folders are made
        // first, or FileWriter would fail.
        File book = new File(Environment.getExternalStorageDirectory(), "Books/Algebra 7.pdf");
        book.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(book);
        writer.write("%PDF");
        writer.close();
        // The working days are written before start, so the new activity starts with this setting.
        new Preferences(RuntimeEnvironment.getApplication()).setWorkingDays(127);
        start(false);
        // subject() throws AssertionError if no "Algebra" exists after start.
        Discipline algebra = subject("Algebra");
        lessonToday(algebra);

        // Give the subject the book from the books folder, then go back to the welcome page.
        openSettings();
        click(R.id.option_disciplines_title);
        ListView subjects = (ListView) page().findViewById(R.id.disciplines_list);
        int position = 0;
        // Scans the list until the ids match. If Algebra is not in the list, the scan runs past
        // the end and fails.
        while (((Discipline) subjects.getItemAtPosition(position)).getObject().id != algebra.getObject().id) {
            position++;
        }
        // A row view is built from the adapter, so the click goes through the list's item-click
        // listener.
        subjects.performItemClick(subjects.getAdapter().getView(position, null, subjects), position, 0);
        DiaryTestSupport.idle();
        Dialog editor = dialog();
        // The add button opens a file list as a new latest dialog, and the editor stays open
        // behind it.
        clickIn(editor, R.id.discipline_edit_dialog_add);
        ListView files = (ListView) dialog().findViewById(R.id.files_list);
        // Chooses position 1 of the file list.
        files.performItemClick(null, 1, 0);
        DiaryTestSupport.idle();
        // Save is pressed on the kept editor, since the latest dialog may no longer be the editor.
        clickIn(editor, R.id.discipline_edit_dialog_save);
        // A back key press goes from the settings page to the welcome page, where the book shelf
        // is shown.
        mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        DiaryTestSupport.idle();

        View shelf = mActivity.findViewById(R.id.book_shelfs_holder);
        assertNotNull(DiaryTestSupport.findText(shelf, "Algebra"));
        DiaryTestSupport.click(shelf.findViewById(R.id.book_image_button));
        // The shelf's button must start a view intent on the file made above.
        Intent open = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(book), open.getData());
    }

    @Test
    public void optionsSavePersonalNameAndRestoreABackup() {
        start(false);
        openSettings();

        click(R.id.option_personal_title);
        clickText(mActivity.getString(R.string.personal_preference_name));
        // The id is written as it is named in the resources.
        type(R.id.preefrence_text_value, "Olena");
        clickIn(dialog(), R.id.preference_text_dialog_ok);
        assertEquals("Olena", mActivity.getPreferences().getName());
        assertNotNull(DiaryTestSupport.findText(root(), "Olena"));

        // Save a backup, add a subject, then restore the backup: the subject is gone again.
        click(R.id.option_backup_title);
        // The backup is saved under the typed name at the root of external storage; a non-empty
        // file proves it was written.
        click(R.id.option_backup_save);
        type(R.id.file_save_dialog_file_name, "diary.xml");
        clickIn(dialog(), R.id.file_save_dialog_ok);
        File backup = new File(Environment.getExternalStorageDirectory(), "diary.xml");
        assertTrue(backup.length() > 0);
        DisciplineInfo info = new DisciplineInfo();
        info.name = "Astrophysics";
        // This subject is written straight to the database, so only the restore below can take it
        // away.
        mActivity.getDatabase().writeDiscipline(info);

        click(R.id.option_backup_restore);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DiaryTestSupport.idle();
        ListView files = (ListView) dialog().findViewById(R.id.file_open_dialog_files_list);
        // The scan starts at position 1 and stops at the entry equal to the backup File.
        int position = 1;
        while (!backup.equals(files.getItemAtPosition(position))) {
            position++;
        }
        files.performItemClick(null, position, 0);
        DiaryTestSupport.idle();
        // After the restore, the subject added after the backup is gone and the earlier "Algebra"
        // is back.
        assertFalse(subjectNames().contains("Astrophysics"));
        assertTrue(subjectNames().contains("Algebra"));
    }

    @Test
    public void firstStartSetupWalksThroughThePagesToDone() {
        // true starts the first-start setup, which opens on the personal page with Done disabled.
        start(true);
        View next = mActivity.findViewById(R.id.option_button_go);
        View done = mActivity.findViewById(R.id.option_button_done);
        assertTrue(mActivity.findViewById(R.id.option_personal).isShown());
        assertFalse(done.isEnabled());

        // Next must show these five pages in this order, and Done is enabled only once the last
        // one is reached.
        int[] pages = {R.id.option_schedule, R.id.option_disciplines, R.id.option_bells_schedule,
                R.id.option_study_period, R.id.option_holidays};
        for (int page : pages) {
            DiaryTestSupport.click(next);
            assertTrue(mActivity.findViewById(page).isShown());
        }
        assertTrue(done.isEnabled());
        DiaryTestSupport.click(done);

        assertTrue(mActivity.findViewById(R.id.main_welcome_view).isShown());
        // Done leaves the setup for the welcome page and clears the first-start flag.
        assertFalse(mActivity.getPreferences().getFirstStart());
    }

    @Test
    public void markTableShowsTheAverageAndOpensTheMarks() {
        start(false);
        Discipline algebra = subject("Algebra");
        MarkInfo info = new MarkInfo();
        info.value = 10;
        // The mark is dated today with its time cleared.
        info.date = Utils.clearCalendarTime(Calendar.getInstance(Locale.ENGLISH));
        info.disciplineId = algebra.getObject().id;
        // The enum name is used as it stands.
        info.type = MarkType.Tvelve;
        info.lesson_type = ScheduleRecordType.Lesson;
        Mark.create(mActivity.getScheduleManager(), info).update();

        // The title bar shows its marks button once a tab is selected.
        clickText(mActivity.getString(R.string.schedule_title));
        DiaryTestSupport.click(mActivity.findViewById(R.id.title_view_left_button));
        ListView table = (ListView) mActivity.findViewById(R.id.mark_items_list);
        assertTrue(table.isShown());
        int position = 0;
        while (((Discipline) table.getItemAtPosition(position)).getObject().id != algebra.getObject().id) {
            position++;
        }
        View row = table.getAdapter().getView(position, null, table);
        // One mark of 10 gives an average shown as "10.0".
        assertEquals("10.0", ((TextView) row.findViewById(R.id.avg_mark)).getText().toString());

        // Clicking the row opens a dialog titled with the subject, whose marks text ends with the
        // mark.
        table.performItemClick(row, position, 0);
        DiaryTestSupport.idle();
        assertEquals("Algebra", ((TextView) dialog().findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) dialog().findViewById(R.id.marks_info)).getText().toString().endsWith("10"));

        // The study period list opens right under its button.
        dialog().dismiss();
        View choice = mActivity.findViewById(R.id.study_period_choice);
        DiaryTestSupport.click(choice);
        PopupWindow periods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(periods.isShowing());
        int[] below = new int[2];
        choice.getLocationInWindow(below);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) periods.getContentView().getRootView().getLayoutParams();
        // The popup's y in the window must equal the top of the button plus its height, which
        // places it right under the button.
        assertEquals(below[1] + choice.getHeight(), at.y);
    }

    @Test
    public void optionsMenuFollowsThePage() {
        start(false);
        // Arguments: group by, show/hide, add task, settings. The exit item is checked as visible
        // in every case.
        assertMenu(false, false, false, true);

        // Tasks tab in week mode: group by and show/hide done; the title follows the state.
        clickText(mActivity.getString(R.string.task_view_title));
        click(R.id.task_week_btn);
        assertMenu(true, true, false, true);
        assertEquals(mActivity.getString(R.string.menu_task_hide), menu().findItem(R.id.menu_add_show_hide_task).getTitle());
        // Clicking the item flips its title from hide to show, as the menu is prepared again.
        shadowOf(mActivity).clickMenuItem(R.id.menu_add_show_hide_task);
        DiaryTestSupport.idle();
        assertEquals(mActivity.getString(R.string.menu_task_show), menu().findItem(R.id.menu_add_show_hide_task).getTitle());

        // Calendar: add task and show/hide; settings page: no settings item; exit finishes.
        clickText(mActivity.getString(R.string.calendar_title));
        assertMenu(false, true, true, true);
        openSettings();
        // On the settings page all four items are hidden; only exit remains.
        assertMenu(false, false, false, false);
        shadowOf(mActivity).clickMenuItem(R.id.menu_exit);
        assertTrue(mActivity.isFinishing());
    }

    private void start(boolean firstStart) {
        // DiaryTestSupport returns a controller, and get() takes the started activity from it.
        mActivity = DiaryTestSupport.start(DiaryTestSupport.TABLET, firstStart).get();
    }

    private View page() {
        return mActivity.getMainView().getCurrentView();
    }

    private View root() {
        return mActivity.getWindow().getDecorView();
    }

    private void openSettings() {
        // The settings page opens through the options menu item; idle lets the page switch finish.
        shadowOf(mActivity).clickMenuItem(R.id.menu_preference);
        DiaryTestSupport.idle();
    }

    /** Clicks the view with the id on the shown page (the dictionary page, never shown, repeats the ids). */
    private void click(int id) {
        DiaryTestSupport.click(page().findViewById(id));
    }

    /** Clicks the shown text's nearest clickable view, as a finger would. */
    private void clickText(String text) {
        View view = DiaryTestSupport.findText(root(), text);
        // Walks up the parents until one is clickable. If none is, the walk leaves the view tree
        // and ends in an exception.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        DiaryTestSupport.click(view);
    }

    private Dialog dialog() {
        // Always the most recent dialog, so a caller that must return to an earlier dialog keeps
        // it in a variable.
        return ShadowDialog.getLatestDialog();
    }

    private void clickIn(Dialog dialog, int id) {
        DiaryTestSupport.click(dialog.findViewById(id));
    }

    private void clickIn(View parent, int id) {
        DiaryTestSupport.click(parent.findViewById(id));
    }

    /**
     * Sets the text of the field with this id in the latest dialog, so it must be called while
     * that dialog is the latest.
     */
    private void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    private void setTime(View parent, int id, int hour, int minute) {
        TimePicker picker = (TimePicker) parent.findViewById(id);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
    }

    /** Opens the date picker behind the button and sets the date. */
    private void pickDate(Dialog editor, int buttonId, int year, int month, int day) {
        clickIn(editor, buttonId);
        // Clicking the button is expected to open a DatePickerDialog as the latest dialog; the
        // cast fails if it does not.
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(year, month, day);
        // The positive button passes the date to the editor, and idle runs the resulting work.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DiaryTestSupport.idle();
    }

    private List<String> subjectNames() {
        List<String> names = new ArrayList<String>();
        for (Discipline discipline : mActivity.getScheduleManager().getDisciplines()) {
            // Hidden disciplines are left out, so only the names a user would see count.
            if (discipline.isVisible()) {
                names.add(discipline.getName());
            }
        }
        return names;
    }

    private Discipline subject(String name) {
        for (Discipline discipline : mActivity.getScheduleManager().getDisciplines()) {
            if (name.equals(discipline.getName())) {
                return discipline;
            }
        }
        throw new AssertionError(name);
    }

    /** A lesson of the subject on today's weekday in the schedule in force now. */
    private void lessonToday(Discipline discipline) {
        Calendar today = Calendar.getInstance(Locale.ENGLISH);
        // getScheduleOrCreate gives the schedule for today and makes one if there is none.
        ScheduleInfo schedule = mActivity.getMainView().getScheduleOrCreate(today).getObject();
        ScheduleRecordInfo record = new ScheduleRecordInfo();
        record.scheduleId = schedule.id;
        record.disciplineId = discipline.getObject().id;
        record.type = ScheduleRecordType.Lesson;
        record.lessonStart = new Time(8, 30);
        record.lessonEnd = new Time(9, 15);
        record.day = Day.get(today);
        // The record shares the schedule's start and its weekday is today's, so the lesson counts
        // for today.
        record.start = schedule.start;
        mActivity.getDatabase().writeScheduleRecord(record);
    }

    /** The menu the action bar shows, as DiaryActivity last prepared it. */
    private Menu menu() {
        // Reads the menu through the window's getPanelState method and the panel's menu field,
        // found by reflection.
        Object panel = ReflectionHelpers.callInstanceMethod(mActivity.getWindow(), "getPanelState",
                ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL),
                ClassParameter.from(boolean.class, false));
        return ReflectionHelpers.getField(panel, "menu");
    }

    private void assertMenu(boolean groupBy, boolean showHide, boolean addTask, boolean settings) {
        Menu menu = menu();
        // Each item's visibility is compared with the flags, and exit must always be visible.
        assertEquals(groupBy, menu.findItem(R.id.menu_homework_group_date).isVisible());
        assertEquals(showHide, menu.findItem(R.id.menu_add_show_hide_task).isVisible());
        assertEquals(addTask, menu.findItem(R.id.menu_add_task).isVisible());
        assertEquals(settings, menu.findItem(R.id.menu_preference).isVisible());
        assertTrue(menu.findItem(R.id.menu_exit).isVisible());
    }
}
