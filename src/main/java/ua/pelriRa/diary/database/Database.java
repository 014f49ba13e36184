/*
 * Keeps the diary's SQLite store: it builds ten tables, seeds default bell times and default
 * discipline names, and migrates older schemas in cumulative steps. Nearly every public method
 * follows one pattern. startRequest opens the writable connection and enables foreign keys, a
 * per-table handler class runs the SQL, and markRequestSuccessful and finishRequest close the
 * request. Any exception is only logged, so callers get an empty list, null or a blank object
 * instead. The nested DisciplineNameConverter holds a static table linking numeric ids to string
 * resources and class-year ranges, which schema creation, upgrade and name lookup all read.
 */
package ua.pelriRa.diary.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.StudyPeriod;
import ua.pelriRa.diary.core.types.BellInfo;
import ua.pelriRa.diary.core.types.DisciplineInfo;
import ua.pelriRa.diary.core.types.HolidayInfo;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.core.types.MarkInfo;
import ua.pelriRa.diary.core.types.PeriodInfo;
import ua.pelriRa.diary.core.types.ScheduleInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordType;
import ua.pelriRa.diary.core.types.TaskInfo;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Time;

/**
 * As a SQLiteOpenHelper, the framework calls onCreate when the database file is first opened and
 * onUpgrade when the stored version is below the one given to the constructor.
 */
public class Database extends SQLiteOpenHelper
{
    private static final String TAG="Database";
    /**
     * Master switch for transactions. While it is false, the one-argument start, mark and finish
     * methods neither begin, commit nor close anything, and only callers passing forceTransaction
     * true get a transaction. The single-argument write methods also pass this value on as their
     * forceInsert flag.
     */
    private static final boolean USE_TRANSACTIONS=false;

    /**
     * Used only to turn string resource ids into localized discipline names in
     * getDisciplineDefaultNames.
     */
    private Context mContext;
    /**
     * Created per helper, but the association list it exposes is static and filled once per
     * process.
     */
    private DisciplineNameConverter mDisciplineNameConverter;

    public Database(Context context)
    {
        // The file name and schema version 26 are fixed here. Raising the version makes the
        // framework call onUpgrade with the stored version, so every schema change needs a
        // matching block there as well as the change in onCreate.
        super(context, "dairy_db", null, 26);
        mContext=context;

        mDisciplineNameConverter=new DisciplineNameConverter();
    }

    /**
     * Builds the current schema from scratch. New installs never pass through onUpgrade, so each
     * column or table added there must also appear here.
     */
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("PRAGMA foreign_keys = ON");

        // Bell start and end hold the integer from Time.getTime, not formatted text.
        db.execSQL("CREATE TABLE bells (" +
                "id					INTEGER PRIMARY KEY AUTOINCREMENT," +
                "start				INTEGER," +
                "end				INTEGER);");

        db.execSQL("CREATE TABLE disciplines (" +
                "id					INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name				TEXT," +
                "books				TEXT,"+
                "book_paths         TEXT,"+
                "is_template		INTEGER,"+
                "info		        TEXT);");

        // start and end are integer time values, and end is declared NULL-able; type is stored as
        // text.
        db.execSQL("CREATE TABLE schedules (" +
                "id					INTEGER PRIMARY KEY AUTOINCREMENT," +
                "type				STRING," +
                "class_year			INTEGER,"+
                "weeks_per_cycle	INTEGER,"+
                "start				INTEGER," +
                "end				INTEGER NULL);");

        // Each record points to both a discipline and a schedule. Deleting either parent cascades
        // to its records when foreign keys are on for that connection.
        db.execSQL("CREATE TABLE schedule_records (" +
                "id					INTEGER PRIMARY KEY AUTOINCREMENT," +
                "discipline_id		INTEGER REFERENCES disciplines(id) ON DELETE CASCADE," +
                "schedule_id		INTEGER REFERENCES schedules(id) ON DELETE CASCADE," +
                "type				STRING,"+
                "lesson_index		INTEGER," +
                "lesson_start		INTEGER,"+
                "lesson_end			INTEGER," +
                "location			STRING,"+
                "day				INTEGER,"+
                "day_week_number	INTEGER,"+
                "start				INTEGER," +
                "end				INTEGER NULL);");

        db.execSQL("CREATE TABLE holidays (" +
                "id					INTEGER PRIMARY KEY AUTOINCREMENT," +
                "start				INTEGER,"+
                "end				INTEGER,"+
                "info				TEXT);");

        db.execSQL("CREATE TABLE tasks (" +
            "id					INTEGER PRIMARY KEY AUTOINCREMENT," +
            "info				STRING," +
            "start				INTEGER,"+
            "end				INTEGER NULL,"+
            "time				INTEGER NULL,"+
            "priority			STRING,"+
            "state				STRING);");

        // Homeworks, and marks below, also cascade from disciplines, so deleting a discipline row
        // can drop its homework and marks along with its schedule records.
        db.execSQL("CREATE TABLE homeworks (" +
                "id					INTEGER PRIMARY KEY AUTOINCREMENT," +
                "discipline_id		INTEGER REFERENCES disciplines(id) ON DELETE CASCADE," +
                "date				INTEGER,"+
                "type				STRING,"+
                "state				STRING,"+
                "comments			STRING," +
                "priority			STRING,"+
                "book_path			TEXT,"+
                "photo_path			TEXT,"+
                "book_id			INTEGER);");

