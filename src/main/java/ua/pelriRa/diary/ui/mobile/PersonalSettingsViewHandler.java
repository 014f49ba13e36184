/*
 * Shows the personal-settings screen, with rows for name, surname, student type, group and
 * establishment, each filled from Preferences when init runs. Tapping a row opens a
 * StandartSystemDialogs dialog, which writes the edited value back into that row's TextView
 * through a TextViewChange callback. On first start, a setup panel is added at the bottom with
 * back and done disabled, and the next button leads to the schedule-type view. Every dialog opened
 * here is kept in mDialogs, so onBack can dismiss any that are still showing.
 */
package ua.pelriRa.diary.ui.mobile;

import android.app.Dialog;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.common.ISetupMaster;
import ua.pelriRa.diary.core.types.StudentType;
import ua.pelriRa.diary.ui.dialogs.StandartSystemDialogs;
import ua.pelriRa.diary.utils.CustomTypeface;

public class PersonalSettingsViewHandler extends BaseViewHandler implements ISetupMaster
{
	private TextView mName;
	private TextView mSurname;
	private TextView mType;
	private TextView mCourse;
	private TextView mEstablishment;
	/**
	 * Collects the dialogs opened from this screen until onBack dismisses and clears them; as a
	 * set, the same Dialog instance is stored only once.
	 */
	private Set<Dialog> mDialogs = new HashSet<Dialog>();
	private Preferences mPreferences;

	public PersonalSettingsViewHandler(MobileViewManager manager)
	{
		super(manager);
	}

	@Override
	protected void init()
	{
		mPreferences = mManager.getMainView().getPreferences();

		mContentView = mInflater.inflate(R.layout.personal_settings_mobile, null);

		// The bottom setup panel is inflated only during first start; back and done are disabled,
		// so from this screen the setup can only move forward.
		if (mPreferences.getFirstStart())
		{
			mBottomView = mInflater.inflate(R.layout.option_setup_mobile, null);
			SetupPanel panel = (SetupPanel)mBottomView;
			panel.initialize(this);
			panel.setEnableBack(false);
			panel.setEnableDone(false);
		}

		// Each row follows the same steps: find its container, take the inner tv, render the saved
		// value through setFont, and register this handler on the container so onClick can switch
		// on the container id.
		View nameInfo = mContentView.findViewById(R.id.personal_name);
		mName = (TextView)nameInfo.findViewById(R.id.tv);
		setFont(mName, mPreferences.getName(), R.string.personal_preference_name);
		nameInfo.setOnClickListener(this);

		View surnameInfo = mContentView.findViewById(R.id.personal_surname);
		mSurname = (TextView)surnameInfo.findViewById(R.id.tv);
		setFont(mSurname, mPreferences.getSurname(), R.string.personal_preference_surname);
		surnameInfo.setOnClickListener(this);

		View typeInfo = mContentView.findViewById(R.id.type);
		mType = (TextView)typeInfo.findViewById(R.id.tv);
		mType.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
		mType.setTypeface(CustomTypeface.Instance(mContext).getRobotoBold());
		// If the stored type matches none of the four values, the label keeps whatever text the
		// layout gave it.
		if (mPreferences.getStudentType() == StudentType.Student)
			mType.setText(R.string.student);
		else if (mPreferences.getStudentType() == StudentType.Schoolchild)
			mType.setText(R.string.schoolchild);
		else if (mPreferences.getStudentType() == StudentType.StudentFemale)
			mType.setText(R.string.student_female);
		else if (mPreferences.getStudentType() == StudentType.SchoolchildFemale)
			mType.setText(R.string.schoolchild_female);
		typeInfo.setOnClickListener(this);


		View courseInfo = mContentView.findViewById(R.id.course);
		mCourse = (TextView)courseInfo.findViewById(R.id.tv);
		setFont(mCourse, mPreferences.getGroup(), R.string.personal_preference_group);
		courseInfo.setOnClickListener(this);

		View establishmentInfo = mContentView.findViewById(R.id.establishment);
		mEstablishment = (TextView)establishmentInfo.findViewById(R.id.tv);
		setFont(mEstablishment, mPreferences.getSchool(), R.string.personal_preference_school);
		establishmentInfo.setOnClickListener(this);
	}

