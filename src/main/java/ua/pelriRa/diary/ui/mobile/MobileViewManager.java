/*
 * Drives the mobile UI's navigation as a stack of content handlers keyed by integer view ids. Each
 * public show method sends an analytics event carrying a per-view counter. It then gets a handler
 * from getHandler, which reuses a handler already on the stack or builds a new one, and passes it
 * to showView. showView swaps the root's content and pushes a new entry only when the id differs
 * from the current one. back calls the top entry's onBack, pops it and restores the next entry
 * with reinitContent, returning true once the stack is empty. After every switch a chain of
 * private helpers restyles the shared panels, buttons and bottom layout from whatever is on top of
 * the stack.
 */
package ua.pelriRa.diary.ui.mobile;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.google.analytics.tracking.android.MapBuilder;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Stack;

import ua.pelriRa.diary.MainView;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.ScheduleManager;
import ua.pelriRa.diary.core.SortingTasks;
import ua.pelriRa.diary.database.Database;

/**
 * The main manager of showing data in mobile version UI.
 * 
 */
public class MobileViewManager {
	/**
	 * Log tag used only by dump.
	 */
	private static final String TAG = "MobileViewManager";

	/**
	 * These ids are the keys that getHandler switches on and that each stack entry stores, so
	 * every id must stay distinct and have a matching case in getHandler.
	 */
	public static final int WELCOME_VIEW_INFO_ID = 2001;
	public static final int SETTINGS_VIEW_INFO_ID = 2002;
	public static final int SUBJECTS_LIST_INFO_ID = 2004;
	public static final int SCHEDULE_LIST_INFO_ID = 2005;
	public static final int BACKUP_VIEW_INFO_ID = 2006;
	public static final int HOLIDAY_LIST_INFO_ID = 2007;
	public static final int PERSONLA_SETTINGS_INFO_ID = 2008;
	public static final int COMMON_SETTINGS_INFO_ID = 2009;
	public static final int SCHEDULE_LESSONS_VIEW_INFO_ID = 2010;
	public static final int TASKS_LIST_INFO_ID = 2011;
	public static final int ADD_TASK_VIEW_INFO_ID = 2012;
	public static final int EDIT_TASK_VIEW_INFO_ID = 2013;
	public static final int SCHEDULE_TYPES_VIEW_INFO_ID = 2014;
	public static final int STUDY_PERIOD_LIST_INFO_ID = 2015;
    public static final int MARKS_LIST_INFO_ID = 2016;

	/**
	 * One stack entry: the view id together with its handler, so back can restore
	 * mCurrentViewInfoId from the entry it returns to.
	 */
	public static class ContentAndBottomViewsInfo {
        public int info;
		public IContentViews content;
	}

	/**
	 * The top entry is the view on screen and the bottom entry is the first view shown. Because
	 * getHandler reuses handlers, one handler object can sit in more than one entry, for example
	 * welcome, tasks, welcome.
	 */
	private Stack<ContentAndBottomViewsInfo> mContentsView = new Stack<ContentAndBottomViewsInfo>();

	/**
	 * -1 means no view is shown: it is the initial value and the value back sets when the stack
	 * empties. showView compares against it to skip pushing a view that is already current.
	 */
	private int mCurrentViewInfoId = -1;

	private MainMobileView mRoot;

	private Context mContext;
	
	private LayoutInflater mInflater;
	
	private ScheduleManager mScheduleManager;
	
    /**
     * Defaults to false, and only setNotFinishedState changes it.
     */
    private boolean mNofinishedState = false;

	/**
	 * Per-view call counters. Each is pre-incremented inside its event label, so the first call
	 * reports "count = 1". They are never reset and live as long as this manager.
	 */
	private int mNumShowEditTaskView = 0;
	private int mNumShowStartSettingsView = 0;
	private int mNumShowWelcomeView = 0;
	private int mNumShowAddTaskView = 0;
	private int mNumShowSubjectsListView = 0;
	private int mNumShowScheduleListView = 0;
	private int mNumShowBackupView = 0;
	private int mNumShowHolidaysListView = 0;
	private int mNumShowStudyPeriodsListView = 0;
	private int mNumShowPersonalSettingsView = 0;
	private int mNumShowCommonSettingsView = 0;
	private int mNumShowScheduleLessonsView = 0;
	private int mNumShowTasksListView = 0;
    private int mNumShowMarkListView = 0;
    private int mNumShowScheduleTypesView = 0;
	
