/*
 * Shows the homeworks of one date in a list, with an add button and a long-press popup to toggle
 * importance, edit or delete an item. initialize must set the activity before update(Calendar)
 * supplies the date. Each refresh rebuilds the list adapter from the schedule manager and then
 * refreshes the optional calendar picker. The long-pressed homework and its row view reach
 * onPopupClosed through the popup's tag. The dialog field keeps the last opened edit dialog so
 * that redrawDialog can resize it after layout changes.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Calendar;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Homework;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.ui.adapters.HomeworkItemsAdapter;
import ua.pelriRa.diary.ui.controls.CalendarPicker;
import ua.pelriRa.diary.ui.popup.BasePopupView;
import ua.pelriRa.diary.ui.popup.HomeworkPopup;
import ua.pelriRa.diary.utils.Utils;

public class CalendarHomeworksView extends LinearLayout implements BasePopupView.Listener, HomeworkEditDialog.Listener  {

    private DiaryActivity    mActivity;
    private Calendar         mHomeworkDate;
    private HomeworkPopup    mHomeworkPopup;
    private HomeworkItemsAdapter mHomeworkItemsAdapter;
    private View             mHardwareReference;
    /**
     * Passed to each new adapter; false by default, so done homeworks are shown until
     * hideHomeworkInDone is called.
     */
    private boolean          mHideHomeworkInDone = false;
    private CalendarPicker   mCalendarPicker = null;
    private int             mParentWidth;
    private HomeworkEditDialog dialog;
    /**
     * The popup is created with this view as its listener, so its closing result comes back to
     * onPopupClosed.
     */
    public CalendarHomeworksView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mHomeworkPopup = new HomeworkPopup(context, this);
    }

    /**
     * Inflates with a null root, so the layout's root element must be this class, and no parent
     * layout parameters are applied.
     */
    public static CalendarHomeworksView create(Context context) {
        return (CalendarHomeworksView)LayoutInflater.from(context).inflate(R.layout.calendar_homeworks, null);
    }

    public void initialize(DiaryActivity activity) {
        mActivity = activity;
    }

    public void update(Calendar date) {
        mHomeworkDate = date;

        update();
    }

    public void update() {
        // Dismissing first keeps the popup from staying attached to a row whose adapter is about
        // to be replaced.
        mHomeworkPopup.dismiss();
        ListView listView = (ListView)findViewById(R.id.homework_list);
        // Clearing the adapter first means a non-working day ends with an empty list, because the
        // branch below is the only place a new adapter is set.
        listView.setAdapter(null);

        // Only on working days do the list and the add button get new adapters and listeners.
        if (Utils.isWorkingDay(mActivity, mHomeworkDate)) {
            // The adapter's click listener calls update again, so any click it reports rebuilds
            // the whole list from the schedule manager.
            mHomeworkItemsAdapter = new HomeworkItemsAdapter(mActivity, mActivity.getScheduleManager().getHomeworks(mHomeworkDate), new OnClickListener() {
                @Override public void onClick(View v) {
                    update();
                }
            }, mHideHomeworkInDone);
            listView.setAdapter(mHomeworkItemsAdapter);
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long arg3) {
                    mHomeworkPopup.show(view);
                    mHardwareReference = view;

                    Homework homework = mHomeworkItemsAdapter.getItem(position);
                    // The flag is true for any priority other than High, so a High item passes
                    // false.
                    mHomeworkPopup.setImportant(homework.getPriority() != HomeworkInfo.Priority.High);
                    // onPopupClosed reads this pair back, with index 0 as the Homework and index 1
                    // cast to HomeworkItemView, so the adapter's row views must be of that type.
                    mHomeworkPopup.setTag(new Object[] {homework, view});
                    // Returning false leaves the long click unconsumed by this listener.
                    return false;
                }
            });

            findViewById(R.id.homework_add).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog gets null in place of a homework, unlike the edit case, which
                    // passes the selected one; whatever result it reports, the list is rebuilt.
                    dialog = new HomeworkEditDialog(mActivity, new HomeworkEditDialog.Listener() {
                        @Override
                        public void onTaskEditDialogResult(HomeworkEditDialog dialog, HomeworkEditDialog.Result result) {
                            update();
                        }
                    }, null, mActivity.getPhotoManager());
                    dialog.show();
                    mActivity.getMainView().addDialogToDismissSet(dialog);
                }
            });
        }

        // Runs on every update, non-working days included, so the picker redraws after the
        // homeworks change.
        if (mCalendarPicker != null)
            mCalendarPicker.update();
    }

    public Calendar getHomeworkDate() {
        return mHomeworkDate;
    }

    @Override
    public void onPopupClosed(View anchor, int result) {
        Object[] objects = (Object[])mHomeworkPopup.getTag();
        Homework homework = (Homework)objects[0];
        HomeworkItemView homeworkView = (HomeworkItemView)objects[1];

        switch (result) {
         // toggle importance
         case HomeworkPopup.RESULT_IMPORTANT:
             // Normal becomes High, and every other priority, High included, becomes Normal;
             // homework.update() stores the change before the list is rebuilt.
             if (homework.getPriority() == HomeworkInfo.Priority.Normal)
                 homework.setPriority(HomeworkInfo.Priority.High);
             else
                 homework.setPriority(HomeworkInfo.Priority.Normal);

             homework.update();

             update();
             break;
             
         // edit
         case HomeworkPopup.RESULT_EDIT:
             dialog = new HomeworkEditDialog(mActivity, new HomeworkEditDialog.Listener() {
                 @Override
                 public void onTaskEditDialogResult(HomeworkEditDialog dialog, HomeworkEditDialog.Result result) {
                     update();
                 }
             }, homework, mActivity.getPhotoManager());

             // The row view rides along as the dialog's tag, which onTaskEditDialogResult casts
             // back to HomeworkItemView.
             dialog.setTag(homeworkView);
             dialog.show();
             mActivity.getMainView().addDialogToDismissSet(dialog);
             break;
                 
         // delete
         case HomeworkPopup.RESULT_DELETE:
             // The list is rebuilt after the delete so that the row disappears.
             homework.delete();
             update();
             break;
         }
    }

    /**
     * Save and Cancel refresh only the tagged row instead of the whole list, and Delete removes
     * the dialog's homework from the adapter directly; the tag must be a HomeworkItemView, as the
     * edit case sets it.
     */
    public void onTaskEditDialogResult(HomeworkEditDialog dialog, HomeworkEditDialog.Result result) {
        switch (result) {
         case Save:
         case Cancel:
             HomeworkItemView homeworkView = (HomeworkItemView)dialog.getTag();
             homeworkView.update();
             break;
                 
         case Delete:
             mHomeworkItemsAdapter.remove(dialog.getHomework());
             break;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig){
        // The anchor loses its selected state before the popup is dismissed, so no row stays
        // highlighted after the configuration change.
        if (mHomeworkPopup != null && mHomeworkPopup.isShowing()) {
            mHomeworkPopup.mAnchor.setSelected(false);
            mHomeworkPopup.dismiss();
        }

        super.onConfigurationChanged(newConfig);
    }

    public void setTaskViewMode() {
        findViewById(R.id.homeworks_title).setVisibility(GONE);
        findViewById(R.id.homework_add).setVisibility(GONE);
    }

    public void setCalendarPicker(CalendarPicker calendarPicker) {
        mCalendarPicker = calendarPicker;
    }

    public void hideHomeworkInDone() {
        // Setting the flag and then calling update hands the new value to a freshly built adapter.
        mHideHomeworkInDone = true;
        update();
    }

    public void showHomeworksInDone() {
        mHideHomeworkInDone = false;
        update();
    }

    public boolean isHideHomeworksInDone() {
        return mHideHomeworkInDone;
    }

    public void redrawDialog(int parentWidth) {
        mParentWidth = parentWidth;
        // Posting defers the resize to the view's message queue, so it runs after the current
        // layout pass, using whatever value mParentWidth holds by then.
        post(new DialogDraw());
    }

    class DialogDraw implements Runnable {
        @Override
        public void run() {
            // dialog stays null until one is first opened; after that it refers to the most
            // recently created dialog, even after that dialog closes.
            if (dialog != null)
                dialog.changeVisiblePart(mParentWidth);
        }
    }
}
