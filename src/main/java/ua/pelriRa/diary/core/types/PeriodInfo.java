/*
 * Plain study period record with a Calendar range and text; the id defaults to -1.
 */
package ua.pelriRa.diary.core.types;

import java.util.Calendar;

public class PeriodInfo {
	public long id = -1;
	public Calendar start;
	public Calendar end;
	public String info;
}
