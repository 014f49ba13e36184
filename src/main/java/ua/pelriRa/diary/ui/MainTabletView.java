/*
 * Runs the tablet main screen, which holds the welcome, schedule, day-edit, calendar, task,
 * dictionary, option and mark-table pages as children and shows one at a time under a tab title
 * strip. `initialize` wires each page to the activity, offsets its padding and hides it, then
 * registers four tabs whose listeners log a click and switch pages, and finally picks the start
 * page. `switchToView` is where the visible page, `mCurrentView`, the selected tab and the options
 * menu are kept in step, and the menu and state queries all read `mCurrentView`. `onLayout` stacks
 * the pages under the title, and `dispatchDraw` paints a left divider and a gray line. Intents
 * from the app widget open a homework dialog or the calendar, and a back press after such an
 * intent finishes the activity.
 */
package ua.pelriRa.diary.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import ua.pelriRa.diary.DeviceTypeView;
import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.ITabletViews;
import ua.pelriRa.diary.MainView;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Homework;
import ua.pelriRa.diary.core.Schedule;
import ua.pelriRa.diary.core.ScheduleRecord;
import ua.pelriRa.diary.core.types.ScheduleInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordInfo;

/**
 * The warning is suppressed because `Resources.getDrawable(int)`, which the constructor and
 * `dispatchDraw` both use, is deprecated.
 */
@SuppressWarnings("deprecation")
public class MainTabletView extends MainView implements ITabletViews {

    private static final String TAG = "MainTabletView";

    private WelcomeView mWelcomeView;
    private TitleView mTitleView;
    private CalendarView mCalendarView;
    private ScheduleView mScheduleView;
    private ScheduleEditDayView mScheduleEditDayView;
    private TaskView mTaskView;
    private DictionaryView mDictionaryView;
    private OptionView mOptionView;
    private MarkTableView mMarkTabletView;
    /**
     * Each click counter is pre-incremented before it is sent, so the first click reports "count =
     * 1". The counters live only as long as this view instance.
     */
    private int mNumClickSchedule = 0;
    private int mNumClickCalendar = 0;
    private int mNumClickTasks = 0;
    /**
     * Despite its name, this counter is bumped by the option tab's listener.
     */
    private int mNumClickDictionaryTitle = 0;
    private Set<Dialog> mDialogs = new HashSet<Dialog>();
    /**
     * Set when a schedule-record intent arrives from the widget. `KeyPressed` clears it on the
     * next back press.
     */
    private boolean mFromAppwidget = false;
    /**
     * Height of the selected-tab image. `onLayout` starts the pages this many pixels above the
     * title's bottom, so they overlap the selection marker.
     */
    private int mSelectHeight;
    /**
     * Added on top of each page's own left padding in `prepareView`; the next field is added to
     * the top padding the same way.
     */
    private int mPagePaddingLeft;
    private int mPagePaddingTop;

    /**
     * Drawn by `dispatchDraw` down the left edge below the title strip.
     */
    private Drawable mImageDivider;

    /**
     * Returned by `getStateVizibility`. Every page without its own constant maps to `UNKNOWN`.
     */
    public enum StateVizibilityView {
        WELCOME, SHEDULE, SHEDULE_EDIT, UNKNOWN
    }

