/*
 * Builds and shows the settings dialogs for start of week, lesson types, mark system, student
 * type, working days and the personal text fields. Most settings have a pair of methods: one uses
 * a stock AlertDialog and the "Mobile" one uses the app's own dialog classes, but both read the
 * current value from Preferences, store the user's pick and push a new label through
 * TextViewChange. Listeners share state with their method through final local arrays captured by
 * the anonymous classes. After saving, each sends a broadcast with the same action string so other
 * components can reload their content. Every method shows its dialog before returning it.
 */
package ua.pelriRa.diary.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.types.MarkType;
import ua.pelriRa.diary.core.types.ScheduleRecordType;
import ua.pelriRa.diary.core.types.StudentType;
import ua.pelriRa.diary.ui.PreferenceTextDialog;
import ua.pelriRa.diary.ui.dialogs.mobile.ContentListDialog;
import ua.pelriRa.diary.ui.dialogs.mobile.EditTextDialog;
import ua.pelriRa.diary.ui.dialogs.mobile.MultiChoiceDialog;
import ua.pelriRa.diary.ui.dialogs.mobile.SingleChoiceDialog;
import ua.pelriRa.diary.ui.view.CheckedDialogItem;
import ua.pelriRa.diary.utils.CustomTypeface;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Utils;

/**
 * Stateless holder of static factory methods, each taking the Context, the Preferences to update
 * and the caller's callbacks.
 */
public class StandartSystemDialogs {
    public static interface IUpdateFromCalendar {
        void updateCalendar(Calendar calendar);
    }


    /**
     * Lets the dialogs update whatever view shows a setting without knowing its type; makeDialog
     * passes Spanned text from Html.fromHtml and also switches the typeface.
     */
    public static interface TextViewChange {
        void setText(CharSequence text);

        void setTypeface(Typeface tf);
    }

    /**
     * Used to report that a selection was empty; the methods here only call the resource-id
     * overload.
     */
    public static interface IShowToast {
        void showText(int resId);

        void showText(CharSequence text);
    }

