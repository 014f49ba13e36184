/*
 * Static helpers for the diary screens. They format dates, week ranges and holiday labels; build
 * and show standard dialogs; move Calendars to day or week boundaries; build and convert mark
 * scales; pack id lists into text and back; convert between dp, sp and pixels; and start the
 * camera or a viewer for a file. Several helpers read the working-day mask and first day of week
 * from Preferences on every call. The title builders copy the Calendar they are given, while
 * moveToFirstDayOfWeek, clearCalendarTime, setTime and setMarkTextForRecord change the one passed
 * in. Each dialog helper shows its dialog before returning it.
 */
package ua.pelriRa.diary.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

import ua.pelriRa.diary.BooksManager;
import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.HomeworkPhotoManager;
import ua.pelriRa.diary.MainView;
import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.Holiday;
import ua.pelriRa.diary.core.Mark;
import ua.pelriRa.diary.core.Schedule;
import ua.pelriRa.diary.core.ScheduleManager;
import ua.pelriRa.diary.core.ScheduleRecord;
import ua.pelriRa.diary.core.StudyPeriod;
import ua.pelriRa.diary.core.types.BellInfo;
import ua.pelriRa.diary.core.types.MarkType;
import ua.pelriRa.diary.core.types.MimeTypeParser;
import ua.pelriRa.diary.core.types.MimeTypes;
import ua.pelriRa.diary.core.types.ScheduleInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordType;
import ua.pelriRa.diary.database.Database;
import ua.pelriRa.diary.ui.dialogs.mobile.TextViewDialog;

/**
 * Has no fields, so calls share no state of their own; any shared data comes from Preferences, the
 * managers or the Database passed in.
 */
public class Utils {

    public static String getStringForDate(Context context, Calendar date) {
        // Day is zero-padded to two digits and year to four, with the month name from resources
        // between them, so the fifth day gives "05 <month> <year>".
        String month = Month.get(date).toString(context.getResources());
        return String.format("%02d %s %04d", date.get(Calendar.DAY_OF_MONTH), month, date.get(Calendar.YEAR));
    }

    public static String getDetailTitle(Context context, Calendar date) {
        return getScheduleTitle(context, date, true);
    }

    /**
     * Builds the label for the week that contains date. The week start comes from preferences and
     * the week runs seven days from it. Tablets get the long range wrapped as "/ ... /", and
     * phones get the compact numeric range.
     */
    public static String getScheduleTitle(Context context, Calendar date, boolean isTablet) {
        Preferences preferences = new Preferences(context);

        // Works on a copy, so the caller's date is not moved. The locale only picks the Calendar
        // type, because the week start is found by walking back day by day rather than from the
        // locale's first day.
        Calendar firstWeekDay = Calendar.getInstance(Locale.ENGLISH);
        firstWeekDay.setTimeInMillis(date.getTimeInMillis());
        moveToFirstDayOfWeek(firstWeekDay, preferences.getStartDay());

        Calendar lastWeekDay = Calendar.getInstance(Locale.ENGLISH);
        lastWeekDay.setTimeInMillis(firstWeekDay.getTimeInMillis());
        // The last day is six days after the first, so a week starting on day 8 of a month ends on
        // day 14.
        lastWeekDay.add(Calendar.DAY_OF_YEAR, Defines.DAYS_IN_WEEK - 1);

        return new StringBuilder().append(isTablet ? "/ " : "").append(isTablet
                ? getRangeOfDates(context.getResources(), firstWeekDay, lastWeekDay)
                : getRangeOfDatesMobile(firstWeekDay, lastWeekDay)). append(isTablet ? " /" : "").toString();
    }

    public static String getScheduleTitleMobile(Context context, Calendar date) {
        return getScheduleTitle(context, date, false);
    }

    public static String getHolidayTitleForDay(DiaryActivity activity, Calendar date) {
        // The holiday returned here must not be null, because only its wrapped object is tested; a
        // day with no holiday yields an empty string instead of "()".
        Holiday holiday = activity.getScheduleManager().getHoliday(date);
        String holidayInfo = "";
        if (holiday.getObject() != null) {
            holidayInfo = "(" + holiday.getInfo() + ")";
        }
        return holidayInfo;
    }

