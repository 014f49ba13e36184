package ua.pelriRa.diary.core;

import android.text.TextUtils;

import java.util.Calendar;

import ua.pelriRa.diary.BooksManager;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.utils.Utils;

public class Homework extends ScheduleObjectWrapper<HomeworkInfo> implements Comparable<Homework> {

    protected Homework(final ScheduleManager scheduleManager, final HomeworkInfo homework) {
        super(scheduleManager, homework);
    }

    public static Homework create(final ScheduleManager scheduleManager, final HomeworkInfo homework) {
        return new Homework(scheduleManager, homework);
    }

    @Override
    protected void onUpdate() {
        mScheduleManager.getDatabase().writeHomework(mObject);
    }

    @Override
    protected void onDelete() {
        mScheduleManager.getDatabase().removeHomework(mObject);
    }

    @Override
    protected void onRefresh() {
        // Also guards a null object; refresh then does nothing.
        if (mObject != null && mObject.id > 0) {
            mObject = mScheduleManager.getDatabase().getHomework(mObject.id);
        }
    }

    /**
     * Get discipline of homework
     *
     * @return discipline
     */
    public Discipline getDiscipline() {
        return mScheduleManager.getDiscipline(mObject.disciplineId);
    }

    /**
     * Set discipline of homework
     *
     * @param discipline discipline
     */
    public void setDiscipline(final Discipline discipline) {
        mObject.disciplineId = discipline.getObject().id;
    }

    /**
     * Get homework date
     *
     * @return homework date
     */
    public Calendar getDate() {
        // Time is cleared both when stored and when read, so dates compare by day.
        return Utils.clearCalendarTime(mObject.date);
    }

    /**
     * Set homework date
     *
     * @param date homework date
     */
    public void setDate(final Calendar date) {
        mObject.date = Utils.clearCalendarTime(date);
    }

    /**
     * Get type of homework
     *
     * @return type
     */
    public HomeworkInfo.Type getType() {
        return mObject.type;
    }

    /**
     * Set type of homework
     *
     * @param type type
     */
    public void setType(final HomeworkInfo.Type type) {
        mObject.type = type;
    }

    /**
     * Get state of homework
     *
     * @return state
     */
    public HomeworkInfo.State getState() {
        return mObject.state;
    }

    /**
     * Set State of homework
     *
     * @param state state
     */
    public void setState(final HomeworkInfo.State state) {
        mObject.state = state;
    }

    /**
     * Get comments of homework
     *
     * @return comments
     */
    public String getComments() {
        return mObject.comments;
    }

    /**
     * Set comments of homework
     *
     * @param comments comments
     */
    public void setComments(final String comments) {
        mObject.comments = comments;
    }

    /**
     * Get priority of homework
     *
     * @return priority
     */
    public HomeworkInfo.Priority getPriority() {
        return mObject.priority;
    }

    /**
     * Set priority of homework
     *
     * @param priority priority
     */
    public void setPriority(final HomeworkInfo.Priority priority) {
        mObject.priority = priority;
    }

    /**
     * Retrieve photo path
     *
     * @return photo path
     */
    public String getPhotoPath() {
        return mObject.photoPath;
    }

    /**
     * Set photo path
     *
     * @param path - photo path
     */
    public void setPhotoPath(final String path) {
        mObject.photoPath = path;
    }

    /**
     * Retrieve book.
     *
     * @return book.
     */
    public BooksManager.Book getBook(BooksManager manager) {
        // With the book database, the book is looked up by bookId cast to int. Otherwise it is
        // built from the path, and a null or empty path gives null.
        return manager.isBookDBExist() ? manager.getBook((int) mObject.bookId) : (!TextUtils.isEmpty(mObject.bookPath) ? new BooksManager.Book(mObject.bookPath, mScheduleManager.getContext()) : null);
    }

    /**
     * Set book.
     *
     * @param book book
     */
    public void setBook(BooksManager manager, final BooksManager.Book book) {
        // A null book clears both the path and bookId (-1, no book). A non-null book with the
        // book database sets only bookId and leaves the path untouched.
        if (manager.isBookDBExist() && book != null) {
            mObject.bookId = book.getId();
        } else {
            if (book != null)
                mObject.bookPath = book.getAbsolutePath();
            else {
                mObject.bookPath = null;
                mObject.bookId = -1;
            }
        }
    }

    /**
     * Earlier date first. On the same day, InProgress sorts before any other state, then High
     * priority before any other priority. Remaining ties compare equal.
     */
    public int compareTo(Homework homework) {
        if (this == homework) return 0;

        final int result = getDate().compareTo(homework.getDate());

        if (result == 0) {
            final HomeworkInfo.State thisState = getState();
            final HomeworkInfo.State homeworkState = homework.getState();

            if (thisState != homeworkState) {
                return (thisState == HomeworkInfo.State.InProgress ? -1 : 1);
            }

            final HomeworkInfo.Priority thisPriority = getPriority();
            final HomeworkInfo.Priority homeworkPriority = homework.getPriority();

            if (thisPriority != homeworkPriority) {
                return (thisPriority == HomeworkInfo.Priority.High ? -1 : 1);
            }
        }

        return result;
    }

}
