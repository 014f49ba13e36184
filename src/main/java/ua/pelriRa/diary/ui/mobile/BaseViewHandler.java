/*
 * Base for the screen handlers of the mobile view manager: it keeps the manager's inflater and
 * context, and it looks up the shared title buttons in the main view on every call.
 */
package ua.pelriRa.diary.ui.mobile;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;

import ua.pelriRa.diary.R;

public abstract class BaseViewHandler implements View.OnClickListener, IContentViews {
	protected LayoutInflater mInflater;
	protected Context mContext;
	
	protected MobileViewManager mManager;
	protected View mBottomView;
	protected View mContentView;

	public BaseViewHandler(MobileViewManager manager) {
		mInflater = manager.getLayoutInflater();
		mContext = manager.getContext();
		mManager = manager;
		// init runs inside this constructor, before any subclass field initialiser or constructor
		// body, so init may rely only on the fields set above.
		init();
	}
	
	@Override
	public View getButtonAdd() {
		return mManager.getMainView().findViewById(R.id.add_id);
	}

	@Override
	public View getCornerButton() {
		return mManager.getMainView().findViewById(R.id.title_cornered_button);
	}

	@Override
	public void reinitContent() {
		// nothing
	}

	@Override
	public View getBottomView() {
		return mBottomView;
	}

	@Override
	public View getContentView() {
		return mContentView;
	}

	@Override
	public void configChanged(Configuration config) {
		// nothing
	}
	
	protected abstract void init();

}
