/*
 * Checks that a database backed up by DBBackupService and read back by DBRestoreService keeps
 * every stored record, and that a bad input changes nothing. setUp fixes the zone and locale and
 * opens a Database with a ScheduleManager over it; tearDown closes it and puts the defaults back.
 * fillDiary stores one or more records of each kind through the core objects, with optional fields
 * both set and left out. dump reduces the whole database to sorted text lines, and each test
 * compares the dump from before with the dump from after.
 */
package ua.pelriRa.diary.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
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

import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.Holiday;
import ua.pelriRa.diary.core.Homework;
import ua.pelriRa.diary.core.Mark;
import ua.pelriRa.diary.core.Schedule;
import ua.pelriRa.diary.core.ScheduleManager;
import ua.pelriRa.diary.core.ScheduleRecord;
import ua.pelriRa.diary.core.StudyPeriod;
import ua.pelriRa.diary.core.Task;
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

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    private TimeZone mZone;
    private Locale mLocale;
    private Context mContext;
    private Database mDatabase;
    private ScheduleManager mManager;

    @Before
    public void setUp() {
        // The defaults at start are kept and put back in tearDown, so the Kiev zone and English
        // locale stay within this test.
        mZone = TimeZone.getDefault();
        mLocale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Kiev"));
        Locale.setDefault(Locale.ENGLISH);
        mContext = RuntimeEnvironment.getApplication();
        mDatabase = new Database(mContext);
        mManager = new ScheduleManager(mContext, mDatabase);
    }

    @After
    public void tearDown() {
        mDatabase.close();
        TimeZone.setDefault(mZone);
        Locale.setDefault(mLocale);
    }

    /**
     * Every kind of record, with and without its optional parts, backed up to XML and restored
     * into the empty database of a new install.
     */
    @Test
    public void aBackupRestoredIntoAnEmptyDatabaseGivesTheSameRecords() throws Exception {
        fillDiary();
        // This snapshot also holds whatever records the database already had on creation, so those
        // must come back too.
        final List<String> before = dump(mDatabase);

        // The whole backup is held in memory as one XML string and is later fed back as a byte
        // stream.
        final String xml = DBBackupService.makeBackup(mDatabase, mContext);
        // The database is closed before deleteDatabase so no open connection holds the file; a new
        // Database is then opened on the same context.
        mDatabase.close();
        mContext.deleteDatabase("dairy_db");
        mDatabase = new Database(mContext);
        // Encoded as UTF-8 so the stream carries the same characters as the string, including the
        // quotes and ampersand from fillDiary.
        DBRestoreService.restoreFromXml(mDatabase, new ByteArrayInputStream(xml.getBytes("UTF-8")), mContext);

        // The dump includes ids, so the restore must bring back each record under its old id as
        // well as its fields.
        assertEquals(before, dump(mDatabase));
    }

    /**
     * A restore runs in one transaction: a file that is no backup, or a backup with a record
     * missing a value, fails and leaves the diary as it was.
     */
    @Test
    public void aBrokenBackupFailsAndLeavesTheDiaryAsItWas() throws Exception {
        fillDiary();
        final List<String> before = dump(mDatabase);
        final String xml = DBBackupService.makeBackup(mDatabase, mContext);

        // Three inputs: a short XML document that is not the backup, the backup with its first
        // lesson_index attribute removed, and the backup cut off at half its length.
        for (String broken : new String[] {"<settings><bells count=\"0\"/></settings>",
                xml.replaceFirst(" lesson_index=\"[0-9]+\"", ""), xml.substring(0, xml.length() / 2)}) {
            try {
                DBRestoreService.restoreFromXml(mDatabase, new ByteArrayInputStream(broken.getBytes("UTF-8")), mContext);
                // fail throws an AssertionError. That is an Error, not an Exception, so the catch
                // below does not swallow it.
                fail("restored " + broken);
            } catch (Exception expected) {
            }
            // The check runs after every attempt, so a change left behind by any one of the three
            // inputs is caught.
            assertEquals(before, dump(mDatabase));
        }
    }

    /**
     * Stores a record of every kind through the core objects' update(). Where a field is optional,
     * one record sets it and another leaves it out.
     */
    private void fillDiary() {
        final DisciplineInfo info = new DisciplineInfo();
        info.name = "Astronomy";
        final Discipline astronomy = Discipline.create(mManager, info);
        astronomy.setInfo("Telescope on Fridays");
        // Both book lists get one entry, so their toString forms in the dump are not empty.
        astronomy.getObject().bookPaths.add("/sdcard/Books/stars.pdf");
        astronomy.getObject().booksIds.add(7L);
        astronomy.update();
        // Hides the first discipline the manager lists, so a hidden discipline is part of the
        // backup.
        final Discipline hidden = mManager.getDisciplines().get(0);
        hidden.hide();
        hidden.update();

        // The weekly schedule has a class year and an end date; the alternating one sets neither,
        // so both the set and the unset forms go through the backup.
        final ScheduleInfo weekly = new ScheduleInfo();
        weekly.type = ScheduleInfo.Type.OneWeek;
        weekly.weeksPerCycle = 1;
        weekly.classYear = 9;
        weekly.start = day(2024, 9, 2);
        weekly.end = day(2025, 1, 13);
        Schedule.create(mManager, weekly).update();
        final ScheduleInfo alternating = new ScheduleInfo();
        alternating.type = ScheduleInfo.Type.TwoWeeksSecond;
        alternating.weeksPerCycle = 2;
        alternating.start = day(2025, 1, 13);
        Schedule.create(mManager, alternating).update();

        // get(2) needs at least three bells in a freshly created database, or it throws
        // IndexOutOfBoundsException.
        final BellInfo bell = mManager.getBells().get(2).getObject();
        for (long scheduleId : new long[] {weekly.id, alternating.id}) {
            final ScheduleRecordInfo record = new ScheduleRecordInfo();
            record.scheduleId = scheduleId;
            record.disciplineId = astronomy.getObject().id;
            record.type = ScheduleRecordType.Seminar;
            record.lessonIndex = 2;
            record.lessonStart = bell.start;
            record.lessonEnd = bell.end;
            record.location = "Room 12";
            record.day = Day.Thursday;
            // The weekly record gets week number 0 and an end date; the alternating record gets
            // week number 1 and a null end.
            record.dayWeekNumber = scheduleId == weekly.id ? 0 : 1;
            record.start = scheduleId == weekly.id ? day(2024, 9, 2) : day(2025, 1, 13);
            record.end = scheduleId == weekly.id ? day(2025, 1, 13) : null;
            ScheduleRecord.create(mManager, record).update();
        }

        final Holiday holiday = Holiday.create(mManager, new HolidayInfo());
        holiday.setStart(day(2024, 12, 28));
        holiday.setEnd(day(2025, 1, 12));
        holiday.setInfo("Winter holidays");
        holiday.update();

        // Task 0 (8 Oct) has an end date, a time, High priority and Done; task 1 (9 Oct) has only
        // a start, Normal priority and InProgress.
        for (int i = 0; i < 2; i++) {
            final Task task = Task.create(mManager, new TaskInfo());
            task.setInfo(i == 0 ? "Museum trip" : "Buy a globe");
            task.setStart(day(2024, 10, 8 + i));
            if (i == 0) {
                task.setEnd(day(2024, 10, 11));
                task.setTime(new Time(9, 30));
            }
            task.setPriority(i == 0 ? TaskInfo.Priority.High : TaskInfo.Priority.Normal);
            task.setState(i == 0 ? TaskInfo.State.Done : TaskInfo.State.InProgress);
            task.update();
        }

        for (int i = 0; i < 2; i++) {
            final HomeworkInfo homeworkInfo = new HomeworkInfo();
            homeworkInfo.type = i == 0 ? HomeworkInfo.Type.Laboratory : HomeworkInfo.Type.Exam;
            final Homework homework = Homework.create(mManager, homeworkInfo);
            homework.setDiscipline(astronomy);
            homework.setDate(day(2024, 10, 10 + i));
            // The first comment holds double quotes and an ampersand, which the XML must escape.
            // The second is empty.
            homework.setComments(i == 0 ? "Map of the \"Great Bear\" & Orion" : "");
            homework.setState(HomeworkInfo.State.InProgress);
            homework.setPriority(HomeworkInfo.Priority.High);
            if (i == 0) {
                // Only homework 0 gets a photo path, a book path and a book id; homework 1 keeps
                // the defaults of a new HomeworkInfo.
                homework.setPhotoPath("/sdcard/diary/photo1.jpg");
                homework.getObject().bookPath = "/sdcard/Books/stars.pdf";
                homework.getObject().bookId = 7;
            }
            homework.update();
        }

        final StudyPeriod period = StudyPeriod.create(mManager, new PeriodInfo());
        period.setStart(day(2024, 9, 2));
        period.setEnd(day(2024, 12, 27));
        period.setInfo("First term");
        period.update();

        final Mark mark = Mark.create(mManager, new MarkInfo());
        mark.setDiscipline(astronomy);
        // GregorianCalendar counts months from 0, so 9 here is October: 10 Oct 2024, 10:25. The
        // day() helper does not apply here.
        mark.setDate(new GregorianCalendar(2024, 9, 10, 10, 25));
        mark.setValue(101);
        mark.setMarkType(MarkType.Char);
        mark.setType(ScheduleRecordType.Credit);
        mark.update();
    }

    /**
     * Takes a month counted from 1 and subtracts one for GregorianCalendar; day(2024, 9, 2) is 2
     * September 2024.
     */
    private static Calendar day(final int year, final int month, final int date) {
        return new GregorianCalendar(year, month - 1, date);
    }

    /**
     * Every stored record, field by field, one line a record, sorted.
     */
    private static List<String> dump(final Database database) {
        // Every line begins with its kind and id. Calendars become milliseconds through ms(), so
        // the compare is to the exact instant.
        final List<String> lines = new ArrayList<String>();
        for (BellInfo b : database.getBells()) {
            // fillDiary adds no bells, so these lines cover whatever bells the database holds by
            // itself.
            lines.add("bell " + b.id + " " + b.start + " " + b.end);
        }
        for (DisciplineInfo d : database.getDisciplines()) {
            lines.add("discipline " + d.id + " " + d.name + " " + d.booksIds + " " + d.bookPaths + " " + d.isTemplate + " " + d.info);
        }
        for (ScheduleInfo s : database.getSchedules()) {
            lines.add("schedule " + s.id + " " + s.type + " " + s.classYear + " " + s.weeksPerCycle + " " + ms(s.start) + " " + ms(s.end));
        }
        for (ScheduleRecordInfo r : database.getScheduleRecords()) {
            lines.add("record " + r.id + " " + r.scheduleId + " " + r.disciplineId + " " + r.type + " " + r.lessonIndex + " "
                    + r.lessonStart + " " + r.lessonEnd + " " + r.location + " " + r.day + " " + r.dayWeekNumber + " "
                    + ms(r.start) + " " + ms(r.end));
        }
        for (HolidayInfo h : database.getHolidays()) {
            lines.add("holiday " + h.id + " " + ms(h.start) + " " + ms(h.end) + " " + h.info);
        }
        for (TaskInfo t : database.getTasks()) {
            lines.add("task " + t.id + " " + t.info + " " + ms(t.start) + " " + ms(t.end) + " " + t.time + " " + t.priority + " " + t.state);
        }
        for (HomeworkInfo h : database.getHomeworks()) {
            lines.add("homework " + h.id + " " + h.disciplineId + " " + ms(h.date) + " " + h.type + " " + h.state + " " + h.comments
                    + " " + h.priority + " " + h.bookPath + " " + h.photoPath + " " + h.bookId);
        }
        for (PeriodInfo p : database.getStudyPeriods()) {
            lines.add("period " + p.id + " " + ms(p.start) + " " + ms(p.end) + " " + p.info);
        }
        for (MarkInfo m : database.getMarks()) {
            lines.add("mark " + m.id + " " + m.value + " " + ms(m.date) + " " + m.disciplineId + " " + m.type + " " + m.lesson_type);
        }
        // Sorting makes the compare ignore the order in which the database returns rows. Two equal
        // lines both stay in the list.
        Collections.sort(lines);
        return lines;
    }

    private static String ms(final Calendar calendar) {
        // A missing date prints as "null", so an absent end date compares equal to an absent end
        // date after the restore.
        return calendar == null ? "null" : Long.toString(calendar.getTimeInMillis());
    }
}
