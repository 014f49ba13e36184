/*
 * A modal form that creates or edits one homework entry. Every picker (discipline, book, date,
 * photo) changes the single Homework held in mHomework, and update() then repaints all the form
 * fields from it. handleResult is the only exit path. On Save it validates the entry and calls
 * update() on the homework; on Delete it calls delete(); on Cancel it calls neither. In each case
 * it then notifies the listener, broadcasts a widget-refresh intent and dismisses. When no
 * homework is passed in, the constructor builds a blank one and picks a default date and
 * discipline from the view the activity is showing. Nested pickers are registered with the main
 * view's dismiss set.
 */
package ua.pelriRa.diary.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ua.pelriRa.diary.BooksManager;
import ua.pelriRa.diary.BooksManager.Book;
import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.HomeworkPhotoManager;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.Homework;
import ua.pelriRa.diary.core.Schedule;
import ua.pelriRa.diary.core.ScheduleRecord;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.core.types.HomeworkInfo.Priority;
import ua.pelriRa.diary.core.types.HomeworkInfo.State;
import ua.pelriRa.diary.core.types.HomeworkInfo.Type;
import ua.pelriRa.diary.ui.controls.SingleDialog;
import ua.pelriRa.diary.ui.dialogs.FileExplorerDialog;
import ua.pelriRa.diary.ui.dialogs.HomeworkChangeEditTypeDialog;
import ua.pelriRa.diary.ui.dialogs.HomeworkChangeEditTypeDialog.EditType;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Month;
import ua.pelriRa.diary.utils.Time;
import ua.pelriRa.diary.utils.Utils;

/**
 * Besides being the form, it receives results from the file explorer (book chosen from storage)
 * and from the add-or-edit choice shown when the next lesson already has homework.
 */
public class HomeworkEditDialog extends SingleDialog implements FileExplorerDialog.Listener, HomeworkChangeEditTypeDialog.HomeworkChangeEditTypeDialogResultListener {

    /**
     * Source of the schedule manager, database and main view that almost every method here reads.
     */
    private DiaryActivity mActivity;

    /**
     * May be null; handleResult checks it before reporting.
     */
    private Listener mListener;

    /**
     * Only Save and Delete reach the homework's update() or delete(); Cancel is only reported to
     * the listener.
     */
    public enum Result {
        Save,
        Delete,
        Cancel,
    }

    public interface Listener {
        void onTaskEditDialogResult(HomeworkEditDialog dialog, Result result);
    }

    /**
     * Created once per dialog and passed to Discipline.getBooks and Homework.setBook; update()
     * builds its own separate BooksManager instead.
     */
    private BooksManager mBooksManager;

    /**
     * Holds the path of a photo taken from this form; handleResult moves that path into the
     * homework on Save and then resets the manager's path to "".
     */
    private HomeworkPhotoManager mPhotoManager;

    /**
     * Thumbnail view, assigned in onCreate; it stays GONE while the homework has no photo path.
     */
    private ImageView mImageBitmap;

    /**
     * Opaque caller data; nothing in this class reads it.
     */
    private Object mTag;

    /**
     * Never null after the constructor; setTypeEdit can swap in a different instance, after which
     * every picker edits that one instead.
     */
    private Homework mHomework;

    /**
     * When true, dismiss() also finishes the activity, so closing the form with any result closes
     * the app screen opened from the widget.
     */
    private boolean mShowFromWidget = false;

