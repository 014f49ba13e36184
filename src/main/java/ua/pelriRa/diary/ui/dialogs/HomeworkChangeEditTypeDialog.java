/*
 * A two-button alert that asks whether to edit the given homework or add a new one, titled with
 * the homework's discipline name. Both buttons use onClick. It passes EditType.EDIT for the
 * positive button or EditType.ADD for the negative one, together with the homework, to the
 * listener, then dismisses.
 */
package ua.pelriRa.diary.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Homework;

public class HomeworkChangeEditTypeDialog extends AlertDialog implements android.content.DialogInterface.OnClickListener
{			
	public static enum EditType{EDIT, ADD};

	private HomeworkChangeEditTypeDialogResultListener mListener;
	private Homework mHomework;
	
	public HomeworkChangeEditTypeDialog(Context context,
			HomeworkChangeEditTypeDialogResultListener l, Homework homework)
	{
		super(context);
		mListener = l;
		mHomework = homework;
		init(context);
	}

	private void init(Context context)
	{
		
		this.setButton(BUTTON_POSITIVE, context.getString(R.string.edit_homework), this);
		this.setButton(BUTTON_NEGATIVE, context.getString(R.string.add_homework), this);
		this.setTitle(mHomework.getDiscipline().getName());
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
			case BUTTON_NEGATIVE:
				mListener.setTypeEdit(this, EditType.ADD, mHomework);
				dismiss();				
				break;
			case BUTTON_POSITIVE:
				mListener.setTypeEdit(this, EditType.EDIT, mHomework);
				dismiss();
				break;
			// Only the two buttons set in init are wired to this handler, so any other id is
			// treated as a programming error.
			default: throw new IllegalStateException("in HomeworkChangeEditTypeDialog only 2 buttons");
		}
	}
	
	public interface HomeworkChangeEditTypeDialogResultListener
	{
		void setTypeEdit(DialogInterface dialog, EditType type, Homework homework);
	}

}
