/*
 * Popup of schedule actions: copy, edit and insert. Each reports its code through handleResult,
 * which dismisses the popup and notifies the Listener. The visibility setters let a caller hide or
 * show the edit and insert entries before showing the popup; copy has no such setter.
 */
package ua.pelriRa.diary.ui.popup;

import android.content.Context;
import android.view.View;

import ua.pelriRa.diary.R;

public class SchedulePopup extends BasePopupView {
	public static final int RESULT_COPY = 1;
	public static final int RESULT_EDIT = 2;
	public static final int RESULT_INSERT = 3;
	
	private View mView;
	
	public SchedulePopup(Context context, Listener listener) {
		super(context, R.layout.schedule_popup, listener);	
		
		View contentView = getContentView();		
		contentView.findViewById(R.id.schedule_popup_copy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleResult(RESULT_COPY);
			}
		});
		
		contentView.findViewById(R.id.schedule_popup_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleResult(RESULT_EDIT);
			}
		});
		
        contentView.findViewById(R.id.schedule_popup_insert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleResult(RESULT_INSERT);
            }
        });
		mView = contentView;
	}
	
	/**
	 * GONE removes the entry from the layout rather than just hiding it, while the window height
	 * stays as measured in the base constructor.
	 */
	public void setInsertInvisible(){
		mView.findViewById(R.id.schedule_popup_insert).setVisibility(View.GONE);		
	}
	
	public void setInsertVisible(){
		mView.findViewById(R.id.schedule_popup_insert).setVisibility(View.VISIBLE);
	}
	public void setEditInvisible(){
		mView.findViewById(R.id.schedule_popup_edit).setVisibility(View.GONE);
	}
	
	public void setEditVisible(){
		mView.findViewById(R.id.schedule_popup_edit).setVisibility(View.VISIBLE);
	}
	
}
