/*
 * Robolectric tests for the diary widget. setUp writes a one-week schedule with two lessons on
 * today's weekday into a real Database. It then binds a widget and builds the helper service from
 * the first service intent the app started, keeping the second intent to replay later. Each test
 * changes data first, then reads the drawn widget through widget(), and fills the list rows
 * through list(). arrow() steps the shown day, and clickToDiary() follows a tap into
 * DiaryActivity. Because the view is read only after the replayed command, any database or
 * preference change must come before widget() to show up.
 */
package com.cyvevo.diary.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.cyvevo.diary.appwidget.honeycomb.AppWidgetHelperService;
import com.cyvevo.diary.appwidget.honeycomb.SheduleRecordsWidgetService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.DiaryTestSupport;
import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.types.DisciplineInfo;
import ua.pelriRa.diary.core.types.HolidayInfo;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.core.types.ScheduleInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordType;
import ua.pelriRa.diary.database.Database;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Time;
import ua.pelriRa.diary.utils.Utils;

/**
 * The home-screen widget as a launcher shows it: a bound widget, its helper service, the list rows
 * from SheduleRecordsWidgetService, and the clicks it sends to DiaryActivity. The schedule holds
 * lessons on today's weekday (Math all day, so it is the current lesson whenever the test runs).
 */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {
    private Application mApp;
    private Database mDatabase;
    private ScheduleInfo mSchedule;
    private ScheduleRecordInfo mMath;
    private Calendar mToday;
    private int mWidgetId;
    /**
     * Created once in setUp; each widget() call sends this same service another start command
     * instead of building a new one.
     */
    private ServiceController<AppWidgetHelperService> mService;
    /**
     * The redraw request the provider sent after the start; widget() replays it so the service
     * draws again from the current database.
     */
    private Intent mUpdate;

    @Before
    public void setUp() {
        // Fixed zone and locale keep day boundaries and the header text the same on any machine,
        // so title() matches what the widget prints.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
        RuntimeEnvironment.setQualifiers(DiaryTestSupport.PHONE);
        mApp = RuntimeEnvironment.getApplication();
        new Preferences(mApp).setFirstStart(false);
        // 127 has the low seven bits set, one per weekday, so every day counts as working here;
        // holidayAndDayOffShowNoLessons clears only today's bit from it.
        new Preferences(mApp).setWorkingDays(127);
        // Midnight today; day() offsets from this value and every dated field in the tests is
        // built through it.
        mToday = Utils.clearCalendarTime(Calendar.getInstance());
        mDatabase = new Database(mApp);
        mSchedule = new ScheduleInfo();
        mSchedule.type = ScheduleInfo.Type.OneWeek;
        mSchedule.weeksPerCycle = 1;
        // Four weeks back, so today and the next days fall inside the schedule's span.
        mSchedule.start = day(-28);
        mDatabase.writeSchedule(mSchedule);
        mMath = lesson("Math", day(0), 0, new Time(0, 0), new Time(23, 59));
        // Index 1 with a start no earlier than Math's, so it is expected as the second row.
        lesson("History", day(0), 1, new Time(23, 59), new Time(23, 59));
        // The returned id is what getViewFor reads back after each redraw.
        mWidgetId = shadowOf(AppWidgetManager.getInstance(mApp)).createWidget(DiaryBigAppWidgetProvider.class, R.layout.app_widget);
        // the bound widget's provider starts the helper service (onEnabled), then asks it to redraw (onUpdate)
        mService = Robolectric.buildService(AppWidgetHelperService.class, shadowOf(mApp).getNextStartedService()).create();
        // The first started service was consumed by the builder above, so this read returns the
        // next one, the update request; swapping the two reads would build the service from the
        // wrong intent.
        mUpdate = shadowOf(mApp).getNextStartedService();
    }

    private Calendar day(int fromToday) {
        // Cloned so mToday never changes; for example day(-1) is yesterday at midnight and day(0)
        // is a separate copy of today.
        Calendar day = (Calendar) mToday.clone();
        day.add(Calendar.DAY_OF_YEAR, fromToday);
        return day;
    }

    /**
     * Each call writes its own discipline, so two lessons never share a discipline id; the ids
     * read back after each write tie the record to its schedule and discipline.
     */
    private ScheduleRecordInfo lesson(String name, Calendar day, int index, Time start, Time end) {
        DisciplineInfo discipline = new DisciplineInfo();
        discipline.name = name;
        mDatabase.writeDiscipline(discipline);
        ScheduleRecordInfo record = new ScheduleRecordInfo();
        record.scheduleId = mSchedule.id;
        record.disciplineId = discipline.id;
        record.type = ScheduleRecordType.Lesson;
        record.lessonIndex = index;
        record.lessonStart = start;
        record.lessonEnd = end;
        // Stored by weekday, so with a one-week schedule the lesson repeats on that weekday every
        // week.
        record.day = Day.get(day);
        record.start = mSchedule.start;
        mDatabase.writeScheduleRecord(record);
        return record;
    }

    /** The widget after the provider's update request reached the helper service. */
    private View widget() {
        // Start id 1 and no flags; the service only needs the update intent to redraw.
        mService.withIntent(mUpdate).startCommand(0, 1);
        return shadowOf(AppWidgetManager.getInstance(mApp)).getViewFor(mWidgetId);
    }

    /** Clicks a header arrow; the service's receiver gets the broadcast and redraws the widget. */
    private View arrow(View widget, int arrowId) {
        widget.findViewById(arrowId).performClick();
        DiaryTestSupport.idle();
        // Read only after idle, so the view is the one drawn in reaction to the click.
        return shadowOf(AppWidgetManager.getInstance(mApp)).getViewFor(mWidgetId);
    }

    /** Fills the widget's list from the factory, as the launcher does, and returns it laid out. */
    private ListView list(View widget) {
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(SheduleRecordsWidgetService.class).create().get()
                .onGetViewFactory(new Intent());
        // Must run before getCount, as a launcher calls it before asking for rows.
        factory.onDataSetChanged();
        final List<View> rows = new ArrayList<View>();
        ListView list = (ListView) widget.findViewById(R.id.appw_schedule_list);
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews row = factory.getViewAt(i);
            // Applies each row as a child of a collection, so row click setups are handled the way
            // a launcher handles them.
            row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            rows.add(row.apply(mApp, list));
        }
        // Hands back the prebuilt rows unchanged, so no row is recycled or rebuilt.
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return rows.size(); }
            public Object getItem(int position) { return rows.get(position); }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) { return rows.get(position); }
        });
        // ListView creates child views only during layout, and getChildCount counts only those;
        // 480 by 800 is tall enough for every row these tests expect.
        widget.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 480, 800);
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String title(Calendar day) {
        // For example "Monday, 3 March" in US English, the same form the header is compared
        // against.
        return new SimpleDateFormat("EEEE, d MMMM", Locale.US).format(day.getTime());
    }

    /**
     * Clicks a widget view, checks the started intent names the lesson and reaches DiaryActivity
     * through the manifest, and starts DiaryActivity with it.
     */
    private DiaryActivity clickToDiary(View view, String action, ScheduleRecordInfo lesson) {
        view.performClick();
        // Lets the pending click run before the started activity is read.
        DiaryTestSupport.idle();
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(action, started.getAction());
        // The record id travels as the data URI's scheme-specific part.
        assertEquals(String.valueOf(lesson.id), started.getData().getSchemeSpecificPart());
        // Resolving through the package manager checks that the manifest's filter routes this
        // action to DiaryActivity.
        ResolveInfo target = mApp.getPackageManager().resolveActivity(started, 0);
        assertEquals(DiaryActivity.class.getName(), target.activityInfo.name);
        // setup() runs create, start and resume with the widget's intent.
        DiaryActivity activity = Robolectric.buildActivity(DiaryActivity.class, started).setup().get();
        DiaryTestSupport.idle();
        return activity;
    }

    @Test
    public void showsTheDaysLessons() {
        View widget = widget();
        assertEquals(title(mToday), text(widget, R.id.appw_header_text_id));
        assertEquals(View.GONE, widget.findViewById(R.id.appw_holiday_id).getVisibility());
        ListView list = list(widget);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Both lessons sit on today's weekday, so exactly two rows.
        assertEquals(2, list.getChildCount());
        assertEquals("Math (Lesson)", text(list.getChildAt(0), R.id.appw_lesson_name_text_id));
        assertEquals("History (Lesson)", text(list.getChildAt(1), R.id.appw_lesson_name_text_id));
    }

    @Test
    public void holidayAndDayOffShowNoLessons() {
        HolidayInfo holiday = new HolidayInfo();
        holiday.start = day(0);
        holiday.end = day(0);
        holiday.info = "Feast";
        mDatabase.writeHoliday(holiday);
        View widget = widget();
        assertEquals(View.GONE, widget.findViewById(R.id.appw_schedule_list).getVisibility());
        ImageView image = (ImageView) widget.findViewById(R.id.appw_holiday_id);
        assertEquals(View.VISIBLE, image.getVisibility());
        int month = mToday.get(Calendar.MONTH);
        // Calendar months start at zero; JUNE through AUGUST picks the summer picture, any other
        // month the plain holiday one.
        assertEquals(month >= Calendar.JUNE && month <= Calendar.AUGUST ? R.drawable.appw_holiday_summer : R.drawable.appw_holiday,
                shadowOf(image.getDrawable()).getCreatedFromResId());

        mDatabase.removeHoliday(holiday);
        // Clearing today's bit turns today into a day off, so the weekend picture replaces the
        // list even without a holiday.
        new Preferences(mApp).setWorkingDays(127 & ~Day.get(mToday).get());
        widget = widget();
        image = (ImageView) widget.findViewById(R.id.appw_holiday_id);
        assertEquals(View.GONE, widget.findViewById(R.id.appw_schedule_list).getVisibility());
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(R.drawable.appw_weekend, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void arrowsShowThePreviousAndNextDay() {
        lesson("Art", day(1), 0, new Time(9, 0), new Time(9, 45));
        // One right arrow moves the shown day forward one day, to Art's weekday.
        View widget = arrow(widget(), R.id.appw_arrow_right_id);
        assertEquals(title(day(1)), text(widget, R.id.appw_header_text_id));
        ListView list = list(widget);
        assertEquals(1, list.getChildCount());
        assertEquals("Art (Lesson)", text(list.getChildAt(0), R.id.appw_lesson_name_text_id));

        // From tomorrow, two left arrows land on yesterday. No lesson uses that weekday, so the
        // list is empty.
        widget = arrow(arrow(widget, R.id.appw_arrow_left_id), R.id.appw_arrow_left_id);
        assertEquals(title(day(-1)), text(widget, R.id.appw_header_text_id));
        assertEquals(0, list(widget).getChildCount());
    }

    @Test
    public void lessonTapOpensItsHomework() throws Exception {
        File book = new File(mApp.getFilesDir(), "algebra.pdf");
        // The file must exist on disk so the homework's book path points at a real file.
        book.createNewFile();
        HomeworkInfo homework = new HomeworkInfo();
        homework.bookPath = book.getAbsolutePath();
        homework.type = HomeworkInfo.Type.Lection;
        homework.date = day(0);
        homework.comments = "Read page 5";
        homework.disciplineId = mMath.disciplineId;
        homework.state = HomeworkInfo.State.InProgress;
        homework.priority = HomeworkInfo.Priority.Normal;
        mDatabase.writeHomework(homework);
        ListView list = list(widget());
        // The homework is dated today and belongs to Math's discipline, so it shows on the first
        // row.
        assertEquals("Read page 5", text(list.getChildAt(0), R.id.appw_lesson_task_id));

        DiaryActivity activity = clickToDiary(list.getChildAt(0).findViewById(R.id.appw_lesson_info_wrapper_id),
                ScheduleRecordInfo.ACTION_CLICK_SCHEDULE_RECORD, mMath);
        assertEquals("Read page 5", text(activity.getWindow().getDecorView(), R.id.et));
        assertNotNull(DiaryTestSupport.findText(activity.getWindow().getDecorView(), "Math"));

        // The row's book button opens the homework's book.
        list.getChildAt(0).findViewById(R.id.appw_book_id).performClick();
        DiaryTestSupport.idle();
        Intent open = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The book opens by its file URI.
        assertEquals(Uri.fromFile(book), open.getData());
    }

    @Test
    public void plusButtonAddsATaskForTheCurrentLesson() {
        DiaryActivity activity = clickToDiary(widget().findViewById(R.id.appw_plus_but_id),
                ScheduleRecordInfo.ACTION_CLICK_SCHEDULE_RECORD_ADD_TASK, mMath);
        // The editor starts empty for a new task, while the lesson name still shows.
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.et));
        assertNotNull(DiaryTestSupport.findText(activity.getWindow().getDecorView(), "Math"));
    }

    @Test
    public void updatesAfterTheAppSavesATask() {
        // Math again tomorrow: a homework added today is due then
        ScheduleRecordInfo tomorrow = mDatabase.getScheduleRecord(mMath.id);
        // With id -1 the write stores a new record on tomorrow's weekday rather than moving Math.
        tomorrow.id = -1;
        tomorrow.day = Day.get(day(1));
        mDatabase.writeScheduleRecord(tomorrow);
        View widget = widget();
        DiaryActivity activity = clickToDiary(widget.findViewById(R.id.appw_plus_but_id),
                ScheduleRecordInfo.ACTION_CLICK_SCHEDULE_RECORD_ADD_TASK, mMath);
        ((EditText) activity.findViewById(R.id.et)).setText("Draw a map");
        DiaryTestSupport.click(activity.findViewById(R.id.bottom_button));
        // Saving finishes the activity.
        assertTrue(activity.isFinishing());

        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        // The last broadcast sent after saving is the one that should reach the widget.
        Intent changed = sent.get(sent.size() - 1);
        assertEquals(ScheduleRecordInfo.ACTION_NOTIFICATION_APPWIDGET_CHANGE_CONTENT, changed.getAction());
        // A registered receiver is what redraws the widget on this notice.
        assertTrue(shadowOf(mApp).hasReceiverForIntent(changed));
        // The new homework is due at the next Math, tomorrow, so the test steps right one day to
        // see it.
        ListView list = list(arrow(widget, R.id.appw_arrow_right_id));
        assertEquals("Draw a map", text(list.getChildAt(0), R.id.appw_lesson_task_id));
    }
}