	/**
	 * mRoot and mContext must be set before the first show call, because showView uses mRoot and
	 * hideKeyboard uses mContext.
	 */
	public MobileViewManager(MainMobileView mainView) {
		mContext = mainView.getContext();
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRoot = mainView;

		mScheduleManager = mainView.getActivity().getScheduleManager();
		// On first start the user lands on personal settings; otherwise the welcome view is the
		// first stack entry.
		if (mainView.getActivity().getPreferences().getFirstStart()) {
			showPersonalSettingsView();
		} else {
			showWelcomeView();
		}
	}

	public MainMobileView getMainMobileView() {
		return mRoot;
	}

	/**
	 * Method return a content view handler wrapper.
	 * 
	 * @return {@link IContentViews}
	 */
	public IContentViews getShowedHandler() {
		// Returns null only when the stack is empty. The styling helpers call this right after a
		// push or restore, so they always see a non-null top.
		return mContentsView.isEmpty() ? null : mContentsView.peek().content;
	}
	
	public int getShowedViewHandlerId(){
	    // Returns -1 before anything is shown and after back has emptied the stack.
	    return mCurrentViewInfoId;
	}

	/**
	 * @return {@link LayoutInflater}
	 */
	public LayoutInflater getLayoutInflater() {
		return mInflater;
	}

	/**
	 * @return {@link Context}
	 */
	public Context getContext() {
		return mContext;
	}

	public MainView getMainView() {
		return mRoot;
	}

	/**
	 * @see ua.pelriRa.diary.MainView#getDatabase()
	 */
	public Database getDatabase() {
		return mRoot.getDatabase();
	}

	/**
	 * @see ua.pelriRa.diary.MainView#getScheduleManager()
	 */
	public ScheduleManager getScheduleManager() {
		return mRoot.getScheduleManager();
	}
	
    public void setTitleText(CharSequence titleText){
        mRoot.setTitleText(titleText);
    }

	/**
	 * Prepares stack for new tasks.<br>
	 * This method removes all created elements.
	 * 
	 */
	public void clearStack() {
		mContentsView.removeAllElements();
	}
	
	public void showToast(int id){
	    mRoot.getActivity().showQuickMessage(id);
	}
    public void showToast(CharSequence text){
        mRoot.getActivity().showQuickMessage(text);
    }
	
	/**
	 * Set state of application. By default false. If true then
	 * {@link #finishWorkApplication()} does not finish the activity.
	 * @param state
	 */
	public void setNotFinishedState(boolean state){
        mNofinishedState = state;
    }
	
	/**
	 * Closes the activity unless setNotFinishedState(true) was called earlier.
	 */
	public void finishWorkApplication(){
	    if (!mNofinishedState){
	        mRoot.getActivity().finish();
        }
	}

	/**
	 * Returns a content view handler wrapper for edit action.<br>
	 * The editing is determined by the passed parameter, which defines the current edited task.
	 * 
	 * @param task a task which you want to edit
	 * @return {@link AddTaskViewHandler}
	 */
	public AddTaskViewHandler showEditTaskView(
			SortingTasks.TaskObjectWrapper task) {
		// Sets the "&cd" field to this class name, then sends a UI "clicked" event whose label
		// ends with the incremented counter. The same two calls open every public show method
		// except the dated lessons overload.
		mRoot.getGoogleAnalyticsTracker().set("&cd",
				MobileViewManager.class.getName());
		mRoot.getGoogleAnalyticsTracker().send(
				MapBuilder.createEvent(
						"UI","clicked",
						"Button_mobile_version_showEditTaskView count = "+ ++mNumShowEditTaskView, null)
						.build());

		// The event and counter increment happen before this check, so a call with a null task is
		// still reported before it throws.
		if (task == null) {
			throw new NullPointerException(" The task must be not null");
		}

		// Editing has its own id although it uses the same handler class as adding. The add and
		// edit entries therefore hold separate AddTaskViewHandler objects and can both be on the
		// stack.
		IContentViews handler = getHandler(EDIT_TASK_VIEW_INFO_ID);
		IContentViews content = showView(handler, EDIT_TASK_VIEW_INFO_ID);
		// The cast holds because getHandler maps EDIT_TASK_VIEW_INFO_ID only to
		// AddTaskViewHandler. It also holds when the view was already current, since showView then
		// returns the same handler.
		AddTaskViewHandler handler1 = (AddTaskViewHandler) content;
		// Runs even when no push happened, so calling this again while editing replaces the edited
		// task in place.
		handler1.setEditableState();
		handler1.setEditTaskObjectWrapper(task);
		return handler1;
	}

