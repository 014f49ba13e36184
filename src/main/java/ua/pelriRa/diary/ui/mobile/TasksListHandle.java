/*
 * Shows the user's homework and tasks as a list in one of three modes: nearest days, important
 * items, or grouped by discipline. Flicking the title bar switches the mode. `init` builds the
 * bottom add button, the titled list layout and three title labels. `setContent` then sets the
 * labels and installs a fresh `TaskViewAdapter`, whose constructor queries the schedule manager
 * and flattens the results into title rows and item rows. Each row view carries a holder in its
 * tag. Clicks on a row's parts come back through the part-click callbacks, which read that holder
 * to show info, toggle the done state, or open an edit-choice dialog. The dialog's shared
 * listeners then act on the holder saved for the current mode.
 */
package ua.pelriRa.diary.ui.mobile;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.Homework;
import ua.pelriRa.diary.core.ScheduleManager;
import ua.pelriRa.diary.core.SortingTasks;
import ua.pelriRa.diary.core.Task;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.core.types.TaskInfo;
import ua.pelriRa.diary.ui.dialogs.mobile.ChoiceEditTaskDialog;
import ua.pelriRa.diary.ui.dialogs.mobile.HomeworkInfoDialog;
import ua.pelriRa.diary.ui.layouts.TitledListLayout;
import ua.pelriRa.diary.ui.view.TaskListItemView;
import ua.pelriRa.diary.utils.CustomTypeface;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Utils;

/**
 * Serves both as the title layout's flick listener and as the part-click listener of every row
 * view, because `generateTaskListItemView` registers `TasksListHandle.this` on each item it
 * creates.
 */
public class TasksListHandle extends BaseViewHandler implements TitledListLayout.OnFlickListener, TaskListItemView.OnPartViewClickListener {
	private static final String TAG = "TasksListHandle";

	/**
	 * Current list mode. Flicks change it, and each new adapter copies it at construction, so a
	 * change takes effect only through `setContent` or `setAdapter`.
	 */
	private ViewState mState;
	/**
	 * Replaced by every `setAdapter` call. The delete listeners remove single rows from whichever
	 * instance is current, so row positions saved in holders refer to this adapter.
	 */
	private ArrayAdapter<BaseTaskAdapter> mAdapter;

	private ListView mListView;

	private Map<Integer, List<Task>> mTasksMap;

	private TextView mCenterTitle;
	private TextView mLeftTitle;
	private TextView mRightTitle;

	private TitledListLayout mContent;

	/**
	 * Holders of the row whose right indicator was pressed, one per mode. `clickRightIndicator`
	 * sets them, the shared choice and dismiss listeners read them, and a delete clears them to
	 * null.
	 */
	private ItemNearHolder		mEditItemNearHolder;
	private ItemImportantHolder	mEditItemImportantHolder;
	private ItemDisciplineHolder mEditDisciplibeHolder;

	/**
	 * Cycle order used for flicking, with wrap-around at both ends. From NEAREST the left
	 * neighbour is DISCIPLINES and the right neighbour is IMPORTANT. The enum's declaration order
	 * is not used for this.
	 */
	private static final ViewState[] queueStates = {ViewState.NEAREST, ViewState.IMPORTANT, ViewState.DISCIPLINES};

	/*set when the edited nearest item is a task, the list is rebuilt on dialog dismiss*/
	private boolean	mIsEditItemTaskNear;

	public TasksListHandle(MobileViewManager manager) {
		super(manager);
	}

	/**
	 * Order matters here. `mContent` must exist before `initTitle` adds labels to it. `mListView`
	 * must be taken before `setContent` installs the adapter. `mState` must be set before
	 * `setContent`, because the title switch would fail on a null state.
	 */
	@Override
	protected void init() {

		// Inflated without a parent. Its click is routed to `onClick`, which recognises it by
		// identity with `mBottomView`.
		mBottomView = mInflater.inflate(R.layout.bottom_button, null);
		TextView tv = (TextView) mBottomView;
		tv.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
		tv.setText(R.string.homework_edit_dialog_add_title);
		tv.setOnClickListener(this);
		mContent = new TitledListLayout(mContext);
		mContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mContent.setOrientation(LinearLayout.VERTICAL);
		mContent.setTitleBackgroundColor(mContext.getResources().getColor(R.color.scroll_tab_backgr));
		mContent.setOnFlickListener(this);

		mListView = mContent.getListView();

		mContentView = mContent;

		initTitle();
		mState = ViewState.NEAREST;
		setContent();
	}

