/*
 * Scrollable settings panel for schedule options: schedule type, working days, week start, lesson
 * type, mark type, maximum lessons per day and the books directory. initialize builds a vertical
 * LinearLayout of rows. Each row shows a value read from a Preferences instance made in the
 * constructor and opens its own editor when clicked. Some editors push new text straight into
 * their row through a TextViewChange callback. The schedule type, lesson count and directory paths
 * instead call update, which re-reads every preference into all rows. mCurrentDate holds the date
 * last given, so update and the schedule type dialog share it. The directory dialog reports back
 * through onGetFileName.
 */
package ua.pelriRa.diary.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.types.MarkType;
import ua.pelriRa.diary.ui.dialogs.ChangeScheduleTypeDialog;
import ua.pelriRa.diary.ui.dialogs.DirectoryDialog;
import ua.pelriRa.diary.ui.dialogs.StandartSystemDialogs;
import ua.pelriRa.diary.utils.Defines;
import ua.pelriRa.diary.utils.Utils;

public class OptionScheduleView extends ScrollView implements DirectoryDialog.Listener
{
    /**
     * These are fields because editor callbacks and update set their text after initialize has
     * returned.
     */
    private PreferenceItemView  mScheduleType, mWorkingDays, mStartDay,
            mMaxLessonsOnDay, mMarkType, mLessonType, mBookDirectory;

    /**
     * Made once in initialize with this view as its listener, then shown again for every directory
     * change.
     */
    private DirectoryDialog mDirectoryDialog;

    private DiaryActivity mActivity;
    private Preferences mPreferences;
    private LinearLayout mRoot;
    /**
     * Starts as the current time. Each call to update replaces it, and it is what the schedule
     * type dialog receives. The fixed Locale.ENGLISH keeps locale-dependent Calendar settings from
     * following the device language.
     */
    private Calendar mCurrentDate;
    
    /**
     * Passed to the lesson type, mark type and working day editors so they can show short messages
     * through the activity, either as text or by resource id.
     */
    private final StandartSystemDialogs.IShowToast mToastShower = new StandartSystemDialogs.IShowToast()
    {
        @Override
        public void showText(CharSequence text)
        {
            mActivity.showQuickMessage(text);
        }
        
        @Override
        public void showText(int idString)
        {
            mActivity.showQuickMessage(idString);
        }
    };

    public OptionScheduleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // This view builds its own Preferences from the context rather than taking the activity's.
        mPreferences = new Preferences(context);