	/**
	 * Show the view for creating a new task.
	 * 
	 */
	public void showAddTaskView() {
		mRoot.getGoogleAnalyticsTracker().set("&cd",
				MobileViewManager.class.getName());
		mRoot.getGoogleAnalyticsTracker().send(
				MapBuilder.createEvent(
						"UI",
						"clicked",
						"Button_mobile_version_showAddTaskView count = "
								+ ++mNumShowAddTaskView, null).build());

		IContentViews handler = getHandler(ADD_TASK_VIEW_INFO_ID);
		showView(handler, ADD_TASK_VIEW_INFO_ID);
	}

	/**
	 * Show the application and creating current state
	 */
	public void showWelcomeView() {
		mRoot.getGoogleAnalyticsTracker().set("&cd",
				MobileViewManager.class.getName());
		mRoot.getGoogleAnalyticsTracker().send(
				MapBuilder.createEvent(
						"UI",
						"clicked",
						"Button_mobile_version_showWelcomeView count = "
								+ ++mNumShowWelcomeView, null).build());

		IContentViews handler = getHandler(WELCOME_VIEW_INFO_ID);
		showView(handler, WELCOME_VIEW_INFO_ID);
	}

	/**
	 * Show a dialog of the welcome settings
	 */
	public void showStartSettingsView() {
		mRoot.getGoogleAnalyticsTracker().set("&cd",
				MobileViewManager.class.getName());
		mRoot.getGoogleAnalyticsTracker().send(
				MapBuilder.createEvent(
						"UI",
						"clicked",
						"Button_mobile_version_showStartSettingsView count = "
								+ ++mNumShowStartSettingsView, null).build());

		IContentViews handler = getHandler(SETTINGS_VIEW_INFO_ID);
		showView(handler, SETTINGS_VIEW_INFO_ID);
	}

	/**
	 * Show a dialog of the editing subjects
	 */
	public void showSubjectsListView() {
		mRoot.getGoogleAnalyticsTracker().set("&cd",
				MobileViewManager.class.getName());
		mRoot.getGoogleAnalyticsTracker().send(
				MapBuilder.createEvent(
						"UI",
						"clicked",
						"Button_mobile_version_showSubjectsListView count = "
								+ ++mNumShowSubjectsListView, null).build());

		IContentViews handler = getHandler(SUBJECTS_LIST_INFO_ID);
		showView(handler, SUBJECTS_LIST_INFO_ID);
	}

	/**
	 * Show a dialog for edit schedule bell list
	 */
	public void showScheduleListView() {
		mRoot.getGoogleAnalyticsTracker().set("&cd",
				MobileViewManager.class.getName());
		mRoot.getGoogleAnalyticsTracker().send(
				MapBuilder.createEvent(
						"UI",
						"clicked",
						"Button_mobile_version_showScheduleListView count = "
								+ ++mNumShowScheduleListView, null).build());

		IContentViews handler = getHandler(SCHEDULE_LIST_INFO_ID);
		showView(handler, SCHEDULE_LIST_INFO_ID);
	}

	/**
	 * Show the backup dialog
	 */
	public void showBackupView() {
		mRoot.getGoogleAnalyticsTracker().set("&cd",
				MobileViewManager.class.getName());
		mRoot.getGoogleAnalyticsTracker().send(
				MapBuilder.createEvent(
						"UI",
						"clicked",
						"Button_mobile_version_showBackupView count = "
								+ ++mNumShowBackupView, null).build());

		IContentViews handler = getHandler(BACKUP_VIEW_INFO_ID);
		showView(handler, BACKUP_VIEW_INFO_ID);
	}

