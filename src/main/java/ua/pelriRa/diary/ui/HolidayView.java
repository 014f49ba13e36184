/*
 * Screen listing holidays, with an add button and a long-press popup to edit or delete. initialize
 * binds the list and button and must run before update, which installs a fresh adapter to reload
 * the list. Add and edit both open HolidayEditDialog with this view as listener, so its result
 * refreshes the list; the popup carries the holiday in its tag. Toast text from the dialog is
 * routed to the activity's quick message, and redrawDialog resizes the last dialog opened.
 */
package ua.pelriRa.diary.ui;

import android.app.Dialog;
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
import ua.pelriRa.diary.core.Holiday;
import ua.pelriRa.diary.ui.adapters.HolidayItemsAdapter;
import ua.pelriRa.diary.ui.dialogs.HolidayEditDialog;
import ua.pelriRa.diary.ui.dialogs.StandartSystemDialogs;
import ua.pelriRa.diary.ui.popup.BasePopupView;
import ua.pelriRa.diary.ui.popup.HolidaysPopup;

public class HolidayView extends LinearLayout implements
        HolidayEditDialog.Listener, BasePopupView.Listener, AdapterView.OnItemLongClickListener {

    private DiaryActivity mActivity;

    private ListView mHolidayList;
    private Button mHolidayAdd;
    private int mParentWidth;

    private HolidaysPopup mHolidaysPopup;
    private View mHardReference;
    /**
     * Last edit dialog shown; DialogDraw resizes it when the parent width changes.
     */
    private HolidayEditDialog mDialog;

    /**
     * Passed to each HolidayEditDialog so its text and string-resource messages appear as the
     * activity's quick messages.
     */
    private StandartSystemDialogs.IShowToast mShower = new StandartSystemDialogs.IShowToast() {

        @Override
        public void showText(CharSequence cs) {
            mActivity.showQuickMessage(cs);
        }

        @Override
        public void showText(int cs) {
            mActivity.showQuickMessage(cs);
        }
    };


    public HolidayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHolidaysPopup = new HolidaysPopup(context, this);
    }

    public static HolidayView create(Context context) {
        HolidayView v = (HolidayView) LayoutInflater.from(context)
                .inflate(R.layout.holiday, null);
        return v;
    }

    public void initialize(DiaryActivity activity) {
        mActivity = activity;

        mHolidayList = (ListView) findViewById(R.id.holiday_list);
        mHolidayAdd = (Button) findViewById(R.id.holiday_add);
        mHolidayAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null holiday makes the dialog create a new one.
                mDialog = new HolidayEditDialog(mActivity, mActivity.getScheduleManager(),
                        mActivity.getDatabase(),
                        HolidayView.this, null, mShower);
                mDialog.show();
                mActivity.getMainView().addDialogToDismissSet(mDialog);
            }
        });

        mHolidayList.setOnItemLongClickListener(this);
    }

    public void update() {
        mHolidayList.setAdapter(new HolidayItemsAdapter(mActivity));
    }

    @Override
    public void onHolidayEditDialogResult(Dialog dialog,
                                          HolidayEditDialog.Result result) {
        update();

    }

    public void onPopupClosed(View anchor, int result) {
        // Reads the holiday stored by onItemLongClick; delete removes it with delete() and reloads
        // the list.
        Holiday holiday = (Holiday) mHolidaysPopup.getTag();
        switch (result) {
            case HolidaysPopup.RESULT_DELETE:
                holiday.delete();
                update();
                break;
            case HolidaysPopup.RESULT_EDIT:
                mDialog = new HolidayEditDialog(mActivity, mActivity.getScheduleManager(),
                        mActivity.getDatabase(), this, holiday, mShower);
                mDialog.show();
                mActivity.getMainView().addDialogToDismissSet(mDialog);
                break;
        }
    }

    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position,
                                   long l) {
        mHolidaysPopup.setTag(((HolidayItemView) view).getHoliday());
        mHolidaysPopup.show(view);
        mHardReference = view;
        // Consumes the long press so no item click follows it.
        return true;
    }

    /**
     * Closes a showing popup and clears its anchor's selection before the base configuration
     * handling runs.
     */
    protected void onConfigurationChanged(Configuration newConfig) {
        if (mHolidaysPopup != null && mHolidaysPopup.isShowing()) {
            mHolidaysPopup.mAnchor.setSelected(false);
            mHolidaysPopup.dismiss();
        }
        super.onConfigurationChanged(newConfig);
    }

    class DialogDraw implements Runnable {
        public void run() {
            if (mDialog != null)
                mDialog.changeVisiblePart(mParentWidth);
        }
    }

    public void redrawDialog(int parentWidth) {
        mParentWidth = parentWidth;
        // Saves the width, then posts the resize so it runs later on the view's queue.
        post(new DialogDraw());
    }
}
