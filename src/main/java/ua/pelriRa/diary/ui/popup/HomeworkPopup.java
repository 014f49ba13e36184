/*
 * Action popup for a homework entry with three buttons. Each button's code goes through
 * handleResult, which dismisses the popup and then passes the code and the anchor to the Listener.
 */
package ua.pelriRa.diary.ui.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ua.pelriRa.diary.R;

public class HomeworkPopup extends BasePopupView {
	/**
	 * Here edit is 2 and delete is 3, unlike the popups where edit is 1, so a listener must
	 * compare against this class's constants.
	 */
	public static final int RESULT_IMPORTANT = 1;
	public static final int RESULT_EDIT = 2;
	public static final int RESULT_DELETE = 3;
	
	
	private View contentView;	

	
	public HomeworkPopup(Context context, Listener listener) {
		super(context, R.layout.homework_popup, listener);
		contentView = getContentView();
		
		contentView.findViewById(R.id.homework_popup_important).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleResult(RESULT_IMPORTANT);				
			}
		});
		
		contentView.findViewById(R.id.homework_popup_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleResult(RESULT_EDIT);				
			}
		});
		
		contentView.findViewById(R.id.homework_popup_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleResult(RESULT_DELETE);
			}
		});
	}
	
	/**
	 * Switches the importance button's text between two strings according to the flag; the click
	 * reports RESULT_IMPORTANT either way.
	 */
	public void setImportant(boolean isImportant) {
		if (isImportant) {
			((TextView)contentView.findViewById(R.id.homework_popup_important)).setText(R.string.homework_popup_important);
		} else {
			((TextView)contentView.findViewById(R.id.homework_popup_important)).setText(R.string.homework_popup_not_important);
		}
	}
}
