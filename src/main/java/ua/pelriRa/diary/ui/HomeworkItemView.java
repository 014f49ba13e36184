package ua.pelriRa.diary.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import ua.pelriRa.diary.BooksManager;
import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Homework;
import ua.pelriRa.diary.core.types.HomeworkInfo;
import ua.pelriRa.diary.utils.Day;
import ua.pelriRa.diary.utils.Utils;

/**
 * One row showing a Homework: a check box for its state, priority markers, book and photo icons,
 * and a stroke drawn over the row once the homework is Done.
 */
public class HomeworkItemView extends LinearLayout implements CompoundButton.OnCheckedChangeListener, View.OnTouchListener {

	private DiaryActivity mActivity;
	private Homework mHomework;
	private boolean isStrokeEnabledWhenChecked = true;
	private boolean mShowDate = false;
	private OnClickListener mListener;
	private Drawable mPressed;
	private Drawable mUnPressed;
	private ImageView mPhotoImage;

	public HomeworkItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// This reads mHomework, so setHomework must be called before the view is first drawn.
		if (mHomework.getState() == HomeworkInfo.State.Done && isStrokeEnabledWhenChecked) {
			
			int xPaddings = getPaddingLeft() + findViewById(R.id.homework_item_comments).getPaddingLeft()
					+ findViewById(R.id.homework_item_layout_of_text_content).getPaddingLeft();
			int yPaddings = getPaddingTop() + findViewById(R.id.homework_item_comments).getPaddingTop()
					+ findViewById(R.id.homework_item_layout_of_text_content).getPaddingTop();
			
			//When the book is specified we need to calculate Y position of icon.
			Drawable mImage = getResources().getDrawable(R.drawable.stroke);
			mImage.setBounds(0, 0, mImage.getIntrinsicWidth(), mImage.getIntrinsicHeight());
			
			int xOffset = xPaddings + findViewById(R.id.homework_item_book_image).getWidth();
			// With a book, the stroke is centred on the book image's height; for example, an 80 px
			// image and a 20 px stroke give 40 - 10 = 30. Without a book, it uses the summed top
			// paddings.
			int yPosition = mHomework.getBook(new BooksManager(mActivity)) != null ? findViewById(R.id.homework_item_book_image).getHeight() / 2 - mImage.getIntrinsicHeight() / 2 : yPaddings;
			
			// The save and restore pair keeps the translation from shifting anything drawn later
			// on this canvas.
			canvas.save();
			
			canvas.translate(xOffset,
						     yPosition);
			mImage.draw(canvas);
			
			canvas.restore();
		}
	}

	/**
	 * Instantiates a new {@link HomeworkItemView} using specified {@link DiaryActivity} and
	 * listener, without displaying the date.
	 * 
	 * The listener is called when the user changes the completion state of the homework.
	 * 
	 * @param activity
	 *            - The {@link DiaryActivity} where created {@link HomeworkItemView}
	 *            displays.
	 * @param listener
	 *            - Listener called when user changes the completion state.
	 * 
	 * 
	 * @return Instance of {@link HomeworkItemView} has been created.
	 * 
	 */
	public static HomeworkItemView create(DiaryActivity activity, OnClickListener listener) {
		return create(activity, false, listener);
	}	
	
	public void setListener(OnClickListener listener){
		mListener = listener;
	}
	
	/**
	 * Instantiates a new {@link HomeworkItemView} using specified {@link DiaryActivity} and 
	 * listener.
	 * 
	 * The listener is called when the user changes the completion state of the homework.
	 * 
	 * @param activity - The {@link DiaryActivity} where created {@link HomeworkItemView} displays.
	 * @param showDate - True for display date of task; false otherwise.
	 * @param listener - Listener called when user changes the completion state.
	 * 
	 * 
	 * @return Instance of {@link HomeworkItemView} has been created.
	 * 
	 */
	public static HomeworkItemView create(DiaryActivity activity, boolean showDate, OnClickListener listener) {
		// The root of the homework_item layout must be a HomeworkItemView or this cast fails.
		// mActivity is set here because update() and onDraw() build a BooksManager from it.
		final HomeworkItemView view = (HomeworkItemView) activity.getLayoutInflater().inflate(R.layout.homework_item, null);
		view.mActivity = activity;
		view.mShowDate = showDate;
		view.mListener = listener;
		return view;
	}
	
	/**
	 * Initializes {@link HomeworkItemView} using specified activity
	 * 
	 * @param activity
	 *            Controlling Activity
	 */
	public void initialize(DiaryActivity activity){
		mActivity = activity;
	}
	/**
	 * Updates current view with homework data. Taking data from dependent Data
	 * Object.
	 */
	public void update() {
		if (mHomework == null)
			return;
		mHomework.refresh();
		// If refresh leaves no backing object, the method returns and the view keeps whatever it
		// showed before.
		if (mHomework.getObject() == null)
			return;

		final BooksManager.Book book = mHomework.getBook(new BooksManager(mActivity));

		//Marking for convenience.
		final boolean isDone = (mHomework.getState() == HomeworkInfo.State.Done);
		
		//Book image render;
		final ImageView imageView = (ImageView) findViewById(R.id.homework_item_book_image);
		if (book != null) {
			// A book without its own cover falls back to the bundled default cover.
			imageView.setImageBitmap((book.getCover() != null ? book.getCover() : BitmapFactory.decodeResource(getResources(), R.drawable.book_default_cover)));
			imageView.setVisibility(View.VISIBLE);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openBook();
				}
			});
		} else
			imageView.setVisibility(View.GONE);
		
		mPressed = mActivity.getResources().getDrawable(R.drawable.task_file_pressed);
		mUnPressed =  mActivity.getResources().getDrawable(R.drawable.task_file);
		mPhotoImage = (ImageView)findViewById(R.id.homework_photo_item);
		if (!TextUtils.isEmpty(mHomework.getPhotoPath())){
			// The photo icon gets touch handling only when a photo path exists; otherwise it is
			// hidden.
			mPhotoImage.setOnTouchListener(this);
			mPhotoImage.setVisibility(View.VISIBLE);
		}else{
			mPhotoImage.setVisibility(View.GONE);
		}
		
		// Visible/Hide Red, Gray priority marker.
		final ImageView priority_red = (ImageView) findViewById(R.id.homework_item_priority_red);
		final ImageView priority_gray = (ImageView) findViewById(R.id.homework_item_priority_gray);
		switch (mHomework.getPriority()) {
		// A High priority row shows red while the homework is InProgress and gray in any other
		// state. Normal hides both markers, and any other priority leaves them as the layout set
		// them.
		case High:
			final boolean isInProgress = (mHomework.getState() == HomeworkInfo.State.InProgress);
			priority_red.setVisibility(isInProgress ? View.VISIBLE : View.INVISIBLE);
			priority_gray.setVisibility(isInProgress ? View.INVISIBLE : View.VISIBLE);
			break;
		case Normal:
			priority_red.setVisibility(View.INVISIBLE);
			priority_gray.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}

		// Установка флажка на чекбоксе, зависит от статуса.
		// Назначаем обработчик события onCheckedChaged, с помощью реализации
		// OnCheckedChangeListener.
		final CheckBox priority_check = (CheckBox) findViewById(R.id.homework_item_priority_check);
		// The listener is detached while the box is set, so a reused row fires nothing for the
		// homework it now shows. When update runs from onCheckedChanged, isDone already matches the
		// box.
		priority_check.setOnCheckedChangeListener(null);
		priority_check.setChecked(isDone);
		priority_check.setOnCheckedChangeListener(this);

		// Комментарий к домашней работе, задается комментарий к ДЗ.
		final TextView comments = (TextView) findViewById(R.id.homework_item_comments);
		comments.setText(mHomework.getComments());

		// Дисциплина для домашней работы, устанавливается имя дисциплины.
		final TextView discipline = (TextView) findViewById(R.id.homework_item_discipline);
		discipline.setText(mHomework.getDiscipline().getName());
		
		if (mShowDate){
			Calendar date = mHomework.getDate();
			// The text is the day of the month, a space, then Day's long string for that date.
			String dateAsString = String.format("%d %s", date.get(Calendar.DAY_OF_MONTH) ,Day.get(date).toLongString(getResources()));
			((TextView)findViewById(R.id.homework_item_date)).setText(dateAsString);
		}

	}

	/**
	 * Sets the homework info to the {@link HomeworkItemView}
	 * @param homework - The homework info.
	 */
	public void setHomework(Homework homework){
		mHomework = homework;
		update();
	}
	
	/**
	 * Specifies whether the stroke is drawn over the homework when its checkbox is checked.
	 */
	public void isStrokeEnabledWhenChecked(boolean isEnabled){
		isStrokeEnabledWhenChecked = isEnabled;
	}
	
	
	
	/**
	 * Calls when user checked the check box. When the check box is checked,
	 * the homework changes its state to the completed. By clicking on
	 * the box again the status changes back to incomplete.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		if (this.mHomework != null){			
			//Update status.
			//Note that, if isChecked = true then Done else InProgress.
			mHomework.setState(isChecked ? HomeworkInfo.State.Done : HomeworkInfo.State.InProgress);
			//Save the new state.
			mHomework.update();
			//And visualize.
			setHomework(mHomework);
			
			if (mListener != null)
				mListener.onClick(this);
		}
	}
	
	public void openPhoto(){
		Utils.openFile(mHomework.getPhotoPath(), R.string.homework_photo_is_not_exists, mActivity);
	}
	
	public void openBook(){
		Utils.openFile(mHomework.getBook(new BooksManager(mActivity)).getAbsolutePath(), R.string.homework_book_is_not_exists, mActivity);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId()== R.id.homework_photo_item){
			// The photo opens only on ACTION_UP. ACTION_CANCEL restores the icon without opening
			// it.
			switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				mPhotoImage.setImageDrawable(mPressed);
				break;
			case MotionEvent.ACTION_CANCEL:
				mPhotoImage.setImageDrawable(mUnPressed);
				break;
			case  MotionEvent.ACTION_UP:
				mPhotoImage.setImageDrawable(mUnPressed);
				openPhoto();
				break;
			}
		}
		// Every touch on a view using this listener is consumed, so the photo icon receives the
		// whole gesture through to ACTION_UP.
		return true;
	}
	
	
}
