/*
 * Clears the database and refills it, along with the user preferences, from an XML backup read
 * from a stream. A static entry point builds an instance around the Database and Context, and the
 * instance method opens one request, clears the stored data, checks that the root element is named
 * database, then walks the parser and hands each recognised section tag to its own restore method.
 * Each section method reads a count attribute, builds one info object per child tag from its
 * attributes and writes it through the matching DB handler on the shared mDb handle. Attribute
 * lookups go through one helper that turns a missing attribute into an exception with a localized
 * message.
 */
package ua.pelriRa.diary.services;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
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
import ua.pelriRa.diary.core.types.StudentType;
import ua.pelriRa.diary.core.types.TaskInfo;
import ua.pelriRa.diary.database.BellDBHandler;
import ua.pelriRa.diary.database.Database;
import ua.pelriRa.diary.database.DisciplineDBHandler;
import ua.pelriRa.diary.database.HolidayDBHandler;
import ua.pelriRa.diary.database.HomeworksDBHandler;
import ua.pelriRa.diary.database.MarkDBHandler;
import ua.pelriRa.diary.database.ScheduleDBHandler;
import ua.pelriRa.diary.database.ScheduleRecordDBHandler;
import ua.pelriRa.diary.database.StudyPeriodDBHandler;
import ua.pelriRa.diary.database.TaskDBHandler;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Time;
import ua.pelriRa.diary.utils.Utils;

public class DBRestoreService {
    /**
     * Handle of the request opened in restoreFromXml(InputStream); it is null until then, and
     * every restore method writes through it, so they only work while that method runs.
     */
    private SQLiteDatabase mDb;
    private Database mDatabase;
    /**
     * Used to build Preferences and to look up the localized message for a missing attribute.
     */
    private Context mContext;

    /**
     * Only stores the dependencies; no database request is opened until
     * restoreFromXml(InputStream) runs.
     */
    public DBRestoreService(Database db, Context ctx) throws Exception {
        mDatabase = db;
        mContext = ctx;
    }

    /**
     * Delegates unchanged to restore.
     */
    public static void restoreFromXml(Database database, InputStream is, Context context) throws Exception {
        DBRestoreService.restore(database, is, context);
    }

    /**
     * Builds a new instance per call, so one mDb handle is never shared between two restores.
     */
    public static void restore(Database database, InputStream is, Context context) throws Exception {
        DBRestoreService dbBackupRestore = new DBRestoreService(database, context);
        dbBackupRestore.restoreFromXml(is);
    }

