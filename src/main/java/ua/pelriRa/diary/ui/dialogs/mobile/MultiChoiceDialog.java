/*
 * Shows a titled list of names in a dialog, each with a check mark. The array constructor pairs
 * names[i] with checks[i] into Holder rows inside a private adapter, and getView draws each row
 * from its Holder. Callers reach the ListView through getListView to handle taps, and set the
 * title by resource id. The other two constructors skip this setup and leave the list and title
 * null.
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
import ua.pelriRa.diary.ui.view.CheckedDialogItem;
import ua.pelriRa.diary.utils.CustomTypeface;

public class MultiChoiceDialog extends Dialog {

    private Context mContext;
    private ListView mListView;
    private CheckedAdapter mAdapter;
    private TextView mTitle;

    public MultiChoiceDialog(Context context, String[] names, boolean[] checks) {
        super(context);
        init(context, names, checks);
    }

    public MultiChoiceDialog(Context context, int theme) {
        super(context, theme);
    }

    public MultiChoiceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * checks must be at least as long as names, because the adapter reads checked[i] for every
     * index of names; an empty names array gives an empty list.
     */
    private void init(Context context, String[] names, boolean[] checks) {
        this.setCanceledOnTouchOutside(true);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_mobile_list_checked, null);

        mContext = context;
        mListView = (ListView) view.findViewById(R.id.subjects_dialog_list);

        mAdapter = new CheckedAdapter(context, names, checks);
        mListView.setAdapter(mAdapter);

        mTitle = (TextView) view.findViewById(R.id.title);
        mTitle.setTypeface(CustomTypeface.Instance(context).getRobotoBold());

        this.setContentView(view);
    }

    public ListView getListView() {
        return mListView;
    }

    public void setTitleText(int resid) {
        mTitle.setText(resid);
    }

    /**
     * Resource id 0 in the super call means getView inflates every row itself.
     */
    private class CheckedAdapter extends ArrayAdapter<Holder> {
        private LayoutInflater mInflater;

        public CheckedAdapter(Context context, String[] names, boolean[] checked) {
            super(context, 0);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (int i = 0; i < names.length; ++i) {
                Holder h = new Holder();
                h.name = names[i];
                h.checked = checked[i];
                this.add(h);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // No holder tag is kept, so the check item is looked up again each time a row is
            // bound.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.dialog_mobile_listitem_check, null);
            }

            CheckedDialogItem ctv = (CheckedDialogItem) convertView.findViewById(R.id.checked_item);
            TextView day = ctv.getTextView();
            day.setTypeface(CustomTypeface.Instance(getContext()).getRobotoRegular());
            day.setText(this.getItem(position).name);
            day.setTextColor(mContext.getResources().getColor(R.color.converted_text_color));
            // The check state comes from the Holder, and nothing here writes Holder.checked after
            // construction, so a rebound row shows the state it was created with.
            ctv.setChecked(this.getItem(position).checked);

            return convertView;
        }

    }

    /**
     * Pairs one label with its starting check state.
     */
    private class Holder {
        String name;
        boolean checked;
    }
}
