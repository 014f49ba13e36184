/*
 * A dialog for adding or editing a discipline, with a name field, an info field and a list of
 * attached book files. Callers pick the mode with setDialogType, may prefill the fields and books,
 * and then show it. On Save the name is checked against the ScheduleManager's visible disciplines;
 * if it passes, it goes to the ISaveListener and a widget-refresh broadcast is sent. Book paths
 * live in mBookPaths, with one row view each in mListBooks; rows arrive from FileExplorerDialog
 * picks or setBooks and leave through each row's delete callback. The cb control opens a picker of
 * default names read from the Database.
 */
package ua.pelriRa.diary.ui.dialogs.mobile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ua.pelriRa.diary.BooksManager;
import ua.pelriRa.diary.MainView;
import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.ScheduleManager;
import ua.pelriRa.diary.database.Database;
import ua.pelriRa.diary.ui.dialogs.FileExplorerDialog;
import ua.pelriRa.diary.ui.view.SubjectBookInfoMobileView;
import ua.pelriRa.diary.utils.CustomTypeface;
import ua.pelriRa.diary.utils.Utils;

public class SubjectAddDialog extends Dialog implements View.OnClickListener, FileExplorerDialog.Listener,
								SubjectBookInfoMobileView.OnStateListener {
	/**
	 * Validation compares, and save receives, the raw text of this field, not the form with
	 * whitespace stripped.
	 */
	private EditText mEdit;
	/**
	 * Sent to save without any checks.
	 */
	private EditText mEditInfo;
	private TextView mTitle;
	
	private ISaveListener mListener;
	private LayoutInflater mInflater;
	/**
	 * Only setDialogType sets this, so until it is called the dialog acts in add mode: show()
	 * blanks the fields and checkDiscipline applies the add-mode rules.
	 */
	private boolean isEdit;

	private ViewGroup mListBooks;
	/**
	 * Paths in insertion order; getBooks rebuilds Book objects from them, and checkDiscipline
	 * compares them with a matching discipline's books.
	 */
	private List<String> mBookPaths = new ArrayList<String>();

	private MainView mMainView;
	private ScheduleManager mScheduleManager;
	private BooksManager mBooksManager;
	private Database mDatabase;

	public SubjectAddDialog(Context context, MainView mainView, Database database, 
			ScheduleManager scheduleManager, ISaveListener l) {
		super(context);
		this.mDatabase = database;
		this.mListener = l;
		this.mMainView = mainView;
		this.mScheduleManager = scheduleManager;
		this.mBooksManager = new BooksManager(context);
		init(context);
	}

	/**
	 * Runs from the constructor, so every view field is bound before any setter can be called.
	 */
	private void init(Context context) {

		setCanceledOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View content = mInflater.inflate(R.layout.dialog_add_subject_layout, null);
		mTitle = (TextView)content.findViewById(R.id.title);
		mTitle.setTypeface(CustomTypeface.Instance(context).getRobotoBold());
		TextView butSave = (TextView)content.findViewById(R.id.button_save);
		butSave.setTypeface(CustomTypeface.Instance(context).getRobotoRegular());
		butSave.setOnClickListener(this);
		TextView butCancel = (TextView)content.findViewById(R.id.button_cancel);
		butCancel.setTypeface(CustomTypeface.Instance(context).getRobotoRegular());
		butCancel.setOnClickListener(this);
		TextView butDelete = (TextView)content.findViewById(R.id.button_delete);
		butDelete.setTypeface(CustomTypeface.Instance(context).getRobotoRegular());
		butDelete.setOnClickListener(this);

		TextView addBookTV = (TextView)content.findViewById(R.id.add_book_tv);
		addBookTV.setTypeface(CustomTypeface.Instance(context).getRobotoRegular());
		
		content.findViewById(R.id.cb).setOnClickListener(this);

		content.findViewById(R.id.add_book).setOnClickListener(this);

		mEdit = (EditText)content.findViewById(R.id.et);
		mEdit.setTypeface(CustomTypeface.Instance(context).getRobotoRegular());
		// Hides the soft keyboard when the name field loses focus; gaining focus leaves it alone.
		mEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(hasFocus == false) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		mEditInfo = (EditText)content.findViewById(R.id.et_teacher);
		mEditInfo.setTypeface(CustomTypeface.Instance(context).getRobotoRegular());

		mListBooks = (ViewGroup)content.findViewById(R.id.books_list);
		setContentView(content);
	}
	/**
	 * Needs the views inflated by init; edit mode swaps the Cancel button for the delete row, and
	 * add mode does the reverse.
	 */
	public void setDialogType(boolean edit) {
		this.isEdit = edit;
		mTitle.setText(edit ? R.string.discipline_edit_dialog_title_edit : R.string.discipline_edit_dialog_title_add);

		if(edit)  {
			findViewById(R.id.delete_but_wrapper).setVisibility(View.VISIBLE);
			findViewById(R.id.button_cancel).setVisibility(View.GONE);
		} else {
			findViewById(R.id.delete_but_wrapper).setVisibility(View.GONE);
			findViewById(R.id.button_cancel).setVisibility(View.VISIBLE);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_cancel:
			dismiss();
			break;
		case R.id.button_delete:
			if(mListener != null) {
				mListener.delete();
				// The refresh broadcast goes out only when a listener handled the delete, but the
				// dialog closes either way.
				getContext().sendBroadcast(new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
			}
			dismiss();
			break;
		case R.id.button_save:
			String editString = mEdit.getText().toString();
			String infoString = mEditInfo.getText().toString();

			// On rejection checkDiscipline shows its own message, so the dialog just stays open
			// for correction.
			boolean check = checkDiscipline(editString, infoString);
			if(check) {
				mListener.save(editString, infoString);
				dismiss();

				getContext().sendBroadcast(new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));
			}
			break;
			
		case R.id.cb:
			getDefaultDisciplineName();
			break;
		case R.id.add_book:
			// The chosen file comes back later through onAddBookPathDialogResult.
			new FileExplorerDialog(getContext(), this, mMainView).show();
			break;
		}
	}

	/**
	 * Each call builds new Book objects from mBookPaths, in the order the paths were added; with
	 * no books the list is empty.
	 */
	public List<BooksManager.Book> getBooks() {

		List<BooksManager.Book> result = new ArrayList<BooksManager.Book>();

		for(String str : mBookPaths) {
			BooksManager.Book book = new BooksManager.Book(str, getContext());
			result.add(book);
		}

		return result;
	}

	public void setEditableText(CharSequence text) {
		mEdit.setText(text);
	}

	public void setEditableInfo(CharSequence text) {
		mEditInfo.setText(text);
	}

	/**
	 * Replaces the path list with the books' paths and appends one row per book, keeping
	 * duplicates; null changes nothing. Rows already in mListBooks are not removed here; only
	 * clear() removes them.
	 */
	public void setBooks(List<BooksManager.Book> books) {
		if(books != null) {
			mBookPaths.clear();
			List<String> paths = new ArrayList<String>();
			for(BooksManager.Book b : books) {
				paths.add(b.getAbsolutePath());
			}
			mBookPaths.addAll(paths);
			
			if(paths.size() > 0) {
				for(String str : paths) {
					addBook(new BooksManager.Book(str, getContext()));
				}
			}
		}
	}

	@Override
	public void show() {

		if(!isEdit) {
			mEdit.setText("");
			mEditInfo.setText("");
		}

		super.show();
	}

	/**
	 * Empties the rows and the path list together so they stay in step.
	 */
	public void clear() {
		mListBooks.removeAllViews();
		mBookPaths.clear();
	}

	/**
	 * Name matches use the raw name, ignore case and count only visible disciplines. In edit mode
	 * a match fails unless it equals the edited discipline's own name: editing "Physics" to
	 * "physics" passes, while renaming it to an existing visible "Math" fails. In add mode the
	 * first match decides alone: it fails if Utils.isListsAnlogue finds that discipline's book
	 * paths alike to mBookPaths, and otherwise passes without checking the rest. When nothing
	 * matches, the result is true.
	 */
	private boolean checkDiscipline(String name, String info) {
		// Removes every whitespace character, so " \n " becomes "" and counts as blank. A blank
		// name is rejected in both modes.
		String checkName = name.replaceAll("\\s*\\n*", "");

		if(!TextUtils.isEmpty(checkName)) {
			List<Discipline> listDiscipline = mScheduleManager.getDisciplines();
			for(Discipline d : listDiscipline) {
				if(d.isVisible()) {
					boolean isDisciplineAlready = d.getName().equalsIgnoreCase(name);
					boolean isEditName = false;

					// Called again for each visible discipline; it gives the edited discipline's
					// name, so keeping that name unchanged is not a clash.
					if (mListener != null && isEdit)
						isEditName = mListener.getEditDiscipline().getName().equalsIgnoreCase(name);

					if (isDisciplineAlready && isEdit && !isEditName) {
						mMainView.getActivity().showQuickMessage(R.string.discipline_edit_dialog_error_input_existing);
						return false;
					}

					if(isDisciplineAlready) {
						List<BooksManager.Book> books = d.getBooks(mBooksManager);
						List<String> paths = new ArrayList<String>();
						for(BooksManager.Book b : books) {
							paths.add(b.getAbsolutePath());
						}

						boolean analogue = Utils.isListsAnlogue(paths, mBookPaths);

						if(!isEdit) {
							if(analogue) {
								mMainView.getActivity().showQuickMessage(R.string.discipline_edit_dialog_error_input_existing);
								return false;
							} else {
								return true;
							}
						}
					}
				}
			}
		} else {
			// checkName is empty here, so the field is cleared of its whitespace.
			mEdit.setText(checkName);
			mMainView.getActivity().showQuickMessage(R.string.discipline_edit_dialog_error);
			return false;
		}

		return true;
	}

	/**
	 * save gets the raw name and info only after validation passes, and delete is called from the
	 * delete button. getEditDiscipline supplies the edited discipline for the duplicate-name check
	 * in edit mode.
	 */
	public static interface ISaveListener {
		void save(CharSequence name, CharSequence info);
		void delete();
		Discipline getEditDiscipline();
	}

	@Override
	public void onAddBookDialogResult(
			ua.pelriRa.diary.ui.dialogs.FileExplorerDialog.Result state,
			BooksManager.Book book) {
	}

	@Override
	public void onAddBookPathDialogResult(
			ua.pelriRa.diary.ui.dialogs.FileExplorerDialog.Result state,
			String path) {
		// Only confirmed picks are added, and a path that is already attached is ignored.
		if(state == FileExplorerDialog.Result.Ok && !mBookPaths.contains(path)) {
			mBookPaths.add(path);
			addBook(new BooksManager.Book(path, getContext()));
		}
	}
	
	/**
	 * The row shows only the file name but keeps the full path, which removeBook later matches
	 * against.
	 */
	private void addBook(BooksManager.Book book) {
		SubjectBookInfoMobileView v = SubjectBookInfoMobileView.createForSubjectAddDialogMobile(this.getContext());
		v.setOnStateListener(this);
		
		File f = new File(book.getAbsolutePath());
		
		v.setText(f.getName());
		v.setPath(f.getAbsolutePath());
		mListBooks.addView(v);
	}
	
	/**
	 * Scans rows in order and removes the first whose path equals the book's, along with that
	 * path; the cast expects every child of mListBooks to be such a row.
	 */
	private void removeBook(BooksManager.Book book) {
		int count = mListBooks.getChildCount();
		for(int j = 0; j < count; j++) {
			SubjectBookInfoMobileView v = (SubjectBookInfoMobileView) mListBooks.getChildAt(j);
			if(v.getPath().equals(book.getAbsolutePath())) {
				mListBooks.removeView(v);
				mBookPaths.remove(book.getAbsolutePath());
				break;
			}
		}
	}

	/**
	 * Row callback: the path leaves the list first, then removeBook drops the row; its own removal
	 * from the list then finds nothing for a single entry.
	 */
	@Override
	public void delete(String path) {
		mBookPaths.remove(path);
		removeBook(new BooksManager.Book(path, getContext()));
	}

	/**
	 * Joins every digit of the group preference into one number, so "KI-31" gives 31. With no
	 * digits, or more than an int holds, parseInt throws and year stays 0. The names the database
	 * returns for that number are sorted in natural String order and listed; when there are none,
	 * a notice is shown instead.
	 */
	private void getDefaultDisciplineName() {
		String group = new Preferences(getContext()).getGroup();
		StringBuilder groupNumberBuilder = new StringBuilder();
		
		if(!TextUtils.isEmpty(group)) {
			for (int i = 0; i < group.length(); i++) {
				char ch = group.charAt(i);
				if (Character.isDigit(ch)) {
					groupNumberBuilder.append(ch);
				}				
			}
		}
		
		int year = 0;
		try {
			year = Integer.parseInt(groupNumberBuilder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ArrayList<String> disciplinesName = mDatabase.getDisciplineDefaultNames(year);
		
		if (disciplinesName.isEmpty()) {
			mMainView.getActivity().showQuickMessage(R.string.discipline_edit_dialog_attention);
		} else {
			Collections.sort(disciplinesName);
			
			final ContentListDialog dialog = new ContentListDialog(mMainView.getActivity(), disciplinesName);
			dialog.setTitleText(R.string.discipline_edit_discipline_title);
			
			final ListView lv = dialog.getListView();
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// The pick replaces the name text; cancel closes only the list dialog.
					mEdit.setText(lv.getAdapter().getItem(position).toString());
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}

}
