/*
 * Shows a three-item action menu for a task (change, make important, delete) in a BottomDialog and
 * forwards the tapped item to one OnChoiceClickListener. The constructor inflates the layout and
 * makes this dialog the click handler of every item; onClick then maps the view id to the matching
 * callback and closes the dialog. The important item can be hidden or relabelled after
 * construction, because init has already set the content view.
 */
package ua.pelriRa.diary.ui.dialogs.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.utils.CustomTypeface;

public class ChoiceEditTaskDialog extends BottomDialog implements View.OnClickListener {

    /**
     * Callbacks fired from onClick, at most one per tap; each runs before the dialog dismisses
     * itself.
     */
    public interface OnChoiceClickListener {
        public void change();

        public void doImortant();

        public void delete();
    }

    private OnChoiceClickListener mListener;
    private TextView mImportantItem;

    public ChoiceEditTaskDialog(Context context) {
        super(context);
        init(context);
    }

    public void setOnChoiceClickListener(OnChoiceClickListener l) {
        mListener = l;
    }

    public void setImportantItemGone() {
        findViewById(R.id.important_wrapper).setVisibility(View.GONE);
    }

    private void init(Context context) {

        this.setCanceledOnTouchOutside(true);

        // The no-title feature is requested before setContentView below, because Android rejects
        // window feature requests once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View wrapper = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.choice_edit_tasks_dialog, null);

        TextView tv = (TextView) wrapper.findViewById(R.id.change);
        tv.setTypeface(CustomTypeface.Instance(context).getRobotoRegular());
        tv.setOnClickListener(this);

        tv = mImportantItem = (TextView) wrapper.findViewById(R.id.made_important);
        mImportantItem.setTypeface(CustomTypeface.Instance(context).getRobotoRegular());
        mImportantItem.setOnClickListener(this);
        tv = (TextView) wrapper.findViewById(R.id.delete);
        tv.setTypeface(CustomTypeface.Instance(context).getRobotoRegular());
        tv.setOnClickListener(this);

        this.setContentView(wrapper);
    }

    public void setImportantText(int textid) {
        mImportantItem.setText(textid);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.change:
                if (mListener != null)
                    mListener.change();

                break;
            case R.id.made_important:
                if (mListener != null)
                    mListener.doImortant();

                break;
            case R.id.delete:
                if (mListener != null)
                    mListener.delete();

                break;
        }
        // Runs for every click, including when no listener is set, so tapping any item closes the
        // menu.
        this.dismiss();

    }
}