	private void initTitle(){
		// The three labels get consecutive ids derived from the current clock millis, truncated to
		// int, so they are distinct from each other.
		int startId = (int) System.currentTimeMillis();
		mLeftTitle = new TextView(mContext);
		mLeftTitle.setTypeface(CustomTypeface.Instance(mContext).getRobotoLight());
		mLeftTitle.setTextColor(mContext.getResources().getColor(R.color.scroll_tab_txt_backside));
		mLeftTitle.setTextSize(14);
		mLeftTitle.setGravity(Gravity.CENTER);
		mLeftTitle.setId(startId);

		mRightTitle = new TextView(mContext);
		mRightTitle.setTypeface(CustomTypeface.Instance(mContext).getRobotoLight());
		mRightTitle.setTextColor(mContext.getResources().getColor(R.color.scroll_tab_txt_backside));
		mRightTitle.setTextSize(14);
		mRightTitle.setGravity(Gravity.CENTER);
		mRightTitle.setId(startId + 1);
		mCenterTitle = new TextView(mContext);
		mCenterTitle.setGravity(Gravity.CENTER);
		mCenterTitle.setTypeface(CustomTypeface.Instance(mContext).getRobotoBold());
		mCenterTitle.setTextColor(Color.BLACK);
		mCenterTitle.setId(startId + 2);

		// Passed in left, centre, right order. The centre shows the active mode and the sides show
		// the modes a flick would reach.
		View[] views = {mLeftTitle, mCenterTitle, mRightTitle};
		mContent.addSubChildTitleView(views);
	}

	private void setContent() {
		setTitleContent();
		setAdapter();
	}

	/**
	 * The side labels name the neighbours from `queueStates`, so they always match what
	 * `flickRight` and `flickLeft` will switch to.
	 */
	private void setTitleContent(){
		ViewState left = getLeftState(mState);
		ViewState right =  getRightState(mState);

		setText(mCenterTitle, mState);
		setText(mLeftTitle, left);
		setText(mRightTitle, right);
	}

	private void setText(TextView tv, ViewState state){
		switch (state) {
			case NEAREST:
				tv.setText(R.string.task_nearest_title);
				break;
			case DISCIPLINES:
				tv.setText(R.string.task_by_disciplines_title);
				break;
			case IMPORTANT:
				tv.setText(R.string.task_important_title);
				break;
		}
	}

