/*
 * Wraps a stored discipline record and persists it through the schedule manager's database. Linked
 * books are kept as book ids when the book database exists and as file paths otherwise; getBooks
 * and setBooks branch the same way. softDelete and softChangeName keep history by closing schedule
 * records at a date, hiding the old record and saving it, and softChangeName also moves future
 * data onto a copy. The class also reads marks, averages them and supplies a name comparator.
 */
package ua.pelriRa.diary.core;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import ua.pelriRa.diary.BooksManager;
import ua.pelriRa.diary.core.types.DisciplineInfo;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.core.types.MarkInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordInfo;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Utils;

public class Discipline extends ScheduleObjectWrapper<DisciplineInfo> {

    protected Discipline(final ScheduleManager scheduleManager, final DisciplineInfo discipline) {
        super(scheduleManager, discipline);
    }

    public static Discipline create(final ScheduleManager scheduleManager, final DisciplineInfo discipline) {
        return new Discipline(scheduleManager, discipline);
    }

    @Override
    protected void onUpdate() {
        mScheduleManager.getDatabase().writeDiscipline(mObject);
    }

    @Override
    protected void onDelete() {
        mScheduleManager.getDatabase().removeDiscipline(mObject);
    }

    @Override
    protected void onRefresh() {
        if (mObject.id > 0) {
            mObject = mScheduleManager.getDatabase().getDiscipline(mObject.id);
        }
    }

