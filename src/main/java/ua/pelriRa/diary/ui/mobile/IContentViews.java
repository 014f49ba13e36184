/*
 * Contract each mobile screen handler meets so the main view can install its content, bottom panel
 * and title.
 */
package ua.pelriRa.diary.ui.mobile;

import android.content.res.Configuration;
import android.view.View;

public interface IContentViews {
	View getBottomView();
	View getContentView();
	View getCornerButton();
	CharSequence getTitleString();
	boolean isIndicatorBackHide();
	View getButtonAdd();
	void configChanged(Configuration newConfig);
	void onBack();
	void reinitContent();
}