    /**
     * @param activity         - DiaryActivity
     * @param listener         - listener of homework edit dialog
     * @param homework         - null if new homework should be added
     * @param homeworkPhotoMan - manager of photo for homework
     */
    public HomeworkEditDialog(DiaryActivity activity, Listener listener, Homework homework, HomeworkPhotoManager homeworkPhotoMan) {
        super(activity);
        mActivity = activity;
        mListener = listener;
        mBooksManager = new BooksManager(mActivity);
        mPhotoManager = homeworkPhotoMan;
        mHomework = homework;

        // create new homework for form edit
        if (mHomework == null) {
            // A -1 discipline or book id means "not chosen". update() shows placeholder labels for
            // it, and handleResult refuses to save while disciplineId is still -1.
            HomeworkInfo info = new HomeworkInfo();
            info.bookId = -1;
            info.disciplineId = -1;
            info.date = Calendar.getInstance(Locale.ENGLISH);
            info.comments = "";
            info.type = HomeworkInfo.Type.Lection;
            info.state = HomeworkInfo.State.InProgress;
            info.priority = HomeworkInfo.Priority.Normal;
            info.photoPath = "";
            mHomework = Homework.create(mActivity.getScheduleManager(), info);

            // Default date: in calendar view, or in task view in day mode, a selected day other
            // than today is used directly. Today, week mode and any other view fall back to
            // setCurrentLessonInfo, which targets the next lesson of the subject being taught
            // right now.
            View curView = mActivity.getMainView().getCurrentView();

            // if diary in calendar view mode
            if (curView instanceof CalendarView) {

                Calendar date = ((CalendarView) curView).getCurrentDate();

                // not current date
                if (!Utils.isDaysEqual(date, Calendar.getInstance(Locale.ENGLISH))) {

                    mHomework.setDate(date);
                    mHomework.update();

                } else {
                    setCurrentLessonInfo(date);
                }

                // task view mode
            } else if (curView instanceof TaskView) {

                // if not week mode
                if (!((TaskView) curView).isWeekMode()) {

                    // check day of year
                    if (!Utils.isDaysEqual(((TaskView) curView).getCurrentDate(),
                            Calendar.getInstance(Locale.ENGLISH))) {

                        mHomework.setDate(((TaskView) curView).getCurrentDate());
                        mHomework.update();

                    } else {
                        setCurrentLessonInfo(Calendar.getInstance(Locale.ENGLISH));
                    }

                } else {
                    setCurrentLessonInfo(Calendar.getInstance(Locale.ENGLISH));
                }
            } else {
                setCurrentLessonInfo(Calendar.getInstance(Locale.ENGLISH));
            }
        }
        setCanceledOnTouchOutside(false);
    }

    /**
     * Returns the first homework on the given day whose discipline id matches and whose comments
     * are non-empty; entries with empty comments are skipped, and null means none qualified.
     */
    private Homework findHomework(long id, Calendar nearestNextLessonCalendar) {

        List<Homework> homeworks = mActivity.getScheduleManager().getHomeworks(nearestNextLessonCalendar);

        for (Homework t : homeworks) {

            if (t.getObject().disciplineId == id) {

                if (!TextUtils.isEmpty(t.getComments())) {
                    return t;
                }
            }
        }
        return null;
    }

    public void setShowFromAppWidget(boolean b) {
        mShowFromWidget = b;
    }

    /**
     * Moves the form to the discipline's nearest upcoming lesson, counted from today at midnight.
     * Nothing changes if there is no discipline or no such lesson. If that lesson already has
     * homework with text, the user is asked instead, and the answer comes back through
     * setTypeEdit.
     */
    public void setToNextLessonIfCan(Calendar cur) {

        List<Calendar> nearestNextLesson = new ArrayList<Calendar>();

        // With no discipline the list stays empty, so the dereference of getDiscipline() below is
        // reached only when a discipline exists.
        if (mHomework.getDiscipline() != null) {
            nearestNextLesson = Utils.getNearestNextLesson(mActivity, mActivity.getScheduleManager(),
                    mActivity.getDatabase(), mHomework.getDiscipline(),

                    Utils.clearCalendarTime(Calendar.getInstance(Locale.ENGLISH)));
        }

        if (nearestNextLesson.size() >= 1) {

            Homework t = findHomework(mHomework.getDiscipline().getObject().id, nearestNextLesson.get(0));

            if (t == null) {
                setDateAndUpdate(nearestNextLesson.get(0));
            } else {

                Dialog d = new HomeworkChangeEditTypeDialog(getContext(),
                        this,

                        t);
                d.show();
                mActivity.getMainView().addDialogToDismissSet(d);
            }
        }
    }

    /**
     * Looks for the lesson in progress now, using today's schedule regardless of cur. Both ends
     * are inclusive, so at the exact minute a lesson ends it still counts. The first matching
     * record in schedule order wins. If nothing matches, the homework is left unchanged.
     */
    private void setCurrentLessonInfo(Calendar cur) {

        ScheduleRecord curLesson = null;

        Calendar date = Calendar.getInstance(Locale.ENGLISH);
        Time currentTime = new Time(date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE));
        int current = currentTime.getTime();