        // name is an INTEGER holding a DisciplineNameConverter assocId, not text. start and end
        // form the inclusive class-year range that getDisciplineDefaultNames tests.
        db.execSQL("CREATE TABLE discipline_names (" +
                "id					INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name				INTEGER,"+
                "start				INTEGER,"+
                "end				INTEGER);");

        db.execSQL("CREATE TABLE study_period (" +
            "id					INTEGER PRIMARY KEY AUTOINCREMENT," +
            "info				TEXT,"+
            "start				INTEGER,"+
            "end				INTEGER);");

        db.execSQL("CREATE TABLE marks (" +
            "id					INTEGER PRIMARY KEY AUTOINCREMENT," +
            "value				INTEGER,"+
            "date				INTEGER,"+
            "discipline_id		INTEGER REFERENCES disciplines(id) ON DELETE CASCADE,"+
            "type_mark			TEXT,"+
            "type_lesson		TEXT);");

        // Default bells: 45-minute lessons from 8:30 with 10-minute breaks, longer after the 2nd and 3rd lessons
        Time start=new Time(8, 30);
        Time end=new Time(start.getTime()+45);
        // Seven rows are inserted. The break is added after each row is written, and the extra
        // minutes for i==1 and i==2 lengthen the gaps after the second and third lessons to 15 and
        // 25. Taking getTime as minutes, the rows come out as 8:30–9:15, 9:25–10:10, 10:25–11:10,
        // 11:35–12:20, 12:30–13:15, 13:25–14:10 and 14:20–15:05.
        for (int i=0; i <7; i++)
        {
            db.execSQL(String.format("INSERT INTO bells (start, end) VALUES (%d, %d)", start.getTime(), end.getTime()));
            start=new Time(end.getTime()+10);
            if (i==1)
                start.setTime(start.getTime()+5);
            else if (i==2)
                start.setTime(start.getTime()+15);
            end=new Time(start.getTime()+45);
        }

        // discipline_names must be filled before the loop below, because getDisciplineDefaultNames
        // reads these rows back through the same db handle to build the template disciplines.
        for (DisciplineNameConverter.DisciplineNameDeafaultAssociation assoc : mDisciplineNameConverter.getDisciplines())
            db.execSQL(String.format("INSERT INTO discipline_names (name, start, end) VALUES (%d, %d, %d)", assoc.assocId, assoc.classStart, assoc.classEnd));

