/*
 * Wraps a TaskInfo record so a task can be edited, stored through the schedule manager's database
 * and sorted. Setters change only the wrapped object. The update, delete and refresh hooks map
 * onto writeTask, removeTask and getTask. compareTo orders tasks by their time and priority
 * fields.
 */
package ua.pelriRa.diary.core;

import java.util.Calendar;

import ua.pelriRa.diary.core.types.TaskInfo;
import ua.pelriRa.diary.core.types.TaskInfo.Priority;
import ua.pelriRa.diary.core.types.TaskInfo.State;
import ua.pelriRa.diary.utils.Time;
import ua.pelriRa.diary.utils.Utils;

public class Task extends ScheduleObjectWrapper<TaskInfo> implements Comparable<Task> {
	protected Task(ScheduleManager scheduleManager, TaskInfo o) {
		super(scheduleManager, o);
	}

	public static Task create(ScheduleManager scheduleManager, TaskInfo o){
		return new Task(scheduleManager, o);
	}

	@Override
	protected void onUpdate() {
		mScheduleManager.getDatabase().writeTask(mObject);
	}

	@Override
	protected void onDelete(){
		mScheduleManager.getDatabase().removeTask(mObject);
	}

	@Override
	protected void onRefresh() {
		// Reloads only positive ids, so a task still holding the default -1 is left untouched.
		if (mObject.id > 0)
			mObject = mScheduleManager.getDatabase().getTask(mObject.id);
	}

	// Tasks without a time come first, ordered by priority; timed tasks follow, later times first
	@Override
	public int compareTo(Task another) {
		// Example: an untimed task against a timed one returns -1, so it sorts first. Two untimed
		// tasks fall through to comparePriority, and two timed ones to compareTime.
		return getTime() == null ? another.getTime() == null ? comparePriority(another) : -1 :
			another.getTime() == null ? 1 : compareTime(another);
	}

	private int compareTime(Task another) {
		int time = getTime().getTime();
		int anotherTime = another.getTime().getTime();
		// Compares the int values from Time.getTime in reverse: 600 against 540 gives -1, so the
		// larger value is placed first.
		return time == anotherTime ? 0 : time > anotherTime ? -1 : 1;
	}

	private int comparePriority(Task another) {
		// Only High is ranked ahead: an unequal pair where this task is not High returns 1, so
		// High sorts before Normal.
		return getPriority() == another.getPriority() ? 0 :
			getPriority() == Priority.High ? -1 : 1;
	}
	
	public String getInfo() {
		return mObject.info;
	}

	public void setInfo(String info) {
		this.mObject.info = info;
	}

	public Calendar getStart() {
		return mObject.start;
	}

	public void setStart(Calendar start) {
		// Both date setters pass the value through Utils.clearCalendarTime before storing it,
		// while setTime stores its value directly.
		this.mObject.start = Utils.clearCalendarTime(start);
	}

	public Calendar getEnd() {
		return mObject.end;
	}

	public void setEnd(Calendar end) {
		this.mObject.end = Utils.clearCalendarTime(end);
	}

	public Time getTime() {
		return mObject.time;
	}

	public void setTime(Time time) {
		this.mObject.time = time;
	}

	public Priority getPriority() {
		return mObject.priority;
	}

	public void setPriority(Priority priority) {
		this.mObject.priority = priority;
	}
	
	public State getState() {
		return mObject.state;
	}

	public void setState(State state) {
		this.mObject.state = state;
	}
}