    /**
     * setItems lists the two day names, and a tap on one saves it at once, since an AlertDialog
     * item list closes itself on click. builder.show() creates the dialog, shows it and returns
     * it.
     */
    public static Dialog changeStartDay(final Context context, final Preferences preferences, final TextViewChange startWorkText, final TextViewChange learningDaysText) {
        // daysAsString and days are parallel: index which picks the label and the Day together, so
        // both arrays must keep the same order.
        final String[] daysAsString = new String[]{context.getString(R.string.sunday), context.getString(R.string.monday)};
        final Day[] days = new Day[]{Day.Sunday, Day.Monday};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.schedule_preference_start_of_week);
        builder.setItems(daysAsString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                preferences.setStartDay(days[which]);
                startWorkText.setText(daysAsString[which]);
                // The learning-days label is rebuilt after setStartDay has run, so the string is
                // made once the new start day is stored.
                learningDaysText.setText(Utils.daysToString(context));

                // The same action string is broadcast by every dialog here after a change, so
                // receivers reload one way whatever setting changed.
                context.sendBroadcast(new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
            }
        });
        return builder.show();
    }

    /**
     * Same choice as changeStartDay, but built on ContentListDialog. The list click listener does
     * the saving and has to cancel the dialog itself.
     */
    public static Dialog changeStartDayMobile(final Context context, final Preferences preferences, final TextViewChange startWorkText, final TextViewChange learningDaysText) {
        final String[] daysAsString = new String[]{context.getString(R.string.sunday), context.getString(R.string.monday)};
        final Day[] days = new Day[]{Day.Sunday, Day.Monday};

        // The list given to ContentListDialog repeats the labels in the same order as days, so
        // position maps straight to the Day.
        List<String> content = new ArrayList<String>();
        content.add(context.getString(R.string.sunday));
        content.add(context.getString(R.string.monday));

        final ContentListDialog dialog = new ContentListDialog(context, content);
        dialog.setTitleText(R.string.schedule_preference_start_of_week);
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                preferences.setStartDay(days[position]);
                startWorkText.setText(daysAsString[position]);
                learningDaysText.setText(Utils.daysToString(context));
                // The dialog is closed before the broadcast goes out; the saved value and both
                // labels are already updated.
                dialog.cancel();

                context.sendBroadcast(new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * Multi-choice editor for the lesson types. The preference is a string of type names that
     * Utils.getLessonTypes turns into a list; the dialog ticks the stored types, and OK writes a
     * new string only if at least one stays ticked.
     */
    public static Dialog changeLessonType(final Context context, final Preferences preferences, final TextViewChange lessonType, final IShowToast toastNotification) {
        // The nine labels, the typesChecked entries and the indexes 0 to 8 in the OK handler all
        // follow the order Lesson, Lection, Practice, Seminar, Laboratory, Consulting, Control,
        // Exam, Credit; adding a type means changing all three together.
        final String[] lessonTypesAsString = new String[]{context.getString(R.string.lesson), context.getString(R.string.lection), context.getString(R.string.practice),
                context.getString(R.string.seminar), context.getString(R.string.laboratory), context.getString(R.string.consulting),
                context.getString(R.string.control), context.getString(R.string.exam), context.getString(R.string.credit)};

        final String selectedTypes = preferences.getLessonType();
        final ArrayList<ScheduleRecordType> setTypes = Utils.getLessonTypes(selectedTypes);
        // Seeds the check boxes from the stored types: if getLessonTypes yields Lesson and Exam,
        // entries 0 and 7 start true and the rest false.
        final boolean[] typesChecked = new boolean[]{setTypes.contains(ScheduleRecordType.Lesson), setTypes.contains(ScheduleRecordType.Lection), setTypes.contains(ScheduleRecordType.Practice),
                setTypes.contains(ScheduleRecordType.Seminar), setTypes.contains(ScheduleRecordType.Laboratory), setTypes.contains(ScheduleRecordType.Consulting),
                setTypes.contains(ScheduleRecordType.Control), setTypes.contains(ScheduleRecordType.Exam), setTypes.contains(ScheduleRecordType.Credit)};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.schedule_preference_lesson_type);
        builder.setMultiChoiceItems(lessonTypesAsString, typesChecked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // The listener copies every toggle into typesChecked, because the OK handler reads
                // the choices from this array and not from the dialog's list.
                typesChecked[which] = isChecked;
            }
        });

        builder.setPositiveButton(context.getString(R.string.preference_text_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Appends each ticked type's enum name followed by a space; with Lesson and Exam
                // ticked the result is "Lesson Exam ", and with nothing ticked it stays empty.
                String typesResult = "";

                typesResult += typesChecked[0] ? ScheduleRecordType.Lesson.name() + " " : "";
                typesResult += typesChecked[1] ? ScheduleRecordType.Lection.name() + " " : "";
                typesResult += typesChecked[2] ? ScheduleRecordType.Practice.name() + " " : "";
                typesResult += typesChecked[3] ? ScheduleRecordType.Seminar.name() + " " : "";
                typesResult += typesChecked[4] ? ScheduleRecordType.Laboratory.name() + " " : "";
                typesResult += typesChecked[5] ? ScheduleRecordType.Consulting.name() + " " : "";
                typesResult += typesChecked[6] ? ScheduleRecordType.Control.name() + " " : "";
                typesResult += typesChecked[7] ? ScheduleRecordType.Exam.name() + " " : "";
                typesResult += typesChecked[8] ? ScheduleRecordType.Credit.name() + " " : "";

                // When nothing is ticked the toast is shown and the stored types stay as they
                // were; the AlertDialog still closes, as its buttons dismiss it by default.
                if (TextUtils.isEmpty(typesResult)) {
                    toastNotification.showText(R.string.schedule_preference_no_types_selected_error);
                } else {
                    preferences.setLessonType(typesResult);
                    lessonType.setText(Utils.typesToString(preferences.getLessonType(), context));
                }

                // Sent after both branches, so receivers are told to reload even when nothing was
                // saved.
                context.sendBroadcast(new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
            }
        }
        );
        return builder.show();

    }

    /**
     * Same editor as changeLessonType, built on MultiChoiceDialog. Ticks are toggled by hand in
     * the item click listener, and the positive button is wired by view id.
     */
    public static Dialog changeLessonTypeMobile(final Context context, final Preferences preferences, final TextViewChange lessonType, final IShowToast toastNotification) {
        final String[] lessonTypesAsString = new String[]{context.getString(R.string.lesson), context.getString(R.string.lection), context.getString(R.string.practice),
                context.getString(R.string.seminar), context.getString(R.string.laboratory), context.getString(R.string.consulting),
                context.getString(R.string.control), context.getString(R.string.exam), context.getString(R.string.credit)};

        final String selectedTypes = preferences.getLessonType();
        final ArrayList<ScheduleRecordType> setTypes = Utils.getLessonTypes(selectedTypes);
        final boolean[] typesChecked = new boolean[]{setTypes.contains(ScheduleRecordType.Lesson), setTypes.contains(ScheduleRecordType.Lection), setTypes.contains(ScheduleRecordType.Practice),
                setTypes.contains(ScheduleRecordType.Seminar), setTypes.contains(ScheduleRecordType.Laboratory), setTypes.contains(ScheduleRecordType.Consulting),
                setTypes.contains(ScheduleRecordType.Control), setTypes.contains(ScheduleRecordType.Exam), setTypes.contains(ScheduleRecordType.Credit)};

        final MultiChoiceDialog dialog = new MultiChoiceDialog(context, lessonTypesAsString, typesChecked);
        dialog.setTitleText(R.string.schedule_preference_lesson_type);
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap flips the CheckedDialogItem in the tapped row, then copies its new
                // state into typesChecked so the OK handler sees it.
                CheckedDialogItem item = (CheckedDialogItem) view.findViewById(R.id.checked_item);
                item.toggle();
                typesChecked[position] = item.isChecked();

            }
        });
        // The positive button is looked up inside the dialog's own views by id and given the save
        // logic.
        dialog.findViewById(R.id.button_dialog_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string is built as in changeLessonType: each ticked type adds its name and a
                // space.
                String typesResult = "";

                typesResult += typesChecked[0] ? ScheduleRecordType.Lesson.name() + " " : "";
                typesResult += typesChecked[1] ? ScheduleRecordType.Lection.name() + " " : "";
                typesResult += typesChecked[2] ? ScheduleRecordType.Practice.name() + " " : "";
                typesResult += typesChecked[3] ? ScheduleRecordType.Seminar.name() + " " : "";
                typesResult += typesChecked[4] ? ScheduleRecordType.Laboratory.name() + " " : "";
                typesResult += typesChecked[5] ? ScheduleRecordType.Consulting.name() + " " : "";
                typesResult += typesChecked[6] ? ScheduleRecordType.Control.name() + " " : "";
                typesResult += typesChecked[7] ? ScheduleRecordType.Exam.name() + " " : "";
                typesResult += typesChecked[8] ? ScheduleRecordType.Credit.name() + " " : "";

                if (TextUtils.isEmpty(typesResult)) {
                    toastNotification.showText(R.string.schedule_preference_no_types_selected_error);
                } else {
                    preferences.setLessonType(typesResult);
                    lessonType.setText(Utils.typesToString(preferences.getLessonType(), context));
                }

                // cancel runs after both branches, so the dialog closes even after the "no types"
                // toast.
                dialog.cancel();

                context.sendBroadcast(new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
            }
        });
        dialog.show();

        return dialog;
    }

    /**
     * Single-choice editor for the mark system. markTypesAsString and markValues are parallel over
     * seven MarkType constants; the stored name picks the row that starts selected.
     */
    public static Dialog changeMarkType(final Context context, final Preferences preferences, final TextViewChange markType, final IShowToast toastNotification) {
        final String[] markTypesAsString = new String[]{context.getString(R.string.mark_type_system_five), context.getString(R.string.mark_type_system_six), context.getString(R.string.mark_type_system_ten),
                context.getString(R.string.mark_type_system_tvelve), context.getString(R.string.mark_type_system_twenty), context.getString(R.string.mark_type_system_one_hundred),
                context.getString(R.string.mark_type_system_char)};
        final String[] markValues = new String[]{MarkType.Five.name(), MarkType.Six.name(), MarkType.Ten.name(),
                MarkType.Tvelve.name(), MarkType.Twenty.name(), MarkType.OneHundred.name(), MarkType.Char.name()};

        final String selectedTypes = preferences.getMarkType();
        // indexOf gives the row of the stored name, e.g. "Ten" gives 2; a name not in markValues
        // gives -1, so no row starts selected.
        final int choice = Arrays.asList(markValues).indexOf(selectedTypes);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.mark_edit_dialog_type);
        // A one-element array, so the item listener can change the value that the OK handler later
        // reads.
        final int[] selected = new int[]{choice};
        builder.setSingleChoiceItems(markTypesAsString, choice, new DialogInterface.OnClickListener() {
            // The tapped row is only remembered here. OK writes it to Preferences, refreshes the
            // label and sends the broadcast.
            public void onClick(DialogInterface dialog, int which) {
                selected[0] = which;
            }
        });
        builder.setPositiveButton(R.string.mark_edit_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // selected[0] is still -1 only when nothing was preselected and nothing was
                // tapped; then the stored value is left as is.
                if (selected[0] >= 0) {
                    preferences.setMarkType(markValues[selected[0]]);
                }
                // The label is rebuilt from the stored string; MarkType.valueOf throws
                // IllegalArgumentException unless it is exactly one of the constant names.
                markType.setText(MarkType.valueOf(preferences.getMarkType()).toString(context));

                context.sendBroadcast(new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
            }
        });
        return builder.show();
    }

    /**
     * Same editor as changeMarkType, built on SingleChoiceDialog. The selection lives in the
     * dialog through setChoice/getChoice, not in a local array.
     */
    public static Dialog changeMarkTypeMobile(final Context context, final Preferences preferences, final TextViewChange markType, final IShowToast toastNotification) {
        final String[] markTypesAsString = new String[]{context.getString(R.string.mark_type_system_five), context.getString(R.string.mark_type_system_six), context.getString(R.string.mark_type_system_ten),
                context.getString(R.string.mark_type_system_tvelve), context.getString(R.string.mark_type_system_twenty), context.getString(R.string.mark_type_system_one_hundred),
                context.getString(R.string.mark_type_system_char)};
        final String[] markValues = new String[]{MarkType.Five.name(), MarkType.Six.name(), MarkType.Ten.name(),
                MarkType.Tvelve.name(), MarkType.Twenty.name(), MarkType.OneHundred.name(), MarkType.Char.name()};

        final String selectedTypes = preferences.getMarkType();
        final int choice = Arrays.asList(markValues).indexOf(selectedTypes);

        final SingleChoiceDialog dialog = new SingleChoiceDialog(context, markTypesAsString, choice);
        dialog.setTitleText(R.string.mark_edit_dialog_type);
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.setChoice(position);
            }
        });
        dialog.findViewById(R.id.button_dialog_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getChoice is used directly as the index into markValues, so it names the row
                // that OK stores.
                preferences.setMarkType(markValues[dialog.getChoice()]);
                markType.setText(MarkType.valueOf(preferences.getMarkType()).toString(context));

                dialog.cancel();

                context.sendBroadcast(new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
            }
        });
        dialog.show();

        return dialog;
    }

    /**
     * Picks the student type from a list that depends on the UI language. An English locale offers
     * two entries; any other locale also offers the female forms, four entries in all.
     */
    public static Dialog changeStudentType(final Context context, final  Preferences preferences, final TextViewChange studentType) {
        // Compares only the language code of the current configuration with "en", so for example
        // en_US and en_GB count as English and uk does not.
        final boolean isEnglish = context.getResources().getConfiguration().locale.getLanguage().equals(Locale.ENGLISH.getLanguage());

        final String[] studentTypesAsStringOther = new String[]{StudentType.Schoolchild.toString(context), StudentType.SchoolchildFemale.toString(context),
                StudentType.Student.toString(context), StudentType.StudentFemale.toString(context)};
        final String[] studentTypesAsStringEn = new String[]{StudentType.Schoolchild.toString(context), StudentType.Student.toString(context)};
        final String[] studentTypesAsString = isEnglish ? studentTypesAsStringEn : studentTypesAsStringOther;
        final StudentType[] studentTypesOther = new StudentType[]{StudentType.Schoolchild, StudentType.SchoolchildFemale, StudentType.Student, StudentType.StudentFemale};
        final StudentType[] studentTypesEn = new StudentType[]{StudentType.Schoolchild, StudentType.Student};
        // Labels and types are chosen by the same isEnglish flag, so their indexes line up:
        // position 1 is Student in English and SchoolchildFemale otherwise.
        final StudentType[] studentTypes = isEnglish ? studentTypesEn : studentTypesOther;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.schedule_preference_student_type);
        builder.setItems(studentTypesAsString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                preferences.setStudentType(studentTypes[which]);
                // The label is read back from Preferences after the save, so it shows what was
                // actually stored.
                studentType.setText(preferences.getStudentType().toString(context));

                context.sendBroadcast(new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
            }
        });
        return builder.show();
    }

    /**
     * Same choice as changeStudentType, built on ContentListDialog with the same locale-dependent
     * lists.
     */
    public static Dialog changeStudentTypeMobile(final Context context, final  Preferences preferences, final TextViewChange studentType) {
        final boolean isEnglish = context.getResources().getConfiguration().locale.getLanguage().equals(Locale.ENGLISH.getLanguage());

        final String[] studentTypesAsStringOther = new String[]{StudentType.Schoolchild.toString(context), StudentType.SchoolchildFemale.toString(context),
                StudentType.Student.toString(context), StudentType.StudentFemale.toString(context)};
        final String[] studentTypesAsStringEn = new String[]{StudentType.Schoolchild.toString(context), StudentType.Student.toString(context)};
        final String[] studentTypesAsString = isEnglish ? studentTypesAsStringEn : studentTypesAsStringOther;

        List<String> content = new ArrayList<String>();
        // ContentListDialog takes a List, so the chosen label array is copied in the same order to
        // keep positions aligned with studentTypes.
        for(String s:studentTypesAsString)
            content.add(s);

        final StudentType[] studentTypesOther = new StudentType[]{StudentType.Schoolchild, StudentType.SchoolchildFemale, StudentType.Student, StudentType.StudentFemale};
        final StudentType[] studentTypesEn = new StudentType[]{StudentType.Schoolchild, StudentType.Student};
        final StudentType[] studentTypes = isEnglish ? studentTypesEn : studentTypesOther;

        final ContentListDialog dialog = new ContentListDialog(context, content);
        dialog.setTitleText(R.string.schedule_preference_student_type);
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                preferences.setStudentType(studentTypes[position]);
                studentType.setText(preferences.getStudentType().toString(context));
                context.sendBroadcast(new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));

                dialog.cancel();
            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * Edits the working days, which Preferences holds as one int bit mask with one bit per Day.
     * The mask is unpacked into seven check boxes and packed back on OK, and an empty set is
     * refused.
     */
    public static Dialog changeWorkingDay(final Context context, final Preferences preferences, final TextViewChange learningDaysText, final IShowToast toastNotification) {
        final String[] daysAsString = new String[]{context.getString(R.string.sunday), context.getString(R.string.monday),
                context.getString(R.string.tuesday), context.getString(R.string.wednesday),
                context.getString(R.string.thursday), context.getString(R.string.friday),
                context.getString(R.string.saturday)};

        // One entry per label in daysAsString, Sunday through Saturday.
        final boolean[] daysChecked = {false, false, false, false, false, false, false};
        int days = preferences.getWorkingDays(); // read previous days
        // i starts at Sunday's bit and doubles each step until it passes Saturday's, while l
        // counts the steps from 0. With seven labels, this needs Saturday.get() to be Sunday.get()
        // shifted left six times.
        for (int i = Day.Sunday.get(), l = 0; i <= Day.Saturday.get(); i <<= 1, l++) {
            int day = i & days; // get current day
            // A nonzero AND means the day's bit is set; e.g. a mask holding only the first and
            // third step bits ticks indexes 0 and 2.
            if (day > 0) {
                daysChecked[l] = true;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.schedule_preference_days);
        builder.setMultiChoiceItems(daysAsString, daysChecked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                daysChecked[which] = isChecked;
            }
        });

        builder.setPositiveButton(context.getString(R.string.preference_text_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Adds the bit of each ticked day; since the bits are distinct, adding equals OR,
                // e.g. Sunday and Tuesday give Sunday.get() + (Sunday.get() << 2).
                int daysResult = 0;
                for (int i = Day.Sunday.get(), l = 0; i <= Day.Saturday.get(); i <<= 1, l++)
                    if (daysChecked[l])
                        daysResult += i;

                // A zero mask means no day was ticked: the toast is shown, the stored days are
                // kept and no broadcast is sent, though the AlertDialog still closes on its
                // button.
                if (daysResult == 0) {
                    toastNotification.showText(R.string.schedule_preference_no_days_selected_error);
                } else {
                    preferences.setWorkingDays(daysResult);
                    learningDaysText.setText(Utils.daysToString(context));

                    context.sendBroadcast(new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
                }
            }
        }
        );

        return builder.show();
    }

    /**
     * Same editor as changeWorkingDay, built on MultiChoiceDialog, with the same mask packing and
     * unpacking.
     */
    public static Dialog changeWorkingDayMobile(final Context context, final Preferences preferences, final TextViewChange learningDaysText, final IShowToast toastNotification) {
        final String[] daysAsString = new String[]{context.getString(R.string.sunday), context.getString(R.string.monday),
                context.getString(R.string.tuesday), context.getString(R.string.wednesday),
                context.getString(R.string.thursday), context.getString(R.string.friday),
                context.getString(R.string.saturday)};

        final boolean[] daysChecked = {false, false, false, false, false, false, false};
        int days = preferences.getWorkingDays(); // read previous days
        for (int i = Day.Sunday.get(), l = 0; i <= Day.Saturday.get(); i <<= 1, l++) {
            int day = i & days; // get current day
            if (day > 0) {
                daysChecked[l] = true;
            }
        }

        final MultiChoiceDialog dialog = new MultiChoiceDialog(context, daysAsString, daysChecked);
        dialog.setTitleText(R.string.schedule_preference_days);
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's CheckedDialogItem is flipped by hand and its state copied into
                // daysChecked for the OK handler.
                CheckedDialogItem item = (CheckedDialogItem) view.findViewById(R.id.checked_item);
                item.toggle();
                daysChecked[position] = item.isChecked();
            }
        });

        dialog.findViewById(R.id.button_dialog_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int daysResult = 0;
                for (int i = Day.Sunday.get(), l = 0; i <= Day.Saturday.get(); i <<= 1, l++)
                    if (daysChecked[l])
                        daysResult += i;

                // Here cancel only runs in the success branch, so after the "no days" toast the
                // dialog stays open for another try.
                if (daysResult == 0) {
                    toastNotification.showText(R.string.schedule_preference_no_days_selected_error);
                } else {
                    preferences.setWorkingDays(daysResult);
                    learningDaysText.setText(Utils.daysToString(context));

                    dialog.cancel();

                    context.sendBroadcast(new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
                }
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * Edits one personal text field chosen by type, in a PreferenceTextDialog titled from titleId
     * and seeded with defaultValue. On OK the text is trimmed, blank input is swapped for a
     * localized placeholder, and the result is stored and shown.
     */
    public static Dialog makeDialog(final Context context, final Preferences preferences, final int titleId, final String defaultValue, final TextViewChange view, final PreferenceType type) {
        String title = context.getString(titleId);
        final PreferenceTextDialog dialog = new PreferenceTextDialog(context, title, defaultValue);
        dialog.onPositiveButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog.getText() is read before dismiss, while the dialog still holds the typed
                // text.
                String value = dialog.getText().trim();
                // Removes all whitespace, so checkValue is empty only when the input has nothing
                // but whitespace, e.g. "  \n " gives "" while "7 B" gives "7B". It only drives the
                // blank tests; value itself keeps its inner spaces.
                String checkValue = value.replaceAll("\\s*\\n*", "");
                // The switch has no StudentType case, so for that type nothing is stored, although
                // the label below is still updated.
                switch (type) {
                    case Name:
                        if (TextUtils.isEmpty(checkValue)) {
                            // On blank input the placeholder string is both stored and shown.
                            value = context.getString(R.string.personal_preference_name);
                        }
                        preferences.setName(value);
                        break;
                    case Surname:
                        if (TextUtils.isEmpty(checkValue)) {
                            value = context.getString(R.string.personal_preference_surname);
                        }
                        preferences.setSurname(value);
                        break;
                    case School:
                        if (TextUtils.isEmpty(checkValue)) {
                            value = context.getString(R.string.personal_preference_school);
                        }
                        preferences.setSchool(value);
                        break;
                    case Group:
                        if (TextUtils.isEmpty(checkValue)) {
                            value = context.getString(R.string.personal_preference_group);
                        }
                        preferences.setGroup(value);
                        break;
                }
                dialog.dismiss();

                // The same blank test picks the style: the placeholder is shown in light italic,
                // and real input in bold.
                if (TextUtils.isEmpty(checkValue)) {
                    view.setTypeface(CustomTypeface.Instance(context).getRobotoLight());
                    // The placeholder comes from resources and is wrapped in <i> tags without
                    // escaping.
                    value = "<i>" + value + "</i>";
                } else {
                    view.setTypeface(CustomTypeface.Instance(context).getRobotoBold());
                    // User text is HTML-escaped, so Html.fromHtml shows it literally, e.g. "A&B"
                    // becomes "A&amp;B" and is shown as "A&B".
                    value = TextUtils.htmlEncode(value);
                }
                view.setText(Html.fromHtml(value));

                context.sendBroadcast(new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
            }
        });
        dialog.show();

        return dialog;
    }

    /**
     * Same flow as makeDialog, but with EditTextDialog, which takes both the current value and the
     * defaultValue.
     */
    public static Dialog makeMobileDialog(final Context context, final Preferences preferences, final int titleId, final String value, final String defaultValue, final TextViewChange view, final PreferenceType type) {
        String title = context.getString(titleId);
        final EditTextDialog dialog = new EditTextDialog(context, title, value, defaultValue);
        dialog.onPositiveButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local value shadows the value parameter, so from here on the dialog's text
                // is used, not what was passed in.
                String value = dialog.getText().trim();
                String checkValue = value.replaceAll("\\s*\\n*", "");
                switch (type) {
                    case Name:
                        if (TextUtils.isEmpty(checkValue)) {
                            value = context.getString(R.string.personal_preference_name);
                        }
                        preferences.setName(value);
                        break;
                    case Surname:
                        if (TextUtils.isEmpty(checkValue)) {
                            value = context.getString(R.string.personal_preference_surname);
                        }
                        preferences.setSurname(value);
                        break;
                    case School:
                        if (TextUtils.isEmpty(checkValue)) {
                            value = context.getString(R.string.personal_preference_school);
                        }
                        preferences.setSchool(value);
                        break;
                    case Group:
                        if (TextUtils.isEmpty(checkValue)) {
                            value = context.getString(R.string.personal_preference_group);
                        }
                        preferences.setGroup(value);
                        break;
                }
                dialog.dismiss();

                if (TextUtils.isEmpty(checkValue)) {
                    view.setTypeface(CustomTypeface.Instance(context).getRobotoLight());
                    value = "<i>" + value + "</i>";
                } else {
                    view.setTypeface(CustomTypeface.Instance(context).getRobotoBold());
                    value = TextUtils.htmlEncode(value);
                }
                view.setText(Html.fromHtml(value));

                context.sendBroadcast(new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
            }
        });
        dialog.show();

        return dialog;
    }

    /**
     * Selects which Preferences setter the text dialogs call; StudentType has no branch in their
     * switches.
     */
    public static enum PreferenceType {
        Surname, Name, StudentType, Group, School
    }
}