        List<String> disciplines=new ArrayList<>();
        // Year 0 is outside the 1–11 range, so every association row is read and all 25 default
        // names become template disciplines.
        getDisciplineDefaultNames(db, disciplines, 0);
        for (String discipline : disciplines)
        {
            // The name is spliced into the statement by String.format. Doubling single quotes
            // keeps a localized name that contains an apostrophe from ending the SQL string
            // literal early.
            discipline=discipline.replaceAll("'", "''");
            // is_template 1 marks these seeded rows; books, book_paths and info stay NULL.
            db.execSQL(String.format("INSERT INTO disciplines (name, is_template) VALUES ('%s', 1)", discipline));
        }
    }

    /**
     * Applies each missing step in ascending order. The checks are independent ifs, not else-ifs,
     * so a database at version 21 runs all five blocks while one at 25 runs only the last. A new
     * version needs its own oldVersion<N block after these.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if (oldVersion != newVersion)
        {
            if (oldVersion<22)
            {
                db.execSQL("ALTER TABLE disciplines ADD COLUMN book_paths TEXT DEFAULT NULL;");
                db.execSQL("ALTER TABLE homeworks ADD COLUMN book_path TEXT DEFAULT NULL;");
            }

            if (oldVersion<23)
            {
                // Version 23 replaces the name table wholesale: the old rows are dropped and the
                // current association list is reseeded. Template rows already in disciplines are
                // left as they were.
                db.execSQL("DROP TABLE discipline_names;");
                db.execSQL("CREATE TABLE discipline_names (" +
                        "id					INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "name				INTEGER,"+
                        "start				INTEGER,"+
                        "end				INTEGER);");
                for (DisciplineNameConverter.DisciplineNameDeafaultAssociation assoc : mDisciplineNameConverter.getDisciplines())
                    db.execSQL(String.format("INSERT INTO discipline_names (name, start, end) VALUES (%d, %d, %d)", assoc.assocId, assoc.classStart, assoc.classEnd));
            }

            if (oldVersion<24)
                db.execSQL("ALTER TABLE disciplines ADD COLUMN info TEXT DEFAULT NULL;");
            if (oldVersion<25)
                db.execSQL("ALTER TABLE homeworks ADD COLUMN photo_path TEXT DEFAULT NULL;");
            if (oldVersion<26)
            {
                // Both tables are new in version 26 and are created with the same columns as in
                // onCreate, so upgraded and new installs end up with the same layout.
                db.execSQL("CREATE TABLE study_period (" +
                    "id					INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "info				TEXT,"+
                    "start				INTEGER,"+
                    "end				INTEGER);");
                db.execSQL("CREATE TABLE marks (" +
                    "id					INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "value				INTEGER,"+
                    "date				INTEGER,"+
                    "discipline_id		INTEGER REFERENCES disciplines(id) ON DELETE CASCADE,"+
                    "type_mark			TEXT,"+
                    "type_lesson		TEXT);");
            }
        }
    }

    /**
     * Default entry for a request. With USE_TRANSACTIONS false it opens the connection without a
     * transaction, so each handler statement commits on its own.
     */
    public SQLiteDatabase startRequest()
    {
        return startRequest(USE_TRANSACTIONS);
    }

    public SQLiteDatabase startRequest(boolean forceTransaction)
    {
        SQLiteDatabase db=getWritableDatabase();
        db.execSQL("PRAGMA foreign_keys = ON");
        if (USE_TRANSACTIONS||forceTransaction)
            db.beginTransaction();
        return db;
    }

    /**
     * The one-argument forms of mark and finish use the class flag, so while it is false they do
     * nothing.
     */
    public void markRequestSuccessful(SQLiteDatabase db){ markRequestSuccessful(db, USE_TRANSACTIONS); }

    /**
     * setTransactionSuccessful only flags the open transaction for commit; the commit itself
     * happens in finishRequest. It is skipped when no transaction was begun, since the framework
     * throws when there is none.
     */
    public void markRequestSuccessful(SQLiteDatabase db, boolean forceTransaction)
    {
        if (USE_TRANSACTIONS||forceTransaction)
            db.setTransactionSuccessful();
    }

    public void finishRequest(SQLiteDatabase db){ finishRequest(db, USE_TRANSACTIONS); }

    /**
     * Ends the transaction and closes the connection only in transaction mode; otherwise the
     * connection from startRequest stays open for the next request. The flag given here must match
     * the one given to startRequest. If it does not, a transaction is left open, or ending one is
     * attempted when none exists.
     */
    public void finishRequest(SQLiteDatabase db, boolean forceTransaction)
    {
        if (USE_TRANSACTIONS||forceTransaction)
        {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Empties every data table on a handle the caller supplies. It skips the request wrapper and
     * lets exceptions reach the caller. schedule_records and homeworks, which reference
     * disciplines and schedules, go first. discipline_names is not touched, so default names
     * remain available afterwards.
     */
    public void clear(SQLiteDatabase db) throws Exception
    {
        db.execSQL("DELETE FROM schedule_records");
        db.execSQL("DELETE FROM bells");
        db.execSQL("DELETE FROM homeworks");
        db.execSQL("DELETE FROM disciplines");
        db.execSQL("DELETE FROM schedules");
        db.execSQL("DELETE FROM holidays");
        db.execSQL("DELETE FROM tasks");
        db.execSQL("DELETE FROM study_period");
        db.execSQL("DELETE FROM marks");
    }

    /**
     * Public form that wraps the lookup in a request. It returns whatever names were gathered,
     * which may be none if the query itself failed.
     */
    public ArrayList<String> getDisciplineDefaultNames(int year)
    {
        ArrayList<String> names=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            getDisciplineDefaultNames(db, names, year);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return names;
    }

    /**
     * Fills names with localized default discipline names for a class year. Years 1 through 11
     * select rows whose inclusive range covers the year; any other value, such as 0 or 12, reads
     * every row. For year 6, biology (6–11) and mathematics (1–6) are included, while algebra
     * (7–11) and reading (1–4) are not.
     */
    private void getDisciplineDefaultNames(SQLiteDatabase db, List<String> names, int year)
    {
        Cursor cursor;
        if (year>=1&&year<12)
            cursor=db.query("discipline_names", null, "start <= ? AND ?<=end", new String[]{Integer.toString(year), Integer.toString(year)}, null, null, null);
        else
            cursor=db.query("discipline_names", null, null, null, null, null, null);
        try
        {
            int iName=cursor.getColumnIndex("name");
            int name;
            // Each row is handled in its own try, so a row that fails is logged and skipped while
            // the rest still load.
            for (boolean start=cursor.moveToFirst(); start; start=cursor.moveToNext())
                try
                {
                    name=cursor.getInt(iName);
                    // -1 means no association matched the stored id. Resource ids are positive, so
                    // the check below skips unknown ids instead of passing them to getString.
                    int stringId=-1;
                    // Linear search over the shared list; the stored integer is compared with
                    // assocId, which is the entry's position in the arrays built by fill.
                    for (DisciplineNameConverter.DisciplineNameDeafaultAssociation assoc : mDisciplineNameConverter.getDisciplines())
                        if (assoc.assocId==name)
                        {
                            stringId=assoc.resourceStringId;
                            break;
                        }

                    if (stringId>0)
                        names.add(mContext.getString(stringId));
                }
                catch (Exception ex)
                { Log.e(TAG, ""+ex.getMessage()); }
        }
        finally
        { cursor.close(); }
    }

    /**
     * Passes USE_TRANSACTIONS, currently false, on as forceInsert. What forceInsert does is
     * decided by BellDBHandler; the other one-argument write methods below do the same.
     */
    public void writeBell(BellInfo bell)
    { writeBell(bell, USE_TRANSACTIONS); }

    /**
     * Template for the wrappers that follow. The handler runs on the request's connection, success
     * is marked only if it returns normally, and finishRequest runs in finally either way.
     * Exceptions are logged by message and not rethrown, so a caller cannot tell that a write
     * failed.
     */
    public void writeBell(BellInfo bell, boolean forceInsert)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            BellDBHandler.writeBell(db, bell, forceInsert);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    /**
     * Writes the whole list within one request. Because no transaction is begun by default, rows
     * written before a failure stay written.
     */
    public void writeBells(ArrayList<BellInfo> bells)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            BellDBHandler.writeBells(db, bells);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    /**
     * Which row is deleted, whether by id or another field of bell, is up to
     * BellDBHandler.removeBell.
     */
    public void removeBell(BellInfo bell)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            BellDBHandler.removeBell(db, bell);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    /**
     * Returns the list as filled so far. An empty list means either no rows or a logged failure.
     */
    public ArrayList<BellInfo> getBells()
    {
        ArrayList<BellInfo> bells=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            BellDBHandler.getBells(db, bells);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return bells;
    }

    /**
     * Starts from a blank BellInfo so that a failed read returns an empty object rather than null.
     * On success, the handler's result replaces it.
     */
    public BellInfo getBell(long id)
    {
        BellInfo bell=new BellInfo();
        SQLiteDatabase db=startRequest();
        try
        {
            bell=BellDBHandler.getBell(db, id);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return bell;
    }

    public void writeMark(MarkInfo mark)
    { writeMark(mark, USE_TRANSACTIONS); }

    /**
     * Same wrapper pattern as writeBell, delegating to MarkDBHandler.
     */
    public void writeMark(MarkInfo mark, boolean forceInsert)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            MarkDBHandler.writeMark(db, mark, forceInsert);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    public void writeMarks(ArrayList<MarkInfo> marks)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            MarkDBHandler.writeMarks(db, marks);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    public void removeMark(MarkInfo mark)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            MarkDBHandler.removeMark(db, mark);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    /**
     * Reads the discipline's marks first, then deletes them one at a time, each in its own
     * request. If the read fails, the empty list means nothing is deleted; if one delete fails,
     * the rest still run.
     */
    public void removeMarks(long disciplineId) {
        for (MarkInfo info : getMarks(disciplineId))
            removeMark(info);
    }

    public ArrayList<MarkInfo> getMarks()
    {
        ArrayList<MarkInfo> marks=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            MarkDBHandler.getMarks(db, marks);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return marks;
    }

    /**
     * As with getBell, a blank MarkInfo comes back when the handler throws.
     */
    public MarkInfo getMark(long id)
    {
        MarkInfo mark=new MarkInfo();
        SQLiteDatabase db=startRequest();
        try
        {
            mark=MarkDBHandler.getMark(db, id);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return mark;
    }

    /**
     * Looks a mark up by day, discipline and lesson type. The two-argument form below leaves the
     * type out and calls a separate handler overload.
     */
    public MarkInfo getMark(Calendar date, long disciplineId, ScheduleRecordType type)
    {
        MarkInfo mark=new MarkInfo();
        SQLiteDatabase db=startRequest();
        try
        {
            mark=MarkDBHandler.getMark(db, date, disciplineId, type);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return mark;
    }

    public MarkInfo getMark(Calendar date, long disciplineId)
    {
        MarkInfo mark=new MarkInfo();
        SQLiteDatabase db=startRequest();
        try
        {
            mark=MarkDBHandler.getMark(db, date, disciplineId);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return mark;
    }

    /**
     * The unfiltered list for one discipline; the getters below reach differently named handler
     * queries.
     */
    public ArrayList<MarkInfo> getMarks(long discipline_id)
    {
        ArrayList<MarkInfo> marks=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            MarkDBHandler.getMarks(db, marks, discipline_id);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return marks;
    }

    /**
     * Maps to MarkDBHandler.getCurrentMarks; which of the discipline's marks count is decided in
     * that handler.
     */
    public ArrayList<MarkInfo> getCurrentMarks(long discipline_id)
    {
        ArrayList<MarkInfo> marks=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            MarkDBHandler.getCurrentMarks(db, marks, discipline_id);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return marks;
    }

    /**
     * Calls MarkDBHandler.getMarksForPeriod, passing the from and to bounds unchanged.
     */
    public ArrayList<MarkInfo> getCurrentForPeriodMarks(long discipline_id, Calendar from, Calendar to)
    {
        ArrayList<MarkInfo> marks=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            MarkDBHandler.getMarksForPeriod(db, marks, discipline_id, from, to);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return marks;
    }

    /**
     * Takes the same range arguments but routes them to getTotalMarkForPeriod. The one-argument
     * overload below calls getTotalMarks with no range.
     */
    public ArrayList<MarkInfo> getTotalMarks(long discipline_id, Calendar from, Calendar to)
    {
        ArrayList<MarkInfo> marks=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            MarkDBHandler.getTotalMarkForPeriod(db, marks, discipline_id, from, to);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return marks;
    }

    public ArrayList<MarkInfo> getTotalMarks(long discipline_id)
    {
        ArrayList<MarkInfo> marks=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            MarkDBHandler.getTotalMarks(db, marks, discipline_id);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return marks;
    }

    public void writeDiscipline(DisciplineInfo discipline)
    { writeDiscipline(discipline, USE_TRANSACTIONS); }

    public void writeDiscipline(DisciplineInfo discipline, boolean forceInsert)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            DisciplineDBHandler.writeDiscipline(db, discipline, forceInsert);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    /**
     * Writes the list within one request, with the same per-row commit behaviour as writeBells.
     */
    public void writeDisciplines(ArrayList<DisciplineInfo> disciplines)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            DisciplineDBHandler.writeDisciplines(db, disciplines);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    /**
     * If the handler deletes the disciplines row, the ON DELETE CASCADE clauses remove its
     * schedule records, homeworks and marks too, since this request has foreign keys on.
     */
    public void removeDiscipline(DisciplineInfo discipline)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            DisciplineDBHandler.removeDiscipline(db, discipline);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    /**
     * Returns null, not a blank object, when the read throws, so callers need a null check.
     */
    public DisciplineInfo getDiscipline(long id)
    {
        DisciplineInfo discipline=null;
        SQLiteDatabase db=startRequest();
        try
        {
            discipline=DisciplineDBHandler.getDiscipline(db, id);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return discipline;
    }

    public ArrayList<DisciplineInfo> getDisciplines()
    {
        ArrayList<DisciplineInfo> disciplines=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            DisciplineDBHandler.getDisciplines(db, disciplines);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return disciplines;
    }

    /**
     * Delegates to ScheduleDBHandler, with USE_TRANSACTIONS passed on as forceInsert.
     */
    public void writeSchedule(ScheduleInfo schedule)
    { writeSchedule(schedule, USE_TRANSACTIONS); }

    public void writeSchedule(ScheduleInfo schedule, boolean forceInsert)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            ScheduleDBHandler.writeSchedule(db, schedule, forceInsert);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    public void writeSchedules(ArrayList<ScheduleInfo> schedules)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            ScheduleDBHandler.writeSchedules(db, schedules);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    /**
     * If the schedules row is deleted, its schedule_records rows follow through the cascade on
     * schedule_id.
     */
    public void removeSchedule(ScheduleInfo schedule)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            ScheduleDBHandler.removeSchedule(db, schedule);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    /**
     * Drops schedules whose start equals their end, which span no time. All schedules are read in
     * one request and each match is removed in its own request, so a failed read removes nothing.
     */
    public void removeUnnecessarySchedules()
    {
        ArrayList<ScheduleInfo> schedules=getSchedules();
        for (ScheduleInfo schedule : schedules)
            if (schedule.start.equals(schedule.end))
                removeSchedule(schedule);
    }

    /**
     * Finds the schedule for a date through the handler, or returns null when the read throws.
     */
    public ScheduleInfo getSchedule(Calendar date)
    {
        ScheduleInfo schedule=null;
        SQLiteDatabase db=startRequest();
        try
        {
            schedule=ScheduleDBHandler.getSchedule(db, date);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return schedule;
    }

    public ScheduleInfo getSchedule(long id)
    {
        ScheduleInfo schedule=null;
        SQLiteDatabase db=startRequest();
        try
        {
            schedule=ScheduleDBHandler.getSchedule(db, id);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return schedule;
    }

    public ArrayList<ScheduleInfo> getSchedules()
    {
        ArrayList<ScheduleInfo> schedules=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            ScheduleDBHandler.getSchedules(db, schedules);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return schedules;
    }

    /**
     * Collects schedules relative to the given date; the exact comparison lives in
     * ScheduleDBHandler.getSchedulesAfter.
     */
    public ArrayList<ScheduleInfo> getSchedulesAfter(Calendar after)
    {
        ArrayList<ScheduleInfo> schedules=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            ScheduleDBHandler.getSchedulesAfter(db, schedules, after);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return schedules;
    }

    public ScheduleRecordInfo getScheduleRecordInfo(long id)
    {
        SQLiteDatabase db=getReadableDatabase();

        return ScheduleRecordDBHandler.getScheduleRecord(db, id);
    }

    public void writeScheduleRecord(ScheduleRecordInfo scheduleRecord)
    { writeScheduleRecord(scheduleRecord, USE_TRANSACTIONS); }

    public void writeScheduleRecord(ScheduleRecordInfo scheduleRecord, boolean forceInsert)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            ScheduleRecordDBHandler.writeScheduleRecord(db, scheduleRecord, forceInsert);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    /**
     * Writes every record in one request, with the same per-row commit behaviour as the other list
     * writers.
     */
    public void writeScheduleRecords(ArrayList<ScheduleRecordInfo> scheduleRecords)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            ScheduleRecordDBHandler.writeScheduleRecords(db, scheduleRecords);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    public void removeScheduleRecord(ScheduleRecordInfo scheduleRecord)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            ScheduleRecordDBHandler.removeScheduleRecord(db, scheduleRecord);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    /**
     * Removes the listed records in a single handler call on one connection.
     */
    public void removeScheduleRecords(ArrayList<ScheduleRecordInfo> scheduleRecords)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            ScheduleRecordDBHandler.removeScheduleRecords(db, scheduleRecords);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    /**
     * The public delete methods forward to the handler's remove methods with the same schedule,
     * day, week-number and date keys; which records match is defined there.
     */
    public void deleteScheduleRecords(long scheduleId, Day day, int dayWeekNumber, Calendar date)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            ScheduleRecordDBHandler.removeScheduleRecords(db, scheduleId, day, dayWeekNumber, date);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    /**
     * Adds lessonIndex to the keys used by deleteScheduleRecords and forwards it to
     * removeScheduleRecordsAfter.
     */
    public void deleteScheduleRecordsAfter(long scheduleId, Day day, int dayWeekNumber, Calendar date, int lessonIndex)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            ScheduleRecordDBHandler.removeScheduleRecordsAfter(db, scheduleId, day, dayWeekNumber, date, lessonIndex);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    public void deleteScheduleRecordsIfStartFrom(long scheduleId, Day day, int dayWeekNumber, Calendar from)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            ScheduleRecordDBHandler.removeScheduleRecordsIfStartFrom(db, scheduleId, day, dayWeekNumber, from);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    /**
     * Passes both the matching date and the new end value to the handler's update, so records are
     * changed rather than removed.
     */
    public void updateScheduleRecordsEnd(long scheduleId, Day day, int dayWeekNumber, Calendar date, Calendar end)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            ScheduleRecordDBHandler.updateScheduleRecordsEnd(db, scheduleId, day, dayWeekNumber, date, end);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    public ScheduleRecordInfo getScheduleRecord(long id)
    {
        ScheduleRecordInfo scheduleRecord=null;
        SQLiteDatabase db=startRequest();
        try
        {
            scheduleRecord=ScheduleRecordDBHandler.getScheduleRecord(db, id);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return scheduleRecord;
    }

    /**
     * Sorting happens after finishRequest, using ScheduleRecordInfo's natural ordering, so the
     * list is sorted even when the handler failed part way. Every schedule-record list getter in
     * this class does the same.
     */
    public ArrayList<ScheduleRecordInfo> getScheduleRecords(long scheduleId, Day day, int dayWeekNumber, Calendar date)
    {
        ArrayList<ScheduleRecordInfo> scheduleRecords=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            ScheduleRecordDBHandler.getScheduleRecords(db, scheduleRecords, scheduleId, day, dayWeekNumber, date);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        Collections.sort(scheduleRecords);

        return scheduleRecords;
    }

    /**
     * Selects one discipline's records within a StudyPeriod through getScheduleRecordsForPeriod.
     */
    public ArrayList<ScheduleRecordInfo> getScheduleRecords(long discipline_id, StudyPeriod period)
    {
        ArrayList<ScheduleRecordInfo> scheduleRecords=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            ScheduleRecordDBHandler.getScheduleRecordsForPeriod(db, scheduleRecords, discipline_id, period);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        Collections.sort(scheduleRecords);

        return scheduleRecords;
    }

    public ArrayList<ScheduleRecordInfo> getScheduleRecordsAfter(long scheduleId, Day day, int dayWeekNumber, Calendar date)
    {
        ArrayList<ScheduleRecordInfo> scheduleRecords=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            ScheduleRecordDBHandler.getScheduleRecordsAfter(db, scheduleRecords, scheduleId, day, dayWeekNumber, date);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        Collections.sort(scheduleRecords);

        return scheduleRecords;
    }

    /**
     * The handler takes date before disciplineId, the reverse of this method's parameter order, so
     * keep them aligned when editing either signature. Returns false when the query throws.
     */
    public boolean isScheduleRecord(long scheduleId, int dayWeekNumber, long disciplineId, Calendar date)
    {
        boolean isRecord=false;
        SQLiteDatabase db=startRequest();
        try
        {
            isRecord=ScheduleRecordDBHandler.isScheduleRecord(db, scheduleId, dayWeekNumber, date, disciplineId);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return isRecord;
    }

    /**
     * Reads every record with no filter, then sorts them.
     */
    public ArrayList<ScheduleRecordInfo> getScheduleRecords()
    {
        ArrayList<ScheduleRecordInfo> scheduleRecords=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            ScheduleRecordDBHandler.getScheduleRecords(db, scheduleRecords);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        Collections.sort(scheduleRecords);

        return scheduleRecords;
    }

    /**
     * Filters by the given DisciplineInfo inside the handler before sorting.
     */
    public ArrayList<ScheduleRecordInfo> getScheduleRecords(DisciplineInfo disciplineInfo)
    {
        ArrayList<ScheduleRecordInfo> scheduleRecords=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            ScheduleRecordDBHandler.getScheduleRecords(db, scheduleRecords, disciplineInfo);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        Collections.sort(scheduleRecords);

        return scheduleRecords;
    }

    public void writeHoliday(HolidayInfo holiday)
    { writeHoliday(holiday, USE_TRANSACTIONS); }

    /**
     * Same wrapper pattern, delegating to HolidayDBHandler.
     */
    public void writeHoliday(HolidayInfo holiday, boolean forceInsert)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            HolidayDBHandler.writeHoliday(db, holiday, forceInsert);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    public void writeHolidays(ArrayList<HolidayInfo> holidays)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            HolidayDBHandler.writeHolidays(db, holidays);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    public void removeHoliday(HolidayInfo holiday)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            HolidayDBHandler.removeHoliday(db, holiday);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    public ArrayList<HolidayInfo> getHolidays()
    {
        ArrayList<HolidayInfo> holidays=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            HolidayDBHandler.getHolidays(db, holidays);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return holidays;
    }

    /**
     * Passes the range bounds unchanged; whether they are inclusive is decided by
     * HolidayDBHandler.
     */
    public ArrayList<HolidayInfo> getHolidays(Calendar from, Calendar to)
    {
        ArrayList<HolidayInfo> holidays=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            HolidayDBHandler.getHolidays(db, holidays, from, to);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return holidays;
    }

    /**
     * Returns null when the read throws; otherwise whatever the handler yields for that date.
     */
    public HolidayInfo getHoliday(Calendar date)
    {
        HolidayInfo holiday=null;
        SQLiteDatabase db=startRequest();
        try
        {
            holiday=HolidayDBHandler.getHoliday(db, date);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return holiday;
    }

    public HolidayInfo getHoliday(long id)
    {
        HolidayInfo holiday=null;
        SQLiteDatabase db=startRequest();
        try
        {
            holiday=HolidayDBHandler.getHoliday(db, id);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return holiday;
    }

    /**
     * Forwards to writePeriod, which is the flag-taking name here in place of writeStudyPeriod
     * with a second argument.
     */
    public void writeStudyPeriod(PeriodInfo period)
    {
        writePeriod(period, USE_TRANSACTIONS);
    }

    public void writePeriod(PeriodInfo period, boolean forceInsert)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            StudyPeriodDBHandler.writeStudyPeriod(db, period, forceInsert);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    /**
     * Writes all periods in one request through StudyPeriodDBHandler.writeStudyPeriods.
     */
    public void writeStudyPeriods(ArrayList<PeriodInfo> periods)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            StudyPeriodDBHandler.writeStudyPeriods(db, periods);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    public void removeStudyPeriod(PeriodInfo period)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            StudyPeriodDBHandler.removeStudyPeriod(db, period);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    public ArrayList<PeriodInfo> getStudyPeriods()
    {
        ArrayList<PeriodInfo> periods=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            StudyPeriodDBHandler.getStudyPeriods(db, periods);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return periods;
    }

    public ArrayList<PeriodInfo> getStudyPeriods(Calendar from, Calendar to)
    {
        ArrayList<PeriodInfo> periods=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            StudyPeriodDBHandler.getStudyPeriods(db, periods, from, to);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return periods;
    }

    /**
     * Looks up the period for a date; null when the read throws.
     */
    public PeriodInfo getStudyPeriod(Calendar date)
    {
        PeriodInfo period=null;
        SQLiteDatabase db=startRequest();
        try
        {
            period=StudyPeriodDBHandler.getStudyPeriod(db, date);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return period;
    }

    public PeriodInfo getStudyPeriod(long id)
    {
        PeriodInfo period=null;
        SQLiteDatabase db=startRequest();
        try
        {
            period=StudyPeriodDBHandler.getStudyPeriod(db, id);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return period;
    }

    public void writeTask(TaskInfo task)
    { writeTask(task, USE_TRANSACTIONS); }

    public void writeTask(TaskInfo task, boolean forceInsert)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            TaskDBHandler.writeTask(db, task, forceInsert);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    /**
     * List overload of writeTask that forwards to TaskDBHandler.writeTasks within one request.
     */
    public void writeTask(ArrayList<TaskInfo> tasks)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            TaskDBHandler.writeTasks(db, tasks);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    public void removeTask(TaskInfo task)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            TaskDBHandler.removeTask(db, task);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    /**
     * Tasks for a single date; the two-argument overload below passes a start and end date
     * instead.
     */
    public ArrayList<TaskInfo> getTasks(Calendar date)
    {
        ArrayList<TaskInfo> tasks=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            TaskDBHandler.getTasks(db, tasks, date);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return tasks;
    }

    public ArrayList<TaskInfo> getTasks(Calendar startdate, Calendar endDate)
    {
        ArrayList<TaskInfo> tasks=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            TaskDBHandler.getTasks(db, tasks, startdate, endDate);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return tasks;
    }

    public TaskInfo getTask(long id)
    {
        TaskInfo task=null;
        SQLiteDatabase db=startRequest();
        try
        {
            task=TaskDBHandler.getTask(db, id);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return task;
    }

    public ArrayList<TaskInfo> getTasks()
    {
        ArrayList<TaskInfo> tasks=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            TaskDBHandler.getTasks(db, tasks);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return tasks;
    }

    public void writeHomework(HomeworkInfo homework)
    { writeHomework(homework, USE_TRANSACTIONS); }

    /**
     * Same wrapper pattern, delegating to HomeworksDBHandler.
     */
    public void writeHomework(HomeworkInfo homework, boolean forceInsert)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            HomeworksDBHandler.writeHomework(db, homework, forceInsert);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    public void writeHomeworks(ArrayList<HomeworkInfo> homeworks)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            HomeworksDBHandler.writeHomeworks(db, homeworks);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    public void removeHomework(HomeworkInfo homework)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            HomeworksDBHandler.removeHomework(db, homework);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    /**
     * Takes a Discipline rather than a DisciplineInfo and passes it with the date to the handler.
     */
    public void removeHomeworks(Calendar date, Discipline discipline)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            HomeworksDBHandler.removeHomeworks(db, date, discipline);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    /**
     * Range removal forwards to the handler overload removeHomework(db, from, to).
     */
    public void removeHomeworks(Calendar from, Calendar to)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            HomeworksDBHandler.removeHomework(db, from, to);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    /**
     * startWeekTime, mod and parity reach the handler unchanged; how they combine to select rows
     * is defined there.
     */
    public void removeHomeworkAfterWeek(long startWeekTime, int mod, int parity)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            HomeworksDBHandler.removeHomeworkAfterWeek(db, startWeekTime, mod, parity);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    /**
     * Forwards the start date and discipline id to HomeworksDBHandler.removeHomeworkAfter.
     */
    public void removeHomeworksAfter(Calendar from, long disciplineId)
    {
        SQLiteDatabase db=startRequest();
        try
        {
            HomeworksDBHandler.removeHomeworkAfter(db, from, disciplineId);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
    }

    /**
     * Returns null when the read throws.
     */
    public Calendar getLastHomeworkDate(Discipline discipline)
    {
        Calendar date=null;
        SQLiteDatabase db=startRequest();
        try
        {
            date=HomeworksDBHandler.getLastHomeworkDate(db, discipline);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return date;
    }

    /**
     * Sits among the homework methods but reads from MarkDBHandler.
     */
    public Calendar getLastMarkDate(Discipline discipline)
    {
        Calendar date=null;
        SQLiteDatabase db=startRequest();
        try
        {
            date=MarkDBHandler.getLastMarkDate(db, discipline);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return date;
    }

    /**
     * Latest homework date across all disciplines; null when the read throws.
     */
    public Calendar getLastHomeworkDate()
    {
        Calendar date=null;
        SQLiteDatabase db=startRequest();
        try
        {
            date=HomeworksDBHandler.getLastHomeworkDate(db);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return date;
    }

    public HomeworkInfo getHomework(long id)
    {
        HomeworkInfo homework=null;
        SQLiteDatabase db=startRequest();
        try
        {
            homework=HomeworksDBHandler.getHomework(db, id);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return homework;
    }

    /**
     * Collects homework starting from the given date through getHomeworksFrom.
     */
    public ArrayList<HomeworkInfo> getHomeworksFrom(Calendar from)
    {
        ArrayList<HomeworkInfo> homeworks=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            HomeworksDBHandler.getHomeworksFrom(db, homeworks, from);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return homeworks;
    }

    public ArrayList<HomeworkInfo> getHomeworks(Calendar date)
    {
        ArrayList<HomeworkInfo> homeworks=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            HomeworksDBHandler.getHomeworks(db, homeworks, date);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return homeworks;
    }

    public ArrayList<HomeworkInfo> getHomeworks(Calendar from, Calendar to)
    {
        ArrayList<HomeworkInfo> homeworks=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            HomeworksDBHandler.getHomeworks(db, homeworks, from, to);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return homeworks;
    }

    public ArrayList<HomeworkInfo> getHomeworks(DisciplineInfo info)
    {
        ArrayList<HomeworkInfo> homeworks=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            HomeworksDBHandler.getHomeworks(db, homeworks, info);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return homeworks;
    }

    public ArrayList<HomeworkInfo> getHomeworks()
    {
        ArrayList<HomeworkInfo> homeworks=new ArrayList<>();
        SQLiteDatabase db=startRequest();
        try
        {
            HomeworksDBHandler.getHomeworks(db, homeworks);
            markRequestSuccessful(db);
        }
        catch (Exception ex)
        { Log.e(TAG, ""+ex.getMessage()); }
        finally
        { finishRequest(db); }
        return homeworks;
    }

    /**
     * Static data for default disciplines. The list and its filled flag are static, so every
     * instance shares one list, and the constructor fills it only once per process.
     */
    static class DisciplineNameConverter
    {
        private static List<DisciplineNameDeafaultAssociation> sDisciplineDefault=new ArrayList<>();
        private static boolean filled=false;

        DisciplineNameConverter()
        {
            // Without this guard each new Database would append another 25 entries to the shared
            // list, and onCreate and onUpgrade would insert duplicate discipline_names rows.
            if (!filled)
            {
                fill();
                filled=true;
            }
        }

        /**
         * Returns the shared list itself, so a caller that changes it changes what every later
         * lookup sees.
         */
        List<DisciplineNameDeafaultAssociation> getDisciplines()
        {
            return sDisciplineDefault;
        }

        /**
         * The three arrays are parallel: entry i gives a name resource, a first class year and a
         * last class year. Index i becomes assocId, the number stored in discipline_names.name.
         * Reordering or inserting in the middle therefore remaps names already stored, so new
         * entries belong at the end. For example, index 11 is mathematics for classes 1–6 and
         * index 24 is ecology for class 11 only.
         */
        private void fill()
        {
            int[] names={R.string.algebra, R.string.astronomy, R.string.biology, R.string.world_history, R.string.geography, R.string.geometry, R.string.foreign_literature, R.string.national_defense, R.string.foreign_language, R.string.informatics, R.string.history_of_ukraine, R.string.mathematics,
                    R.string.music, R.string.health_basics, R.string.jurisprudence, R.string.natural, R.string.drawing, R.string.labor_training, R.string.ukrainian_literature, R.string.ukrainian_language, R.string.physics, R.string.physical_culture, R.string.chemistry, R.string.reading, R.string.ecology};
            // starts and ends must have exactly as many entries as names, or the loop throws
            // ArrayIndexOutOfBoundsException; each holds 25 now.
            int[] starts={7, 10, 6, 6, 6, 7, 5, 10, 1, 5, 5, 1, 1, 1, 9, 1, 1, 1, 5, 1, 7, 1, 7, 1, 11};
            int[] ends={11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 6, 8, 11, 10, 6, 7, 9, 11, 11, 11, 11, 11, 4, 11};
            for (int i=0; i<names.length; i++)
            {
                DisciplineNameDeafaultAssociation assoc=new DisciplineNameDeafaultAssociation();
                assoc.assocId=i;
                assoc.classStart=starts[i];
                assoc.classEnd=ends[i];
                assoc.resourceStringId=names[i];
                sDisciplineDefault.add(assoc);
            }
        }

        /**
         * One row of the default table: assocId is the stored key, classStart through classEnd is
         * the inclusive year range, and resourceStringId is the string shown.
         */
        static class DisciplineNameDeafaultAssociation
        {
            int assocId;
            int classStart, classEnd;
            int resourceStringId;
        }
    }
}
