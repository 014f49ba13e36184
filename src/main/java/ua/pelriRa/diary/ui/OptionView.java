/*
 * A settings panel that stacks several option pages in one layout and shows one at a time, with a
 * row of title views acting as tabs. initialize must run first: it finds the pages and titles,
 * hides the pages, initializes each with the activity, wires each title to its page and opens the
 * personal page. Every page change pairs selectView, which moves the selected state between
 * titles, with swtichToView, which hides the old page, refreshes all pages for the stored date and
 * shows the new one. While the first-start preference is set, a setup bar is shown. As its
 * ISetupMaster, this view steps through a fixed page order via switchToNext and switchToPrevious
 * and sets the bar's buttons for each page. Showing the backup page or calling done() clears that
 * preference.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.common.ISetupMaster;
import ua.pelriRa.diary.utils.Utils;

public class OptionView extends LinearLayout implements ISetupMaster
{
	private OptionPersonalView mOptionPersonalView;
	private OptionScheduleView mOptionScheduleView;
	private OptionSetUpView mOptionSetUpView;
	private OptionBackupView mOptionBackupView;
	private BellsScheduleView mBellsScheduleView;
	private DisciplinesView mDisciplinesView;
	private StudyPeriodView mStudyPeriodView;
	private HolidayView mHolidayView;
	
	private TextView mPersonalTitleView;
	private TextView mScheduleTitleView;
	private TextView mDisciplines;
	private TextView mBellsSchedule;
	private TextView mBackupTitleView;
	private TextView mStudyPeriods;
	private TextView mHolidays;
	/**
	 * Page now visible; null until the first swtichToView, which is why that method checks before
	 * hiding it.
	 */
	private View mCurrentView;
	/**
	 * Copy of the first-start preference taken in initialize; gates the setup-bar button updates
	 * and is cleared at most once by setMasterDisable.
	 */
	private boolean mSetup;
	private DiaryActivity mActivity;
	
	/**
	 * Date last passed to update, kept so that every page switch can refresh the pages for the
	 * same date.
	 */
	private Calendar mCurrentDate;
	
	/**
	 * Loaded at construction, and passed with the header and each title to
	 * Utils.setPaddingsByNinePatchDrawable in initialize.
	 */
	private NinePatchDrawable mBackgroundDrawable = (NinePatchDrawable)getResources().getDrawable(R.drawable.select_setting);
	
	/**
	 * Title now marked selected; null before the first selectView.
	 */
	private View mLastSelectedView;
	public OptionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * The child pages and titles are looked up by id, so this must run after the layout children
	 * exist and before any other method here.
	 */
	public void initialize(final DiaryActivity activity)
	{
		mActivity = activity;
		mOptionPersonalView = (OptionPersonalView)findViewById(R.id.option_personal);
		mOptionScheduleView = (OptionScheduleView)findViewById(R.id.option_schedule);
		mOptionBackupView = (OptionBackupView)findViewById(R.id.option_backup);
		mOptionSetUpView = (OptionSetUpView)findViewById(R.id.option_setup_view);
		
		// INVISIBLE keeps the stacked pages in the layout while hiding them, so only the one
		// chosen by swtichToView below is seen.
		mOptionPersonalView.setVisibility(View.INVISIBLE);
		mOptionScheduleView.setVisibility(View.INVISIBLE);
		mOptionBackupView.setVisibility(View.INVISIBLE);
		mSetup = activity.getPreferences().getFirstStart(); 
		// GONE, not INVISIBLE, so the setup bar takes no space when this is not the first start.
		mOptionSetUpView.setVisibility(mSetup ? View.VISIBLE : View.GONE);
		
		mOptionPersonalView.initialize(activity);
		mOptionScheduleView.initialize(activity);
		mOptionBackupView.initialize(activity);
		// The setup view gets this object as its ISetupMaster, so it can call switchToNext,
		// switchToPrevious and done here.
		mOptionSetUpView.initialize(activity, this);
		
		mDisciplinesView = (DisciplinesView)findViewById(R.id.option_disciplines);
		mBellsScheduleView = (BellsScheduleView)findViewById(R.id.option_bells_schedule);
		mHolidayView = (HolidayView)findViewById(R.id.option_holidays);
		mStudyPeriodView = (StudyPeriodView)findViewById(R.id.option_study_period);
		
		mDisciplinesView.setVisibility(View.INVISIBLE);
		mBellsScheduleView.setVisibility(View.INVISIBLE);
		mHolidayView.setVisibility(View.INVISIBLE);
		mStudyPeriodView.setVisibility(View.INVISIBLE);
		
		
		mBellsScheduleView.initialize(activity);
		mDisciplinesView.initialize(activity);
		mHolidayView.initialize(activity);
		mStudyPeriodView.initialize(activity);
		
		mPersonalTitleView = (TextView)findViewById(R.id.option_personal_title);
		mScheduleTitleView = (TextView)findViewById(R.id.option_schedule_title);
		mBackupTitleView = (TextView)findViewById(R.id.option_backup_title);
		mDisciplines = (TextView)findViewById(R.id.option_disciplines_title);
		mBellsSchedule = (TextView)findViewById(R.id.option_bells_schedule_title);
		mHolidays = (TextView)findViewById(R.id.option_holidays_title);
		mStudyPeriods = (TextView)findViewById(R.id.option_study_periods_title);
		
		
		Utils.setPaddingsByNinePatchDrawable(findViewById(R.id.option_title), mBackgroundDrawable);
		Utils.setPaddingsByNinePatchDrawable(mPersonalTitleView, mBackgroundDrawable);
		Utils.setPaddingsByNinePatchDrawable(mScheduleTitleView, mBackgroundDrawable);
		Utils.setPaddingsByNinePatchDrawable(mBackupTitleView, mBackgroundDrawable);
		Utils.setPaddingsByNinePatchDrawable(mDisciplines, mBackgroundDrawable);
		Utils.setPaddingsByNinePatchDrawable(mBellsSchedule, mBackgroundDrawable);
		Utils.setPaddingsByNinePatchDrawable(mHolidays, mBackgroundDrawable);
		Utils.setPaddingsByNinePatchDrawable(mStudyPeriods, mBackgroundDrawable);
		
		// Opens on the personal page; selection and page switch are independent, so their order
		// here and in the listeners does not matter.
		swtichToView(mOptionPersonalView);
		selectView(mPersonalTitleView);
		// Each title listener marks its own title selected and shows the matching page.
		mPersonalTitleView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				selectView(mPersonalTitleView);
				swtichToView(mOptionPersonalView);
			}

		});

		mScheduleTitleView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				selectView(mScheduleTitleView);
				swtichToView(mOptionScheduleView);
			}

		});

		mBackupTitleView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				selectView(mBackupTitleView);
				swtichToView(mOptionBackupView);
			}

		});
		
		mDisciplines.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				selectView(mDisciplines);
				swtichToView(mDisciplinesView);
			}

		});
		
		
		mBellsSchedule.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				selectView(mBellsSchedule);
				swtichToView(mBellsScheduleView);
			}

		});
		
		
		mStudyPeriods.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				selectView(mStudyPeriods);
				swtichToView(mStudyPeriodView);
			}

		});
		
		mHolidays.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				selectView(mHolidays);
				swtichToView(mHolidayView);
			}

		});
	}
	
	/**
	 * Only the schedule page takes the date; the other pages refresh from their own data.
	 */
	public void update(Calendar scheduleDate)
	{
		mCurrentDate = scheduleDate;
		mOptionScheduleView.update(scheduleDate);
		mDisciplinesView.update();
		mBellsScheduleView.update();
		mStudyPeriodView.update();
		mHolidayView.update();
	}
	
	/**
	 * Entry points for outside callers that keep the selected title in step with the shown page.
	 */
	public void switchToPersonalView()
	{
		swtichToView(mOptionPersonalView);
		selectView(mPersonalTitleView);		
	}
	
	public void switchToStudyPeriodView()
	{
		swtichToView(mStudyPeriodView);
		selectView(mStudyPeriods);	
	}
	
	/**
	 * Selecting the already selected title does nothing; otherwise the old title is cleared first,
	 * and on the very first call only the new one is marked.
	 */
	private void selectView(View view)
	{
		if(mLastSelectedView != view)
		{
			if(mLastSelectedView != null)
				mLastSelectedView.setSelected(false);
			
			mLastSelectedView = view;
			mLastSelectedView.setSelected(true);
		}
	}
	
	
	/**
	 * Every switch refreshes all pages through update, not just the one being shown.
	 */
	private void swtichToView(View switchToView)
	{
		if(mCurrentView != null)
			mCurrentView.setVisibility(View.INVISIBLE);
		
		update(mCurrentDate);
		mCurrentView = switchToView;
		mCurrentView.setVisibility(View.VISIBLE);
		// In setup mode the bar's buttons follow the new page, and reaching the backup page ends
		// setup for good.
		if(mSetup)
		{
			setButtonsEnable();
			if(mCurrentView == mOptionBackupView)
				setMasterDisable();
		}
		invalidate();
	}
	
	
	/**
	 * Maps the current page to three flags for setButtonsState: personal gets (true, false,
	 * false), holidays gets (false, true, true) and the four pages between get (true, true,
	 * false). The backup page matches no branch, so the buttons keep their last state.
	 */
	private void setButtonsEnable()
	{
		if(mCurrentView == mOptionPersonalView)
		{
			mOptionSetUpView.setButtonsState(true, false, false);
		}
		else
		if(mCurrentView == mOptionScheduleView)
		{
			mOptionSetUpView.setButtonsState(true, true, false);
		}
		else
		if(mCurrentView == mDisciplinesView)
		{
			mOptionSetUpView.setButtonsState(true, true, false);
		}
		else
		if(mCurrentView == mBellsScheduleView)
		{
			mOptionSetUpView.setButtonsState(true, true, false);
		}
		else
		if(mCurrentView == mStudyPeriodView)
		{
			mOptionSetUpView.setButtonsState(true, true, false);
		}
		else
		if(mCurrentView == mHolidayView)
		{
			mOptionSetUpView.setButtonsState(false, true, true);
		}
	}
	
	public DisciplinesView getDisciplineView()
	{
		return mDisciplinesView;
	}
	
	public BellsScheduleView getBellsScheduleView()
	{
		return mBellsScheduleView;
	}
	
	/**
	 * This method set first start preference to false
	 */
	public void setMasterDisable()
	{
		// The guard makes the preference write and hiding of the bar happen once; later calls do
		// nothing.
		if(mSetup)
		{
			mSetup = false;
			mActivity.getPreferences().setFirstStart(false);
			mOptionSetUpView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Walks personal, schedule, disciplines, bells, study periods, holidays; on the holiday or
	 * backup page nothing happens.
	 */
	@Override
	public void switchToNext()
	{
		if(mCurrentView == mOptionPersonalView)
		{
			selectView(mScheduleTitleView);
			swtichToView(mOptionScheduleView);
		}
		else
		if(mCurrentView == mOptionScheduleView)
		{
			selectView(mDisciplines);
			swtichToView(mDisciplinesView);
		}
		else
		if(mCurrentView == mDisciplinesView)
		{
			selectView(mBellsSchedule);
			swtichToView(mBellsScheduleView);
		}
		else
		if(mCurrentView == mBellsScheduleView)
		{
			selectView(mStudyPeriods);
			swtichToView(mStudyPeriodView);
		}
		else
		if(mCurrentView == mStudyPeriodView)
		{
			selectView(mHolidays);
			swtichToView(mHolidayView);
		}
	}

	/**
	 * The reverse of switchToNext; on the personal or backup page nothing happens.
	 */
	@Override
	public void switchToPrevious()
	{
		if(mCurrentView == mOptionScheduleView)
		{
			selectView(mPersonalTitleView);
			swtichToView(mOptionPersonalView);
		}
		else
		if(mCurrentView == mDisciplinesView)
		{
			selectView(mScheduleTitleView);
			swtichToView(mOptionScheduleView);
		}
		else
		if(mCurrentView == mBellsScheduleView)
		{
			selectView(mDisciplines);
			swtichToView(mDisciplinesView);
		}
		else
		if(mCurrentView == mStudyPeriodView)
		{
			selectView(mBellsSchedule);
			swtichToView(mBellsScheduleView);
		}
		else
		if(mCurrentView == mHolidayView)
		{
			selectView(mStudyPeriods);
			swtichToView(mStudyPeriodView);
		}
	}

	/**
	 * Returns the tablet to its welcome view, then ends setup mode.
	 */
	@Override
	public void done()
	{
		mActivity.getTabletView().switchToWelcomeView();
		setMasterDisable();
	}
}
