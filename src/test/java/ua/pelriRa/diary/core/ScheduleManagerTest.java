/*
 * Exercises the diary's data layer through ScheduleManager and the wrapper objects it creates
 * (Bell, Discipline, Schedule, ScheduleRecord, Homework, Task, Holiday, StudyPeriod, Mark). Each
 * test gets a new Database on the Robolectric application. Values are built through small helpers
 * that create a wrapper, set its fields and call update() to store it. Later reads through the
 * manager check what was stored, changed or deleted. The default time zone is switched to
 * Europe/Kiev for each test so that cycle-week counts cross a daylight-saving change. The default
 * locale is set to English so formatted values are predictable; tearDown puts both defaults back.
 */
package ua.pelriRa.diary.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ua.pelriRa.diary.BooksManager;
import ua.pelriRa.diary.core.types.BellInfo;
import ua.pelriRa.diary.core.types.DisciplineInfo;
import ua.pelriRa.diary.core.types.HolidayInfo;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.core.types.MarkInfo;
import ua.pelriRa.diary.core.types.MarkType;
import ua.pelriRa.diary.core.types.PeriodInfo;
import ua.pelriRa.diary.core.types.ScheduleInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordType;
import ua.pelriRa.diary.core.types.TaskInfo;
import ua.pelriRa.diary.database.Database;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Time;

