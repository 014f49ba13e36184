/*
 * Settings panel that shows five personal fields as rows (name, surname, student type, group and
 * school) and lets each one be edited in a dialog. initialize reads the current values from the
 * activity's Preferences and builds each row with its label and a click listener. It then appends
 * the rows in that fixed order. A click opens a dialog from StandartSystemDialogs, which gets the
 * same Preferences object and a TextViewChange callback. The callback's setText writes the new
 * text into that row. setTypeface is empty for every row. The four text fields use the generic
 * makeDialog tagged with a PreferenceType, while student type has its own chooser.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.ui.dialogs.StandartSystemDialogs;

public class OptionPersonalView extends LinearLayout
{
    /**
     * These are fields rather than locals because each row's own edit callback reads it later, at
     * click time, to show the edited value.
     */
    private PreferencePersonalItemView mNameView, mSurnameView, mStudentTypeView, mGroupView, mSchoolView;
    /**
     * Taken from the activity in initialize and passed to every dialog. Each click handler also
     * re-reads the field's current value from it, so a dialog opens with the value held now, not
     * the one seen when initialize ran.
     */
    private Preferences mPrefences;
    private DiaryActivity mActivity;

    /**
     * Stored from the constructor and used only to turn the student type into display text.
     */
    private Context mContext;

    public OptionPersonalView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Call this once. Every call appends another five rows. The activity must already provide its
     * Preferences, since every row's starting text comes from them.
     */
    public void initialize(final DiaryActivity activity)
    {
        mActivity = activity;
        mPrefences = mActivity.getPreferences();
        // The row starts with the name read now. The click handler reads getName again so that
        // later edits are reflected.
        mNameView =
                PreferencePersonalItemView.create(activity, mPrefences.getName(), getResources().getString(R.string.personal_preference_name),
                        new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                // The title, the current value and PreferenceType.Name tell the
                                // shared dialog which field it is editing. The callback receives
                                // whatever text the dialog hands back.
                                StandartSystemDialogs.makeDialog(mActivity, mPrefences, R.string.personal_preference_name,
                                        mPrefences.getName(), new StandartSystemDialogs.TextViewChange()
                                        {

                                            @Override
                                            public void setText(CharSequence text)
                                            {
                                                mNameView.setValue(text);
                                            }

                                            // Typeface changes are ignored. Only the text is
                                            // applied to the row.
                                            @Override
                                            public void setTypeface(Typeface type)
                                            {

                                            }
                                        }, StandartSystemDialogs.PreferenceType.Name);
                            }
                        });
        // Built the same way as the name row, but with the surname label, getter and
        // PreferenceType.Surname.
        mSurnameView =
                PreferencePersonalItemView.create(activity, mPrefences.getSurname(), getResources().getString(R.string.personal_preference_surname),
                        new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                StandartSystemDialogs.makeDialog(mActivity, mPrefences, R.string.personal_preference_surname,
                                        mPrefences.getSurname(), new StandartSystemDialogs.TextViewChange()
                                        {

                                            @Override
                                            public void setText(CharSequence text)
                                            {
                                                mSurnameView.setValue(text);
                                            }

                                            @Override
                                            public void setTypeface(Typeface type)
                                            {

                                            }
                                        }, StandartSystemDialogs.PreferenceType.Surname);
                            }
                        });

        // Student type is not a plain string, so it is converted to display text with the stored
        // context before the row shows it.
        String studentTypeValue = mPrefences.getStudentType().toString(mContext);
        mStudentTypeView =
                PreferencePersonalItemView.create(activity, studentTypeValue, getResources().getString(R.string.personal_preference_type),
                        new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                // Unlike the text fields, this call gets no title and no current
                                // value, only the activity, the preferences and the callback.
                                StandartSystemDialogs.changeStudentType(
                                        mActivity, mPrefences, new StandartSystemDialogs.TextViewChange()
                                        {

                                            @Override
                                            public void setText(CharSequence text)
                                            {
                                                mStudentTypeView.setValue(text);
                                            }

                                            @Override
                                            public void setTypeface(Typeface type)
                                            {
                                            }
                                        });
                            }
                        });
        // Built the same way as the name row, with the group label, getter and
        // PreferenceType.Group.
        mGroupView =
                PreferencePersonalItemView.create(activity, mPrefences.getGroup(), getResources().getString(R.string.personal_preference_group),
                        new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                StandartSystemDialogs.makeDialog(mActivity, mPrefences, R.string.personal_preference_group,
                                        mPrefences.getGroup(), new StandartSystemDialogs.TextViewChange()
                                        {
                                            @Override
                                            public void setText(CharSequence text)
                                            {
                                                mGroupView.setValue(text);
                                            }

                                            @Override
                                            public void setTypeface(Typeface type)
                                            {

                                            }
                                        }, StandartSystemDialogs.PreferenceType.Group);
                            }
                        });
        // Built the same way as the name row, with the school label, getter and
        // PreferenceType.School.
        mSchoolView =
                PreferencePersonalItemView.create(activity, mPrefences.getSchool(), getResources()
                        .getString(R.string.personal_preference_school), new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        StandartSystemDialogs.makeDialog(mActivity, mPrefences, R.string.personal_preference_school, mPrefences.getSchool(),
                                new StandartSystemDialogs.TextViewChange()
                                {

                                    @Override
                                    public void setText(CharSequence text)
                                    {
                                        mSchoolView.setValue(text);
                                    }

                                    @Override
                                    public void setTypeface(Typeface type)
                                    {

                                    }
                                }, StandartSystemDialogs.PreferenceType.School);
                    }
                });
        // The order of these calls sets the top-to-bottom order on screen. All listeners are
        // already attached by this point.
        addView(mNameView);
        addView(mSurnameView);
        addView(mStudentTypeView);
        addView(mGroupView);
        addView(mSchoolView);
    }
}
