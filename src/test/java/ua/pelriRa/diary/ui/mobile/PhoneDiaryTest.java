/*
 * Robolectric tests that start the diary activity in phone mode and use it as a user would:
 * bottom-bar buttons, taps and long presses sent as raw touch events, left swipes, list-dialog
 * picks and the back key, then check the text on screen and what the database holds. setUp fixes
 * time zone and locale, writes the working-days preference and starts the activity into mActivity,
 * which every test and helper reads. Helpers at the end of the class wrap the common gestures;
 * tap, longClick, swipeLeft, pick, setDate and back each run the main looper afterwards so posted
 * UI work is done before the next step. dialog() means the dialog Robolectric recorded last, so
 * any step that opens a new dialog changes what it returns.
 */
package ua.pelriRa.diary.ui.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.DiaryTestSupport;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Bell;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.core.types.MarkInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordType;
import ua.pelriRa.diary.core.types.TaskInfo;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Utils;

/**
 * The phone's day lessons, tasks, task editor with a camera photo, marks and backup, driven from
 * DiaryActivity as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneDiaryTest {

    /**
     * Started anew in setUp for each test.
     */
    private DiaryActivity mActivity;

    @Before
    public void setUp() {
        // UTC and the US locale keep today's and tomorrow's dates and the day-name strings the
        // same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
        // Every day a working day, so "tomorrow" always takes lessons.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("days", 127).commit();
        // The preference is committed synchronously above, so the activity already reads it at
        // launch; PHONE selects the phone layout.
        mActivity = DiaryTestSupport.start(DiaryTestSupport.PHONE, false).get();
    }

    @Test
    public void addsEditsAndDeletesALessonOfADay() {
        // After this the shown day is tomorrow, which the checks below compare against.
        openTomorrowsLessons();
        TextView day = DiaryTestSupport.findText(root(),
                Day.get(tomorrow()).toLongString(mActivity.getResources()).toUpperCase(Locale.ENGLISH) + " ");
        // A positive width shows the header, the weekday's long name in upper case plus a space,
        // was laid out and not merely present in the views.
        assertTrue(day.getWidth() > 0);
        String subject = addLesson("Room 5");

        // The list row shows the subject followed by the short name of the lesson type.
        assertShown(subject + lessonSuffix());
        List<ScheduleRecordInfo> records = mActivity.getDatabase().getScheduleRecords();
        assertEquals(1, records.size());
        assertEquals("Room 5", records.get(0).location);

        // Edit: long press the row, change the room, save it to the whole schedule.
        longClick(rowOf("Room 5"));
        ((EditText) dialog().findViewById(R.id.et)).setText("Room 7");
        // Saving asks a further question before the change is stored, answered with the negative
        // button.
        clickIn(dialog(), R.id.button_save);
        clickIn(dialog(), R.id.button_dialog_negative);
        // The row now shows the new room, and no text with the old room is left anywhere in the
        // activity's window.
        assertShown("Room 7");
        assertNull(DiaryTestSupport.findText(root(), "Room 5"));

        // Delete it from the schedule.
        longClick(rowOf("Room 7"));
        // Delete asks the same follow-up question, again answered with the negative button.
        clickIn(dialog(), R.id.button_delete);
        clickIn(dialog(), R.id.button_dialog_negative);
        assertNull(DiaryTestSupport.findText(root(), "Room 7"));
        // The schedule manager has no records for tomorrow's weekday afterwards, so the delete
        // reached storage and not only the list.
        assertTrue(mActivity.getScheduleManager().getScheduleRecords(tomorrow(), Day.get(tomorrow())).isEmpty());

        // A bell added from the time list is shown by its number and stored by its index, as a picked bell is.
        DiaryTestSupport.click(mActivity.findViewById(R.id.bottom_button));
        Dialog lesson = dialog();
        // Subject row 1, then time row 0, which the set button below confirms as a new bell that
        // becomes the last one in getBells().
        tapIn(lesson, R.id.subject);
        pick(1);
        tapIn(lesson, R.id.time_lesson);
        pick(0);
        clickIn(dialog(), R.id.set);
        List<Bell> bells = mActivity.getScheduleManager().getBells();
        // The label shows the bell's number, which equals the bell count; with five bells it reads
        // "5 (" plus the last bell's lesson time plus ")".
        assertNotNull(DiaryTestSupport.findText(lesson.findViewById(R.id.time_lesson), bells.size() + " (" + bells.get(bells.size() - 1).getLessonTime() + ")"));
        tapIn(lesson, R.id.type_lesson);
        pick(0);
        clickIn(lesson, R.id.button_save);
        // Answered positive, the choice addLesson uses for the shown day alone.
        clickIn(dialog(), R.id.button_dialog_positive);
        // The record stores a zero-based index, one less than the shown number: 4 for the fifth
        // bell.
        assertEquals(bells.size() - 1, mActivity.getScheduleManager().getScheduleRecords(tomorrow(), Day.get(tomorrow())).get(0).getLessonIndex());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addsAndEditsAHomeworkWithACameraPhoto() throws Exception {
        openTomorrowsLessons();
        addLesson("Room 5");

        // A tap on the lesson opens the editor for its homework.
        tap(rowOf("Room 5"));
        ((EditText) mActivity.findViewById(R.id.et)).setText("Read page 5");
        // An empty ResolveInfo is enough for the capture intent to resolve to an activity.
        shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), new ResolveInfo());
        DiaryTestSupport.setupMediaStore();
        tap(mActivity.findViewById(R.id.photo_mobile));
        ShadowActivity.IntentForResult camera = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture intent carries the output URI in EXTRA_OUTPUT; a 200x200 PNG is written to
        // that path before the result comes back, so the file exists when the editor reads it.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // RESULT_OK with null data; the editor then shows the photo corner.
        shadowOf(mActivity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        DiaryTestSupport.idle();
        assertTrue(mActivity.findViewById(R.id.photo_corner).isShown());
        // The bottom button saves the homework and returns to the lessons.
        click(R.id.bottom_button);

        assertShown("Read page 5");
        List<HomeworkInfo> homeworks = mActivity.getDatabase().getHomeworks();
        assertEquals(1, homeworks.size());
        assertEquals("Read page 5", homeworks.get(0).comments);
        // The stored path is the very file the capture intent pointed to.
        assertEquals(photo.getAbsolutePath(), homeworks.get(0).photoPath);

        // A tap on the lesson now edits that homework.
        tap(rowOf("Room 5"));
        EditText text = (EditText) mActivity.findViewById(R.id.et);
        assertEquals("Read page 5", text.getText().toString());
        text.setText("Read page 6");
        // Clicking the photo corner starts an activity whose intent has type image/jpeg.
        DiaryTestSupport.click(mActivity.findViewById(R.id.photo_corner));
        assertEquals("image/jpeg", shadowOf(mActivity).getNextStartedActivity().getType());
        click(R.id.bottom_button);
        assertShown("Read page 6");
        homeworks = mActivity.getDatabase().getHomeworks();
        // Still a single homework: editing updated the record instead of adding a second one.
        assertEquals(1, homeworks.size());
        assertEquals("Read page 6", homeworks.get(0).comments);
    }

    @Test
    public void listsTasksByDayMarksOneDoneAndHidesDoneOnes() {
        Discipline discipline = mActivity.getScheduleManager().getDisciplines().get(0);
        String subject = discipline.getName();
        HomeworkInfo homework = new HomeworkInfo();
        homework.disciplineId = discipline.getObject().id;
        // Due today at midnight, so it falls on the same day as the task created below.
        homework.date = Utils.clearCalendarTime(Calendar.getInstance(Locale.ENGLISH));
        homework.comments = "Read page 5";
        homework.bookId = -1;
        homework.type = HomeworkInfo.Type.Lection;
        homework.state = HomeworkInfo.State.InProgress;
        homework.priority = HomeworkInfo.Priority.Normal;
        mActivity.getDatabase().writeHomework(homework);

        // Tasks page, then the add button, then the item labelled EXTRA, after which the task
        // fields below are filled in.
        click(R.id.homework_bottom_but);
        click(R.id.bottom_button);
        DiaryTestSupport.click(DiaryTestSupport.findText(root(), "EXTRA"));
        // R.id.first and R.id.second each open a date picker; both are set to today, R.id.second
        // being the end date as refusesATaskWithoutText shows.
        tap(mActivity.findViewById(R.id.first));
        setDate((DatePickerDialog) dialog(), Calendar.getInstance(Locale.ENGLISH));
        tap(mActivity.findViewById(R.id.second));
        setDate((DatePickerDialog) dialog(), Calendar.getInstance(Locale.ENGLISH));
        ((EditText) mActivity.findViewById(R.id.et)).setText("Buy a pen");
        click(R.id.bottom_button);

        // Today's title, then the homework before the task.
        assertEquals(1, mActivity.getDatabase().getTasks().size());
        // rowText reads children of the list, so positions count the title row at position 0.
        assertEquals(3, list().getAdapter().getCount());
        assertEquals("Read page 5", rowText(1));
        assertEquals("Buy a pen", rowText(2));

        // A tap on the homework shows its info.
        tap(list().getChildAt(1).findViewById(R.id.center_click_listener));
        // The info dialog's body holds the homework's comments.
        assertEquals("Read page 5", ((TextView) dialog().findViewById(R.id.body)).getText().toString());
        dialog().dismiss();

        // A long press makes the task important, which puts it first.
        longClick(list().getChildAt(2).findViewById(R.id.center_click_listener));
        clickIn(dialog(), R.id.made_important);
        // The only task, so it is the one whose priority changed.
        assertEquals(TaskInfo.Priority.High, mActivity.getDatabase().getTasks().get(0).priority);
        assertEquals("Buy a pen", rowText(1));

        // Ticked done, it goes last; then hide done ones in the common settings.
        tap(list().getChildAt(1).findViewById(R.id.first_part));
        assertEquals(TaskInfo.State.Done, mActivity.getDatabase().getTasks().get(0).state);
        assertEquals("Buy a pen", rowText(2));

        // Two swipes on lead to the homeworks grouped by subject.
        swipeLeft(mActivity.findViewById(R.id.content_mobile_view));
        swipeLeft(mActivity.findViewById(R.id.content_mobile_view));
        // Two rows: the subject header, read from R.id.left, and then the homework.
        assertEquals(2, list().getAdapter().getCount());
        assertEquals(subject, ((TextView) list().getChildAt(0).findViewById(R.id.left)).getText().toString());
        assertShown("Read page 5");
        // Back from the grouped list, then settings, common options and the hide-done switch; two
        // backs and the tasks page again, where the done task is gone and the homework stays.
        back();
        click(R.id.settings_bottom_but);
        click(R.id.settings_common_id);
        tap(mActivity.findViewById(R.id.hide_maded_task));
        back();
        back();
        click(R.id.homework_bottom_but);
        assertNull(DiaryTestSupport.findText(root(), "Buy a pen"));
        assertShown("Read page 5");
    }

    @Test
    public void marksALessonAndListsTheMarkForItsSubject() {
        openTomorrowsLessons();
        String subject = addLesson("Room 5");

        longClick(rowOf("Room 5"));
        Dialog lesson = dialog();
        // Mark row 1; pick returns its text, which the marks dialog must end with at the close of
        // the test.
        tapIn(lesson, R.id.mark);
        String mark = pick(1);
        clickIn(lesson, R.id.button_save);
        // One mark is stored for the lesson.
        List<MarkInfo> marks = mActivity.getDatabase().getMarks();
        assertEquals(1, marks.size());

        // A bell added from the time list moves the lesson's mark to that bell's start.
        longClick(rowOf("Room 5"));
        lesson = dialog();
        tapIn(lesson, R.id.time_lesson);
        pick(0);
        clickIn(dialog(), R.id.set);
        clickIn(lesson, R.id.button_save);
        clickIn(dialog(), R.id.button_dialog_positive);
        List<Bell> bells = mActivity.getScheduleManager().getBells();
        Calendar markDate = mActivity.getDatabase().getMarks().get(0).date;
        // Compared in minutes from midnight: a mark at 14:20 gives 14*60+20 = 860, which must
        // equal the last bell's start.
        assertEquals(bells.get(bells.size() - 1).getStart().getTime(), markDate.get(Calendar.HOUR_OF_DAY) * 60 + markDate.get(Calendar.MINUTE));

        // Back leaves the day lessons; add_id then shows a list whose row for the subject carries
        // its average mark.
        back();
        click(R.id.add_id);
        View row = rowOf(subject);
        // A single mark averages to its own value, shown as a float string: 5 becomes "5.0".
        assertEquals(String.valueOf((float) marks.get(0).value),
                ((TextView) row.findViewById(R.id.avg_mark)).getText().toString());
        ListView list = (ListView) row.getParent();
        // A click on the row opens a dialog whose marks text ends with the picked mark's label.
        list.performItemClick(row, list.indexOfChild(row), 0);
        DiaryTestSupport.idle();
        assertTrue(((TextView) dialog().findViewById(R.id.marks_info)).getText().toString().endsWith(mark));
    }

    @Test
    public void savesTheDatabaseToAFileAndRestoresIt() throws Exception {
        click(R.id.settings_bottom_but);
        click(R.id.settings_common_id);
        click(R.id.handbook_backup_id);

        // The backup entry opens a save dialog that asks for a file name.
        tap(mActivity.findViewById(R.id.backup));
        ((EditText) dialog().findViewById(R.id.file_save_dialog_file_name)).setText("diary.xml");
        clickIn(dialog(), R.id.file_save_dialog_ok);
        assertEquals(mActivity.getString(R.string.option_backup_create_backup_success),
                ShadowToast.getTextOfLatestToast());
        // The file is looked for in the external storage root under the typed name, and a non-zero
        // length shows the backup wrote data.
        File file = new File(Environment.getExternalStorageDirectory(), "diary.xml");
        assertTrue(file.length() > 0);

        int subjects = mActivity.getDatabase().getDisciplines().size();
        // One discipline is removed straight through the database, so the restore has something to
        // bring back.
        mActivity.getDatabase().removeDiscipline(mActivity.getDatabase().getDisciplines().get(0));
        assertEquals(subjects - 1, mActivity.getDatabase().getDisciplines().size());

        tap(mActivity.findViewById(R.id.restore));
        ListView files = (ListView) dialog().findViewById(R.id.file_open_dialog_files_list);
        // Scans the adapter's items for the saved file; the file must be listed, or getItem runs
        // past the end.
        int position = 0;
        while (!file.equals(files.getAdapter().getItem(position))) {
            position++;
        }
        // A null view is enough here; the file's position is passed as both position and id.
        files.performItemClick(null, position, position);
        DiaryTestSupport.idle();
        assertEquals(mActivity.getString(R.string.option_backup_success_restore), ShadowToast.getTextOfLatestToast());
        assertEquals(subjects, mActivity.getDatabase().getDisciplines().size());
    }

    @Test
    public void refusesATaskWithoutText() {
        click(R.id.homework_bottom_but);
        click(R.id.bottom_button);
        DiaryTestSupport.click(DiaryTestSupport.findText(root(), "EXTRA"));
        // Saving with empty text shows the error toast, writes nothing and keeps the editor
        // (R.id.et) on screen.
        click(R.id.bottom_button);

        assertEquals(mActivity.getString(R.string.task_edit_dialog_error), ShadowToast.getTextOfLatestToast());
        assertTrue(mActivity.getDatabase().getTasks().isEmpty());
        assertTrue(mActivity.findViewById(R.id.et).isShown());

        // With text and only an end date of today, the default start (today) is not after it.
        tap(mActivity.findViewById(R.id.second));
        setDate((DatePickerDialog) dialog(), Calendar.getInstance(Locale.ENGLISH));
        ((EditText) mActivity.findViewById(R.id.et)).setText("Buy a pen");
        click(R.id.bottom_button);
        assertEquals(1, mActivity.getDatabase().getTasks().size());
    }

    // ---------------------------------------------------------------------------------------

    /** Opens the lessons and swipes to the next day. */
    private void openTomorrowsLessons() {
        // Schedule page first, then one left swipe, which the tests take as moving to the next
        // day.
        click(R.id.schedule_bottom_but);
        swipeLeft(mActivity.findViewById(R.id.content_mobile_view));
    }

    /** Adds a lesson for the shown day alone: first subject, first bell, first type. */
    private String addLesson(String room) {
        DiaryTestSupport.click(mActivity.findViewById(R.id.bottom_button));
        Dialog lesson = dialog();
        tapIn(lesson, R.id.subject);
        // Subject row 1, time row 1 (row 0 adds a new bell, as the other tests use it), type row
        // 0; the subject's text is returned.
        String subject = pick(1);
        tapIn(lesson, R.id.time_lesson);
        pick(1);
        tapIn(lesson, R.id.type_lesson);
        pick(0);
        ((EditText) lesson.findViewById(R.id.et)).setText(room);
        clickIn(lesson, R.id.button_save);
        // Answered positive, which limits the lesson to the shown day.
        clickIn(dialog(), R.id.button_dialog_positive);
        return subject;
    }

    private String lessonSuffix() {
        // The short type name that rows append to the subject.
        return Utils.getShortNameLessonType(ScheduleRecordType.Lesson, mActivity.getResources());
    }

    private Calendar tomorrow() {
        // Calendar.add rolls over month and year, so 31 January gives 1 February; the time fields
        // are then cleared to midnight.
        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return Utils.clearCalendarTime(c);
    }

    private void setDate(DatePickerDialog picker, Calendar date) {
        // updateDate changes only the picker; the positive button then reports the date to the
        // app's listener.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DiaryTestSupport.idle();
    }

    private ListView list() {
        return (ListView) mActivity.findViewById(R.id.lessons_list);
    }

    private String rowText(int position) {
        // Children of the ListView match adapter positions only while the list is scrolled to its
        // top.
        return ((TextView) list().getChildAt(position).findViewById(R.id.top_tv)).getText().toString();
    }

    private void assertShown(String text) {
        // The searched text is the failure message, so a failure names the text that was missing.
        assertNotNull(text, DiaryTestSupport.findText(root(), text));
    }

    private void back() {
        // Goes through the activity's onKeyDown, as the hardware back key would.
        mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        DiaryTestSupport.idle();
    }

    private View root() {
        // Searches from here cover the activity's window only; dialogs have their own windows and
        // are searched through dialog().
        return mActivity.getWindow().getDecorView();
    }

    private void click(int id) {
        DiaryTestSupport.click(mActivity.findViewById(id));
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private void clickIn(Dialog dialog, int id) {
        DiaryTestSupport.click(dialog.findViewById(id));
    }

    /** A finger down and up on the view, for the views that act on touches rather than clicks. */
    private void tap(View v) {
        // Down and up share the down time t and the point (1, 1), 50 ms apart, well short of a
        // long press.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        DiaryTestSupport.idle();
    }

    private void tapIn(Dialog dialog, int id) {
        tap(dialog.findViewById(id));
    }

    /** Taps the row at the position in the latest list dialog and returns its text. */
    private String pick(int position) {
        // All the list dialogs in these tests use this list id; the cast of the item assumes the
        // adapter holds strings.
        ListView list = (ListView) dialog().findViewById(R.id.subjects_dialog_list);
        String text = (String) list.getAdapter().getItem(position);
        // A null view is enough for the item click listener; the position doubles as the id.
        list.performItemClick(null, position, position);
        DiaryTestSupport.idle();
        return text;
    }

    /** The list row holding the text. */
    private View rowOf(String text) {
        // Climbs parents from the found text until its parent is a ListView, so the text must lie
        // inside a list row.
        View v = DiaryTestSupport.findText(root(), text);
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** A finger held on the view past the long-press timeout, then lifted. */
    private void longClick(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advances the main looper clock past the long-press timeout plus 100 ms, so the pending
        // long-press callback runs before the UP, whose time reads the advanced clock.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        DiaryTestSupport.idle();
    }

    private void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        // x moves 300, 60, 50 at y 100 within 40 ms: a 250-pixel swipe to the left.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 100, 0));
        DiaryTestSupport.idle();
    }
}