        mCurrentDate = Calendar.getInstance(Locale.ENGLISH);
    }

    /**
     * A ScrollView accepts only one direct child, so a second call would throw when it adds
     * another root.
     */
    public void initialize(final DiaryActivity activity)
    {
        mActivity = activity;
        mRoot = new LinearLayout(activity);
        // ScrollView is a FrameLayout, so the root gets FrameLayout params.
        mRoot.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        mRoot.setOrientation(LinearLayout.VERTICAL);

        mDirectoryDialog = new DirectoryDialog(mActivity, this);
        
        String scheduleType = Utils.scheduleTypeToString(mPreferences.getScheduleType(), getContext()); 
        mScheduleType = PreferenceItemView.create(activity, scheduleType, R.string.schedule_preference_schedule_type,
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A new dialog is built on every click and given the date, database and
                        // schedule manager. It calls back with a calendar, which update stores and
                        // uses to refresh every row.
                        ChangeScheduleTypeDialog dialog = new ChangeScheduleTypeDialog(mActivity, mActivity.getMainView(), mPreferences,
                                mActivity.getDatabase(), mActivity.getScheduleManager(), mCurrentDate);
                        dialog.setUpdaterFromCalendar(new StandartSystemDialogs.IUpdateFromCalendar()
                        {
                            @Override
                            public void updateCalendar(Calendar calendar)
                            {
                                update(calendar);
                            }
                        });
                        dialog.showDialog();
                    }
                });

        mLessonType = PreferenceItemView.create(activity, 
                Utils.typesToString(mPreferences.getLessonType(), mActivity),
                R.string.schedule_preference_lesson_type,
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The editor receives the preferences, a callback that sets this row's
                        // text, and the shared toast adapter.
                        StandartSystemDialogs.changeLessonType(mActivity, mPreferences, new StandartSystemDialogs.TextViewChange()
                        {
                            @Override
                            public void setText(CharSequence text)
                            {
                                mLessonType.setValue(text);
                            }

                            @Override
                            public void setTypeface(Typeface type)
                            {
                            }
                        }, mToastShower);
                    }
                });
        
        // The stored mark type goes through MarkType.valueOf before being turned into display text
        // with the context.
        mMarkType = PreferenceItemView.create(activity, MarkType.valueOf(mPreferences.getMarkType()).toString(getContext()),
                R.string.mark_edit_dialog_type,
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        StandartSystemDialogs.changeMarkType(mActivity, mPreferences, new StandartSystemDialogs.TextViewChange()
                        {

                            @Override
                            public void setText(CharSequence text)
                            {
                                mMarkType.setValue(text);
                            }

                            @Override
                            public void setTypeface(Typeface type)
                            {
                            }
                        }, mToastShower);
                    }
                });
        
        // Shown as plain number text, so a stored 8 displays as "8".
        mMaxLessonsOnDay = PreferenceItemView.create(activity, String.valueOf(mPreferences.getMaximumLessons()), 
                R.string.schedule_preference_max_lesson_count,
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        changeMaxLessonCount();
                    }
                });
        

        mStartDay = PreferenceItemView.create(activity, mPreferences.getStartDay().toLongString(getResources()),
                R.string.schedule_preference_start_of_week,
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The editor gets two callbacks: the first sets this row, the second sets
                        // the working days row. mWorkingDays is only assigned further down, but
                        // clicks can only fire after initialize has finished.
                        StandartSystemDialogs.changeStartDay(mActivity, mPreferences, new StandartSystemDialogs.TextViewChange()
                        {
                            @Override
                            public void setText(CharSequence text)
                            {
                                mStartDay.setValue(text);
                            }

                            @Override
                            public void setTypeface(Typeface type)
                            {
                            }
                        }, new StandartSystemDialogs.TextViewChange()
                        {
                            @Override
                            public void setText(CharSequence days)
                            {
                                mWorkingDays.setValue(days);
                            }

                            @Override
                            public void setTypeface(Typeface type)
                            {

                            }
                        });
                    }
                });

        // The starting text comes from Utils.daysToString with the context, not from this view's
        // Preferences instance.
        mWorkingDays = PreferenceItemView.create(activity, Utils.daysToString(getContext()),
                R.string.schedule_preference_days, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        StandartSystemDialogs.changeWorkingDay(mActivity, mPreferences, new StandartSystemDialogs.TextViewChange()
                        {
                            @Override
                            public void setText(CharSequence days)
                            {
                                mWorkingDays.setValue(days);
                            }

                            @Override
                            public void setTypeface(Typeface type)
                            {

                            }
                        }, mToastShower);
                    }
                });
        
        // Shows the stored path as it is. Clicking opens the shared directory dialog.
        mBookDirectory = PreferenceItemView.create(mActivity, mPreferences.getBooksDirectory(),
                R.string.schedule_preference_book_path, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        changeBookDirectory();
                    }
                });
        
        // These calls fix the on-screen order, which differs from the order in which the rows were
        // built.
        mRoot.addView(mScheduleType);
        mRoot.addView(mWorkingDays);
        mRoot.addView(mStartDay);
        mRoot.addView(mLessonType);
        mRoot.addView(mMarkType);
        mRoot.addView(mMaxLessonsOnDay);
        mRoot.addView(mBookDirectory);
        
        // The root is the ScrollView's only child, so all rows scroll together once they exceed
        // its height.
        addView(mRoot);
    }
    
    /**
     * Just shows the shared dialog. The result arrives later in onGetFileName.
     */
    protected void changeBookDirectory()
    {
        mDirectoryDialog.show();
    }

    /**
     * Stores the date and rebuilds every row's text from the preferences, so values changed by any
     * editor show up. It must not run before initialize, because the rows would still be null.
     */
    public void update(Calendar currentDate)
    {
        mCurrentDate = currentDate;
        mScheduleType.setValue(Utils.scheduleTypeToString(mPreferences.getScheduleType(), getContext()));
        mWorkingDays.setValue(Utils.daysToString(getContext()));
        mStartDay.setValue(mPreferences.getStartDay().toLongString(getResources()));
        mLessonType.setValue(Utils.typesToString(mPreferences.getLessonType(), mActivity));
        mMarkType.setValue(MarkType.valueOf(mPreferences.getMarkType()).toString(mActivity));
        mMaxLessonsOnDay.setValue(String.valueOf(mPreferences.getMaximumLessons()));
        mBookDirectory.setValue(mPreferences.getBooksDirectory());
    }

    private void changeMaxLessonCount()
    {
        // The picker receives the maximum first, then the minimum, then the stored count as its
        // starting number.
        Dialog d = new NumberPickerDialog(mActivity, Defines.MAX_LESSONS_COUNT,
                Defines.MIN_LESSONS_COUNT, mPreferences.getMaximumLessons(), new NumberPickerDialog.Listener()
                {
                    @Override
                    public void OnClick(int number)
                    {
                        // The value is saved first so that update reads the new count back, for
                        // example picking 6 shows "6".
                        mPreferences.setMaximumLessons(number);
                        update(mCurrentDate);
                    }
                });
        d.show();
        mActivity.getMainView().addDialogToDismissSet(d);
    }

    @Override
    public void onGetFileName(DirectoryDialog.Result state, File file)
    {
        // Only an Ok result stores the chosen directory. Other results change nothing.
        if (state == DirectoryDialog.Result.Ok)
        {
            // Stored as an absolute path, then every row is refreshed using the date already held.
            mPreferences.setBooksDirectory(file.getAbsolutePath());
            update(mCurrentDate);
        }
    }
}