    /**
     * Lists every holiday that overlaps the seven days beginning at start, such as "(A, B)" for
     * two holidays. start is not aligned to the week start first, so callers pass the first day
     * themselves.
     */
    public static String getHolidayTitle(DiaryActivity activity, Calendar start) {
        Calendar end = Calendar.getInstance(Locale.ENGLISH);
        end.setTimeInMillis(start.getTimeInMillis());
        end.add(Calendar.DAY_OF_YEAR, Defines.DAYS_IN_WEEK - 1);
        List<Holiday> holidays = activity.getScheduleManager().getHolidays(start, end);
        String s;
        if (holidays.isEmpty()) {
            s = "";
        } else {
            StringBuilder holidaysTitle = new StringBuilder();
            holidaysTitle.append('(');
            for (Holiday holiday : holidays) {
                // The builder already holds '(' (length 1), so a separator is added only once an
                // entry has been written.
                if (holidaysTitle.length() > 1) {
                    holidaysTitle.append(", ");
                }
                holidaysTitle.append(holiday.getInfo());
            }
            holidaysTitle.append(')');
            s = holidaysTitle.toString();
        }
        return s;
    }

    public static String getWeekNumber(ScheduleManager manager, Context context, Calendar date) {
        Schedule schedule = manager.getSchedule(date);
        // For multi-week schedules the cycle week number is treated as zero-based, so a result of
        // 1 is shown as "2 <week number label>". A missing schedule or a one-week schedule gets
        // the plain week label.
        return schedule != null && schedule.getType() != ScheduleInfo.Type.OneWeek
                ? String.format("%d %s", schedule.getCycleWeekNumber(date) + 1, context.getResources().getString(R.string.schedule_week_number))
                : context.getResources().getString(R.string.schedule_week);
    }

    /**
     * Shows a titled message with a single OK button and returns the dialog already on screen.
     * mainview may be null.
     */
    public static Dialog showMessageDialog(Context context, MainView mainview, int titleId, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.option_backup_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a MainView, the dialog is handed to removeDialogFromDismissSet so that
                // view's own bookkeeping sees it; without one it is dismissed directly.
                if (mainview != null) {
                    mainview.removeDialogFromDismissSet((Dialog) dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.setCancelable(true);
        Dialog d = builder.create();
        d.show();
        return d;
    }

    /**
     * Same as the titled variant but with no title; the OK handler has the same null check.
     */
    public static Dialog showMessageDialog(Context context, MainView mainview, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.option_backup_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mainview != null) {
                    mainview.removeDialogFromDismissSet((Dialog) dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.setCancelable(true);
        Dialog d = builder.create();
        d.show();
        return d;
    }

    /**
     * The OK handler calls mainView directly, so a non-null MainView is required here, unlike
     * showMessageDialog.
     */
    public static Dialog showTextDialog(CharSequence title, CharSequence msg, Context context, MainView mainView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mainView.removeDialogFromDismissSet((Dialog) dialog);
            }
        });

        builder.setCancelable(true);
        Dialog ret = builder.create();
        ret.show();
        return ret;
    }

