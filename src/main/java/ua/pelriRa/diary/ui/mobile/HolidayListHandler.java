/*
 * Shows the holidays held by the schedule manager in a list and opens a HolidayEditDialog to add a
 * new holiday or edit a tapped one. The dialog's result callback then updates the adapter to
 * match. Both the add button and every row send clicks to onClick. mEditableHoliday records which
 * holiday the open dialog was given, so the callback can tell a new holiday from an edited one. On
 * first start the screen also acts as the last setup step, with a setup panel that has Done
 * enabled and Next disabled.
 */
package ua.pelriRa.diary.ui.mobile;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.common.ISetupMaster;
import ua.pelriRa.diary.core.Holiday;
import ua.pelriRa.diary.ui.dialogs.HolidayEditDialog;
import ua.pelriRa.diary.ui.dialogs.StandartSystemDialogs;
import ua.pelriRa.diary.utils.CustomTypeface;
import ua.pelriRa.diary.utils.Utils;

public class HolidayListHandler extends BaseViewHandler implements ISetupMaster, HolidayEditDialog.Listener{

	private ListView mList;
	private HolidayItemsAdapter mAdapter;
	private HolidayEditDialog mHolidayEditDialog;
	/**
	 * Holiday given to the open dialog. Null means the dialog is adding a new holiday, which
	 * decides between replacing an item and adding one when the result arrives.
	 */
	private Holiday mEditableHoliday;
	
	public HolidayListHandler(MobileViewManager manager) {
		super(manager);
	}

	@Override
	protected void init() {
		// The setup panel is inflated only while the first-start preference is set; otherwise this
		// method leaves mBottomView untouched.
		if(mManager.getMainView().getPreferences().getFirstStart()){
			mBottomView = mInflater.inflate(R.layout.option_setup_mobile, null);
			SetupPanel panel = (SetupPanel) mBottomView;
			panel.initialize(this);
			panel.setEnableDone(true);
			panel.setEnableNext(false);
		}
		
		mContentView = mInflater.inflate(R.layout.content_mobile_list, null);
		mList = (ListView) mContentView;
		mAdapter = new HolidayItemsAdapter(mContext);
		mList.setAdapter(mAdapter);
	}
	
	@Override
	public void onClick(View v) {
		// Identity comparison with the add button. Any other view reaching here is a row bound in
		// getView, whose tag is a Holder.
		if(getButtonAdd() == v){
			mEditableHoliday = null;
			mHolidayEditDialog = new HolidayEditDialog(mContext, mManager.getScheduleManager(), mManager.getDatabase(), this, null,
					new StandartSystemDialogs.IShowToast() {
						
						@Override
						public void showText(CharSequence text) {
							mManager.showToast(text);
						}
						
						@Override
						public void showText(int idString) {
							mManager.showToast(idString);
						}
					});
			mHolidayEditDialog.show();
		}else{//list item click
			// Uses the position stored in the Holder at the row's last bind, so a recycled row
			// view still maps to the item it currently shows.
			mEditableHoliday = mAdapter.getItem(((Holder)v.getTag()).positionAdapter);
			mHolidayEditDialog = new HolidayEditDialog(mContext, mManager.getScheduleManager(), mManager.getDatabase(), this, mEditableHoliday,
					new StandartSystemDialogs.IShowToast() {
						
						@Override
						public void showText(CharSequence text) {
							mManager.showToast(text);
						}
						
						@Override
						public void showText(int idString) {
							mManager.showToast(idString);
						}
					});
			mHolidayEditDialog.show();
		}
	}

	@Override
	public CharSequence getTitleString() {
		return mContext.getText(R.string.dictionary_holidays);
	}

	@Override
	public boolean isIndicatorBackHide() {
		return false;
	}

	@Override
	public void onHolidayEditDialogResult(Dialog dialog, HolidayEditDialog.Result result) {
		switch (result) {
		case Cancel:
			// Only Cancel resets the edited holiday here; Delete and Save leave the field as it is
			// until the next onClick sets it again.
			mEditableHoliday = null;
			break;
		case Delete:
			// A Delete result while adding a new holiday (field null) changes nothing in the list.
			if(mEditableHoliday!=null)
				mAdapter.remove(mEditableHoliday);
			break;
		case Save:
			if(mEditableHoliday!=null){
				// Remove then add moves the edited holiday to the end of the adapter instead of
				// keeping its old position.
				mAdapter.remove(mEditableHoliday);
				mAdapter.add(mEditableHoliday);
			}else{
				// A new holiday is read back from the dialog, because no Holiday object existed
				// before the dialog opened.
				mAdapter.add(mHolidayEditDialog.getHoliday());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBack() {
		// Back only closes an open edit dialog and does nothing more.
		if(mHolidayEditDialog!=null && mHolidayEditDialog.isShowing())
			mHolidayEditDialog.dismiss();
	}

	/**
	 * Left empty because the setup panel built in init has Next disabled, which makes this the
	 * final setup screen.
	 */
	@Override
	public void switchToNext() {
		
	}

	@Override
	public void switchToPrevious() {
		mManager.showStudyPeriodsListView();
	}

	@Override
	public void done() {
		// The stack is cleared before the welcome view is shown, and the bottom view is cleared
		// after it. Setting first start to false stops init from building the setup panel again.
		mManager.clearStack();
		mManager.getMainView().getPreferences().setFirstStart(false);
		mManager.showWelcomeView();
		mManager.clearBottomView(); 
	}
	
	/**
	 * Row view cache holding the two text views and the adapter position the row was last bound
	 * to, which onClick reads.
	 */
	private class Holder{
		TextView info;
		TextView period;
		int positionAdapter;
	}
	
	public class HolidayItemsAdapter extends ArrayAdapter<Holiday> {
		
		public HolidayItemsAdapter(Context context) {
			// Resource id 0 is passed because getView inflates its own layout. The initial items
			// are copied from the schedule manager in the order it returns them.
			super(context, 0);
			for (Holiday holiday : mManager.getScheduleManager().getHolidays())
				add(holiday);
		}
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Inflates a row and sets its typefaces only when no recycled view is supplied;
			// recycled rows keep their Holder tag.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.settings_mobile_listitem, null);
				holder = new Holder();
				TextView tv = (TextView) convertView.findViewById(R.id.top_tv);
				tv.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
				holder.info = tv;
				
				tv = (TextView) convertView.findViewById(R.id.bottom_tv);
				tv.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
				holder.period = tv;
				convertView.setTag(holder);
			}
			Holiday h = getItem(position);
			holder = (Holder) convertView.getTag();
			// Refreshed on every bind, because a recycled row can show a different position than
			// before.
			holder.positionAdapter = position;
			holder.info.setText(h.getInfo());
			holder.period.setText(Utils.getTextForHolidayDate(h, getContext()));
			// Row clicks go to the handler's onClick rather than to a ListView item listener.
			convertView.setOnClickListener(HolidayListHandler.this);
			
			return convertView;
		}
	}
}
