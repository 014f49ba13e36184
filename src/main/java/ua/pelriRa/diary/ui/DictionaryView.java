/*
 * Shows a three-entry menu (disciplines, bells schedule, holidays) with one content view per
 * entry, of which only the selected one is visible. Clicking an entry marks it selected, refreshes
 * its content view and makes that view the visible one; initialize starts with disciplines. Layout
 * and configuration changes pass the parent's height to the disciplines and holidays views so they
 * can resize their dialogs.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.utils.Utils;

public class DictionaryView extends LinearLayout {
    private DiaryActivity   mActivity;
    private NinePatchDrawable mBackgroundDrawable;
    private View            mLastSelectedView;
    private View            mLastVisibleView;
    private DisciplinesView mDisciplinesView;
    private BellsScheduleView mBellsScheduleView;
    private HolidayView     mHolidayView;

    public DictionaryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The cast requires the select_setting drawable to be a nine-patch; this one drawable
        // supplies the paddings for the title and all entries.
        mBackgroundDrawable = (NinePatchDrawable)getResources().getDrawable(R.drawable.select_setting);
    }

    /**
     * Can run before initialize, so redrawDialog null-checks the child views.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        redrawDialog();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        redrawDialog();
        super.onConfigurationChanged(newConfig);
    }

    public void initialize(DiaryActivity activity) {
        mActivity = activity;

        mDisciplinesView = (DisciplinesView)findViewById(R.id.dictionary_disciplines_view);
        mDisciplinesView.initialize(mActivity);
        // All three content views start invisible, and switchToView later makes exactly one
        // visible.
        mDisciplinesView.setVisibility(INVISIBLE);

        mBellsScheduleView = (BellsScheduleView)findViewById(R.id.dictionary_bells_schedule_view);
        mBellsScheduleView.initialize(mActivity);
        mBellsScheduleView.setVisibility(INVISIBLE);

        mHolidayView = (HolidayView)findViewById(R.id.dictionary_holidays_view);
        mHolidayView.initialize(mActivity);
        mHolidayView.setVisibility(INVISIBLE);

        View dictionaryDisciplinesView = findViewById(R.id.dictionary_disciplines);
        View dictionaryBellsScheduleView = findViewById(R.id.dictionary_bells_schedule);
        View dictionaryHolidaysView = findViewById(R.id.dictionary_holidays);

        // The title and entries take their paddings from the nine-patch, matching the content area
        // of the selection background.
        Utils.setPaddingsByNinePatchDrawable(findViewById(R.id.dictionary_title), mBackgroundDrawable);
        Utils.setPaddingsByNinePatchDrawable(dictionaryDisciplinesView, mBackgroundDrawable);
        Utils.setPaddingsByNinePatchDrawable(dictionaryBellsScheduleView, mBackgroundDrawable);
        Utils.setPaddingsByNinePatchDrawable(dictionaryHolidaysView, mBackgroundDrawable);

        dictionaryDisciplinesView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The view is selected, refreshed and only then shown, so its content is current
                // when it appears.
                selectView(view);
                mDisciplinesView.update();
                switchToView(mDisciplinesView);
            }
        });

        dictionaryBellsScheduleView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                selectView(view);
                mBellsScheduleView.update();
                switchToView(mBellsScheduleView);
            }
        });

        dictionaryHolidaysView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                selectView(view);
                mHolidayView.update();
                switchToView(mHolidayView);
            }
        });

        // No entry is selected yet, so disciplines becomes the starting selection and visible
        // view.
        selectView(dictionaryDisciplinesView);

        mDisciplinesView.update();
        switchToView(mDisciplinesView);
    }

    /**
     * Refreshes all three content views, visible or not.
     */
    public void update() {
        mDisciplinesView.update();
        mBellsScheduleView.update();
        mHolidayView.update();
    }

    private void switchToView(View view) {
        // Switching to the already visible view does nothing; on the first call mLastVisibleView
        // is null, so nothing is hidden.
        if (mLastVisibleView != view) {
            if (mLastVisibleView != null)
                mLastVisibleView.setVisibility(INVISIBLE);
            mLastVisibleView = view;
            mLastVisibleView.setVisibility(VISIBLE);
        }
    }

    private void selectView(View view) {
        // Selecting the current entry again does nothing; otherwise the previous entry is
        // deselected first.
        if (mLastSelectedView != view) {
            if (mLastSelectedView != null)
                mLastSelectedView.setSelected(false);
            mLastSelectedView = view;
            mLastSelectedView.setSelected(true);
        }
    }

    private void redrawDialog() {
        // Only the disciplines and holidays views receive the parent height; the bells schedule
        // view is not passed it.
        int parentHeight = ((View)getParent()).getHeight();

        if (mDisciplinesView != null)
            mDisciplinesView.redrawDialog(parentHeight);

        if (mHolidayView != null)
            mHolidayView.redrawDialog(parentHeight);
    }
}
