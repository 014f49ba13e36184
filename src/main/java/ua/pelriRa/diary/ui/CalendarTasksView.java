/*
 * Lists the tasks of one date as item views in a plain container, sorted, optionally without done
 * ones, with an add button and a long-press popup for editing or deleting. initialize must set the
 * activity before update(Calendar) stores the date and rebuilds the container from the schedule
 * manager. The pressed task and its view reach onPopupClosed through the popup's tag. The dialog
 * field keeps the last opened edit dialog so that redrawDialog can resize it.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Task;
import ua.pelriRa.diary.core.types.TaskInfo;
import ua.pelriRa.diary.ui.popup.BasePopupView;
import ua.pelriRa.diary.ui.popup.TaskPopup;

public class CalendarTasksView extends LinearLayout implements BasePopupView.Listener {

    private DiaryActivity   mActivity;
    private Calendar        mCalendar;
    private TaskPopup       mTaskPopup;
    private View            mHardwareReference;
    /**
     * True by default, unlike the homework view's flag, so done tasks start out hidden.
     */
    private boolean         mHideTaskInDone = true;

    private int             mParentWidth;
    private TaskEditDialog  dialog;

    public CalendarTasksView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mTaskPopup = new TaskPopup(context, this);
    }

    public static CalendarTasksView create(Context context) {
        return (CalendarTasksView)LayoutInflater.from(context).inflate(R.layout.calendar_tasks, null);
    }

    public void initialize(DiaryActivity activity) {
        mActivity = activity;
    }

    public void update(Calendar calendar) {
        mCalendar = calendar;
        update();
    }

    public void update() {
        mTaskPopup.dismiss();

        List<Task> tasks = mActivity.getScheduleManager().getTasks(mCalendar);
        // Orders the tasks by Task's own compareTo, ascending, before the views are built.
        Collections.sort(tasks);

        ViewGroup tasksView = (ViewGroup)findViewById(R.id.task_list);
        // Old rows are removed so that each update shows only the current date's tasks.
        tasksView.removeAllViews();
        
        for (final Task task : tasks) {

            // A view and a listener are made for every task, including done ones that the check
            // below then skips.
            TaskItemView itemView = TaskItemView.create(mActivity);
            itemView.setTask(task);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mTaskPopup.show(view);
                    mHardwareReference = view;
                    // onPopupClosed casts index 0 to Task and index 1 to TaskItemView.
                    mTaskPopup.setTag(new Object[] {task, view});
                    // Returning true consumes the long click.
                    return true;
                }
            });

            // With the flag true, a task in state Done is not added; with it false, every task
            // appears in sorted order.
            if (task.getState() == TaskInfo.State.Done && mHideTaskInDone)
                continue;

            tasksView.addView(itemView);
        }

        // The listener is replaced on every update; the new-task dialog gets null for its task and
        // rebuilds the list on any result.
        findViewById(R.id.task_add).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new TaskEditDialog(mActivity, new TaskEditDialog.Listener() {
                    @Override
                    public void onTaskEditDialogResult(TaskEditDialog dialog, TaskEditDialog.Result result) {
                        update();
                    }
                }, null);
                dialog.show();
                mActivity.getMainView().addDialogToDismissSet(dialog);
            }
        });
    }

    @Override
    public void onPopupClosed(View anchor, int result) {
        Object[] objects = (Object[])mTaskPopup.getTag();
        Task task = (Task)objects[0];
        TaskItemView taskView = (TaskItemView)objects[1];

        switch (result) {
         // edit
         case TaskPopup.RESULT_EDIT:
             dialog = new TaskEditDialog(mActivity, new TaskEditDialog.Listener() {
                 @Override
                 public void onTaskEditDialogResult(TaskEditDialog dialog, TaskEditDialog.Result result) {
                     update();
                 }
             }, task);

             // The row view is kept as the dialog's tag, as the homework view does.
             dialog.setTag(taskView);
             dialog.show();
             mActivity.getMainView().addDialogToDismissSet(dialog);
             break;
                 
         // delete
         case TaskPopup.RESULT_DELETE:
             // The list is rebuilt after the delete so the row disappears.
             task.delete();
             update();
             break;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig){
        // Clears the anchor's selection and closes the popup so it does not outlive the
        // configuration change.
        if (mTaskPopup != null && mTaskPopup.isShowing()) {
            mTaskPopup.mAnchor.setSelected(false);
            mTaskPopup.dismiss();
        }
    }

    public void hideTaskInDone() {
        // With true, update skips Done tasks, as CalendarHomeworksView does with its flag.
        mHideTaskInDone = true;
        update();
    }

    public void showTaskInDone() {
        // Rebuilding with the flag false brings done tasks back into the list.
        mHideTaskInDone = false;
        update();
    }

    public boolean isHideTaskInDone() {
        return mHideTaskInDone;
    }

    public void redrawDialog(int parentWidth) {
        mParentWidth = parentWidth;
        // Posting runs the resize after the current layout pass, using the latest stored size.
        post(new DialogDraw());
    }

    class DialogDraw implements Runnable {
        @Override
        public void run() {
            if (dialog != null)
                dialog.changeVisiblePart(mParentWidth);
        }
    }
}
