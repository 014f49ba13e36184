/*
 * Robolectric tests that start the diary activity in tablet mode and drive its main view through
 * tab clicks, key events, touch events and dialog list picks, then check which page is current and
 * what the activity's database holds. Each test calls start() first, which writes the working-days
 * preference before launching so the activity reads it at startup. mActivity and mMain are set
 * there and read by every helper. The key and pick helpers run the main looper afterwards, so
 * posted UI work has finished before the next assertion. setUp fixes the default time zone and
 * locale, and tearDown closes dialogs so no dialog from one test is still showing when the next
 * begins.
 */
package ua.pelriRa.diary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.DiaryTestSupport;
import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.core.types.ScheduleInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordType;
import ua.pelriRa.diary.core.types.TaskInfo;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Defines;
import ua.pelriRa.diary.utils.Time;
import ua.pelriRa.diary.utils.Utils;

/**
 * The tablet pages driven through DiaryActivity: title tabs and back key, week schedule and day
 * editing, calendar day, task week with homework editing. Dates are taken relative to today, with
 * every day of the week a working day.
 */
@RunWith(RobolectricTestRunner.class)
public class TabletPagesTest {

    /**
     * Set by start(); stays null in a test that fails before calling it.
     */
    private DiaryActivity mActivity;
    /**
     * The activity's main view cast to the tablet type; tearDown checks it for null before asking
     * it to close its dialogs.
     */
    private MainTabletView mMain;

    @Before
    public void setUp() {
        // UTC and the US locale make "today", "tomorrow" and weekday lookups come out the same on
        // any machine; they are set before start() so the activity sees them at launch.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
    }

