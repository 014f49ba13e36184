/*
 * Shows a list of homeworks and tasks in one of three views: nearest by day, important, or grouped
 * by discipline. Horizontal flicks move through a fixed ring of views; each move rebuilds a
 * TaskViewAdapter that queries the ScheduleManager, drops done items when the preference asks, and
 * flattens the result into title rows and item rows. Each row view carries a holder in its tag,
 * and the TaskListItemView part-click callbacks read that holder to toggle done state, show
 * details, open attached files, or open an edit/delete/importance choice dialog. The row picked
 * for a dialog is kept in a per-view field that the dialog listeners read later. Info and choice
 * dialogs are recorded in a set so the back action can dismiss them.
 */
package ua.pelriRa.diary.ui.mobile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import ua.pelriRa.diary.BooksManager;
import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.Homework;
import ua.pelriRa.diary.core.ScheduleManager;
import ua.pelriRa.diary.core.SortingTasks;
import ua.pelriRa.diary.core.Task;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.core.types.TaskInfo;
import ua.pelriRa.diary.ui.dialogs.mobile.ChoiceEditTaskDialog;
import ua.pelriRa.diary.ui.dialogs.mobile.ContentListDialog;
import ua.pelriRa.diary.ui.dialogs.mobile.HomeworkInfoDialog;
import ua.pelriRa.diary.ui.layouts.TitledListLayout;
import ua.pelriRa.diary.ui.view.TaskListItemView;
import ua.pelriRa.diary.utils.CustomTypeface;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Utils;

/**
 * Fields such as mManager, mContext and mInflater are not declared here and come from
 * BaseViewHandler; init assigns the inherited mContentView and mBottomView.
 */