	/**
	 * Builds a completely new adapter, which re-reads everything from the schedule manager. Every
	 * refresh in this class, after flicks, task state changes and task edits, goes through here
	 * rather than through notifying the old adapter.
	 */
	private void setAdapter(){
		mAdapter = new TaskViewAdapter(mContext, mState);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void reinitContent() {
		setAdapter();
	}

	/**
	 * Only the bottom add button is handled here. Row clicks arrive through the part-click
	 * callbacks instead.
	 */
	@Override
	public void onClick(View v) {
		if (v == mBottomView) {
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

	/**
	 * A left flick shows the right neighbour, for example NEAREST becomes IMPORTANT, and then
	 * rebuilds both the titles and the list.
	 */
	@Override
	public void flickLeft() {
		mState = getRightState(mState);
		setContent();
	}

	@Override
	public void flickRight() {
		// A right flick shows the left neighbour, for example NEAREST becomes DISCIPLINES.
		mState = getLeftState(mState);
		setContent();
	}

	/**
	 * Linear search for the centre's index, wrapping index 0 to the last entry. It returns null
	 * only if the centre is not in `queueStates`, which no enum value allows.
	 */
	private ViewState getLeftState(ViewState center){
		ViewState state = null;
		int len = queueStates.length;
		for(int i = 0; i < len; ++i){
			if(center == queueStates[i]){
				state = (i == 0) ? queueStates[len - 1] : queueStates[i - 1];
				break;
			}
		}
		return state;
	}

	private ViewState getRightState(ViewState center){
		ViewState state = null;
		int len = queueStates.length;
		for(int i = 0; i < len; ++i){
			if(center == queueStates[i]){
				state = (i == len - 1) ? queueStates[0] : queueStates[i + 1];
				break;
			}
		}
		return state;
	}

	/**
	 * Formats as the long day string, a comma, then day.month with two digits each. `MONTH` is
	 * zero-based, hence the +1, so 5 March gives "<day>, 05.03". `Day.get` receives a copy, so it
	 * works on its own calendar instance.
	 */
	private String getDayAndTimeInfo(Calendar date) {
		StringBuilder dateString = new StringBuilder(Day.get((Calendar) date.clone()).toLongString(mContent.getResources()));
		dateString.append(", ");
		dateString.append(String.format("%02d.%02d", date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH) + 1));
		return dateString.toString();
	}

	/**
	 * A wrapper typed HOMEWORK opens the homework dialog. Any other type is treated as a `Task`
	 * and shown in a text dialog titled with its time, or "00:00" when it has none.
	 */
	private void showInfoForWrapperObject(Pair<SortingTasks.TypeWrappingObject, Object> wrapperObject){
		if(wrapperObject.first == SortingTasks.TypeWrappingObject.HOMEWORK){
			Homework wrappingHomework = (Homework) wrapperObject.second;
			HomeworkInfoDialog dialog = new HomeworkInfoDialog(mContext, wrappingHomework);
			dialog.show();
		}else{
			Task wrappingTask = (Task) wrapperObject.second;
			Utils.showTextDialog((wrappingTask.getTime() != null) ? wrappingTask.getTime().toString() : "00:00", wrappingTask.getInfo(), mContext);
		}
	}

	/**
	 * Both branches persist the new state. Only the task branch rebuilds the list, which also
	 * drops the task from view if done items are hidden. A homework row keeps its current view
	 * until the next rebuild.
	 */
	private void setStateDoneForWrapperObject(Pair<SortingTasks.TypeWrappingObject, Object> wrapperObject, boolean done){
		if(wrapperObject.first == SortingTasks.TypeWrappingObject.HOMEWORK){
			Homework wrappingHomework = (Homework) wrapperObject.second;
			wrappingHomework.setState(done ? HomeworkInfo.State.Done : HomeworkInfo.State.InProgress);
			wrappingHomework.update();
		}else{
			Task wrappingTask = (Task) wrapperObject.second;
			wrappingTask.setState(done ? TaskInfo.State.Done : TaskInfo.State.InProgress);
			wrappingTask.update();
			setAdapter();
		}
	}

	/*on click for text area, show the item info*/
	@Override
	public void clickCentralPart(View v) {
	
		// The tag is the holder created in `generateTaskListItemView`, and its `getTypeView` tells
		// which concrete holder to cast to. A discipline row's homework is checked for null before
		// its dialog is shown.
		TaskAbstractHolder abstractHolder = (TaskAbstractHolder)v.getTag();
		switch (abstractHolder.getTypeView()) {
			case NEAREST:
				ItemNearHolder itemNearHolder = (ItemNearHolder) abstractHolder;
				showInfoForWrapperObject(itemNearHolder.wrapper.getTypeAndObject());
				break;
			case DISCIPLINES:
				ItemDisciplineHolder disciplibeHolder = (ItemDisciplineHolder) abstractHolder;
				Homework homework = disciplibeHolder.homework;
				if (homework != null) {
					HomeworkInfoDialog dialog = new HomeworkInfoDialog(mContext, homework);
					dialog.show();
				}
				break;
			case IMPORTANT:
				ItemImportantHolder importantHolder = (ItemImportantHolder)abstractHolder;
				showInfoForWrapperObject(importantHolder.wrapper.getTypeAndObject());
				break;
		}
		
	}

	@Override
	public void clickLeftPart(View v, boolean checked) {
		// `checked` is the checkbox's new state, with true meaning Done. The discipline branch
		// persists the homework directly without rebuilding the list.
		TaskAbstractHolder abstractHolder = (TaskAbstractHolder)v.getTag();
		switch (abstractHolder.getTypeView()) {
			case NEAREST:
				ItemNearHolder itemNearHolder = (ItemNearHolder) abstractHolder;
				setStateDoneForWrapperObject(itemNearHolder.wrapper.getTypeAndObject(), checked);
				break;
			case DISCIPLINES:
				ItemDisciplineHolder disciplibeHolder = (ItemDisciplineHolder) abstractHolder;
				Homework homework = disciplibeHolder.homework;
				homework.setState(checked ? HomeworkInfo.State.Done : HomeworkInfo.State.InProgress);
				homework.update();
				break;
			case IMPORTANT:
				ItemImportantHolder importantHolder = (ItemImportantHolder)abstractHolder;
				setStateDoneForWrapperObject(importantHolder.wrapper.getTypeAndObject(), checked);
				break;
		}
		
	}

	/**
	 * Only resets the pressed look of the right indicator. The holder itself stays set until a
	 * delete clears it.
	 */
	private DialogInterface.OnDismissListener mEditDisciplineOnDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (mEditDisciplibeHolder != null) {
				mEditDisciplibeHolder.contentView.setRightIndicatorUnpressed();
			}
		}
	};
	private ChoiceEditTaskDialog.OnChoiceClickListener mDisciplinesOnChoiceClickListener = new ChoiceEditTaskDialog.OnChoiceClickListener() {

		@Override
		public void change() {
			// Discipline rows hold a bare `Homework`, not a wrapper. The edit view expects a
			// `TaskObjectWrapper`, so one is built here and typed HOMEWORK.
			if (mEditDisciplibeHolder != null) {
				SortingTasks.TaskObjectWrapper tow = new SortingTasks.TaskObjectWrapper();
				tow.setObject(SortingTasks.TypeWrappingObject.HOMEWORK, mEditDisciplibeHolder.homework);
				mManager.showEditTaskView(tow);
			}
		}

		@Override
		public void delete() {
			// Deletes from storage, then removes the row at the position recorded at its last
			// bind. The list is not rebuilt, so the discipline's title row stays in place.
			if (mEditDisciplibeHolder != null) {
				mEditDisciplibeHolder.homework.delete();
				mAdapter.remove(mAdapter.getItem(mEditDisciplibeHolder.adapterPosition));
				mEditDisciplibeHolder.contentView.setRightIndicatorUnpressed();
			}
			mEditDisciplibeHolder = null;
		}

		@Override
		public void doImortant() {
			// Persists High priority and marks the row important in place, without re-querying.
			if (mEditDisciplibeHolder != null) {
				mEditDisciplibeHolder.homework.setPriority(HomeworkInfo.Priority.High);
				mEditDisciplibeHolder.homework.update();
				mEditDisciplibeHolder.contentView.setImportant(true);
			}
		}

	};

