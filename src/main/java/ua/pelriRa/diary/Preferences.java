/*
 * Typed wrapper over the app's default SharedPreferences. It holds personal details, schedule and
 * lesson settings, task display options and advertising state. Each setter writes one key and
 * commits it synchronously. Each getter returns the stored value or a default, and some defaults
 * are localized strings loaded once in the constructor. Enums are stored by name or as integers
 * and converted back on read, so renaming an enum constant stops older saved names from converting
 * back.
 */
package ua.pelriRa.diary;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

import ua.pelriRa.diary.core.types.MarkType;
import ua.pelriRa.diary.core.types.ScheduleInfo.Type;
import ua.pelriRa.diary.core.types.ScheduleRecordType;
import ua.pelriRa.diary.core.types.StudentType;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Defines;

public class Preferences {
	public enum SavedStateScheduleLessonView {
		DAY,
		WEEK
	}
	private SharedPreferences mPreferences;
	private String mDefaultStringName;
	private String mDefaultStringSurname;
	private String mDefaultStringCourse;
	private String mDefaultStringEstablishment;
	private String mDefaultString;
	/**
	 * Kept because getBooksDirectory needs a context to check whether the books database exists.
	 */
	private Context mContext;
		
	public Preferences(Context context) {
		mContext = context;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		mDefaultStringName = context.getString(R.string.personal_preference_name);
		mDefaultStringSurname = context.getString(R.string.personal_preference_surname);
		mDefaultStringCourse = context.getString(R.string.personal_preference_group);
		mDefaultStringEstablishment = context.getString(R.string.personal_preference_school);
		mDefaultString = context.getString(R.string.preferences_default);
	}
	
	public String getDefaultStringName(){
		return mDefaultStringName;
	}
	
	public String getDefaultStringSurname(){
		return mDefaultStringSurname;
	}
	
	public String getDefaultStringCourse(){
		return mDefaultStringCourse;
	}
	
	public String getDefaultStringEstablishment(){
		return mDefaultStringEstablishment;
	}
	
	public String getDefaultString(){
		return mDefaultString;
	}
	
	public boolean getFirstStart() {
		// Stays true until setFirstStart(false) has been saved.
		return mPreferences.getBoolean("first", true); 
	}
	
	public void setFirstStart(boolean first) {
		Editor editor = mPreferences.edit();
		editor.putBoolean("first", first);
		editor.commit();
	}
	
	public long getLastAdvertisingTime() {
		// A value of 0 means no advertising time has been saved.
		return mPreferences.getLong("time", 0); 
	}
	
	public void setLastAdvertisingTime(long time) {
		Editor editor = mPreferences.edit();
		editor.putLong("time", time);
		editor.commit();
	}
	
	public String getAdvertising() {
		return mPreferences.getString("advertising", ""); 
	}
	
	public void setAdvertising(String jsonObj) {
		Editor editor = mPreferences.edit();
		editor.putString("advertising", jsonObj);
		editor.commit();
	}
	
	public int getLastAdvertisingIndex() {
		return mPreferences.getInt("index", 0); 
	}
	
	public void setLastAdvertisingIndex(int index) {
		Editor editor = mPreferences.edit();
		editor.putInt("index", index);
		editor.commit();
	}
	
	public String getName() {
		return mPreferences.getString("name", mDefaultStringName); 
	}
	
	public void setName(String name) {
		Editor editor = mPreferences.edit();
		// An empty name removes the key, so getName falls back to the localized default instead of
		// returning an empty string. Surname, school and group follow the same rule. The argument
		// must be non-null.
		if (name.equalsIgnoreCase("")){
			editor.remove("name");			
		}else{
			editor.putString("name", name);			
		}
		editor.commit();
	}

	public String getSurname() {
		return mPreferences.getString("surname", mDefaultStringSurname); 
	}
	
	public void setSurname(String surname) {
		Editor editor = mPreferences.edit();
		if (surname.equalsIgnoreCase("")){
			editor.remove("surname");			
		}else{
			editor.putString("surname", surname);			
		}
		editor.commit();
	}
	
	public StudentType getStudentType() {
		// Stored as the enum name. A stored string that matches no constant makes valueOf throw
		// IllegalArgumentException.
		return StudentType.valueOf(mPreferences.getString("student_type", StudentType.Schoolchild.name())); 
	}
	
	public void setStudentType(StudentType studentType) {
		Editor editor = mPreferences.edit();
		editor.putString("student_type", studentType.name());
		editor.commit();
	}
	
	public String getSchool() {
		return mPreferences.getString("school", mDefaultStringEstablishment); 
	}
	
	public void setSchool(String name) {
		Editor editor = mPreferences.edit();
		if (name.equalsIgnoreCase("")){
			editor.remove("school");			
		}else{
			editor.putString("school", name);			
		}
		editor.commit();
	}
	
	public String getGroup() {
		return mPreferences.getString("group", mDefaultStringCourse); 
	}
	
