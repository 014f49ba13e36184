/*
 * Builds a welcome screen that shows the user's name, school and group from Preferences, plus a
 * shelf of the books for today's lessons. The shelf is shown one page of Defines.BOOKS_PER_SHELF
 * books at a time. initialize must run before update, because update reads mActivity and the two
 * buttons that initialize looks up. update rebuilds the titles and the book list, while
 * showPrevBooks and showNextBooks only move mStartFromBook and redraw from the stored lists. A
 * right-to-left fling clicks the corner button, which opens the calendar at today.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import ua.pelriRa.diary.BooksManager;
import ua.pelriRa.diary.BooksManager.Book;
import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.ScheduleRecord;
import ua.pelriRa.diary.core.types.StudentType;
import ua.pelriRa.diary.ui.layouts.FlingLayout;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Defines;
import ua.pelriRa.diary.utils.Utils;

public class WelcomeView extends FlingLayout {

	private DiaryActivity mActivity;
	private TextView mWelcomeCornerButton;
	private TextView mWelcomeNoTitlesButton;

	/**
	 * Index of the first book on the visible page. The paging methods step it by BOOKS_PER_SHELF,
	 * and setBooks resets it to 0 once it passes the end of the list.
	 */
	private int mStartFromBook = 0;

	/**
	 * mBooks and mDisciplines are parallel lists: mDisciplines.get(i) is the discipline through
	 * which mBooks.get(i) was found.
	 */
	private ArrayList<Book> mBooks = new ArrayList<Book>();
	private ArrayList<Discipline> mDisciplines = new ArrayList<Discipline>();

	public WelcomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void handleRightLeftFlick() {
		// Reuses the click listener set in initialize, so a flick and a tap both open today's
		// calendar.
		View view = findViewById(R.id.welcome_corner_button);
		view.performClick();
	}

	@Override
	protected void handleLeftRightFlick() {
	}

	public void initialize(DiaryActivity activity) {
		mActivity = activity;

		mWelcomeCornerButton = (TextView) findViewById(R.id.welcome_corner_button);
		mWelcomeCornerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The time fields are cleared so the calendar is opened at today's midnight rather
				// than the current moment.
				Calendar today = Utils.clearCalendarTime(Calendar.getInstance(Locale.ENGLISH));
				mActivity.getTabletView().switchToCalendarView(today);
			}
		});

		mWelcomeNoTitlesButton = (TextView) findViewById(R.id.welcome_no_titles_button);
		mWelcomeNoTitlesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.getTabletView().switchToOptionView();
			}
		});

	}

	/**
	 * Books are matched by id rather than by equals, so two Book objects with the same id count as
	 * the same book. This is a linear scan.
	 */
	private boolean haveBook(ArrayList<Book> books, Book book) {
		for(Book i : books) {
			if(i.getId() == book.getId()) {
				return true;
			}
		}
		return false;
	}

	public void update() {
		showTitle();

		mWelcomeCornerButton.setText(R.string.welcome_today);

		mWelcomeNoTitlesButton.setText(R.string.welcome_no_titles_button_name);

		((TextView) findViewById(R.id.welcom_diary_home)).setText(R.string.welcome_diary);

		ArrayList<Book> books = new ArrayList<Book>();
		ArrayList<Discipline> disciplines = new ArrayList<Discipline>();

		BooksManager booksManager = new BooksManager(mActivity);

		Calendar today = Calendar.getInstance(Locale.ENGLISH);
		// Books are collected only on a working day that is not a holiday; on other days the list
		// stays empty and setBooks hides the shelf. isHoliday receives a clone, so it cannot alter
		// today, which is still used on the next line.
		if(Utils.isWorkingDay(mActivity, today) && !mActivity.getScheduleManager().isHoliday((Calendar) today.clone())) {

			for(ScheduleRecord scheduleRecord : mActivity.getScheduleManager().getScheduleRecords(today, Day.get(today))) {
				Discipline discipline = scheduleRecord.getDiscipline();
				for(Book book : discipline.getBooks(booksManager)) {
					// A book used by several lessons is added once, paired with the first
					// discipline met in schedule order.
					if(!haveBook(books, book)) {
						books.add(book);
						disciplines.add(discipline);
					}
				}
			}

		}

		// The page offset is kept unless it is now past the size of the new list.
		setBooks(books, disciplines);
	}

	private void setClassInfo(String classInfo) {
		TextView classInfoTitle = (TextView) findViewById(R.id.class_info);
		classInfoTitle.setText(classInfo);
		classInfoTitle.setVisibility(View.VISIBLE);
	}

	private void setSchoolInfo(String schoolInfo) {
		TextView schoolInfoTitle = (TextView) findViewById(R.id.school_info);
		schoolInfoTitle.setText(schoolInfo);
		schoolInfoTitle.setVisibility(View.VISIBLE);
	}

	private void setName(String name) {
		TextView nameTitle = (TextView) findViewById(R.id.name);
		nameTitle.setText(name);
		nameTitle.setVisibility(View.VISIBLE);
	}

	public void showPrevBooks() {
		// For example, with a page size of 4 and 10 books, the start moves 0, 4, 8. Going back
		// from 0 does nothing.
		if (mStartFromBook != 0) {
			mStartFromBook -= Defines.BOOKS_PER_SHELF;
			setBooks(mBooks, mDisciplines);
		}
	}

	public void showNextBooks() {
		// At start 8 with 10 books, 8 + 4 < 10 is false, so the last page stays put.
		if (mStartFromBook + Defines.BOOKS_PER_SHELF < mBooks.size()) {
			mStartFromBook += Defines.BOOKS_PER_SHELF;
			setBooks(mBooks, mDisciplines);
		}
	}

	private void setBooks(ArrayList<Book> books, ArrayList<Discipline> disciplines) {
		findViewById(R.id.book_shelfs_title).setVisibility(books.isEmpty() ? View.GONE : View.VISIBLE);
		findViewById(R.id.book_shelfs_edge).setVisibility(books.isEmpty() ? View.GONE : View.VISIBLE);
		// Covers a list that shrank since the last call, for example on a day with fewer lessons.
		if (mStartFromBook >= books.size()) {
			mStartFromBook = 0;
		}
		ViewGroup holder = (ViewGroup) findViewById(R.id.book_shelfs_holder);
		// The shelf views are rebuilt from scratch on each call.
		holder.removeAllViews();
		mBooks = books;
		mDisciplines = disciplines;

		BookShelfView shelf = null;
		// The loop stops at the end of the page or the end of the list, whichever comes first.
		for(int i = mStartFromBook; i < mStartFromBook + Defines.BOOKS_PER_SHELF && i != books.size(); i++) {
			Book book = books.get(i);
			if (shelf == null || shelf.getChildCount() >= Defines.BOOKS_PER_SHELF) {
				shelf = BookShelfView.create(getContext());
				shelf.initialize(this);
				holder.addView(shelf);
			}

			// The discipline is looked up by the book's position, since the two lists are
			// parallel.
			Discipline currentDiscipline = disciplines.get(books.indexOf(book));
			shelf.addBook(book, currentDiscipline);
		}
	}

	private void showTitle() {

		Preferences prefs = new Preferences(mActivity);

		String name;
		// A field equal to its default placeholder is treated as blank.
		if (prefs.getName().equals(prefs.getDefaultStringName())) {
			name = "";
		}
		else {
			name = prefs.getName();
		}

		String surname;
		if (prefs.getSurname().equals(prefs.getDefaultStringSurname())) {
			surname = "";
		}
		else {
			surname = prefs.getSurname();
		}

		String student = null;

		// Picks the prefix for the group line by StudentType, covering both male and female forms.
		if(prefs.getStudentType() == StudentType.Student) {
			student = mActivity.getString(R.string.student_of);
		}
		else if(prefs.getStudentType() == StudentType.Schoolchild) {
			student = mActivity.getString(R.string.schoolchild_of);
		} else if(prefs.getStudentType() == StudentType.StudentFemale) {
			student = mActivity.getString(R.string.student_of_female);
		} else if(prefs.getStudentType() == StudentType.SchoolchildFemale) {
			student = mActivity.getString(R.string.schoolchild_of_female);
		}

		String group;
		if(prefs.getGroup().equals(prefs.getDefaultStringCourse())) {
			group = "";
		} else {
			group = String.format("%s %s", student, prefs.getGroup());
		}

		String school;
		if(prefs.getSchool().equals(prefs.getDefaultStringEstablishment())) {
			school = "";
		} else {
			school = prefs.getSchool();
		}

		// With the name blank and only a surname set, this gives a leading space, as in "
		// Surname".
		String studentInfo = String.format("%s %s", name, surname);

		boolean isEmptyGroup = prefs.getGroup().equals(prefs.getDefaultStringCourse());
		boolean isEmptySchool = prefs.getSchool().equals(prefs.getDefaultStringEstablishment());
		boolean isEmptyName = prefs.getSurname().equals(prefs.getDefaultStringSurname()) && prefs.getName().equals(prefs.getDefaultStringName());

		// When all three fields are blank, the button that leads to the options screen replaces
		// the title lines.
		if(isEmptyGroup && isEmptySchool && isEmptyName) {
			findViewById(R.id.welcome_no_titles_button).setVisibility(View.VISIBLE);
			findViewById(R.id.class_info).setVisibility(View.GONE);
			findViewById(R.id.school_info).setVisibility(View.GONE);
			findViewById(R.id.name).setVisibility(View.GONE);
		} else {
			findViewById(R.id.welcome_no_titles_button).setVisibility(View.GONE);
			// Otherwise all three lines are made visible, so a blank field shows an empty line.
			setClassInfo(group);
			setSchoolInfo(school);
			setName(studentInfo);
		}

	}

}