	private ChoiceEditTaskDialog.OnChoiceClickListener mImportantOnChoiceClickListener = new ChoiceEditTaskDialog.OnChoiceClickListener() {

		@Override
		public void change() {
			if (mEditItemImportantHolder != null) {
				// Important rows already hold a wrapper, so it is passed to the edit view
				// unchanged.
				mManager.showEditTaskView(mEditItemImportantHolder.wrapper);
			}
		}

		@Override
		public void delete() {
			// Deletes whichever kind the wrapper holds, then removes only that row from the
			// current adapter. Important mode has no title rows, so nothing else needs adjusting.
			if (mEditItemImportantHolder != null) {
				Pair<SortingTasks.TypeWrappingObject, Object> wrapperObject = mEditItemImportantHolder.wrapper.getTypeAndObject();
				if(wrapperObject.first == SortingTasks.TypeWrappingObject.HOMEWORK){
					Homework wrappingHomework = (Homework) wrapperObject.second;
					wrappingHomework.delete();
				}else{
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

		}

	};
	/**
	 * For homework, the nearest-mode callbacks update the row in place. For a `Task` they only set
	 * `mIsEditItemTaskNear`, and `mNearOnDismissListener` rebuilds the whole list when the dialog
	 * closes.
	 */
	private ChoiceEditTaskDialog.OnChoiceClickListener mNearOnChoiceClickListener = new ChoiceEditTaskDialog.OnChoiceClickListener() {

		@Override
		public void change() {
			if(mEditItemNearHolder != null){
				mManager.showEditTaskView(mEditItemNearHolder.wrapper);
			}
		}

		@Override
		public void delete() {
			if(mEditItemNearHolder != null){
				Pair<SortingTasks.TypeWrappingObject, Object> wrapperObject = mEditItemNearHolder.wrapper.getTypeAndObject();
				if(wrapperObject.first == SortingTasks.TypeWrappingObject.HOMEWORK){
					Homework wrappingHomework = (Homework) wrapperObject.second;
					wrappingHomework.delete();
					mIsEditItemTaskNear = false;
				}else{
					Task wrappingTask = (Task) wrapperObject.second;
					wrappingTask.delete();
					mIsEditItemTaskNear = true;
				}
				
				// A deleted task's row is left in the adapter, because the rebuild on dismiss
				// replaces the whole list.
				if (!mIsEditItemTaskNear) {
					mAdapter.remove(mAdapter.getItem(mEditItemNearHolder.adapterPosition));
					mEditItemNearHolder.contentView.setRightIndicatorUnpressed();
				}
			}
			mEditItemNearHolder = null;
		}

		@Override
		public void doImortant() {
			if(mEditItemNearHolder != null){
				Pair<SortingTasks.TypeWrappingObject, Object> wrapperObject = mEditItemNearHolder.wrapper.getTypeAndObject();
				if (wrapperObject.first == SortingTasks.TypeWrappingObject.HOMEWORK) {
					Homework wrappingHomework = (Homework) wrapperObject.second;
					wrappingHomework.setPriority(HomeworkInfo.Priority.High);
					wrappingHomework.update();
					mIsEditItemTaskNear = false;
				} else {
					Task wrappingTask = (Task) wrapperObject.second;
					wrappingTask.setPriority(TaskInfo.Priority.High);
					wrappingTask.update();
					mIsEditItemTaskNear = true;
				}
				
				// Only homework rows are marked important here. For a task, the new flag appears
				// after the rebuild on dismiss.
				if (!mIsEditItemTaskNear) {
					mEditItemNearHolder.contentView.setImportant(true);
				}
			}
		}

	};
	
	private DialogInterface.OnDismissListener mImportantOnDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (mEditItemImportantHolder != null) {
				mEditItemImportantHolder.contentView.setRightIndicatorUnpressed();
			}
		}
	};
	