	/**
	 * Show holidays edit view
	 */
	public void showHolidaysListView() {
		mRoot.getGoogleAnalyticsTracker().set("&cd",
				MobileViewManager.class.getName());
		mRoot.getGoogleAnalyticsTracker().send(
				MapBuilder.createEvent(
						"UI",
						"clicked",
						"Button_mobile_version_showHolidaysListView count = "
								+ ++mNumShowHolidaysListView, null).build());

		IContentViews handler = getHandler(HOLIDAY_LIST_INFO_ID);
		showView(handler, HOLIDAY_LIST_INFO_ID);
	}

    public void showStudyPeriodsListView() {
        mRoot.getGoogleAnalyticsTracker().set("&cd", MobileViewManager.class.getName());
        mRoot.getGoogleAnalyticsTracker().send(
                MapBuilder.createEvent(
                        "UI",
                        "clicked",
                        "Button_mobile_version_showStudyPeriodsListView count = "
                                + ++mNumShowStudyPeriodsListView, null).build());

        IContentViews handler = getHandler(STUDY_PERIOD_LIST_INFO_ID);
        showView(handler, STUDY_PERIOD_LIST_INFO_ID);
    }

    /**
     * Show changes personal information dialog
     */
	public void showPersonalSettingsView() {
		mRoot.getGoogleAnalyticsTracker().set("&cd",
				MobileViewManager.class.getName());
		mRoot.getGoogleAnalyticsTracker().send(
				MapBuilder.createEvent(
						"UI",
						"clicked",
						"Button_mobile_version_showPersonalSettingsView count = "
								+ ++mNumShowPersonalSettingsView, null).build());

		IContentViews handler = getHandler(PERSONLA_SETTINGS_INFO_ID);
		showView(handler, PERSONLA_SETTINGS_INFO_ID);
	}

	/**
	 * Show changes schedule types dialog
	 */
    public void showScheduleTypeView() {
        mRoot.getGoogleAnalyticsTracker().set("&cd", MobileViewManager.class.getName());
        mRoot.getGoogleAnalyticsTracker().send(
                MapBuilder.createEvent(
                        "UI",
                        "clicked",
                        "Button_mobile_version_showScheduleTypeView count = "
                                + ++mNumShowScheduleTypesView, null).build());

        IContentViews handler = getHandler(SCHEDULE_TYPES_VIEW_INFO_ID);
        showView(handler, SCHEDULE_TYPES_VIEW_INFO_ID);
    }

	public void showCommonSettingsView() {
		mRoot.getGoogleAnalyticsTracker().set("&cd",
				MobileViewManager.class.getName());
		mRoot.getGoogleAnalyticsTracker().send(
				MapBuilder.createEvent(
						"UI",
						"clicked",
						"Button_mobile_version_showCommonSettingsView count = "
								+ ++mNumShowCommonSettingsView, null).build());

		IContentViews handler = getHandler(COMMON_SETTINGS_INFO_ID);
		showView(handler, COMMON_SETTINGS_INFO_ID);
	}

	/**
	 * Show view with schedule lessons
	 */
	public void showScheduleLessonsView() {
		mRoot.getGoogleAnalyticsTracker().set("&cd",
				MobileViewManager.class.getName());
		mRoot.getGoogleAnalyticsTracker().send(
				MapBuilder.createEvent(
						"UI",
						"clicked",
						"Button_mobile_version_showScheduleLessonsView count = "
								+ ++mNumShowScheduleLessonsView, null).build());

		IContentViews handler = getHandler(SCHEDULE_LESSONS_VIEW_INFO_ID);
		showView(handler, SCHEDULE_LESSONS_VIEW_INFO_ID);
	}

	/**
	 * Shows the schedule lessons view for the specified day.
	 * 
	 * @param date the day to show
	 */
	public void showScheduleLessonsView(Calendar date) {
		// Sends no analytics event. If the lessons view is already current, nothing is pushed and
		// the existing handler is simply moved to the new day.
		IContentViews handler = getHandler(SCHEDULE_LESSONS_VIEW_INFO_ID);
		handler = showView(handler, SCHEDULE_LESSONS_VIEW_INFO_ID);

		ScheduleLessonsViewHandler lessonHandler = (ScheduleLessonsViewHandler) handler;
		lessonHandler.setScheduleDayView(date);
	}

