/*
 * Detects horizontal flicks over the layout and its children and reports them to subclasses
 * through handleLeftRightFlick and handleRightLeftFlick. Each event reaches the same down/move/up
 * handlers both from dispatchTouchEvent and from onTouch, since the layout is its own touch
 * listener; mIsFlicked limits a gesture to one callback. The static handled flag is shared by
 * every instance, so after a down on a visible BookShelfView only a BookShelfView intercepts and
 * acts on the fling.
 */
package ua.pelriRa.diary.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import ua.pelriRa.diary.ui.BookShelfView;
import ua.pelriRa.diary.utils.Defines;

public abstract class FlingLayout extends LinearLayout implements View.OnTouchListener {

public enum State {
	None, Fling, Skip;
}

private State mState = State.None;
private boolean mIsIntercepted = true;
private boolean mIsFlicked = false;
private float mXPointer = 0;
private float mYPointer = 0;
/**
 * Static: the latest ACTION_DOWN processed by any instance overwrites it.
 */
public static boolean handled = false;

public FlingLayout(Context context) {
    super(context);
    super.setOnTouchListener(this);
}

public FlingLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    super.setOnTouchListener(this);
}

@Override
public boolean onInterceptTouchEvent(MotionEvent ev) {
	// Down is never intercepted. Move and up are taken from children only when a fling was marked
	// for interception while handled is set; any other action returns mIsIntercepted.
	switch(ev.getAction()) {
	case MotionEvent.ACTION_DOWN: {
		return false;
	}
	case MotionEvent.ACTION_MOVE: {
		if (mIsIntercepted && handled) {
			return true;
		} else {
			return false;
		}
	}
	case MotionEvent.ACTION_UP: {
		if (mIsIntercepted && handled) {
			return true;
		} else {
			return false;
		}				
	}		
	}
	return mIsIntercepted;
}

@Override
public boolean dispatchTouchEvent(MotionEvent event) {
	switch(event.getAction()) {
	case MotionEvent.ACTION_DOWN: {
		hanleActionDown(event);
		break;
	}
	case MotionEvent.ACTION_MOVE: {
		hanleActionMove(event);
		break;
	}
	case MotionEvent.ACTION_UP: {
		handleActionUp(event);
	}		
	}
	return super.dispatchTouchEvent(event);
}

@Override
public boolean onTouch(View v, MotionEvent event) {
	switch(event.getAction()) {
	case MotionEvent.ACTION_DOWN: {
		hanleActionDown(event);
		break;
	}
	case MotionEvent.ACTION_UP: {
		handleActionUp(event);
		break;
	}
	case MotionEvent.ACTION_MOVE: {
		hanleActionMove(event);
		break;
	}
	}
	return true;
}

private void hanleActionDown(MotionEvent event) {
	mXPointer = event.getX();
	mYPointer = event.getY();
	mState = State.None;
	mIsFlicked = false;
	mIsIntercepted = false;
	handled = this instanceof BookShelfView && getVisibility() == View.VISIBLE ? true : false;
}

private void hanleActionMove(MotionEvent event) {
	if (mState == State.None) {
		// A move whose vertical distance from the down point exceeds MOTION_MISTAKE is not taken
		// as a fling, even if it also moved far horizontally.
		if (Math.abs(mYPointer - event.getY()) > Defines.MOTION_MISTAKE) {
			mIsIntercepted = false;
		} else if (Math.abs(mXPointer - event.getX()) > Defines.FLICK_MOTION) {
			mState = State.Fling;
			if (handled && this instanceof BookShelfView) {
				mIsIntercepted = true;
			}
		}
	}
}

private void handleActionUp(MotionEvent event) {
	switch(mState) {
	case Fling: {
		if (!mIsFlicked) {
	    	// Direction comes from start x versus end x: a finger moving right calls
	    	// handleLeftRightFlick, a finger moving left calls handleRightLeftFlick, and equal x
	    	// calls neither.
	    	if (mXPointer < event.getX()) {
	          	if (handled && this instanceof BookShelfView) {
	                 handleLeftRightFlick();
	             } else if (!handled) {
	        	   handleLeftRightFlick();
	             }
	        }
	        
	        if (mXPointer > event.getX()) {
	            if (handled && this instanceof BookShelfView) {
	           	 	handleRightLeftFlick();
	            }
	            else if (!handled) {
	                handleRightLeftFlick();
	            }
	        }
		    mIsFlicked = true;
		}
		break;
		}
	case None: {
		mIsIntercepted = false;
		break;		
		}
		}
}

protected abstract void handleLeftRightFlick();
protected abstract void handleRightLeftFlick();

}
