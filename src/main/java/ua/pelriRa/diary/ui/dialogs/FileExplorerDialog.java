/*
 * Full-screen browser for picking a book file, starting at the books directory from preferences.
 * getFiles lists an up row followed by each non-hidden entry of a directory. Clicking a directory
 * descends into it, and clicking a file ends the dialog. When the book database exists, the file
 * must match a known book, which goes to onAddBookDialogResult; otherwise the absolute path goes
 * to onAddBookPathDialogResult. No directory state is kept apart from the list itself.
 */
package ua.pelriRa.diary.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ua.pelriRa.diary.BooksManager;
import ua.pelriRa.diary.MainView;
import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.ui.adapters.FileAdapter;
import ua.pelriRa.diary.utils.Utils;

public class FileExplorerDialog extends Dialog {

    private Context mContext;

    /**
     * Root path used when there is no parent, and also the child name that makes the up row.
     */
    private String mParentFolder;
    
    private MainView mMainView;

    /**
     * The same list is reused for each directory; getFiles clears and refills it.
     */
    private List<File> mFiles = new ArrayList<File>();

    private Listener mListener;

    public FileExplorerDialog(Context context, Listener listener, MainView mainView) {
        super(context);
        mMainView = mainView;
        mContext = context;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.directory_explorer);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ((TextView) findViewById(R.id.title)).setText(R.string.directory_explorer_dialog_title);

        mParentFolder = "/";
        Preferences pref = new Preferences(mContext);
        File currentFile = new File(pref.getBooksDirectory());
        this.getFiles(currentFile, currentFile.listFiles());
    }

    /**
     * Each handleResult overload calls its own listener method and then dismisses. With a null
     * listener the dialog simply closes.
     */
    private void handleResult(Result result, BooksManager.Book book) {
        if (mListener != null) {
            mListener.onAddBookDialogResult(result, book);
        }
        dismiss();
    }

    private void handleResult(Result result, String path) {
        if (mListener != null) {
            mListener.onAddBookPathDialogResult(result, path);
        }
        dismiss();
    }

    /**
     * Rebuilds the list, adapter and click listener for 'current'; when listFiles returns null,
     * only the up row remains.
     */
    private void getFiles(File current, File[] files) {
        mFiles.clear();

        mFiles.add(new File(current, mParentFolder));

        if (files != null) {
            for (File file : files) {
                // Skips entries whose name starts with a dot, so hidden files and folders are not
                // offered.
                if (file.getName() == "" || file.getName().charAt(0) == '.') {
                    continue;
                }
                mFiles.add(file);
            }
        }
        FileAdapter filesList = new FileAdapter(mContext, R.layout.directory_list_item, mFiles);

        ListView list = (ListView) findViewById(R.id.files_list);
        list.setAdapter(filesList);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int selectedRow = position;
                // Row 0 moves to the parent directory, or stays at / when getParent returns null
                // at the root.
                if (selectedRow == 0) {
                    String up = new File(((File) parent.getItemAtPosition(position)).getPath()).getParent();
                    File parentFile = new File(up != null ? up : mParentFolder);
                    getFiles(parentFile, parentFile.listFiles());
                } else {
                    File file = new File(((File) parent.getItemAtPosition(position)).getAbsolutePath());
                    if (file.isDirectory()) {
                        getFiles(file, file.listFiles());
                    } else {
                        // A new BooksManager is created on each file click; whether the book
                        // database exists decides if a Book or a plain path is returned.
                        boolean bookDBExists = new BooksManager(getContext()).isBookDBExist();
                        if (bookDBExists) {
                            ua.pelriRa.diary.BooksManager.Book book = Utils.getBookByPath(mContext,
                                    file.getAbsolutePath());
                            // A path that matches no book shows an error message and leaves the
                            // dialog open for another choice.
                            if (book == null) {
                                Utils.showMessageDialog(mContext, mMainView, R.string.bad_title, R.string.bad_book_path);
                            } else {
                                handleResult(Result.Ok, book);
                            }
                        } else {
                            handleResult(Result.Ok, file.getAbsolutePath());
                        }
                    }
                }
            }
        });
    }

    public enum Result {
        Ok, Cancel
    }

    public interface Listener {
        public void onAddBookDialogResult(Result result, BooksManager.Book book);

        public void onAddBookPathDialogResult(Result result, String path);
    }

}
