/*
 * Shows one week of homework in two lists: a flat list, and an expandable list grouped by day or
 * by discipline. It also lets the user step between weeks and act on single entries. Any date
 * passed to update(Calendar) is moved back to Monday. update() then reloads the week from the
 * activity's schedule manager, filters it, rebuilds both adapters and shows the list for the
 * current mode. A long press opens a popup, and onPopupClosed handles its result by changing,
 * editing or deleting the homework. The popup tag, the cached homework list and the group names
 * are shared state that each rebuild replaces.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Homework;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.ui.adapters.ExpandableHomeworksAdapter;
import ua.pelriRa.diary.ui.adapters.HomeworkItemsAdapter;
import ua.pelriRa.diary.ui.popup.BasePopupView;
import ua.pelriRa.diary.ui.popup.HomeworkPopup;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Defines;
import ua.pelriRa.diary.utils.Month;
import ua.pelriRa.diary.utils.Utils;

public class TaskWeekView extends LinearLayout implements BasePopupView.Listener,
        HomeworkEditDialog.Listener {

    private DiaryActivity mActivity;

    /**
     * Always the Monday of the shown week: it starts at the current week, and update(Calendar) is
     * the only writer and moves every date back to Monday.
     */
    private Calendar mScheduleDate = Utils.moveToFirstDayOfWeek(
            Calendar.getInstance(Locale.ENGLISH), Day.Monday);

    private View.OnClickListener mListener;

    /**
     * The filtered homework of the shown week, replaced on every rebuild; both grouping methods
     * read it, so it must be loaded before they run.
     */
    private List<Homework> mHomeworks;

    /**
     * Group headers, aligned by index with the child lists; each createChildList method overwrites
     * it as a side effect.
     */
    private ArrayList<String> mGroupNames = new ArrayList<String>();

    private ExpandableHomeworksAdapter mGroupAdapter;

    private boolean mHideHomeworkInDone = false;

    private HomeworkPopup mHomeworkPopup;

    private View mHardwareReference;

    private ShowType mShowType = ShowType.Normal;

    /**
     * The width last passed to redrawDialog, read later by DialogDraw on the UI thread.
     */
    private int mParentWidth;

    /**
     * The last edit dialog opened from the popup, kept so redrawDialog can resize it.
     */
    private HomeworkEditDialog dialog;

    /**
     * Decides which list update() makes visible; the date mode and the discipline mode both use
     * the expandable list.
     */
    enum ShowType {
        Normal, ExpandableDate, ExpandableDiscipline
    }

    /**
     * Pairs a homework with the row view that was long-pressed and is stored as the popup tag, so
     * onPopupClosed can find both.
     */
    private class ListItem {
        public Object data;

        public View view;

        public ListItem(Object data, View view) {
            this.data = data;
            this.view = view;
        }
    }

    public TaskWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHomeworkPopup = new HomeworkPopup(context, this);
    }


    public void initialize(DiaryActivity activity, final TaskView parentView) {
        mActivity = activity;

        // Lands inside the previous week, not on its Monday. With a seven-day week, Monday the
        // 10th minus six days gives Tuesday the 4th, and update(Calendar) here moves such a date
        // back to Monday. A mid-week target also stays in the right week if a daylight-saving
        // change adds or drops an hour in the millisecond sum.
        findViewById(R.id.task_week_prev).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar newDate = Calendar.getInstance(Locale.ENGLISH);

                newDate.setTimeInMillis(mScheduleDate.getTimeInMillis()
                        - Defines.MS_IN_DAY * (Defines.DAYS_IN_WEEK - 1));

                parentView.update(newDate);
            }
        });

        // The same step forward: with seven days, Monday the 10th plus eight days gives Tuesday
        // the 18th, inside the next week.
        findViewById(R.id.task_week_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar newDate = Calendar.getInstance(Locale.ENGLISH);

                newDate.setTimeInMillis(mScheduleDate.getTimeInMillis()
                        + Defines.MS_IN_DAY * (Defines.DAYS_IN_WEEK + 1));

                parentView.update(newDate);
            }
        });

        // Passed to both adapters; any click it receives reloads the whole week.
        mListener = new OnClickListener() {
            public void onClick(View v) {
                update();
            }
        };
    }

    /**
     * Copies the time instead of keeping the caller's Calendar, then moves back to Monday; for
     * example, a Thursday becomes the Monday three days earlier.
     */
    public void update(Calendar date) {
        mScheduleDate.setTimeInMillis(date.getTimeInMillis());
        Utils.moveToFirstDayOfWeek(mScheduleDate, Day.Monday);

        update();
    }

    private void popupOnClickInitialize(Homework homework, View view) {
        // Passes true unless the homework already has High priority.
        mHomeworkPopup.setImportant(homework.getPriority() != HomeworkInfo.Priority.High);

        // onPopupClosed reads this tag back; each long press replaces it, so only the last pressed
        // item is acted on.
        mHomeworkPopup.setTag(new ListItem(homework, view));
        mHomeworkPopup.show(view);
        mHardwareReference = view;
    }

    private void initializeNormalAdapter() {
        HomeworkItemsAdapter adapter = new HomeworkItemsAdapter(mActivity, mHomeworks, mListener);

        ListView listView = (ListView) findViewById(R.id.task_week_list_all);
        listView.setAdapter(adapter);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only homework rows open the popup; other items return false, so the list's
                // default long-press handling still applies.
                if(parent.getItemAtPosition(position) instanceof Homework){
                    popupOnClickInitialize((Homework) parent.getItemAtPosition(position), view);
                    return true;
                }

                return false;
            }
        });
    }

    private void initializeExpandableAdapter(boolean groupByDiscipline) {
        ArrayList<ArrayList<Homework>> homeworks;

        // Both builders also set mGroupNames, so they must run before setData below to keep
        // headers and children aligned.
        if (groupByDiscipline) {
            homeworks = createChildListByDiscipline();
        } else {
            homeworks = createChildListByDate();
        }

        mGroupAdapter = new ExpandableHomeworksAdapter(mActivity, groupByDiscipline, mListener);
        mGroupAdapter.setData(mGroupNames, homeworks);

        ExpandableListView listViewExp = (ExpandableListView) findViewById(R.id.task_week_list);
        listViewExp.setAdapter(mGroupAdapter);

        // Every group starts expanded, so a rebuild reopens any group the user had collapsed.
        for (int i = 0; i < mGroupAdapter.getGroupCount(); i++) {
            listViewExp.expandGroup(i);
        }

        listViewExp.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(parent.getItemAtPosition(position) instanceof Homework){
                    popupOnClickInitialize((Homework) parent.getItemAtPosition(position), view);
                    return true;
                }

                return false;
            }
        });
    }

    private void initializeAdapter(boolean groupByDiscipline) {
        // Covers the range from Monday to the last day of the week, DAYS_IN_WEEK - 1 days later.
        Calendar toDate = Calendar.getInstance(Locale.ENGLISH);
        toDate.setTimeInMillis(mScheduleDate.getTimeInMillis());
        toDate.add(Calendar.DAY_OF_YEAR, Defines.DAYS_IN_WEEK - 1);

        mHomeworks = mActivity.getScheduleManager().getHomeworks(mScheduleDate, toDate);
        // copyHomeworks returns a new list, so later removals from mHomeworks do not touch the
        // list the manager returned.
        mHomeworks = copyHomeworks(mHomeworks, mHideHomeworkInDone);

        initializeNormalAdapter();
        initializeExpandableAdapter(groupByDiscipline);
    }

    public void update() {
        // Closes any open popup first, because its tag points at a row that the rebuild replaces.
        mHomeworkPopup.dismiss();
        // Always builds both lists, the expandable one grouped by date; the discipline mode then
        // loads again and rebuilds with discipline grouping.
        initializeAdapter(false);

        switch (mShowType) {
            case Normal:
                showNormalList();
                break;
            case ExpandableDate:
                showExpandable(false);
                break;
            case ExpandableDiscipline:
                initializeAdapter(true);
                showExpandable(true);
                break;
        }
    }

    private ArrayList<ArrayList<Homework>> createChildListByDiscipline() {
        ArrayList<String> disciplines = new ArrayList<String>();

        // Collects distinct discipline names in order of first appearance, which becomes the group
        // order; homework whose disciplines share a name share one group.
        for (Homework homework : mHomeworks) {
            if (!disciplines.contains(homework.getDiscipline().getName())) {
                disciplines.add(homework.getDiscipline().getName());
            }
        }

        ArrayList<ArrayList<Homework>> result = new ArrayList<ArrayList<Homework>>();

        for (String discipline : disciplines) {
            ArrayList<Homework> secList = new ArrayList<Homework>();

            // A second pass per discipline puts each homework in exactly one group and keeps the
            // original order inside it.
            for (int i = 0; i < mHomeworks.size(); i++) {
                if (discipline.equals(mHomeworks.get(i).getDiscipline().getName())) {
                    secList.add(mHomeworks.get(i));
                }
            }

            result.add(secList);
        }

        mGroupNames = disciplines;

        return result;
    }

    private ArrayList<ArrayList<Homework>> createChildListByDate() {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(mScheduleDate.getTimeInMillis());

        ArrayList<String> dates = new ArrayList<String>();
        ArrayList<ArrayList<Homework>> result = new ArrayList<ArrayList<Homework>>();

        // Walks the days one at a time from Monday and matches homework by calendar day.
        for (int i = 0; i < Defines.DAYS_IN_WEEK; i++) {
            ArrayList<Homework> secList = new ArrayList<Homework>();

            for (Homework homework : mHomeworks) {
                if (Utils.isDaysEqual(homework.getDate(), calendar)) {
                    secList.add(homework);
                }
            }

            // Empty days get no group and no header. A week with homework only on Monday and
            // Wednesday gives two groups, with headers such as "<long day name>, 10 <month name>".
            if (!secList.isEmpty()) {
                result.add(secList);
                dates.add(String.format("%s, %d %s", Day.get(calendar).toLongString(getResources()),
                        calendar.get(Calendar.DAY_OF_MONTH), Month.get(calendar).toString(getResources())));
            }

            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        mGroupNames = dates;

        return result;
    }

    /**
     * Both lists are already filled; switching only changes which one is visible.
     */
    private void showExpandable(boolean groupByDiscipline) {
        findViewById(R.id.task_week_list_all).setVisibility(View.GONE);
        ((ExpandableListView) findViewById(R.id.task_week_list)).setVisibility(View.VISIBLE);
    }

    private void showNormalList() {
        findViewById(R.id.task_week_list).setVisibility(View.GONE);
        ((ListView) findViewById(R.id.task_week_list_all)).setVisibility(View.VISIBLE);
    }

    @Override
    public void onPopupClosed(View anchor, int result) {
        // Depends on popupOnClickInitialize having set the tag; the cast assumes the long-pressed
        // row is a HomeworkItemView.
        ListItem listItem = (ListItem) mHomeworkPopup.getTag();

        Homework homework = (Homework) listItem.data;
        HomeworkItemView homeworkView = (HomeworkItemView) listItem.view;

        // Any other popup result matches no case and changes nothing.
        switch (result) {
            // toggle priority
            case HomeworkPopup.RESULT_IMPORTANT:
                // Normal becomes High and any other priority becomes Normal; homework.update()
                // stores the change and the week is reloaded.
                if (homework.getPriority() == HomeworkInfo.Priority.Normal) {
                    homework.setPriority(HomeworkInfo.Priority.High);
                } else {
                    homework.setPriority(HomeworkInfo.Priority.Normal);
                }

                homework.update();
                update();
                break;

            // edit
            case HomeworkPopup.RESULT_EDIT: {
                // This inline listener, not this class's onTaskEditDialogResult, receives the
                // result and reloads the whole week on any outcome.
                dialog = new HomeworkEditDialog(mActivity, new HomeworkEditDialog.Listener(){
					public void onTaskEditDialogResult(HomeworkEditDialog dialog, HomeworkEditDialog.Result result) {
						
						update();
						
					}
				}, homework, mActivity.getPhotoManager());
                
                // The row view travels as the dialog tag, and the dialog joins the main view's set
                // of dialogs to dismiss.
                dialog.setTag(homeworkView);
                dialog.show();
                mActivity.getMainView().addDialogToDismissSet(dialog);
                
				break;
            }

            // delete
            case HomeworkPopup.RESULT_DELETE:
                // Deletes the homework, then reloads so its row disappears.
                homework.delete();
                update();
                break;
        }
    }

    protected void onConfigurationChanged(Configuration newConfig) {
        // Before the new configuration applies, closes an open popup and clears its anchor's
        // selected state, so no row stays highlighted without its popup.
        if (mHomeworkPopup != null && mHomeworkPopup.isShowing()) {
            mHomeworkPopup.mAnchor.setSelected(false);
            mHomeworkPopup.dismiss();
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Expects the dialog tag to be a HomeworkItemView. After a cancel or save that row redraws
     * itself in place; a delete only drops the homework from the cached list.
     */
    public void onTaskEditDialogResult(HomeworkEditDialog dialog, HomeworkEditDialog.Result result) {
        switch (result) {
            case Cancel:
            case Save:
                HomeworkItemView itemView = (HomeworkItemView) dialog.getTag();
                itemView.update();
                break;

            case Delete:
                mHomeworks.remove(dialog.getHomework());
                break;
        }
    }

    /**
     * Returns a new list in the original order. It skips homework on days that Utils.isWorkingDay
     * rejects and, when the flag is set, homework whose state is Done.
     */
    private List<Homework> copyHomeworks(List<Homework> homeworks, boolean dontCopyIfDone) {
        ArrayList<Homework> tempArray = new ArrayList<Homework>();

        for (int i = 0; i < homeworks.size(); i++) {
            if (dontCopyIfDone && homeworks.get(i).getState() == HomeworkInfo.State.Done) {
                continue;
            }

            if (!Utils.isWorkingDay(mActivity, homeworks.get(i).getDate())) {
                continue;
            }

            tempArray.add(homeworks.get(i));
        }

        return tempArray;
    }

    /**
     * Each mode and filter setter stores its choice and reloads the week at once.
     */
    public void showExpandableByDate() {
        mShowType = ShowType.ExpandableDate;
        update();
    }

    public void showExpandableByDiscipline() {
        mShowType = ShowType.ExpandableDiscipline;
        update();
    }

    public void showNormal() {
        mShowType = ShowType.Normal;
        update();
    }

    public void hideHomeworkInDone() {
        mHideHomeworkInDone = true;
        update();
    }

    public void showHomeworksInDone() {
        mHideHomeworkInDone = false;
        update();
    }

    public boolean isHideHomeworksInDone() {
        return mHideHomeworkInDone;
    }

	/**
	 * Stores the width and posts the redraw, so it runs later on the UI thread, after the current
	 * layout work.
	 */
	public void redrawDialog(int width) {
		mParentWidth = width;
		post(new DialogDraw());
	}
    
	class DialogDraw implements Runnable {
		public void run() {
			// The dialog exists only once an edit was chosen from the popup; its visible part is
			// the stored width plus the page top padding dimension.
			if(dialog != null) {
				dialog.changeVisiblePart((int) (mParentWidth + getResources().getDimension(R.dimen.mainview_page_padding_top)));
			}
		}
	}
}