	/**
	 * Routes back_bottom_but clicks to onClick, which calls switchToPrevious (empty here); when no
	 * bottom panel was inflated, nothing is registered.
	 */
	public void disableBack()
	{
		if (mBottomView != null)
		{
			View view = mBottomView.findViewById(R.id.back_bottom_but);
			view.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v)
	{
		// The ids cover both the setup panel buttons and the row containers registered in init.
		switch (v.getId())
		{
			case R.id.back_bottom_but:
				switchToPrevious();
			break;
			case R.id.next_bottom_but:
				switchToNext();
			break;
			case R.id.done_bottom_but:
				done();
			break;
			case R.id.personal_name:
				showNameDialog();
			break;
			case R.id.personal_surname:
				showSurnameDialog();
			break;
			case R.id.type:
				showChangeStudentTypeDialog();
			break;
			case R.id.course:
				showGroupDialog();
			break;
			case R.id.establishment:
				showEsteblishmentDialog();
			break;
		}
	}

	/**
	 * Passes the current value and the default placeholder to the shared dialog builder; the
	 * callback restyles and retexts mName when the user confirms. The surname, group and
	 * establishment dialogs below repeat this with their own field and PreferenceType.
	 */
	private void showNameDialog()
	{
		Dialog dialog = StandartSystemDialogs.makeMobileDialog(mContext, mPreferences, R.string.personal_preference_name,
				mPreferences.getName(), mPreferences.getDefaultStringName(), new StandartSystemDialogs.TextViewChange()
		{
			@Override
			public void setText(CharSequence string)
			{
				mName.setText(string);
			}

			@Override
			public void setTypeface(Typeface font)
			{
				mName.setTypeface(font);
			}
		}, StandartSystemDialogs.PreferenceType.Name);
		mDialogs.add(dialog);
	}

	private void showSurnameDialog()
	{
		Dialog dialog = StandartSystemDialogs.makeMobileDialog(mContext, mPreferences, R.string.personal_preference_surname,
				mPreferences.getSurname(), mPreferences.getDefaultStringSurname(), new StandartSystemDialogs.TextViewChange()
		{
			@Override
			public void setText(CharSequence string)
			{
				mSurname.setText(string);
			}

			@Override
			public void setTypeface(Typeface font)
			{
				mSurname.setTypeface(font);
			}
		}, StandartSystemDialogs.PreferenceType.Surname);
		mDialogs.add(dialog);
	}

	private void showGroupDialog()
	{
		Dialog dialog = StandartSystemDialogs.makeMobileDialog(mContext, mPreferences, R.string.personal_preference_group,
				mPreferences.getGroup(), mPreferences.getDefaultStringCourse(), new StandartSystemDialogs.TextViewChange()
		{
			@Override
			public void setText(CharSequence string)
			{
				mCourse.setText(string);
			}

			@Override
			public void setTypeface(Typeface font)
			{
				mCourse.setTypeface(font);
			}
		}, StandartSystemDialogs.PreferenceType.Group);
		mDialogs.add(dialog);
	}

	/**
	 * The typeface callback is empty because the type label's font is set once in init and not
	 * changed by this dialog.
	 */
	private void showChangeStudentTypeDialog()
	{
		Dialog dialog = StandartSystemDialogs.changeStudentTypeMobile(mContext, mPreferences, new StandartSystemDialogs.TextViewChange()
		{
			@Override
			public void setText(CharSequence string)
			{
				mType.setText(string);
			}

			@Override
			public void setTypeface(Typeface font) {}
		});
		mDialogs.add(dialog);
	}

	private void showEsteblishmentDialog()
	{
		Dialog dialog = StandartSystemDialogs.makeMobileDialog(mContext, mPreferences, R.string.personal_preference_school,
				mPreferences.getSchool(), mPreferences.getDefaultStringEstablishment(), new StandartSystemDialogs.TextViewChange()
		{
			@Override
			public void setText(CharSequence string)
			{
				mEstablishment.setText(string);
			}

			@Override
			public void setTypeface(Typeface font)
			{
				mEstablishment.setTypeface(font);
			}
		}, StandartSystemDialogs.PreferenceType.School);
		mDialogs.add(dialog);
	}

	@Override
	public CharSequence getTitleString()
	{
		return mContext.getString(R.string.option_personal_title);
	}

	@Override
	public boolean isIndicatorBackHide()
	{
		return false;
	}

	@Override
	public void onBack()
	{
		// Showing dialogs are dismissed first, then the set is cleared so stale dialogs are not
		// kept between visits.
		for (Dialog d : mDialogs)
			if (d.isShowing())
				d.dismiss();

		mDialogs.clear();
	}

	@Override
	public void switchToNext()
	{
		mManager.showScheduleTypeView();
	}

	/**
	 * There is no previous step from this screen, and back is disabled on the panel in init.
	 */
	@Override
	public void switchToPrevious() {}

	@Override
	public void done() {}

	/**
	 * Compares the stored value with the resource string for defaultId. If they are equal, the
	 * value is still the placeholder and is shown light and italic through an HTML i tag;
	 * otherwise the user's value is shown bold as plain text. A null value would throw at equals.
	 */
	private void setFont(TextView text, String value, int defaultId)
	{
		String defaultValue = mManager.getMainView().getResources().getString(defaultId);
		if (value.equals(defaultValue))
		{
			text.setTypeface(CustomTypeface.Instance(mContext).getRobotoLight());
			text.setText(Html.fromHtml("<i>"+value+"</i>"));
		}
		else
		{
			text.setTypeface(CustomTypeface.Instance(mContext).getRobotoBold());
			text.setText(value);
		}
	}
}
