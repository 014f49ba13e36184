/*
 * Builds the general settings screen. It has a toggle that stores whether finished tasks are
 * hidden, a row that opens a directory dialog to choose the books folder, and a row that asks the
 * manager to show the backup screen. A chosen folder is saved to Preferences as an absolute path,
 * and the row's label is then re-read from Preferences. onBack dismisses any dialog in mDialogs
 * that is still showing.
 */
package ua.pelriRa.diary.ui.mobile;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.ui.dialogs.DirectoryDialog;
import ua.pelriRa.diary.ui.view.CheckedTextView;
import ua.pelriRa.diary.utils.CustomTypeface;
import ua.pelriRa.diary.utils.Utils;

public class CommonViewHandler extends BaseViewHandler implements CheckedTextView.OnCheckedTextChangeListener,
		DirectoryDialog.Listener {
	
	/**
	 * Read from the main mobile view inside init, which runs from the base constructor before the
	 * rest of this constructor.
	 */
	private Preferences mPreferences;
	private DirectoryDialog mDirectoryDialog;
	private CheckedTextView mCheckedView;
	private Calendar mCurrentDate;
	private View mFolder;
	private TextView mBottomPath;
	private TextView mBookFolder;
	private TextView mCheckedText;
	private TextView mBackup;
	private Set<Dialog> mDialogs = new HashSet<Dialog>();
	
	public CommonViewHandler(MobileViewManager manager) {
		super(manager);
		// Runs after init and after the mDialogs initialiser, so the dialog can be registered here
		// but could not be in init.
		mCurrentDate = Calendar.getInstance(Locale.ENGLISH);
		mDirectoryDialog = new DirectoryDialog(mContext, this);
		mDialogs.add(mDirectoryDialog);
	}

	@Override
	protected void init() {
		mPreferences = mManager.getMainMobileView().getPreferences();
		mContentView = mInflater.inflate(R.layout.common_settings_mobile, null);
		mBackup = (TextView)mContentView.findViewById(R.id.handbook_backup_id);
		mBackup.setOnClickListener(this);
		mCheckedView = (CheckedTextView)mContentView.findViewById(R.id.hide_maded_task);
		mCheckedView.setOnCheckedTextChangeListener(this);
		mCheckedView.setChecked(mPreferences.isDoneTaskHide());
		mCheckedText = mCheckedView.getTextView();
		mCheckedText.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
		mCheckedText.setPadding((int)Utils.convertDpToPixel(12, mContext), 0, 0, 0);
        mCheckedText.setTextColor(mContext.getResources().getColor(R.color.converted_text_color));
        mCheckedText.setText(R.string.menu_task_hide);
        mCheckedText.setSingleLine(true);
		mFolder = mContentView.findViewById(R.id.book_folder);
		mFolder.setOnClickListener(this);
		
		mBottomPath = (TextView)mFolder.findViewById(R.id.bottom_tv);
		mBottomPath.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
		mBottomPath.setText(R.string.bookfolder_open_default);
		mBookFolder = (TextView)mFolder.findViewById(R.id.top_tv);
		mBookFolder.setTypeface(CustomTypeface.Instance(mContext).getRobotoRegular());
		// The top label shows the stored folder path; the bottom one keeps a fixed caption.
		mBookFolder.setText(mPreferences.getBooksDirectory());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.book_folder: {
			mDirectoryDialog.show();
			break;		
		}
		case R.id.handbook_backup_id: {
			mManager.showBackupView();
			break;
		}
		}
	}
	
	private void update(Calendar currentDate) {
		mCurrentDate = currentDate;
		// The label is re-read from Preferences rather than taken from the dialog result.
		mBookFolder.setText(mPreferences.getBooksDirectory());
	}

	@Override
	public CharSequence getTitleString() {
        return mContext.getText(R.string.global);
	}

	@Override
	public boolean isIndicatorBackHide() {
		return false;
	}

	@Override
	public void onCheckedChanged(CheckedTextView button, boolean checked) {
		// Every toggle writes straight to Preferences; this handler keeps no copy.
		mPreferences.hideTaskDone(checked);
	}

	@Override
	public void onGetFileName(DirectoryDialog.Result state, File file) {
		if (state == DirectoryDialog.Result.Ok) {			
			// Any result other than Ok leaves the stored folder and the label unchanged.
			mPreferences.setBooksDirectory(file.getAbsolutePath());
			update(mCurrentDate);
		}		
	}

	@Override
	public void onBack() {
		for (Dialog d : mDialogs) {
			if (d.isShowing()) {
				d.dismiss();
			}
		}
		mDialogs.clear();
	}
}
