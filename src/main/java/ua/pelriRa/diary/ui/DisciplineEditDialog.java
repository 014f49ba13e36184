/*
 * Lets the user create a discipline, or edit an existing one: its name, free-text info and
 * attached books. The constructor loads a working copy of the book list, onCreate wires the
 * buttons and fills the fields through update, and the list only changes in memory as books are
 * added or removed. Save calls handleResult, which validates the name with checkDiscipline and
 * writes name, info and books back to the Discipline. Both save and cancel notify the listener,
 * broadcast a widget refresh and dismiss the dialog.
 */
package ua.pelriRa.diary.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ua.pelriRa.diary.BooksManager;
import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.core.types.DisciplineInfo;
import ua.pelriRa.diary.database.Database;
import ua.pelriRa.diary.ui.adapters.BookItemsAdapter;
import ua.pelriRa.diary.ui.controls.SingleDialog;
import ua.pelriRa.diary.ui.dialogs.FileExplorerDialog;
import ua.pelriRa.diary.utils.Utils;

public class DisciplineEditDialog extends SingleDialog implements FileExplorerDialog.Listener, BookItemView.Listener {

    private DiaryActivity mActivity;
    private Listener mListener;
    private BookItemsAdapter mBookItemsAdapter;
    private EditText mInformationEditText;

    public enum Result {
        Ok, Cancel
    }

    public interface Listener {
        void onDisciplineEditDialogResult(Result result);
    }

    /**
     * The discipline being edited; after construction it is never null, because a fresh one is
     * built when none is passed in.
     */
    private Discipline mDiscipline;
    private EditText mNameEditText;
    private ListView mListView;
    /**
     * Used both to read the discipline's books and to write them back on save, so one instance
     * serves the whole dialog.
     */
    private BooksManager mBooksManager;
    /**
     * Working list of books; adds and removes change only this list and the adapter until Ok is
     * pressed.
     */
    private List<BooksManager.Book> mBooks;

