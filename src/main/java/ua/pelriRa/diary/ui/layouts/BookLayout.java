/*
 * Lays out its children in two equal-width columns with a divider between them, filling the left
 * column from top to bottom first and then the right one, and draws a highlight behind one chosen
 * ScheduleDayView. onMeasure measures each child at column width and takes the tallest height as
 * the height of every row. It also saves the exact child specs and the column offsets, which
 * onLayout reuses, so onLayout depends on onMeasure having run first.
 */
package ua.pelriRa.diary.ui.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.ui.ScheduleDayView;

public class BookLayout extends LinearLayout {
	
	private int mFormat;
	private int mLeft1;
	private int mLeft2;
	private int mItemHeight;
	private int mHeightMeasureSpec;
	private int mWidthMeasureSpec;
	private int mSelectionPaddingsH;
	private int mSelectionPaddingsV;
	private Drawable mSelectImage;
	
	private ScheduleDayView mSelectedView;
	
	public BookLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemHeight = 0;
		mSelectionPaddingsH = 0;
		mSelectionPaddingsV = 0;
		setWillNotDraw(false);
		mSelectImage = getResources().getDrawable(R.drawable.select_setting);
		mSelectionPaddingsH = getResources().getDimensionPixelSize(R.dimen.scheduleview_selection_paddings_h);
		mSelectionPaddingsV = getResources().getDimensionPixelSize(R.dimen.scheduleview_selection_paddings_v);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				
		int dividerWidth = getResources().getDimensionPixelSize(R.dimen.scheduleview_divider_width);
		// The width left after the divider is split evenly. For example, a measured width of 500
		// and a divider of 20 give columns of 240, and mLeft2 becomes 260.
		int itemwidth = (getMeasuredWidth() - dividerWidth) / 2;
		
		mLeft1 = 0;	

		mLeft2 = itemwidth + dividerWidth;
		mItemHeight = 0;
		
		int widthSpec = MeasureSpec.makeMeasureSpec(itemwidth, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			child.measure(widthSpec, heightSpec);
			mItemHeight = Math.max(mItemHeight, child.getMeasuredHeight());
		}
		
		heightSpec = MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY);
		mWidthMeasureSpec = widthSpec;
		mHeightMeasureSpec = heightSpec;
		getDaysFormat();
		setMeasuredDimension(itemwidth * 2 + dividerWidth + getPaddingLeft() + getPaddingRight(), mItemHeight * mFormat + getPaddingTop() + getPaddingBottom());
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		getDaysFormat();	
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			child.measure(mWidthMeasureSpec, mHeightMeasureSpec);
			// Index divided by rows per column picks the column, and the remainder picks the row.
			// With 5 children mFormat is 3, so children 0–2 fill rows 0–2 on the left and children
			// 3–4 fill rows 0–1 on the right.
			int left = (i / mFormat == 0 ? mLeft1 : mLeft2) + getPaddingLeft();
			int top = i % mFormat * mItemHeight + getPaddingTop();
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			
		}
		
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		// Drawn before super.dispatchDraw so the highlight sits beneath the children.
		if (mSelectedView != null) {
			int left = mSelectedView.getLeft() + mSelectedView.getPaddingLeft() - mSelectionPaddingsH / 2;
			int top = mSelectedView.getTop() + mSelectedView.getPaddingTop() - mSelectionPaddingsV / 2;
			int[] titleWidth = mSelectedView.getTitleSize();
			canvas.save();

			// The highlight starts half the horizontal padding left of the selected view's content
			// and one and a half vertical paddings above it. Its width is the first getTitleSize
			// value plus the horizontal padding, and its height is the second value.
			canvas.translate(left, top - mSelectionPaddingsV);			
			mSelectImage.setBounds(0, 0, titleWidth[0] + mSelectionPaddingsH, titleWidth[1]);
			mSelectImage.draw(canvas);
			canvas.restore();
			
		}
		
		super.dispatchDraw(canvas);
		
	}
	
	/**
	 * Only stores the view; dispatchDraw reads it, and null removes the highlight.
	 */
	public void setSelect(ScheduleDayView view) {
		mSelectedView = view;  
	}
	
	private void getDaysFormat() {
		// Rounds half the child count up: 4 children give 2, 5 give 3 and none gives 0.
		int flag = getChildCount() % 2 == 0 ? 0 : 1;
		mFormat = getChildCount() / 2 + flag;
	}
}