	/**
	 * Rebuilds only if a delete or mark-important on a `Task` set the flag during this dialog. The
	 * flag is reset to false before each dialog opens, so closing the dialog without choosing
	 * anything, or after `change`, does not rebuild.
	 */
	private DialogInterface.OnDismissListener mNearOnDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (mEditItemNearHolder != null) {
				mEditItemNearHolder.contentView.setRightIndicatorUnpressed();
			}
			if(mIsEditItemTaskNear){
				setAdapter();
			}
		}
	};

	/* on click to right indicator, show the edit choice dialog */
	@Override
	public void clickRightIndicator(View v) {
		// The holder is stored in a per-mode field before the dialog opens because the listeners
		// are shared fields and find the row through that field, not through the view. Only the
		// important mode hides the mark-important option.
		TaskAbstractHolder abstractHolder = (TaskAbstractHolder)v.getTag();
		switch (abstractHolder.getTypeView()) {
			case NEAREST:
				mIsEditItemTaskNear = false;
				mEditItemNearHolder = (ItemNearHolder) abstractHolder;
				ChoiceEditTaskDialog dialog = new ChoiceEditTaskDialog(mContext);
				dialog.setOnChoiceClickListener(mNearOnChoiceClickListener);
				dialog.setOnDismissListener(mNearOnDismissListener);
				dialog.show();
				break;
			case DISCIPLINES:
				mEditDisciplibeHolder = (ItemDisciplineHolder) abstractHolder;
				dialog = new ChoiceEditTaskDialog(mContext);
				dialog.setOnChoiceClickListener(mDisciplinesOnChoiceClickListener);
				dialog.setOnDismissListener(mEditDisciplineOnDismissListener);
				dialog.show();
				break;
			case IMPORTANT:
				mEditItemImportantHolder = (ItemImportantHolder) abstractHolder;
				dialog = new ChoiceEditTaskDialog(mContext);
				dialog.setOnChoiceClickListener(mImportantOnChoiceClickListener);
				dialog.setOnDismissListener(mImportantOnDismissListener);
				dialog.setImportantItemGone();
				dialog.show();
				break;
		}
		
	}

	/*HOLDERS FOR THE LIST VIEW ITEMS*/
	private class TitleNearHolder extends ComplexHolder.ParentHolder {
		/**
		 * The day's sorted wrappers, copied from the title row model each time the row is bound.
		 */
		List<SortingTasks.TaskObjectWrapper> tasks;
	}

	private class TitleDisciplineHolder extends ComplexHolder.ParentHolder {
		Discipline discipline;
		List<Homework> homeworks;
	}

	/**
	 * `getTypeView` lets the click callbacks pick the right cast. `contentView` is the row's own
	 * `TaskListItemView`, which the listeners use to change its look after a dialog choice.
	 */
	private abstract class TaskAbstractHolder extends ComplexHolder.AbstractHolder {
		abstract ViewState getTypeView();
		TaskListItemView contentView;
	}

	private class ItemNearHolder extends TaskAbstractHolder {
		SortingTasks.TaskObjectWrapper wrapper;
		@Override
		public ComplexHolder.TypeListItem getTypeListItem() {
			return ComplexHolder.TypeListItem.ITEM;
		}

		@Override
		ViewState getTypeView() {
			return ViewState.NEAREST;
		}
	}

	private class ItemImportantHolder extends TaskAbstractHolder {
		/**
		 * The same wrapper type as in nearest mode. It is rebound on every `getView`, since views
		 * are recycled.
		 */
		SortingTasks.TaskObjectWrapper wrapper;
		@Override
		public ComplexHolder.TypeListItem getTypeListItem() {
			return ComplexHolder.TypeListItem.ITEM;
		}

		@Override
		ViewState getTypeView() {
			return ViewState.IMPORTANT;
		}

	}

	private class ItemDisciplineHolder extends TaskAbstractHolder {
		/**
		 * Set on each bind from the row model. `clickCentralPart` null-checks it, but the other
		 * users do not.
		 */
		Homework homework;

		@Override
		public ComplexHolder.TypeListItem getTypeListItem() {
			return ComplexHolder.TypeListItem.ITEM;
		}

		@Override
		ViewState getTypeView() {
			return ViewState.DISCIPLINES;
		}

	}

	/*ADAPTERS FOR THE LIST VIEW*/
	private abstract class BaseTaskAdapter {
		/**
		 * These classes are row models stored in the `ArrayAdapter`, not Android adapters.
		 * `getTypeListItem` tells `getView` whether to build a title row or an item row.
		 */
		abstract ComplexHolder.TypeListItem getTypeListItem();
	}

	private class TitleNearAdapter extends BaseTaskAdapter {
		/**
		 * The date the header represents, a copy of the loop calendar at the time the header was
		 * built.
		 */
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

	private class ItemTaskAdapter extends BaseTaskAdapter {
		/**
		 * Shared by the nearest and important modes. The wrapper records whether it holds a
		 * `Homework` or a `Task`.
		 */
		SortingTasks.TaskObjectWrapper wrapper;

		@Override
		ComplexHolder.TypeListItem getTypeListItem() {
			return ComplexHolder.TypeListItem.ITEM;
		}
	}

	private class ItemDisciplineAdapter extends BaseTaskAdapter {
		Homework homework;

		@Override
		ComplexHolder.TypeListItem getTypeListItem() {
			return ComplexHolder.TypeListItem.ITEM;
		}

	}

	/**
	 * Holds the mode fixed for its lifetime. All data loading happens synchronously in the
	 * constructor, so building one costs the full set of schedule queries.
	 */
	private class TaskViewAdapter extends ArrayAdapter<BaseTaskAdapter> {

		private ViewState mStateForAdapter;

		TaskViewAdapter(Context context, ViewState state) {
			// Resource id 0, because `getView` is overridden and builds every row itself.
			super(context, 0);
			// The discipline and important modes cover the window from now to exactly one year
			// later.
			Calendar now = Calendar.getInstance(Locale.ENGLISH);
			Calendar nextYear = (Calendar) now.clone();
			nextYear.add(Calendar.YEAR, 1);
			mStateForAdapter = state;
			SortingTasks tasks = new SortingTasks();
			ScheduleManager scheduleManager = mManager.getScheduleManager();
			boolean hideDoneTask = mPreferences.isDoneTaskHide();
			switch (mStateForAdapter) {
			case NEAREST:
				// Scans as many days as the current month has, starting today. In a 30-day month
				// this is today plus the next 29 days.
				int num = now.getActualMaximum(Calendar.DAY_OF_MONTH);
				// `counterDay` is the same instance as `now`, so the loop advances `now` itself.
				// Nothing in this branch reads `now` afterwards.
				Calendar counterDay = now;
				for (int i = 0; i < num; ++i) {
					// Copies are passed so that nothing the schedule manager does with its
					// argument can move the loop's calendar.
					List<Homework> homeworksNear = scheduleManager.getHomeworks((Calendar) counterDay.clone());
					List<Task> tasksNear = scheduleManager.getTasks((Calendar) counterDay.clone());
					// Days with no homework and no tasks produce no rows at all.
					if (((homeworksNear != null) && (homeworksNear.size() > 0)) || ((tasksNear != null) && (tasksNear.size() > 0))) {
						SortingTasks sortingTasks = new SortingTasks();
						TitleNearAdapter titleNearAdapter = new TitleNearAdapter();
						titleNearAdapter.day = (Calendar) counterDay.clone();
						List<SortingTasks.TaskObjectWrapper> wrappers;
						if (homeworksNear != null) {
							for (Homework h : homeworksNear) {
								if (hideDoneTask) {
									if (h.getState() == HomeworkInfo.State.Done) {
										continue;
									}
								}
								sortingTasks.addHomework(h);
							}
						}
						if (tasksNear != null) {
							for (Task t : tasksNear) {
								if (hideDoneTask) {
									if (t.getState() == TaskInfo.State.Done) {
										continue;
									}
								}
								sortingTasks.addTask(t);
							}
						}

						wrappers = sortingTasks.sort();
						titleNearAdapter.tasks = wrappers;
						// After done items are filtered out, a day can end up empty. In that case
						// neither the header nor any items are added, so headers never appear
						// without items.
						if(wrappers.size() > 0){
							add(titleNearAdapter);
							for (SortingTasks.TaskObjectWrapper tow : wrappers) {
								ItemTaskAdapter itemAdapter = new ItemTaskAdapter();
								itemAdapter.wrapper = tow;
								add(itemAdapter);
							}
						}
					}
					counterDay.add(Calendar.DAY_OF_MONTH, 1);
				}
				break;
			case DISCIPLINES:
				// set discipline -> task
				List<Discipline> disciplenes = scheduleManager.getDisciplines();
				List<Homework> homeworks = scheduleManager.getHomeworks(now, nextYear);
				// Sorting before grouping keeps each discipline's homework in `Homework`'s natural
				// order, because each group list receives items in sorted sequence.
				Collections.sort(homeworks);
				// Grouping relies on `Discipline`'s `equals` and `hashCode`, so two equal
				// disciplines share one group.
				Map<Discipline, List<Homework>> assocDiscHomeworks = new HashMap<Discipline, List<Homework>>();
				// group the discipline = homeworks
				for (Homework h : homeworks) {
					if (hideDoneTask) {
						if (h.getState() == HomeworkInfo.State.Done) {
							continue;
						}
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
				// initialize list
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
			case IMPORTANT:
				// Important mode produces item rows only, all merged into one sorted sequence with
				// no headers.
				List<Homework> homeworksImportant = scheduleManager.getImportantHomeworks(now, nextYear, true);
				List<Task> tasksImportant = scheduleManager.getImportantTasks(now, nextYear, true);
				for (Homework h : homeworksImportant) {
					if (hideDoneTask) {
						if (h.getState() == HomeworkInfo.State.Done) {
							continue;
						}
					}
					tasks.addHomework(h);
				}
				for (Task t : tasksImportant) {
					if (hideDoneTask) {
						if (t.getState() == TaskInfo.State.Done) {
							continue;
						}
					}
					tasks.addTask(t);
				}
				for (SortingTasks.TaskObjectWrapper tow : tasks.sort()) {
					ItemTaskAdapter importantAdapter = new ItemTaskAdapter();
					importantAdapter.wrapper = tow;
					add(importantAdapter);
				}
				break;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BaseTaskAdapter taskAdapter = getItem(position);
			// Dispatches on the adapter's own fixed mode, not on `mState`, which may have changed
			// since this adapter was built.
			switch (mStateForAdapter) {
			case NEAREST:
				convertView = handleNearTasks(position, taskAdapter, convertView);
				break;
			case DISCIPLINES:
				convertView = handleDisciplineState(position, taskAdapter, convertView);
				break;
			case IMPORTANT:
				convertView = handleImportantState(position, taskAdapter, convertView);
				break;
			}
			return convertView;
		}

		private View handleNearTasks(int position, BaseTaskAdapter adapter, View convertView) {
			switch (adapter.getTypeListItem()) {
			// The header's left label is the long day name and its right label is day.month, for
			// example "05.03".
			case TITLE:
				convertView = getTitleDefaultView(convertView);
				TitleNearAdapter nearAdapter = (TitleNearAdapter) adapter;
				TitleNearHolder nearHolder = (TitleNearHolder) convertView.getTag();

				Calendar date = nearAdapter.day;
				nearHolder.leftParent.setText(Day.get((Calendar) date.clone()).toLongString(mContext.getResources()));
				nearHolder.rightParent.setText(String.format("%02d.%02d", date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH) + 1));
				nearHolder.adapterPosition = position;
				
				nearHolder.tasks = nearAdapter.tasks;
				break;
			case ITEM:
				convertView = getItemDefaultView(convertView);
				ItemNearHolder itemNearHolder = (ItemNearHolder) convertView.getTag();
				TaskListItemView taskItemView = (TaskListItemView) convertView;
				ItemTaskAdapter taskAdapter = (ItemTaskAdapter) adapter;

				// Every holder field is rewritten on each bind, because the view may be recycled
				// from another row.
				itemNearHolder.adapterPosition = position;
				itemNearHolder.contentView = taskItemView;
				
				itemNearHolder.wrapper = taskAdapter.wrapper;

				Pair<SortingTasks.TypeWrappingObject, Object> wrapObject = taskAdapter.wrapper.getTypeAndObject();
				boolean isDone;
				boolean important;
				// Stays empty for a task without a time. Homework rows show the discipline name
				// instead.
				CharSequence text = "";
				CharSequence comment;
 
				if(wrapObject.first == SortingTasks.TypeWrappingObject.HOMEWORK){
					Homework homework = (Homework) wrapObject.second;
					isDone = homework.getState() == HomeworkInfo.State.Done;
					important = homework.getPriority() == HomeworkInfo.Priority.High;
					comment = homework.getComments();
					text = homework.getDiscipline().getName();
				}else{
					Task task = (Task) wrapObject.second;
					isDone = task.getState() == TaskInfo.State.Done;
					important = task.getPriority() == TaskInfo.Priority.High;
					comment = task.getInfo();
					if(task.getTime() != null){
						text = task.getTime().toString();
					}
				}
				taskItemView.setContent(important, isDone, comment, text);
				break;
			}
			return convertView;
		}

		private View handleImportantState(int position, BaseTaskAdapter adapter, View convertView) {

			// This mode has no title rows, so a recycled view is assumed to already be an item
			// view with an `ItemImportantHolder` tag.
			if (convertView == null) {
				convertView = generateTaskListItemView();
			}
			ItemTaskAdapter importantAdapter = (ItemTaskAdapter) adapter;
			TaskListItemView taskItemView = (TaskListItemView) convertView;

			Pair<SortingTasks.TypeWrappingObject, Object> wrapObject = importantAdapter.wrapper.getTypeAndObject();
			boolean isDone;
			CharSequence text = "";
			CharSequence comment;

			if(wrapObject.first == SortingTasks.TypeWrappingObject.HOMEWORK){
				Homework homework = (Homework) wrapObject.second;
				isDone = homework.getState() == HomeworkInfo.State.Done;
				comment = homework.getComments();
				text = homework.getDiscipline().getName();
			}else{
				Task task = (Task) wrapObject.second;
				isDone = task.getState() == TaskInfo.State.Done;
				comment = task.getInfo();
				if(task.getTime() != null){
					text = task.getTime().toString();
				}
			}
			//items in this list are always important
			boolean important = true;
			taskItemView.setContent(important, isDone, comment, text);
			
			ItemImportantHolder importantHolder = (ItemImportantHolder) convertView.getTag();
			importantHolder.adapterPosition = position;
			importantHolder.wrapper = importantAdapter.wrapper;
			
			return convertView;
		}

		private View handleDisciplineState(int position, BaseTaskAdapter adapter, View convertView) {
			switch (adapter.getTypeListItem()) {
			case TITLE:
				convertView = getTitleDefaultView(convertView);
				TitleDisciplinesAdapter titleAdapter = (TitleDisciplinesAdapter) adapter;
				TitleDisciplineHolder titleHolder = (TitleDisciplineHolder) convertView.getTag();
				// Discipline headers show only the name, so the right label is hidden.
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
				Calendar date = homework.getDate();

				taskItemView.setContent(
					homework.getPriority() == HomeworkInfo.Priority.High,
					homework.getState() == HomeworkInfo.State.Done,
					homework.getComments(),
					getDayAndTimeInfo(date));
				break;
			}
			return convertView;
		}

		/**
		 * `getViewTypeCount` is not overridden, so the list may hand back an item view for a title
		 * position. The holder's type is checked, and a new title view is inflated on a mismatch
		 * rather than reusing the wrong kind.
		 */
		private View getTitleDefaultView(View convertView) {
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

		/**
		 * Mirror of `getTitleDefaultView`. A recycled title view is discarded in favour of a fresh
		 * item view.
		 */
		private View getItemDefaultView(View convertView) {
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

		private View inflateTitleView() {
			View ret = mInflater.inflate(R.layout.subtitle_listitem, null);
			// Throws for IMPORTANT, but that mode never creates title rows, so this is reached
			// only in the nearest and discipline modes.
			ComplexHolder.ParentHolder holder = generateTitleHolder(mStateForAdapter);
			holder.leftParent = (TextView) ret.findViewById(R.id.left);
			holder.leftParent.setTypeface(CustomTypeface.Instance(getContext()).getRobotoBold());
			holder.rightParent = (TextView) ret.findViewById(R.id.right);
			holder.rightParent.setTypeface(CustomTypeface.Instance(getContext()).getRobotoLight());
			// Headers are made non-clickable, and no part-click listener is registered on them.
			ret.setClickable(false);
			ret.setTag(holder);
			return ret;
		}

		private TaskListItemView generateTaskListItemView() {
			TaskListItemView item = (TaskListItemView) mInflater.inflate(R.layout.item_mobile_task_listitem, null);
			// Row part clicks are delivered to the outer handle's `clickCentralPart`,
			// `clickLeftPart` and `clickRightIndicator`.
			item.setOnPartViewClickListener(TasksListHandle.this);
			TaskAbstractHolder holder = generateChildHolder(mStateForAdapter);
			holder.contentView = item;
			item.setTag(holder);
			return item;
		}

		/**
		 * The holder type follows the adapter's mode, so every item view built by one adapter
		 * carries the same holder class. The default branch cannot be reached with the three
		 * current values.
		 */
		private TaskAbstractHolder generateChildHolder(ViewState state) {
			TaskAbstractHolder holder;
			switch (state) {
			case NEAREST:
				holder = new ItemNearHolder();
				break;
			case DISCIPLINES:
				holder = new ItemDisciplineHolder();
				break;
			case IMPORTANT:
				holder = new ItemImportantHolder();
				break;
			default:
				throw new IllegalStateException("no possible generation item holder");
			}
			return holder;

		}

		private ComplexHolder.ParentHolder generateTitleHolder(ViewState state) {
			ComplexHolder.ParentHolder holder;
			switch (state) {
			case NEAREST:
				holder = new TitleNearHolder();
				break;
			case DISCIPLINES:
				holder = new TitleDisciplineHolder();
				break;
			default:
				throw new IllegalStateException("no possible generation title holder");
			}
			return holder;
		}

	}

	/**
	 * The declaration order plays no part in flicking, because `queueStates` alone defines the
	 * cycle.
	 */
	private enum ViewState {
		NEAREST, DISCIPLINES, IMPORTANT
	};
	
}
