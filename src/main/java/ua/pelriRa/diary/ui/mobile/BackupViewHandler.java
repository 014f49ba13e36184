/*
 * Builds the backup settings screen with two buttons. One writes the database as XML to a file
 * picked in a save dialog; the other reads an XML file picked in an open dialog back into the
 * database. Each outcome is reported with a quick message on the main activity. Every dialog shown
 * is kept in mDialogs so onBack can dismiss those still open.
 */
package ua.pelriRa.diary.ui.mobile;

import android.app.Dialog;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.services.DBBackupService;
import ua.pelriRa.diary.services.DBRestoreService;
import ua.pelriRa.diary.ui.dialogs.FileOpenDialog;
import ua.pelriRa.diary.ui.dialogs.FileSaveDialog;
import ua.pelriRa.diary.ui.view.CorneredTextView;
import ua.pelriRa.diary.utils.CustomTypeface;
import ua.pelriRa.diary.utils.Utils;

public class BackupViewHandler extends BaseViewHandler {
	
	/**
	 * Initialised only after init has run, because the base constructor calls init before this
	 * class's field initialisers; init must not use it.
	 */
	private Set<Dialog> mDialogs = new HashSet<Dialog>();
	/**
	 * Set in init. These fields carry no initialisers, because an initialiser would run after init
	 * and overwrite the value.
	 */
	private int mDefaultTextColor;
	private int mPaddingLeft;
	private Typeface mRobotoRegular;
	
	public BackupViewHandler(MobileViewManager manager) {
		super(manager);
	}

	@Override
	protected void init() {
        mContentView = mInflater.inflate(R.layout.backup_mobile, null);
		mDefaultTextColor = mContext.getResources().getColor(R.color.converted_text_color);
		mPaddingLeft = (int)Utils.convertDpToPixel(10, mContext);
		mRobotoRegular = CustomTypeface.Instance(mContext).getRobotoRegular();
        CorneredTextView restore = (CorneredTextView)mContentView.findViewById(R.id.restore);
        CorneredTextView backup = (CorneredTextView)mContentView.findViewById(R.id.backup);
        backup.setCornerImage(false);
        backup.setOnClickListener(this);
        setDefaultTextView(backup.getTextView());
        backup.getTextView().setText(R.string.option_backup_save);
        restore.setCornerImage(false);
        restore.setOnClickListener(this);
        setDefaultTextView(restore.getTextView());
        restore.getTextView().setText(R.string.option_backup_restore);
	}

	private void setDefaultTextView(TextView tv) {
        tv.setTypeface(mRobotoRegular);
    	tv.setPadding(mPaddingLeft, 0, 0, 0);
        tv.setTextColor(mDefaultTextColor);
        tv.setGravity(Gravity.LEFT);
        tv.setSingleLine(true);    
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backup: {
			onSaveClick();
			break;
		}
		case R.id.restore: {
			onResotreClick();
			break;
		}
		default:
			break;
		}	
	}

	@Override
	public CharSequence getTitleString() {
        return mContext.getString(R.string.option_backup_title);
	}

	@Override
	public boolean isIndicatorBackHide() {
		return false;
	}

	private void onSaveClick() {
		Dialog d = new FileSaveDialog(mContext, new FileSaveDialog.Listener() {			
			@Override
			public void onGetFileName(FileSaveDialog.Result state, File file) {
				if (FileSaveDialog.Result.Ok == state) {
					save(file);
				}				
			}
		});
		d.show();
		mDialogs.add(d);
	}
	
	private void save(File file) {
		try {
			// createNewFile leaves an existing file in place, and FileWriter then truncates it, so
			// choosing an existing file overwrites it.
			file.createNewFile();
			String xmlSave = DBBackupService.makeBackup(mManager.getDatabase(), mContext);
			// A null backup becomes an IOException so it ends in the same failure message as a
			// write error.
			if (xmlSave == null)
				throw new IOException("backup not built");
			FileWriter writer = new FileWriter(file);
			try {
				writer.write(xmlSave);
				writer.flush();
			} finally {
				// Closing in finally releases the file even when the write throws; the exception
				// still reaches the catch below.
				writer.close();
			}
			mManager.getMainView().getActivity().showQuickMessage(R.string.option_backup_create_backup_success);
		} catch (IOException e) {
			mManager.getMainView().getActivity().showQuickMessage(R.string.option_backup_create_backup_fail);
		}
	}
	
	private void onResotreClick() {
		Dialog fileDialog = new FileOpenDialog(mContext, new FileOpenDialog.Listener() {
			
			@Override
			public void onOpenFile(FileOpenDialog.Result state, File file) {
				// Only an Ok result with a non-null file restores. Any exception thrown while
				// opening, restoring or closing shows the failure message instead.
				if (FileOpenDialog.Result.Ok == state && file != null) {
					try {
						FileInputStream s = new FileInputStream(file);
						try {
							DBRestoreService.restoreFromXml(mManager.getDatabase(), s, mContext);
						} finally {
							s.close();
						}
						mManager.getMainView().getActivity().showQuickMessage(R.string.option_backup_success_restore);
					} catch (Exception ex) {
						ex.printStackTrace();
						mManager.getMainView().getActivity().showQuickMessage(R.string.option_backup_fail_restore);
					}
				}				
			}
		});
		fileDialog.show();
		mDialogs.add(fileDialog);
	}

	@Override
	public void onBack() {
		// Dialogs already closed are skipped, and clearing the set drops every reference to them.
		for (Dialog d : mDialogs) {
			if (d.isShowing()) {
				d.dismiss();
			}
		}
		mDialogs.clear();
	}

}
