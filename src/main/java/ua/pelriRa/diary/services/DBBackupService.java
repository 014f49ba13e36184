/*
 * Serializes the diary's database tables and the user's preferences into one XML string for
 * backup. saveToXml opens a root "database" element stamped with the current time, then calls one
 * writer per section in a fixed order, all writing through the same XmlSerializer. Each table
 * writer reads a full list from the Database, opens a container element with a count attribute and
 * writes one attribute-only child element per record. Calendar values become epoch milliseconds,
 * enums become their name(), and missing optional values mostly become the literal text "null".
 * Any exception in any section abandons the whole document and yields null.
 */
package ua.pelriRa.diary.services;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.types.BellInfo;
import ua.pelriRa.diary.core.types.DisciplineInfo;
import ua.pelriRa.diary.core.types.HolidayInfo;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.core.types.MarkInfo;
import ua.pelriRa.diary.core.types.PeriodInfo;
import ua.pelriRa.diary.core.types.ScheduleInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordInfo;
import ua.pelriRa.diary.core.types.TaskInfo;
import ua.pelriRa.diary.database.Database;
import ua.pelriRa.diary.database.DisciplineDBHandler;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Utils;

/**
 * Holds only the data source and the Context; every section writer reads from these two fields, so
 * an instance can be reused for several backups.
 */
public class DBBackupService {
    private Database mDatabase;
    private Context mContext;

    /**
     * Create object with parameters and used preferences.
     *
     * @param db      database, non-null
     * @param context not-null
     * @see ua.pelriRa.diary.Preferences
     */
    public DBBackupService(Database db, Context context) {
        mDatabase = db;
        mContext = context;
    }

    /**
     * Builds a throwaway instance and returns its XML. The result is null if serialization
     * fails.
     */
    public static String makeBackup(Database database, Context context) {
        DBBackupService dbBackupSave = new DBBackupService(database, context);
        return dbBackupSave.saveToXml();
    }

    /**
     * The serializer writes into an in-memory StringWriter, so the text is returned only after
     * every section and the closing tags have been written; if any step throws, the partly written
     * buffer is dropped and null is returned instead.
     */
    public String saveToXml() {
        XmlSerializer xml = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            xml.setOutput(writer);
            // Declares UTF-8 encoding with standalone set to false, and must come before the root
            // tag is opened.
            xml.startDocument("utf-8", false); //begin document
            xml.startTag("", "database");

            // Minute and hour are not zero-padded, so 9:05 is written as "9:5", followed by the
            // day of month, whatever Day.get returns for this calendar, and the year.
            Calendar c = Calendar.getInstance(Locale.ENGLISH);
            String timeDump = String.format("%d:%d %d %s, %d", c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE), c.get(Calendar.DAY_OF_MONTH),
                    Day.get(c), c.get(Calendar.YEAR));
            xml.attribute("", "date_backup", timeDump);

