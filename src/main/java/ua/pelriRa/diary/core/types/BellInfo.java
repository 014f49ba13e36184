/*
 * Holds a bell record: an id defaulting to -1, plus start and end Time values, printable via
 * toString.
 */
package ua.pelriRa.diary.core.types;

import ua.pelriRa.diary.utils.Time;

public class BellInfo {
	public long id = -1;
	public Time start;
	public Time end;

	@Override
	public String toString(){
		return "BellInfo{" + "id=" + id + " start=" + start + " end=" + end + "}";
	}
}
