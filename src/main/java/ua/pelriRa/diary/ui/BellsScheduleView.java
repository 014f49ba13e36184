/*
 * Lists bells (lesson time slots) and lets the user add, edit and delete them through two popups.
 * initialize must run before update: it builds the add popup and finds the add button and the
 * list. update then rebuilds the adapter and wires the add button. A long press on a row opens a
 * menu popup whose result comes back through onPopupClosed, while taps on a row's edit or delete
 * buttons arrive in onClick; both paths end by calling update. On each layout pass the showing add
 * popup is placed again under its button.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Bell;
import ua.pelriRa.diary.core.types.BellInfo;
import ua.pelriRa.diary.ui.adapters.BellsScheduleAdapter;
import ua.pelriRa.diary.ui.popup.BasePopupView;
import ua.pelriRa.diary.ui.popup.BellsScheduleAddPopup;
import ua.pelriRa.diary.ui.popup.BellsSchedulePopup;
import ua.pelriRa.diary.utils.Time;

public class BellsScheduleView extends LinearLayout
        implements AdapterView.OnItemLongClickListener, BasePopupView.Listener, View.OnClickListener {

    public BellsScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The menu popup is built in the constructor, so it exists before initialize; the add
        // popup needs the activity and waits for initialize.
        mBellsSchedulePopup = new BellsSchedulePopup(context, this);
    }

    public static BellsScheduleView create(Context context){
        return (BellsScheduleView) LayoutInflater.from(context).inflate(R.layout.bells_schedule, null);
    }

    private DiaryActivity mActivity;
    private BellsScheduleAddPopup mBellsScheduleAddPopup;
    private BellsSchedulePopup mBellsSchedulePopup;
    private Button mBellsScheduleAdd;
    private BellsScheduleAdapter mBellsScheduleAdapter;
    private ListView mListView;

    /**
     * These hold the anchor view of the most recently shown add popup and menu popup.
     */
    private View mHardReference;
    private View mHardReference2;

    @Override
    protected void onLayout(boolean hasChanged, int l, int t, int r, int b)
    {
        super.onLayout(hasChanged, l, t, r, b);
        if (mBellsScheduleAddPopup != null && mBellsScheduleAddPopup.isShowing()) {

            int width;
            View anchor = findViewById(R.id.bells_schedule_add);
            // The popup's width is the larger of the anchor's width and its own, so it never gets
            // narrower than itself; for example, a 200 px button and a 300 px popup give 300.
            if (anchor.getWidth() < mBellsScheduleAddPopup.getWidth())
                width = mBellsScheduleAddPopup.getWidth();
            else
                width = anchor.getWidth();

            mBellsScheduleAddPopup.update(anchor, 0, 0, width, mBellsScheduleAddPopup.getHeight());
        }
    }

    public void initialize(DiaryActivity activity) {
        mActivity = activity;
        mBellsScheduleAddPopup = new BellsScheduleAddPopup(mActivity, this);
        mBellsScheduleAdd = (Button)findViewById(R.id.bells_schedule_add);
        mListView = (ListView)findViewById(R.id.bells_schedule_list);
        mListView.setOnItemLongClickListener(this);
    }

    public void update() {
        // A new adapter is built on every call, so each add, edit or delete shows up by calling
        // update again.
        mBellsScheduleAdapter = new BellsScheduleAdapter(mActivity, this);
        mListView.setAdapter(mBellsScheduleAdapter);
        mBellsScheduleAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the current row count as the index appends the new bell after the last
                // one.
                addNewBell(mBellsScheduleAdapter.getCount(), null);
            }
        });
    }

    // Called from BasePopupView
    @Override
    public void onPopupClosed(View anchor, int result) {
        // The tag holds the bell stored by onItemLongClick.
        Bell bell = (Bell) mBellsSchedulePopup.getTag();
        switch (result) {
            case BellsSchedulePopup.RESULT_EDIT: // edit
                // If the bell has no position in the adapter, getPosition gives -1 and
                // showBellPickerPopup returns without showing anything.
                showBellPickerPopup(bell, anchor, mBellsScheduleAdapter.getPosition(bell), true, null);
                break;

            case BellsSchedulePopup.RESULT_DELETE: // delete
                bell.delete();
                break;
        }
        // This runs for every result, including a close with neither edit nor delete.
        update();
    }

    public BellsScheduleAddPopup getBellsScheduleAddPopup() {
        return mBellsScheduleAddPopup;
    }

    public void addNewBell(int index, View view) {
        // The default slot starts at 8:30 and ends 45 after the start. If the list has bells and
        // the last one ends before hour 22, the start becomes that end plus 10 and the end is
        // again the start plus 45. From hour 22 on, the 8:30 default is kept.
        BellInfo info = new BellInfo();
        info.start = new Time(8, 30);
        info.end = new Time(info.start.getTime() + 45);
        if (!mBellsScheduleAdapter.isEmpty()) {
            Bell bell = mBellsScheduleAdapter.getItem(mBellsScheduleAdapter.getCount() - 1);
            if (bell.getEnd().getHour() < 22) {
                info.start = new Time(bell.getEnd().getTime() + 10);
                info.end = new Time(info.start.getTime() + 45);
            }
        }
        Bell newBell = Bell.create(mActivity.getScheduleManager(), info);
        showBellPickerPopup(newBell, findViewById(R.id.bells_schedule_add), index, false, view);
    }

    private void showBellPickerPopup(Bell newBell, View anchor, int index, Boolean editMode, View view) {
        // Any open add popup is closed first, so only one add or edit is open at a time.
        mBellsScheduleAddPopup.dismiss();
        if (newBell == null || index == -1)
            return;
        // The last argument is true exactly when no view was passed, which is also when the popup
        // is anchored to anchor rather than view.
        mBellsScheduleAddPopup.setBell(newBell, index, view==null);
        // Edit mode hides the add button so only save remains; add mode hides save.
        if (editMode == true)
            mBellsScheduleAddPopup.hideAddButton();
        else
            mBellsScheduleAddPopup.hideSaveButton();
        mHardReference = anchor;
        mBellsScheduleAddPopup.show(view==null?anchor:view);
    }

    // Called by ListView
    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, final View view, int pos, long id) {
        // The tag carries the long-pressed bell to onPopupClosed, and the cast requires the list's
        // rows to be BellsScheduleItemView. Returning true consumes the long press.
        mBellsSchedulePopup.setTag(((BellsScheduleItemView)view).getBell());
        mHardReference2 = view;
        mBellsSchedulePopup.show(view);
        return true;
    }

    public BellsScheduleAdapter getBellsScheduleAdapter() {
        return mBellsScheduleAdapter;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both popups are closed on a configuration change so that neither stays placed against
        // the old layout.
        if(mBellsSchedulePopup.isShowing())
            mBellsSchedulePopup.dismiss();
        if(mBellsScheduleAddPopup.isShowing())
            mBellsScheduleAddPopup.dismiss();
    }

    private BellsScheduleItemView getTopView(View v) {
        // This climbs the parent chain from the tapped button to its row, so v must lie inside a
        // BellsScheduleItemView.
        while (!(v instanceof BellsScheduleItemView)) {
            v = (View)v.getParent();
        }
        return (BellsScheduleItemView)v;
    }

    @Override
    public void onClick(View v) {
        BellsScheduleItemView view = getTopView(v);
        Bell bell = view.getBell();
        // The tapped button's own id, not the row's, decides between edit and delete.
        switch (v.getId()) {
            case R.id.edit_bell:
                showBellPickerPopup(bell, view, mBellsScheduleAdapter.getPosition(bell), true, null);
                break;

            case R.id.delete_bell:
                bell.delete();
                break;
        } 
        update();
    }
}
