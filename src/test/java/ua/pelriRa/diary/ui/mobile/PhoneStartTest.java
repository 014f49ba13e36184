/*
 * Robolectric tests that start DiaryActivity on the phone layout and follow which screen the
 * MobileViewManager reports as shown after clicks and back presses, along with what Preferences
 * store and the welcome screen displays. Each test starts its own activity because some need the
 * first-start flow and others do not. Data for the welcome screen is written through the schedule
 * manager by addSubject, addLesson and addHomework, then the screen is made to reread it by going
 * to settings and back. pressBack and typeInDialog both run queued UI work or close dialogs before
 * returning, so assertions right after them see the finished state.
 */
package ua.pelriRa.diary.ui.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ua.pelriRa.diary.DiaryTestSupport.click;
import static ua.pelriRa.diary.DiaryTestSupport.findText;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.DiaryTestSupport;
import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.Homework;
import ua.pelriRa.diary.core.ScheduleManager;
import ua.pelriRa.diary.core.ScheduleRecord;
import ua.pelriRa.diary.core.types.DisciplineInfo;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordType;
import ua.pelriRa.diary.core.types.StudentType;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Time;
import ua.pelriRa.diary.utils.Utils;

/**
 * Phone start screens through DiaryActivity: welcome, first-start setup, settings menu, personal and
 * common settings, and the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStartTest {

    @Before
    public void setUp() {
        // Only zone and locale are set here, since each test starts its activity with the
        // first-start flag it needs.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
    }

    private static MobileViewManager manager(DiaryActivity activity) {
        // The phone main view holds the view manager that tracks the screen stack.
        return ((MainMobileView) activity.getMainView()).getMobileViewManager();
    }

    private static View view(DiaryActivity activity, int id) {
        // Searches the whole main view, so the id must be unique among the screens currently
        // attached.
        return activity.getMainView().findViewById(id);
    }

    private static void pressBack(DiaryActivity activity) {
        // Calls the activity's key handler directly, then runs queued UI work so the screen swap
        // is finished before any assertion.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        DiaryTestSupport.idle();
    }

    /** Opens the row's text dialog, types the text and presses OK. */
    private static void typeInDialog(DiaryActivity activity, int rowId, String text) {
        click(view(activity, rowId));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et)).setText(text);
        click(dialog.findViewById(R.id.button_dialog_positive));
        // The dialog closes on OK even when the text is later refused, as
        // emptyNameIsRefusedAndKeepsThePlaceholder relies on.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void welcomeShowsTodaysLessonWithHomeworkAndOpensMarks() {
        DiaryActivity activity = DiaryTestSupport.start(DiaryTestSupport.PHONE, false).get();
        ScheduleManager sm = activity.getScheduleManager();
        // 127 has its low seven bits set, so every Day flag counts as a working day and the lesson
        // is shown whatever weekday the test runs on.
        activity.getPreferences().setWorkingDays(127);
        Calendar today = Calendar.getInstance(Locale.ENGLISH);

        DisciplineInfo subject = addSubject(sm, "Algebra");
        addLesson(sm, subject, today, "Room 7");
        addHomework(sm, subject, today, "Read page 5");

        // Settings and back: the uncovered welcome screen reads the day again.
        click(view(activity, R.id.settings_bottom_but));
        pressBack(activity);
        assertEquals(MobileViewManager.WELCOME_VIEW_INFO_ID, manager(activity).getShowedViewHandlerId());
        ListView lessons = (ListView) view(activity, R.id.list_task_today_welcome);
        assertTrue(lessons.isShown());
        // Exactly one lesson is listed for today.
        assertEquals(1, lessons.getAdapter().getCount());
        View root = activity.getMainView();
        // The lesson row shows the subject name with its Lection type in brackets.
        assertNotNull(findText(root, "Algebra (lecture)"));
        assertNotNull(findText(root, "Room 7"));
        assertNotNull(findText(root, "Read page 5"));

        // On the welcome screen the add button leads to the marks list.
        click(view(activity, R.id.add_id));
        assertEquals(MobileViewManager.MARKS_LIST_INFO_ID, manager(activity).getShowedViewHandlerId());
    }

    @Test
    public void welcomeShowsTomorrowsLessonWithTomorrowsHomework() {
        DiaryActivity activity = DiaryTestSupport.start(DiaryTestSupport.PHONE, false).get();
        ScheduleManager sm = activity.getScheduleManager();
        activity.getPreferences().setWorkingDays(127);
        Calendar today = Calendar.getInstance(Locale.ENGLISH);
        Calendar tomorrow = (Calendar) today.clone();
        // Calendar.add rolls over month and year ends, so tomorrow is correct on the last day of a
        // month.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        // No lesson today: the welcome screen shows tomorrow's, with the homework due tomorrow.
        DisciplineInfo subject = addSubject(sm, "Chess Club");
        addLesson(sm, subject, tomorrow, "Hall");
        // Homework due today must not appear, because the screen shows tomorrow's lesson with
        // tomorrow's homework only.
        addHomework(sm, subject, today, "Old note");
        addHomework(sm, subject, tomorrow, "Star chart");
        click(view(activity, R.id.settings_bottom_but));
        pressBack(activity);

        View root = activity.getMainView();
        assertNotNull(findText(root, activity.getString(R.string.welcome_schedule_tomorrow)));
        assertNotNull(findText(root, "Hall"));
        assertNotNull(findText(root, "Star chart"));
        assertNull(findText(root, "Old note"));
    }

    private static DisciplineInfo addSubject(ScheduleManager sm, String name) {
        DisciplineInfo subject = new DisciplineInfo();
        subject.name = name;
        Discipline.create(sm, subject).update();
        // Callers then use subject.id as the lesson's and homework's disciplineId.
        return subject;
    }

    /** A weekly lesson all day long on the date's day of the week. */
    private static void addLesson(ScheduleManager sm, DisciplineInfo subject, Calendar date, String room) {
        ScheduleRecordInfo lesson = new ScheduleRecordInfo();
        lesson.scheduleId = sm.getSchedule(date).getObject().id;
        lesson.disciplineId = subject.id;
        lesson.type = ScheduleRecordType.Lection;
        lesson.lessonIndex = 1;
        lesson.lessonStart = new Time(0, 0);
        lesson.lessonEnd = new Time(23, 59);
        lesson.location = room;
        // The weekday of the date, so the weekly lesson falls on that date.
        lesson.day = Day.get(date);
        // The record starts with the schedule itself rather than on the date, so it applies from
        // the schedule's first week.
        lesson.start = sm.getSchedule(date).getObject().start;
        ScheduleRecord.create(sm, lesson).update();
    }

    private static void addHomework(ScheduleManager sm, DisciplineInfo subject, Calendar date, String text) {
        HomeworkInfo homework = new HomeworkInfo();
        homework.bookId = -1;
        homework.disciplineId = subject.id;
        // Cleared on a clone so the caller's Calendar keeps its time while the homework date is
        // midnight of that day.
        homework.date = Utils.clearCalendarTime((Calendar) date.clone());
        homework.comments = text;
        homework.type = HomeworkInfo.Type.Lection;
        homework.state = HomeworkInfo.State.InProgress;
        homework.priority = HomeworkInfo.Priority.Normal;
        Homework.create(sm, homework).update();
    }

    @Test
    public void firstStartGoesThroughSetupToWelcome() {
        // With true the activity opens the first-start setup, starting on the personal settings
        // page.
        DiaryActivity activity = DiaryTestSupport.start(DiaryTestSupport.PHONE, true).get();
        MobileViewManager manager = manager(activity);
        assertEquals(MobileViewManager.PERSONLA_SETTINGS_INFO_ID, manager.getShowedViewHandlerId());
        // The setup pages in the order the next button must reach them, checked one by one.
        int[] steps = {MobileViewManager.SCHEDULE_TYPES_VIEW_INFO_ID, MobileViewManager.SUBJECTS_LIST_INFO_ID,
                MobileViewManager.SCHEDULE_LIST_INFO_ID, MobileViewManager.STUDY_PERIOD_LIST_INFO_ID,
                MobileViewManager.HOLIDAY_LIST_INFO_ID};
        for (int step : steps) {
            click(view(activity, R.id.next_bottom_but));
            assertEquals(step, manager.getShowedViewHandlerId());
        }
        // Done leaves setup for the welcome screen and clears the first-start flag.
        click(view(activity, R.id.done_bottom_but));

        assertEquals(MobileViewManager.WELCOME_VIEW_INFO_ID, manager.getShowedViewHandlerId());
        assertFalse(activity.getPreferences().getFirstStart());
        // No personal data was entered, so the welcome screen still offers the add-student button.
        assertTrue(view(activity, R.id.add_student_info_but).isShown());
    }

    @Test
    public void settingsMenuOpensSubjectsBellsAndHolidays() {
        DiaryActivity activity = DiaryTestSupport.start(DiaryTestSupport.PHONE, false).get();
        MobileViewManager manager = manager(activity);
        // Pairs of settings menu entry and the screen it must open.
        int[][] entries = {{R.id.handbook_disciplines_id, MobileViewManager.SUBJECTS_LIST_INFO_ID},
                {R.id.handbook_schedule_bell_id, MobileViewManager.SCHEDULE_LIST_INFO_ID},
                {R.id.handbook_holiday_id, MobileViewManager.HOLIDAY_LIST_INFO_ID}};
        click(view(activity, R.id.settings_bottom_but));
        for (int[] entry : entries) {
            click(view(activity, entry[0]));
            assertEquals(entry[1], manager.getShowedViewHandlerId());
            // Each back must return to the settings menu, or the next entry's click would not find
            // its view.
            pressBack(activity);
            assertEquals(MobileViewManager.SETTINGS_VIEW_INFO_ID, manager.getShowedViewHandlerId());
        }
    }

    @Test
    public void personalSettingsAreSavedAndShownOnWelcome() {
        DiaryActivity activity = DiaryTestSupport.start(DiaryTestSupport.PHONE, false).get();
        click(view(activity, R.id.add_student_info_but));
        assertEquals(MobileViewManager.PERSONLA_SETTINGS_INFO_ID, manager(activity).getShowedViewHandlerId());
        typeInDialog(activity, R.id.personal_name, "Anna");
        typeInDialog(activity, R.id.personal_surname, "Smith");
        typeInDialog(activity, R.id.course, "7B");
        typeInDialog(activity, R.id.establishment, "School 12");
        click(view(activity, R.id.type));
        ListView types = ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.subjects_dialog_list));
        // Position 1 of the type list is expected to be Student, as the assertion below checks.
        types.performItemClick(null, 1, 1);
        DiaryTestSupport.idle();

        Preferences preferences = activity.getPreferences();
        assertEquals("Anna", preferences.getName());
        assertEquals("Smith", preferences.getSurname());
        assertEquals("7B", preferences.getGroup());
        assertEquals("School 12", preferences.getSchool());
        assertEquals(StudentType.Student, preferences.getStudentType());

        pressBack(activity);
        View root = activity.getMainView();
        // The welcome screen shows name, surname and school in upper case.
        assertNotNull(findText(root, "ANNA SMITH"));
        assertNotNull(findText(root, "SCHOOL 12"));
        // The group line is the localized student_of text in upper case followed by the group.
        assertNotNull(findText(root, activity.getString(R.string.student_of).toUpperCase(Locale.ENGLISH) + " 7B"));
    }

    @Test
    public void emptyNameIsRefusedAndKeepsThePlaceholder() {
        DiaryActivity activity = DiaryTestSupport.start(DiaryTestSupport.PHONE, false).get();
        click(view(activity, R.id.add_student_info_but));
        // Spaces only: the dialog closes but the name is not stored.
        typeInDialog(activity, R.id.personal_name, "   ");

        // The stored name stays the placeholder string from the resources.
        assertEquals(activity.getString(R.string.personal_preference_name), activity.getPreferences().getName());
        pressBack(activity);
        assertTrue(view(activity, R.id.add_student_info_but).isShown());
    }

    @Test
    public void commonSettingsStoreHideDoneTasksAndBooksFolder() {
        DiaryActivity activity = DiaryTestSupport.start(DiaryTestSupport.PHONE, false).get();
        // The starting value is read first, so the test only checks that the tap toggles it.
        boolean hidden = activity.getPreferences().isDoneTaskHide();
        click(view(activity, R.id.settings_bottom_but));
        click(view(activity, R.id.settings_common_id));
        assertEquals(MobileViewManager.COMMON_SETTINGS_INFO_ID, manager(activity).getShowedViewHandlerId());
        View checkbox = view(activity, R.id.hide_maded_task);
        // The checkbox is tapped with a touch down and up rather than a click.
        checkbox.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        checkbox.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));

        assertEquals(!hidden, activity.getPreferences().isDoneTaskHide());

        File folder = new File(activity.getPreferences().getBooksDirectory(), "Textbooks");
        // mkdirs returns true only if the folder did not exist before.
        assertTrue(folder.mkdirs());
        click(view(activity, R.id.book_folder));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView folders = (ListView) dialog.findViewById(R.id.directory_dialog_files_list);
        // Position 1 is expected to be the new Textbooks folder, as the assertion below checks.
        folders.performItemClick(null, 1, 1);
        click(dialog.findViewById(R.id.directory_dialog_ok));
        // OK stores the folder's absolute path as the books directory, and the settings screen
        // then shows that path.
        assertEquals(folder.getAbsolutePath(), activity.getPreferences().getBooksDirectory());
        assertNotNull(findText(activity.getMainView(), folder.getAbsolutePath()));
    }

    @Test
    public void backKeyWalksTheStackAndLeavesAtTheBottom() {
        DiaryActivity activity = DiaryTestSupport.start(DiaryTestSupport.PHONE, false).get();
        MobileViewManager manager = manager(activity);
        click(view(activity, R.id.settings_bottom_but));
        // The stack is now welcome, settings, personal settings.
        click(view(activity, R.id.settings_personal_id));

        // Each back press pops one screen, down to the welcome screen.
        pressBack(activity);
        assertEquals(MobileViewManager.SETTINGS_VIEW_INFO_ID, manager.getShowedViewHandlerId());
        pressBack(activity);
        assertEquals(MobileViewManager.WELCOME_VIEW_INFO_ID, manager.getShowedViewHandlerId());
        // At the welcome screen the activity is still open; one more back finishes it.
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }
}
