/*
 * Editor popup for one bell's start and end time, with Add and Save buttons. setBell must run
 * first: it fills the title and both 24-hour time pickers from a Bell, wires the buttons and
 * stores the view that the hide methods use. A button press reads both pickers and checks the
 * range with Utils.timeMatch. On a bad range it shows an error and stays open; otherwise it
 * creates or updates a bell and lets the base class dismiss the popup and notify its Listener.
 */
package ua.pelriRa.diary.ui.popup;

import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import ua.pelriRa.diary.Configuration;
import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.common.IRefreshListener;
import ua.pelriRa.diary.core.Bell;
import ua.pelriRa.diary.core.types.BellInfo;
import ua.pelriRa.diary.utils.Time;
import ua.pelriRa.diary.utils.Utils;

public class BellsScheduleAddPopup extends BasePopupView {
	public static final int RESULT_ADD = 1;
	public static final int RESULT_SAVE = 3;
	
	/**
	 * Separate from the inherited Listener field, which it hides here. It gets the refresh call
	 * after Add, while the base Listener still gets the close result.
	 */
	private IRefreshListener mListener;
	
	private DiaryActivity mActivity;
	private View mView;
	private Bell mBell;
	private int mIndex;
	
	
	public BellsScheduleAddPopup(DiaryActivity activity, Listener listener) {
		super(activity, R.layout.bells_schedule_popup, listener);
		mActivity = activity;
		
	}
	
	
	/**
	 * Does nothing when bell is null, which leaves the buttons unwired and mView unset. bellNumber
	 * is zero-based, so 0 shows as 1 in the title. With isOption true, Add skips the refresh
	 * callback.
	 */
	public void setBell(Bell bell, int bellNumber, final boolean isOption) {
		if (bell != null) {
			mBell = bell;
			mIndex = bellNumber;
			final View contentView = getContentView();
			
			String titleFormat = mContext.getString(R.string.bells_schedule_popup_title);
            ((TextView)contentView.findViewById(R.id.bells_schedule_popup_title)).setText(String
                    .format(titleFormat, bellNumber + 1));
			
			TimePicker timePicker1 = (TimePicker)contentView.findViewById(R.id.bells_schedule_popup_time1);
			timePicker1.setIs24HourView(true);	
			Configuration.loge(getClass().getSimpleName() + "::setBell", "bell=" + mBell);
			timePicker1.setCurrentHour(mBell.getStart().getHour());
			timePicker1.setCurrentMinute(mBell.getStart().getMinute());
					
			TimePicker timePicker2 = (TimePicker)contentView.findViewById(R.id.bells_schedule_popup_time2);
			timePicker2.setIs24HourView(true);	
			timePicker2.setCurrentHour(mBell.getEnd().getHour());
			timePicker2.setCurrentMinute(mBell.getEnd().getMinute());
		
			contentView.findViewById(R.id.bells_schedule_popup_add).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleResult(RESULT_ADD);
					// handleResult has already run, so this repeats timeMatch on the pickers.
					// Refresh is sent only for a valid range and receives the bell and index given
					// to setBell.
					if (!isOption) {
					    if (mListener != null && Utils.timeMatch(getBellInfo(
					            (TimePicker)contentView.findViewById(R.id.bells_schedule_popup_time1),
					            (TimePicker)contentView.findViewById(R.id.bells_schedule_popup_time2)))) {
			                mListener.refresh(mIndex, mBell);
			            }
					}
				}
			});
			
			contentView.findViewById(R.id.bells_schedule_popup_save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleResult(RESULT_SAVE);
                }
            });
			
			mView = contentView;
		}
		
	}
	
	
	public void setIResfreshListener(IRefreshListener listener) {
		mListener = listener;
		
	}
	
	/**
	 * Requires an earlier setBell with a non-null bell, because mView is assigned only there.
	 */
	public void hideAddButton(){
		mView.findViewById(R.id.bells_schedule_popup_add).setVisibility(View.GONE);
		mView.findViewById(R.id.bells_schedule_popup_save).setVisibility(View.VISIBLE);
	}
	
	public void hideSaveButton(){
		mView.findViewById(R.id.bells_schedule_popup_save).setVisibility(View.GONE);
		mView.findViewById(R.id.bells_schedule_popup_add).setVisibility(View.VISIBLE);
	}
	
	
	@Override
	protected void handleResult(int result) {
		View contentView = getContentView();
		TimePicker timePicker1 = (TimePicker)contentView.findViewById(R.id.bells_schedule_popup_time1);
		TimePicker timePicker2 = (TimePicker)contentView.findViewById(R.id.bells_schedule_popup_time2);
		BellInfo bellInfo = getBellInfo(timePicker1, timePicker2);
		// On an invalid range the popup stays open, and nothing is saved or reported.
		if (!Utils.timeMatch(bellInfo)) {
       	 mActivity.showQuickMessage(R.string.bell_time_error);
		} else {
			switch (result) {
			case RESULT_ADD:
				// Add always builds a new bell from the picker times; the bell given to setBell is
				// left unchanged.
				Bell bell = Bell.create(mActivity.getScheduleManager(), bellInfo);
				bell.update();
				break;
			case RESULT_SAVE:
				// An id of -1 leaves the stored bell untouched, yet the popup still closes and
				// reports RESULT_SAVE.
				if (mBell.getObject().id != -1) {
					mBell.getStart().setTime(timePicker1.getCurrentHour(), timePicker1.getCurrentMinute());
					mBell.getEnd().setTime(timePicker2.getCurrentHour(),timePicker2.getCurrentMinute());
					mBell.update();
				}
				break;

			default:
				break;
			}
			super.handleResult(result);
		}
    }
	
	
	public Bell getBell() {
		return mBell;
	}
	
	public int getIndex() {
		return mIndex;
	}
	
	
	
	//==============PRIVATE===================
	private BellInfo getBellInfo(TimePicker timePicker1, TimePicker timePicker2) {
		 BellInfo bellInfo = new BellInfo();
         bellInfo.start = new Time(timePicker1.getCurrentHour(), timePicker1.getCurrentMinute());
         bellInfo.end = new Time(timePicker2.getCurrentHour(), timePicker2.getCurrentMinute());
         return bellInfo;
	}
}