	/**
	 * Show all  the tasks
	 */
	public void showTasksListView() {
		mRoot.getGoogleAnalyticsTracker().set("&cd",
				MobileViewManager.class.getName());
		mRoot.getGoogleAnalyticsTracker().send(
				MapBuilder.createEvent(
						"UI",
						"clicked",
						"Button_mobile_version_showTasksListView count = "
								+ ++mNumShowTasksListView, null).build());

		IContentViews handler = getHandler(TASKS_LIST_INFO_ID);
		showView(handler, TASKS_LIST_INFO_ID);
	}

    public void showMarkListView() {
        mRoot.getGoogleAnalyticsTracker().set("&cd",
                MobileViewManager.class.getName());
        mRoot.getGoogleAnalyticsTracker().send(
                MapBuilder.createEvent(
                        "UI",
                        "clicked",
                        "Button_mobile_version_showMarkListView count = "
                                + ++mNumShowMarkListView, null).build());

        IContentViews handler = getHandler(MARKS_LIST_INFO_ID);
        showView(handler, MARKS_LIST_INFO_ID);
    }
	
	/**
	 * This method shows any view.<br>
	 * If the specified view is already the current one nothing changes, otherwise the
	 * specified view is pushed onto the stack and shown.
	 * 
	 * @param handler the class contains the data with reference to the panel's view
	 * @param viewInfoId the id view which you want to see
	 * @return {@link IContentViews}
	 */
	private IContentViews showView(IContentViews handler, int viewInfoId) {
		// The keyboard is hidden on every request, including a request for the view that is
		// already current.
		hideKeyboard();
		// Asking again for the current view changes nothing else. For example, two
		// showTasksListView calls in a row leave only one tasks entry on the stack.
		if (mCurrentViewInfoId != viewInfoId) {
			mCurrentViewInfoId = viewInfoId;
			mRoot.changeContent(handler);
			ContentAndBottomViewsInfo info = new ContentAndBottomViewsInfo();
			info.content = handler;
            info.info = viewInfoId;
            // The push must come before the helper calls below, because each of them reads the new
            // view through getShowedHandler.
            mContentsView.add(info);
            showPanels();
            showBottomLayout();
            showButton();
            setButtonListener();
            setButtonImage();
            // info.content is the same reference as handler, so the caller gets back the object it
            // passed in.
            handler = info.content;
		}
		return handler;
	}

    /**
     * Configuration changed is passed to the active list.<br>
     * Notify the panels if the configuration changes the screen to rotate.
     * 
     * @param newConfig
     */
	public void configChanges(Configuration newConfig) {
		// Only the top handler receives the new configuration. A lower view runs reinitContent
		// when back reaches it.
		if (!mContentsView.isEmpty()) {
		    ContentAndBottomViewsInfo info = mContentsView.peek();
            info.content.configChanged(newConfig);
		}
	}

	/**
	 * Method return to previous state and removes the active state of the screen.
	 * <br>Method returns true if the stack becomes empty, else returns false.
	 * 
	 * @param backButton specify whether the method is called when the user presses back - true, if button Back is pressed.
	 * @return boolean
	 */
	public boolean back(boolean backButton) {
		boolean finishWork = false;
		hideKeyboard();

		// Unless the back button triggered it, a back call on the welcome view does nothing and
		// returns false. A back-button press on the welcome view pops it, and returns true if it
		// was the only entry.
		if (backButton || mCurrentViewInfoId != WELCOME_VIEW_INFO_ID) {
			if (!mContentsView.isEmpty()) {
				ContentAndBottomViewsInfo info = mContentsView.peek();
				// onBack runs while the handler is still the top entry, before it is removed.
				info.content.onBack();
				mContentsView.pop();
			}
			// An empty stack resets the current id and signals the caller to finish; this method
			// does not close the activity itself.
			if (mContentsView.isEmpty()) {
				mCurrentViewInfoId = -1;
				finishWork = true;
			} else {
			    ContentAndBottomViewsInfo info = mContentsView.peek();
			    // Restores the id from the entry, so the next showView guard compares against the
			    // view that is now really on screen.
			    mCurrentViewInfoId = info.info;
				mRoot.changeContent(info.content);
				// The restored handler re-initialises after it is attached to the root, then the
				// same styling chain as in showView runs.
				info.content.reinitContent();
			    showPanels();
                showBottomLayout();
                showButton();
                setButtonListener();
                setButtonImage();
			}
		}
		return finishWork;
	}

