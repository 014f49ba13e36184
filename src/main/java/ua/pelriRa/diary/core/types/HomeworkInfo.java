/*
 * Plain homework record: the id defaults to -1, and it refers to a discipline and a book by id,
 * with its own nested state, priority and type enums.
 */
package ua.pelriRa.diary.core.types;

import java.util.Calendar;

public class HomeworkInfo {
	public long id = -1;
	public Type type;
	public Calendar date;
	public String comments;
	public String photoPath;
	public String bookPath;
	public long bookId;
	public long disciplineId;
	public State state;
	public Priority priority;
	
	public static enum State{
		InProgress,
		Done
	}

	public static enum Priority{
		High,
		Normal
	}

	public static enum Type {
		Exam,
		Lection,
		Laboratory
	}
}
