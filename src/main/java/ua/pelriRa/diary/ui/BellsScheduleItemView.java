/*
 * Shows one bell as a list row with its lesson time and a one-based index, and sends taps on its
 * edit and delete buttons to a listener the caller supplies. create inflates the row from the
 * layout. initialize must run before update, since update reads the stored bell and position.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Bell;

public class BellsScheduleItemView extends LinearLayout {

    public BellsScheduleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static BellsScheduleItemView create(Context context){
        return (BellsScheduleItemView) LayoutInflater.from(context).inflate(R.layout.bells_schedule_item, null);
    }

    private Bell mBell;
    private int mPostion;
    private OnClickListener mListener;
    private View mEdit, mDelete;

    public void initialize(Bell lesson, int position, OnClickListener listener) {
        mBell = lesson;
        mPostion = position;
        mListener = listener;

        mEdit = findViewById(R.id.edit_bell);
        mEdit.setOnClickListener(mListener);

        mDelete = findViewById(R.id.delete_bell);
        mDelete.setOnClickListener(mListener);

        update();
    }

    public void update() {
        ((TextView)findViewById(R.id.bells_schedule_item_time)).setText(mBell.getLessonTime());
        ((TextView)findViewById(R.id.bells_schedule_item_index)).setText(String.format("%d.", mPostion + 1));
    }

    public Bell getBell() { return mBell; }
}