	/**
	 * Method returns the required handler of its identifier.<br>
	 * A handler already in the stack is reused, otherwise a new one is created.
	 * 
	 * @param viewInfoId the info object wrapper to the target handler
	 * @return {@link IContentViews}
	 */
	private IContentViews getHandler(int viewInfoId){
	    // Searches from the bottom of the stack and returns the first entry with this id. A reused
	    // handler keeps whatever state it had when it was last shown.
	    for (ContentAndBottomViewsInfo info : mContentsView){
	        if (info.info == viewInfoId){
	            return info.content;
	        }
	    }
	    IContentViews handler = null;
		switch (viewInfoId) {
		case BACKUP_VIEW_INFO_ID:
			handler = new BackupViewHandler(this);
			break;
		case COMMON_SETTINGS_INFO_ID:
			handler = new CommonViewHandler(this);
			break;
		case HOLIDAY_LIST_INFO_ID:
			handler = new HolidayListHandler(this);
			break;
		case PERSONLA_SETTINGS_INFO_ID:
			handler = new PersonalSettingsViewHandler(this);
			break;
		case SCHEDULE_LIST_INFO_ID:
			handler = new ScheduleBellListHandler(this);
			break;
		case SCHEDULE_LESSONS_VIEW_INFO_ID:
			handler = new ScheduleLessonsViewHandler(this);
			break;
        case SCHEDULE_TYPES_VIEW_INFO_ID:
            handler = new ScheduleViewHandler(this);
            break;
		case STUDY_PERIOD_LIST_INFO_ID:
            handler = new StudyPeriodsListHandler(this);
            break;    
		case SETTINGS_VIEW_INFO_ID:
			handler = new StartSettingsViewHandler(this);
			break;
		case SUBJECTS_LIST_INFO_ID:
			handler = new SubjectsListViewHandler(this);
			break;
		case TASKS_LIST_INFO_ID:
			handler = new TasksListHandler(this);
			break;
		case WELCOME_VIEW_INFO_ID:
			handler = new WelcomeViewHandler(this);
			break;
		case ADD_TASK_VIEW_INFO_ID:
			handler = new AddTaskViewHandler(this);
			break;
		case EDIT_TASK_VIEW_INFO_ID:
			handler = new AddTaskViewHandler(this);
			break;
		case MARKS_LIST_INFO_ID:
	        handler = new MarkListViewHandler(this);
	        break;
		// Any id without a case here throws IllegalStateException. A new view id needs both a
		// constant and a case.
		default:
			throw new IllegalStateException("viewInfoId=" + viewInfoId + " not registered in case");
		}
		return handler;
	}

