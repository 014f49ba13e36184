package ua.pelriRa.diary.ui.controls;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class SingleDialog extends Dialog
{
	/**
	 * Static, so the flag is shared by every SingleDialog instance, not kept per dialog.
	 */
	private static boolean isShow = false;

	public SingleDialog(Context context)
	{
		super(context);
	}

	@Override
	public void show()
	{
		if (isShow)
		{
			super.cancel();
			// cancel() runs the overridden dismiss(), which clears the flag held for the shown dialog
			isShow = true;
		}
		else
		{
			isShow = true;

			super.show();

			View view = getWindow().getDecorView();
			WindowManager wm = getWindow().getWindowManager();
			Display display = wm.getDefaultDisplay();
			// On displays 600 px tall or less, vertical decor padding is removed to gain room.
			if (display.getHeight() <= 600)
			{
				view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);
				view.invalidate();
			}
		}
	}

	/**
	 * Shows the dialog without checking or setting the shared flag.
	 */
	public void showDialog()
	{
		super.show();
	}

	@Override
	public void dismiss()
	{
		isShow = false;
		super.dismiss();
	}

	@Override
	public void cancel()
	{
		dismiss();
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// A window removed without dismiss(), as when the activity is destroyed, frees the flag too.
		isShow = false;
	}
	
	public void changeVisiblePart(int softKeyboardVisibleHeight)
	{
		View view = getWindow().getDecorView();
		
		// Negative when the keyboard leaves less room than the dialog. For example, 400 visible
		// and 500 tall gives -100, which shifts the content up.
		int topPadding = softKeyboardVisibleHeight - view.getHeight();
		if(topPadding >= 0)
		{
			view.setPadding(0, 0, 0, 0);
		}
		else
		{
			view.setPadding(0, topPadding, 0, 0);
		}
	}
}