/**
 * The data layer through ScheduleManager and its wrappers, on a fresh database as the activity
 * opens it. Dates are local days in Kyiv, whose clocks change in spring and autumn.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleManagerTest {
    /**
     * The JVM defaults in force before setUp, kept so tearDown can restore them for later test
     * classes.
     */
    private TimeZone mZone;
    private Locale mLocale;
    private Database mDatabase;
    private ScheduleManager mManager;

    @Before
    public void setUp() {
        mZone = TimeZone.getDefault();
        mLocale = Locale.getDefault();
        // A zone with a spring clock change lets the tests check that week counts use whole days,
        // not raw milliseconds.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Kiev"));
        Locale.setDefault(Locale.ENGLISH);
        final Context context = RuntimeEnvironment.getApplication();
        mDatabase = new Database(context);
        mManager = new ScheduleManager(context, mDatabase);
    }

    @After
    public void tearDown() {
        // Closes the database before the defaults are restored; the next test opens a new
        // Database.
        mDatabase.close();
        TimeZone.setDefault(mZone);
        Locale.setDefault(mLocale);
    }

    @Test
    public void lessonRecordsAreWrittenReadChangedAndDeleted() {
        // A fresh database holds seven default bells, so the new one is stored eighth, at index 7.
        final Bell bell = Bell.create(mManager, bellInfo(new Time(15, 15), new Time(16, 0)));
        bell.update();
        List<Bell> bells = mManager.getBells();
        assertEquals(8, bells.size());
        assertEquals(bell.getObject().id, bells.get(7).getObject().id);
        bell.getObject().end = new Time(16, 5);
        bell.update();
        // refresh() reloads the stored row, so the formatted time proves the changed end reached
        // the database.
        bell.refresh();
        assertEquals("15:15 - 16:05", bell.getLessonTime());
        bell.delete();
        assertEquals(7, mManager.getBells().size());

        final Discipline discipline = discipline("Astronomy club");
        discipline.setName("Astronomy");
        discipline.setInfo("Telescope on Fridays");
        discipline.update();
        final Discipline readDiscipline = mManager.getDiscipline(discipline.getObject().id);
        assertEquals("Astronomy", readDiscipline.getName());
        assertEquals("Telescope on Fridays", readDiscipline.getInfo());
        assertTrue(mManager.getDisciplines().contains(discipline));

        final Schedule schedule = schedule(ScheduleInfo.Type.OneWeek, 1, day(2024, 9, 2));
        // Week 0 of a one-week schedule with bell index 1, which the default bells give as 09:25 -
        // 10:10.
        final ScheduleRecord lesson = lesson(schedule, discipline, day(2024, 9, 2), Day.Tuesday, 0, 1);
        // A Tuesday one week after the schedule starts, so the weekly lesson repeats on it.
        final Calendar tuesday = day(2024, 9, 10);
        List<ScheduleRecord> lessons = mManager.getScheduleRecords(tuesday, Day.Tuesday);
        assertEquals(1, lessons.size());
        assertEquals(discipline, lessons.get(0).getDiscipline());
        assertEquals("09:25 - 10:10", lessons.get(0).getLessonTime());
        lesson.setLocation("Room 12");
        lesson.setType(ScheduleRecordType.Practice);
        lesson.update();
        final ScheduleRecord readLesson = mManager.getScheduleRecord(lesson.getObject().id);
        assertEquals("Room 12", readLesson.getLocation());
        assertEquals(ScheduleRecordType.Practice, readLesson.getType());
        lesson.delete();
        assertTrue(mManager.getScheduleRecords(tuesday, Day.Tuesday).isEmpty());

        schedule.setEnd(day(2024, 12, 30));
        schedule.update();
        // A day after the new end finds no schedule; the following lookup shows dates before the
        // end still do.
        assertNull(mManager.getSchedule(day(2024, 12, 31)));
        assertEquals(schedule.getObject().id, mManager.getSchedule(tuesday).getObject().id);
        schedule.delete();
        assertNull(mManager.getSchedule(tuesday));

        final long disciplineId = discipline.getObject().id;
        discipline.delete();
        assertNull(mManager.getDiscipline(disciplineId));
    }

    @Test
    public void dayRecordsAreWrittenReadChangedAndDeleted() throws Exception {
        final Discipline discipline = discipline("Chemistry");
        final Homework homework = homework(discipline, day(2024, 10, 8), HomeworkInfo.Priority.Normal);
        assertEquals(1, mManager.getHomeworks(day(2024, 10, 8)).size());
        homework.setComments("Page 40, task 3");
        homework.setState(HomeworkInfo.State.Done);
        homework.setDate(day(2024, 10, 9));
        homework.update();
        assertTrue(mManager.getHomeworks(day(2024, 10, 8)).isEmpty());
        final Homework readHomework = mManager.getHomeworks(day(2024, 10, 9)).get(0);
        assertEquals("Page 40, task 3", readHomework.getComments());
        assertEquals(HomeworkInfo.State.Done, readHomework.getState());
        assertEquals(discipline, readHomework.getDiscipline());
        // With the books folder, a homework's book is set and taken off again.
        final File book = new File(Environment.getExternalStorageDirectory(), "Books/Chemistry.pdf");
        book.getParentFile().mkdirs();
        book.createNewFile();
        final BooksManager books = new BooksManager(RuntimeEnvironment.getApplication());
        // BooksManager lists the file just created under the books folder on external storage, so
        // it is the first book.
        homework.setBook(books, books.getAllBooks().get(0));
        homework.update();
        assertEquals(book.getAbsolutePath(), mManager.getHomeworks(day(2024, 10, 9)).get(0).getBook(books).getAbsolutePath());
        homework.setBook(books, null);
        assertNull(homework.getBook(books));
        homework.update();
        assertNull(mManager.getHomeworks(day(2024, 10, 9)).get(0).getBook(books));
        homework.delete();
        assertTrue(mManager.getHomeworks(day(2024, 10, 9)).isEmpty());

        final Task task = task(day(2024, 10, 8), day(2024, 10, 10), null, TaskInfo.Priority.Normal);
        assertEquals(1, mManager.getTasks(day(2024, 10, 9)).size());
        task.setInfo("Buy a drawing album");
        task.setEnd(day(2024, 10, 8));
        task.setTime(new Time(18, 30));
        task.update();
        assertTrue(mManager.getTasks(day(2024, 10, 9)).isEmpty());
        final Task readTask = mManager.getTasks(day(2024, 10, 8)).get(0);
        assertEquals("Buy a drawing album", readTask.getInfo());
        // Task time is kept in minutes since midnight: 18:30 gives 18 × 60 + 30 = 1110.
        assertEquals(18 * 60 + 30, readTask.getTime().getTime());
        task.delete();
        assertTrue(mManager.getTasks(day(2024, 10, 8)).isEmpty());

        final Holiday holiday = holiday(day(2024, 10, 28), day(2024, 11, 3), "Autumn holidays");
        assertTrue(mManager.isHoliday(day(2024, 11, 3)));
        holiday.setEnd(day(2024, 11, 1));
        holiday.update();
        assertFalse(mManager.isHoliday(day(2024, 11, 3)));
        assertEquals("Autumn holidays", mManager.getHoliday(day(2024, 10, 28)).getInfo());
        assertEquals(1, mManager.getHolidays().size());
        holiday.delete();
        assertTrue(mManager.getHolidays().isEmpty());

        final StudyPeriod period = period(day(2024, 9, 2), day(2024, 12, 27), "First term");
        assertEquals(period.getObject().id, mManager.getStudyPeriod(day(2024, 12, 27)).getObject().id);
        period.setInfo("Autumn term");
        period.setEnd(day(2024, 12, 20));
        period.update();
        // The period now ends a week earlier, so its old last day gets a wrapper with no stored
        // object, not null.
        assertNull(mManager.getStudyPeriod(day(2024, 12, 27)).getObject());
        assertEquals("Autumn term", mManager.getStudyPeriods().get(0).getInfo());
        period.delete();
        assertTrue(mManager.getStudyPeriods().isEmpty());
    }

    @Test
    public void marksAreWrittenReadChangedAndDeleted() {
        final Discipline discipline = discipline("Physics");
        final long id = discipline.getObject().id;
        // The lesson time matches bell index 1's start; marks are looked up by this time, the
        // discipline and the record type.
        final Calendar lessonTime = at(day(2024, 10, 8), 9, 25);
        final Mark mark = mark(discipline, lessonTime, 4, ScheduleRecordType.Lesson);
        final Mark exam = mark(discipline, at(day(2024, 12, 20), 8, 30), 5, ScheduleRecordType.Exam);

        assertEquals(4, mManager.getMark(lessonTime, id, ScheduleRecordType.Lesson).getValue());
        // Current marks hold only the lesson mark; the exam mark appears among total marks
        // instead.
        assertEquals(1, mManager.getCurrentMarks(id).size());
        assertEquals(exam.getObject().id, mManager.getTotalMarks(id).get(0).getObject().id);
        final StudyPeriod term = period(day(2024, 9, 2), day(2024, 12, 20), "First term");
        // The term ends on the exam's day and the exam still counts, so the period's last day is
        // included in full.
        assertEquals(1, mManager.getMarksForPeriod(id, term).size());
        assertEquals(1, mManager.getTotalMarksForPeriod(id, term).size());

        mark.setValue(2);
        mark.setType(ScheduleRecordType.Control);
        mark.update();
        // The record type is part of the lookup key, so after the change the mark is found only as
        // Control.
        assertNull(mManager.getMark(lessonTime, id, ScheduleRecordType.Lesson));
        assertEquals(2, mManager.getMark(lessonTime, id, ScheduleRecordType.Control).getValue());

        mark.delete();
        assertTrue(mManager.getCurrentMarks(id).isEmpty());
        // Deleting the lesson mark leaves the exam mark among the total marks.
        assertEquals(1, mManager.getTotalMarks(id).size());
    }

    /**
     * A weekly schedule is followed from the date it starts; a change to an alternating one (as
     * the schedule-type dialog makes it) ends the first one that day, and lessons then follow the
     * cycle week counted from the new start.
     */
    @Test
    public void aDatesLessonsComeFromTheScheduleInForceAndItsCycleWeek() {
        final Discipline maths = discipline("Maths");
        final Discipline physics = discipline("Physics");
        final Schedule weekly = schedule(ScheduleInfo.Type.OneWeek, 1, day(2024, 9, 2));
        lesson(weekly, physics, day(2024, 9, 2), Day.Monday, 0, 1);
        // Stored after physics but at bell 0, and the expected order puts maths first, so a day's
        // lessons come back by bell index.
        lesson(weekly, maths, day(2024, 9, 2), Day.Monday, 0, 0);

        final Calendar change = day(2025, 1, 13);
        // Ends the weekly schedule on the day the alternating one starts; the copy keeps the
        // schedule from sharing the change calendar used below.
        weekly.setEnd((Calendar) change.clone());
        weekly.update();
        final Schedule alternating = schedule(ScheduleInfo.Type.TwoWeeksFirst, 2, change);
        // In the two-week cycle, physics is in week 0 and maths in week 1 of Monday.
        lesson(alternating, physics, change, Day.Monday, 0, 0);
        lesson(alternating, maths, change, Day.Monday, 1, 0);

        assertEquals(names(maths, physics), names(mManager.getScheduleRecords(day(2024, 12, 2), Day.Monday)));
        // On the change day only the alternating schedule's week-0 lesson is expected; the weekly
        // one no longer contributes.
        assertEquals(names(physics), names(mManager.getScheduleRecords(change, Day.Monday)));
        // One week after the change is cycle week 1; the 08:00 time of day does not alter the
        // week.
        assertEquals(names(maths), names(mManager.getScheduleRecords(at(day(2025, 1, 20), 8, 0), Day.Monday)));
        assertEquals(names(physics), names(mManager.getScheduleRecords(day(2025, 1, 27), Day.Monday)));
        assertTrue(mManager.getScheduleRecords(day(2025, 1, 28), Day.Tuesday).isEmpty());
        // Twelve weeks on, across the spring clock change.
        assertEquals(names(physics), names(mManager.getScheduleRecords(day(2025, 4, 7), Day.Monday)));
        assertEquals(names(maths), names(mManager.getScheduleRecords(day(2025, 4, 14), Day.Monday)));
    }

    @Test
    public void cycleWeekCountsWholeWeeksFromTheStartAndIsSwappedForASecondWeekSchedule() {
        final Schedule first = schedule(ScheduleInfo.Type.TwoWeeksFirst, 2, day(2024, 9, 2));
        final Schedule second = Schedule.create(mManager, scheduleInfo(ScheduleInfo.Type.TwoWeeksSecond, 2, day(2024, 9, 2)));
        final Schedule cyclic = Schedule.create(mManager, scheduleInfo(ScheduleInfo.Type.Cyclic, 3, day(2024, 9, 2)));
        // The last minute of the start week is still week 0; the next Monday begins week 1.
        assertEquals(0, first.getCycleWeekNumber(at(day(2024, 9, 8), 23, 59)));
        assertEquals(1, first.getCycleWeekNumber(day(2024, 9, 9)));
        // A second-week schedule has the week numbers swapped: 1 in its start week, 0 the week
        // after.
        assertEquals(1, second.getCycleWeekNumber(day(2024, 9, 2)));
        assertEquals(0, second.getCycleWeekNumber(day(2024, 9, 9)));
        // A three-week cycle: 14 days after the start is week 2, and 21 days is 3 mod 3 = 0.
        assertEquals(2, cyclic.getCycleWeekNumber(day(2024, 9, 16)));
        assertEquals(0, cyclic.getCycleWeekNumber(day(2024, 9, 23)));
        // A start in winter time and a date in summer time: the lost hour is no lost week.
        final Schedule winter = Schedule.create(mManager, scheduleInfo(ScheduleInfo.Type.TwoWeeksFirst, 2, day(2025, 1, 13)));
        // 84 days counted in milliseconds across the spring change come one hour short, which
        // would give week 11 and cycle week 1; the expected 0 shows whole days are counted.
        assertEquals(0, winter.getCycleWeekNumber(day(2025, 4, 7)));
    }

    /**
     * The edits of one date (save for the day, delete for the day) leave the other dates alone;
     * delete from a date, and a copy of another day's lessons from a date on, replace the lesson
     * from that date.
     */
    @Test
    public void changesForOneDateOrFromADateKeepTheOtherDates() {
        final Discipline maths = discipline("Maths");
        final Discipline history = discipline("History");
        final Schedule schedule = schedule(ScheduleInfo.Type.OneWeek, 1, day(2024, 9, 2));
        final ScheduleRecord lesson = lesson(schedule, maths, day(2024, 9, 2), Day.Wednesday, 0, 2);

        final ScheduleRecord edited = mManager.getScheduleRecords(day(2024, 10, 9), Day.Wednesday).get(0);
        edited.setLocation("Gym");
        // saveToDay keeps the change for that date only; the Wednesdays a week before and after
        // keep no location.
        edited.saveToDay(at(day(2024, 10, 9), 11, 0));
        assertEquals("Gym", wednesday(2024, 10, 9).get(0).getLocation());
        assertNull(wednesday(2024, 10, 2).get(0).getLocation());
        assertNull(wednesday(2024, 10, 16).get(0).getLocation());

        final int stored = mDatabase.getScheduleRecords().size();
        // Deleting the date's own saved copy is expected to leave one stored record fewer, and the
        // date shows no lesson.
        wednesday(2024, 10, 9).get(0).deleteFromDate(schedule, day(2024, 10, 9));
        assertTrue(wednesday(2024, 10, 9).isEmpty());
        assertEquals(stored - 1, mDatabase.getScheduleRecords().size());
        // Deleting a plain weekly occurrence for its date empties only that Wednesday; the weeks
        // either side still have maths.
        wednesday(2024, 10, 23).get(0).deleteFromDate(schedule, day(2024, 10, 23));
        assertTrue(wednesday(2024, 10, 23).isEmpty());
        assertEquals(names(maths), names(wednesday(2024, 10, 16)));
        assertEquals(names(maths), names(wednesday(2024, 10, 30)));

        lesson(schedule, history, day(2024, 9, 2), Day.Thursday, 0, 3);
        final Calendar to = day(2024, 11, 6);
        final List<ScheduleRecord> thursday = mManager.getScheduleRecords(day(2024, 10, 31), Day.Thursday);
        // The steps for copying another day's lessons from a date on: end the schedule's records
        // at that date, drop those starting after it, then store a copy of each source record from
        // that date.
        mManager.setScheduleRecordsEnd(schedule, to);
        mManager.deleteScheduleRecordsAfter(to);
        for (ScheduleRecord record : thursday) {
            // The copy is stored only by update(), called on the returned record.
            record.copyScheduleRecordTo(mManager, schedule, to).update();
        }
        assertEquals(names(history), names(wednesday(2024, 11, 6)));
        assertEquals(names(history), names(wednesday(2024, 11, 13)));
        assertEquals(names(maths), names(wednesday(2024, 10, 30)));

        final ScheduleRecord december = wednesday(2024, 12, 4).get(0);
        december.setType(ScheduleRecordType.Control);
        // A saved-for-day change on a later date, to show that deleteFrom also removes such
        // copies.
        december.saveToDay(day(2024, 12, 4));
        // The date argument, not the record's looked-up date, decides where deletion starts:
        // everything from that date on goes, including the later saved copy, while earlier
        // Wednesdays and the first lesson's id stay.
        wednesday(2024, 11, 20).get(0).deleteFrom(day(2024, 11, 13));
        assertTrue(wednesday(2024, 11, 13).isEmpty());
        assertTrue(wednesday(2024, 12, 4).isEmpty());
        assertTrue(wednesday(2025, 3, 5).isEmpty());
        assertEquals(names(history), names(wednesday(2024, 11, 6)));
        assertEquals(names(maths), names(wednesday(2024, 10, 30)));
        assertEquals(lesson.getObject().id, wednesday(2024, 10, 2).get(0).getObject().id);
    }

    @Test
    public void deletingADisciplineOrAScheduleTakesItsOwnRecordsAlong() {
        final Discipline art = discipline("Art");
        final Discipline music = discipline("Music");
        final Schedule schedule = schedule(ScheduleInfo.Type.OneWeek, 1, day(2024, 9, 2));
        lesson(schedule, art, day(2024, 9, 2), Day.Friday, 0, 4);
        lesson(schedule, music, day(2024, 9, 2), Day.Friday, 0, 5);
        homework(art, day(2024, 9, 13), HomeworkInfo.Priority.Normal);
        homework(music, day(2024, 9, 13), HomeworkInfo.Priority.Normal);
        mark(art, at(day(2024, 9, 13), 12, 30), 5, ScheduleRecordType.Lesson);
        final long artId = art.getObject().id;

        // Deleting a discipline removes its lessons, homework and marks, and leaves the other
        // discipline's records.
        art.delete();
        assertEquals(names(music), names(mManager.getScheduleRecords(day(2024, 9, 13), Day.Friday)));
        assertEquals(1, mManager.getHomeworks(day(2024, 9, 13)).size());
        assertTrue(mManager.getCurrentMarks(artId).isEmpty());

        // Deleting the schedule removes all its lesson records but not homework, which belongs to
        // disciplines.
        schedule.delete();
        assertTrue(mDatabase.getScheduleRecords().isEmpty());
        assertEquals(1, mManager.getHomeworks(day(2024, 9, 13)).size());
    }

    @Test
    public void lookupsOfWhatIsNotStoredGiveNullOrEmpty() {
        // No id in a fresh database is 999, so these lookups show the empty results: null for
        // single records, empty lists, and wrappers with no object for holidays and study periods.
        assertNull(mManager.getDiscipline(999));
        assertNull(mManager.getScheduleRecord(999));
        assertNull(mManager.getSchedule(day(2024, 9, 2)));
        assertTrue(mManager.getScheduleRecords(day(2024, 9, 2), Day.Monday).isEmpty());
        assertFalse(mManager.isHoliday(day(2024, 9, 2)));
        assertNull(mManager.getHoliday(day(2024, 9, 2)).getObject());
        assertNull(mManager.getStudyPeriod(day(2024, 9, 2)).getObject());
        assertNull(mManager.getMark(day(2024, 9, 2), 1, ScheduleRecordType.Lesson));
    }

    /**
     * Homeworks, tasks, holidays and study periods are kept by day: a date with a time of day
     * finds its day's records, and the caller's calendar keeps its time. Date ranges include
     * both ends.
     */
    @Test
    public void dayLookupsTakeTheWholeDayAndLeaveTheCallersDateAlone() {
        final Discipline biology = discipline("Biology");
        homework(biology, day(2024, 10, 8), HomeworkInfo.Priority.High);
        homework(biology, day(2024, 10, 10), HomeworkInfo.Priority.Normal);
        task(day(2024, 10, 8), null, new Time(17, 0), TaskInfo.Priority.High);
        holiday(day(2024, 10, 28), day(2024, 11, 3), "Autumn holidays");
        period(day(2024, 9, 2), day(2024, 12, 27), "First term");

        // A time late in the day, to show day lookups ignore the time and leave the passed
        // calendar unchanged.
        final Calendar evening = at(day(2024, 10, 8), 19, 45);
        final long millis = evening.getTimeInMillis();
        assertEquals(1, mManager.getHomeworks(evening).size());
        assertEquals(1, mManager.getTasks(evening).size());
        assertEquals("First term", mManager.getStudyPeriod(evening).getInfo());
        assertEquals(millis, evening.getTimeInMillis());
        final Calendar lastHoliday = at(day(2024, 11, 3), 19, 45);
        // The holiday's last day counts even at 19:45, so a range's end day is included in full.
        assertTrue(mManager.isHoliday(lastHoliday));
        assertEquals(1, mManager.getHolidays(at(day(2024, 11, 3), 10, 0), at(day(2024, 11, 9), 10, 0)).size());
        // Built afresh to compare with, which shows the lookups did not move lastHoliday.
        assertEquals(at(day(2024, 11, 3), 19, 45).getTimeInMillis(), lastHoliday.getTimeInMillis());

        // Both range ends are whole days: homework dated on the day of the 08:00 end time is
        // included, giving 2.
        assertEquals(2, mManager.getHomeworks(evening, at(day(2024, 10, 10), 8, 0)).size());
        // Only the homework marked High is expected among the important ones.
        assertEquals(1, mManager.getImportantHomeworks(evening, at(day(2024, 10, 10), 8, 0), true).size());
        assertEquals(1, mManager.getImportantTasks(evening, day(2024, 10, 8), true).size());
        // The task has no end, and the expected empty list shows it is not found in a later range.
        assertTrue(mManager.getImportantTasks(day(2024, 10, 9), day(2024, 10, 20), true).isEmpty());
    }

    private List<ScheduleRecord> wednesday(final int year, final int month, final int date) {
        return mManager.getScheduleRecords(day(year, month, date), Day.Wednesday);
    }

    /**
     * GregorianCalendar counts months from 0, so month 9 is passed as 8; the time is midnight in
     * the default zone.
     */
    static Calendar day(final int year, final int month, final int date) {
        return new GregorianCalendar(year, month - 1, date);
    }

    /**
     * Works on a clone so the given day stays at midnight; seconds and milliseconds stay 0.
     */
    static Calendar at(final Calendar day, final int hour, final int minute) {
        final Calendar time = (Calendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return time;
    }

    private static List<String> names(final Discipline... disciplines) {
        final List<String> names = new ArrayList<String>();
        for (Discipline discipline : disciplines) {
            names.add(discipline.getName());
        }
        return names;
    }

    private static List<String> names(final List<ScheduleRecord> records) {
        final List<String> names = new ArrayList<String>();
        for (ScheduleRecord record : records) {
            names.add(record.getDiscipline().getName());
        }
        return names;
    }

    private static BellInfo bellInfo(final Time start, final Time end) {
        final BellInfo info = new BellInfo();
        info.start = start;
        info.end = end;
        return info;
    }

    private static ScheduleInfo scheduleInfo(final ScheduleInfo.Type type, final int weeks, final Calendar start) {
        final ScheduleInfo info = new ScheduleInfo();
        info.type = type;
        info.weeksPerCycle = weeks;
        // Cloned so a schedule never shares a calendar the test later passes elsewhere.
        info.start = (Calendar) start.clone();
        return info;
    }

    private Discipline discipline(final String name) {
        final DisciplineInfo info = new DisciplineInfo();
        info.name = name;
        final Discipline discipline = Discipline.create(mManager, info);
        discipline.update();
        return discipline;
    }

    private Schedule schedule(final ScheduleInfo.Type type, final int weeks, final Calendar start) {
        final Schedule schedule = Schedule.create(mManager, scheduleInfo(type, weeks, start));
        schedule.update();
        return schedule;
    }

    /**
     * A lesson at the index-th default bell, from start on, stored.
     */
    private ScheduleRecord lesson(final Schedule schedule, final Discipline discipline, final Calendar start,
            final Day day, final int week, final int index) {
        // Takes the lesson times from the stored default bells, so lesson time strings match the
        // bell at that index.
        final BellInfo bell = mManager.getBells().get(index).getObject();
        final ScheduleRecordInfo info = new ScheduleRecordInfo();
        info.scheduleId = schedule.getObject().id;
        info.disciplineId = discipline.getObject().id;
        info.type = ScheduleRecordType.Lesson;
        info.lessonIndex = index;
        info.lessonStart = bell.start;
        info.lessonEnd = bell.end;
        info.day = day;
        info.dayWeekNumber = week;
        // Stored copy of start; callers pass the same calendar to several lessons and schedules.
        info.start = (Calendar) start.clone();
        final ScheduleRecord record = ScheduleRecord.create(mManager, info);
        record.update();
        return record;
    }

    private Homework homework(final Discipline discipline, final Calendar date, final HomeworkInfo.Priority priority) {
        final Homework homework = Homework.create(mManager, new HomeworkInfo());
        homework.setDiscipline(discipline);
        homework.setDate((Calendar) date.clone());
        homework.setType(HomeworkInfo.Type.Lection);
        homework.setState(HomeworkInfo.State.InProgress);
        homework.setPriority(priority);
        homework.setComments("Exercise 5");
        homework.update();
        return homework;
    }

    private Task task(final Calendar start, final Calendar end, final Time time, final TaskInfo.Priority priority) {
        final Task task = Task.create(mManager, new TaskInfo());
        task.setInfo("Task");
        task.setStart((Calendar) start.clone());
        // A null end leaves the task without an end date, as used for one-day tasks.
        if (end != null) {
            task.setEnd((Calendar) end.clone());
        }
        task.setTime(time);
        task.setPriority(priority);
        task.setState(TaskInfo.State.InProgress);
        task.update();
        return task;
    }

    private Holiday holiday(final Calendar start, final Calendar end, final String info) {
        final Holiday holiday = Holiday.create(mManager, new HolidayInfo());
        holiday.setStart((Calendar) start.clone());
        holiday.setEnd((Calendar) end.clone());
        holiday.setInfo(info);
        holiday.update();
        return holiday;
    }

    private StudyPeriod period(final Calendar start, final Calendar end, final String info) {
        final StudyPeriod period = StudyPeriod.create(mManager, new PeriodInfo());
        period.setStart((Calendar) start.clone());
        period.setEnd((Calendar) end.clone());
        period.setInfo(info);
        period.update();
        return period;
    }

    private Mark mark(final Discipline discipline, final Calendar date, final int value, final ScheduleRecordType type) {
        final Mark mark = Mark.create(mManager, new MarkInfo());
        mark.setDiscipline(discipline);
        mark.setDate((Calendar) date.clone());
        mark.setValue(value);
        // Every mark is given the MarkType.Five scale; only the value and record type vary between
        // tests.
        mark.setMarkType(MarkType.Five);
        mark.setType(type);
        mark.update();
        return mark;
    }
}