	public void setGroup(String group) {
		Editor editor = mPreferences.edit();
		if (group.equalsIgnoreCase("")){
			editor.remove("group");			
		}else{
			editor.putString("group", group);			
		}
		editor.commit();
	}
	
	public Type getScheduleType() {
		return Type.valueOf(mPreferences.getString("schedule_type", Type.OneWeek.name())); 
	}
	
	public void setScheduleType(Type type) {
		Editor editor = mPreferences.edit();
		editor.putString("schedule_type", type.name());
		editor.commit();
	}
	
	public String getLessonType() {
		// The default lists all nine record types in this order, separated by single spaces.
		String names = ScheduleRecordType.Lesson.name() + " " +			
				ScheduleRecordType.Lection.name() + " " +			
				ScheduleRecordType.Practice.name() + " " +
				ScheduleRecordType.Seminar.name() + " " +
				ScheduleRecordType.Laboratory.name() + " " +
				ScheduleRecordType.Consulting.name() + " " +
				ScheduleRecordType.Control.name() + " " +
				ScheduleRecordType.Exam.name() + " " +
				ScheduleRecordType.Credit.name();
		return mPreferences.getString("lesson_type", names);
	}
	
	public void setLessonType(String names) {
		Editor editor = mPreferences.edit();
		editor.putString("lesson_type", names);
		editor.commit();
	}
	
	public void setMarkType(String type){
		Editor editor = mPreferences.edit();
		editor.putString("mark_type", type);
		editor.commit();
	}
	
	public String getMarkType(){
		String type = MarkType.Tvelve.name();
		// The mark type is kept as a plain string, with the name of Tvelve as the default. Unlike
		// the student type, it is not converted to an enum here.
		return mPreferences.getString("mark_type", type);
	}
	
	public Day getStartDay() {
		// The start day is stored as the integer from Day.get(). The default passed to Day.get
		// when nothing is saved is 2.
		return Day.get(mPreferences.getInt("start_day", 2));
	}
	
	public void setStartDay(Day startDay) {
		Editor editor = mPreferences.edit();
		editor.putInt("start_day", startDay.get());
		editor.commit();
	}

	public int getWorkingDays() {
		return mPreferences.getInt("days", 126);
	}
	
	public void setWorkingDays(int days) {
		Editor editor = mPreferences.edit();
		editor.putInt("days", days);
		editor.commit();
	}
	
	public void setMaximumLessons(int count) {
		Editor editor = mPreferences.edit();
		editor.putInt("lessons_count", count);
		editor.commit();
	}
	
	public int getMaximumLessons() {
		return mPreferences.getInt("lessons_count", Defines.DEFAULT_LESSONS_COUNT);
	}
	
	public String getBooksDirectory() {
		File file = Environment.getExternalStorageDirectory();
		BooksManager manager = new BooksManager(mContext);
		// Any saved value is returned first. Otherwise the default is the Books folder under
		// external storage when the books database exists, and the storage root otherwise. A new
		// BooksManager is built on each call.
		return mPreferences.getString("books_directory", file + (manager.isBookDBExist() ? "/Books" : ""));
	}
	
	public void setBooksDirectory(String BooksDirectory) {
		Editor editor = mPreferences.edit();
		editor.putString("books_directory", BooksDirectory);
		editor.commit();
	}
	
	public void hideTaskDone(boolean value) {
		Editor editor = mPreferences.edit();
		editor.putBoolean("hide_task_done", value);
		editor.commit();		
	}
	
	public boolean isDoneTaskHide(){
		return mPreferences.getBoolean("hide_task_done", Defines.HIDE_TASK_DONE);
	}
	
	public void saveStateScheduleLessonView(SavedStateScheduleLessonView typeView) {
		Editor editor = mPreferences.edit();
		// DAY is saved as 0 and any other value as 1. Reading maps 0 back to DAY and anything else
		// to WEEK, so a missing key means DAY.
		editor.putInt("state_lesson_view", typeView == SavedStateScheduleLessonView.DAY ? 0 : 1);
		editor.commit();
	}
	
	public SavedStateScheduleLessonView getStateScheduleLessonView() {
		int stateIndex = mPreferences.getInt("state_lesson_view", 0);
		return stateIndex == 0 ? SavedStateScheduleLessonView.DAY : SavedStateScheduleLessonView.WEEK;
	}
	
	public boolean showHoneyCombAppwidgetInstallDialog() {
		// Stored under show_scroll_appwidget_dialog. It defaults to true, so the dialog keeps
		// being offered until false is saved.
		return mPreferences.getBoolean("show_scroll_appwidget_dialog", true);
	}
	
	public void setShowHoneyCombAppwidgetInstallDialog(boolean value) {
		Editor editor = mPreferences.edit();
		editor.putBoolean("show_scroll_appwidget_dialog", value);
		editor.commit();
	}
}
