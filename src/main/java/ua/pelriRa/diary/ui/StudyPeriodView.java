/*
 * Lists study periods with an add button and lets the user edit or delete one through a long-press
 * popup. Adding and editing both open StudyPeriodsEditDialog, which reports back through
 * onPeriodEditDialogResult. That callback and deletion both call update(), which rebuilds the list
 * with a fresh adapter. The long-pressed period reaches onPopupClosed as the popup's tag.
 * initialize must run before update or any click, because it binds the list and the button.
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
import ua.pelriRa.diary.core.StudyPeriod;
import ua.pelriRa.diary.ui.adapters.StudyPeriodItemsAdapter;
import ua.pelriRa.diary.ui.dialogs.StandartSystemDialogs;
import ua.pelriRa.diary.ui.dialogs.StudyPeriodsEditDialog;
import ua.pelriRa.diary.ui.popup.BasePopupView;
import ua.pelriRa.diary.ui.popup.StudyPeriodsPopup;

public class StudyPeriodView extends LinearLayout implements StudyPeriodsEditDialog.Listener, BasePopupView.Listener, AdapterView.OnItemLongClickListener {

    private Button                  mStudyPeriodAdd;
    private ListView                mStudyPeriodList;
    private DiaryActivity           mActivity;
    /**
     * The most recently opened edit dialog, null until one is shown; redrawDialog resizes it.
     */
    private StudyPeriodsEditDialog  mDialog;
    private StudyPeriodsPopup       mStudyPeriodsPopup;
    private View                    mHardReference;
    /**
     * Latest width passed to redrawDialog, read when the posted DialogDraw runs.
     */
    private int                     mParentWidth;

    /**
     * Lets the edit dialog show short messages through the activity.
     */
    private StandartSystemDialogs.IShowToast mShower = new StandartSystemDialogs.IShowToast() {
                                                @Override
                                                public void showText(CharSequence text) {
                                                    mActivity.showQuickMessage(text);
                                                }
                                                @Override
                                                public void showText(int idString) {
                                                    mActivity.showQuickMessage(idString);
                                                }
                                            };

    public StudyPeriodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStudyPeriodsPopup = new StudyPeriodsPopup(context, this);
    }

    public static StudyPeriodView create(Context context) {
        return (StudyPeriodView) LayoutInflater.from(context).inflate(R.layout.study_period, null);
    }

    public void initialize(DiaryActivity activity) {
        mActivity           = activity;
        mStudyPeriodList    = (ListView) findViewById(R.id.study_period_list);
        mStudyPeriodAdd     = (Button)   findViewById(R.id.study_period_add);
        mStudyPeriodAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button passes null where editing passes the chosen period.
                mDialog = new StudyPeriodsEditDialog(mActivity, mActivity.getScheduleManager(), mActivity.getDatabase(), StudyPeriodView.this, null, mShower);
                mDialog.show();
                mActivity.getMainView().addDialogToDismissSet(mDialog);
            }
        });
        mStudyPeriodList.setOnItemLongClickListener(this);
    }

    public void update() {
        // A new adapter is set on each call, reloading the whole list.
        mStudyPeriodList.setAdapter(new StudyPeriodItemsAdapter(mActivity));
    }

    @Override
    public void onPeriodEditDialogResult(Dialog dialog, StudyPeriodsEditDialog.Result result) {
        update();
    }

    @Override
    public void onPopupClosed(View anchor, int result) {
        // The period was stored as the popup's tag on long press.
        StudyPeriod period = (StudyPeriod) mStudyPeriodsPopup.getTag();
        switch(result) {
        case StudyPeriodsPopup.RESULT_EDIT: { // edit
            mDialog = new StudyPeriodsEditDialog(mActivity, mActivity.getScheduleManager(), mActivity.getDatabase(), this, period, mShower);
            mDialog.show();
            mActivity.getMainView().addDialogToDismissSet(mDialog);
            break;
        }
        case StudyPeriodsPopup.RESULT_DELETE: { // delete
            // Deleted, then the list is rebuilt so the row disappears.
            period.delete();
            update();
            break;
        }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Assumes the adapter's rows are StudyPeriodItemView. The period goes into the popup's tag
        // for onPopupClosed, and returning true consumes the long press.
        mStudyPeriodsPopup.setTag(((StudyPeriodItemView) view).getStudyPeriod());
        mStudyPeriodsPopup.show(view);
        mHardReference = view;
        return true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if(mStudyPeriodsPopup != null && mStudyPeriodsPopup.isShowing() == true) {
            mStudyPeriodsPopup.mAnchor.setSelected(false);
            mStudyPeriodsPopup.dismiss();
        }
        super.onConfigurationChanged(newConfig);
    }

    public void redrawDialog(int parentWidth) {
        this.mParentWidth = parentWidth;
        // Runs later on the UI thread through the view's message queue; if this is called twice
        // before the run, both runs use the latest width.
        post(new DialogDraw());
    }

    class DialogDraw implements Runnable {
        @Override
        public void run() {
            // Does nothing when no edit dialog has been opened yet.
            if(mDialog != null)
                mDialog.changeVisiblePart(mParentWidth);
        }
    }
}