        List<ScheduleRecord> lessonsList = mActivity.getScheduleManager().getScheduleRecords(
                date, Day.get(date));

        for (ScheduleRecord r : lessonsList) {
            if (r.getLessonStart().getTime() <= current && current <= r.getLessonEnd().getTime()) {

                curLesson = r;
                break;
            }
        }

        // if a lesson is going on now
        if (curLesson != null) {

            List<Calendar> nearestNextLesson = new ArrayList<Calendar>();

            if (curLesson != null) {
                nearestNextLesson = Utils.getNearestNextLesson(mActivity, mActivity.getScheduleManager(),
                        mActivity.getDatabase(),
                        curLesson.getDiscipline(), cur);
            }

            // The lesson's discipline is applied only when a next lesson exists, together with its
            // first book if it has any. Otherwise the homework keeps the constructor's default
            // date and no discipline.
            Discipline discipline = curLesson.getDiscipline();
            List<Book> books = discipline.getBooks(mBooksManager);

            if (nearestNextLesson.size() >= 1) {

                mHomework.setDate(nearestNextLesson.get(0));
                mHomework.setDiscipline(discipline);

                if (!books.isEmpty()) {
                    mHomework.setBook(mBooksManager, books.get(0));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after the constructor, so outside touches are enabled again here; they go through
        // the overridden cancel().
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before setBook(), because setBook may call update(), which looks
        // up the form's views.
        setContentView(R.layout.homework_edit_dialog);

        setBook();

        mImageBitmap = (ImageView) findViewById(R.id.camera_item);

        // if photo exists
        if (TextUtils.isEmpty(mHomework.getPhotoPath())) {
            mImageBitmap.setVisibility(View.GONE);
        } else {
            mPhotoManager.setPictureBitmap(mImageBitmap, mHomework.getPhotoPath(), mActivity.getMainView());
            mImageBitmap.setVisibility(View.VISIBLE);
        }

        mImageBitmap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openPhoto();
            }
        });

