/*
 * Settings panel that writes the diary database to a file the user picks and reads it back.
 * initialize finds the two buttons by id, so it must run after the layout holding them has been
 * inflated into this view. It also stores the activity, which every later step uses for the
 * database, the dialogs and the main view. Saving goes from a file-save dialog to save, which
 * turns the database into one string and writes it out. Restoring shows a warning first, then a
 * file-open dialog, then passes the chosen file to the restore service.
 */
package ua.pelriRa.diary.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.services.DBBackupService;
import ua.pelriRa.diary.services.DBRestoreService;
import ua.pelriRa.diary.ui.dialogs.FileOpenDialog;
import ua.pelriRa.diary.ui.dialogs.FileSaveDialog;
import ua.pelriRa.diary.utils.Utils;

public class OptionBackupView extends LinearLayout
{
    /**
     * Set by initialize. It is the context for every dialog here and the source of the database
     * and the main view.
     */
    private DiaryActivity mDiaryActivity;

    private Button mBackupSave, mBackupRestore;

    /**
     * Children declared in XML are not yet attached while this constructor runs, so the button
     * lookup waits for initialize.
     */
    public OptionBackupView(Context context, AttributeSet attrs)
    {
        super(context, attrs);


    }

    /**
     * If the children were not inflated yet, findViewById would return null and the
     * setOnClickListener calls would throw.
     */
    public void initialize(DiaryActivity activity)
    {
        mDiaryActivity = activity;

        mBackupSave = (Button) findViewById(R.id.option_backup_save);
        mBackupSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSaveClick();
            }
        });
        mBackupRestore = (Button) findViewById(R.id.option_backup_restore);
        mBackupRestore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onResotreClick();
            }
        });
    }

    /**
     * Only an Ok result reaches save. Any other result leaves the disk untouched.
     */
    private void onSaveClick()
    {    
        final Dialog d = new FileSaveDialog(mDiaryActivity, new FileSaveDialog.Listener()
        {
            @Override
            public void onGetFileName(FileSaveDialog.Result state, File file)
            {
                if (FileSaveDialog.Result.Ok == state)
                    save(file);
            }
        });
        d.show();
        mDiaryActivity.getMainView().addDialogToDismissSet(d);
        
    }

    /**
     * Builds the whole backup string before opening the writer, then reports success or failure in
     * a message dialog. createNewFile just returns false when the file already exists, and the
     * FileWriter then truncates it. A null backup becomes an IOException so it takes the same
     * failure path. Because that check runs before the writer opens, an existing file keeps its
     * old contents in that case.
     */
    private void save(File file)
    {
        try
        {
            file.createNewFile();
            String xmlSave = DBBackupService.makeBackup(mDiaryActivity.getDatabase(), getContext());
            if (xmlSave == null)
                throw new IOException("backup not built");
            // If write or flush throws, the finally still closes the writer. The exception then
            // reaches the catch below, so no success message is shown.
            FileWriter writer = new FileWriter(file);
            try
            {
                writer.write(xmlSave);
                writer.flush();
            }
            finally
            {
                writer.close();
            }

            Dialog d = Utils.showMessageDialog(mDiaryActivity, mDiaryActivity.getMainView(), R.string.option_backup_create_backup_success);
            mDiaryActivity.getMainView().addDialogToDismissSet(d);
        }
        catch (IOException e)
        {
            // An IOException from createNewFile, the null check, opening, writing or closing all
            // ends here and is not rethrown. Only IOException is caught.
            Dialog d = Utils.showMessageDialog(mDiaryActivity, mDiaryActivity.getMainView(), R.string.option_backup_attention,
                    R.string.option_backup_create_backup_fail);
            mDiaryActivity.getMainView().addDialogToDismissSet(d);
        }
    }
    
    /**
     * Restore takes two stages. The attention dialog warns about clearing the database, and the
     * listener passed to it is what opens the file chooser.
     */
    private void onResotreClick()
    {
        Dialog d = Utils.showAttentionDialog(mDiaryActivity, R.string.option_backup_attention, R.string.option_backup_clear_database,
                new DialogInterface.OnClickListener()
                {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        FileOpenDialog fd = new FileOpenDialog(mDiaryActivity, new FileOpenDialog.Listener()
                        {
                            @Override
                            public void onOpenFile(FileOpenDialog.Result state, File file)
                            {
                                // Both a non-Ok result and a null file are dropped silently, with
                                // no message.
                                if (FileOpenDialog.Result.Ok == state)
                                {
                                    if (file != null)
                                    {
                                        try
                                        {
                                            // The stream is closed in the finally whether the
                                            // restore returns or throws.
                                            FileInputStream fis = new FileInputStream(file);
                                            try
                                            {
                                                DBRestoreService.restoreFromXml(mDiaryActivity.getDatabase(), fis, mDiaryActivity);
                                            }
                                            finally
                                            {
                                                fis.close();
                                            }
                                            // Success is reported only after close also succeeds.
                                            // A failing close lands in the failure branch instead.
                                            Dialog d = Utils.showMessageDialog(mDiaryActivity, mDiaryActivity.getMainView(),
                                                    R.string.option_backup_success_restore);
                                            mDiaryActivity.getMainView().addDialogToDismissSet(d);

                                        }
                                        catch (Exception ex)
                                        {
                                            // Exception is caught rather than just IOException, so
                                            // any error thrown by the restore service shows the
                                            // failure message. It does not propagate out of the
                                            // dialog callback. The stack trace goes to the log
                                            // first.
                                            ex.printStackTrace();
                                            Dialog d = Utils.showMessageDialog(mDiaryActivity, mDiaryActivity.getMainView(),
                                                    R.string.option_backup_attention, R.string.option_backup_fail_restore);
                                            mDiaryActivity.getMainView().addDialogToDismissSet(d);
                                        }
                                    }
                                }
                            }
                        });
                        fd.show();
                    }
                });
        mDiaryActivity.getMainView().addDialogToDismissSet(d);
    }
}