    /** SingleDialog keeps one static "showing" flag, so no dialog may stay open for the next test. */
    @After
    public void tearDown() {
        // mMain is null if the test stopped before start(), and then there is nothing to close.
        if (mMain != null) {
            mMain.closeAllDialogs();
        }
        // Also dismisses the dialog Robolectric recorded last, which may be one a test step opened
        // directly, such as an alert or date picker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Starts the tablet UI as after the first-start setup, with every day a working day. */
    private void start() {
        // Written before the activity starts so it is read at launch; 127 is the value the class
        // comment takes as every day of the week working.
        new Preferences(context()).setWorkingDays(127);
        mActivity = DiaryTestSupport.start(DiaryTestSupport.TABLET, false).get();
        // The cast relies on the TABLET start having built the tablet main view.
        mMain = (MainTabletView) mActivity.getMainView();
    }

    private static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    private void tab(String title) {
        // Looks for the tab label only inside the main title bar and clicks its parent view, the
        // container that holds the label.
        DiaryTestSupport.click((View) DiaryTestSupport.findText(mMain.findViewById(R.id.main_title), title).getParent());
    }

    private void key(int keyCode) {
        // Goes through the activity's own onKeyDown, as a hardware key would, so the activity's
        // back and D-pad handling runs; the idle lets page changes posted by it finish.
        mActivity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        DiaryTestSupport.idle();
    }

    private static AlertDialog latestAlert() {
        // The cast assumes the newest dialog is an AlertDialog and fails if some other dialog type
        // was shown last.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(int item) {
        // Clicks by position, so the index refers to the order of the list the app built for that
        // alert.
        shadowOf(latestAlert()).clickOnItem(item);
        DiaryTestSupport.idle();
    }

    /** One lesson of the discipline on every day of the schedule that covers today. */
    private Discipline lessonEveryDay(int disciplineIndex) {
        // The index is into the schedule manager's discipline list as it stands after start(); 0
        // is its first entry.
        Discipline discipline = mActivity.getScheduleManager().getDisciplines().get(disciplineIndex);
        // Finds the schedule covering today or creates one, so the records below have a schedule
        // id to attach to.
        ScheduleInfo schedule = mMain.getScheduleOrCreate(Calendar.getInstance(Locale.ENGLISH)).getObject();
        // One record per Day value, all at lesson index 0 from 8:30 to 9:15, so whichever date a
        // test opens has this discipline's lesson.
        for (Day day : Day.values()) {
            ScheduleRecordInfo info = new ScheduleRecordInfo();
            info.scheduleId = schedule.id;
            info.disciplineId = discipline.getObject().id;
            info.type = ScheduleRecordType.Lesson;
            info.lessonIndex = 0;
            info.lessonStart = new Time(8, 30);
            info.lessonEnd = new Time(9, 15);
            info.location = "";
            info.day = day;
            // Written straight to the database rather than through the UI.
            mActivity.getDatabase().writeScheduleRecord(info);
        }
        return discipline;
    }

    @Test
    public void titleTabsSwitchPagesAndBackKeyWalksBackToWelcome() {
        // Name and surname are stored before start() so the welcome page shows them joined by a
        // single space.
        Preferences prefs = new Preferences(context());
        prefs.setName("Ann");
        prefs.setSurname("Lee");
        start();
        assertSame(WelcomeView.class, mMain.getCurrentView().getClass());
        assertNotNull(DiaryTestSupport.findText(mMain, "Ann Lee"));

        // Leaving the welcome page sets the welcome view to GONE rather than only covering it with
        // the new page.
        tab("Calendar");
        assertTrue(mMain.getCurrentView() instanceof CalendarView);
        assertEquals(View.GONE, mMain.findViewById(R.id.main_welcome_view).getVisibility());
        tab("Schedule");
        View schedule = mMain.getCurrentView();
        assertTrue(schedule instanceof ScheduleView);
        // Editing a day pushes the edit page on top of the schedule page instead of replacing it.
        DiaryTestSupport.click(schedule.findViewById(R.id.edit_schedule_day));
        assertTrue(mMain.getCurrentView() instanceof ScheduleEditDayView);

        // Back walks the page stack: from the edit page to the very same schedule instance, then
        // to welcome; only a back pressed on welcome finishes the activity.
        key(KeyEvent.KEYCODE_BACK);
        assertSame(schedule, mMain.getCurrentView());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(mMain.getCurrentView() instanceof WelcomeView);
        assertFalse(mActivity.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void editingADayAddsALessonToTheWeekSchedule() {
        start();
        tab("Schedule");
        // The third day view of the week; its date is kept to check the saved record's weekday and
        // the week swipe later.
        ScheduleDayView day = day(2);
        Calendar date = day.getScheduleDate();
        // The long press is consumed, so its release does not also open the calendar.
        assertTrue(day.performLongClick());
        // The long press opens a popup window, and its edit entry opens the edit page for that
        // day.
        DiaryTestSupport.click(shadowOf(context()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.schedule_popup_edit));
        assertTrue(mMain.getCurrentView() instanceof ScheduleEditDayView);

        // Opens the record dialog; the steps below pick time row 2, subject row 1 and type row 0
        // from their alert lists.
        DiaryTestSupport.click(mMain.findViewById(R.id.schedule_edit_day_add));
        Dialog dialog = ShadowDialog.getLatestDialog();
        DiaryTestSupport.click(dialog.findViewById(R.id.schedule_edit_dialog_change_index_and_time));
        // The assertion below expects this row of the time list to be stored as lesson index 1.
        pick(2);
        DiaryTestSupport.click(dialog.findViewById(R.id.schedule_edit_dialog_change_discipline));
        // Read from the adapter before the pick so the later checks need no hard-coded subject
        // name.
        String subject = latestAlert().getListView().getAdapter().getItem(1).toString();
        pick(1);
        DiaryTestSupport.click(dialog.findViewById(R.id.schedule_edit_dialog_change_type));
        pick(0);
        ((EditText) dialog.findViewById(R.id.schedule_edit_dialog_location)).setText("Room 12");
        // Saving opens a further alert; its negative button is pressed, and the single record
        // checked below is what results.
        DiaryTestSupport.click(dialog.findViewById(R.id.schedule_edit_dialog_save));
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        DiaryTestSupport.idle();

        List<ScheduleRecordInfo> records = mActivity.getDatabase().getScheduleRecords();
        assertEquals(1, records.size());
        assertEquals(1, records.get(0).lessonIndex);
        assertEquals(Day.get(date), records.get(0).day);
        assertEquals("Room 12", records.get(0).location);
        // The edit page lists the new lesson by its subject right after the save.
        assertNotNull(DiaryTestSupport.findText(mMain.getCurrentView(), subject));

        key(KeyEvent.KEYCODE_BACK);
        assertTrue(mMain.getCurrentView() instanceof ScheduleView);
        // On the week page the subject is followed by a space, so the text searched for is the
        // name plus a trailing space.
        assertNotNull(DiaryTestSupport.findText(mMain.getCurrentView(), subject + " "));

        // A swipe to the left turns to the next week when the finger lifts, not while it moves.
        View schedule = mMain.getCurrentView();
        // x goes from 300 to 100 at a constant y of 200, a 200-pixel drag to the left; after the
        // MOVE the third day still shows the old date.
        schedule.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
        schedule.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        assertTrue(Utils.isDaysEqual(date, day(2).getScheduleDate()));
        schedule.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 200, 0));
        // Cloned so the saved date stays as it was; adding DAYS_IN_WEEK days gives the same
        // weekday one week later.
        Calendar nextWeek = (Calendar) date.clone();
        nextWeek.add(Calendar.DAY_OF_YEAR, Defines.DAYS_IN_WEEK);
        assertTrue(Utils.isDaysEqual(nextWeek, day(2).getScheduleDate()));
    }

    private ScheduleDayView day(int index) {
        // The index counts children of the week's book layout; the cast assumes each child there
        // is a ScheduleDayView.
        return (ScheduleDayView) ((ViewGroup) mMain.findViewById(R.id.schedule_book_layout)).getChildAt(index);
    }

    @Test
    public void lessonWithoutATimeIsNotSaved() {
        start();
        tab("Schedule");
        DiaryTestSupport.click(mMain.getCurrentView().findViewById(R.id.edit_schedule_day));
        DiaryTestSupport.click(mMain.findViewById(R.id.schedule_edit_day_add));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Save is pressed with only the add dialog's defaults, so no lesson time has been chosen.
        DiaryTestSupport.click(dialog.findViewById(R.id.schedule_edit_dialog_save));

        assertEquals("Choose the lesson time", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(mActivity.getDatabase().getScheduleRecords().isEmpty());
    }

    @Test
    public void calendarShowsTheDayAndAddsATask() {
        start();
        Discipline discipline = lessonEveryDay(0);
        // Tomorrow with its time fields cleared, so the homework date and the task start compare
        // as whole days.
        Calendar tomorrow = Utils.clearCalendarTime(Calendar.getInstance(Locale.ENGLISH));
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        HomeworkInfo homework = new HomeworkInfo();
        homework.disciplineId = discipline.getObject().id;
        homework.date = tomorrow;
        homework.comments = "Read page 10";
        homework.photoPath = "";
        homework.bookId = -1;
        homework.type = HomeworkInfo.Type.Lection;
        homework.state = HomeworkInfo.State.InProgress;
        homework.priority = HomeworkInfo.Priority.Normal;
        mActivity.getDatabase().writeHomework(homework);

        // Calls the main view directly to open the calendar on a given date; tomorrow shows the
        // lesson from lessonEveryDay and the homework just written.
        mMain.switchToCalendarView(tomorrow);
        DiaryTestSupport.idle();
        View calendar = mMain.getCurrentView();
        // The day list also writes the subject followed by a space.
        assertNotNull(DiaryTestSupport.findText(calendar.findViewById(R.id.calendar_day), discipline.getName() + " "));
        assertNotNull(DiaryTestSupport.findText(calendar.findViewById(R.id.calendar_homeworks), "Read page 10"));

        // A task added from the calendar takes the calendar's shown date, tomorrow here, as its
        // start.
        DiaryTestSupport.click(calendar.findViewById(R.id.task_add));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.task_edit_dialog_info)).setText("Buy paints");
        DiaryTestSupport.click(dialog.findViewById(R.id.task_edit_dialog_save));

        List<TaskInfo> tasks = mActivity.getDatabase().getTasks();
        assertEquals(1, tasks.size());
        assertEquals("Buy paints", tasks.get(0).info);
        assertTrue(Utils.isDaysEqual(tomorrow, tasks.get(0).start));
        assertNotNull(DiaryTestSupport.findText(calendar.findViewById(R.id.calendar_tasks), "Buy paints"));
        // Today, a task that ends today is not refused as starting after its end.
        mMain.switchToCalendarView(Calendar.getInstance(Locale.ENGLISH));
        DiaryTestSupport.idle();
        DiaryTestSupport.click(mMain.getCurrentView().findViewById(R.id.task_add));
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.task_edit_dialog_info)).setText("Sharpen pencils");
        // The end-date picker is confirmed without changing it, so the end keeps the picker's
        // initial date; the task count of two shows this end is accepted with today's start.
        DiaryTestSupport.click(dialog.findViewById(R.id.task_edit_dialog_set_date_end));
        DatePickerDialog end = (DatePickerDialog) ShadowDialog.getLatestDialog();
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DiaryTestSupport.idle();
        DiaryTestSupport.click(dialog.findViewById(R.id.task_edit_dialog_save));
        assertEquals(2, mActivity.getDatabase().getTasks().size());
    }

    @Test
    public void taskWeekAddsHomeworkWithPhotoGroupsItAndMovesByDpad() throws Exception {
        start();
        Discipline discipline = lessonEveryDay(0);
        DiaryTestSupport.setupMediaStore();
        // Registers an activity for ACTION_IMAGE_CAPTURE so the package manager finds a camera app
        // for that intent; the package and class names are test values.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        tab("Tasks");
        // Switches the tasks page to its week view; the title's right button then opens a new
        // homework dialog.
        DiaryTestSupport.click(mMain.findViewById(R.id.task_week_btn));
        DiaryTestSupport.click(mMain.findViewById(R.id.title_view_right_button));
        HomeworkEditDialog dialog = (HomeworkEditDialog) ShadowDialog.getLatestDialog();
        DiaryTestSupport.click(dialog.findViewById(R.id.homework_edit_dialog_set_discipline));
        pick(0);
        DiaryTestSupport.click(dialog.findViewById(R.id.homework_edit_dialog_set_date));
        // Row 0 of the date list; the later checks treat the resulting due date as tomorrow.
        pick(0);
        ((EditText) dialog.findViewById(R.id.homework_edit_dialog_task)).setText("Exercise 5");
        DiaryTestSupport.click(dialog.findViewById(R.id.camera));
        // Robolectric records the capture intent instead of launching anything; sending RESULT_OK
        // back with null data makes the dialog show its image view.
        Intent capture = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(mActivity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, dialog.getImage().getVisibility());
        DiaryTestSupport.click(dialog.findViewById(R.id.homework_edit_dialog_save));

        // Homework from today onward: exactly one, with the typed text, the chosen discipline and
        // the photo manager's file path.
        List<HomeworkInfo> homeworks = mActivity.getDatabase().getHomeworksFrom(Calendar.getInstance(Locale.ENGLISH));
        assertEquals(1, homeworks.size());
        assertEquals("Exercise 5", homeworks.get(0).comments);
        assertEquals(discipline.getObject().id, homeworks.get(0).disciplineId);
        assertEquals(mActivity.getPhotoManager().getFile().getAbsolutePath(), homeworks.get(0).photoPath);

        // The homework is due tomorrow: it is in this week or, on a Sunday, in the next one.
        if (Day.get(Calendar.getInstance(Locale.ENGLISH)) == Day.Sunday) {
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        // Grouping by discipline leaves one group, named after the only discipline that has
        // homework.
        mMain.menuGroupByDiscipline();
        ExpandableListView groups = (ExpandableListView) mMain.findViewById(R.id.task_week_list);
        assertEquals(View.VISIBLE, groups.getVisibility());
        assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
        assertEquals(discipline.getName(), groups.getExpandableListAdapter().getGroup(0));

        TextView title = (TextView) mMain.getCurrentView().findViewById(R.id.task_title);
        String week = title.getText().toString();
        // D-pad right turns to the next week: the title text changes and that week has no groups;
        // D-pad left brings back the same title.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertFalse(week.equals(title.getText().toString()));
        assertEquals(0, groups.getExpandableListAdapter().getGroupCount());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(week, title.getText().toString());

        // Ticking the item's priority check stores it as Done, and hiding done tasks then leaves
        // no groups.
        DiaryTestSupport.click(groups.findViewById(R.id.homework_item_priority_check));
        assertEquals(HomeworkInfo.State.Done, mActivity.getDatabase().getHomework(homeworks.get(0).id).state);
        mMain.showHideTasksInDone();
        assertEquals(0, groups.getExpandableListAdapter().getGroupCount());
    }
}
