/*
 * A full-screen dialog for choosing where to save a backup: the user browses external storage,
 * edits a suggested file name and confirms. Browsing works like the open dialog, but each tap also
 * records the folder or file in mFile and hides the keyboard. On OK the typed name is joined to
 * the chosen folder, and an existing target needs a second confirmation. The Listener then gets Ok
 * with the target, or Cancel with null, and the dialog closes.
 */
package ua.pelriRa.diary.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.ui.adapters.FileAdapter;
import ua.pelriRa.diary.ui.dialogs.mobile.TextViewDialog;

/**
 * File save dialog.
 *
 */
public class FileSaveDialog extends Dialog {
	
	public enum Result {
		Ok,
		Cancel
	}

	public interface Listener {
		void onGetFileName(Result result, File mPath);
	}
	
	private Context mContext;
	private Listener mListener;
	/**
	 * Holds the current folder or, after a file is tapped, that file; onOkClick turns a file back
	 * into its folder. It is set to the storage root in onCreate, so it is not null once the
	 * dialog is shown.
	 */
	private File mFile = null; //selected file
	private ArrayList<File> mFiles = new ArrayList<File>();
	private String mParentFolder;

	public FileSaveDialog(Context context, Listener listener) {
		super(context);
		mContext = context;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setCanceledOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_save_dialog);
		
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText(R.string.file_save_dialog_title);
		
		mParentFolder = "/";
		
		mFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
		getFiles(mFile, mFile.listFiles());
		
		Calendar c = Calendar.getInstance(Locale.ENGLISH);
        // Suggested name built from the current time. Calendar.MONTH is zero-based, hence the +1,
        // and no field is zero-padded, so 9:07 on day 3 of the fourth month of year Y gives
        // backup_9_7 3_4_Y.xml.
        String dafaultFileName = String.format("backup_%d_%d %d_%s_%d.xml", c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE),
        									   c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
        EditText edit = (EditText)findViewById(R.id.file_save_dialog_file_name);
        edit.setText(dafaultFileName);
		
		this.findViewById(R.id.file_save_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleResult(Result.Cancel, null);
			}
		});
		
		this.findViewById(R.id.file_save_dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOkClick();
			}
		});
	}

	private void onOkClick() {
		if (mFile != null)
		{
        	// A tapped file stands for its folder, so the typed name goes beside it. Tapping a
        	// file also copied its name into the box, so by default the target is that same file.
        	if (mFile.isFile()) {
        		mFile = new File(mFile.getParent());
        	}

			final File copyFile = new File(mFile.getAbsoluteFile() + "/"
								             + ((EditText) findViewById(R.id.file_save_dialog_file_name)).getText().toString());
	        final String title = mContext.getString(R.string.file_save_dialog_attention);
	        final String message = String.format(mContext.getString(R.string.file_save_dialog_delete_file), copyFile.getName());
	        // Overwriting asks first. Only the positive button reports Ok with the target, and any
	        // button closes the prompt. Otherwise the save dialog stays open for another choice.
	        if (copyFile.exists()) {
		        final TextViewDialog d = new TextViewDialog(mContext, title, message);
		        d.setOnButtonClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(v.getId() == R.id.button_dialog_positive) {
							handleResult(Result.Ok, copyFile);
						}
						d.cancel();
					}
				});
		        d.show();
	        } else {
				handleResult(Result.Ok, copyFile);
	        }
		}
	}
	
	/**
	 * Notifies the listener if one is set, then dismisses for every result.
	 */
	private void handleResult(Result result, File file) {
		if (mListener != null) {
			mListener.onGetFileName(result, file);
		}

		dismiss();
	}
	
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
		ListView list = (ListView) this.findViewById(R.id.file_save_dialog_files_list);
		list.setAdapter(filesList);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Each list tap hides the soft keyboard opened for the name field so the list
				// stays visible.
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(findViewById(R.id.file_save_dialog_file_name).getWindowToken(), 0);
				if (position == 0) {
					String up = new File(((File) adapterView.getItemAtPosition(position)).getPath()).getParent();
					File mPath = new File(up != null ? up : mParentFolder);
					mFile = mPath;
					getFiles(mPath, mPath.listFiles());
				} else {
					File file = new File(((File) adapterView.getItemAtPosition(position)).getAbsolutePath());
					if (file.isDirectory()) {
						getFiles(file, file.listFiles());
						mFile = file;
					} else {
				        ((EditText) findViewById(R.id.file_save_dialog_file_name)).setText(file.getName());
						mFile = file;						
					}
				}
			}
		});
	}
}