    public void restoreFromXml(InputStream is) throws Exception {
        // The clear below runs inside this request, and the success mark is set only after every
        // section has been read, so a failure anywhere reaches finishRequest without that mark.
        mDb = mDatabase.startRequest(true);
        try {
            mDatabase.clear(mDb);


            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // InputStreamReader without a charset argument decodes with the platform default
            // charset.
            xpp.setInput(new InputStreamReader(is));
            // eventType is taken before next(), so it still holds START_DOCUMENT while the parser
            // already sits on the root tag; that root must be the first tag and be named database
            // in any case, or a bare Exception with no message is thrown.
            int eventType = xpp.getEventType();
            xpp.next();
            if (!xpp.getName().equalsIgnoreCase("database"))
                throw new Exception();
            // On the first pass eventType is START_DOCUMENT, so the database tag itself is never
            // dispatched and next() moves to the first section; from then on eventType matches the
            // parser's current event. Sections may come in any order, one appearing twice is
            // restored twice, and any other start tag, including a record tag outside its section,
            // is passed over.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = xpp.getName();

                    if (tagName.equalsIgnoreCase("bells")) {
                        restoreBells(xpp);
                    } else
                    if (tagName.equalsIgnoreCase("disciplines")) {
                        restoreDisciplines(xpp);
                    } else
                    if (tagName.equalsIgnoreCase("schedules")) {
                        restoreSchedules(xpp);
                    } else
                    if (tagName.equalsIgnoreCase("schedule_records")) {
                        restoreScheduleRecords(xpp);
                    } else
                    if (tagName.equalsIgnoreCase("tasks")) {
                        restoreTasks(xpp);
                    } else
                    if (tagName.equalsIgnoreCase("homeworks")) {
                        restoreHomeworks(xpp);
                    } else
                    if (tagName.equalsIgnoreCase("holidays")) {
                        restoreHolidays(xpp);
                    } else
                    if (tagName.equalsIgnoreCase("marks")) {
                        restoreMarks(xpp);
                    } else
                    if (tagName.equalsIgnoreCase("periods")) {
                        restoreStudyPeriods(xpp);
                    } else if (tagName.equalsIgnoreCase("preferences")) {
                        restorePreferences(xpp);
                   }

                }
                // A section method returns with the parser on the last event it consumed (the last
                // record's end tag, or the section start tag when count is 0), so this next()
                // reaches the section's end tag, which the loop ignores.
                eventType = xpp.next();
            }
            mDatabase.markRequestSuccessful(mDb, true);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            // Runs on success and on failure, closing the request opened above.
            mDatabase.finishRequest(mDb, true);
        }
    }

    /**
     * Reads every setting from the attributes of the preferences start tag itself and consumes no
     * parser events, so the main loop carries on from that tag. All attributes are required and
     * the setters run in order, so a missing or malformed attribute partway through throws after
     * the earlier setters have already been called.
     */
    private void restorePreferences(XmlPullParser xpp) throws Exception {
        if (xpp.getEventType() == XmlPullParser.END_TAG) return;
        Preferences preferences = new Preferences(mContext);
        if (xpp.getName().equalsIgnoreCase("preferences")) {
            preferences.setName(getAttributeValue(xpp, "name"));
            preferences.setSurname(getAttributeValue(xpp, "surname"));
            preferences.setGroup(getAttributeValue(xpp, "group"));
            // valueOf needs the exact constant name, so a differently cased or unknown value
            // throws IllegalArgumentException.
            preferences.setStudentType(StudentType.valueOf(getAttributeValue(xpp, "student_type")));
            preferences.setSchool(getAttributeValue(xpp, "school"));
            // parseBoolean gives true only for the text true in any case; anything else, such as
            // 1, gives false.
            preferences.setFirstStart(Boolean.parseBoolean(getAttributeValue(xpp, "first")));
            preferences.setMarkType(getAttributeValue(xpp, "mark_type"));
            preferences.setScheduleType(ScheduleInfo.Type.valueOf(getAttributeValue(xpp, "schedule_type")));
            preferences.setWorkingDays(Integer.parseInt(getAttributeValue(xpp, "working_days")));
            preferences.setStartDay(Day.valueOf(getAttributeValue(xpp, "start_day")));
            preferences.setLessonType(getAttributeValue(xpp, "lesson_type"));
            preferences.setMaximumLessons(Integer.parseInt(getAttributeValue(xpp, "lessons_count")));
            preferences.setBooksDirectory(getAttributeValue(xpp, "books_directory"));
        }
    }

    // Each record takes a start and an end tag, hence count * 2 parser events.
    private void restoreHolidays(XmlPullParser xpp) throws Exception {
       int eventType = xpp.getEventType();
       // With count 2 the four events are: the holidays start tag (name does not match, nothing
       // written), holiday 1 start (written), holiday 1 end (skipped), holiday 2 start (written);
       // the loop stops on holiday 2's end tag. Whitespace text between tags is also an event and
       // would take a slot, and getName() returns null for it, so the records must follow each
       // other tag to tag.
       int count = Integer.parseInt(getAttributeValue(xpp, "count"));
       for (int i = 0; i < count*2; ++i) {
           if (eventType != XmlPullParser.END_TAG) {
               if (xpp.getName().equalsIgnoreCase("holiday")) {
                   HolidayInfo holiday = new HolidayInfo();
                   // The backup's id is carried onto the object, as other sections refer to
                   // records by id, for example discipline_id.
                   holiday.id = Long.parseLong(getAttributeValue(xpp, "id"));
                   holiday.info = getAttributeValue(xpp, "info");
                   holiday.start = Calendar.getInstance(Locale.ENGLISH);
                   // start and end are epoch milliseconds; non-numeric text throws
                   // NumberFormatException.
                   holiday.start.setTimeInMillis(Long.valueOf(getAttributeValue(xpp, "start")));
                   holiday.end = Calendar.getInstance(Locale.ENGLISH);
                   holiday.end.setTimeInMillis(Long.valueOf(getAttributeValue(xpp, "end")));

                   HolidayDBHandler.writeHoliday(mDb, holiday, true);
               }
               
           }
           eventType = xpp.next();
       }
    }

    /**
     * Same event walk as restoreHolidays, on homework tags.
     */
    private void restoreHomeworks(XmlPullParser xpp) throws Exception {
       int eventType = xpp.getEventType();
       int count = Integer.parseInt(getAttributeValue(xpp, "count"));
       for (int i = 0; i < count*2; ++i) {
           if (eventType != XmlPullParser.END_TAG) {
               if (xpp.getName().equalsIgnoreCase("homework")) {
                   HomeworkInfo homework = new HomeworkInfo();
                   homework.id = Long.parseLong(getAttributeValue(xpp, "id"));
                   homework.bookId = Long.parseLong(getAttributeValue(xpp, "book_id"));
                   homework.disciplineId = Long.parseLong(getAttributeValue(xpp, "discipline_id"));
                   homework.type = HomeworkInfo.Type.valueOf(getAttributeValue(xpp, "type"));
                   homework.state = HomeworkInfo.State.valueOf(getAttributeValue(xpp, "state"));
                   homework.priority = HomeworkInfo.Priority.valueOf(getAttributeValue(xpp, "priority"));
                   homework.comments = getAttributeValue(xpp, "comments");
                   homework.date = Calendar.getInstance(Locale.ENGLISH);
                   homework.date.setTimeInMillis(Long.parseLong(getAttributeValue(xpp, "date")));
                   try {
                       // book_path and photo_path are optional: a missing attribute makes
                       // getAttributeValue throw, which the empty catch absorbs, and an empty
                       // value or the text null in any case also leaves the field unset.
                       String value = getAttributeValue(xpp, "book_path");
                       if (!TextUtils.isEmpty(value) && !value.toLowerCase().equals("null")) {
                           homework.bookPath = value;
                       }
                   } catch (Exception ex) {

                   }
                   try {
                       String value = getAttributeValue(xpp, "photo_path");
                       if (!TextUtils.isEmpty(value) && !value.toLowerCase().equals("null")) {
                           homework.photoPath = value;
                       }
                   } catch (Exception ex) {

                   }
                   HomeworksDBHandler.writeHomework(mDb, homework, true);
               }

           }
           eventType = xpp.next();
       }
    }

    /**
     * Same event walk as restoreHolidays, on task tags.
     */
    private void restoreTasks(XmlPullParser xpp) throws Exception {
       int eventType = xpp.getEventType();
       int count = Integer.parseInt(getAttributeValue(xpp, "count"));
       for (int i = 0; i < count*2; ++i) {
           if (eventType != XmlPullParser.END_TAG) {
               if (xpp.getName().equalsIgnoreCase("task")) {
                   TaskInfo task = new TaskInfo();
                   task.id = Long.parseLong(getAttributeValue(xpp, "id"));
                   task.info = getAttributeValue(xpp, "info");
                   task.state = TaskInfo.State.valueOf(getAttributeValue(xpp, "state"));
                   task.priority = TaskInfo.Priority.valueOf(getAttributeValue(xpp, "priority"));
                   task.start = Calendar.getInstance(Locale.ENGLISH);
                   task.start.setTimeInMillis(Long.parseLong(getAttributeValue(xpp, "start")));
                   // end and time must be present but may hold the text null in any case, which
                   // leaves the field unset; otherwise end is epoch milliseconds and time an
                   // integer handed to the Time constructor.
                   String endString = getAttributeValue(xpp, "end");
                   if (!endString.equalsIgnoreCase("null")) {
                       task.end = Calendar.getInstance(Locale.ENGLISH);
                       task.end.setTimeInMillis(Long.parseLong(endString));
                   }
                   String timeString = getAttributeValue(xpp, "time");
                   if (!timeString.equalsIgnoreCase("null")) {
                       task.time = new Time(Integer.parseInt(timeString));
                   }
                   TaskDBHandler.writeTask(mDb, task, true);
               }

           }
           eventType = xpp.next();
       }
    }

    /**
     * Same event walk as restoreHolidays, on schedule_record tags.
     */
    private void restoreScheduleRecords(XmlPullParser xpp) throws Exception {
       int eventType = xpp.getEventType();
       int count = Integer.parseInt(getAttributeValue(xpp, "count"));
       for (int i = 0; i < count*2; ++i) {
           if (eventType != XmlPullParser.END_TAG) {
               if (xpp.getName().equalsIgnoreCase("schedule_record")) {
                   ScheduleRecordInfo scheduleRecord = new ScheduleRecordInfo();
                   scheduleRecord.id = Long.parseLong(getAttributeValue(xpp, "id"));
                   scheduleRecord.disciplineId = Long.parseLong(getAttributeValue(xpp, "discipline_id"));
                   scheduleRecord.scheduleId = Long.parseLong(getAttributeValue(xpp, "schedule_id"));
                   scheduleRecord.type = ScheduleRecordType.valueOf(getAttributeValue(xpp, "type"));
                   scheduleRecord.lessonIndex = Integer.parseInt(getAttributeValue(xpp, "lesson_index"));
                   // lesson_start and lesson_end are integers wrapped in Time, and day must name a
                   // Day constant exactly.
                   scheduleRecord.lessonStart = new Time(Integer.parseInt(getAttributeValue(xpp, "lesson_start")));
                   scheduleRecord.lessonEnd = new Time(Integer.parseInt(getAttributeValue(xpp, "lesson_end")));
                   scheduleRecord.location = getAttributeValue(xpp, "location");
                   scheduleRecord.dayWeekNumber = Integer.parseInt(getAttributeValue(xpp, "day_week_number"));
                   scheduleRecord.day = Day.valueOf(getAttributeValue(xpp, "day"));
                   scheduleRecord.start = Calendar.getInstance(Locale.ENGLISH);
                   scheduleRecord.start.setTimeInMillis(Long.parseLong(getAttributeValue(xpp, "start")));
                   // end follows the same null-text rule as in restoreTasks; start is required.
                   String endString = getAttributeValue(xpp, "end");
                   if (!endString.equalsIgnoreCase("null")) {
                       scheduleRecord.end = Calendar.getInstance(Locale.ENGLISH);
                       scheduleRecord.end.setTimeInMillis(Long.parseLong(endString));
                   }

                   ScheduleRecordDBHandler.writeScheduleRecord(mDb, scheduleRecord, true);
               }

           }
           eventType = xpp.next();
       }
    }

    /**
     * Same event walk as restoreHolidays, on schedule tags.
     */
    private void restoreSchedules(XmlPullParser xpp) throws Exception {
       int eventType = xpp.getEventType();
       int count = Integer.parseInt(getAttributeValue(xpp, "count"));
       for (int i = 0; i < count*2; ++i) {
           if (eventType != XmlPullParser.END_TAG) {
               if (xpp.getName().equalsIgnoreCase("schedule")) {
                   ScheduleInfo schedule = new ScheduleInfo();
                   schedule.id = Long.parseLong(getAttributeValue(xpp, "id"));
                   schedule.type = ScheduleInfo.Type.valueOf(getAttributeValue(xpp, "type"));
                   schedule.classYear = Integer.parseInt(getAttributeValue(xpp, "class_year"));
                   // The attribute is week_per_cycle, singular, while the field is weeksPerCycle.
                   schedule.weeksPerCycle = Integer.parseInt(getAttributeValue(xpp, "week_per_cycle"));
                   schedule.start = Calendar.getInstance(Locale.ENGLISH);
                   schedule.start.setTimeInMillis(Long.parseLong(getAttributeValue(xpp, "start")));
                   // end is read twice, once for the null-text check and once to parse it as epoch
                   // milliseconds.
                   if (!getAttributeValue(xpp, "end").equalsIgnoreCase("null")) {
                       schedule.end = Calendar.getInstance(Locale.ENGLISH);
                       schedule.end.setTimeInMillis(Long.parseLong(getAttributeValue(xpp, "end")));
                   }

                   ScheduleDBHandler.writeSchedule(mDb, schedule, true);
               }

           }
           eventType = xpp.next();
       }
    }

    /**
     * Same event walk as restoreHolidays, on discipline tags.
     */
    private void restoreDisciplines(XmlPullParser xpp) throws Exception {
       int eventType = xpp.getEventType();
       int count = Integer.parseInt(getAttributeValue(xpp, "count"));
       for (int i = 0; i < count*2; ++i) {
           if (eventType != XmlPullParser.END_TAG) {
               if (xpp.getName().equalsIgnoreCase("discipline")) {
                   DisciplineInfo discipline = new DisciplineInfo();
                   discipline.id = Long.parseLong(getAttributeValue(xpp, "id"));
                   discipline.booksIds = Utils.stringToIds(getAttributeValue(xpp, "books"));
                   discipline.name = getAttributeValue(xpp, "name");
                   // Only the exact text 1 counts as a template; true or yes give false.
                   discipline.isTemplate = getAttributeValue(xpp, "is_template").equalsIgnoreCase("1");
                   // info is optional: older backups lack it, and a missing one stays null.
                   discipline.info = xpp.getAttributeValue("", "info");
                   try {
                       // Optional like the homework paths: missing, empty or null text leaves
                       // bookPaths unset, and the catch also swallows any exception thrown while
                       // splitting the value.
                       String book_paths = getAttributeValue(xpp, "book_paths");
                       if (!TextUtils.isEmpty(book_paths) && !book_paths.toLowerCase().equals("null")) {
                           List<String> paths = DisciplineDBHandler.splitForPaths(book_paths);
                           discipline.bookPaths = paths;
                       }
                   } catch (Exception ex) {}
                   DisciplineDBHandler.writeDiscipline(mDb, discipline, true);
               }

           }
           eventType = xpp.next();
       }
    }

    /**
     * Same event walk as restoreHolidays, on bell tags.
     */
    private void restoreBells(XmlPullParser xpp) throws Exception {
        int eventType = xpp.getEventType();
        int count = Integer.parseInt(getAttributeValue(xpp, "count"));
        for (int i = 0; i < count*2; ++i) {
            if (eventType != XmlPullParser.END_TAG) {
               if (xpp.getName().equalsIgnoreCase("bell")) {
                   BellInfo bell = new BellInfo();
                   bell.id = Long.parseLong(getAttributeValue(xpp, "id"));
                   // start and end are integers converted to Time values; non-numeric text throws.
                   bell.start = new Time(Integer.parseInt(getAttributeValue(xpp, "start")));
                   bell.end = new Time(Integer.parseInt(getAttributeValue(xpp, "end")));
                   BellDBHandler.writeBell(mDb, bell, true);
               }

            }
            eventType = xpp.next();
        }
    }

    /**
     * Same event walk as restoreHolidays, on period tags, written through StudyPeriodDBHandler.
     */
    private void restoreStudyPeriods(XmlPullParser xpp) throws Exception{
       int eventType = xpp.getEventType();
       int count = Integer.parseInt(getAttributeValue(xpp, "count"));
       for (int i = 0; i < count*2; ++i) {
           if (eventType != XmlPullParser.END_TAG) {
               if (xpp.getName().equalsIgnoreCase("period")) {
                   PeriodInfo period = new PeriodInfo();
                   period.id = Long.parseLong(getAttributeValue(xpp, "id"));
                   period.info = getAttributeValue(xpp, "info");
                   period.start = Calendar.getInstance(Locale.ENGLISH);
                   period.start.setTimeInMillis(Long.valueOf(getAttributeValue(xpp, "start")));
                   period.end = Calendar.getInstance(Locale.ENGLISH);
                   period.end.setTimeInMillis(Long.valueOf(getAttributeValue(xpp, "end")));

                   StudyPeriodDBHandler.writeStudyPeriod(mDb, period, true);
               }
           }
           eventType = xpp.next();
       }
    }

    /**
     * Same event walk as restoreHolidays, on mark tags.
     */
    private void restoreMarks(XmlPullParser xpp) throws Exception{
       int eventType = xpp.getEventType();
       int count = Integer.parseInt(getAttributeValue(xpp, "count"));
       for (int i = 0; i < count*2; ++i) {
           if (eventType != XmlPullParser.END_TAG) {
               if (xpp.getName().equalsIgnoreCase("mark")) {
                   MarkInfo mark = new MarkInfo();
                   mark.id = Long.parseLong(getAttributeValue(xpp, "id"));
                   mark.value = Integer.parseInt(getAttributeValue(xpp, "value"));
                   mark.date = Calendar.getInstance(Locale.ENGLISH);
                   mark.date.setTimeInMillis(Long.parseLong(getAttributeValue(xpp, "date")));
                   mark.disciplineId = Long.parseLong(getAttributeValue(xpp, "discipline_id"));
                   // The mark kind comes from type_mark and the lesson kind from type_lesson, both
                   // matched as exact enum constant names.
                   mark.type = MarkType.valueOf(getAttributeValue(xpp, "type_mark"));
                   mark.lesson_type = ScheduleRecordType.valueOf(getAttributeValue(xpp, "type_lesson"));

                   MarkDBHandler.writeMark(mDb, mark, true);
               }
           }
           eventType = xpp.next();
       }
    }

    /**
     * Looks up an unprefixed attribute, which has the empty namespace because the parser is
     * namespace-aware, and never returns null: a missing attribute throws an Exception carrying
     * the localized option_backup_cannt_find_attr text, which aborts the whole restore unless the
     * caller catches it. An empty value passes the check.
     */
    private String getAttributeValue(XmlPullParser xpp, String attr) throws Exception {
        if (xpp.getAttributeValue("", attr) == null) {
            throw new Exception(mContext.getResources().getString(R.string.option_backup_cannt_find_attr));
        }

        return xpp.getAttributeValue("", attr);
    }
}
