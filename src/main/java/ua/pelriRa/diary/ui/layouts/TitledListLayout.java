/*
 * Inflates a title strip above a list into itself and forwards horizontal flicks from FlingLayout
 * to an OnFlickListener. The three title views given to addSubChildTitleView are held until the
 * first measure in which the title strip has a positive width and height. At that point, once
 * only, they are wrapped in a row sized from that measured strip, and the row replaces the strip's
 * content. The list is reached only through setListAdapter and getListView.
 */
package ua.pelriRa.diary.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import ua.pelriRa.diary.R;

public class TitledListLayout extends FlingLayout {

	private final static String TAG = TitledListLayout.class.getSimpleName();
	private ViewGroup mTitleGroupView;
	private ListView mListView;
	private OnFlickListener mListener;
	private LayoutInflater mLayoutInflater;
	/**
	 * Starts at Integer.MIN_VALUE so the positive-size check in onMeasure fails until a real
	 * measure has happened.
	 */
	private int mTitleMeasuredHeight = Integer.MIN_VALUE;
	private int mTitleMeasuredWidth = Integer.MIN_VALUE;
	private View[] mSubChildViews;
	/**
	 * Set once the title row is built, so later measures never rebuild it.
	 */
	private boolean mAttach =  false;
	
	public TitledListLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context);
	}
	
	public TitledListLayout(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mLayoutInflater.inflate(R.layout.titled_list, this, true);
		mTitleGroupView = (ViewGroup)v.findViewById(R.id.title_horizontal_fading);
		mListView = (ListView) v.findViewById(R.id.lessons_list);
	}

	private void setTitleView(View view) {
		mTitleGroupView.removeAllViews();
		mTitleGroupView.addView(view);
	}
	
	public void setTitleBackground(int colorId) {
		mTitleGroupView.setBackgroundResource(colorId);
	}
	
	public void setTitleBackgroundColor(int color) {
		mTitleGroupView.setBackgroundColor(color);
	}
	public View getTitleAnchor() {
		return mTitleGroupView;
	}
	
	public void setOnFlickListener(OnFlickListener listener){
		mListener = listener;
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mTitleMeasuredHeight = mTitleGroupView.getMeasuredHeight();
		mTitleMeasuredWidth =  mTitleGroupView.getMeasuredWidth();
		if(mTitleMeasuredHeight > 0 && mTitleMeasuredWidth > 0 && !mAttach){
			mAttach = true;
			constructLayoutAndAddToTitle(mSubChildViews);
			// The row is added during this measure, so it is measured now; nothing else asks again.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	private ViewGroup constructLayoutAndAddToTitle(View[] subViews) {
		RelativeLayout errorWidgetLayout = new RelativeLayout(getContext());
		// The row is one and a half times the strip width at the strip's height. A 400-pixel strip
		// gives a 600-pixel row, and getNeededTitleSubChildView gives each of the three views 200
		// pixels.
		ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(computeChildWidthForTitleView(), mTitleMeasuredHeight);
		errorWidgetLayout.setLayoutParams(params1);
	
		RelativeLayout.LayoutParams params2 = 
				new RelativeLayout.LayoutParams(getNeededTitleSubChildView(), LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		errorWidgetLayout.addView(subViews[0], params2);
		
		RelativeLayout.LayoutParams params4 = 
				new RelativeLayout.LayoutParams(getNeededTitleSubChildView(), LayoutParams.WRAP_CONTENT);
		params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params4.addRule(RelativeLayout.CENTER_VERTICAL);
		// View 2 is added before view 1, and a ViewGroup draws in child order, so the centred view
		// is drawn over the side views if they overlap.
		errorWidgetLayout.addView(subViews[2], params4);
		
		RelativeLayout.LayoutParams params3 = 
				new RelativeLayout.LayoutParams(getNeededTitleSubChildView(), LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.CENTER_IN_PARENT);
		params3.addRule(RelativeLayout.CENTER_VERTICAL);
		errorWidgetLayout.addView(subViews[1], params3);
		
		setTitleView(errorWidgetLayout);
		return errorWidgetLayout;
	}
	
	public void addSubChildTitleView(View[] items) {
		// Exactly three views are required: index 0 goes left, 1 to the centre and 2 right.
		if(items.length != 3) {
			throw new IllegalStateException("need 3 items for build fading view");
		}
		mSubChildViews = items;
	}
	
	public int getNeededTitleSubChildView(){
		return mTitleGroupView.getMeasuredWidth() / 2;
	}
	
	public void setListAdapter(ListAdapter adapter){
		mListView.setAdapter(adapter);
	}
	
	public ListView getListView(){
		return mListView;
	}
	
	private int computeChildWidthForTitleView(){
		int myWidth = mTitleGroupView.getMeasuredWidth();
		return myWidth + myWidth / 2;
	}
	
	@Override
	protected void handleLeftRightFlick() {
		// A finger moving right reaches flickRight and a finger moving left reaches flickLeft;
		// with no listener set, the flick is dropped.
		if (mListener != null) {
			mListener.flickRight();
		}	
	}

	@Override
	protected void handleRightLeftFlick() {
		if (mListener != null) {
		
			mListener.flickLeft();
		}
	}
	
	public interface OnFlickListener {
		void flickRight();
		void flickLeft();
	}
}