    /**
     * Builds the same dialog as showTextDialog, and it also needs a non-null MainView.
     */
    public static Dialog showTextDialogMobile(CharSequence title, CharSequence msg, Context context, MainView mainView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mainView.removeDialogFromDismissSet((Dialog) dialog);
                }
        });

        builder.setCancelable(true);
        Dialog ret = builder.create();
        ret.show();
        return ret;
    }

    /**
     * A title-only dialog whose OK button goes through mainView. It keeps the builder's default
     * cancelable setting, since setCancelable is not called.
     */
    public static Dialog showSimpleAttentionDialog(Context context, final MainView mainView, int titleId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mainView.removeDialogFromDismissSet((Dialog) dialog);
            }
        });
        Dialog d = builder.create();
        d.show();
        return d;
    }

    /**
     * Resolves both string ids first and then uses the string overload that has no Cancel
     * callback.
     */
    public static Dialog showAttentionDialog(Context context,
                                             int titleId, int messageId,
                                             DialogInterface.OnClickListener onOkClick) {
        String title = context.getString(titleId);
        String message = context.getString(messageId);
        return showAttentionDialog(context, title, message, onOkClick);
    }

    /**
     * Returns nothing, although the string overload it calls returns the shown dialog.
     */
    public static void showAttentionDialog(Context context,
                                             int titleId, int messageId,
                                             DialogInterface.OnClickListener onOkClick, DialogInterface.OnClickListener onOkCancel) {
        String title = context.getString(titleId);
        String message = context.getString(messageId);
        showAttentionDialog(context, title, message, onOkClick, onOkCancel);
    }

    /**
     * OK and Cancel buttons take caller listeners. AlertDialog closes the dialog after either
     * button, so a null listener still closes it and just runs no callback.
     */
    public static Dialog showAttentionDialog(Context context,
                                             String title, String message,
                                             DialogInterface.OnClickListener onOkClick, DialogInterface.OnClickListener onOkCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.option_backup_dialog_ok, onOkClick);
        builder.setNegativeButton(R.string.option_backup_dialog_cancel, onOkCancel);
        builder.setCancelable(true);
        Dialog d = builder.create();
        d.show();
        return d;
    }

    public static Dialog showAttentionDialog(Context context,
                                             String title, String message,
                                             DialogInterface.OnClickListener onOkClick) {
        // The Cancel button is shown but wired to no listener.
        return showAttentionDialog(context, title, message, onOkClick, null);
    }

    /**
     * Uses the app's own dialog with OK and Cancel labels; a single View click listener is handed
     * to it, so that listener receives the clicks rather than DialogInterface callbacks.
     */
    public static Dialog showAttentionDialogMobile(Context context, int titleId, int messageId,
                                                   View.OnClickListener onButtonClick) {
        TextViewDialog dialog = new TextViewDialog(context, titleId, messageId,
                R.string.option_backup_dialog_ok, R.string.option_backup_dialog_cancel);
        dialog.setOnButtonClick(onButtonClick);
        dialog.show();
        return dialog;
    }

    /**
     * Compares only year and day of year in each Calendar's own time zone, so any two times on the
     * same date match. Unlike isSameCalendarDay, it ignores the era.
     */
    public static boolean isDaysEqual(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Picks the shortest form. For the same month it gives "8 - 14 <month>, <year>". Across months
     * it gives "29 <month> - 4 <month>, <year>". Across years both years are printed.
     */
    public static String getRangeOfDates(Resources res, Calendar from, Calendar to) {
        int fromYear = from.get(Calendar.YEAR);
        int toYear = to.get(Calendar.YEAR);
        int fromDay = from.get(Calendar.DAY_OF_MONTH);
        int toDay = to.get(Calendar.DAY_OF_MONTH);

        String fromMonth = Month.get(from).toString(res);
        String toMonth = Month.get(to).toString(res);
        return fromYear == toYear
                ? from.get(Calendar.MONTH) == to.get(Calendar.MONTH)
                ? String.format("%d - %d %s, %d", fromDay, toDay, toMonth, toYear)
                : String.format("%d %s - %d %s, %d", fromDay, fromMonth, toDay, toMonth, toYear)
                : String.format("%d %s, %d - %d %s, %d", fromDay, fromMonth, fromYear, toDay, toMonth, toYear);
    }

    /**
     * Numeric phone form. Within one month it gives "08-14.01", and across months "29.01-04.02".
     * The +1 turns Month's value into the printed month number. Only the months are compared, not
     * the years.
     */
    public static String getRangeOfDatesMobile(Calendar from, Calendar to) {
        int fromDay = from.get(Calendar.DAY_OF_MONTH);
        int toDay = to.get(Calendar.DAY_OF_MONTH);

        int fromMonth = Month.get(from).get() + 1;
        int toMonth = Month.get(to).get() + 1;
        return from.get(Calendar.MONTH) == to.get(Calendar.MONTH)
                ? String.format("%02d-%02d.%02d", fromDay, toDay, toMonth)
                : String.format("%02d.%02d-%02d.%02d", fromDay, fromMonth, toDay, toMonth);
    }

    /**
     * Like getRangeOfDates but with no year and with two-digit days, for example "08-14 <month>".
     */
    public static String getRangeForWeek(Resources res, Calendar from, Calendar to) {

        int fromDay = from.get(Calendar.DAY_OF_MONTH);
        int toDay = to.get(Calendar.DAY_OF_MONTH);
        return from.get(Calendar.MONTH) == to.get(Calendar.MONTH)
                ? String.format("%02d-%02d %s", fromDay, toDay, Month.get(to).toString(res))
                : String.format("%02d %s -%02d %s", fromDay, Month.get(from).toString(res), toDay, Month.get(to).toString(res));
    }

    /**
     * Changes date in place. It drops the time of day, then steps back one day at a time until the
     * weekday matches, so it takes at most six steps and returns the same object. If date already
     * falls on the first day, only the time is cleared.
     */
    public static Calendar moveToFirstDayOfWeek(Calendar date, Day firstDayOfWeek) {
        clearCalendarTime(date);
        int dayOfWeek = firstDayOfWeek.getCalendarDay();
        while (date.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
            date.add(Calendar.DAY_OF_YEAR, -1);
        }
        return date;
    }

    /**
     * Changes date in place and keeps its date and time zone. HOUR_OF_DAY is used so the result is
     * midnight whatever the AM/PM field holds.
     */
    public static Calendar clearCalendarTime(Calendar date) {
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    /**
     * Seconds and milliseconds are left untouched, so callers clear them first when an exact
     * instant is needed.
     */
    public static Calendar setTime(Calendar date, int hour, int minute) {
        date.set(Calendar.HOUR_OF_DAY, hour);
        date.set(Calendar.MINUTE, minute);
        return date;
    }

    /**
     * Changes the caller's date. It switches date to GMT, clears the time and sets it to the
     * lesson's start, then looks up a mark by that instant, the discipline id and the record type.
     * Because the fields are recomputed in GMT, the date kept is the GMT date of the original
     * instant.
     */
    public static void setMarkTextForRecord(ScheduleRecord record, Calendar date, TextView tv, DiaryActivity activity) {
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        clearCalendarTime(date);

        setTime(date, record.getLessonStart().getHour(), record.getLessonStart().getMinute());

        Mark mark = activity.getScheduleManager().getMark(
                date, record.getDiscipline().getObject().id, record.getType());

        // The mark view is hidden when no mark exists, so rows without a mark take no space.
        if (mark != null) {
            tv.setVisibility(View.VISIBLE);
            tv.setTypeface(CustomTypeface.Instance(activity).getRobotoLight());
            tv.setText(mark.getString(activity));
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Also compares the era, so two dates with equal year numbers in different eras are not
     * treated as the same day.
     */
    public static boolean isSameCalendarDay(Calendar date1, Calendar date2) {
        return date1.get(Calendar.ERA) == date2.get(Calendar.ERA)
                && date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR)
                && date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Writes each id followed by a comma, the last one included, so [3, 7] becomes "3,7," and an
     * empty list becomes "". stringToIds reads this form back.
     */
    public static String idsToString(ArrayList<Long> values){
        StringBuilder string = new StringBuilder();
        for (Long value : values) {
            string.append(value + ",");
        }
        return string.toString();
    }

    public static ArrayList<Long> stringToIds(String value){
        ArrayList<Long> ids = new ArrayList<Long>();
        // Empty text and the literal "null" both give an empty list rather than an error.
        if (TextUtils.isEmpty(value) || value.equals("null")) return ids;

        // String.split drops trailing empty pieces, so the trailing comma from idsToString does
        // not add an entry: "3,7," gives 3 and 7.
        String[] Strids = value.split(",");
        for (String id : Strids) {
            if (id == "") break;
            // An unparsable piece is printed and skipped, and the remaining ids are still read.
            try {
                ids.add(Long.parseLong(id));
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return ids;
    }

    /**
     * Copies the drawable's own content padding onto the view so that its content sits inside the
     * nine-patch's padding area.
     */
    public static void setPaddingsByNinePatchDrawable(View view, NinePatchDrawable drawable){
        Rect padding = new Rect();
        drawable.getPadding(padding);
        view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    /**
     * Splits on single spaces and maps each piece with valueOf. Every piece must be the exact name
     * of a ScheduleRecordType constant, otherwise valueOf throws IllegalArgumentException; an
     * empty string gives one empty piece and so also throws.
     */
    public static ArrayList<ScheduleRecordType> getLessonTypes(String selectedTypes){
        ArrayList<ScheduleRecordType> setTypes = new ArrayList<ScheduleRecordType>();
        String[] type = selectedTypes.split(" ");
        for (int i = 0; i < type.length; i++) {
            setTypes.add(ScheduleRecordType.valueOf(type[i]));
        }
        return setTypes;
    }

    /**
     * Builds the choices shown for entering a mark. Credit lessons get the pass and fail labels
     * first, followed by the scale's values. For example, Credit on the Ten scale gives pass,
     * fail, "10" ... "1". Scales without a case here add nothing more.
     */
    public static ArrayList<String> getMarkArray(MarkType type, ScheduleRecordType lessonType, Resources res){
        ArrayList<String> result = new ArrayList<String>();
        int maxMark = 0;

        if (lessonType == ScheduleRecordType.Credit) {
            result.add(res.getString(R.string.mark_credit_pass));
            result.add(res.getString(R.string.mark_credit_fail));
        }

        switch (type) {
            case Five:
                maxMark = 5;
                fillArrayList(result, maxMark);
                break;
            case Six:
                maxMark = 6;
                fillArrayList(result, maxMark);
                break;
            case Ten:
                maxMark = 10;
                fillArrayList(result, maxMark);
                break;
            case Tvelve:
                maxMark = 12;
                fillArrayList(result, maxMark);
                break;
            case Twenty:
                maxMark = 20;
                fillArrayList(result, maxMark);
                break;
            case OneHundred:
                maxMark = 100;
                fillArrayList(result, maxMark);
                break;
            case Char:
                result.add("A");
                result.add("B");
                result.add("C");
                result.add("D");
                result.add("E");
                result.add("F");
                break;
            default:
                break;

        }

        return result;
    }

    /**
     * Counts down from bound to 1, except for a bound of 6, which counts up. Five gives
     * "5","4","3","2","1", while Six gives "1" ... "6". A bound of zero or below adds nothing.
     */
    public static void fillArrayList(ArrayList<String> array, int bound){
        if(bound != 6){
            for (int i = bound; i > 0; i--) {
                array.add(String.valueOf(i));
            }
        } else {
            for (int i = 1; i <= bound; i++) {
                array.add(String.valueOf(i));
            }
        }
    }

    /**
     * Maps 1-6 to the letters F-A and 101/102 to the credit pass/fail labels; any other value is
     * shown as its decimal number. convertCharToInt reverses this mapping.
     */
    public static String convertIntToChar(int value, Resources res){
        String s;
        switch(value){
            case 1: s = "F";
                break;
            case 2: s = "E";
                break;
            case 3: s = "D";
                break;
            case 4: s = "C";
                break;
            case 5: s = "B";
                break;
            case 6: s = "A";
                break;
            case 101: s = res.getString(R.string.mark_credit_pass);
                break;
            case 102: s = res.getString(R.string.mark_credit_fail);
                break;
            default: s = String.valueOf(value);
                break;
        }
        return s;
    }

    /**
     * Reverses convertIntToChar: "A" gives 6, the credit labels give 101 and 102, and any other
     * text must be a decimal integer, since Integer.parseInt throws NumberFormatException
     * otherwise.
     */
    public static int convertCharToInt(String value, Resources res){
        return value.equals("A") ? 6
                : value.equals("B") ? 5
                : value.equals("C") ? 4
                : value.equals("D") ? 3
                : value.equals("E") ? 2
                : value.equals("F") ? 1
                : value.equals(res.getString(R.string.mark_credit_pass)) ? 101
                : value.equals(res.getString(R.string.mark_credit_fail)) ? 102
                : Integer.parseInt(value);
    }

    /**
     * Loads every book through a new BooksManager and returns the first whose path matches,
     * ignoring letter case, or null when none matches.
     */
    public static BooksManager.Book getBookByPath(Context context, String absolutePath){
        BooksManager bookManager = new BooksManager(context);
        List<BooksManager.Book> books = bookManager.getAllBooks();
        BooksManager.Book book;
        Iterator<BooksManager.Book> iterator = books.iterator();
        while(iterator.hasNext()){
            book = iterator.next();
            if (absolutePath.equalsIgnoreCase(book.getAbsolutePath())){
                return book;
            }
        }
        return null;
    }

    public static boolean isInWorkingDays(Context context, Calendar date){
        int workingDays = new Preferences(context).getWorkingDays();
        // Day values are treated as bit flags; ANDing with the preference mask is non-zero only
        // when that weekday's bit is set.
        int wday = Day.get(date).get() & workingDays;
        return wday != 0;
    }

    /**
     * Returns every date after afterDate, not only the first, on which the discipline has a record
     * in the schedule active at afterDate. Each date is at midnight, starting the day after
     * afterDate. An empty list means no schedule or no match.
     */
    public static ArrayList<Calendar> getNearestNextLesson(Context context, ScheduleManager scheduleManager, Database database, Discipline discipline, Calendar afterDate){
        ArrayList<Calendar> dates = new ArrayList<Calendar>();
        Schedule schedule = scheduleManager.getSchedule(afterDate);

        if (schedule != null) {
            // Looks ahead three full cycles but never less than four weeks: a two-week cycle scans
            // 42 days, and a one-week cycle scans 28 instead of 21.
            int days = Defines.DAYS_IN_WEEK * schedule.getWeeksPerCycle() * 3;
            days = Math.max(days, Defines.DAYS_IN_WEEK * 4);
            for (int i = 1; i <= days; i++) {
                // Each candidate is a fresh Calendar, so the dates added to the list do not share
                // one object.
                Calendar date = Calendar.getInstance(Locale.ENGLISH);
                date.setTimeInMillis(afterDate.getTimeInMillis());
                clearCalendarTime(date);
                date.add(Calendar.DAY_OF_YEAR, i);
                // A date counts only if its weekday is enabled, no holiday is stored for it, and
                // the database has a record for this schedule, cycle week and discipline.
                if(isInWorkingDays(context, date)) {
                    if(database.getHoliday(date) == null) {
                        if(isWorkingDay(context, date)){
                            if (database.isScheduleRecord(schedule.getObject().id,
                                    schedule.getCycleWeekNumber(date), discipline.getObject().id, date)) {
                                dates.add(date);
                            }
                        }
                    }
                }
            }
        }
        return dates;
    }

    /**
     * Same test as isInWorkingDays, written as > 0 instead of != 0.
     */
    public static boolean isWorkingDay(Context context, Calendar date){
        int days = new Preferences(context).getWorkingDays();
        return (Day.get(date).get() & days) > 0;
    }

    public static String scheduleTypeToString(ScheduleInfo.Type type, Context context) {
        String string;

        // Both two-week variants share one label; any type not listed gives an empty string.
        switch (type){
            case OneWeek:
                string = context.getString(R.string.one_week);
                break;
            case TwoWeeksFirst:
            case TwoWeeksSecond:
                string = context.getString(R.string.two_week);
                break;
            case Cyclic:
                string = context.getString(R.string.cyclic);
                break;
            case Changing:
                string = context.getString(R.string.changing);
                break;
            default:
                string = "";
                break;
        }
    return string;
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by the density relative to the 160-dpi baseline, so on a 480-dpi screen 10 dp
        // becomes 30 px.
        float px = dp * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: on a 480-dpi screen 30 px gives 10 dp.
        float dp = px / ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return dp;
    }

    public static float pixelsToSp(Context context, float px) {
        // scaledDensity also includes the user's font-size setting, so the result follows that
        // setting, unlike the dp conversions.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px/scaledDensity;
    }

    public static float spToPixels(Context context, float sp){
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // The result is in pixels.
        return sp*scaledDensity;
    }

    /**
     * Lists the enabled working days as short names separated by commas, in week order from the
     * preferred first day. The last day of that week is chosen from the start day and added after
     * the loop.
     */
    public static String daysToString(Context context){
        Preferences prefs = new Preferences(context);
        int days = prefs.getWorkingDays();
        StringBuilder builder = new StringBuilder();
        Day lastDay;

        // A Monday start ends the week on Sunday; any other start is taken to end it on Saturday.
        if (prefs.getStartDay() == Day.Monday){
            lastDay = Day.Sunday;
        }
        else {
            lastDay = Day.Saturday;
        }

        // Walks forward from the start day and stops before lastDay, so lastDay is checked once
        // below and not twice.
        for (Day day = prefs.getStartDay(); day != lastDay; day = day.moveToNext()) {
            if ((day.get() & days) > 0) {
                if (builder.length() > 0)
                    builder.append(", ");

                builder.append(day.toShortString(context.getResources()));
            }
        }

        if ((lastDay.get() & days) > 0) {
            if (builder.length() != 0)
                builder.append(", ");

            if (lastDay == Day.Sunday){
                builder.append(Day.Sunday.toShortString(context.getResources()));
            } else {
                builder.append(Day.Saturday.toShortString(context.getResources()));
            }
        }

        return builder.toString();
    }

    /**
     * Turns the space-separated type names into their display names joined with commas. It throws
     * under the same rules as getLessonTypes.
     */
    public static String typesToString(String lessonType, Context context){
        StringBuilder builder = new StringBuilder();
        ArrayList<ScheduleRecordType> selectedTypes = getLessonTypes(lessonType);
        for (ScheduleRecordType type : selectedTypes) {
            if (builder.length() != 0) builder.append(", ");
            builder.append(type.toString(context));
        }
        return builder.toString();
    }

    public static boolean timeMatch(BellInfo bellInfo){
        // True only when the start is strictly earlier than the end; equal times give false.
        return bellInfo.start.getTime() < bellInfo.end.getTime();
    }

    /**
     * Formats a holiday's span with the same three cases as getRangeOfDates, for example "29
     * <month> - 4 <month>, <year> ". Each form ends with a space.
     */
    public static String getTextForHolidayDate(Holiday holiday, Context context) {
        Calendar dateStart = holiday.getStart();
        Calendar dateEnd   = holiday.getEnd();
        String textDate;

        int startYear       = dateStart.get(Calendar.YEAR);
        int startDayOfMonth = dateStart.get(Calendar.DAY_OF_MONTH);
        int endDayOfMonth = dateEnd.get(Calendar.DAY_OF_MONTH);

        String startMonth = Month.get(dateStart).toString(context.getResources());

        if(dateStart.get(Calendar.YEAR) != dateEnd.get(Calendar.YEAR)) {
            textDate = String.format("%d %s, %d - %d %s, %d ", startDayOfMonth, startMonth, startYear,
                    endDayOfMonth, Month.get(dateEnd).toString(context.getResources()), dateEnd.get(Calendar.YEAR));
        } else if (dateStart.get(Calendar.MONTH) != dateEnd.get(Calendar.MONTH)) {
            textDate = String.format("%d %s - %d %s, %d ", startDayOfMonth, startMonth,
                    endDayOfMonth, Month.get(dateEnd).toString(context.getResources()), startYear);
        } else {
            textDate = String.format("%d - %d %s, %d ", startDayOfMonth, endDayOfMonth, startMonth, startYear);
        }

        return textDate;
    }

    /**
     * Uses the same formatting as getTextForHolidayDate, applied to a study period's start and
     * end.
     */
    public static String getTextForPeriodDate(StudyPeriod period, Context context){
        Calendar dateStart = period.getStart();
        Calendar dateEnd   = period.getEnd();
        String textDate;

        int startYear       = dateStart.get(Calendar.YEAR);
        int startDayOfMonth = dateStart.get(Calendar.DAY_OF_MONTH);
        int endDayOfMonth = dateEnd.get(Calendar.DAY_OF_MONTH);

        String startMonth = Month.get(dateStart).toString(context.getResources());

        if(dateStart.get(Calendar.YEAR) != dateEnd.get(Calendar.YEAR)) {
            textDate = String.format("%d %s, %d - %d %s, %d ", startDayOfMonth, startMonth, startYear,
                    endDayOfMonth, Month.get(dateEnd).toString(context.getResources()), dateEnd.get(Calendar.YEAR));
        } else if (dateStart.get(Calendar.MONTH) != dateEnd.get(Calendar.MONTH)) {
            textDate = String.format("%d %s - %d %s, %d ", startDayOfMonth, startMonth,
                    endDayOfMonth, Month.get(dateEnd).toString(context.getResources()), startYear);
        } else {
            textDate = String.format("%d - %d %s, %d ", startDayOfMonth, endDayOfMonth, startMonth, startYear);
        }

        return textDate;
    }

    /**
     * Gives the short label for each lesson type. Plain lessons and any type not listed give an
     * empty string, so callers can show nothing for them.
     */
    public static String getShortNameLessonType(ScheduleRecordType type, Resources resources){

        String string;
        switch (type){
            case Seminar:
                string = resources.getString(R.string.schedule_edit_lesson_type_seminar);
                break;
            case Lection:
                string = resources.getString(R.string.schedule_edit_lesson_type_lection);
                break;
            case Practice:
                string = resources.getString(R.string.schedule_edit_lesson_type_practice);
                break;
            case Laboratory:
                string = resources.getString(R.string.schedule_edit_lesson_type_laboratory);
                break;
            case Consulting:
                string = resources.getString(R.string.schedule_edit_lesson_type_consulting);
                break;
            case Exam:
                string = resources.getString(R.string.schedule_edit_lesson_type_exam);
                break;
            case Control:
                string = resources.getString(R.string.schedule_edit_lesson_type_control);
                break;
            case Credit:
                string = resources.getString(R.string.schedule_edit_lesson_type_credit);
                break;
            case Lesson:
                string = "";
                break;
            default:
                string = "";
                break;
        }
        return string;
    }

    /**
     * Two lists that are both null or empty count as alike. If exactly one is null or empty, the
     * result is false. Otherwise the sizes must be equal and each element of first must be found
     * in second through contains, which uses equals.
     */
    public static <T> boolean isListsAnlogue(List<T> first, List<T> second){
        boolean result = false;
        if (first != null && !first.isEmpty() || second != null && !second.isEmpty()) {
            // both lists must be non-empty, of equal size and contain the same elements
            if ((first != null && !first.isEmpty() || second == null || second.isEmpty())
                    && (first == null || first.isEmpty() || second != null && !second.isEmpty())
                    && first.size() == second.size()) {
                result = true;
                for (T t : first) {
                    if (!second.contains(t)) {
                        result = false;
                        break;
                    }
                }
            }
        } else result = true;

        return result;
    }

    public static void photo(DiaryActivity activity, HomeworkPhotoManager manager){
        // Starts the capture through the manager with the activity's camera request code only when
        // some app can handle ACTION_IMAGE_CAPTURE; otherwise it shows a short notice.
        if (manager.isIntentAvailable(activity, MediaStore.ACTION_IMAGE_CAPTURE)) {
            manager.dispatchTakePictureIntent(activity.getCameraRequest());
        } else {
            activity.showQuickMessage(R.string.homework_camera_is_not_exists);
        }
    }

    /**
     * Opens the file at path in an external viewer. A missing or empty file shows the caller's
     * message and stops, and a missing viewer shows a fixed message and logs the error.
     */
    public static void openFile(String path, int quickMessage, DiaryActivity activity){
        File file = new File(path);
        if (!file.exists() || file.length() == 0) {
            activity.showQuickMessage(quickMessage);
            return;
        }

        Uri uri = Uri.fromFile(file);
        // The XML table is loaded and parsed again on every call.
        MimeTypes mimeTypes = loadMimeTypes(activity);
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());

        String type;
        // The app's table is keyed by the extension with a leading dot; the platform MimeTypeMap
        // is used only when the table failed to load, not when it just lacks the extension.
        if (mimeTypes != null) type = mimeTypes.getMimeType("." + extension);
        else type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the viewer start as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With no known type or extension, only the data is set, so the system has to match
        // viewers by the URI alone.
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(extension)) {
            intent.setDataAndType(uri, type);
        } else {
            intent.setData(uri);
        }

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.showQuickMessage(R.string.bad_title_could_not_be_opened);
            Log.e("Utils", "" + e.getMessage());
        }
    }

    /**
     * Parses the app's MIME table from XML resources and returns null if parsing fails, since
     * parse and I/O errors are swallowed.
     */
    private static MimeTypes loadMimeTypes(Context context) {
        MimeTypes mimeTypes = null;

        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = context.getResources().getXml(R.xml.mimetypes);

        try {
            mimeTypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            // ignore
        } catch (IOException e) {
            // ignore
        } finally {
            // Closes the resource parser whether or not parsing succeeded.
            in.close();
        }

        return mimeTypes;
    }


}