            // Disciplines and schedules are written before the schedule records, homeworks and
            // marks that carry their ids, and closing the root tag must wait until the last
            // section has closed its own tags.
            this.saveBells(xml);
            this.saveDisciplines(xml);
            this.saveSchedules(xml);
            this.saveScheduleRecords(xml);
            this.saveHolidays(xml);
            this.saveTasks(xml);
            this.saveHomeworks(xml);
            this.savePreferences(xml);
            this.saveStudyPeriods(xml);
            this.saveMarks(xml);
            xml.endTag("", "database");
            xml.endDocument();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return writer.toString();
    }

    /**
     * Unlike the table writers this one is public and reads from Preferences rather than the
     * Database; it emits a single "preferences" element with no children.
     */
    public void savePreferences(XmlSerializer xml) throws Exception {
        Preferences preferences = new Preferences(mContext);
        // Text preferences still equal to this placeholder string are written as an empty
        // attribute, so a name left at the default gives name="" rather than the placeholder text.
        String defaultString = mContext.getString(R.string.preferences_default);
        xml.startTag("", "preferences");
        xml.attribute("", "name", !preferences.getName().equals(defaultString) ? preferences.getName() : "");
        xml.attribute("", "surname", !preferences.getSurname().equals(defaultString) ? preferences.getSurname() : "");
        // Enum-valued preferences are stored by name(), while counts go through Integer.toString
        // and the first-start flag becomes "true" or "false".
        xml.attribute("", "student_type", preferences.getStudentType().name());
        xml.attribute("", "group", !preferences.getGroup().equals(defaultString) ? preferences.getGroup() : "");
        xml.attribute("", "school", !preferences.getSchool().equals(defaultString) ? preferences.getSchool() : "");
        xml.attribute("", "schedule_type", preferences.getScheduleType().name());
        xml.attribute("", "working_days", Integer.toString(preferences.getWorkingDays()));
        xml.attribute("", "start_day", preferences.getStartDay().name());
        xml.attribute("", "lesson_type", preferences.getLessonType());
        xml.attribute("", "lessons_count", Integer.toString(preferences.getMaximumLessons()));
        xml.attribute("", "books_directory", preferences.getBooksDirectory());
        xml.attribute("", "mark_type", preferences.getMarkType());
        xml.attribute("", "first", Boolean.toString(preferences.getFirstStart()));
        xml.endTag("", "preferences");
    }

    /**
     * Writes one "homework" per row with its discipline id, date as epoch milliseconds and enum
     * fields by name.
     */
    private void saveHomeworks(XmlSerializer xml) throws Exception {
        ArrayList<HomeworkInfo> homeworks = mDatabase.getHomeworks();
        xml.startTag("", "homeworks");
        // The count is the size of the same list the loop walks, so it always matches the number
        // of child elements written.
        xml.attribute("", "count", Integer.toString(homeworks.size()));

        for (HomeworkInfo homework : homeworks) {
            xml.startTag("", "homework");
            xml.attribute("", "id", Long.toString(homework.id));
            xml.attribute("", "discipline_id", Long.toString(homework.disciplineId));
            xml.attribute("", "date", Long.toString(homework.date.getTimeInMillis()));
            xml.attribute("", "type", homework.type.name());
            xml.attribute("", "state", homework.state.name());
            xml.attribute("", "comments", homework.comments);
            xml.attribute("", "priority", homework.priority.name());
            xml.attribute("", "book_id", Long.toString(homework.bookId));

            // TextUtils.isEmpty treats both null and an empty string as missing, so either case is
            // stored as the text "null"; the photo path below follows the same rule.
            if (!TextUtils.isEmpty(homework.bookPath)) {
                xml.attribute("", "book_path", homework.bookPath);
            } else {
                xml.attribute("", "book_path", "null");
            }

            if (!TextUtils.isEmpty(homework.photoPath)) {
                xml.attribute("", "photo_path", homework.photoPath);
            } else {
                xml.attribute("", "photo_path", "null");
            }

            xml.endTag("", "homework");
        }
        xml.endTag("", "homeworks");
    }

    /**
     * Writes one "task" per row; the start date is required, while end date and time are optional.
     */
    private void saveTasks(XmlSerializer xml) throws Exception {
        ArrayList<TaskInfo> tasks = mDatabase.getTasks();
        xml.startTag("", "tasks");
        xml.attribute("", "count", Integer.toString(tasks.size()));
        for (TaskInfo task : tasks) {
            xml.startTag("", "task");
            xml.attribute("", "id", Long.toString(task.id));
            xml.attribute("", "info", task.info);
            xml.attribute("", "start", Long.toString(task.start.getTimeInMillis()));

            // A task without an end date gets end="null"; otherwise the end is written in epoch
            // milliseconds like the start.
            if (task.end == null) {
                xml.attribute("", "end", "null");
            } else {
                xml.attribute("", "end", Long.toString(task.end.getTimeInMillis()));
            }
            // The time of day is stored as the int from getTime(), not as a calendar value.
            if (task.time == null) {
                xml.attribute("", "time", "null");
            } else {
                xml.attribute("", "time", Integer.toString(task.time.getTime()));
            }
            xml.attribute("", "priority", task.priority.name());
            xml.attribute("", "state", task.state.name());
            xml.endTag("", "task");
        }
        xml.endTag("", "tasks");
    }

    /**
     * Both ends of a holiday are written without null checks, so each holiday must have a start
     * and an end.
     */
    private void saveHolidays(XmlSerializer xml) throws Exception {
        ArrayList<HolidayInfo> holidays = mDatabase.getHolidays();
        xml.startTag("", "holidays");
        xml.attribute("", "count", Integer.toString(holidays.size()));
        for (HolidayInfo holiday : holidays) {
            xml.startTag("", "holiday");
            xml.attribute("", "id", Long.toString(holiday.id));
            xml.attribute("", "start", Long.toString(holiday.start.getTimeInMillis()));
            xml.attribute("", "end", Long.toString(holiday.end.getTimeInMillis()));
            xml.attribute("", "info", holiday.info);
            xml.endTag("", "holiday");
        }
        xml.endTag("", "holidays");
    }

    /**
     * Writes one "schedule_record" per row linking a discipline to a schedule, with lesson number,
     * lesson times and weekday.
     */
    private void saveScheduleRecords(XmlSerializer xml) throws Exception {
        ArrayList<ScheduleRecordInfo> scheduleRecords = mDatabase.getScheduleRecords();
        xml.startTag("", "schedule_records");
        xml.attribute("", "count", Integer.toString(scheduleRecords.size()));
        for (ScheduleRecordInfo scheduleRecord : scheduleRecords) {
            xml.startTag("", "schedule_record");
            xml.attribute("", "id", Long.toString(scheduleRecord.id));
            xml.attribute("", "discipline_id", Long.toString(scheduleRecord.disciplineId));
            xml.attribute("", "schedule_id", Long.toString(scheduleRecord.scheduleId));
            xml.attribute("", "type", scheduleRecord.type.name());
            xml.attribute("", "lesson_index", Integer.toString(scheduleRecord.lessonIndex));
            // Lesson start and end are stored as the int from getTime(), the same form the bells
            // use.
            xml.attribute("", "lesson_start", Integer.toString(scheduleRecord.lessonStart.getTime()));
            xml.attribute("", "lesson_end", Integer.toString(scheduleRecord.lessonEnd.getTime()));
            xml.attribute("", "location", scheduleRecord.location);
            xml.attribute("", "day", scheduleRecord.day.name());
            xml.attribute("", "day_week_number", Integer.toString(scheduleRecord.dayWeekNumber));
            xml.attribute("", "start", Long.toString(scheduleRecord.start.getTimeInMillis()));
            // Only the end date of a record is optional; a missing one is stored as "null".
            if (scheduleRecord.end == null) {
                xml.attribute("", "end", "null");
            } else {
                xml.attribute("", "end", Long.toString(scheduleRecord.end.getTimeInMillis()));
            }
            xml.endTag("", "schedule_record");
        }
        xml.endTag("", "schedule_records");
    }

    /**
     * Writes one "schedule" per row; note the attribute is spelled week_per_cycle while the field
     * is weeksPerCycle.
     */
    private void saveSchedules(XmlSerializer xml) throws Exception {
        ArrayList<ScheduleInfo> schedules = mDatabase.getSchedules();
        xml.startTag("", "schedules");
        xml.attribute("", "count", Integer.toString(schedules.size()));
        for (ScheduleInfo schedule : schedules) {
            xml.startTag("", "schedule");
            xml.attribute("", "id", Long.toString(schedule.id));
            xml.attribute("", "type", schedule.type.name());
            xml.attribute("", "class_year", Integer.toString(schedule.classYear));
            xml.attribute("", "week_per_cycle", Integer.toString(schedule.weeksPerCycle));
            xml.attribute("", "start", Long.toString(schedule.start.getTimeInMillis()));
            if (schedule.end == null) {
                xml.attribute("", "end", "null");
            } else {
                xml.attribute("", "end", Long.toString(schedule.end.getTimeInMillis()));
            }
            xml.endTag("", "schedule");
        }
        xml.endTag("", "schedules");
    }

    /**
     * Writes one "discipline" per row, with its linked book ids flattened to a single string by
     * Utils.idsToString.
     */
    private void saveDisciplines(XmlSerializer xml) throws Exception {
        ArrayList<DisciplineInfo> disciplines = mDatabase.getDisciplines();
        xml.startTag("", "disciplines");
        xml.attribute("", "count", Integer.toString(disciplines.size()));
        for (DisciplineInfo discipline : disciplines) {
            xml.startTag("", "discipline");
            xml.attribute("", "id", Long.toString(discipline.id));
            xml.attribute("", "books", Utils.idsToString(discipline.booksIds));
            xml.attribute("", "name", discipline.name);
            // The boolean flag is stored as "1" or "0" rather than "true" or "false".
            xml.attribute("", "is_template", discipline.isTemplate ? "1" : "0");
            // Unlike the other optional values, a null info is left out of the element entirely
            // instead of being written as "null".
            if (discipline.info != null) {
                xml.attribute("", "info", discipline.info);
            }
            // A null or empty list of book paths is stored as "null"; otherwise the paths are
            // joined by DisciplineDBHandler.pathsToString.
            if (discipline.bookPaths != null && discipline.bookPaths.size() > 0) {
                xml.attribute("", "book_paths", DisciplineDBHandler.pathsToString(discipline.bookPaths));
            } else {
                xml.attribute("", "book_paths", "null");
            }
            xml.endTag("", "discipline");
        }
        xml.endTag("", "disciplines");
    }

    /**
     * Writes one "bell" per row with start and end as the ints from getTime(), and no optional
     * fields.
     */
    private void saveBells(XmlSerializer xml) throws Exception {
        ArrayList<BellInfo> bells = mDatabase.getBells();
        xml.startTag("", "bells");
        xml.attribute("", "count", Integer.toString(bells.size()));
        for (BellInfo bell : bells) {
            xml.startTag("", "bell");
            xml.attribute("", "id", Long.toString(bell.id));
            xml.attribute("", "start", Integer.toString(bell.start.getTime()));
            xml.attribute("", "end", Integer.toString(bell.end.getTime()));
            xml.endTag("", "bell");
        }
        xml.endTag("", "bells");
    }

    /**
     * Study periods go into a container named "periods"; start and end are both required
     * epoch-millisecond values.
     */
    private void saveStudyPeriods(XmlSerializer xml) throws Exception {
        ArrayList<PeriodInfo> periods = mDatabase.getStudyPeriods();
        xml.startTag("", "periods");
        xml.attribute("", "count", Integer.toString(periods.size()));
        for (PeriodInfo period : periods) {
            xml.startTag("", "period");
            xml.attribute("", "id", Long.toString(period.id));
            xml.attribute("", "start", Long.toString(period.start.getTimeInMillis()));
            xml.attribute("", "end", Long.toString(period.end.getTimeInMillis()));
            xml.attribute("", "info", period.info);
            xml.endTag("", "period");
        }
        xml.endTag("", "periods");
    }

    /**
     * Writes one "mark" per row; the mark kind and lesson kind are stored by enum name under
     * type_mark and type_lesson.
     */
    private void saveMarks(XmlSerializer xml) throws Exception {
        ArrayList<MarkInfo> marks = mDatabase.getMarks();
        xml.startTag("", "marks");
        xml.attribute("", "count", Integer.toString(marks.size()));
        for (MarkInfo mark : marks) {
            xml.startTag("", "mark");
            xml.attribute("", "id", Long.toString(mark.id));
            xml.attribute("", "value", Integer.toString(mark.value));
            xml.attribute("", "date", Long.toString(mark.date.getTimeInMillis()));
            xml.attribute("", "discipline_id", Long.toString(mark.disciplineId));
            xml.attribute("", "type_mark", mark.type.name());
            xml.attribute("", "type_lesson", mark.lesson_type.name());
            xml.endTag("", "mark");
        }
        xml.endTag("", "marks");
    }
}