    /**
     * Passing null for discipline means "add": a new discipline with an empty name and empty book
     * list is built, so the rest of the dialog never needs a null check.
     */
    public DisciplineEditDialog(DiaryActivity activity, Listener listener, Discipline discipline) {
        super(activity);

        mActivity = activity;
        mListener = listener;

        mDiscipline = discipline;
        if (mDiscipline == null) {
            DisciplineInfo info = new DisciplineInfo();
            info.name = "";
            info.booksIds = new ArrayList<Long>();
            mDiscipline = Discipline.create(mActivity.getScheduleManager(), info);
        }

        mBooksManager = new BooksManager(mActivity);
        // Books are read once here; later calls to update reuse this list and do not reload it.
        mBooks = mDiscipline.getBooks(mBooksManager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(true);
        // Android requires window features to be requested before content is set, so this line
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.discipline_edit_dialog);

        // An object id of -1 picks the "add" title; checkDiscipline uses the same -1 test to treat
        // the discipline as new.
        String titleText = mActivity.getString(mDiscipline.getObject().id == -1 ?
                R.string.discipline_edit_dialog_title_add : R.string.discipline_edit_dialog_title_edit );
        ((TextView) findViewById(R.id.discipline_edit_dialog_title)).setText(titleText);
        findViewById(R.id.discipline_edit_dialog_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is the explorer's listener, so a chosen book or path comes back
                // through onAddBookDialogResult or onAddBookPathDialogResult.
                new FileExplorerDialog(mActivity, DisciplineEditDialog.this, mActivity.getMainView()).show();
            }
        });
        findViewById(R.id.discipline_edit_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleResult(Result.Cancel);
            }
        });
        findViewById(R.id.discipline_edit_dialog_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleResult(Result.Ok);
            }
        });
        findViewById(R.id.discipline_edit_dialog_get_default).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDefaultDisciplineName();
            }
        });

        update();
    }

    /**
     * Rebuilds the adapter and resets both text fields from the discipline, so calling it again
     * discards any unsaved typing.
     */
    public void update() {
        mBookItemsAdapter = new BookItemsAdapter(mActivity, mBooks, this);
        mListView = (ListView) findViewById(R.id.discipline_edit_dialog_list);
        mListView.setAdapter(mBookItemsAdapter);

        mNameEditText = (EditText) findViewById(R.id.discipline_edit_dialog_name);
        mNameEditText.setText(mDiscipline.getName());

        mInformationEditText = (EditText) findViewById(R.id.discipline_edit_dialog_information);
        mInformationEditText.setText(mDiscipline.getInfo());
    }


    /**
     * Runs the Cancel path (listener, widget broadcast, dismiss) before the base cancel.
     */
    public void cancel() {
        handleResult(Result.Cancel);
        super.cancel();
    }

    /**
     * Digits are pulled from the stored group and parsed to a number for the lookup; for example a
     * group "AB-31" gives "31", so 31. With no digits, parseInt("") throws, the exception is
     * caught, and 0 is used.
     */
    private void getDefaultDisciplineName() {
        String group = new Preferences(getContext()).getGroup();
        StringBuilder groupNumberBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(group)) {
            for (int i = 0; i < group.length(); ++i) {
                char ch = group.charAt(i);
                if (Character.isDigit(ch)) {
                    groupNumberBuilder.append(ch);
                }
            }
        }
        int year = 0;
        try { year = Integer.parseInt(groupNumberBuilder.toString()); }
        catch (Exception ex) { ex.printStackTrace(); }

        Database database = mActivity.getDatabase();

        ArrayList<String> disciplinesName = database.getDisciplineDefaultNames(year);

        // No names for that number: only a message is shown and the name field is left unchanged.
        if (disciplinesName.isEmpty()) {
            Dialog d = Utils.showMessageDialog(mActivity, mActivity.getMainView(),
                    R.string.discipline_edit_dialog_attention, R.string.discipline_edit_dialog_no_default_free);
            mActivity.getMainView().addDialogToDismissSet(d);
        } else {
            // Names are sorted alphabetically, then copied into an array because setItems takes an
            // array; the array is final so the click handler can read it.
            Collections.sort(disciplinesName);

            final String[] tempNames = new String[disciplinesName.size()];
            for (int i = 0; i < disciplinesName.size(); i++) {
                tempNames[i] = disciplinesName.get(i);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.discipline_edit_discipline_title);
            builder.setItems(tempNames, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // The chosen name only fills the field; nothing is saved until the user
                    // presses save.
                    mNameEditText.setText(tempNames[item]);
                    dialog.cancel();
                }
            });
            Dialog d = builder.create();
            d.show();
            ((MainTabletView) mActivity.getMainView()).addDialogToDismissSet(d);
        }

    }

    /**
     * Keeps the working list and the adapter in step; the discipline itself is untouched until
     * save.
     */
    @Override
    public void onBookRemoved(BooksManager.Book book) {
        mBooks.remove(book);
        mBookItemsAdapter.remove(book);
    }

    public Discipline getDiscipline() {
        return mDiscipline;
    }

    /**
     * On Ok, a failed name check returns early, so the dialog stays open and the listener is not
     * called. Otherwise the name is trimmed, and name, info and books are written to the
     * discipline before it is updated.
     */
    private void handleResult(Result result) {
        if (result == Result.Ok) {
            String disciplineName = mNameEditText.getText().toString().trim();
            String disciplineInfo = mInformationEditText.getText().toString();


            if (!checkDiscipline(disciplineName))
                return;

            // The name is changed only when it really differs, so saving an unedited discipline
            // does not rename it.
            if (!mDiscipline.getName().equals(disciplineName)) {
                mDiscipline.softChangeName(disciplineName);
            }
            mDiscipline.setInfo(disciplineInfo);
            mDiscipline.setBooks(mBooksManager, mBooks);
            mDiscipline.update();
        }

        // The listener is told of both Ok and Cancel.
        if (mListener != null) {
            mListener.onDisciplineEditDialogResult(result);
        }

        // update widget
        getContext().sendBroadcast(new Intent("com.cyvevo.action.NOTIFICATION_APPWIDGET_CHANGE_CONTENT"));

        // Dismiss comes last, after the save, the callback and the broadcast.
        DisciplineEditDialog.this.dismiss();
    }

    /**
     * Returns false and shows an error dialog when the name is blank or clashes with another
     * visible discipline, ignoring case. Example: while editing id 5, a visible id 7 named "math"
     * blocks "Math", but id 5's own name does not. A new discipline (id -1) clashes with any
     * visible match.
     */
    private boolean checkDiscipline(String name) {
        // Strips all whitespace only to test for blankness; the comparison below still uses the
        // trimmed name as typed.
        String checkName = name.replaceAll("\\s*\\n*", "");
        if (!TextUtils.isEmpty(checkName)) {
            boolean isDisciplineAlready;
            for (Discipline discipline : mActivity.getScheduleManager().getDisciplines()) {
                if (discipline.isVisible()) {
                    isDisciplineAlready = false;

                    // A new discipline has no id of its own to exclude, so any case-insensitive
                    // name match counts as a clash.
                    if (discipline.getName().equalsIgnoreCase(name) &&
                            (mDiscipline.getObject().id == -1))
                        isDisciplineAlready = true;

                    if (!isDisciplineAlready) {
                        // For an existing discipline, a match counts only when it belongs to a
                        // different id, so the discipline does not clash with itself.
                        if ((discipline.getObject().id !=
                                (mDiscipline.getObject().id)) &&
                                (discipline.getName().equalsIgnoreCase(name)))
                            isDisciplineAlready = true;
                    }

                    if (isDisciplineAlready) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(R.string.discipline_edit_dialog_error_input_existing);
                        builder.setPositiveButton(R.string.discipline_edit_dialog_close,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) { }
                                });
                        Dialog d = builder.create();
                        mActivity.getMainView().addDialogToDismissSet(d);
                        d.show();
                        return false;
                    }
                }
            }
        } else {
            // A blank name is put back as the stripped (empty) text before the error is shown.
            mNameEditText.setText(checkName);

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.discipline_edit_dialog_error);
            builder.setPositiveButton(R.string.discipline_edit_dialog_close,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) { }
                    });
            Dialog d = builder.create();
            d.show();
            mActivity.getMainView().addDialogToDismissSet(d);
            return false;
        }
        return true;
    }

    /**
     * Rejects duplicates of books already in the working list, with a message. When the book
     * database exists, books match by id; otherwise they match by absolute path. The first match
     * returns early without adding; if none match, the book is appended to both the list and the
     * adapter.
     */
    private void addBookDialogHandler(BooksManager.Book book) {

        for (BooksManager.Book tempBook : mBooks) {
            Dialog dialogErrorNotExist;

            if (mBooksManager.isBookDBExist()) {

                if (tempBook.getId() == book.getId()) {
                    dialogErrorNotExist = Utils.showMessageDialog(mActivity, mActivity.getMainView(),
                            R.string.bad_title, R.string.bad_book_dublicate);
                    mActivity.getMainView().
                            addDialogToDismissSet(dialogErrorNotExist);
                    return;
                }
            } else {
                if (tempBook.getAbsolutePath().equals(book.getAbsolutePath())) {
                    dialogErrorNotExist = Utils.showMessageDialog(mActivity, mActivity.getMainView(),
                            R.string.bad_title, R.string.bad_book_dublicate);
                    mActivity.getMainView().
                            addDialogToDismissSet(dialogErrorNotExist);
                    return;
                }
            }
        }
        mBooks.add(book);
        mBookItemsAdapter.add(book);

    }

    @Override
    public void onAddBookDialogResult(FileExplorerDialog.Result result, BooksManager.Book book) {
        if (result == FileExplorerDialog.Result.Ok) {
            addBookDialogHandler(book);
        }
    }

    @Override
    public void onAddBookPathDialogResult(FileExplorerDialog.Result result, String path) {
        if (result == FileExplorerDialog.Result.Ok) {
            addBookDialogHandler(new BooksManager.Book(path, mActivity));
        }
    }

}
