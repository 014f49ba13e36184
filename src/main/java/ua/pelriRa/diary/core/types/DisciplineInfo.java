/*
 * Plain discipline record: the id defaults to -1, book ids and paths start as empty lists,
 * isTemplate starts true and info starts empty.
 */
package ua.pelriRa.diary.core.types;

import java.util.ArrayList;
import java.util.List;

public class DisciplineInfo {
	public long id = -1;
	public String name;
	public ArrayList<Long> booksIds = new ArrayList<Long>();
	public List<String> bookPaths = new ArrayList<String>();
	public boolean isTemplate = true;
	public String info = "";

	@Override
	public String toString(){
		return "id=" + id + " name=\"" + name + "\" isTemplate=" + isTemplate + " \ninfo = " + info;
	}
}
