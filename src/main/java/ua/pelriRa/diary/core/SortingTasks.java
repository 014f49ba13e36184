package ua.pelriRa.diary.core;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.core.types.TaskInfo;
import ua.pelriRa.diary.utils.Utils;

/**
 * Collects homeworks and tasks and returns them as one sorted list of wrappers.
 */
public class SortingTasks {

	public static enum TypeWrappingObject {
		HOMEWORK,
		TASK
	}

	/**
	 * One entry of the list: a Homework or a Task together with its kind.
	 */
	public static class TaskObjectWrapper {
		private TypeWrappingObject mType;
		private Object mObject;

		public TaskObjectWrapper() {
		}

		public void setObject(TypeWrappingObject type, Object o) {
			mType = type;
			mObject = o;
		}

		public void setObject(Homework homework) {
			setObject(TypeWrappingObject.HOMEWORK, homework);
		}

		public Pair<TypeWrappingObject, Object> getTypeAndObject() {
			return new Pair<TypeWrappingObject, Object>(mType, mObject);
		}

		public boolean isHighPriority() {
			if (mType == TypeWrappingObject.HOMEWORK) {
				return ((Homework) mObject).getPriority() == HomeworkInfo.Priority.High;
			}
			return ((Task) mObject).getPriority() == TaskInfo.Priority.High;
		}

		private boolean isDone() {
			if (mType == TypeWrappingObject.HOMEWORK) {
				return ((Homework) mObject).getState() == HomeworkInfo.State.Done;
			}
			return ((Task) mObject).getState() == TaskInfo.State.Done;
		}

		/**
		 * Homework date or task start, both kept without time; null for a task without start.
		 */
		private Calendar getDate() {
			if (mType == TypeWrappingObject.HOMEWORK) {
				return ((Homework) mObject).getDate();
			}
			final Calendar start = ((Task) mObject).getStart();
			return start == null ? null : Utils.clearCalendarTime((Calendar) start.clone());
		}
	}

	private final List<TaskObjectWrapper> mWrappers = new ArrayList<TaskObjectWrapper>();

	public SortingTasks() {
	}

	public void addHomework(Homework homework) {
		final TaskObjectWrapper wrapper = new TaskObjectWrapper();
		wrapper.setObject(TypeWrappingObject.HOMEWORK, homework);
		mWrappers.add(wrapper);
	}

	public void addTask(Task task) {
		final TaskObjectWrapper wrapper = new TaskObjectWrapper();
		wrapper.setObject(TypeWrappingObject.TASK, task);
		mWrappers.add(wrapper);
	}

	/**
	 * Earlier day first (a task without start before dated entries); on the same day unfinished
	 * before done, then High priority first, then homeworks before tasks; two tasks left equal
	 * keep Task's own order. The sort is stable, so other ties keep the order they were added in.
	 */
	public List<TaskObjectWrapper> sort() {
		final List<TaskObjectWrapper> result = new ArrayList<TaskObjectWrapper>(mWrappers);
		Collections.sort(result, new Comparator<TaskObjectWrapper>() {
			@Override
			public int compare(TaskObjectWrapper w1, TaskObjectWrapper w2) {
				final Calendar d1 = w1.getDate();
				final Calendar d2 = w2.getDate();
				if (d1 == null || d2 == null) {
					if (d1 != d2)
						return d1 == null ? -1 : 1;
				} else if (d1.getTimeInMillis() != d2.getTimeInMillis()) {
					return d1.getTimeInMillis() < d2.getTimeInMillis() ? -1 : 1;
				}
				if (w1.isDone() != w2.isDone())
					return w1.isDone() ? 1 : -1;
				if (w1.isHighPriority() != w2.isHighPriority())
					return w1.isHighPriority() ? -1 : 1;
				if (w1.mType != w2.mType)
					return w1.mType == TypeWrappingObject.HOMEWORK ? -1 : 1;
				if (w1.mType == TypeWrappingObject.TASK)
					return ((Task) w1.mObject).compareTo((Task) w2.mObject);
				return 0;
			}
		});
		return result;
	}
}
