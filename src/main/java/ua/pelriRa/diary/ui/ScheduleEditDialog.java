/*
 * Runs the dialog that adds one lesson record to a schedule on a chosen date, or edits one,
 * together with that lesson's mark. The constructor sets up mScheduleRecord in one of two ways: as
 * a blank record whose -1 fields mean "not chosen", or as the stored record plus a snapshot of its
 * editable fields and its mark. The pickers for bell, discipline, type and mark change
 * mScheduleRecord in memory and call update() to redraw, and before each one saveAuditory copies
 * the typed location into the record. saveDialog and deleteDialog then ask whether the change
 * applies to this day only or to the schedule from this date on. They report the result to the
 * Listener and send a widget broadcast.
 */
package ua.pelriRa.diary.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.common.IRefreshListener;
import ua.pelriRa.diary.core.Bell;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.Mark;
import ua.pelriRa.diary.core.Schedule;
import ua.pelriRa.diary.core.ScheduleRecord;
import ua.pelriRa.diary.core.types.MarkInfo;
import ua.pelriRa.diary.core.types.MarkType;
import ua.pelriRa.diary.core.types.ScheduleInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordInfo;
import ua.pelriRa.diary.core.types.ScheduleRecordType;
import ua.pelriRa.diary.database.Database;
import ua.pelriRa.diary.ui.controls.SingleDialog;
import ua.pelriRa.diary.ui.popup.BellsScheduleAddPopup;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Defines;
import ua.pelriRa.diary.utils.Time;
import ua.pelriRa.diary.utils.Utils;

/**
 * Also acts as an IRefreshListener for the bells popup, so that a bell added there is applied to
 * the record through refresh().
 */
public class ScheduleEditDialog extends SingleDialog implements IRefreshListener {
	/**
	 * Outcome handed to the Listener by sendMessage.
	 */
	public enum Result {
		Save, Delete, Cancel
	}

	public static interface Listener {
		void onPopupResult(ScheduleEditDialog dlg, Result result);
	}

	/**
	 * Mark dates are built in this zone by setMarkDate and onIndexAndTimeClick, so that getMark
	 * lookups and stored marks use the same timestamp.
	 */
	private static final String TIME_ZONE = "GMT";
	private static final String TAG = "ScheduleEditDialog";
	private DiaryActivity mActivity;
	private Listener mListener;
	private Calendar mDate;
	private Schedule mSchedule;
	private ScheduleRecord mScheduleRecord;
	/**
	 * Holds the start, end, discipline, location and type the record had when the dialog opened.
	 * saveDialog compares it with the current record to tell whether anything changed. It is only
	 * set in edit mode; saveDialog tests isEdit before using it.
	 */
	private ScheduleRecord mDefaultScheduleRecord;
	/**
	 * The mark for this lesson's date, discipline and type. It is null when there is none or when
	 * adding. The pickers change it in memory, and only setMark writes it.
	 */
	private Mark mEditableMark;
	private TextView mMarkText;
	private boolean isEdit;
	private MainTabletView mMainView;
	/**
	 * Registered with this dialog as its refresh listener, so the bell it creates comes back
	 * through refresh().
	 */
	private BellsScheduleAddPopup mPopup;
	private DisciplineEditDialog.Listener mDisciplineEditDialogListener;

