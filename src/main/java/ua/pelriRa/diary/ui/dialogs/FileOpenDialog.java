/*
 * A full-screen dialog that lets the user browse external storage and pick one file. onCreate
 * shows the storage root through getFiles, which rebuilds the list and its click handler on each
 * folder change. Tapping row 0 climbs to the parent folder, tapping a folder descends into it, and
 * tapping a file passes it to the Listener with Result.Ok and closes the dialog.
 */
package ua.pelriRa.diary.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.ui.adapters.FileAdapter;

/**
 * File open dialog.
 *
 */
public class FileOpenDialog extends Dialog {

	public enum Result {
		Ok,
		Cancel
	}

	public interface Listener {
		void onOpenFile(Result result, File selectedFile);
	}

	private Context mContext;
	private Listener mListener;
	/**
	 * Rows behind the list adapter; cleared and refilled on every folder change, so row 0 is
	 * always the up entry for the folder shown.
	 */
	private ArrayList<File> mFiles = new ArrayList<File>();
	private String mParentFolder;

	public FileOpenDialog(Context context, Listener listener) {
		super(context);
		mContext = context;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setCanceledOnTouchOutside(true);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_open_dialog);
		
		// Applied after the content is set so the dialog window fills the screen instead of
		// wrapping the list.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText(R.string.file_open_dialog_title);
		
		// Row 0 is "/" resolved against the current folder and stands for that folder; a File may
		// keep the trailing slash, which the up step drops by reading the path anew.
		mParentFolder = "/";
		
		File sdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
		getFiles(sdCard, sdCard.listFiles());
	}

	private void handleResult(Result result, File file) {
		if (mListener != null) {
			mListener.onOpenFile(result, file);
		}

		dismiss();
	}
	
	/**
	 * Lists the folder mPath: row 0 is the up entry, then each entry of files whose name does not
	 * start with a dot. files may be null, as listFiles returns for an unreadable folder, and then
	 * only the up row appears.
	 */
	private void getFiles(File mPath, File[] files) {
		mFiles.clear();
		mFiles.add(new File(mPath, this.mParentFolder));
		if (files != null) {
			for (File file : files) {
				if (file.getName() != "" && file.getName().charAt(0) != '.')
					mFiles.add(file);
			}
		}

		FileAdapter filesList = new FileAdapter(mContext, R.layout.directory_list_item, mFiles);
		ListView list = (ListView) this.findViewById(R.id.file_open_dialog_files_list);
		list.setAdapter(filesList);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Up step. At the root, row 0 is / and getParent returns null, so the fallback
				// mParentFolder keeps the dialog at / rather than failing.
				if (position == 0) {
					String up = new File(((File) adapterView.getItemAtPosition(position)).getPath()).getParent();
					File mPath = new File(up != null ? up : mParentFolder);
					getFiles(mPath, mPath.listFiles());
				} else {
					// Any other row is reopened by absolute path. A folder replaces the list, and
					// a file ends the dialog.
					File file = new File(((File) adapterView.getItemAtPosition(position)).getAbsolutePath());
					if (file.isDirectory()) {
						getFiles(file, file.listFiles());
					} else {
						handleResult(Result.Ok, file);
					}
				}
			}
		});
	}
}
