/*
 * Shows the list of bell times in a ListView backed by BellsScheduleAdapter, which loads the
 * schedule manager's bells in sorted order. The add button opens TimeLessonDialog with suggested
 * times; tapping a row shows BellsSchedulePopup anchored on that row, and its result comes back in
 * onPopupClosed. Choosing edit stores the bell in mEditableBell and reopens the dialog;
 * timersSettings then updates that bell, or creates a new one when mEditableBell is null.
 * mEditableBell is the shared state that tells the dialog callback whether it is editing or
 * adding, and it is cleared on cancel and after a valid apply.
 */
package ua.pelriRa.diary.ui.mobile;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.common.IRefreshListener;
import ua.pelriRa.diary.common.ISetupMaster;
import ua.pelriRa.diary.core.Bell;
import ua.pelriRa.diary.core.types.BellInfo;
import ua.pelriRa.diary.ui.dialogs.mobile.TimeLessonDialog;
import ua.pelriRa.diary.ui.popup.BasePopupView;
import ua.pelriRa.diary.ui.popup.BellsSchedulePopup;
import ua.pelriRa.diary.utils.CustomTypeface;
import ua.pelriRa.diary.utils.Time;
import ua.pelriRa.diary.utils.Utils;

public class ScheduleBellListHandler extends BaseViewHandler implements ISetupMaster, TimeLessonDialog.OnSetTimersListener,
		BasePopupView.Listener
{
	private ListView mList;
	private BellsScheduleAdapter mAdapter;
	private TimeLessonDialog mTimeLessonDialog;
	private BellsSchedulePopup mBellPopup;
	private View mHardReference;
	/**
	 * Null means the next confirmed time dialog creates a new bell; non-null means that bell is
	 * being edited.
	 */
	private Bell mEditableBell;
	private IRefreshListener mListener;

	public ScheduleBellListHandler(MobileViewManager manager)
	{
		super(manager);
	}

	@Override
	protected void init()
	{
		// On first start the setup panel only disables done, so back and next stay active.
		if (mManager.getMainView().getPreferences().getFirstStart())
		{
			mBottomView = mInflater.inflate(R.layout.option_setup_mobile, null);
			SetupPanel panel = (SetupPanel)mBottomView;
			panel.initialize(this);
			panel.setEnableDone(false);
		}

		mContentView = mInflater.inflate(R.layout.content_mobile_list, null);
		mList = (ListView)mContentView;
		mAdapter = new BellsScheduleAdapter(mContext);
		mList.setAdapter(mAdapter);

		mTimeLessonDialog = new TimeLessonDialog(mContext, this);
		mBellPopup = new BellsSchedulePopup(mContext, this);
	}

	@Override
	public void onClick(View v)
	{
		// Rows register this handler in getView, so any click that is not the add button comes
		// from a row and opens the popup anchored on it.
		if (v == getButtonAdd())
			setDialogInfo();
		else
		{
			mBellPopup.show(v);
			mHardReference = v;
		}
	}

	public TimeLessonDialog getTimeLessonDialog()
	{
		return mTimeLessonDialog;
	}

	public void setIRefreshListener(IRefreshListener l)
	{
		mListener = l;
	}

	/**
	 * Clearing mEditableBell makes the confirmed dialog add a bell. The defaults start at 8:30 and
	 * end 45 later. If bells exist, the new bell starts 10 after the last adapter item ends, but
	 * only when that end hour is below 22; otherwise the 8:30 default stays.
	 */
	public void setDialogInfo()
	{
		mEditableBell = null;
		BellInfo info = new BellInfo();
		info.start = new Time(8, 30);
		info.end = new Time(info.start.getTime() + 45);

		if (!mAdapter.isEmpty())
		{
			Bell lastBell = mAdapter.getItem(mAdapter.getCount() - 1);
			if (lastBell.getEnd().getHour() < 22)
			{
				info.start = new Time(lastBell.getEnd().getTime() + 10);
				info.end = new Time(info.start.getTime() + 45);
			}
		}

		mTimeLessonDialog.setTimers(info.start.getHour(), info.start.getMinute(), info.end.getHour(), info.end.getMinute());
		mTimeLessonDialog.show();
	}

	@Override
	public void configChanged(Configuration newConfig)
	{
		if (mBellPopup != null)
		{
			if (mBellPopup.isShowing())
				mBellPopup.dismiss();
		}
	}

	@Override
	public void switchToNext()
	{
		mManager.showStudyPeriodsListView();
	}

	@Override
	public void switchToPrevious()
	{
		mManager.showSubjectsListView();
	}

	@Override
	public void done() {}

	@Override
	public CharSequence getTitleString()
	{
		return mContext.getString(R.string.dictionary_bells_schedule);
	}

	@Override
	public boolean isIndicatorBackHide()
	{
		return false;
	}

	@Override
	public void cancel(Dialog dialog)
	{
		mEditableBell = null;
	}

	@Override
	public void timersSettings(Dialog dialog, int hourStart, int minuteStart, int hourEnd, int minuteEnd)
	{
		BellInfo info = new BellInfo();
		info.start = new Time(hourStart, minuteStart);
		info.end = new Time(hourEnd, minuteEnd);

		// On invalid times only a message is shown, and mEditableBell is kept, so a retry still
		// edits the same bell.
		if (!Utils.timeMatch(info))
			mManager.getMainView().getActivity().showQuickMessage(R.string.bell_time_error);
		else
		{
			if (mEditableBell != null)
			{
				// A bell whose id is -1 is not updated, but mEditableBell is still cleared below.
				if (mEditableBell.getObject().id != -1)
				{
					mEditableBell.getStart().setTime(hourStart, minuteStart);
					mEditableBell.getEnd().setTime(hourEnd, minuteEnd);

					mEditableBell.update();
					// Re-sorts after the time change so the list stays in time order.
					mAdapter.sort(mEditableBell);
				}
			}
			else
			{
				Bell newBell = Bell.create(mManager.getScheduleManager(), info);
				newBell.update();

				mAdapter.add(newBell);
				mAdapter.sort(newBell);

				// The listener is told only about newly created bells, receiving the new item
				// count and the bell.
				if (mListener != null)
					mListener.refresh(mAdapter.getCount(), newBell);
			}

			mEditableBell = null;
		}
	}

	@Override
	public void onPopupClosed(View anchor, int result)
	{
		// The row's Holder carries the adapter position written in getView, which identifies the
		// bell the popup was shown for.
		Holder holder = (Holder)anchor.getTag();
		final int adapterPosition = holder.position;
		Bell bell = mAdapter.getItem(adapterPosition);
		switch (result)
		{
			// edit
			case BellsSchedulePopup.RESULT_EDIT:
			{
				mEditableBell = bell;
				final BellInfo info = bell.getObject();
				mTimeLessonDialog.setTimers(info.start.getHour(), info.start.getMinute(), info.end.getHour(), info.end.getMinute());
				mTimeLessonDialog.show();
			}
			break;
			// delete
			case BellsSchedulePopup.RESULT_DELETE:
			{
				// The bell is removed from the list before it is deleted through the bell itself.
				mAdapter.remove(bell);
				bell.delete();
			}
			break;
		}
	}

	@Override
	public void onBack()
	{
		// Only the time dialog is dismissed here; the popup is closed in configChanged.
		if (mTimeLessonDialog != null)
		{
			if (mTimeLessonDialog.isShowing())
				mTimeLessonDialog.dismiss();
		}
	}

	/**
	 * View holder for recycled rows; position is rewritten on every bind so a reused view maps to
	 * its current item.
	 */
	private class Holder
	{
		TextView tv;
		int position;
	}

	private class BellsScheduleAdapter extends ArrayAdapter<Bell>
	{
		BellsScheduleAdapter(Context context)
		{
			super(context, 0);

			final List<Bell> bells = mManager.getScheduleManager().getBells();
			// Sorted before adding, so the list starts in the bells' natural order.
			Collections.sort(bells);
			for (Bell item: bells)
				add(item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// Inflation and font setup happen only for new views; recycled views reuse the
				// holder's TextView.
				convertView = mInflater.inflate(R.layout.schedule_bell_item, null);

				TextView tv = (TextView)convertView.findViewById(R.id.text);
				tv.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());

				Holder holder = new Holder();
				holder.tv = tv;

				convertView.setTag(holder);
			}

			Holder holder = (Holder)convertView.getTag();
			TextView tv = holder.tv;
			tv.setText(getItem(position).getLessonTime());

			// The listener and position are set on every bind, so clicks on reused views resolve
			// to the row currently shown.
			convertView.setOnClickListener(ScheduleBellListHandler.this);
			holder.position = position;

			return convertView;
		}
	}
}
