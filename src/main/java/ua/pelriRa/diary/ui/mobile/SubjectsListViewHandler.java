/*
 * Shows the visible disciplines in a sorted list and lets the user add, edit or soft-delete them
 * through one shared SubjectAddDialog. init builds the adapter and the dialog. onClick opens the
 * dialog in add mode (mEditDiscipline null) or edit mode (the tapped row's discipline). save and
 * delete then branch on mEditDiscipline to change the discipline and the adapter. On first start a
 * setup panel sits at the bottom, and switchToNext and switchToPrevious move to the neighbouring
 * screens through the manager.
 */
package ua.pelriRa.diary.ui.mobile;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import ua.pelriRa.diary.BooksManager;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.common.ISetupMaster;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.types.DisciplineInfo;
import ua.pelriRa.diary.ui.dialogs.mobile.SubjectAddDialog;
import ua.pelriRa.diary.utils.CustomTypeface;

public class SubjectsListViewHandler extends BaseViewHandler implements ISetupMaster, SubjectAddDialog.ISaveListener {

    private ListView mList;

    private SubjectsAdapter mAdapter;

    private SubjectAddDialog mSubjectAddDialog;

    /**
     * Null means the dialog is adding. Otherwise it holds the discipline of the tapped row, and
     * save and delete act on it.
     */
    private Discipline mEditDiscipline;

    /**
     * Holds the last discipline created by save, for getDiscipline. It is not cleared when a later
     * add starts.
     */
    private Discipline mNewDiscipline;

    private BooksManager mBooksManager;

    public SubjectsListViewHandler(MobileViewManager manager) {
        super(manager);
    }

    @Override
    protected void init() {
        mBooksManager = new BooksManager(mContext);
        // The setup panel exists only on first start, and its done button starts disabled.
        if(mManager.getMainView().getPreferences().getFirstStart()) {
            mBottomView = mInflater.inflate(R.layout.option_setup_mobile, null);
            ((SetupPanel)mBottomView).initialize(this);
            ((SetupPanel)mBottomView).setEnabled(true);
            ((SetupPanel)mBottomView).setEnableDone(false);
        }
        mContentView = mInflater.inflate(R.layout.content_mobile_list, null);
        // The inflated root is cast straight to ListView, so the list layout's root must be a
        // ListView.
        mList = (ListView)mContentView;
        mAdapter = new SubjectsAdapter(mContext);
        mList.setAdapter(mAdapter);
        mSubjectAddDialog = new SubjectAddDialog(mContext, mManager.getMainView(), mManager.getDatabase(), mManager.getScheduleManager(), this);
    }

    @Override
    public void onClick(View v) {
        // Any other view is treated as a list row, because getView sets this handler as each row's
        // click listener. Its tag must therefore be a Holder.
        if(v == getButtonAdd()){
            mEditDiscipline = null;
            mSubjectAddDialog.setDialogType(false);
            mSubjectAddDialog.clear();
            mSubjectAddDialog.show();
        }else{
            mSubjectAddDialog.setDialogType(true);
            int position = ((Holder) v.getTag()).position;
            mEditDiscipline = mAdapter.getItem(position);
            // The discipline is refreshed before its name, info and books are copied into the
            // cleared dialog.
            mEditDiscipline.refresh();
            mSubjectAddDialog.clear();
            mSubjectAddDialog.setEditableText(mEditDiscipline.getName());
            mSubjectAddDialog.setEditableInfo(mEditDiscipline.getInfo());
            mSubjectAddDialog.setBooks(mEditDiscipline.getBooks(mBooksManager));
            mSubjectAddDialog.show();
        }
    }

    @Override
    public CharSequence getTitleString() {
        return mContext.getString(R.string.dictionary_disciplines);
    }

    @Override
    public boolean isIndicatorBackHide() {
        return false;
    }