        View camera = findViewById(R.id.camera);
        camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });

        View delete = findViewById(R.id.homework_edit_dialog_delete);
        TextView title = (TextView) findViewById(R.id.homework_edit_dialog_title);

        // if new homework
        if (mHomework.getObject().id == -1) {

            delete.setVisibility(View.GONE);
            title.setText(mActivity.getString(R.string.homework_edit_dialog_add_title));

        } else {

            delete.setVisibility(View.VISIBLE);
            title.setText(mActivity.getString(R.string.homework_edit_dialog_edit_title));
        }

        findViewById(R.id.homework_edit_dialog_save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleResult(Result.Save);
            }
        });

        findViewById(R.id.homework_edit_dialog_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // refresh() is called on the homework before reporting Cancel, the same sequence
                // cancel() uses.
                mHomework.refresh();
                handleResult(Result.Cancel);
            }
        });

        findViewById(R.id.homework_edit_dialog_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleResult(Result.Delete);
            }
        });

        findViewById(R.id.homework_edit_dialog_set_discipline).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onDisciplineClick();
            }
        });

        findViewById(R.id.homework_edit_dialog_set_date).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onDateClick();
            }
        });

        findViewById(R.id.homework_edit_dialog_set_book).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBookClick();
            }
        });
        update();
    }

    /**
     * Overridden so that back-press and outside-touch cancellation go through the same
     * refresh-and-report path as the Cancel button, instead of closing silently.
     */
    @Override
    public void cancel() {
        mHomework.refresh();
        handleResult(Result.Cancel);
    }

    /**
     * handleResult ends by calling dismiss(), so this check covers every result.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if (mShowFromWidget) {
            mActivity.finish();
        }
    }

    public Homework getHomework() {
        return mHomework;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public HomeworkPhotoManager getPhotoManager() {
        return mPhotoManager;
    }

    /**
     * if discipline has only 1 book - so show it and initialize at homework edit form
     */
    private void setBook() {

        if (mHomework.getDiscipline() != null &&

                mHomework.getDiscipline().getBooks(mBooksManager).size() == 1) {

            Book book = mHomework.getDiscipline().getBooks(mBooksManager).get(0);
            mHomework.setBook(mBooksManager, book);
            update();
        }
    }

    /**
     * Rebuilds every field from mHomework. Any text typed but not yet copied into mHomework is
     * overwritten, which is why onDisciplineClick, onBookClick and menuDates call saveComments()
     * first.
     */
    private void update() {

        TextView target = (TextView) findViewById(R.id.homework_edit_dialog_discipline);

        // if have discipline info
        if (mHomework.getObject().disciplineId != -1 &&

                mHomework.getDiscipline() != null &&

                !TextUtils.isEmpty(mHomework.getDiscipline().getName())) {

            target.setText(mHomework.getDiscipline().getName());

            // else (or if discipline not found)
        } else {
            target.setText(mActivity.getString(R.string.homework_edit_dialog_discipline));
        }

        target = (TextView) findViewById(R.id.homework_edit_dialog_book);

        BooksManager books = new BooksManager(mActivity);

        // The book label uses "title author" when either is present, with a null part replaced by
        // "". For example, title "Algebra" with a null author shows "Algebra " with a trailing
        // space. If both are empty, the label falls back to the file name of the book's path, and
        // then to the placeholder.
        Book book = mHomework.getBook(books);

        if (book != null) {

            String bookAuthor = book.getAuthor();
            String title = book.getTitle();

            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(bookAuthor)) {

                target.setText((title == null ? "" : title) + " " + (bookAuthor == null ? "" : bookAuthor));

            } else {

                String path = book.getAbsolutePath();

                if (!TextUtils.isEmpty(path)) {
                    target.setText(new File(path).getName());
                } else {
                    target.setText(mActivity.getString(R.string.homework_edit_dialog_book));
                }
            }

            // if no book
        } else {
            target.setText(mActivity.getString(R.string.homework_edit_dialog_book));
        }

        CheckBox priority = (CheckBox) findViewById(R.id.homework_edit_dialog_priority);
        // The checkbox is checked only for High; any other priority shows unchecked.
        priority.setChecked(mHomework.getPriority() == Priority.High);

        target = (TextView) findViewById(R.id.homework_edit_dialog_task);
        target.setText(mHomework.getComments());

        // update date
        Calendar date = mHomework.getDate();

        // if not near next date with lessons
        String text = String.format("%d %s, %d",
                date.get(Calendar.DAY_OF_MONTH),
                Month.get(date).toString(mActivity.getResources()),
                date.get(Calendar.YEAR));

        List<Calendar> nearestNextLesson = new ArrayList<Calendar>();

        if (mHomework.getDiscipline() != null) {

            nearestNextLesson = Utils.getNearestNextLesson(mActivity, mActivity.getScheduleManager(),
                    mActivity.getDatabase(),
                    mHomework.getDiscipline(),

                    Utils.clearCalendarTime(Calendar.getInstance(Locale.ENGLISH)));
        }

        // Calendar.equals compares the exact instant and the calendar settings, so the homework
        // date must match a lesson calendar exactly. A different time of day keeps the formatted
        // date text.
        if (nearestNextLesson.size() > 0) {

            if (mHomework.getDate().equals(nearestNextLesson.get(0))) {
                text = mActivity.getString(R.string.homework_edit_dialog_next_lesson);

            } else if (nearestNextLesson.size() > 1) {
                if (mHomework.getDate().equals(nearestNextLesson.get(1))) {
                    text = mActivity.getString(R.string.homework_edit_dialog_through_one_lesson);
                }
            }
        }
        target = (TextView) findViewById(R.id.homework_edit_dialog_date);
        target.setText(text);
        // Sent on every repaint, so the home-screen widget refreshes even before the homework is
        // saved.
        Intent updateWidgetIntent = new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT");
        getContext().sendBroadcast(updateWidgetIntent);
    }

    /**
     * Compares disciplines by object id, not by reference; it is a linear scan used to drop
     * repeats from the day's lesson list.
     */
    private boolean haveDisciplines(ArrayList<Discipline> allDisciplines, Discipline y) {

        for (Discipline t : allDisciplines) {

            if (t.getObject().id == y.getObject().id) {
                return true;
            }
        }
        return false;
    }

    private void takePhoto() {
        // The photo path that Save picks up is read later from mPhotoManager.getFilePath().
        Utils.photo(mActivity, mPhotoManager);
    }

    public ImageView getImage() {
        return mImageBitmap;
    }

    private void openPhoto() {

        // Does nothing while the homework has no photo path.
        if (!TextUtils.isEmpty(mHomework.getPhotoPath())) {
            Utils.openFile(mHomework.getPhotoPath(), R.string.homework_photo_is_not_exists, mActivity);
        }
    }

    /**
     * Offers the disciplines scheduled on the homework's date. A holiday is checked first, then a
     * non-working day; each shows an attention dialog instead of the list.
     */
    private void onDisciplineClick() {

        saveComments();

        if (mActivity.getDatabase().getHoliday(mHomework.getDate()) != null) {

            Dialog alertDialog = Utils.showSimpleAttentionDialog(mActivity, mActivity.getMainView(),

                    R.string.homework_edit_dialog_error_holiday_date);

            mActivity.getMainView().addDialogToDismissSet(alertDialog);

            // if not working day
        } else if (!Utils.isWorkingDay(mActivity, mHomework.getDate())) {

            Dialog alertDialog = Utils.showSimpleAttentionDialog(mActivity, mActivity.getMainView(),

                    R.string.homework_edit_dialog_not_working_day_error);

            mActivity.getMainView().addDialogToDismissSet(alertDialog);

        } else {

            List<ScheduleRecord> list = mActivity.getScheduleManager().getScheduleRecords(
                    mHomework.getDate(), Day.get(mHomework.getDate()));

            final ArrayList<Discipline> disciplines = new ArrayList<Discipline>();

            // Keeps schedule order and the first occurrence of each visible discipline. For
            // example, lessons A, B, A give the list [A, B].
            for (ScheduleRecord lesson : list) {

                Discipline y = lesson.getDiscipline();

                if (y.isVisible() && !haveDisciplines(disciplines, y)) {
                    disciplines.add(y);
                }
            }

            if (disciplines.isEmpty()) {

                Dialog alertDialog = Utils.showMessageDialog(
                        mActivity,
                        mActivity.getMainView(),
                        R.string.schedule_edit_dialog_attention,
                        R.string.schedule_edit_dialog_no_disciplines);

                mActivity.getMainView().addDialogToDismissSet(alertDialog);

            } else {

                final String[] array = new String[disciplines.size()];

                for (int i = 0; i < array.length; i++) {
                    array[i] = disciplines.get(i).getName();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.homework_edit_dialog_discipline);

                builder.setItems(array, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {

                        mHomework.setDiscipline(disciplines.get(item));

                        List<Book> books = disciplines.get(item).getBooks(mBooksManager);

                        // if only 1 book was set
                        if (books.size() == 1) {
                            Book book = books.get(0);

                            mHomework.setBook(mBooksManager, book);

                            // not only 1 book was set
                        } else {
                            mHomework.getObject().bookId = -1;
                        }

                        update();

                        dialog.dismiss();
                        // The picker is removed from the dismiss set here because it is closed by
                        // hand.
                        mActivity.getMainView().removeDialogFromDismissSet((Dialog) dialog);
                    }
                });

                Dialog alert = builder.create();

                alert.show();

                mActivity.getMainView().addDialogToDismissSet(alert);
            }
        }
    }

    /**
     * Requires a discipline; without one it only shows a short message.
     */
    private void onBookClick() {
        saveComments();

        final Discipline discipline = mHomework.getDiscipline();

        if (discipline == null) {
            mActivity.showQuickMessage(R.string.homework_edit_dialog_error_no_discipline);
        } else {

            final List<Book> books = discipline.getBooks(mBooksManager);

            // One extra slot holds the "choose from storage" entry at the end. For example, two
            // books give an array of three, and item 2 opens the file explorer.
            final String[] array = new String[books.size() + 1];

            for (int i = 0; i < books.size(); i++) {

                String title = books.get(i).getTitle();

                if (!TextUtils.isEmpty(title)) {
                    array[i] = title;
                } else {
                    // Untitled books are listed by the file name of their path.
                    array[i] = new File(books.get(i).getAbsolutePath()).getName();
                }
            }
            array[books.size()] = mActivity.getString(R.string.homework_edit_dialog_chose_from_sd);

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.homework_edit_dialog_book);

            builder.setItems(array, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    // The explorer reports later through onAddBookDialogResult or
                    // onAddBookPathDialogResult. The update() that follows immediately only
                    // repaints the current state.
                    if (item == array.length - 1) {
                        new FileExplorerDialog(mActivity, HomeworkEditDialog.this, mActivity.getMainView()).show();
                    } else {
                        mHomework.setBook(mBooksManager, books.get(item));
                    }

                    update();
                    dialog.dismiss();
                }
            });

            Dialog alert = builder.create();

            alert.show();
            mActivity.getMainView().addDialogToDismissSet(alert);
        }
    }

    /**
     * Upcoming lessons are counted from today at midnight. With no discipline, or no upcoming
     * lesson, the free date picker opens directly; otherwise a short menu of relative choices is
     * shown.
     */
    private void onDateClick() {

        ArrayList<Calendar> nearestNextLesson = new ArrayList<Calendar>();

        if (mHomework.getDiscipline() != null) {
            nearestNextLesson = Utils.getNearestNextLesson(mActivity, mActivity.getScheduleManager(),
                    mActivity.getDatabase(),
                    mHomework.getDiscipline(),
                    Utils.clearCalendarTime(Calendar.getInstance(Locale.ENGLISH)));
        }

        // show date set
        if (nearestNextLesson.size() < 1) {

            setUserDate();

            // show context menu with current lesson and user date dedicated
        } else {

            menuDates(nearestNextLesson);
        }
    }

    /**
     * Menu layout: one lesson gives [next lesson, pick date]; two or more give [next lesson,
     * through one lesson, pick date]. In the one-lesson case item 1 therefore means "pick date",
     * which the click handler checks by list size.
     */
    private void menuDates(final ArrayList<Calendar> nearestLessonOut) {

        saveComments();

        List<Calendar> nearestNextLesson = nearestLessonOut;

        if (nearestNextLesson.size() >= 1) {

            // next lesson and user date
            final String[] array = new String[nearestNextLesson.size() > 1 ? 3 : 2];

            // next lesson
            array[0] = mActivity.getString(R.string.homework_edit_dialog_next_lesson);

            if (nearestNextLesson.size() > 1) {

                array[1] = mActivity.getString(R.string.homework_edit_dialog_through_one_lesson);
                array[2] = mActivity.getString(R.string.homework_edit_dialog_set_lesson);

            } else {
                array[1] = mActivity.getString(R.string.homework_edit_dialog_set_lesson);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.homework_edit_dialog_date);

            builder.setItems(array, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int item) {

                    if (item == 0) {
                        setDateAndUpdate(nearestLessonOut.get(0));

                    } else if (item == 1) {

                        if (nearestLessonOut.size() > 1) {
                            setDateAndUpdate(nearestLessonOut.get(1));

                        } else {
                            setUserDate();
                        }
                    } else {
                        setUserDate();
                    }
                }
            });
            Dialog alert = builder.create();
            alert.show();
            mActivity.getMainView().addDialogToDismissSet(alert);
        }
    }

    /**
     * Copies the instant into a fresh Calendar so the homework does not share the instance held in
     * the lesson list.
     */
    private void setDateAndUpdate(Calendar nearestNextLesson) {
        Calendar date = Calendar.getInstance(Locale.ENGLISH);
        date.setTimeInMillis(nearestNextLesson.getTimeInMillis());
        mHomework.setDate(date);
        update();
    }

    private void setUserDate() {

        // The picker opens on the homework's current date, and setCancelable(false) keeps it open
        // until a date is set.
        Calendar date = Calendar.getInstance(Locale.ENGLISH);
        date.setTimeInMillis(mHomework.getDate().getTimeInMillis());

        DatePickerDialog datePicker = new DatePickerDialog(
                mActivity, new OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // Starts from now and replaces year, month and day; the picker's month is
                // zero-based, as Calendar.MONTH expects. The time of day is passed through
                // Utils.clearCalendarTime before storing.
                Calendar date = Calendar.getInstance(Locale.ENGLISH);
                date.set(Calendar.YEAR, year);
                date.set(Calendar.MONTH, monthOfYear);
                date.set(Calendar.DATE, dayOfMonth);

                List<ScheduleRecord> lessonsList = mActivity.getScheduleManager().getScheduleRecords(date, Day.get(date));

                // Valid only if some lesson that day has the homework's discipline. Otherwise
                // discipline and book are reset to -1, so the user must choose a discipline taught
                // on the new day.
                boolean dateValidate = false;

                for (ScheduleRecord r : lessonsList) {

                    if (r.getObject().disciplineId == mHomework.getObject().disciplineId) {
                        dateValidate = true;
                        break;
                    }
                }

                if (dateValidate) {
                    mHomework.setDate(Utils.clearCalendarTime(date));
                    update();
                } else {
                    mHomework.setDate(Utils.clearCalendarTime(date));
                    mHomework.getObject().disciplineId = -1;
                    mHomework.getObject().bookId = -1;
                    update();
                }
            }

        },

                date.get(Calendar.YEAR),
                date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH));

        datePicker.setCancelable(false);
        datePicker.setTitle(mActivity.getString(R.string.homework_edit_dialog_date));

        datePicker.show();

        ((MainTabletView) mActivity.getMainView()).addDialogToDismissSet(datePicker);
    }

    /**
     * Validates the date for Save and shows an attention dialog on each failure. It needs
     * mHomework.getDiscipline() non-null; handleResult ensures this by rejecting disciplineId -1
     * first.
     */
    private boolean checkDate(Calendar date) {

        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(date.getTimeInMillis());
        Utils.clearCalendarTime(calendar);

        // find schedule for specified date
        Schedule schedule = mActivity.getScheduleManager().getSchedule(calendar);
        List<ScheduleRecord> list = schedule.getRecords(calendar);

        // find discipline in schedule
        for (ScheduleRecord lesson : list) {

            if (lesson.getDiscipline().getObject().id == mHomework.getDiscipline().getObject().id) {

                calendar.set(Calendar.HOUR_OF_DAY, lesson.getLessonEnd().getHour());
                calendar.set(Calendar.MINUTE, lesson.getLessonEnd().getMinute());
                break;
            }
        }

        // if date is in the past
        if (calendar.getTime().getTime() < Calendar.getInstance(Locale.ENGLISH).getTime().getTime()) {

            Dialog alertDialog = Utils.showSimpleAttentionDialog(mActivity, mActivity.getMainView(),

                    R.string.homework_edit_dialog_error_invalid_date);

            mActivity.getMainView().addDialogToDismissSet(alertDialog);
            return false;

            // if holiday this day
        } else if (mActivity.getScheduleManager().getHoliday(date).getObject() != null) {

            Dialog alertDialog = Utils.showSimpleAttentionDialog(mActivity, mActivity.getMainView(),

                    R.string.homework_edit_dialog_error_holiday_date);

            mActivity.getMainView().addDialogToDismissSet(alertDialog);
            return false;

            // if not working day
        } else if (!Utils.isWorkingDay(mActivity, mHomework.getDate())) {

            Dialog alertDialog = Utils.showSimpleAttentionDialog(mActivity, mActivity.getMainView(),

                    R.string.homework_edit_dialog_not_working_day_error);

            mActivity.getMainView().addDialogToDismissSet(alertDialog);
            return false;
        }
        return true;
    }

    /**
     * Validation order on Save: discipline, then date, then comment text. Any failure returns
     * early and leaves the dialog open, with no save, report or dismiss.
     */
    private void handleResult(Result result) {

        // if should add/edit task
        if (result == Result.Save) {

            // if empty discipline
            if (mHomework.getObject().disciplineId == -1) {
                mActivity.showQuickMessage(R.string.homework_edit_dialog_error_no_discipline);
                return;
            }

            // if user enter invalid date
            if (!checkDate(mHomework.getDate())) {
                return;
            }

            TextView tv = (EditText) findViewById(R.id.homework_edit_dialog_task);

            String shouldContainCommentText = tv.getText().toString().trim();

            // if user enter discipline but not comment's
            if (TextUtils.isEmpty(shouldContainCommentText.replaceAll("\\s*\\n*", ""))) {
                mActivity.showQuickMessage(R.string.homework_edit_dialog_error_no_comments);
                return;

                // has discipline and comment's
            } else {

                // A photo taken during this session replaces the stored path. The manager is then
                // reset to "" so the next form does not reuse the path.
                if (!TextUtils.isEmpty(mPhotoManager.getFilePath())) {

                    mHomework.setPhotoPath(mPhotoManager.getFilePath());
                    mPhotoManager.setFilePath("");
                }

                mHomework.setComments(shouldContainCommentText);
            }

            CheckBox priority = (CheckBox) findViewById(R.id.homework_edit_dialog_priority);

            // if checked
            if (priority.isChecked()) {
                mHomework.setPriority(Priority.High);
            } else {
                mHomework.setPriority(Priority.Normal);
            }
        }

        // Cancel has no case here and persists nothing.
        switch (result) {
            case Save:
                mHomework.update();
                break;
            case Delete:
                mHomework.delete();
                break;
        }

        if (mListener != null) {
            mListener.onTaskEditDialogResult(this, result);
        }

        Intent updateWidgetIntent = new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT");
        getContext().sendBroadcast(updateWidgetIntent);

        dismiss();
    }

    /**
     * Copies the raw, untrimmed text and the priority checkbox into mHomework so the next update()
     * repaint does not lose them; trimming happens only on Save.
     */
    private void saveComments() {
        CheckBox priorityView = (CheckBox) findViewById(R.id.homework_edit_dialog_priority);

        mHomework.setPriority(priorityView.isChecked() ? Priority.High : Priority.Normal);

        EditText taskView = (EditText) findViewById(R.id.homework_edit_dialog_task);

        String comments = taskView.getText().toString();
        mHomework.setComments(comments);
    }

    @Override
    public void onAddBookDialogResult(FileExplorerDialog.Result resultDialog, Book book) {

        // Only an Ok result changes the book; any other result leaves the form untouched.
        if (resultDialog == FileExplorerDialog.Result.Ok) {

            mHomework.setBook(mBooksManager, book);
            update();
        }
    }

    @Override
    public void onAddBookPathDialogResult(FileExplorerDialog.Result state, String path) {

        // The result state is not checked here; any path delivered is wrapped in a new Book and
        // applied.
        mHomework.setBook(mBooksManager, new Book(path, mActivity));
        update();
    }

    public HomeworkPhotoManager getHomeworkPhotoManager() {
        return mPhotoManager;
    }

    /**
     * Builds the fields for a fresh homework on another homework's discipline and date. The date
     * is cloned so the two entries do not share one Calendar.
     */
    protected HomeworkInfo getHomeworkInfo(long disciplineId, Calendar date) {

        HomeworkInfo homeworkInfoOut = new HomeworkInfo();
        homeworkInfoOut.disciplineId = disciplineId;
        homeworkInfoOut.date = (Calendar) date.clone();
        homeworkInfoOut.state = State.InProgress;
        homeworkInfoOut.priority = Priority.Normal;
        homeworkInfoOut.comments = "";
        homeworkInfoOut.type = Type.Lection;

        return homeworkInfoOut;
    }

    @Override
    public void setTypeEdit(DialogInterface dialog, EditType typeEdit, Homework taskInfo) {

        // ADD starts a new entry for the same discipline and date. EDIT switches the form to the
        // existing homework, so a later Save updates that one. In both cases update() repaints the
        // form, including its comment text.
        switch (typeEdit) {
            case ADD:
                mHomework = Homework.create(mActivity.getScheduleManager(),
                        getHomeworkInfo(taskInfo.getDiscipline().getObject().id, taskInfo.getDate()));
                break;
            case EDIT:
                mHomework = taskInfo;
                break;
            default:
                throw new IllegalStateException("in HomeworkChangeEditTypeDialog only 2 buttons");
        }
        update();
    }
}
