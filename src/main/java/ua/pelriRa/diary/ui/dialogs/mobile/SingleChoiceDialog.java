/*
 * Shows a titled list of names in a dialog, with radio-button rows and one row marked as chosen.
 * The array constructor puts the ListView in single-choice mode, fills a private adapter and
 * checks the given position, so the ListView itself tracks which row is selected. mChoice is a
 * separate value: it takes the starting choice from the adapter and after that changes only
 * through setChoice, because taps on rows do not update it here.
 */
package ua.pelriRa.diary.ui.dialogs.mobile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.ui.view.RadioDialogItem;
import ua.pelriRa.diary.utils.CustomTypeface;

public class SingleChoiceDialog extends Dialog {

    private Context mContext;
    private ListView mListView;
    private RadioButtonAdapter mAdapter;
    private TextView mTitle;

    /**
     * Stays -1 when one of the constructors that skip init is used.
     */
    private int mChoice = -1;


    public SingleChoiceDialog(Context context, int theme) {
        super(context, theme);
    }

    public SingleChoiceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public SingleChoiceDialog(Context context, String[] names, int choice) {
        super(context);
        init(context, names, choice);
    }

    private void init(Context context, String[] names, int choice) {
        this.setCanceledOnTouchOutside(true);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_mobile_list_checked, null);

        mContext = context;
        mListView = (ListView) view.findViewById(R.id.subjects_dialog_list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mAdapter = new RadioButtonAdapter(context, names, choice);
        mListView.setAdapter(mAdapter);
        // Marks the starting row in the ListView's own checked state, which is kept separately
        // from mChoice.
        mListView.setItemChecked(choice, true);

        mTitle = (TextView) view.findViewById(R.id.title);
        mTitle.setTypeface(CustomTypeface.Instance(context).getRobotoBold());

        this.setContentView(view);
    }

    public void setChoice(int choice) {
        mChoice = choice;
    }

    public int getChoice() {
        return mChoice;
    }

    public ListView getListView() {
        return mListView;
    }

    public void setTitleText(int resid) {
        mTitle.setText(resid);
    }

    private class RadioButtonAdapter extends ArrayAdapter<String> {

        private LayoutInflater mInflater;

        public RadioButtonAdapter(Context context, String[] names, int choice) {
            super(context, 0);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Writes the outer dialog's mChoice, so building the adapter is what sets the starting
            // choice.
            mChoice = choice;

            // With notify-on-change off, add does not signal the list once per name; the single
            // notifyDataSetChanged after the loop reports all rows at once.
            this.setNotifyOnChange(false);

            for (int i = 0; i < names.length; ++i)
                this.add(names[i]);

            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.dialog_mobile_listitem_radiobutton, null);
            }

            // The row layout's root view must be a RadioDialogItem, because the recycled or newly
            // inflated view is cast to it directly.
            RadioDialogItem ctv = (RadioDialogItem) convertView;
            TextView day = ctv.getTextView();
            day.setTypeface(CustomTypeface.Instance(getContext()).getRobotoRegular());
            day.setText(this.getItem(position));

            day.setTextColor(mContext.getResources().getColor(R.color.converted_text_color));
            return convertView;
        }
    }
}
