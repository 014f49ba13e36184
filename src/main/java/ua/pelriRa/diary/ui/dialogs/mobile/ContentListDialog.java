/*
 * Shows a titled list of strings in a dialog that closes on an outside touch. The list constructor
 * inflates the layout, fills a private ArrayAdapter with the given strings and sets the content
 * view. Callers reach the ListView through getListView to add their own item handling, and set the
 * title by resource id. The theme and cancel-listener constructors skip init, so with them the
 * list and title stay null.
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

import java.util.List;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.utils.CustomTypeface;

public class ContentListDialog extends Dialog {

    private ListView mListView;
    private DefaultNamesAdapter mAdapter;
    private TextView mTitle;

    public ContentListDialog(Context context, List<String> content) {
        super(context);
        init(context, content);
    }

    public ContentListDialog(Context context, int theme) {
        super(context, theme);
    }

    public ContentListDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Requests no title before setContentView, since Android refuses window features once content
     * is added.
     */
    private void init(Context context, List<String> content) {
        this.setCanceledOnTouchOutside(true);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_list_mobile, null);

        mListView = (ListView) view.findViewById(R.id.subjects_dialog_list);

        mAdapter = new DefaultNamesAdapter(context, content);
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
     * Built with resource id 0, so ArrayAdapter's own row inflation is never used and getView
     * supplies every row. The strings are added one by one into the adapter's own list, so later
     * changes to the caller's list do not appear.
     */
    private class DefaultNamesAdapter extends ArrayAdapter<String> {
        private LayoutInflater mInflater;

        public DefaultNamesAdapter(Context context, List<String> content) {
            super(context, 0);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (String s : content)
                this.add(s);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A row is inflated only when the ListView has no recycled view to hand back.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.dialog_mobile_listitem, null);
                // the row's text view is kept as its tag
                convertView.setTag(convertView.findViewById(R.id.subject_name));
            }

            TextView day = (TextView) convertView.getTag();

            day.setTypeface(CustomTypeface.Instance(getContext()).getRobotoRegular());
            day.setText(this.getItem(position).toString());

            return convertView;
        }
    }

}
