/*
 * Base for anchored popup menus. The constructor inflates a layout, measures its natural size and
 * fixes the window to that size. show places the popup under an anchor view, and handleResult
 * closes it and reports a result code, with that anchor, to a Listener. Subclasses wire their
 * buttons to handleResult.
 */
package ua.pelriRa.diary.ui.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public abstract class BasePopupView extends PopupWindow {
	public static final int RESULT_CANCEL = 0;

	protected Context mContext;	
	protected Listener mListener;
	public View mAnchor;
	
	/**
	 * Natural width of the content from the unconstrained measure; show never makes the popup
	 * narrower than this.
	 */
	protected int mSmallWidth;
	
	protected Object mTag;
	

	protected BasePopupView(Context context, int contentViewId, Listener listener) {
		super(context);
		mContext = context;
		mListener = listener;		
		
		View contentView = LayoutInflater.from(context).inflate(contentViewId, null);
		// UNSPECIFIED lets the layout report its own preferred size, and that size becomes the
		// window size.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		contentView.measure(widthMeasureSpec, heightMeasureSpec);
		
		mSmallWidth = contentView.getMeasuredWidth();
		setWidth(mSmallWidth);		
		setHeight(contentView.getMeasuredHeight());
		
		setContentView(contentView);
	    setClippingEnabled(true);
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(false);
		
		setBackgroundDrawable(new BitmapDrawable());
	}
	
	public void show(View anchor) {
	    dismiss();
	    
	    mAnchor = anchor;
		int anchorWidth = anchor.getWidth();
		if (anchorWidth > mSmallWidth) {
			setWidth(anchorWidth);			
		} else {
			setWidth(mSmallWidth);			
		}
		
		// Centres the popup on the anchor: a 300 px anchor with a 200 px popup gives an x offset
		// of 50, and a 100 px anchor with the same popup gives -50.
		showAsDropDown(anchor, (anchor.getWidth() - getWidth()) / 2, 0);		
	}
	
	public void setTag(Object tag) {
	    mTag = tag;
	}
	
	public Object getTag() {
	    return mTag;
	}
	
	protected void handleResult(int result) {
		dismiss();		
		
		if (mListener != null) {
			mListener.onPopupClosed(mAnchor, result);
		}
	}
    
    public View getAnchor() {
        return mAnchor;
    }

	public static interface Listener {
		void onPopupClosed(View anchor, int result);
	}
}
