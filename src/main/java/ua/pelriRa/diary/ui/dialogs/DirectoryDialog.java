/*
 * Full-screen dialog that lets the user walk the directory tree, starting at the books directory
 * from preferences, and pick a folder. getFiles rebuilds the list for one directory: row 0 is an
 * up entry and the other rows are its subdirectories. mFile tracks the directory being shown; OK
 * reports it to the listener and Cancel reports null. Both buttons dismiss the dialog.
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

import ua.pelriRa.diary.Preferences;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.ui.adapters.FileAdapter;

public class DirectoryDialog extends Dialog {
    private Context mContext;

    private Listener mListener;

    /**
     * Fallback path used when a directory has no parent, and also the child name that builds the
     * up row.
     */
    private String mParentFolder;

    /**
     * The directory currently shown, which OK returns; every navigation click updates it.
     */
    private File mFile = null;

    private ArrayList<File> mFiles = new ArrayList<File>();

    public DirectoryDialog(Context context, Listener listener) {
        super(context);
        mContext = context;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.directory_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ((TextView) findViewById(R.id.title)).setText(R.string.directory_dialog_title);

        mParentFolder = "/";

        Preferences pref = new Preferences(mContext);
        mFile = new File(pref.getBooksDirectory());
        this.getFiles(mFile, mFile.listFiles());
        ((TextView) findViewById(R.id.directory_dialog_directory_name)).setText(new Preferences(mContext)
                .getBooksDirectory());

        findViewById(R.id.directory_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleResult(Result.Cancel, null);
            }
        });
        findViewById(R.id.directory_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClick();
            }
        });

    }

    /**
     * OK does nothing while no directory is set.
     */
    private void onOkClick() {
        if (mFile != null) {
            handleResult(Result.Ok, mFile);
        }
    }

    private void handleResult(Result result, File file) {
        if (mListener != null) {
            mListener.onGetFileName(result, file);
        }

        dismiss();
    }

    /**
     * Rebuilds the list, adapter and click listener for 'current'. listFiles returns null when
     * 'current' cannot be listed, and then only the up row is shown.
     */
    private void getFiles(File current, File[] files) {
        mFiles = new ArrayList<File>();

        // new File(current, "/") stands for 'current' itself in row 0; the click handler moves to
        // its parent.
        mFiles.add(new File(current, mParentFolder));

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    mFiles.add(file);
                }
            }
        }

        FileAdapter filesList = new FileAdapter(mContext, R.layout.directory_list_item, mFiles);

        ListView list = (ListView) findViewById(R.id.directory_dialog_files_list);
        list.setAdapter(filesList);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int selectedRow = position;
                // Row 0 goes up, so from /a/b the parent is /a. At the root getParent returns null
                // and the dialog stays at /.
                if (selectedRow == 0) {
                    String up = new File(((File) parent.getItemAtPosition(position)).getPath()).getParent();
                    File parentFile = new File(up != null ? up : mParentFolder);
                    mFile = parentFile;
                    getFiles(parentFile, parentFile.listFiles());
                } else {
                    File file = new File(((File) parent.getItemAtPosition(position)).getAbsolutePath());
                    // Opening a subdirectory also makes it the selection that OK will return.
                    if (file.isDirectory()) {
                        getFiles(file, file.listFiles());
                        mFile = file;
                    }
                }
                ((TextView) findViewById(R.id.directory_dialog_directory_name)).setText(mFile.getAbsolutePath());
            }
        });

    }

    public enum Result {
        Ok, Cancel
    }

    public interface Listener {
        public void onGetFileName(Result result, File file);
    }
}
