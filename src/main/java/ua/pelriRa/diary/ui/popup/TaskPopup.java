/*
 * Edit/delete popup for a task. The layout is kept only as a local, and each button passes its
 * code, 1 for edit or 2 for delete, to handleResult, which dismisses the popup and tells the
 * Listener, along with the anchor.
 */
package ua.pelriRa.diary.ui.popup;

import android.content.Context;
import android.view.View;

import ua.pelriRa.diary.R;

public class TaskPopup extends BasePopupView {
	public static final int RESULT_EDIT = 1;
	public static final int RESULT_DELETE = 2;
	
	
	public TaskPopup(Context context, Listener listener) {
		super(context, R.layout.task_popup, listener);
	
		View contentView = getContentView();
		contentView.findViewById(R.id.task_popup_edit).setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				handleResult(RESULT_EDIT);
			}
		});
		
		contentView.findViewById(R.id.task_popup_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleResult(RESULT_DELETE);
			}
		});
	}
}