    @Override
    public boolean equals(final Object o) {
        // Two disciplines are equal when their record ids match, whatever their names; hashCode
        // uses the same id cast to int.
        if (o instanceof Discipline) {
            final Discipline d = (Discipline) o;
            return getObject().id == d.getObject().id;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return (int) getObject().id;
    }

    public String getName() {
        return mObject.name;
    }

    public String getInfo() {
        return mObject.info;
    }

    public void setName(final String name) {
        mObject.name = name;
    }

    public void setInfo(final String info) {
        mObject.info = info;
    }

    /**
     * Retrieve books.
     *
     * @return books.
     */
    public List<BooksManager.Book> getBooks(BooksManager manager) {
        final ArrayList<BooksManager.Book> books = new ArrayList<BooksManager.Book>();
        // Ids whose lookup returns null are dropped. Without the book database, each stored path
        // becomes a book, and null paths give an empty list, so the result is never null.
        if (manager.isBookDBExist()) {
            for (long id : mObject.booksIds) {
                final BooksManager.Book book = manager.getBook((int) id);
                if (book != null)
                    books.add(book);
            }
        } else if (mObject.bookPaths != null) {
            for (String bookPath : mObject.bookPaths) {
                BooksManager.Book book = new BooksManager.Book(bookPath, mScheduleManager.getContext());
                books.add(book);
            }
        }
        return books;
    }

    /**
     * Set books.
     *
     * @param books books
     */
    public void setBooks(BooksManager manager, final List<BooksManager.Book> books) {
        // Only the store for the current mode is replaced; the other one (ids or paths) is left as
        // it was.
        if (manager.isBookDBExist()) {
            mObject.booksIds.clear();
            for (BooksManager.Book book : books) {
                mObject.booksIds.add(book.getId());
            }
        } else {
            List<String> paths = new ArrayList<String>();
            for (BooksManager.Book b : books) {
                paths.add(b.getAbsolutePath());
            }
            mObject.bookPaths = paths;
        }
    }

    /**
     * Soft delete this discipline.
     *
     * @param date a time of soft deletion.
     */
    public void softDelete(final Calendar date) {
        // Homeworks after the date are removed. Then every schedule record still open at that date
        // is closed there: a record with no end, or one ending later, gets end = date and is
        // written back.
        mScheduleManager.getDatabase().removeHomeworksAfter(date, mObject.id);

        final ArrayList<ScheduleRecordInfo> records = mScheduleManager.getDatabase().getScheduleRecords(mObject);

        for (final ScheduleRecordInfo record : records) {
            if (record.end == null) {
                record.end = date;
                mScheduleManager.getDatabase().writeScheduleRecord(record);

            } else if (record.end.getTimeInMillis() > date.getTimeInMillis()) {
                record.end = date;
                mScheduleManager.getDatabase().writeScheduleRecord(record);
            }
        }

        // The discipline itself is not removed: hide clears isTemplate, so isVisible turns false,
        // and update runs after it.
        hide();

        update();
    }

    /**
     * Soft change name of discipline.
     *
     * @param name new name of discipline.
     */
    public void softChangeName(final String name) {

        // The new name goes on a copy holding only the name and book ids, and that copy is written
        // to the database; mObject keeps the old name for now.
        final DisciplineInfo info = copy();
        info.name = name;

        mScheduleManager.getDatabase().writeDiscipline(info);

        // Today at midnight: homework dated strictly after today moves to the copy's id, while
        // today's and earlier homework stays with the old discipline.
        final Calendar date = Utils.clearCalendarTime(Calendar.getInstance(Locale.ENGLISH));

        final ArrayList<HomeworkInfo> homeworks = mScheduleManager.getDatabase().getHomeworks(mObject);

        for (final HomeworkInfo homework : homeworks) {
            if (homework.date.getTimeInMillis() > date.getTimeInMillis()) {
                homework.disciplineId = info.id;

                mScheduleManager.getDatabase().writeHomework(homework);
            }
        }

        // The cut point becomes tomorrow. Records ending at or before it are skipped. Each other
        // record is split, so an open-ended record becomes an old part ending tomorrow and a copy
        // that starts tomorrow under the new id, still with no end.
        date.add(Calendar.DAY_OF_YEAR, 1);

        final ArrayList<ScheduleRecordInfo> records = mScheduleManager.getDatabase().getScheduleRecords(mObject);

        for (final ScheduleRecordInfo record : records) {
            if (record.end != null && record.end.getTimeInMillis() <= date.getTimeInMillis()) {
                continue;
            }

            final ScheduleRecordInfo copyRecord = copyScheduleRecordInfo(record);

            // record.end and copyRecord.start refer to the same Calendar object, and date is not
            // changed after this point.
            record.end = date;

            copyRecord.start = date;
            copyRecord.disciplineId = info.id;

            mScheduleManager.getDatabase().writeScheduleRecord(copyRecord);
            mScheduleManager.getDatabase().writeScheduleRecord(record);
        }

        // hide and update run while mObject is still the old discipline. Only afterwards does this
        // wrapper switch to the copy, so later calls act on the renamed record.
        hide();

        update();

        mObject = info;
    }

    /**
     * Get all marks of current discipline.
     *
     * @return array of marks.
     */
    public ArrayList<MarkInfo> getMarks() {
        return mScheduleManager.getDatabase().getMarks(mObject.id);
    }

    /**
     * Get current marks of current discipline.
     *
     * @return array of marks.
     */
    public ArrayList<MarkInfo> getCurrentMarks() {
        return mScheduleManager.getDatabase().getCurrentMarks(mObject.id);
    }

    /**
     * Get average marks from marks.
     *
     * @return average mark.
     */
    public float getAverageMark(final List<Mark> list) {
        final int size = list.size();

        if (size != 0) {
            float result = 0;

            for (final Mark mark : list) {
                // A value above 100 is returned at once and no average is taken. Otherwise the sum
                // is divided by the count: for example, 5, 4 and 4 give 13 / 3 = 4.333, rounded
                // half-down to two places as 4.33. An empty list gives 0.
                if (mark.getValue() > 100) {
                    return mark.getValue();
                }

                result += mark.getValue();
            }

            result = result / size;

            return BigDecimal.valueOf(result).setScale(2, BigDecimal.ROUND_HALF_DOWN).floatValue();

        } else {
            return 0;
        }
    }

    public void removeAllMarks() {
        mScheduleManager.getDatabase().removeMarks(mObject.id);
    }

    /**
     * Check if visible.
     *
     * @return true if visible, false otherwise.
     */
    public boolean isVisible() {
        // Visibility is read straight from isTemplate; hide sets it to false, and nothing here
        // sets it back.
        return mObject.isTemplate;
    }

    public void hide() {
        mObject.isTemplate = false;
    }

    public DisciplineInfo copy() {
        // Copies only the name and a fresh list of book ids; bookPaths, info and the other fields
        // keep DisciplineInfo's defaults.
        final DisciplineInfo info = new DisciplineInfo();
        info.booksIds = new ArrayList<Long>();

        for (final long b : mObject.booksIds) {
            info.booksIds.add(b);
        }

        info.name = mObject.name;

        return info;
    }

    /**
     * Copies field by field, giving start and end new Calendar objects so later date edits on the
     * original don't reach the copy. A null end stays null, while start must be non-null.
     */
    private ScheduleRecordInfo copyScheduleRecordInfo(final ScheduleRecordInfo record) {
        final ScheduleRecordInfo copyRecord = new ScheduleRecordInfo();

        copyRecord.day = Day.get(record.day.get());
        copyRecord.dayWeekNumber = record.dayWeekNumber;
        copyRecord.disciplineId = record.disciplineId;
        copyRecord.lessonEnd = record.lessonEnd;
        copyRecord.lessonStart = record.lessonStart;
        copyRecord.lessonIndex = record.lessonIndex;
        copyRecord.location = record.location;
        copyRecord.scheduleId = record.scheduleId;
        copyRecord.type = record.type;

        copyRecord.end = null;
        if (record.end != null) {
            copyRecord.end = Calendar.getInstance(Locale.ENGLISH);
            copyRecord.end.setTimeInMillis(record.end.getTimeInMillis());
        }

        copyRecord.start = Calendar.getInstance(Locale.ENGLISH);
        copyRecord.start.setTimeInMillis(record.start.getTimeInMillis());

        return copyRecord;
    }

    /**
     * Orders lower-cased names character by character on char codes, not by locale collation.
     * Equal names give 0; "math" against "mathematics" returns -1, and "b" against "a" returns 1.
     */
    public static Comparator<Discipline> getDisciplineComparator() {
        return new Comparator<Discipline>() {

            public int compare(final Discipline d1, final Discipline d2) {
                final String name1 = d1.getName().toLowerCase();
                final String name2 = d2.getName().toLowerCase();

                if (name1.equals(name2)) {
                    return 0;
                }

                // Shorter name goes first when it is a prefix of the other one.
                for (int i = 0; i < name1.length(); i++) {
                    if (name2.length() < i + 1) return 1;
                    if (name1.charAt(i) > name2.charAt(i)) return 1;
                    if (name1.charAt(i) < name2.charAt(i)) return -1;
                    if (name1.length() < i + 2) return -1;
                }

                // Reached only when name1 is empty and name2 is not, so an empty name sorts first.
                return -1;
            }
        };
    }

}