	/**
	 * The listener and the record may be null. A null record switches the dialog into add mode.
	 */
	public ScheduleEditDialog(DiaryActivity activity, Schedule schedule,
			Calendar scheduleDate, ScheduleRecord scheduleRecord,
			Listener listener) {
		super(activity);
		mActivity = activity;
		mListener = listener;
		mDate = scheduleDate;
		mSchedule = schedule;
		mScheduleRecord = scheduleRecord;
		mMainView = (MainTabletView) mActivity.getMainView();
		mPopup = mMainView.getOptionView().getBellsScheduleView()
				.getBellsScheduleAddPopup();
		mPopup.setIResfreshListener(this);

		// Add mode: the -1 values and the null type are the "not chosen" markers that update() and
		// saveDialog test.
		if (mScheduleRecord == null) {
			isEdit = false;
			ScheduleRecordInfo info = new ScheduleRecordInfo();
			info.scheduleId = schedule.getObject().id;
			info.disciplineId = -1;
			info.type = null;
			info.lessonIndex = -1;
			info.lessonStart = new Time(0);
			info.lessonEnd = new Time(0);
			info.location = "";
			info.day = Day.get(scheduleDate);
			// The week of the schedule's cycle that the date falls in; update() and onCreate show
			// it 1-based.
			info.dayWeekNumber = schedule.getCycleWeekNumber(scheduleDate);
			info.start = scheduleDate;
			mScheduleRecord = ScheduleRecord.create(mActivity
					.getScheduleManager(), info);
		} else {
			isEdit = true;
			// Works on a clone so that setMarkDate does not move mDate to the lesson time.
			Calendar date = (Calendar) mDate.clone();

			setMarkDate(date);
			mEditableMark = mActivity.getScheduleManager().getMark(date,
					mScheduleRecord.getDiscipline()
							.getObject().id, mScheduleRecord.getType());
			// Copies only the fields the user can change, so the snapshot can be compared later
			// against the edited record.
			ScheduleRecordInfo rinfo = new ScheduleRecordInfo();
			rinfo.lessonStart = mScheduleRecord
					.getObject().lessonStart;
			rinfo.lessonEnd = mScheduleRecord.getObject().lessonEnd;
			rinfo.disciplineId = mScheduleRecord
					.getObject().disciplineId;
			rinfo.location = mScheduleRecord.getObject().location;
			rinfo.type = mScheduleRecord.getObject().type;
			mDefaultScheduleRecord = ScheduleRecord.create(mActivity
					.getScheduleManager(), rinfo);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schedule_edit_dialog);

		// The mark button is shown only in edit mode, so onMarkClick always runs with isEdit true.
		findViewById(R.id.schedule_edit_dialog_change_marktype)
				.setVisibility(isEdit ? View.VISIBLE : View.GONE);

		TextView dayView = (TextView) findViewById(R.id.schedule_edit_popup_day);
		dayView.setText(mActivity.getString(R.string.schedule_edit_dialog_day)
				+ ": "
				+ Day.get(mDate).toLongString(mActivity.getResources()));

		String scheduleNumber = "";
		// Shown only for multi-week schedules. For example, cycle week 1 is displayed as "(2 …)".
		if (mSchedule.getType() != ScheduleInfo.Type.OneWeek)
			scheduleNumber = "("
					+ (mSchedule.getCycleWeekNumber(mDate) + 1)
					+ " "
					+ mActivity
							.getString(R.string.schedule_edit_dialog_schedule_number)
					+ ")";
		((TextView) findViewById(R.id.schedule_edit_popup_schedule_number))
				.setText(scheduleNumber);

		TextView titleView = (TextView) findViewById(R.id.schedule_edit_dialog_title);
		// A record id of -1 means the record is not stored yet; the delete button below uses the
		// same test.
		if (mScheduleRecord.getObject().id == -1)
			titleView.setText(R.string.schedule_edit_dialog_title_add);
		else
			titleView.setText(R.string.schedule_edit_dialog_title_edit);

		mMarkText = ((TextView) findViewById(R.id.schedule_edit_popup_marktype));
		mMarkText.setText(mEditableMark == null ? mActivity
				.getString(R.string.schedule_edit_dialog_mark)
				: mEditableMark.getString(mActivity));

		findViewById(R.id.schedule_edit_dialog_delete).setVisibility(
				mScheduleRecord.getObject().id == -1 ? View.GONE
						: View.VISIBLE);

		findViewById(R.id.schedule_edit_dialog_change_marktype)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onMarkClick();
					}
				});

		findViewById(R.id.schedule_edit_dialog_change_index_and_time)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onIndexAndTimeClick();
					}
				});

		findViewById(R.id.schedule_edit_dialog_change_discipline)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onDisciplineClick();
					}
				});

		findViewById(R.id.schedule_edit_dialog_change_type)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onTypeClick();
					}
				});

		findViewById(R.id.schedule_edit_dialog_save).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveDialog();
					}
				});
		findViewById(R.id.schedule_edit_dialog_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancel();
					}
				});
		findViewById(R.id.schedule_edit_dialog_delete).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteDialog();
					}
				});

		// Fills the fields that depend on the record. The pickers call it again after each change.
		update();
	}

	@Override
	public void cancel() {
		// The pickers change mScheduleRecord in memory without saving it, so the record is
		// refreshed before the dialog closes.
		mScheduleRecord.refresh();
		super.cancel();
	}

	private void update() {
		TextView indexText = (TextView) findViewById(R.id.schedule_edit_popup_index);
		TextView timeText = (TextView) findViewById(R.id.schedule_edit_popup_time);
		String indexTitle = mActivity
				.getString(R.string.schedule_edit_dialog_index);
		// The lesson index is stored 0-based and shown 1-based; index 2 displays as "3".
		if (mScheduleRecord.getLessonIndex() != -1) {
			indexText.setText(indexTitle + ": "
					+ (mScheduleRecord.getLessonIndex() + 1));
			timeText.setText("(" + mScheduleRecord.getLessonTime() + ")");
		} else {
			indexText.setText(indexTitle);
			timeText.setText("");
		}

		TextView disciplineText = (TextView) findViewById(R.id.schedule_edit_popup_discipline);
		if (mScheduleRecord.getObject().disciplineId != -1)
			disciplineText.setText(mScheduleRecord.getDiscipline().getName());
		else
			disciplineText.setText(R.string.schedule_edit_dialog_discipline);

		// A null type means no type is chosen yet, so the field falls back to a placeholder label.
		ScheduleRecordType type = mScheduleRecord.getType();
		((TextView) findViewById(R.id.schedule_edit_popup_type))
				.setText(type != null ? type.toString(mActivity)
						: mActivity
								.getResources().getString(
										R.string.schedule_preference_lesson_type));

		((EditText) findViewById(R.id.schedule_edit_dialog_location))
				.setText(mScheduleRecord.getLocation());
		
		// Tells the app widget that the content may have changed.
		getContext().sendBroadcast(
				new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
	}

	/**
	 * Fills the two parallel lists with the bells that do not overlap any record already on this
	 * day. Each title has the form "n (time)", where n is the 1-based bell number; setBell parses
	 * that number back out. The method returns false when no bell is left.
	 */
	private boolean getFreeBells(ArrayList<String> mTitleBells,
			ArrayList<Bell> mBells) {
		List<Bell> mAllBells = mActivity.getScheduleManager().getBells();
		List<ScheduleRecord> rec = mActivity
				.getScheduleManager()
				.getScheduleRecords(mDate,
						mScheduleRecord.getObject().day);
		for (int i = 0; i < mAllBells.size(); i++) {
			Bell bell = mAllBells.get(i);
			String title = (i + 1) + " (" + bell.getLessonTime() + ")";
			mTitleBells.add(title);
			mBells.add(bell);
			for (int j = 0; j < rec.size(); j++) {
				ScheduleRecord r = rec.get(j);
				// A bell fits if it lies wholly before or wholly after a record. With a record at
				// 9:00–9:45, a bell at 9:45–10:30 passes the "after" test, but a bell at
				// 9:30–10:15 fails both tests and is removed.
				boolean correctBeforeBell = bell.getStart().getTime() <= r
						.getLessonStart().getTime()
						&& bell.getEnd().getTime() <= r.getLessonStart()
								.getTime();
				boolean correctAfterBell = bell.getStart().getTime() >= r
						.getLessonEnd().getTime()
						&& bell.getEnd().getTime() >= r.getLessonEnd()
								.getTime();
				if (!correctBeforeBell && !correctAfterBell) {
					// Titles are unique because they start with the bell number, so removing by
					// value removes the one just added.
					mTitleBells.remove(title);
					mBells.remove(bell);
					break;
				}
			}
		}
		if (mTitleBells.size() < 1)
			return false;

		return true;
	}

	/**
	 * Rebuilds the mark timestamp the same way the constructor does, then deletes the mark found
	 * for this discipline and type, if any.
	 */
	private void removeMarkIfMatch(Calendar c) {
		Calendar date = (Calendar) c.clone();
		setMarkDate(date);
		Mark mark = mMainView.getActivity()
				.getScheduleManager()
				.getMark(date,
						mScheduleRecord.getDiscipline()
								.getObject().id, mScheduleRecord.getType());
		if (mark != null)
			mark.delete();
	}

	/**
	 * Deletes the discipline's homeworks on the date only when the database reports no record of
	 * that discipline there for this cycle week.
	 */
	private void removeHomeworksIfNotLesson(Calendar date, int dayWeekNumber,
			Discipline discipline) {
		Database db = mActivity.getDatabase();
		if (!db.isScheduleRecord(mSchedule.getObject().id,
				dayWeekNumber, discipline.getObject().id,
				date))
			db.removeHomeworks(date, discipline);
	}

	/**
	 * Repeats the single-date check every cycle, from mDate up to and including the schedule end.
	 * For an open-ended schedule it stops at the discipline's last homework date, and when both
	 * are null it does nothing. In a two-week cycle the step is 7 × 2 = 14 days.
	 */
	private void removeHomeworksIfNotLesson(int dayWeekNumber,
			Discipline discipline) {
		Calendar to;
		if (mSchedule.getEnd() != null)
			to = mSchedule.getEnd();
		else
			to = mActivity.getDatabase().getLastHomeworkDate(discipline);

		if (to != null) {
			Calendar start = Calendar.getInstance(Locale.ENGLISH);
			start.setTimeInMillis(mDate.getTimeInMillis());
			int delta = Defines.DAYS_IN_WEEK * mSchedule.getWeeksPerCycle();
			while (start.before(to) || start.equals(to)) {
				removeHomeworksIfNotLesson(start, dayWeekNumber, discipline);
				start.add(Calendar.DAY_OF_YEAR, delta);
			}
		}
	}

	private void onIndexAndTimeClick() {
		// Keeps the typed location, because update() rewrites the location field from the record.
		saveAuditory();
		final ArrayList<String> mTitleBells = new ArrayList<String>();
		final ArrayList<Bell> mBells = new ArrayList<Bell>();

		getFreeBells(mTitleBells, mBells);
		String positive = mActivity.getResources().getString(
				R.string.schedule_edit_day_dialog_add_bell);
		// Item 0 is the "add bell" entry, so the bell items are offset by one and are read with
		// which - 1.
		String[] arr = new String[mTitleBells.size() + 1];
		arr[0] = positive;
		for (int i = 1; i < arr.length; i++)
			arr[i] = mTitleBells.get(i - 1);				

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.schedule_edit_dialog_index);
		builder.setItems(arr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					showBellsScheduleAddPopup();
				} else {
					setBell(mBells, mTitleBells, which);
					// Moves an existing mark to the new bell's start time, using the same GMT
					// calculation as setMarkDate, so that it still matches the lesson.
					if (mEditableMark != null) {
						Calendar date = (Calendar) mDate.clone();
						date.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));
						Utils.clearCalendarTime(date);
						Utils.setTime(date, mBells.get(which - 1).getStart()
								.getHour(), mBells.get(which - 1).getStart()
								.getMinute());
						mEditableMark.setDate(date);
					}
					dialog.cancel();
					mActivity.getMainView().removeDialogFromDismissSet((Dialog) dialog);
				}
			}

		});
		Dialog d = builder.create();		
		d.show();
		// Adds the picker to the main view's dismiss set; it is taken out again when an item is
		// picked.
		mActivity.getMainView().addDialogToDismissSet(d);
	}

	private void setBell(List<Bell> bells, List<String> titles, int which) {
		// The list has been filtered by getFreeBells, so list positions no longer match bell
		// numbers. The number is parsed from the title instead: "3 (…)" gives 3, which is stored
		// as index 2.
		Integer index = Integer.parseInt(titles.get(which - 1).split(" ")[0]);
		Bell bell = bells.get(which - 1);
		mScheduleRecord.setTime(index - 1, bell.getStart(), bell.getEnd());
		update();
	}

	private void onMarkClick() {
		saveAuditory();
		// The mark values depend on the mark-type preference and on the lesson type.
		Preferences preferences = new Preferences(getContext());
		final String marktype = preferences.getMarkType();
		final List<String> values = Utils.getMarkArray(MarkType
				.valueOf(marktype), mScheduleRecord.getType(), mActivity
				.getResources());
		String[] array = new String[values.size()];
		for (int i = 0; i < array.length; i++)
			array[i] = values.get(i);
		if (mScheduleRecord.getDiscipline() == null) {
			mActivity.showQuickMessage(R.string.mark_edit_dialog_error);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(R.string.mark_edit_dialog_type);
			builder.setItems(array, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MarkInfo info = new MarkInfo();
					// Reusing the existing mark's id makes the created Mark stand for the same
					// stored mark. Nothing is written here; setMark saves it on save.
					if (mEditableMark != null)
						info.id = mEditableMark.getObject().id;
					Calendar date = (Calendar) mDate.clone();
					setMarkDate(date);
					info.date = date;
					info.disciplineId = mScheduleRecord
							.getDiscipline().getObject().id;
					info.lesson_type = mScheduleRecord.getType();
					info.type = MarkType.valueOf(marktype);
					// Turns the chosen display value back into the numeric mark value.
					info.value = Utils.convertCharToInt(values.get(which),
							mActivity.getResources());

					mEditableMark = Mark.create(mActivity.getScheduleManager(),
							info);
					mMarkText
							.setText(mEditableMark != null ? mEditableMark.getString(mActivity) : mActivity.getString(R.string.schedule_edit_dialog_mark));
					dialog.cancel();
				}
			});
			builder.setPositiveButton(R.string.mark_edit_dialog_clear,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// clearMark only sets the value to -1, and setMark deletes a mark with
							// that value when the record is saved.
							clearMark();
						}
					});			
			builder.create().show();			
		}
	}

	/**
	 * The mark timestamp is the lesson's calendar day at its start hour and minute, in GMT. Every
	 * getMark lookup in this dialog relies on this exact value.
	 */
	private void setMarkDate(Calendar date) {
		date.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));
		Utils.clearCalendarTime(date);
		Utils.setTime(date, mScheduleRecord.getLessonStart().getHour(),
				mScheduleRecord.getLessonStart().getMinute());
	}

	private void onDisciplineClick() {
		saveAuditory();
		final List<Discipline> disciplines = mActivity.getScheduleManager()
				.getDisciplines();
		// Sorted, so that item i of the dialog maps to disciplines.get(i - 1).
		Collections.sort(disciplines, Discipline.getDisciplineComparator());
		String positive = mActivity.getResources().getString(
				R.string.dictionary_discipline_add_list);
		String[] arr = new String[disciplines.size() + 1];
		arr[0] = positive;
		for (int i = 1; i < arr.length; i++)
			arr[i] = disciplines.get(i - 1).getName();
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.schedule_edit_dialog_discipline);
		builder.setItems(arr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// Item 0 opens the new-discipline dialog. Its result is applied when that
					// dialog is dismissed.
					showDisciplineAddDialog();
				} else {
					mScheduleRecord.setDiscipline(disciplines.get(which - 1));
					if (mEditableMark != null) {
						mEditableMark.setDiscipline(disciplines.get(which - 1));
					}
					update();
					dialog.cancel();
					mActivity.getMainView().removeDialogFromDismissSet((Dialog) dialog);
				}
			}

		});
		Dialog d = builder.create();
		d.show();
		mActivity.getMainView().addDialogToDismissSet(d);
	}

	private void showDisciplineAddDialog() {	
		mDisciplineEditDialogListener = mMainView.getOptionView().getDisciplineView();
		final DisciplineEditDialog mDialog = new DisciplineEditDialog(mActivity,				
				mDisciplineEditDialogListener, null);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dlg) {
				// The discipline is null when the add dialog closed without creating one; the
				// record is then left unchanged.
				Discipline discipline = mDialog.getDiscipline();
				if (discipline != null) {
					mScheduleRecord.setDiscipline(discipline);
					update();
				}
			}
		});
		mDialog.showDialog();
		mActivity.getMainView().addDialogToDismissSet(mDialog);
	}

	private void showBellsScheduleAddPopup() {
		BellsScheduleView bells = mMainView.getOptionView()
				.getBellsScheduleView();
		// Appends a new bell after the last row of the bells adapter. The created bell comes back
		// through refresh().
		bells.addNewBell(bells.getBellsScheduleAdapter().getCount(),
				getCurrentFocus());
	}

	private void onTypeClick() {
		saveAuditory();
		final ArrayList<ScheduleRecordType> types = Utils
				.getLessonTypes(new Preferences(mActivity).getLessonType());
		String[] arr = new String[types.size()];
		for (int i = 0; i < arr.length; i++)
			arr[i] = types.get(i).toString(mActivity);
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.schedule_edit_dialog_type);
		builder.setItems(arr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mScheduleRecord.setType(types.get(which));
				// Keeps the mark's lesson type matching the record's, because marks are looked up
				// by type.
				if (mEditableMark != null)
					mEditableMark.setType(types.get(which));
				update();
				dialog.cancel();
				mActivity.getMainView().removeDialogFromDismissSet((Dialog) dialog);
			}
		});
		Dialog d = builder.create();
		d.show();
		mActivity.getMainView().addDialogToDismissSet(d);
	}

	private void clearMark() {
		if (mEditableMark != null) {
			mEditableMark.setValue(-1);
			mMarkText.setText(R.string.schedule_edit_dialog_mark);
		}
	}

	/**
	 * Writes the pending mark only when editing. A value of -1, set by clearMark, deletes the
	 * mark; any other value updates it.
	 */
	private void setMark(Mark mark) {
		if (isEdit && mark != null) {
			if (mark.getValue() == -1)
				mark.delete();
			else
				mark.update();
		}
	}

	private void saveRecordForDay() {
		setMark(mEditableMark);
		// A stored record is saved for mDate only. A new record is stored with an end seven days
		// after mDate, so it covers only this occurrence.
		if (mScheduleRecord.getObject().id != -1) {
			mScheduleRecord.saveToDay(mDate);
		} else {
			Calendar nextWeek = Calendar.getInstance(Locale.ENGLISH);
			nextWeek.setTimeInMillis(mDate.getTimeInMillis());
			nextWeek.add(Calendar.DATE, Defines.DAYS_IN_WEEK);

			mScheduleRecord.getObject().end = nextWeek;
			mScheduleRecord.update();
		}

		sendMessage(Result.Save);
	}

	private void saveDialog() {
		// Checks run in a fixed order, and only the first missing field is reported: bell, then
		// discipline, then type.
		if (mScheduleRecord.getLessonIndex() == -1) {
			mActivity.showQuickMessage(R.string.schedule_edit_dialog_error1);
		} else if (mScheduleRecord.getObject().disciplineId == -1) {
			mActivity.showQuickMessage(R.string.schedule_edit_dialog_error2);
		} else if (mScheduleRecord.getType() == null) {
			mActivity.showQuickMessage(R.string.schedule_edit_dialog_error3);
		} else {
			// Copies the location into the record before any of the save paths below run.
			mScheduleRecord.setLocation(((EditText) findViewById(R.id.schedule_edit_dialog_location)).getText().toString());
			
			// Exams and credits are always saved for this day only, without asking.
			if (mScheduleRecord.getType() == ScheduleRecordType.Exam
					|| mScheduleRecord.getType() == ScheduleRecordType.Credit) {
				saveRecordForDay();
				dismiss();
			} else {	
			
				// If an edited record is unchanged apart from possibly its mark, it is saved for
				// the day without asking.
				if (isEdit && mScheduleRecord.compare(mDefaultScheduleRecord)) {				
					saveRecordForDay();
					dismiss();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mActivity);
					builder.setTitle(R.string.schedule_edit_dialog_attention);
					builder
							.setMessage(R.string.schedule_edit_dialog_save_message);
					builder
							.setPositiveButton(
									R.string.schedule_edit_dialog_save_to_day,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// "Save to day" uses the same path as the cases above
											// that save without asking.
											saveRecordForDay();
										}
									});
					builder
							.setNegativeButton(
									R.string.schedule_edit_dialog_save_to_schedule,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// "Save to schedule" on a stored record splits it. The
											// edited values go to a copy that starts at mDate with
											// no end. The original is then refreshed and given an
											// end of mDate.
											setMark(mEditableMark);
											if (mScheduleRecord
													.getObject().id != -1) {
												mScheduleRecord
														.getObject().start = mDate;
												mScheduleRecord
														.getObject().end = null;

												mScheduleRecord
														.deleteLessonAfterThis();
												mScheduleRecord
														.copyScheduleRecordTo(
																mActivity
																		.getScheduleManager(),
																mSchedule,
																mDate)
														.update();
												mScheduleRecord.refresh();
												mScheduleRecord
														.getObject().end = mDate;
												mScheduleRecord.update();
											} else {
												mScheduleRecord
														.deleteLessonAfterThis();
												mScheduleRecord
														.getObject().end = null;
												mScheduleRecord
														.getObject().start = mDate;
												mScheduleRecord.update();
											}
											sendMessage(Result.Save);
										}
									});
					// Dismissing the prompt without choosing saves nothing, because this dialog
					// has already been closed by then.
					builder.setCancelable(true);

					Dialog d = builder.create();
					d.show();
					mActivity.getMainView().addDialogToDismissSet(d);
					// This dialog is taken out of the dismiss set and closed at once, so the
					// prompt's callbacks run after it has gone.
					mActivity.getMainView().removeDialogFromDismissSet(this);
					dismiss();
				}
			}
		}
	}

	private void deleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		// These values are read before the prompt, so the callbacks use the values the record held
		// before deletion, to clean up its homeworks.
		final Discipline discipline = mScheduleRecord.getDiscipline();
		final int dayWeekNumber = mScheduleRecord
				.getObject().dayWeekNumber;
		builder.setTitle(R.string.schedule_edit_dialog_attention);
		builder.setMessage(R.string.schedule_edit_dialog_delete_message);
		builder
				.setPositiveButton(
						R.string.schedule_edit_dialog_delete_from_day,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// "Delete from day" removes only this date's occurrence, then the
								// homework and mark that belong to it.
								mScheduleRecord.deleteFromDate(mSchedule,
										mDate);
								removeHomeworksIfNotLesson(mDate,
										dayWeekNumber, discipline);
								removeMarkIfMatch(mDate);
								sendMessage(Result.Delete);
							}
						});
		builder.setNegativeButton(
				R.string.schedule_edit_dialog_delete_from_schedule,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// "Delete from schedule" removes the record from mDate on, then clears
						// homeworks on every later cycle date where the discipline no longer has a
						// lesson.
						mScheduleRecord.deleteFrom(mDate);
						removeHomeworksIfNotLesson(dayWeekNumber, discipline);
						removeMarkIfMatch(mDate);
						sendMessage(Result.Delete);
					}
				});
		builder.setCancelable(true);

		Dialog d = builder.create();
		d.show();
		mActivity.getMainView().addDialogToDismissSet(d);
		dismiss();
		mActivity.getMainView().removeDialogFromDismissSet(this);
	}

	/**
	 * The listener may be null. The widget broadcast is sent in either case.
	 */
	private void sendMessage(Result result) {
		if (mListener != null)
			mListener.onPopupResult(this, result);
		
		getContext().sendBroadcast(
				new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
	}

	/**
	 * Called at the start of each picker, because update() reloads the location field from the
	 * record and would otherwise discard the typed text.
	 */
	private void saveAuditory() {
		String location = ((EditText) findViewById(R.id.schedule_edit_dialog_location))
				.getText().toString();
		mScheduleRecord.setLocation(location);
	}

	/**
	 * Callback from the bells popup. Unlike setBell, it uses the index the popup passes directly.
	 */
	@Override
	public void refresh(int index, Bell bell) {
		mScheduleRecord.setTime(index, bell.getStart(), bell.getEnd());
		update();
	}
}