    public MainTabletView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Records the tablet type through the static setter as soon as the view is built;
        // `getDeviceTypeView` returns the same constant.
        DeviceTypeView.setDeviceTypeView(DeviceTypeView.TABLET);
        mImageDivider = getResources().getDrawable(R.drawable.left_divider);
        mSelectHeight = getResources().getDrawable(R.drawable.tab_green_select).getIntrinsicHeight();
        mPagePaddingLeft = getResources().getDimensionPixelSize(R.dimen.mainview_page_padding_left);
        mPagePaddingTop = getResources().getDimensionPixelSize(R.dimen.mainview_page_padding_top);
    }

    /**
     * The order matters here. Each page is found and initialized before `addTab` references it,
     * and the title view is initialized before tabs are added. `startView` runs last, because
     * `switchToView` needs the tabs in place to select one.
     */
    public void initialize(DiaryActivity activity) {
        super.initialize(activity);

        mWelcomeView = (WelcomeView)findViewById(R.id.main_welcome_view);
        mWelcomeView.initialize(mActivity);
        // `prepareView` leaves every page `INVISIBLE` until `switchToView` shows it.
        prepareView(mWelcomeView);

        mScheduleView = (ScheduleView)findViewById(R.id.main_schedule_view);
        mScheduleView.initialize(mActivity);
        prepareView(mScheduleView);

        mScheduleEditDayView = (ScheduleEditDayView)findViewById(R.id.main_schedule_edit_day_view);
        mScheduleEditDayView.initialize(mActivity);
        prepareView(mScheduleEditDayView);

        mCalendarView = (CalendarView)findViewById(R.id.main_calendar_view);
        mCalendarView.initialize(mActivity);
        prepareView(mCalendarView);

        mTaskView = (TaskView)findViewById(R.id.main_task_view);
        mTaskView.initialize(mActivity);
        prepareView(mTaskView);

        mDictionaryView = (DictionaryView)findViewById(R.id.main_dictionary_view);
        mDictionaryView.initialize(mActivity);
        prepareView(mDictionaryView);

        mOptionView = (OptionView)findViewById(R.id.main_option_view);
        mOptionView.initialize(mActivity);
        prepareView(mOptionView);

        mMarkTabletView = (MarkTableView) findViewById(R.id.mark_table_view);
        mMarkTabletView.initialize(mActivity);
        prepareView(mMarkTabletView);

        mTitleView = (TitleView)findViewById(R.id.main_title);
        mTitleView.initialize(mActivity);

        // Each tab pairs a label, a normal and a selected drawable, and the page that `selectTab`
        // later matches against.
        mTitleView.addTab(activity, R.string.schedule_title, R.drawable.tab_orange, R.drawable.tab_orange_select, mScheduleView,
                new TitleView.Listener() {
                    @Override
                    public void onTabItemClicked() {
                        // Any analytics exception is swallowed, so a tracker failure cannot stop
                        // the page switch that follows.
                        try {
                            getGoogleAnalyticsTracker().set("&cd", MainTabletView.class.getName());
                            getGoogleAnalyticsTracker().send(MapBuilder.createEvent("UI", "clicked",
                                    "Button_tablet_version_schedule_title count = " + ++mNumClickSchedule, null).build());
                        } catch (Exception ignore) {
                        }

                        switchToScheduleView();
                        // Called after switching away to the schedule, calendar or task page. The
                        // option tab's listener does not call it.
                        mOptionView.setMasterDisable();
                    }
                });

        mTitleView.addTab(activity, R.string.calendar_title, R.drawable.tab_yellow, R.drawable.tab_yellow_select, mCalendarView,
                new TitleView.Listener() {
                    @Override
                    public void onTabItemClicked() {
                        try {
                            getGoogleAnalyticsTracker().set("&cd", MainTabletView.class.getName());
                            getGoogleAnalyticsTracker().send(MapBuilder.createEvent("UI", "clicked",
                                    "Button_tablet_version_calendar_title count = " + ++mNumClickCalendar, null).build());
                        } catch (Exception ignore) {
                        }
                        switchToCalendarView();
                        mOptionView.setMasterDisable();
                    }
                });

        mTitleView.addTab(activity, R.string.task_view_title, R.drawable.tab_green, R.drawable.tab_green_select, mTaskView,
                new TitleView.Listener() {
                    @Override
                    public void onTabItemClicked() {
                        try {
                            getGoogleAnalyticsTracker().set("&cd", MainTabletView.class.getName());
                            getGoogleAnalyticsTracker().send(MapBuilder.createEvent("UI", "clicked",
                                    "Button_tablet_version_task_view_title count = " + ++mNumClickTasks, null).build());
                        } catch (Exception ignore) {
                        }
                        switchToTaskView();
                        mOptionView.setMasterDisable();
                    }
                });

        mTitleView.addTab(activity, R.string.option_title, R.drawable.tab_violet, R.drawable.tab_violet_select, mOptionView,
                new TitleView.Listener() {
                    @Override
                    public void onTabItemClicked() {
                        try {
                            getGoogleAnalyticsTracker().set("&cd", MainTabletView.class.getName());
                            getGoogleAnalyticsTracker().send(MapBuilder.createEvent("UI", "clicked",
                                    "Button_tablet_version_option_title count = " + ++mNumClickDictionaryTitle, null).build());
                        } catch (Exception ignore) {
                        }
                        switchToOptionView();
                    }
                });

        // Chooses the first page only after all the tabs exist.
        startView();
    }

    /**
     * The option page is shown on first start and the welcome page otherwise. `showTitle` reuses
     * this same choice.
     */
    private void startView() {
        if (mActivity.getPreferences().getFirstStart()) {
            switchToOptionView();
        } else {
            switchToWelcomeView();
        }
    }

    /**
     * Returns the schedule covering `date` if the manager has one. Otherwise it builds a one-week
     * schedule with one week per cycle, class year 0, a start of `date` and no end, and calls
     * `update()` on it before returning it.
     */
    @Override
    public Schedule getScheduleOrCreate(Calendar date) {
        Schedule schedule = mActivity.getScheduleManager().getSchedule(date);
        if (schedule == null) {
            ScheduleInfo info = new ScheduleInfo();
            info.type = ScheduleInfo.Type.OneWeek;
            info.classYear = 0;
            info.weeksPerCycle = 1;
            info.start = date;
            info.end = null;

            schedule = Schedule.create(mActivity.getScheduleManager(), info);
            schedule.update();
        }
        return schedule;
    }

    /**
     * Only the task and schedule pages respond to this; on any other page it does nothing.
     * `prevTaskWeek` behaves the same way.
     */
    @Override
    public void nextTaskWeek() {
        if (mCurrentView == mTaskView) {
            mTaskView.nextWeek();
        } else if (mCurrentView == mScheduleView) {
            mScheduleView.nextWeek();
        }
    }

    @Override
    public void prevTaskWeek() {
        if (mCurrentView == mTaskView) {
            mTaskView.prevWeek();
        } else if (mCurrentView == mScheduleView) {
            mScheduleView.prevWeek();
        }
    }

    public OptionView getOptionView() {
        return mOptionView;
    }

    @Override
    public ScheduleView getScheduleView() {
        return mScheduleView;
    }

    /**
     * Skipped until `initialize` has assigned the title. The content rectangle uses local
     * coordinates (`r - l`, `b - t`) minus padding.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (null != mTitleView) {
            int l1 = getPaddingLeft();
            int t1 = getPaddingTop();
            int r1 = r - l - getPaddingRight();
            int b1 = b - t - getPaddingBottom();
            // The title is measured with `UNSPECIFIED` in both directions and then laid out across
            // the full width at its measured height.
            int mspec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mTitleView.measure(mspec, mspec);
            mTitleView.layout(l1, t1, r1, t1 + mTitleView.getMeasuredHeight());
            // For example, with a title measuring 80 px, a top padding of 0 and `mSelectHeight`
            // 10, the pages start at y = 70 and overlap the tab marker.
            t1 = mTitleView.getBottom() - mSelectHeight;
            // Each page is forced to exactly the content width and the remaining height below
            // `t1`.
            final int measureSpecWidth = MeasureSpec.makeMeasureSpec(r1 - l1, MeasureSpec.EXACTLY);
            final int measureSpecHeight = MeasureSpec.makeMeasureSpec(b1 - t1, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount() - 1; i++) {
                View v = getChildAt(i);
                if (v != mTitleView) {
                    v.measure(measureSpecWidth, measureSpecHeight);
                    v.layout(l1, t1, r1, b1);
                }
            }
            // A `DialogDraw` runnable is posted so it runs after this layout pass finishes.
            post(new DialogDraw());
        }
    }

    /**
     * The children are drawn first, so the divider and the line are painted over them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);

        int titleHeight = findViewById(R.id.main_title).getHeight();

        int heightImageDown = getResources().getDrawable(R.drawable.tab_green_select).getIntrinsicHeight();

        // The divider height is a whole number of intrinsic heights, minus one. For example, with
        // a height of 800, a title of 80, a strip of 10 and a divider of 100: 710 / 100 = 7, minus
        // 1 gives 6, so the bounds are 600 px tall. If the result is 0 or negative, no divider
        // height is drawn.
        int count = (getHeight() - titleHeight - heightImageDown) / mImageDivider.getIntrinsicHeight() - 1;

        canvas.save();
        // The canvas is shifted so the divider starts just below the title and selection strip.
        // `restore` undoes the shift before the line is drawn.
        canvas.translate(0, titleHeight + heightImageDown);
        mImageDivider.setBounds(0, 0, mImageDivider.getIntrinsicWidth(),
                mImageDivider.getIntrinsicHeight() * count);
        mImageDivider.draw(canvas);
        canvas.restore();
        Paint p = new Paint();
        p.setColor(Color.GRAY);

        int offsetX = getResources().getDimensionPixelSize(R.dimen.mainview_line_offset);
        // The gray vertical line sits `mainview_line_offset` to the right of the divider. It runs
        // from the top of the selection marker to the bottom of the view.
        canvas.drawLine(mImageDivider.getIntrinsicWidth() + offsetX, mTitleView.getBottom() - heightImageDown,
                mImageDivider.getIntrinsicWidth() + offsetX, getHeight(), p);
    }

    /**
     * Each `switchTo` method refreshes its page before showing it, so a page is never shown with
     * stale content.
     */
    public void switchToWelcomeView() {
        mWelcomeView.update();
        switchToView(mWelcomeView);
    }

    @Override
    public void switchToScheduleView() {
        mScheduleView.update();
        switchToView(mScheduleView);
        requestFocus();
    }


    public void switchToCalendarView() {
        mCalendarView.update();
        switchToView(mCalendarView);
    }

    @Override
    public void switchToCalendarView(Calendar calendar) {
        mCalendarView.update(calendar);
        switchToView(mCalendarView);
    }

    public void switchToTaskView() {
        mTaskView.update();
        switchToView(mTaskView);
    }

    /**
     * The day-edit page has no tab of its own, so after `switchToView` has selected a tab, this
     * call re-selects the schedule tab. Reversing the order would leave the wrong tab highlighted.
     */
    @Override
    public void switchToScheduleEditDayView(Schedule schedule, Calendar date) {
        mScheduleEditDayView.update(schedule, date);
        switchToView(mScheduleEditDayView);

        mTitleView.selectTab(mScheduleView);
    }

    /**
     * The option page is loaded with the schedule page's current day and opened on its personal
     * sub-page.
     */
    @Override
    public void switchToOptionView() {
        mOptionView.update(mScheduleView.getCurrentScheduleDay());
        mOptionView.switchToPersonalView();
        switchToView(mOptionView);

    }

    public void switchToMarkTableView() {
        mMarkTabletView.update();
        switchToView(mMarkTabletView);
    }

    /**
     * Refreshes only the calendar and task pages, then broadcasts the app-widget content-change
     * action so widgets can redraw.
     */
    @Override
    public void update() {
        mCalendarView.update();
        mTaskView.update();
        mActivity.sendBroadcast(new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
    }

    public CalendarView getCalendarView() {
        return mCalendarView;
    }

    /**
     * Does nothing when the page is already current, so repeated clicks on a tab do not rebuild
     * the menu. The caller's `update()` still runs, though.
     */
    private void switchToView(View view) {
        if (mCurrentView != view) {
            // The old page becomes `GONE`, while pages that have never been shown stay `INVISIBLE`
            // from `prepareView`.
            if (mCurrentView != null) mCurrentView.setVisibility(View.GONE);

            mCurrentView = view;
            mCurrentView.setVisibility(View.VISIBLE);
            mTitleView.selectTab(mCurrentView);
            // The menu items depend on the page.
            mActivity.updateOptionsMenu();
        }
    }

    /**
     * The padding is added to whatever the page already has, so calling this twice would double
     * the offset. `initialize` calls it once per page.
     */
    private void prepareView(View view) {
        int paddingLeft = view.getPaddingLeft() + mPagePaddingLeft;
        int paddingTop = view.getPaddingTop() + mPagePaddingTop;
        view.setPadding(paddingLeft, paddingTop, view.getPaddingRight(), view.getPaddingBottom());
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * The calendar's current state decides which way to toggle, and both pages get the same new
     * state. The task page's flag therefore follows the calendar's.
     */
    public void showHideTasksInDone() {
        if (mCalendarView.isHideHomeworksInDone()) {
            mCalendarView.showHomeworksInDone();
            mTaskView.showTaskInDone();
        } else {
            mCalendarView.hideHomeworksInDone();
            mTaskView.hideTaskInDone();
        }
    }

    /**
     * Returns `false` on every page other than the calendar and the task list.
     */
    public boolean isHideTaskInDone() {
        if (mCurrentView == mCalendarView) {
            return mCalendarView.isHideHomeworksInDone();
        } else if (mCurrentView == mTaskView) {
            return mTaskView.isHideTaskInDone();
        }
        return false;
    }

    public void menuGroupByDate() {
        mTaskView.menuGroupByDate();
    }

    public void menuGroupByDiscipline() {
        mTaskView.menuGroupByDiscipline();
    }

    public void menuGroupNormal() {
        mTaskView.menuGroupNormal();
    }

    /**
     * These `menu*` predicates read `mCurrentView`. They are re-evaluated through
     * `updateOptionsMenu`, which `switchToView` calls on every page change.
     */
    public boolean menuGroupBy() {
        return (mCurrentView == mTaskView) && mTaskView.menuSortShow();
    }

    /**
     * The settings item is offered on every page except the option page.
     */
    public boolean menuAddSettings() {
        return mCurrentView != mOptionView;
    }

    public boolean menuAddTask() {
        return mCurrentView == mCalendarView;
    }

    public boolean menuShowHide() {
        return (mCurrentView == mCalendarView) || (mCurrentView == mTaskView);
    }

    public boolean isFirstView() {
        return mWelcomeView == mCurrentView;
    }

    public StateVizibilityView getStateVizibility() {
        if (mCurrentView == mScheduleEditDayView) {
            return MainTabletView.StateVizibilityView.SHEDULE_EDIT;
        } else if (mCurrentView == mWelcomeView) {
            return MainTabletView.StateVizibilityView.WELCOME;
        } else if (mCurrentView == mScheduleView) {
            return MainTabletView.StateVizibilityView.SHEDULE;
        }
        return MainTabletView.StateVizibilityView.UNKNOWN;
    }

    @Override
    public DeviceTypeView getDeviceTypeView() {
        return DeviceTypeView.TABLET;
    }

    /**
     * After a widget launch, back finishes the activity instead of going through the normal back
     * handling. The flag is cleared first, so this happens only once.
     */
    @Override
    public boolean KeyPressed(int keyCode, KeyEvent event, ITabletViews tablet) {
        if (mFromAppwidget && keyCode == KeyEvent.KEYCODE_BACK) {
            mFromAppwidget = false;
            mActivity.finish();
            return true;
        } else {
            return super.KeyPressed(keyCode, event, this);
        }

    }

    /**
     * Handles two widget actions, and any other action is ignored. For a schedule-record click,
     * the record id comes from the data URI's scheme-specific part and the date from the
     * `extra_calendar` extra.
     */
    @Override
    public void setIntentFromAppWidget(Intent intent) {
        String action = intent.getAction();
        boolean fromAppwidget = true;
        if (action.equals("com.cyvevo.diary.appwidget.ACTION_CLICK_SCHEDULE_RECORD")
                || action.equals("com.cyvevo.diary.appwidget.ACTION_CLICK_SCHEDULE_RECORD_ADD_TASK")) {

            mFromAppwidget = true;

            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(intent.getLongExtra("extra_calendar", -1));

            long id = Long.parseLong(intent.getData().getSchemeSpecificPart());
            // An id of -1, a missing record or a record with no info all fall back to the default
            // dialog, which has no discipline.
            if (id == -1) {
                // запись не привязана к расписанию, показать диалог добавления задания по умолчанию
                showDefaultAddHomeworkDialog(calendar, fromAppwidget);
                return;
            }
            ScheduleRecord sr = mActivity.getScheduleManager().getScheduleRecord(id);
            if (sr == null) {
                showDefaultAddHomeworkDialog(calendar, fromAppwidget);
                return;
            }
            ScheduleRecordInfo sri = sr.getObject();
            if (sri == null) {
                showDefaultAddHomeworkDialog(calendar, fromAppwidget);
                return;
            }
            // An existing homework for this discipline and date is reused; otherwise a new one is
            // created from that discipline and date.
            Homework homework = findHomework(sri.disciplineId, calendar);
            if (null == homework) {
                homework = Homework.create(mActivity.getScheduleManager(),
                        getHomeworkInfo(sri.disciplineId, calendar));
            }
            HomeworkEditDialog dialogHomework = new HomeworkEditDialog(mActivity,
                    new HomeworkEditDialog.Listener() {
                        @Override
                        public void onTaskEditDialogResult(HomeworkEditDialog dialog,
                                                           HomeworkEditDialog.Result result) {
                            update();
                        }
                    }, homework, mActivity.getPhotoManager());
            // The dialog is registered both as the single dialog and in the dismiss set, and it
            // moves to the next lesson only after being shown.
            setSingleDialog(dialogHomework);
            dialogHomework.setShowFromAppWidget(fromAppwidget);
            dialogHomework.show();
            mActivity.getMainView().addDialogToDismissSet(dialogHomework);
            dialogHomework.setToNextLessonIfCan(calendar);
        } else if (action.equals("com.cyvevo.diary.appwidget.ACTION_CLICK_HEADER_BIG_APPW")) {
            final Calendar calendar = Calendar.getInstance();
            long date = Long.parseLong(intent.getData().getSchemeSpecificPart());
            calendar.setTimeInMillis(date);
            switchToCalendarView(calendar);
        }
    }

    /**
     * Builds a homework with discipline id -1 for the given date. Unlike the main path, it does
     * not call `setSingleDialog` or `setToNextLessonIfCan`.
     */
    private void showDefaultAddHomeworkDialog(Calendar calendar, boolean fromAppwidget) {
        HomeworkEditDialog dialogHomework = new HomeworkEditDialog(mActivity,
                new HomeworkEditDialog.Listener() {
                    @Override
                    public void onTaskEditDialogResult(HomeworkEditDialog dialog,
                                                       HomeworkEditDialog.Result result) {
                        update();
                    }
                },
                Homework.create(mActivity.getScheduleManager(), getHomeworkInfo(-1L, calendar)),
                mActivity.getPhotoManager());
        dialogHomework.setShowFromAppWidget(fromAppwidget);
        dialogHomework.show();
        mActivity.getMainView().addDialogToDismissSet(dialogHomework);
    }

    /**
     * Closes all open dialogs, then returns to the same start page that `initialize` chose.
     */
    @Override
    public void showTitle() {
        closeAllDialogs();
        startView();
    }
}