public class TasksListHandler extends BaseViewHandler implements TitledListLayout.OnFlickListener,
		TaskListItemView.OnPartViewClickListener {

	@SuppressWarnings("unused")
	private static final String TAG = TasksListHandler.class.getSimpleName();

	/** Queue states for next-previous sequence for horizontal flyping */
	private static final ViewState[] queueStates = { ViewState.NEAREST, ViewState.IMPORTANT,
			ViewState.DISCIPLINES };

	/** Content list view */
	private ListView mListView;

	/** Adapter for information to content list view */
	private ArrayAdapter<BaseTaskAdapter> mAdapter;

	/** Title for subheader (with current state) */
	private TextView mCenterTitle;

	/** Main scrolling titled content list */
	private TitledListLayout mContent;

	/** Bottom button */
	private TextView mBottomButton;

	/** Title of the next state */
	private TextView mRightTitle;

	/** Title of the previous state */
	private TextView mLeftTitle;

	/** Resolves the books attached to homeworks */
	private BooksManager mBooksManager;
	
	/** Preference */
	private Preferences mPreferences;

	/** Dialogs */
	private Set<Dialog> mDialogs = new HashSet<Dialog>();

	/** Current state (view) */
	private ViewState mState;

	/** Flag indicate type edit and current holder: Near tasks or Disciplines tasks */
	private boolean mIsEditItemTaskNear;
	/**
	 * Row last chosen by long press or right indicator in the nearest view;
	 * mNearOnChoiceClickListener and mNearOnDismissListener act on it, and delete sets it back to
	 * null.
	 */
	private ItemNearHolder mEditItemNearHolder;
	/**
	 * Row last chosen in the important view; the important dialog listeners read it, and delete
	 * clears it.
	 */
	private ItemImportantHolder mEditItemImportantHolder;
	/**
	 * Row last chosen in the disciplines view; it holds the bare Homework that the discipline
	 * dialog listeners change.
	 */
	private ItemDisciplineHolder mEditDisciplibeHolder;

	/**
	 * Listener to remove an mark indicate chosen when a dialog windows an choose
	 * edit/delete/important will be closed.
	 */
	private DialogInterface.OnDismissListener mNearOnDismissListener = new DialogInterface.OnDismissListener() {

		// Task deletions and demotions to Normal in the nearest view set mIsEditItemTaskNear
		// instead of touching the adapter, so closing the dialog rebuilds the whole list to
		// reflect them.
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (mEditItemNearHolder != null) {
				mEditItemNearHolder.contentView.setRightIndicatorUnpressed();
			}
			if (mIsEditItemTaskNear) {
				setAdapter();
			}
		}
	};
	/**
	 * Only releases the pressed indicator; the important listeners already rebuild or edit the
	 * adapter themselves.
	 */
	private DialogInterface.OnDismissListener mImportantOnDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (mEditItemImportantHolder != null) {
				mEditItemImportantHolder.contentView.setRightIndicatorUnpressed();
			}
		}
	};
	private DialogInterface.OnDismissListener mEditDisciplineOnDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (mEditDisciplibeHolder != null) {
				mEditDisciplibeHolder.contentView.setRightIndicatorUnpressed();
			}
		}
	};

	/** Listeners to click in dialog for discipline time manipulation */
	private ChoiceEditTaskDialog.OnChoiceClickListener mDisciplinesOnChoiceClickListener = new ChoiceEditTaskDialog.OnChoiceClickListener() {

		// Discipline rows hold a plain Homework, so it is wrapped in a new TaskObjectWrapper of
		// type HOMEWORK to match what showEditTaskView takes from the other views.
		@Override
		public void change() {
			if (mEditDisciplibeHolder != null) {
				SortingTasks.TaskObjectWrapper tow = new SortingTasks.TaskObjectWrapper();
				tow.setObject(SortingTasks.TypeWrappingObject.HOMEWORK, mEditDisciplibeHolder.homework);
				mManager.showEditTaskView(tow);
			}
		}

		@Override
		public void delete() {
			// Removes just the row at the stored adapter position without rebuilding, so the
			// position must still belong to the current adapter; the holder is cleared whether or
			// not it was set.
			if (mEditDisciplibeHolder != null) {
				mEditDisciplibeHolder.homework.delete();
				mAdapter.remove(mAdapter.getItem(mEditDisciplibeHolder.adapterPosition));
				mEditDisciplibeHolder.contentView.setRightIndicatorUnpressed();
			}

			mEditDisciplibeHolder = null;
		}

		@Override
		public void doImortant() {
			if (mEditDisciplibeHolder != null) {
				// Flips the priority between Normal and High, saves it, and updates only the row's
				// look; the list is not rebuilt, so the row stays in place.
				if (mEditDisciplibeHolder.homework.getPriority() == HomeworkInfo.Priority.Normal) {
					mEditDisciplibeHolder.homework.setPriority(HomeworkInfo.Priority.High);
					mEditDisciplibeHolder.homework.update();
					mEditDisciplibeHolder.contentView.setImportant(true);
				} else {
					mEditDisciplibeHolder.homework.setPriority(HomeworkInfo.Priority.Normal);
					mEditDisciplibeHolder.homework.update();
					mEditDisciplibeHolder.contentView.setImportant(false);
				}
			}
		}
	};

	/** Listeners to click in dialog for important time manipulation */
	private ChoiceEditTaskDialog.OnChoiceClickListener mImportantOnChoiceClickListener = new ChoiceEditTaskDialog.OnChoiceClickListener() {

		@Override
		public void change() {
			if (mEditItemImportantHolder != null) {
				mManager.showEditTaskView(mEditItemImportantHolder.wrapper);
			}
		}

		@Override
		public void delete() {
			// The wrapper may hold a Homework or a Task; the pair's first element picks the cast
			// before deleting, then the row at the stored position is removed from the current
			// adapter.
			if (mEditItemImportantHolder != null) {
				Pair<SortingTasks.TypeWrappingObject, Object> wrapperObject = mEditItemImportantHolder.wrapper
						.getTypeAndObject();
				if (wrapperObject.first == SortingTasks.TypeWrappingObject.HOMEWORK) {
					Homework wrappingHomework = (Homework) wrapperObject.second;
					wrappingHomework.delete();
				} else {
					Task wrappingTask = (Task) wrapperObject.second;
					wrappingTask.delete();
				}

				mAdapter.remove(mAdapter.getItem(mEditItemImportantHolder.adapterPosition));
				mEditItemImportantHolder.contentView.setRightIndicatorUnpressed();
			}

			mEditItemImportantHolder = null;
		}

		@Override
		public void doImortant() {
			// Unlike the other views this always sets priority to Normal rather than toggling,
			// then saves and rebuilds the list from the schedule.
			if (mEditItemImportantHolder != null) {
				Pair<SortingTasks.TypeWrappingObject, Object> wrapperObject = mEditItemImportantHolder.wrapper
						.getTypeAndObject();
				if (wrapperObject.first == SortingTasks.TypeWrappingObject.HOMEWORK) {
					Homework wrappingHomework = (Homework) wrapperObject.second;
					wrappingHomework.setPriority(HomeworkInfo.Priority.Normal);
					wrappingHomework.update();
				} else {
					Task wrappingTask = (Task) wrapperObject.second;
					wrappingTask.setPriority(TaskInfo.Priority.Normal);
					wrappingTask.update();
				}
				setAdapter();
			}
		}
	};

	/**
	 * Listeners to click in dialog for nearest time manipulation
	 */
	private ChoiceEditTaskDialog.OnChoiceClickListener mNearOnChoiceClickListener = new ChoiceEditTaskDialog.OnChoiceClickListener() {

		@Override
		public void change() {
			if (mEditItemNearHolder != null) {
				mManager.showEditTaskView(mEditItemNearHolder.wrapper);
			}
		}

		@Override
		public void delete() {
			// Homework rows are removed from the adapter at once; for a deleted Task the flag is
			// set and the row is left alone, so the list is refreshed by mNearOnDismissListener
			// when the dialog closes.
			if (mEditItemNearHolder != null) {
				Pair<SortingTasks.TypeWrappingObject, Object> wrapperObject = mEditItemNearHolder.wrapper
						.getTypeAndObject();
				if (wrapperObject.first == SortingTasks.TypeWrappingObject.HOMEWORK) {
					Homework wrappingHomework = (Homework) wrapperObject.second;
					wrappingHomework.delete();
					mIsEditItemTaskNear = false;
				} else {
					Task wrappingTask = (Task) wrapperObject.second;
					wrappingTask.delete();
					mIsEditItemTaskNear = true;
				}

				if (!mIsEditItemTaskNear) {
					mAdapter.remove(mAdapter.getItem(mEditItemNearHolder.adapterPosition));
					mEditItemNearHolder.contentView.setRightIndicatorUnpressed();
				}
			}

			mEditItemNearHolder = null;
		}

		@Override
		public void doImortant() {
			// Toggles priority for either type and saves it. setAdapter runs in every branch; the
			// flag ends true only when the item went back to Normal, so a later dismiss rebuilds
			// once more.
			if (mEditItemNearHolder != null) {
				Pair<SortingTasks.TypeWrappingObject, Object> wrapperObject = mEditItemNearHolder.wrapper
						.getTypeAndObject();
				if (wrapperObject.first == SortingTasks.TypeWrappingObject.HOMEWORK) {
					Homework wrappingHomework = (Homework) wrapperObject.second;
					if (wrappingHomework.getPriority() == HomeworkInfo.Priority.Normal) {
						wrappingHomework.setPriority(HomeworkInfo.Priority.High);
						wrappingHomework.update();
						mIsEditItemTaskNear = false;
					} else {
						wrappingHomework.setPriority(HomeworkInfo.Priority.Normal);
						wrappingHomework.update();
						mIsEditItemTaskNear = true;
					}
				} else {
					Task wrappingTask = (Task) wrapperObject.second;
					if (wrappingTask.getPriority() == TaskInfo.Priority.Normal) {
						wrappingTask.setPriority(TaskInfo.Priority.High);
						wrappingTask.update();
						mIsEditItemTaskNear = false;
					} else {
						wrappingTask.setPriority(TaskInfo.Priority.Normal);
						wrappingTask.update();
						mIsEditItemTaskNear = true;
					}
				}
				setAdapter();
			}
		}
	};

	public TasksListHandler(MobileViewManager manager) {
		super(manager);
	}

	@Override
	protected void init() {
		// Order matters: mPreferences must be set before setContent, because building a
		// TaskViewAdapter reads the hide-done preference, and initTitle needs mContent to exist.
		mPreferences = mManager.getMainMobileView().getPreferences();
		mBooksManager = new BooksManager(mContext);

		mBottomView = mInflater.inflate(R.layout.bottom_button, null);
		mBottomButton = (TextView) mBottomView.findViewById(R.id.bottom_button);
		mBottomButton.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
		mBottomButton.setText(R.string.homework_edit_dialog_add_title);
		mBottomButton.setOnClickListener(this);

		mContent = new TitledListLayout(mContext);
		mContent.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mContent.setOrientation(LinearLayout.VERTICAL);
		mContent.setTitleBackgroundColor(mContext.getResources().getColor(R.color.scroll_tab_backgr));
		mContent.setOnFlickListener(this);
		mListView = mContent.getListView();
		// The titled list layout becomes the handler's content view, and its inner ListView
		// receives each new adapter.
		mContentView = mContent;

		// mState must be set before setContent, since setTitleContent switches on it and a switch
		// on a null enum throws.
		initTitle();
		mState = ViewState.NEAREST;
		setContent();
	}

	private void initTitle() {
		// The three title views get consecutive ids derived from the current time, which keeps
		// them distinct from one another.
		int startId = (int) System.currentTimeMillis();
		mLeftTitle = new TextView(mContext);
		mLeftTitle.setTypeface(CustomTypeface.Instance(mContext).getRobotoLight());
		mLeftTitle.setTextColor(mContext.getResources().getColor(R.color.converted_light_text_color));
		mLeftTitle.setTextSize(13);
		mLeftTitle.setGravity(Gravity.CENTER);
		mLeftTitle.setId(startId);

		mRightTitle = new TextView(mContext);
		mRightTitle.setTypeface(CustomTypeface.Instance(mContext).getRobotoLight());
		mRightTitle.setTextColor(mContext.getResources().getColor(R.color.converted_light_text_color));
		mRightTitle.setTextSize(13);
		mRightTitle.setGravity(Gravity.CENTER);
		mRightTitle.setId(startId + 1);

		mCenterTitle = new TextView(mContext);
		mCenterTitle.setGravity(Gravity.CENTER);
		mCenterTitle.setTypeface(CustomTypeface.Instance(mContext).getRobotoBold());
		mCenterTitle.setTextColor(mContext.getResources().getColor(R.color.converted_text_color));
		mCenterTitle.setTextSize(16);
		mCenterTitle.setId(startId + 2);

		View[] views = { mLeftTitle, mCenterTitle, mRightTitle };
		mContent.addSubChildTitleView(views);
	}

	private void setContent() {
		setTitleContent();
		setAdapter();
	}

	private void setTitleContent() {
		// With the ring NEAREST, IMPORTANT, DISCIPLINES and centre NEAREST, the left title shows
		// DISCIPLINES and the right shows IMPORTANT.
		ViewState left = getLeftState(mState);
		ViewState right = getRightState(mState);

		setText(mCenterTitle, mState);
		setText(mLeftTitle, left);
		setText(mRightTitle, right);
	}

	private void setText(TextView tv, ViewState state) {
		// Any other value leaves the text unchanged; all three states are handled.
		switch (state) {
		case DISCIPLINES:
			tv.setText(mContext.getResources().getString(R.string.task_by_disciplines_title).toUpperCase());
			break;

		case IMPORTANT:
			tv.setText(mContext.getResources().getString(R.string.task_important_title).toUpperCase());
			break;

		case NEAREST:
			tv.setText(mContext.getResources().getString(R.string.task_nearest_title).toUpperCase());
			break;

		default:
			break;
		}
	}

	private void setAdapter() {
		// A new adapter is built on every call and re-reads the schedule, so holder positions
		// stored from an earlier adapter no longer apply afterwards.
		mAdapter = new TaskViewAdapter(mContext, mState);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void reinitContent() {
		// Refreshing from outside simply rebuilds the list for the current view; titles are left
		// as they are.
		setAdapter();
	}

	@Override
	public void onClick(View v) {
		if (v == mBottomButton) {
			mManager.showAddTaskView();
		}
	}

	@Override
	public CharSequence getTitleString() {
		return mContext.getString(R.string.task_view_title);
	}

	@Override
	public boolean isIndicatorBackHide() {
		return false;
	}

	@Override
	public void flickLeft() {
		// A leftward flick brings in the state shown on the right: NEAREST becomes IMPORTANT, and
		// DISCIPLINES wraps back to NEAREST.
		mState = getRightState(mState);
		setContent();
	}

	@Override
	public void flickRight() {
		mState = getLeftState(mState);
		setContent();
	}

	/**
	 * Finds the centre in queueStates and returns the previous entry, wrapping from index 0 to the
	 * last; for IMPORTANT at index 1 it returns NEAREST. It returns null only for a state missing
	 * from the ring.
	 */
	private ViewState getLeftState(ViewState center) {
		ViewState state = null;
		int len = queueStates.length;
		for (int i = 0; i < len; i++) {
			if (center == queueStates[i]) {
				state = i == 0 ? queueStates[len - 1] : queueStates[i - 1];
				break;
			}
		}

		return state;
	}

	/**
	 * Returns the next entry, wrapping from the last index to 0; for DISCIPLINES at index 2 it
	 * returns NEAREST.
	 */
	private ViewState getRightState(ViewState center) {
		ViewState state = null;
		int len = queueStates.length;
		for (int i = 0; i < len; i++) {
			if (center == queueStates[i]) {
				state = i == len - 1 ? queueStates[0] : queueStates[i + 1];
				break;
			}
		}

		return state;
	}

	private String getDayAndTimeInfo(Calendar date) {
		// Builds the long day name followed by day and month; for 5 March this is the day string
		// plus ", 05.03", with the zero-based MONTH raised by one. Day.get receives a clone, not
		// the homework's own calendar.
		StringBuilder dateString = new StringBuilder(Day.get((Calendar) date.clone()).toLongString(
				mContent.getResources()));
		dateString.append(", ");
		dateString.append(String.format("%02d.%02d", date.get(Calendar.DATE),
				date.get(Calendar.MONTH) + 1));
		return dateString.toString();
	}

	/**
	 * Show dialog information for homework or quick show information for task in appropriate view
	 */
	private void showInfoForWrapperObject(Pair<SortingTasks.TypeWrappingObject, Object> wrapperObject) {
		// Homeworks open a HomeworkInfoDialog that is recorded for onBack; tasks only show a quick
		// message with time and text.
		if (wrapperObject.first == SortingTasks.TypeWrappingObject.HOMEWORK) {
			Homework wrappingHomework = (Homework) wrapperObject.second;
			HomeworkInfoDialog dialog = new HomeworkInfoDialog(mManager.getMainView().getActivity(),
					wrappingHomework);
			mDialogs.add(dialog);
			dialog.show();
		} else {
			Task wrappingTask = (Task) wrapperObject.second;

			// A task without a time is shown as "00:00 : " followed by its info.
			String timeText = wrappingTask.getTime() != null ? wrappingTask.getTime().toString() : "00:00";
			mManager.getMainView().getActivity().showQuickMessage(timeText + " : " + wrappingTask.getInfo());
		}
	}

	/** Open book */
	private void showBook(Homework homework) {
		// Does nothing when no book resolves; otherwise the book's absolute path is handed to
		// Utils.openFile with an error string id for the failure message.
		if (homework.getBook(mBooksManager) != null) {
			Utils.openFile(homework.getBook(mBooksManager).getAbsolutePath(),
					R.string.bad_title_could_not_be_opened, mManager.getMainView().getActivity());
		}
	}

	/** Return homework instance if wrapped data is homework or null */
	private Homework getHomeworkForWrapperObject(Pair<SortingTasks.TypeWrappingObject, Object> wrapperObject) {
		// Returns null for a Task, so callers get a Homework only from HOMEWORK wrappers.
		return wrapperObject.first == SortingTasks.TypeWrappingObject.HOMEWORK ? (Homework) wrapperObject.second
				: null;
	}

	/** Open photo */
	private void showPhoto(Homework homework) {
		// Only a non-empty photo path is passed on; null and empty paths are skipped.
		if (!TextUtils.isEmpty(homework.getPhotoPath())) {
			Utils.openFile(homework.getPhotoPath(), R.string.homework_photo_is_not_exists,
					mManager.getMainView().getActivity());
		}
	}

	/** Open book or image with trying set dialog is necessary */
	private void openFile(final Homework homework) {
		/* Need to create dialog for choose : image or book to open */
		if (homework.getBook(mBooksManager) != null && !TextUtils.isEmpty(homework.getPhotoPath())) {

			// The chooser list order is tied to onItemClick: index 0 opens the book and index 1
			// the photo.
			List<String> content = new ArrayList<String>();
			content.add(mContext.getResources().getString(R.string.homework_book_open));
			content.add(mContext.getResources().getString(R.string.homework_photo_open));

			final ContentListDialog dialog = new ContentListDialog(mManager.getMainView()
					.getActivity(), content);

			dialog.setTitleText(R.string.file_open_dialog_title);
			dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position == 0) {
						showBook(homework);
						dialog.dismiss();
					} else if (position == 1) {
						showPhoto(homework);
						dialog.dismiss();
					}
				}
			});

			dialog.show();
		} else if (homework.getBook(mBooksManager) != null) {
			showBook(homework);
		} else if (!TextUtils.isEmpty(homework.getPhotoPath())) {
			showPhoto(homework);
		}
	}

	/** Set state done for wrapper task object */
	private void setStateDoneForWrapperObject(Pair<SortingTasks.TypeWrappingObject, Object> wrapperObject,
			boolean done) {
		// Homework changes are saved without refreshing the list, while task changes are followed
		// by a full rebuild.
		if (wrapperObject.first == SortingTasks.TypeWrappingObject.HOMEWORK) {
			Homework wrappingHomework = (Homework) wrapperObject.second;
			wrappingHomework.setState(done ? HomeworkInfo.State.Done : HomeworkInfo.State.InProgress);
			wrappingHomework.update();

		} else {
			Task wrappingTask = (Task) wrapperObject.second;
			wrappingTask.setState(done ? TaskInfo.State.Done : TaskInfo.State.InProgress);
			wrappingTask.update();
			setAdapter();
		}
	}

	@Override
	public void clickCentralPart(View v) {
		// The tag is the holder set in generateTaskListItemView, and its view type matches the
		// adapter's state, so each cast below matches the row kind.
		TaskAbstractHolder abstractHolder = (TaskAbstractHolder) v.getTag();

		switch (abstractHolder.getTypeView()) {
		case DISCIPLINES:
			ItemDisciplineHolder disciplibeHolder = (ItemDisciplineHolder) abstractHolder;
			Homework homework = disciplibeHolder.homework;
			// A discipline row shows the info dialog directly, since it never holds a Task.
			if (homework != null) {
				HomeworkInfoDialog dialog = new HomeworkInfoDialog(mManager.getMainView()
						.getActivity(), homework);
				mDialogs.add(dialog);
				dialog.show();
			}
			break;

		case IMPORTANT:
			ItemImportantHolder importantHolder = (ItemImportantHolder) abstractHolder;
			showInfoForWrapperObject(importantHolder.wrapper.getTypeAndObject());
			break;

		case NEAREST:
			ItemNearHolder itemNearHolder = (ItemNearHolder) abstractHolder;
			showInfoForWrapperObject(itemNearHolder.wrapper.getTypeAndObject());
			break;
		}
	}

	@Override
	public void clickLeftPart(View v, boolean checked) {
		TaskAbstractHolder abstractHolder = (TaskAbstractHolder) v.getTag();

		switch (abstractHolder.getTypeView()) {
		case DISCIPLINES:
			ItemDisciplineHolder disciplibeHolder = (ItemDisciplineHolder) abstractHolder;
			Homework homework = disciplibeHolder.homework;
			// A checked box marks the homework Done and an unchecked one InProgress; the change is
			// saved without redrawing the list.
			homework.setState(checked ? HomeworkInfo.State.Done : HomeworkInfo.State.InProgress);
			homework.update();
			break;

		case IMPORTANT:
			ItemImportantHolder importantHolder = (ItemImportantHolder) abstractHolder;
			setStateDoneForWrapperObject(importantHolder.wrapper.getTypeAndObject(), checked);
			break;

		case NEAREST:
			ItemNearHolder itemNearHolder = (ItemNearHolder) abstractHolder;
			setStateDoneForWrapperObject(itemNearHolder.wrapper.getTypeAndObject(), checked);
			break;
		}
	}

	@Override
	public void clickRightIndicator(View v) {
		TaskAbstractHolder abstractHolder = (TaskAbstractHolder) v.getTag();

		switch (abstractHolder.getTypeView()) {
		case DISCIPLINES:
			// The chosen row is also stored in the edit field, the same one the choice dialog
			// listeners use.
			mEditDisciplibeHolder = (ItemDisciplineHolder) abstractHolder;
			Homework homework = mEditDisciplibeHolder.homework;
			openFile(homework);
			break;

		case IMPORTANT:
			mEditItemImportantHolder = (ItemImportantHolder) abstractHolder;
			openFile(getHomeworkForWrapperObject(mEditItemImportantHolder.wrapper.getTypeAndObject()));
			break;

		case NEAREST:
			// Resets the flag so a choice from an earlier dialog cannot trigger a rebuild on the
			// next dismiss.
			mIsEditItemTaskNear = false;
			mEditItemNearHolder = (ItemNearHolder) abstractHolder;
			openFile(getHomeworkForWrapperObject(mEditItemNearHolder.wrapper.getTypeAndObject()));
			break;
		}
	}

	@Override
	public void clickLongCenterIndicator(View v) {
		// One ChoiceEditTaskDialog is built for the row's view type and paired with that view's
		// choice and dismiss listeners.
		ChoiceEditTaskDialog dialog = null;
		TaskAbstractHolder abstractHolder = (TaskAbstractHolder) v.getTag();

		switch (abstractHolder.getTypeView()) {
		case DISCIPLINES:
			mEditDisciplibeHolder = (ItemDisciplineHolder) abstractHolder;
			dialog = new ChoiceEditTaskDialog(mContext);
			// If the homework is already High the dialog offers to make it normal, otherwise to
			// make it important.
			boolean isImportance = mEditDisciplibeHolder.homework.getPriority() == HomeworkInfo.Priority.High;
			dialog.setImportantText(isImportance ? R.string.homework_made_normal
					: R.string.homework_made_important);
			dialog.setOnChoiceClickListener(mDisciplinesOnChoiceClickListener);
			dialog.setOnDismissListener(mEditDisciplineOnDismissListener);
			dialog.show();
			break;

		case IMPORTANT:
			mEditItemImportantHolder = (ItemImportantHolder) abstractHolder;
			dialog = new ChoiceEditTaskDialog(mContext);
			boolean isImportanceItem = mEditItemImportantHolder.wrapper.isHighPriority();
			dialog.setImportantText(isImportanceItem ? R.string.homework_made_normal
					: R.string.homework_made_important);
			dialog.setOnChoiceClickListener(mImportantOnChoiceClickListener);
			dialog.setOnDismissListener(mImportantOnDismissListener);
			dialog.show();
			break;

		case NEAREST:
			// Clears the flag before the new dialog so only choices made in this dialog decide
			// whether dismissal rebuilds the list.
			mIsEditItemTaskNear = false;
			mEditItemNearHolder = (ItemNearHolder) abstractHolder;
			dialog = new ChoiceEditTaskDialog(mContext);
			boolean isImportanceHolder = mEditItemNearHolder.wrapper.isHighPriority();
			dialog.setImportantText(isImportanceHolder ? R.string.homework_made_normal
					: R.string.homework_made_important);
			dialog.setOnChoiceClickListener(mNearOnChoiceClickListener);
			dialog.setOnDismissListener(mNearOnDismissListener);
			dialog.show();
			break;
		}

		// Stays null only if no case matched, which cannot happen with the three view types.
		if (dialog != null) {
			mDialogs.add(dialog);
		}
	}
	
	@Override
	public void onBack() {
		// Dismisses every recorded dialog that is still open and then forgets them all, so the set
		// does not grow across visits.
		for (Dialog d : mDialogs) {
			if (d.isShowing()) {
				d.dismiss();
			}
		}
		mDialogs.clear();
	}

	/**
	 * Tasks view state
	 */
	private enum ViewState {
		/**
		 * Declaration order differs from the navigation ring; flicks use queueStates, not this
		 * order.
		 */
		NEAREST, DISCIPLINES, IMPORTANT
	}

	/**
	 * Base for item row holders: contentView is the row itself, and getTypeView tells click
	 * handlers which subclass to cast to.
	 */
	private abstract class TaskAbstractHolder extends ComplexHolder.AbstractHolder {
		TaskListItemView contentView;

		@Override
		public ComplexHolder.TypeListItem getTypeListItem() {
			return ComplexHolder.TypeListItem.ITEM;
		}

		/**
		 * Returns the view type the holder was created for, matching the adapter state that
		 * generated it.
		 */
		abstract ViewState getTypeView();
	}

	private class ItemDisciplineHolder extends TaskAbstractHolder {
		Homework homework;

		@Override
		ViewState getTypeView() {
			return ViewState.DISCIPLINES;
		}
	}

	private class ItemImportantHolder extends TaskAbstractHolder {
		SortingTasks.TaskObjectWrapper wrapper;

		@Override
		ViewState getTypeView() {
			return ViewState.IMPORTANT;
		}
	}

	private class ItemNearHolder extends TaskAbstractHolder {
		SortingTasks.TaskObjectWrapper wrapper;

		@Override
		ViewState getTypeView() {
			return ViewState.NEAREST;
		}
	}

	/**
	 * List entries of the ArrayAdapter; getTypeListItem tells getView whether to draw a title row
	 * or an item row.
	 */
	private abstract class BaseTaskAdapter {
		abstract ComplexHolder.TypeListItem getTypeListItem();
	}

	private class ItemDisciplineAdapter extends BaseTaskAdapter {
		Homework homework;

		@Override
		ComplexHolder.TypeListItem getTypeListItem() {
			return ComplexHolder.TypeListItem.ITEM;
		}
	}

	private class ItemTaskAdapter extends BaseTaskAdapter {
		SortingTasks.TaskObjectWrapper wrapper;

		@Override
		ComplexHolder.TypeListItem getTypeListItem() {
			return ComplexHolder.TypeListItem.ITEM;
		}
	}

	/**
	 * Task in view near tasks that sorted by day
	 */
	private class TitleNearHolder extends ComplexHolder.ParentHolder {
		/**
		 * Tasks shown under this day's title, copied from the matching TitleNearAdapter when the
		 * row is bound.
		 */
		List<SortingTasks.TaskObjectWrapper> tasks;
	}

	/**
	 * Discipline title view for disciplines tasks
	 */
	private class TitleDisciplineHolder extends ComplexHolder.ParentHolder {
		/**
		 * The discipline and its homeworks for a title row in the disciplines view.
		 */
		Discipline discipline;
		List<Homework> homeworks;
	}

	/**
	 * Title entry for one day in the nearest view, with the sorted wrappers that follow it as item
	 * rows.
	 */
	private class TitleNearAdapter extends BaseTaskAdapter {
		Calendar day;
		List<SortingTasks.TaskObjectWrapper> tasks;

		@Override
		ComplexHolder.TypeListItem getTypeListItem() {
			return ComplexHolder.TypeListItem.TITLE;
		}
	}

	private class TitleDisciplinesAdapter extends BaseTaskAdapter {
		Discipline discipline;
		List<Homework> homeworks;

		@Override
		ComplexHolder.TypeListItem getTypeListItem() {
			return ComplexHolder.TypeListItem.TITLE;
		}
	}

	private class TaskViewAdapter extends ArrayAdapter<BaseTaskAdapter> {

		/**
		 * Fixed for the adapter's lifetime; getView and holder creation both switch on it.
		 */
		private ViewState mStateForAdapter;

		TaskViewAdapter(Context context, ViewState state) {
			super(context, 0);
			// now and nextYear bound the one-year range for the disciplines and important queries.
			final Calendar now = Calendar.getInstance(Locale.ENGLISH);
			final Calendar nextYear = (Calendar) now.clone();
			nextYear.add(Calendar.YEAR, 1);
			mStateForAdapter = state;

			// Used only by the IMPORTANT case; the nearest view creates its own SortingTasks for
			// each day.
			SortingTasks tasks = new SortingTasks();
			ScheduleManager scheduleManager = mManager.getScheduleManager();
			// Read once per build, so changing the preference takes effect on the next rebuild.
			boolean hideDoneTask = mPreferences.isDoneTaskHide();
			
			switch (mStateForAdapter) {

			case DISCIPLINES: {
				// This list decides which disciplines get sections and in what order.
				List<Discipline> disciplenes = scheduleManager.getDisciplines();
				List<Homework> homeworks = scheduleManager.getHomeworks(now, nextYear);
				// Sorting before grouping keeps each discipline's homeworks in Homework's natural
				// order, since they are appended in sequence.
				Collections.sort(homeworks);

				// Preparation sort discipline list
				Map<Discipline, List<Homework>> assocDiscHomeworks = new HashMap<Discipline, List<Homework>>();
				// Groups the remaining homeworks by discipline; a discipline whose homeworks are
				// all hidden as done gets no map entry.
				for (Homework h : homeworks) {
					/* Hiding task is done as necessary */
					if (hideDoneTask && h.getState() == HomeworkInfo.State.Done) {
						continue;
					}
					
					Discipline d = h.getDiscipline();
					if (assocDiscHomeworks.containsKey(d)) {
						assocDiscHomeworks.get(d).add(h);
					} else {
						List<Homework> hworks = new ArrayList<Homework>();
						hworks.add(h);
						assocDiscHomeworks.put(d, hworks);
					}
				}

				// Walks the schedule's discipline list rather than the map, so sections follow
				// that list's order, and homeworks whose discipline is not in it are not shown.
				for (Discipline d : disciplenes) {
					if (assocDiscHomeworks.containsKey(d)) {
						TitleDisciplinesAdapter adapter = new TitleDisciplinesAdapter();
						List<Homework> hworks = assocDiscHomeworks.get(d);
						adapter.discipline = d;
						adapter.homeworks = hworks;
						add(adapter);

						for (Homework h : hworks) {
							ItemDisciplineAdapter itemAdapter = new ItemDisciplineAdapter();
							itemAdapter.homework = h;
							add(itemAdapter);
						}
					}
				}

				break;
			}

			case NEAREST: {
				// getActualMaximum of DATE gives the number of days in the current month, for
				// example 28 for a February outside a leap year.
				int num = now.getActualMaximum(Calendar.DATE);

				Calendar counterDay = now;
				// The window is as many days as the current month has, starting today: in a
				// 30-day month it covers today and the next twenty-nine days.
				// counterDay is the same object as now, so each pass also advances now; nextYear
				// was cloned before the loop and does not move.
				for (int i = 0; i < num; i++) {
					// Each query gets a clone, so nothing it does can move counterDay.
					List<Homework> homeworksNear = scheduleManager.getHomeworks((Calendar) counterDay
							.clone());

					List<Task> tasksNear = scheduleManager.getTasks((Calendar) counterDay.clone());

					// Days with no homeworks or tasks at all are skipped before any sorting.
					if ((homeworksNear != null && homeworksNear.size() > 0)
							|| (tasksNear != null && tasksNear.size() > 0)) {
						SortingTasks sortingTasks = new SortingTasks();
						TitleNearAdapter titleNearAdapter = new TitleNearAdapter();

						// A clone is stored because counterDay keeps advancing after this day is
						// recorded.
						titleNearAdapter.day = (Calendar) counterDay.clone();

						if (homeworksNear != null) {
							for (Homework h : homeworksNear) {
								/* Hiding task is done as necessary */
								if (hideDoneTask && h.getState() == HomeworkInfo.State.Done) {
									continue;
								}
								
								sortingTasks.addHomework(h);
							}
						}

						if (tasksNear != null) {
							for (Task t : tasksNear) {
								/* Hiding task is done as necessary */
								if (hideDoneTask && t.getState() == TaskInfo.State.Done) {
									continue;
								}
								
								sortingTasks.addTask(t);
							}
						}

						List<SortingTasks.TaskObjectWrapper> wrappers = sortingTasks.sort();
						titleNearAdapter.tasks = wrappers;
						// The title is added only if something survives the done filter; a day
						// whose two homeworks are both done and hidden shows no row.
						if (wrappers.size() > 0) {
							add(titleNearAdapter);

							for (SortingTasks.TaskObjectWrapper tow : wrappers) {
								ItemTaskAdapter itemAdapter = new ItemTaskAdapter();
								itemAdapter.wrapper = tow;
								add(itemAdapter);
							}
						}
					}

					// Advances the shared calendar by one day; this also moves now, which is not
					// read again in this case.
					counterDay.add(Calendar.DATE, 1);
				}

				break;
			}

			case IMPORTANT: {
				// Both queries span now to a year later; the results are merged and ordered by
				// SortingTasks into one flat list with no title rows.
				List<Homework> homeworksImportant = scheduleManager.getImportantHomeworks(now,
						nextYear, true);
				List<Task> tasksImportant = scheduleManager.getImportantTasks(now, nextYear, true);

				for (Homework h : homeworksImportant) {
					/* Hiding task is done as necessary */
					if (hideDoneTask && h.getState() == HomeworkInfo.State.Done) {
						continue;
					}
					
					tasks.addHomework(h);
				}

				for (Task t : tasksImportant) {
					/* Hiding task is done as necessary */
					if (hideDoneTask && t.getState() == TaskInfo.State.Done) {
						continue;
					}
					
					tasks.addTask(t);
				}

				// Each sorted wrapper becomes one item row; this view never adds a title.
				for (SortingTasks.TaskObjectWrapper tow : tasks.sort()) {
					ItemTaskAdapter importantAdapter = new ItemTaskAdapter();
					importantAdapter.wrapper = tow;
					add(importantAdapter);
				}

				break;
			}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The adapter's own state, not the handler's mState, picks the binder.
			BaseTaskAdapter taskAdapter = getItem(position);

			switch (mStateForAdapter) {
			case DISCIPLINES:
				convertView = handleDisciplineState(position, taskAdapter, convertView);
				break;

			case IMPORTANT:
				convertView = handleImportantState(position, taskAdapter, convertView);
				break;

			case NEAREST:
				convertView = handleNearTasks(position, taskAdapter, convertView);
				break;
			}

			return convertView;
		}

		/* Handle data in tasks adapter info (date & note) & initialize note view */
		private View handleNearTasks(int position, BaseTaskAdapter adapter, View convertView) {
			// Title rows bind the day name and date; item rows bind a wrapper that may hold either
			// a Homework or a Task.
			switch (adapter.getTypeListItem()) {
			case TITLE:
				convertView = getTitleDefaultView(convertView);

				TitleNearAdapter nearAdapter = (TitleNearAdapter) adapter;
				TitleNearHolder nearHolder = (TitleNearHolder) convertView.getTag();
				Calendar date = nearAdapter.day;
				nearHolder.leftParent.setText(Day.get((Calendar) date.clone()).toLongString(
						mContext.getResources()));
				// Right side shows day and month, e.g. 07.11 for 7 November, with MONTH raised by
				// one.
				nearHolder.rightParent.setText(String.format("%02d.%02d", date.get(Calendar.DATE),
						date.get(Calendar.MONTH) + 1));
				nearHolder.adapterPosition = position;
				nearHolder.tasks = nearAdapter.tasks;
				break;

			case ITEM:
				convertView = getItemDefaultView(convertView);

				ItemNearHolder itemNearHolder = (ItemNearHolder) convertView.getTag();
				TaskListItemView taskItemView = (TaskListItemView) convertView;
				ItemTaskAdapter taskAdapter = (ItemTaskAdapter) adapter;

				itemNearHolder.adapterPosition = position;
				itemNearHolder.contentView = taskItemView;
				itemNearHolder.wrapper = taskAdapter.wrapper;

				Pair<SortingTasks.TypeWrappingObject, Object> wrapObject = taskAdapter.wrapper.getTypeAndObject();
				boolean isDone = false;
				boolean important = false;
				CharSequence topText;
				CharSequence bottomText = "";
				// Homeworks show comments and discipline name and may show the attachment mark;
				// tasks show info and optional time and never show it.
				if (wrapObject.first == SortingTasks.TypeWrappingObject.HOMEWORK) {
					Homework homework = (Homework) wrapObject.second;
					isDone = homework.getState() == HomeworkInfo.State.Done;
					important = homework.getPriority() == HomeworkInfo.Priority.High;
					topText = homework.getComments();
					bottomText = homework.getDiscipline().getName();
					itemNearHolder.contentView.setAtachedFileView(homework
							.getBook(mBooksManager) != null
							|| !TextUtils.isEmpty(homework.getPhotoPath()));
				} else {
					Task task = (Task) wrapObject.second;
					isDone = task.getState() == TaskInfo.State.Done;
					important = task.getPriority() == TaskInfo.Priority.High;
					topText = task.getInfo();
					if (task.getTime() != null) {
						bottomText = task.getTime().toString();
					}
					itemNearHolder.contentView.setAtachedFileView(false);
				}

				taskItemView.setContent(important, isDone, topText, bottomText);
				break;
			}

			return convertView;
		}

		/* Handle data in tasks adapter info (date & note) & initialize note view */
		private View handleImportantState(int position, BaseTaskAdapter adapter, View convertView) {
			// Every row in this view is an item, so a recycled view is reused without checking its
			// holder type.
			if (convertView == null) {
				convertView = generateTaskListItemView();
			}

			ItemTaskAdapter importantAdapter = (ItemTaskAdapter) adapter;

			TaskListItemView taskItemView = (TaskListItemView) convertView;
			Pair<SortingTasks.TypeWrappingObject, Object> wrapObject = importantAdapter.wrapper
					.getTypeAndObject();

			boolean isDone = false;
			CharSequence topText;
			CharSequence bottomText = "";
			if (wrapObject.first == SortingTasks.TypeWrappingObject.HOMEWORK) {
				Homework homework = (Homework) wrapObject.second;
				isDone = homework.getState() == HomeworkInfo.State.Done;
				topText = homework.getComments();
				bottomText = homework.getDiscipline().getName();
			} else {
				Task task = (Task) wrapObject.second;
				isDone = task.getState() == TaskInfo.State.Done;
				topText = task.getInfo();
				if (task.getTime() != null) {
					bottomText = task.getTime().toString();
				}
			}

			// Rows are always drawn as important here, whatever priority the item has.
			taskItemView.setContent(true, isDone, topText, bottomText);

			ItemImportantHolder importantHolder = (ItemImportantHolder) convertView.getTag();
			importantHolder.adapterPosition = position;
			importantHolder.wrapper = importantAdapter.wrapper;
			// Must run after the wrapper is set, since it reads the holder's wrapper to decide the
			// attachment mark.
			setAttachFileVisability(importantHolder);
			return convertView;
		}

		/* Handle data in tasks adapter info (disciplines) & initialize discipline view */
		private View handleDisciplineState(int position, BaseTaskAdapter adapter, View convertView) {
			switch (adapter.getTypeListItem()) {
			case TITLE:
				convertView = getTitleDefaultView(convertView);

				TitleDisciplinesAdapter titleAdapter = (TitleDisciplinesAdapter) adapter;
				TitleDisciplineHolder titleHolder = (TitleDisciplineHolder) convertView.getTag();
				// Discipline titles show only the name, so the right text is hidden.
				titleHolder.rightParent.setVisibility(View.GONE);
				titleHolder.leftParent.setText(titleAdapter.discipline.getName());
				titleHolder.discipline = titleAdapter.discipline;
				titleHolder.homeworks = titleAdapter.homeworks;
				titleHolder.adapterPosition = position;
				break;

			case ITEM:
				convertView = getItemDefaultView(convertView);
				ItemDisciplineHolder itemHolder = (ItemDisciplineHolder) convertView.getTag();
				itemHolder.adapterPosition = position;
				TaskListItemView taskItemView = (TaskListItemView) convertView;
				ItemDisciplineAdapter disciplineAdapter = (ItemDisciplineAdapter) adapter;
				Homework homework = disciplineAdapter.homework;

				itemHolder.homework = homework;
				// The attachment mark shows when a book resolves or a non-empty photo path exists,
				// matching what openFile can open.
				itemHolder.contentView
						.setAtachedFileView(homework.getBook(mBooksManager) != null
								|| !TextUtils.isEmpty(homework.getPhotoPath()));

				Calendar date = homework.getDate();

				taskItemView.setContent(homework.getPriority() == HomeworkInfo.Priority.High,
						homework.getState() == HomeworkInfo.State.Done, homework.getComments(),
						getDayAndTimeInfo(date));
				break;
			}

			return convertView;
		}

		/* Get default parent title view or reusage convert view */
		private View getTitleDefaultView(View convertView) {
			// A recycled view is reused only if its holder is a title holder; an item view is
			// replaced with a fresh title view.
			if (convertView == null) {
				convertView = inflateTitleView();
			} else {
				ComplexHolder.AbstractHolder holder = (ComplexHolder.AbstractHolder) convertView.getTag();
				if (holder.getTypeListItem() != ComplexHolder.TypeListItem.TITLE) {
					convertView = inflateTitleView();
				}
			}

			return convertView;
		}

		/* Get default item content view or reusage convert view */
		private View getItemDefaultView(View convertView) {
			// Mirrors getTitleDefaultView: a recycled title view is never reused as an item row.
			if (convertView == null) {
				convertView = generateTaskListItemView();
			} else {
				ComplexHolder.AbstractHolder holder = (ComplexHolder.AbstractHolder) convertView.getTag();
				if (holder.getTypeListItem() != ComplexHolder.TypeListItem.ITEM) {
					convertView = generateTaskListItemView();
				}
			}

			return convertView;
		}

		/**
		 * Task wrappers never show an attachment mark; homeworks show it when a book or photo is
		 * available.
		 */
		private void setAttachFileVisability(ItemImportantHolder holder) {
			Pair<SortingTasks.TypeWrappingObject, Object> wrapObject = holder.wrapper.getTypeAndObject();
			if (wrapObject.first == SortingTasks.TypeWrappingObject.HOMEWORK) {
				Homework homework = (Homework) wrapObject.second;
				holder.contentView.setAtachedFileView(homework.getBook(mBooksManager) != null
						|| !TextUtils.isEmpty(homework.getPhotoPath()));

			} else {
				holder.contentView.setAtachedFileView(false);
			}
		}

		private View inflateTitleView() {
			// The holder type follows the adapter state, so binders can cast the tag to their own
			// title holder.
			View ret = mInflater.inflate(R.layout.subtitle_listitem, null);

			ComplexHolder.ParentHolder holder = generateTitleHolder(mStateForAdapter);
			holder.leftParent = (TextView) ret.findViewById(R.id.left);
			holder.leftParent.setTypeface(CustomTypeface.Instance(getContext()).getRobotoBold());
			holder.rightParent = (TextView) ret.findViewById(R.id.right);
			holder.rightParent.setTypeface(CustomTypeface.Instance(getContext()).getRobotoLight());

			// Title rows are marked not clickable; only item rows take part-click callbacks.
			ret.setClickable(false);

			ret.setTag(holder);
			return ret;
		}

		private TaskListItemView generateTaskListItemView() {
			TaskListItemView item = (TaskListItemView) mInflater.inflate(R.layout.item_mobile_task_listitem,
					null);
			// Every item row reports its part clicks to this handler, which reads the tag holder
			// to find the data.
			item.setOnPartViewClickListener(TasksListHandler.this);
			TaskAbstractHolder holder = generateChildHolder(mStateForAdapter);
			holder.contentView = item;
			item.setTag(holder);

			return item;
		}

		/**
		 * Returns the item holder subclass for the state; its getTypeView then returns that same
		 * state for click dispatch.
		 */
		private TaskAbstractHolder generateChildHolder(ViewState state) {
			TaskAbstractHolder holder = null;
			switch (state) {
			case DISCIPLINES:
				holder = new ItemDisciplineHolder();
				break;

			case IMPORTANT:
				holder = new ItemImportantHolder();
				break;

			case NEAREST:
				holder = new ItemNearHolder();
				break;

			default:
				throw new IllegalStateException("no possible generation item holder");
			}

			return holder;
		}

		/**
		 * Only the disciplines and nearest views have title rows; IMPORTANT reaches the exception,
		 * and its binder never asks for a title view.
		 */
		private ComplexHolder.ParentHolder generateTitleHolder(ViewState state) {
			ComplexHolder.ParentHolder holder = null;
			switch (state) {
			case DISCIPLINES:
				holder = new TitleDisciplineHolder();
				break;

			case NEAREST:
				holder = new TitleNearHolder();
				break;

			default:
				throw new IllegalStateException("no possible generation title holder");
			}

			return holder;
		}
	}
}
