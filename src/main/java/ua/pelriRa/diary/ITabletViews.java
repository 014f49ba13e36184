/*
 * Navigation, menu and week-paging operations of the tablet main screen, which KeyPressed in
 * MainView calls for the back and direction keys.
 */
package ua.pelriRa.diary;

import java.util.Calendar;

import ua.pelriRa.diary.core.Schedule;
import ua.pelriRa.diary.ui.ScheduleView;

public interface ITabletViews {
	void switchToScheduleEditDayView(Schedule schedule, Calendar currentDate);
	void switchToWelcomeView();
	void switchToScheduleView();
	void switchToOptionView();
	void switchToCalendarView(Calendar calendar);
	ScheduleView getScheduleView();
	
	void update();
	
	
	void menuGroupNormal();
	void menuGroupByDiscipline();
	void menuGroupByDate();
	
	boolean isHideTaskInDone();
	void showHideTasksInDone();
	boolean menuShowHide();
	boolean menuGroupBy();
	boolean menuAddSettings();
	boolean menuAddTask();
	void prevTaskWeek();
	void nextTaskWeek();
}
