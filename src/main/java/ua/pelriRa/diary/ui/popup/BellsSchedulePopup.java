/*
 * Two-item popup for a bell entry. The edit and delete views each pass their code, 1 for edit or 2
 * for delete, to handleResult, which dismisses the popup and reports the code with the anchor to
 * the Listener.
 */
package ua.pelriRa.diary.ui.popup;

import android.content.Context;
import android.view.View;

import ua.pelriRa.diary.R;

public class BellsSchedulePopup extends BasePopupView {
    public static final int RESULT_EDIT = 1;
    public static final int RESULT_DELETE = 2;

    private View mContentView;


    public BellsSchedulePopup(Context context, Listener listener) {
        super(context, R.layout.bells_popup, listener);
        mContentView = getContentView();
        mContentView.findViewById(R.id.bells_popup_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleResult(RESULT_EDIT);
            }
        });

        mContentView.findViewById(R.id.bells_popup_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleResult(RESULT_DELETE);
            }
        });
    }

}
