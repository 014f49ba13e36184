/*
 * Lists disciplines with their marks for one study period, starting with the period that contains
 * today. The title's center button opens a popup for choosing another period, and onTableUpdate
 * passes the choice to the adapter. Tapping a discipline opens a MarkInfoDialog for it and the
 * current period, but only when the dialog has content. A configuration change closes the popup,
 * and closing the popup resets the button's pressed look.
 */
package ua.pelriRa.diary.ui.mobile;

import android.content.res.Configuration;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.Calendar;
import java.util.Locale;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.StudyPeriod;
import ua.pelriRa.diary.ui.adapters.MarkTableItemAdapter;
import ua.pelriRa.diary.ui.dialogs.MarkInfoDialog;
import ua.pelriRa.diary.ui.popup.CenterStudyPeriodChoicePopup;
import ua.pelriRa.diary.ui.view.TitleCenterButton;
import ua.pelriRa.diary.utils.Utils;

public class MarkListViewHandler extends BaseViewHandler implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener ,TitleCenterButton.OnTitleButtonPressdownListener, CenterStudyPeriodChoicePopup.OnTableUpdateListener{
	private TitleCenterButton mCenter;
	private ListView mListView;
	private Discipline mNewDiscipline;
	private StudyPeriod mPeriod;
	private CenterStudyPeriodChoicePopup mPopup;
	private MarkTableItemAdapter mAdapter;
	
	public MarkListViewHandler(MobileViewManager manager) {
		super(manager);
	}

	@Override
	protected void init() {
		mContentView = mInflater.inflate(R.layout.content_mobile_list, null);
		mListView = (ListView) mContentView;
		mCenter = (TitleCenterButton) getCornerButton();
		mCenter.setOnTitleButtonPressdown(this);
		mPopup = new CenterStudyPeriodChoicePopup(mManager.getMainView().getActivity(), null);
		mPopup.setOnDismissListener(this);
		mPopup.setOnTableUpdateListener(this);
		
		
		// Today's date with its time cleared is the key used to find the current study period.
		Calendar date = Utils.clearCalendarTime(Calendar.getInstance(Locale.ENGLISH));
		
		mPeriod = mManager.getScheduleManager().getStudyPeriod(date);
		// The adapter is created here without a period. setStudyPeriod is only called later, in
		// onTableUpdate.
		mAdapter = new MarkTableItemAdapter(mContext, mManager.getScheduleManager(), mManager.getMainView());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public CharSequence getTitleString() {
		return mContext.getString(R.string.dictionary_marks);
	}
	
	@Override
	public boolean isIndicatorBackHide() {
		return false;
	}

	public Discipline getDiscipline() {
		return mNewDiscipline;
	}

	public StudyPeriod getStudyPeriod() {
		return mPeriod;
	}
	
	@Override
	public void onPress(View v) {
		// The guard stops repeated presses from showing the popup twice. It is anchored to the
		// corner button's parent.
		if (!mPopup.isShowing()) {
			mPopup.show((View)getCornerButton().getParent());
		}
	}
	
	@Override
	public void onBack() {
	}
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void configChanged(Configuration newConfig) {
		hidePopups();
	}
	
	private void hidePopups() {
		// Dismissing here also triggers onDismiss, which unpresses the title button.
		if (mPopup != null && mPopup.isShowing()) mPopup.dismiss();
	}
	
	@Override
	public void onDismiss() {
		mCenter.setUnpressed();
	}
	
	@Override
	public void onTableUpdate(StudyPeriod period) {
		mPeriod = period;
		mAdapter.setStudyPeriod(period);
		// Setting the same adapter again makes the list rebuild its rows for the new period.
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Discipline discipline = mAdapter.getItem(position);
		MarkInfoDialog d = new MarkInfoDialog(mManager.getMainView().getActivity(), discipline, mPeriod);
		// Dialogs reporting no content are never shown, so taps on disciplines with nothing to
		// show have no effect.
		if (d.isContent()) d.show();
	}
}
