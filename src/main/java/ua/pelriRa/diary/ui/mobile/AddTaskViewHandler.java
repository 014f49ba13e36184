/*
 * Runs the mobile screen for adding a homework or a task, or editing an existing one, using one
 * form whose three clickable rows, text field, priority check and photo row change meaning with
 * the selected mode. The two drafts, mHomework and mTask, and the flags that record which dates
 * were chosen are shared state. Clicks open pickers and list dialogs, and each callback writes
 * into the draft and refreshes the rows. save() checks the draft of the current mode, persists it
 * with update() and then leaves the screen. init() must run before any other method, because every
 * other method uses the views and drafts it creates.
 */
package ua.pelriRa.diary.ui.mobile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ua.pelriRa.diary.BooksManager;
import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.HomeworkPhotoManager;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.Homework;
import ua.pelriRa.diary.core.Schedule;
import ua.pelriRa.diary.core.ScheduleRecord;
import ua.pelriRa.diary.core.SortingTasks;
import ua.pelriRa.diary.core.Task;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.core.types.TaskInfo;
import ua.pelriRa.diary.ui.dialogs.DirectoryDialog;
import ua.pelriRa.diary.ui.dialogs.FileExplorerDialog;
import ua.pelriRa.diary.ui.dialogs.HomeworkChangeEditTypeDialog;
import ua.pelriRa.diary.ui.dialogs.mobile.ContentListDialog;
import ua.pelriRa.diary.ui.dialogs.mobile.TextViewDialog;
import ua.pelriRa.diary.ui.view.CheckedTextView;
import ua.pelriRa.diary.ui.view.CorneredTextView;
import ua.pelriRa.diary.ui.view.PhotoTextView;
import ua.pelriRa.diary.ui.view.TwoTabWidget;
import ua.pelriRa.diary.utils.CustomTypeface;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Month;
import ua.pelriRa.diary.utils.Time;
import ua.pelriRa.diary.utils.Utils;

/**
 * Acts as the click listener for the form and as the listener for the tab widget, the file and
 * directory dialogs, the homework edit-type dialog and the photo row.
 */