    @Override
    public void save(CharSequence text, CharSequence info) {
        if(mEditDiscipline != null){
            mEditDiscipline.setName((String) text);
            mEditDiscipline.setInfo((String) info);
            mEditDiscipline.setBooks(mBooksManager, mSubjectAddDialog.getBooks());
            mEditDiscipline.update();
            // Removing, re-adding and sorting moves an edited item to its new place under the
            // comparator, for example after a rename.
            mAdapter.remove(mEditDiscipline);
            mAdapter.add(mEditDiscipline);
            mAdapter.sort(Discipline.getDisciplineComparator());
        }else {
            // A new discipline starts with an empty book id list. The dialog's chosen books are
            // attached only after Discipline.create returns.
            DisciplineInfo disciplineInfo = new DisciplineInfo();
            disciplineInfo.name = (String) text;
            disciplineInfo.info = (String) info;
            disciplineInfo.booksIds = new ArrayList<>();
            Discipline discipline = Discipline.create(mManager.getScheduleManager(), disciplineInfo);
            discipline.setBooks(mBooksManager, mSubjectAddDialog.getBooks());
            discipline.update();
            mAdapter.add(discipline);
            mAdapter.sort(Discipline.getDisciplineComparator());
            mNewDiscipline = discipline;
        }
    }

    public Discipline getDiscipline() {
        return mNewDiscipline;
    }

    @Override
    public Discipline getEditDiscipline() {
        return mEditDiscipline;
    }

    @Override
    public void delete() {
        // In add mode there is nothing to delete, so nothing happens. In edit mode the row leaves
        // the adapter and the discipline is soft-deleted with the current time.
        if(mEditDiscipline != null){
            mAdapter.remove(mEditDiscipline);
            mEditDiscipline.softDelete(Calendar.getInstance(Locale.ENGLISH));
        }
    }

    @Override
    public void onBack() {
        // Back only closes an open dialog, and the null check covers a back press before init.
        if(mSubjectAddDialog != null && mSubjectAddDialog.isShowing()){
            mSubjectAddDialog.dismiss();
        }
    }

    @Override
    public void switchToNext() {
        mManager.showScheduleListView();
    }

    @Override
    public void switchToPrevious() {
        mManager.showScheduleTypeView();
    }

    @Override
    public void done() {

    }

    private class SubjectsAdapter extends ArrayAdapter<Discipline>{

        SubjectsAdapter(Context context) {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(context, 0);
            ArrayList<Discipline> disciplines = mManager.getScheduleManager().getDisciplines();
            for(Discipline discipline : disciplines){
                // Disciplines whose isVisible is false never reach the list.
                if(discipline.isVisible()) add(discipline);
            }
            sort(Discipline.getDisciplineComparator());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated once and its text views are cached in a Holder, so recycled
            // rows skip findViewById.
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.subjects_mobile_listitem, null);
                TextView tv  = (TextView)convertView.findViewById(R.id.subject_name);
                tv.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
                TextView info = (TextView)convertView.findViewById(R.id.sudject_item_info_mobile);
                info.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
                Holder holder = new Holder();
                holder.tv = tv;
                holder.info = info;
                convertView.setTag(holder);
            }
            Holder holder = (Holder)convertView.getTag();
            TextView tv = holder.tv;
            tv.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
            tv.setText(getItem(position).getName());
            TextView info = holder.info;
            // The info line is hidden when the info is null or empty and shown again otherwise,
            // since a recycled row may carry the earlier state.
            if(TextUtils.isEmpty(getItem(position).getInfo())){
                info.setVisibility(View.GONE);
            }else {
                info.setVisibility(View.VISIBLE);
                info.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
                info.setText(getItem(position).getInfo());
            }
            convertView.setOnClickListener(SubjectsListViewHandler.this);
            // The position is rewritten on every bind because recycled rows move between
            // positions, and onClick reads it to pick the discipline.
            holder.position = position;
            return convertView;
        }
    }

    private class Holder{
        int position;
        TextView tv;
        TextView info;
    }
}
