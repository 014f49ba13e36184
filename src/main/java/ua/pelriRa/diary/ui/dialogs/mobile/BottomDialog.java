package ua.pelriRa.diary.ui.dialogs.mobile;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog that sits at the bottom of the screen and takes its full width. Subclasses still request
 * window features and set their content themselves.
 */
public class BottomDialog extends Dialog {

	public BottomDialog(Context context) {
		super(context);
	}

	/**
	 * Runs after the content view is set. A floating window resets its size to wrap_content when
	 * its decor is built, so the width is set here rather than in the constructor.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
