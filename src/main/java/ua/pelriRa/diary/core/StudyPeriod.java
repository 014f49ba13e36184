/*
 * Wraps a PeriodInfo record so a study period can be edited through setters and then written,
 * removed or reloaded through the schedule manager's database. The setters change only the wrapped
 * object in memory. The update, delete and refresh hooks pass it to writeStudyPeriod,
 * removeStudyPeriod and getStudyPeriod.
 */
package ua.pelriRa.diary.core;

import java.util.Calendar;

import ua.pelriRa.diary.core.types.PeriodInfo;

public class StudyPeriod extends ScheduleObjectWrapper<PeriodInfo> {
	protected StudyPeriod(ScheduleManager scheduleManager, PeriodInfo o) {
		super(scheduleManager, o);
	}

	public static StudyPeriod create(ScheduleManager scheduleManager, PeriodInfo o){
		return new StudyPeriod(scheduleManager, o);
	}

	@Override
	protected void onUpdate() {
		mScheduleManager.getDatabase().writeStudyPeriod(mObject);
	}

	@Override
	protected void onDelete() {
		mScheduleManager.getDatabase().removeStudyPeriod(mObject);
	}

	@Override
	protected void onRefresh() {
		// New objects keep the default id of -1, so only a positive id is reloaded; otherwise the
		// in-memory object is kept as is.
		if (mObject.id > 0)
			mObject = mScheduleManager.getDatabase().getStudyPeriod(mObject.id);
	}
	
	public Calendar getStart() {
		return mObject.start;
	}

	public void setStart(Calendar start) {
		this.mObject.start = start;
	}

	public Calendar getEnd() {
		return mObject.end;
	}

	public void setEnd(Calendar end) {
		this.mObject.end = end;
	}

	public String getInfo() {
		return mObject.info;
	}

	public void setInfo(String info) {
		this.mObject.info = info;
	}
}
