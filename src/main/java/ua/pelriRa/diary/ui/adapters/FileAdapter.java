/*
 * Backs a directory-browser list. The given list is reordered in place so that directories come
 * first and plain files after, each group sorted by File's natural order, which compares path
 * strings. Rows show file names; directories get a folder icon, and the one at position 0 gets an
 * "up" icon.
 */
package ua.pelriRa.diary.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.utils.Utils;

public class FileAdapter extends ArrayAdapter<File> {

	private List<File> mFiles;
	private Context mContext;

	public FileAdapter(Context context, int textViewResourceId, List<File> objects) {
		super(context, textViewResourceId, objects);
		// This is the same list object the ArrayAdapter uses as its backing list, so reordering it
		// reorders the adapter's items, and getView can read from it directly.
		mFiles = objects;
		mContext = context;
		setNotifyOnChange(false);
		sortFiles(mFiles);
		notifyDataSetChanged();
	}

	private void sortFiles(List<File> files) {
		List<File> directories = new ArrayList<File>();
		List<File> simpleFiles = new ArrayList<File>();

		for(File file : files) {
			if(file.isDirectory()) {
				directories.add(file);
			} else {
				simpleFiles.add(file);
			}
		}

		Collections.sort(directories);
		Collections.sort(simpleFiles);

		List<File> result = new ArrayList<File>();

		for(File file : directories) {
			result.add(file);
		}

		for(File file : simpleFiles) {
			result.add(file);
		}

		// The list is cleared and refilled rather than replaced, so the adapter's and the caller's
		// list object receives the new order.
		files.clear();

		for(File file : result) {
			files.add(file);
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.directory_list_item, null);

        TextView textView = (TextView) view.findViewById(R.id.directory_item_text);
        textView.setText(mFiles.get(position).getName());
        if(mFiles.get(position).isDirectory()){
        	// The first row, if it is a directory, gets the up icon; every other directory gets
        	// the plain folder icon, and files get no icon.
        	textView.setCompoundDrawablesWithIntrinsicBounds(position != 0 ? mContext.getResources().getDrawable(R.drawable.folder) : 
        			mContext.getResources().getDrawable(R.drawable.folder_up), null, null, null);
        	// 8 dp is converted to pixels for the device density.
        	textView.setCompoundDrawablePadding((int) Utils.convertDpToPixel(8, mContext));
        }

        return view;
	}

}