public class AddTaskViewHandler extends BaseViewHandler
		implements TwoTabWidget.OnTabSelectedListener, DirectoryDialog.Listener, FileExplorerDialog.Listener,
		HomeworkChangeEditTypeDialog.HomeworkChangeEditTypeDialogResultListener, PhotoTextView.IPhotoListener {

	/**
	 * Triggers save() when clicked. Its label switches from the add text to the save text in edit
	 * mode.
	 */
	private TextView mBottomButton;

	/**
	 * In homework mode this row holds the discipline. In task mode it holds the start date.
	 */
	private TextView mFirstTV;
	/**
	 * In homework mode this row holds the homework date. In task mode it holds the end date.
	 */
	private TextView mSecondTV;
	/**
	 * In homework mode this row holds the book. In task mode it holds the time.
	 */
	private TextView mThirdTV;

	private EditText mEditText;
	private CheckedTextView mIsImportant;
	private PhotoTextView mPhotoView;

	private Typeface mRobotoRegular;
	private Typeface mRobotoBold;
	private int mDefaultTextColor;

	/**
	 * Holds 10dp converted to pixels in init(), and is used as the left padding of each row's
	 * text.
	 */
	private int mPaddingLeft;

	private TwoTabWidget mTitleTabs;

	public enum TypeAddingTask {
		HOMEWORK,
		TASK,
	}

	/**
	 * Decides which draft save() checks and writes, and which meaning the three rows have.
	 */
	private TypeAddingTask mTypeAddingTask;

	private BooksManager mBooksManager;

	/**
	 * Both drafts exist at the same time, so switching tabs keeps what was entered in the other
	 * mode.
	 */
	private Task mTask;
	private Homework mHomework;

	/**
	 * Both drafts start with default dates (today), so a date row shows text only once its flag is
	 * set, either by a user pick or by loading an object to edit.
	 */
	private boolean mIsHomeWorkDateSet = false;
	private boolean mIsTaskStartDateSet = false;
	private boolean mIsTaskEndDateSet = false;
	private boolean mIsTaskTimeSet = false;

	/**
	 * Each dialog this screen opens is added here so that onBack() can dismiss any still showing.
	 * The set is cleared there.
	 */
	private Set<Dialog> mDialogs = new HashSet<Dialog>();

	private DiaryActivity mActivity;
	private HomeworkPhotoManager mPhotoManager;

	public AddTaskViewHandler(MobileViewManager manager) {
		super(manager);
	}

	/**
	 * Has an effect only in onBack() and only when mWorkFromWidget is also true.
	 */
	private boolean mFinishActivityIfCallOnback = false;
	/**
	 * When true, save() finishes the application instead of navigating back.
	 */
	private boolean mWorkFromWidget = false;

	@Override
	protected void init() {
		mBooksManager = new BooksManager(mContext);
		mActivity = mManager.getMainView().getActivity();

		mPhotoManager = mActivity.getPhotoManager();

		mBottomView = mInflater.inflate(R.layout.bottom_button, null);

		mBottomButton = (TextView) mBottomView.findViewById(R.id.bottom_button);
		mBottomButton.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
		mBottomButton.setText(R.string.homework_edit_bottom_but_add);
		mBottomButton.setOnClickListener(this);

		mContentView = mInflater.inflate(R.layout.add_task_mobile_layout, null);
		
		mDefaultTextColor = mContext.getResources().getColor(R.color.converted_text_color);
		
		mPaddingLeft = (int) Utils.convertDpToPixel(10, mContext);

		mRobotoRegular = CustomTypeface.Instance(mContext).getRobotoRegular();
		mRobotoBold = CustomTypeface.Instance(mContext).getRobotoBold();

		mTitleTabs = (TwoTabWidget) mContentView.findViewById(R.id.tabs);
		mTitleTabs.setOnTabSelectedListener(this);

		TextView leftTabTextView = mTitleTabs.getLeftTextView();
		leftTabTextView.setTypeface(mRobotoBold);
		// Upper-casing with Locale.ENGLISH keeps the case rules the same whatever the device
		// locale is.
		leftTabTextView.setText(mContext.getResources().getString(R.string.homework_normal_tab_title).toUpperCase(
				Locale.ENGLISH));

		TextView rightTabTextView = mTitleTabs.getRightTextView();
		rightTabTextView.setTypeface(mRobotoBold);
		rightTabTextView.setText(mContext.getResources().getString(R.string.homework_additional_tab_title).toUpperCase(Locale.ENGLISH));

		CorneredTextView firstCTV = (CorneredTextView) mContentView.findViewById(R.id.first);
		firstCTV.setOnClickListener(this);
		firstCTV.setCornerImage(false);
		mFirstTV = firstCTV.getTextView();
		setDefaultTextView(mFirstTV);

		CorneredTextView secondCTV = (CorneredTextView) mContentView.findViewById(R.id.second);
		secondCTV.setOnClickListener(this);
		secondCTV.setCornerImage(false);
		mSecondTV = secondCTV.getTextView();
		setDefaultTextView(mSecondTV);

		CorneredTextView thirdCTV = (CorneredTextView) mContentView.findViewById(R.id.third);
		thirdCTV.setOnClickListener(this);
		thirdCTV.setCornerImage(false);
		mThirdTV = thirdCTV.getTextView();
		setDefaultTextView(mThirdTV);

		mEditText = (EditText) mContentView.findViewById(R.id.et);
		mEditText.setTypeface(CustomTypeface.Instance(mContext).getRobotoLight());
		// Hides the soft keyboard when focus leaves the text field. Gaining focus is left to the
		// system.
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (!hasFocus) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		mIsImportant = (CheckedTextView) mContentView.findViewById(R.id.important_cb);
		TextView ctvTextView = mIsImportant.getTextView();
		ctvTextView.setText(R.string.homework_edit_dialog_priority);
		setDefaultTextView(ctvTextView);

		mPhotoView = (PhotoTextView) mContentView.findViewById(R.id.photo_mobile);
		mPhotoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPhoto();
			}
		});
		mPhotoView.setPhotoListener(this);
		mPhotoView.update();

		TextView phTextView = mPhotoView.getTextView();
		phTextView.setText(R.string.homework_photo_add);
		setDefaultTextView(phTextView);
		// Starts in homework mode with fresh default drafts. Both drafts must exist before
		// setTabSelected(0), which reads the homework's discipline and date.
		mTypeAddingTask = TypeAddingTask.HOMEWORK;
		mTask = getDefaultTask();
		mHomework = getDefaultHomework();
		setTabSelected(0);
	}
	
	public void setWorkFromAppWidget(boolean appWidget) {
		mWorkFromWidget = appWidget;
	}

	/**
	 * Switches the form to editing an existing object. It hides the tabs so the mode cannot
	 * change, and marks every date flag as set so the stored dates are displayed. It then copies
	 * the object's comments, priority, book and photo into the views. The wrapper's type picks the
	 * mode: anything other than HOMEWORK is treated as a Task.
	 */
	public void setEditTaskObjectWrapper(SortingTasks.TaskObjectWrapper wrapper) {
		setEditableState();

		mIsHomeWorkDateSet = true;
		mIsTaskStartDateSet = true;
		mIsTaskEndDateSet = true;
		mIsTaskTimeSet = true;

		Pair<SortingTasks.TypeWrappingObject, Object> objectWrapper = wrapper.getTypeAndObject();
		if (objectWrapper.first == SortingTasks.TypeWrappingObject.HOMEWORK) {
			mTypeAddingTask = TypeAddingTask.HOMEWORK;
			mHomework = (Homework) objectWrapper.second;
			// Empty comments leave the text field as it is, so the hint stays visible.
			if (!TextUtils.isEmpty(mHomework.getComments())) {
				mEditText.setText(mHomework.getComments());
			}
			mIsImportant.setChecked(mHomework.getPriority() == HomeworkInfo.Priority.High);
			BooksManager.Book book = mHomework.getBook(mBooksManager);
			if (book != null && !TextUtils.isEmpty(book.getAbsolutePath())) {
				mThirdTV.setText((new File(book.getAbsolutePath()).getName()));
			}
			// Loads the photo preview only when the homework has a stored path.
			if (!TextUtils.isEmpty(mHomework.getPhotoPath())) {
				update();
			}
			setTabSelected(0);
		} else {
			mTypeAddingTask = TypeAddingTask.TASK;
			mTask = (Task) objectWrapper.second;
			if (!TextUtils.isEmpty(mTask.getInfo())) {
				mEditText.setText(mTask.getInfo());
			}
			mIsImportant.setChecked(mTask.getPriority() == TaskInfo.Priority.High);
			setTabSelected(1);
		}
		mManager.setTitleText(mContext.getString(R.string.task_edit_dialog_title_editing));
		mBottomButton.setText(R.string.task_edit_dialog_save);
	}

	/**
	 * Removing the tab widget and its divider keeps the user in the mode of the object being
	 * edited.
	 */
	public void setEditableState() {
		mTitleTabs.setVisibility(View.GONE);
		mContentView.findViewById(R.id.divider_two_tab_widget).setVisibility(View.GONE);
	}

	/**
	 * Gives every row the same look: regular font, left padding, default color, left gravity and a
	 * single line.
	 */
	private void setDefaultTextView(TextView tv) {
		tv.setTypeface(mRobotoRegular);
		tv.setPadding(mPaddingLeft, 0, 0, 0);
		tv.setTextColor(mDefaultTextColor);
		tv.setGravity(Gravity.LEFT);
		tv.setSingleLine(true);
	}

	/**
	 * 0 selects homework and any other number selects task. The hints are reset for the new
	 * meaning, and the text is rebuilt from that mode's draft. For example, the default task draft
	 * already has a start of today, but mIsTaskStartDateSet is false, so the first row stays empty
	 * and shows its hint.
	 */
	private void setTabSelected(int num) {
		mTypeAddingTask = (num == 0) ? TypeAddingTask.HOMEWORK : TypeAddingTask.TASK;

		mFirstTV.setHintTextColor(mDefaultTextColor);
		mSecondTV.setHintTextColor(mDefaultTextColor);
		mThirdTV.setHintTextColor(mDefaultTextColor);

		if (mTypeAddingTask == TypeAddingTask.HOMEWORK) {
			mPhotoView.setVisibility(View.VISIBLE);
			mContentView.findViewById(R.id.photo_divider).setVisibility(View.VISIBLE);
			mFirstTV.setHint(R.string.discipline_edit_dialog_title_add);
			mSecondTV.setHint(R.string.homework_edit_dialog_error_invalid_date);
			mThirdTV.setHint(R.string.homework_edit_dialog_book);

			Discipline discipline = mHomework.getDiscipline();
			if (discipline == null) {
				mFirstTV.setText("");
			} else {
				mFirstTV.setText(discipline.getName());
			}

			Calendar date = mHomework.getDate();

			// A date is shown only when the user picked or loaded one. A default date alone leaves
			// the row blank.
			if (mIsHomeWorkDateSet && date != null) {
				mSecondTV.setText(Utils.getStringForDate(mContext, date));
			} else {
				mSecondTV.setText("");
			}
		} else {
			mPhotoView.setVisibility(View.GONE);
			mContentView.findViewById(R.id.photo_divider).setVisibility(View.GONE);
			mFirstTV.setHint(R.string.task_edit_dialog_date_start);
			mSecondTV.setHint(R.string.task_edit_dialog_date_end);
			mThirdTV.setHint(R.string.task_edit_dialog_time);

			Calendar start = mTask.getStart();
			if (mIsTaskStartDateSet && start != null) {
				mFirstTV.setText(Utils.getStringForDate(mContext, start));
			} else {
				mFirstTV.setText("");
			}

			Calendar end = mTask.getEnd();
			if (mIsTaskEndDateSet && end != null) {
				mSecondTV.setText(Utils.getStringForDate(mContext, end));
			} else {
				mSecondTV.setText("");
			}

			Time t = mTask.getTime();
			if (mIsTaskTimeSet && t != null) {
				mThirdTV.setText(t.toString());
			} else {
				mThirdTV.setText("");
			}
			// The homework branch never hides the third row, so forcing it visible here covers
			// only the task mode.
			mContentView.findViewById(R.id.third).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBottomButton) {
			save();
		} else {
			switch (v.getId()) {
			case R.id.second:
				secondContrlClick();
				break;
			case R.id.first:
				firstContrlClick();
				break;
			case R.id.third:
				thirdContrlClick();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public CharSequence getTitleString() {
		// Always returns the add title. Edit mode replaces the title through the manager in
		// setEditTaskObjectWrapper().
		return mContext.getString(R.string.task_edit_dialog_title_add);
	}

	@Override
	public boolean isIndicatorBackHide() {
		return false;
	}

	@Override
	public void selectedTab(int num) {
		setTabSelected(num);
	}

	/**
	 * Validates the draft of the current mode in a fixed order, and the first failure returns
	 * without saving or leaving. Homework needs a discipline (id -1 means none), a date accepted
	 * by checkDate() and a non-blank description. A task needs a description and both dates, a
	 * start not after its end, and a start not before today.
	 */
	private void save() {
		boolean highPriority = mIsImportant.isChecked();

		if (mTypeAddingTask == TypeAddingTask.HOMEWORK) {
			if (mHomework.getObject().disciplineId == -1) {
				mManager.showToast(R.string.homework_edit_dialog_error_no_discipline);
				return;
			}
			if (!checkDate(mHomework.getDate())) {
				return;
			}
			if (!checkDescription()) {
				mManager.showToast(R.string.homework_edit_dialog_error_no_comments);
				return;
			}
			// A photo path waiting in the photo manager is moved into the homework and then
			// cleared, so the next form does not pick it up again.
			if (!TextUtils.isEmpty(mPhotoManager.getFilePath())) {
				mHomework.setPhotoPath(mPhotoManager.getFilePath());
				mPhotoManager.setFilePath("");
			}
			mHomework.setComments(mEditText.getText().toString());
			if (highPriority) {
				mHomework.setPriority(HomeworkInfo.Priority.High);
			} else {
				mHomework.setPriority(HomeworkInfo.Priority.Normal);
			}
			mHomework.update();
		} else { // Add a task
			if (!checkDescription()) {
				mManager.showToast(R.string.task_edit_dialog_error);
				return;
			} else if (mTask.getStart() == null || mTask.getEnd() == null) {
				mManager.showToast(R.string.task_edit_dialog_error_date);
				return;
			}

			Calendar calendarEnd = mTask.getEnd();
			if (calendarEnd != null) {
				if (mTask.getStart().compareTo(calendarEnd) > 0) {
					mManager.showToast(R.string.task_edit_dialog_error_date);
					return;
				}
			}
			Calendar calendarStart = mTask.getStart();
			// today is cut to midnight before comparing. A start of yesterday is rejected. A start
			// exactly at today's midnight, as the default draft start is, goes on to a time check:
			// at 14:30 a task time whose getTime() is below that of Time(14, 30) is rejected, and
			// a null time passes.
			Calendar today = Calendar.getInstance(Locale.ENGLISH);
			Utils.clearCalendarTime(today);
			if (today.getTimeInMillis() > calendarStart.getTimeInMillis()) {
				mManager.showToast(R.string.task_edit_dialog_error_past);
				return;
			} else if (today.getTimeInMillis() == calendarStart.getTimeInMillis()) {
				today = Calendar.getInstance(Locale.ENGLISH);
				Time time = new Time(today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE));
				if (mTask.getTime() != null && mTask.getTime().getTime() < time.getTime()) {
					mManager.showToast(R.string.task_edit_dialog_error_past);
					return;
				}

			}

			mTask.setInfo(mEditText.getText().toString());
			mTask.setPriority(highPriority ? TaskInfo.Priority.High : TaskInfo.Priority.Normal);
			mTask.update();
		}
		// The screen closes, or the application finishes when opened from the widget. The
		// broadcast is sent in both cases.
		if (!mWorkFromWidget) {
			mManager.back(false);
		} else {
			mManager.finishWorkApplication();
		}
		mContext.sendBroadcast(new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
	}

	/**
	 * The first row picks the discipline for homework, or the start date for a task.
	 */
	private void firstContrlClick() {
		if (mTypeAddingTask == TypeAddingTask.HOMEWORK) {
			onDisciplineClick();
		} else {
			onDateClick(TypeAddingTask.TASK, mTask.getStart(), true);
		}
	}

	/**
	 * The second row picks the date in either mode. For a task it picks the end date.
	 */
	private void secondContrlClick() {
		if (mTypeAddingTask == TypeAddingTask.HOMEWORK) {
			onDateClick(TypeAddingTask.HOMEWORK, mHomework.getDate(), false);
		} else {
			onDateClick(TypeAddingTask.TASK, mTask.getEnd(), false);
		}
	}

	private void thirdContrlClick() {
		if (mTypeAddingTask == TypeAddingTask.HOMEWORK) {
			onBookClick();
		} else {
			// With no time chosen yet, the picker opens at the current hour and minute.
			Time time = mTask.getTime();
			if (time == null) {
				Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
				time = new Time(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
			}
			onTimeClick(time);
		}
	}

	/**
	 * Requires a discipline, and shows a toast otherwise. The list holds the discipline's books by
	 * file name, in the same order as books, followed by one entry to choose a file from storage.
	 * For example, with a.pdf and b.pdf the list is [a.pdf, b.pdf, choose]: position 2 opens the
	 * file explorer and position 1 selects b.pdf.
	 */
	private void onBookClick() {

		Discipline discipline = mHomework.getDiscipline();
		if (discipline == null) {
			mManager.showToast(R.string.subject_not_selected);
			return;
		}
		final List<BooksManager.Book> books = discipline.getBooks(mBooksManager);
		List<String> bookPaths = new ArrayList<String>();
		for (BooksManager.Book b : books) {
			bookPaths.add(b.getAbsolutePath());
		}

		final List<String> content = new ArrayList<String>();

		for (int i = 0; i < bookPaths.size(); i++) {
			File f = new File(bookPaths.get(i));
			content.add(f.getName());
		}

		content.add(mContext.getString(R.string.homework_edit_dialog_chose_from_sd));

		final ContentListDialog dialog = new ContentListDialog(mActivity, content);
		dialog.setTitleText(R.string.discipline_edit_books_title);
		dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last index is always the storage entry, because it is appended after all the
				// book names.
				if (position == content.size() - 1) { // if last position
					Dialog d = new FileExplorerDialog(mContext, AddTaskViewHandler.this, mManager.getMainView());
					d.show();
					mDialogs.add(d);
				} else {
					mHomework.setBook(mBooksManager, books.get(position));
					updateHomeworkInfo();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
		mDialogs.add(dialog);
	}

	/**
	 * Refuses, with a message, when the homework's date is a holiday or not a working day.
	 * Otherwise it lists the visible disciplines that have lessons on that date, each only once
	 * (haveDisciplines compares ids). With none, it offers to open the schedule lesson editor for
	 * that date.
	 */
	private void onDisciplineClick() {
		if (mManager.getDatabase().getHoliday(mHomework.getDate()) != null) {
			mManager.getMainView().getActivity().showQuickMessage(R.string.homework_edit_dialog_error_holiday_date);
			return;
		}
		if (!Utils.isWorkingDay(mContext, mHomework.getDate())) {
			mManager.getMainView().getActivity()
					.showQuickMessage(R.string.homework_edit_dialog_not_working_day_error);
			return;
		}
		List<ScheduleRecord> records = mManager.getScheduleManager().getScheduleRecords(mHomework.getDate(),
				Day.get(mHomework.getDate()));
		final ArrayList<Discipline> disciplines = new ArrayList<Discipline>();

		for (ScheduleRecord record : records) {
			Discipline discipline = record.getDiscipline();
			if (discipline.isVisible() && !haveDisciplines(disciplines, discipline)) {
				disciplines.add(discipline);
			}
		}

		if (disciplines.isEmpty()) {
			final TextViewDialog dialog = new TextViewDialog(mContext, R.string.schedule_preference_attention_title,
					R.string.schedule_edit_dialog_no_disciplines, R.string.add_task_error_possitive,
					R.string.preference_text_dialog_cancel);
			dialog.setOnButtonClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.button_dialog_positive:
						mManager.showScheduleLessonsView(mHomework.getDate());
						break;
					default:
						break;
					}

					dialog.dismiss();
				}
			});
			dialog.show();
		} else {

			final List<String> content = new ArrayList<String>();
			for (int index = 0; index < disciplines.size(); ++index) {
				content.add(disciplines.get(index).getName());
			}

			final ContentListDialog dialog = new ContentListDialog(mActivity, content);
			dialog.setTitleText(R.string.homework_edit_dialog_discipline);
			dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mHomework.setDiscipline(disciplines.get(position));
					List<BooksManager.Book> books = disciplines.get(position).getBooks(mBooksManager);
					// A discipline with exactly one book gets that book automatically. Otherwise
					// the book is cleared along with its row text, so a book from the previous
					// discipline does not remain.
					if (books.size() == 1) { // exactly one book: select it
						mHomework.setBook(mBooksManager, books.get(0));
					} else {
						mHomework.setBook(mBooksManager, null);
						mThirdTV.setText("");
					}
					updateHomeworkInfo();
					dialog.dismiss();
				}
			});
			dialog.show();
			mDialogs.add(dialog);
		}
	}

	/**
	 * Does a linear scan that matches disciplines by their object id rather than by reference.
	 */
	private boolean haveDisciplines(List<Discipline> disciplines, Discipline discipline) {
		boolean result = false;
		for (Discipline testDiscipline : disciplines) {
			if (testDiscipline.getObject().id == discipline.getObject().id) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Returns the first homework on the date for the discipline that has non-empty comments.
	 * Homework with empty comments is skipped, and null is returned when none matches.
	 */
	private Homework findHomework(long disciplineId, Calendar date) {
		List<Homework> homeworks = (mManager.getScheduleManager().getHomeworks(date));

		for (Homework homework : homeworks) {
			if (homework.getObject().disciplineId == disciplineId
					&& !TextUtils.isEmpty(homework.getComments())) {
				return homework;
			}
		}

		return null;
	}

	/**
	 * Does nothing without a discipline or an upcoming lesson. If the nearest lesson already has
	 * homework with comments, the user is asked whether to add or edit, and the answer arrives in
	 * setTypeEdit(). Otherwise the homework date jumps to that lesson. The date argument is not
	 * read.
	 */
	public void setToNextLessonIfCan(Calendar date) {
		List<Calendar> dates = new ArrayList<Calendar>();
		if (mHomework.getDiscipline() != null) {
			dates = Utils.getNearestNextLesson(mContext, mManager.getScheduleManager(), mManager.getDatabase(),
					mHomework.getDiscipline(), Utils.clearCalendarTime(Calendar.getInstance(Locale.ENGLISH)));
		}
		if (dates.size() >= 1) {
			Homework homework = findHomework(mHomework.getDiscipline().getObject().id, dates.get(0));

			if (homework == null) {
				setDateAndUpdate(dates.get(0));
			} else {
				Dialog d = new HomeworkChangeEditTypeDialog(mContext, this, homework);
				d.show();
				mDialogs.add(d);
			}
		}
	}

	/**
	 * For homework the date and isStart arguments are not used. When the discipline has upcoming
	 * lessons from today a shortcut menu is shown, and otherwise the date picker opens directly.
	 */
	private void onDateClick(TypeAddingTask typeTask, Calendar date, boolean isStart) {
		if (typeTask == TypeAddingTask.HOMEWORK) {
			List<Calendar> dates = new ArrayList<Calendar>();
			if (mHomework.getDiscipline() != null) {
				dates = Utils.getNearestNextLesson(mContext, mManager.getScheduleManager(), mManager.getDatabase(),
						mHomework.getDiscipline(), Utils.clearCalendarTime(Calendar.getInstance(Locale.ENGLISH)));
			}
			if (dates.size() < 1) { // if not next lessons
				setUserDate();
			} else {
				menuDates(dates);
			}
		} else {
			onDateTimeClick(typeTask, date, isStart);
		}
	}

	/**
	 * The menu length depends on how many lessons were found. One date gives [next lesson, set
	 * lesson]; two or more give [next lesson, through one lesson, set lesson]. With one date,
	 * position 1 is the set-lesson entry, which is why it falls through to setUserDate().
	 */
	private void menuDates(final List<Calendar> dates) {
		if (dates.size() >= 1) {
			List<String> content = new ArrayList<String>();

			content.add(mContext.getString(R.string.homework_edit_dialog_next_lesson));
			if (dates.size() > 1) {
				content.add(mContext.getString(R.string.homework_edit_dialog_through_one_lesson));
				content.add(mContext.getString(R.string.homework_edit_dialog_set_lesson));
			} else {
				content.add(mContext.getString(R.string.homework_edit_dialog_set_lesson));
			}

			final ContentListDialog dialog = new ContentListDialog(mActivity, content);
			dialog.setTitleText(R.string.discipline_edit_books_title);
			dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position == 0) { // Set next lesson
						setDateAndUpdate(dates.get(0));
					} else if (position == 1) { // Set through one lesson
						if (dates.size() > 1) {
							setDateAndUpdate(dates.get(1));
						} else { // Only one lesson
							setUserDate();
						}
					} else { // Select date
						setUserDate();
					}
					dialog.dismiss();
				}

			});
			dialog.show();
			mDialogs.add(dialog);
		}
	}

	private void setDateAndUpdate(Calendar date) {
		// Copies the millis into a new Calendar so that the homework does not share the instance
		// held in the dates list.
		Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
		calendar.setTimeInMillis(date.getTimeInMillis());
		mHomework.setDate(calendar);
		mIsHomeWorkDateSet = true;
		updateHomeworkInfo();
	}

	/**
	 * Opens a date picker starting at the homework's date. If the chosen day has a lesson of the
	 * current discipline, the discipline is kept. Otherwise the discipline and book ids are reset
	 * to -1 and the book row is emptied, since that discipline has no lesson on the new date.
	 */
	private void setUserDate() {
		final Calendar date = Calendar.getInstance(Locale.ENGLISH);
		date.setTimeInMillis(mHomework.getDate().getTimeInMillis());
		DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Starts from the current moment and replaces only the day. clearCalendarTime
				// later removes the time of day before the date is stored.
				Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DATE, dayOfMonth);
				List<ScheduleRecord> lessons = mManager.getScheduleManager().getScheduleRecords(calendar,
						Day.get(calendar));

				for (ScheduleRecord lesson : lessons) {
					if (lesson.getObject().disciplineId == mHomework
							.getObject().disciplineId) {
						mHomework.setDate(Utils.clearCalendarTime(calendar));
						mIsHomeWorkDateSet = true;
						updateHomeworkInfo();
						return;
					}
				}

				mHomework.setDate(Utils.clearCalendarTime(calendar));
				mHomework.getObject().disciplineId = -1;
				mHomework.getObject().bookId = -1;
				mThirdTV.setText("");
				mIsHomeWorkDateSet = true;
				updateHomeworkInfo();
			}
		}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle(mContext.getString(R.string.homework_edit_dialog_date));

		dialog.show();
		mDialogs.add(dialog);
	}

	/**
	 * Opens the picker at the stored date, or at today when none is stored. isStart decides
	 * whether the result becomes the start or the end. Only year, month and day are replaced, so
	 * the stored Calendar keeps the time of day of the moment it was picked.
	 */
	private void onDateTimeClick(TypeAddingTask typeTask, Calendar date, final boolean isStart) {
		Calendar pickerDate;
		if (date == null) {
			pickerDate = Calendar.getInstance(Locale.ENGLISH);
		} else {
			pickerDate = date;
		}

		DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DATE, dayOfMonth);
				if (isStart) {
					mTask.setStart(calendar);
					mFirstTV.setText(Utils.getStringForDate(mContext, calendar));
					mIsTaskStartDateSet = true;
				} else {
					mTask.setEnd(calendar);
					mSecondTV.setText(Utils.getStringForDate(mContext, calendar));
					mIsTaskEndDateSet = true;
				}
			}
		}, pickerDate.get(Calendar.YEAR), pickerDate.get(Calendar.MONTH), pickerDate.get(Calendar.DATE));
		dialog.setTitle(isStart ? mContext.getString(R.string.task_edit_dialog_date_start) : mContext
				.getString(R.string.task_edit_dialog_date_end));

		dialog.show();
		mDialogs.add(dialog);

	}

	/**
	 * Rebuilds the homework rows from mHomework. The date is written as day, month name and year,
	 * and is replaced by the next-lesson or through-one-lesson label when it equals the first or
	 * second upcoming lesson. The book row is only overwritten when the homework has a book with a
	 * path.
	 */
	private void updateHomeworkInfo() {
		if (mHomework.getObject().disciplineId != -1) {
			mFirstTV.setText(mHomework.getDiscipline().getName());
		} else {
			mFirstTV.setText("");
		}
		if (!TextUtils.isEmpty(mHomework.getComments())) {
			mEditText.setText(mHomework.getComments());
		}
		if (!TextUtils.isEmpty(mHomework.getPhotoPath())){
			update();
		}

		Calendar date = mHomework.getDate();
		// String.format uses the default locale for the numbers. The month name comes from Month
		// using the app resources.
		String dateText = String.format("%d %s, %d", date.get(Calendar.DAY_OF_MONTH), Month.get(date).toString(mContext
				.getResources()), date.get(Calendar.YEAR));

		List<Calendar> dates = new ArrayList<Calendar>();
		if (mHomework.getDiscipline() != null) {
			dates = Utils.getNearestNextLesson(mContext, mManager.getScheduleManager(), mManager.getDatabase(),
					mHomework.getDiscipline(), Utils.clearCalendarTime(Calendar.getInstance(Locale.ENGLISH)));
		}

		if (dates.size() > 0) {
			if (mHomework.getDate().equals(dates.get(0))) {
				dateText = mContext.getString(R.string.homework_edit_dialog_next_lesson);
			} else if (dates.size() > 1) {
				if (mHomework.getDate().equals(dates.get(1))) {
					dateText = mContext.getString(R.string.homework_edit_dialog_through_one_lesson);
				}
			}
		}

		mSecondTV.setText(dateText);

		BooksManager.Book book = mHomework.getBook(mBooksManager);
		if (book != null && !TextUtils.isEmpty(book.getAbsolutePath())) {
			mThirdTV.setText((new File(book.getAbsolutePath()).getName()));
		}
	}

	/**
	 * Opens a 24-hour picker. The chosen hour and minute become the task time, and the time row is
	 * shown.
	 */
	private void onTimeClick(Time time) {
		TimePickerDialog dialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				Time t = new Time(hour, minute);
				mTask.setTime(t);
				mThirdTV.setText(t.toString());
				mIsTaskTimeSet = true;
			}
		}, time.getHour(), time.getMinute(), true);
		dialog.setTitle(mContext.getString(R.string.task_edit_dialog_time));

		dialog.show();
		mDialogs.add(dialog);
	}

	/**
	 * -1 marks no book and no discipline; save() rejects a disciplineId of -1. The date is the
	 * current moment, with its time of day kept.
	 */
	private Homework getDefaultHomework() {

		HomeworkInfo info = new HomeworkInfo();

		info.bookId = -1;
		info.disciplineId = -1;
		info.date = Calendar.getInstance(Locale.ENGLISH);
		info.comments = ("");
		info.type = HomeworkInfo.Type.Lection;
		info.state = HomeworkInfo.State.InProgress;
		info.priority = HomeworkInfo.Priority.Normal;
		return Homework.create(mManager.getScheduleManager(), info);
	}

	/**
	 * The start is today at midnight, while the end and time are left null, so save() rejects the
	 * draft until an end date is picked.
	 */
	private Task getDefaultTask() {

		TaskInfo info = new TaskInfo();

		info.id = -1;
		info.start = Utils.clearCalendarTime(Calendar.getInstance(Locale.ENGLISH));
		info.end = null;
		info.time = null;
		info.info = ("");
		info.priority = TaskInfo.Priority.Normal;
		info.state = TaskInfo.State.InProgress;

		return Task.create(mManager.getScheduleManager(), info);
	}

	private boolean checkDescription() {
		// Removes every whitespace character, so a text such as "  \n " becomes "" and fails. On
		// failure the field is emptied so the hint shows.
		String checkInfo = mEditText.getText().toString().trim().replaceAll("\\s*\\n*", "");
		if (TextUtils.isEmpty(checkInfo)) {
			mEditText.setText("");
			return false;
		}

		return true;
	}

	/**
	 * Works on a copy of the date cut to midnight, then moves it to the end of the first lesson of
	 * the homework's discipline on that day. It fails if that moment has passed. For example, with
	 * a lesson ending at 10:45, a save at 10:30 passes and one at 11:00 fails. Without a matching
	 * lesson midnight is used, so today's date fails. After that, holidays and non-working days
	 * fail.
	 */
	private boolean checkDate(Calendar date) {
		Calendar today = Calendar.getInstance(Locale.ENGLISH);
		today.setTimeInMillis(date.getTimeInMillis());
		Utils.clearCalendarTime(today);
		Schedule schedule = mManager.getScheduleManager().getSchedule(today);
		for (ScheduleRecord lesson : schedule.getRecords(today)) {
			if (lesson.getDiscipline().getObject().id == mHomework
					.getDiscipline().getObject().id) {
				today.set(Calendar.HOUR_OF_DAY, lesson.getLessonEnd().getHour());
				today.set(Calendar.MINUTE, lesson.getLessonEnd().getMinute());
				break;
			}
		}

		if (today.getTime().getTime() < Calendar.getInstance(Locale.ENGLISH).getTime().getTime()) {
			mManager.getMainView().getActivity().showQuickMessage(R.string.homework_edit_dialog_error_invalid_date);
			return false;
		}

		if (mManager.getScheduleManager().getHoliday(date).getObject() != null) {
			mManager.getMainView().getActivity().showQuickMessage(R.string.homework_edit_dialog_error_holiday_date);

			return false;
		}
		if (!Utils.isWorkingDay(mContext, mHomework.getDate())) {
			mManager.getMainView().getActivity()
					.showQuickMessage(R.string.homework_edit_dialog_not_working_day_error);
			return false;
		}

		return true;
	}

	/**
	 * Clones the date so that the new homework does not share the caller's Calendar. bookId is
	 * left at its field default.
	 */
	protected HomeworkInfo getHomeworkInfo(long disciplineId, Calendar date) {
		HomeworkInfo homeworkInfo = new HomeworkInfo();
		homeworkInfo.disciplineId = disciplineId;
		homeworkInfo.date = (Calendar) date.clone();
		homeworkInfo.state = HomeworkInfo.State.InProgress;
		homeworkInfo.priority = HomeworkInfo.Priority.Normal;
		homeworkInfo.comments = ("");
		homeworkInfo.type = HomeworkInfo.Type.Lection;
		return homeworkInfo;
	}

	@Override
	public void onGetFileName(DirectoryDialog.Result state, File file) {
		if (state == DirectoryDialog.Result.Ok) {
			String absPath = file.getAbsolutePath();
			mHomework.setBook(mBooksManager, new BooksManager.Book(absPath, mContext));
			mThirdTV.setText(absPath);
		}
	}

	public Homework getHomework() {
		return mHomework;
	}

	@Override
	public void onAddBookDialogResult(FileExplorerDialog.Result result, BooksManager.Book book) {
		if (result == FileExplorerDialog.Result.Ok) {
			mHomework.setBook(mBooksManager, book);
			updateHomeworkInfo();
		}
	}

	@Override
	public void onAddBookPathDialogResult(FileExplorerDialog.Result state, String path) {
		mHomework.setBook(mBooksManager, new BooksManager.Book(path, mContext));
		updateHomeworkInfo();
	}

	@Override
	public void setTypeEdit(DialogInterface dialogInterface, HomeworkChangeEditTypeDialog.EditType type,
			Homework homework) {
		switch (type) {
		case ADD:
			mHomework = Homework.create(mManager.getScheduleManager(), getHomeworkInfo(
					homework.getDiscipline().getObject().id, homework.getDate()));
			break;
		case EDIT:
			mHomework = homework;
			break;
		default:
			throw new IllegalStateException("in HomeworkChangeEditTypeDialog only 2 buttons");
		}
		updateHomeworkInfo();
	}

	@Override
	public void onBack() {
		for (Dialog d : mDialogs) {
			if (d.isShowing()) {
				d.dismiss();
			}
		}
		mDialogs.clear();
		if (mWorkFromWidget && mFinishActivityIfCallOnback){
			mManager.finishWorkApplication();
		}
	}

	public void setFinishActivityIfCallOnback(boolean finishActivityIfCallOnback) {
		this.mFinishActivityIfCallOnback = finishActivityIfCallOnback;
	}
	
	public ImageView getPhotoImage(){
		return mPhotoView.getImage();
	}

	/**
	 * Loads the stored photo into the preview and marks the photo row as holding a photo. Callers
	 * check that a path exists first.
	 */
	public void update() {
		mPhotoManager.setPictureBitmap(mPhotoView.getImage(), mHomework.getPhotoPath(), mActivity.getMainView());
		mPhotoView.setPhoto(true);
		mPhotoView.update();
	}
	
	@Override
	public void takePhoto() {
		Utils.photo(mActivity, mPhotoManager);
	}
	
	/**
	 * Does nothing until the homework has a stored photo path.
	 */
	private void openPhoto(){
		if (!TextUtils.isEmpty(mHomework.getPhotoPath())){
			Utils.openFile(mHomework.getPhotoPath(), R.string.homework_photo_is_not_exists, mActivity);
		}
	}
}
