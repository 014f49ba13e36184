/*
 * Screen that lists disciplines and lets the user add, edit, delete or clear them. initialize
 * binds the list and buttons and must run before update, which reinstalls a fresh adapter to
 * refresh the list. Long-press opens a popup that holds the tapped discipline in its tag;
 * onPopupClosed reads it back to delete or edit. Edits go through DisciplineEditDialog, whose
 * result calls update. The last dialog opened is kept so redrawDialog can resize it later.
 */
package ua.pelriRa.diary.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Calendar;
import java.util.Locale;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.ui.adapters.DisciplineItemsAdapter;
import ua.pelriRa.diary.ui.popup.BasePopupView;
import ua.pelriRa.diary.ui.popup.DisciplinesPopup;
import ua.pelriRa.diary.utils.Utils;

public class DisciplinesView extends LinearLayout implements AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener, DisciplineEditDialog.Listener, BasePopupView.Listener, View.OnClickListener {

    private ListView mDisciplinesList;
    private Button mDisciplineAdd;
    private Button mClearDisciplines;
    private DiaryActivity mActivity;
    private DisciplinesPopup mDisciplinesPopup;
    private View mHardwareReference;
    /**
     * Most recently opened edit dialog; DialogDraw resizes it when the parent width changes.
     */
    private DisciplineEditDialog mDialog;
    /**
     * Width saved by redrawDialog for the posted DialogDraw to read.
     */
    private int mParentWidth;

    public DisciplinesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDisciplinesPopup = new DisciplinesPopup(context, this);


    }

    public static DisciplinesView create(Context context) {
        DisciplinesView v = (DisciplinesView) LayoutInflater.from(context).inflate(R.layout.disciplines, null);
        return v;
    }

    public void initialize(DiaryActivity activity) {
        mActivity = activity;

        mDisciplinesList = (ListView) findViewById(R.id.disciplines_list);
        mDisciplinesList.setOnItemLongClickListener(this);
        mDisciplinesList.setOnItemClickListener(this);

        mDisciplineAdd = (Button) findViewById(R.id.disciplines_add);
        mDisciplineAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null discipline makes the dialog start in "add" mode.
                mDialog = new DisciplineEditDialog(mActivity, DisciplinesView.this, null);
                mDialog.show();
                mActivity.getMainView().addDialogToDismissSet(mDialog);
            }
        });

        mClearDisciplines = (Button) findViewById(R.id.disciplines_clear);
        mClearDisciplines.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Dialog d = Utils.showAttentionDialog(
                        mActivity, R.string.clear_subjects_dialog_title,
                        R.string.clear_subjects_dialog_text,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // After confirmation, every visible discipline is soft-deleted
                                // with the current time, using an English-locale calendar; hidden
                                // ones are skipped.
                                for (Discipline discipline : mActivity.getScheduleManager().getDisciplines()) {
                                    if (discipline.isVisible()) {
                                        discipline.softDelete(Calendar.getInstance(Locale.ENGLISH));
                                    }
                                }
                                update();
                            }});
                d.show();
                mActivity.getMainView().addDialogToDismissSet(d);
            }
        });
    }

    /**
     * A new adapter is built on every call, which reloads the list after any add, edit or delete.
     */
    public void update() {
        mAdapter = new DisciplineItemsAdapter(mActivity, this);
        mDisciplinesList.setAdapter(mAdapter);
    }

    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The popup carries the discipline in its tag so onPopupClosed knows which item the user
        // picked.
        mDisciplinesPopup.setTag(((DisciplineItemView) view).getDiscipline());
        mDisciplinesPopup.show(view);

        mHardwareReference = view;
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Discipline discipline = ((DisciplineItemView) view).getDiscipline();
        showDialog(discipline);
    }

    public void onPopupClosed(View anchor, int result) {
        // Reads back the discipline stored by onItemLongClick; other result codes do nothing.
        Discipline discipline = (Discipline) mDisciplinesPopup.getTag();
        switch (result) {
            case DisciplinesPopup.RESULT_DELETE:
                discipline.softDelete(Calendar.getInstance(Locale.ENGLISH));
                update();
                break;
            case DisciplinesPopup.RESULT_EDIT:
                showDialog(discipline);
                break;
        }
    }

    private DisciplineItemsAdapter mAdapter;

    @Override
    public void onDisciplineEditDialogResult(DisciplineEditDialog.Result result) {
        update();
    }

    @Override
    public void onClick(View v) {
        // Handles the delete and edit buttons inside a row; the row is found by walking up from
        // the clicked view.
        Discipline discipline = getTopView(v).getDiscipline();
        switch (v.getId()) {
            case R.id.delete_subject:
                discipline.softDelete(Calendar.getInstance(Locale.ENGLISH));
                update();
                break;
            case R.id.edit_subject:
                showDialog(discipline);
                break;
        }
    }

    /**
     * Climbs parent views until it reaches the row; the clicked view must sit inside a
     * DisciplineItemView, or the cast of a non-view parent fails.
     */
    private DisciplineItemView getTopView(View view) {
        while (!(view instanceof DisciplineItemView))
            view = (View) view.getParent();
        return  (DisciplineItemView) view;
    }

    private void showDialog(Discipline discipline) {
        mDialog = new DisciplineEditDialog(mActivity, DisciplinesView.this, discipline);
        mDialog.show();
        mActivity.getMainView().addDialogToDismissSet(mDialog);
    }

    /**
     * Dismisses an open popup and clears its anchor's selection on configuration change, before
     * the base handling runs.
     */
    protected void onConfigurationChanged(Configuration newConfig) {
        if (mDisciplinesPopup != null && mDisciplinesPopup.isShowing()) {
            mDisciplinesPopup.mAnchor.setSelected(false);
            mDisciplinesPopup.dismiss();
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
        // Posting defers the resize to the view's message queue, so it runs after the current pass
        // instead of inside it.
        post(new DialogDraw());
    }
}
