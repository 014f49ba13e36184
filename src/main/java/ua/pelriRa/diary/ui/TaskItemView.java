/*
 * Shows one task as a list row, inflated from the task_item layout by create(). setTask fills it
 * with a priority marker visible only for High priority, the task text, and the time, which is
 * hidden when the task has none.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Task;
import ua.pelriRa.diary.core.types.TaskInfo;

public class TaskItemView extends LinearLayout {

	private Task mTask;

	public TaskItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static TaskItemView create(DiaryActivity activity) {
		return (TaskItemView) activity.getLayoutInflater().inflate(R.layout.task_item, null);
	}

	public void inititalize(final DiaryActivity activity) {
	}

	public void setTask(Task task) {
		// INVISIBLE keeps the priority icon's space in the row, while GONE for a missing time
		// frees its space.
		mTask = task;
		((ImageView) findViewById(R.id.task_item_priority)).setVisibility((mTask.getPriority() == TaskInfo.Priority.High) ? View.VISIBLE
				: View.INVISIBLE);
		((TextView) findViewById(R.id.task_item_info)).setText(mTask.getInfo());
		if (mTask.getTime() != null) {
			findViewById(R.id.task_item_time).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.task_item_time)).setText(mTask.getTime().toString());
		} else {
			findViewById(R.id.task_item_time).setVisibility(View.GONE);
		}
	}
}