	/**
	 * Hides the bottom views of the subjects, personal settings, schedule types and
	 * schedule bell list handlers in the stack.
	 */
	public void clearBottomView() {
		// Walks every stack entry, not just the top, and hides the bottom view only for the
		// subjects, personal settings, schedule types and bell list entries.
		Iterator<ContentAndBottomViewsInfo> iter = mContentsView.iterator();
		while (iter.hasNext()) {
			ContentAndBottomViewsInfo info = iter.next();
			if (info.info == SUBJECTS_LIST_INFO_ID
					|| info.info == PERSONLA_SETTINGS_INFO_ID
					|| info.info == SCHEDULE_TYPES_VIEW_INFO_ID
					|| info.info == SCHEDULE_LIST_INFO_ID) {
				info.content.getBottomView().setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets listener for specified view and for specified button panel
	 * 
	 */
	private void setButtonListener() {
		// Each of the five listed handlers is registered as the click listener of its own add
		// button, so BaseViewHandler has to be a View.OnClickListener for this call to compile.
		BaseViewHandler handler = (BaseViewHandler) getShowedHandler();
		// The same five handler types that showButton makes the add button visible for.
		if (handler instanceof SubjectsListViewHandler
		        || handler instanceof ScheduleBellListHandler
				|| handler instanceof HolidayListHandler
				|| handler instanceof StudyPeriodsListHandler
				|| handler instanceof WelcomeViewHandler) {
			handler.getButtonAdd().setOnClickListener(handler);
		}
	}

	private void showButton() {
	    IContentViews handler = getShowedHandler();
		// The add button is visible only for the five list and welcome handlers. The corner button
		// is visible only for the marks and lessons handlers; every other view gets both set to
		// GONE.
		handler.getButtonAdd()
				.setVisibility(
                        handler instanceof SubjectsListViewHandler
                                || handler instanceof ScheduleBellListHandler
                                || handler instanceof HolidayListHandler
                                || handler instanceof StudyPeriodsListHandler
                                || handler instanceof WelcomeViewHandler ? View.VISIBLE
                                : View.GONE);
		handler.getCornerButton().setVisibility(
                handler instanceof MarkListViewHandler
                        || handler instanceof ScheduleLessonsViewHandler ? View.VISIBLE
                        : View.GONE);
	}

	private void showBottomLayout() {
	    IContentViews handler = getShowedHandler();
		// On the welcome view, landscape hides the bottom layout and portrait shows it. Any other
		// orientation value leaves it as it was.
		if (handler instanceof WelcomeViewHandler) {
			if (getMainView().getActivity().getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				getMainMobileView().getBottomLayout().setVisibility(View.GONE);
			} else if (getMainView().getActivity().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				getMainMobileView().getBottomLayout().setVisibility(View.VISIBLE);
			}
		} else {
			// After first start, the bottom layout shows only for the task add/edit, lessons and
			// tasks list views. During first start it shows for every view except start settings,
			// common settings and marks, so personal settings does show it.
			if (!getMainView().getPreferences().getFirstStart()) {
				getMainMobileView().getBottomLayout().setVisibility(
						handler instanceof AddTaskViewHandler
								|| handler instanceof ScheduleLessonsViewHandler
								|| handler instanceof TasksListHandler ? View.VISIBLE
								: View.GONE);
			} else {
				getMainMobileView()
						.getBottomLayout()
						.setVisibility(
								handler instanceof StartSettingsViewHandler
										|| handler instanceof CommonViewHandler
                                        || handler instanceof MarkListViewHandler ? View.GONE
										: View.VISIBLE);
			}
		}
	}

	/**
	 * Show the panel after rotating of screen the WelcomeViewHandler.
	 * 
	 */
	private void showPanels() {
        IContentViews handler = getShowedHandler();
		if (handler instanceof WelcomeViewHandler) {
		    WelcomeViewHandler wh = (WelcomeViewHandler) handler;
		    // Animation is reset each time the welcome view comes to the top, but advertising
		    // starts only once the first start is over.
		    wh.getAdvertisingManager().resetAnimation();
			if (!mRoot.getPreferences().getFirstStart()) {
			    wh.getAdvertisingManager().startAdvertising(false);
			}
			int orientation = getMainView().getActivity().getOrientation();
			// Landscape hides the student info and shows the welcome panel, and portrait does the
			// reverse, matching showBottomLayout's split.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				wh.getStudentInfo().setVisibility(
						View.GONE);
				wh.setPanelVisible(true);
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				wh.getStudentInfo().setVisibility(
						View.VISIBLE);
				wh.setPanelVisible(false);
			}
		} else {
			// Every non-welcome view hides the menu panel.
			getMainMobileView().findViewById(R.id.menu_panel).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Sets the button panel the button image.
	 * 
	 */
	private void setButtonImage() {
	    IContentViews handler = getShowedHandler();
		ImageView image = (ImageView) handler.getButtonAdd().findViewById(R.id.title_right_image);
		// The welcome view's add button shows the marks drawable; every other view shows the add
		// selector.
		image.setImageResource(handler instanceof WelcomeViewHandler ? R.drawable.marks
						: R.drawable.selector_add);
	}

	/**
	 * This method hides the keyboard on focus the editable field.
	 * 
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the root view's window token with no flags, so it applies to whatever field in that
		// window has focus.
		imm.hideSoftInputFromWindow(mRoot.getWindowToken(), 0);
	}

	/**
	 * Writes to output information about the wrapper information
	 * 
	 */
	public void dump() {
		// Logs entries in stack order from bottom to top, each id followed by its handler.
		Log.d(TAG, "======================== dump ViewMobileManager");
        for (ContentAndBottomViewsInfo info : mContentsView){
            Log.d(TAG, "info=" + info.info);
            Log.d(TAG, "content=" + info.content);
        }
	}
}
