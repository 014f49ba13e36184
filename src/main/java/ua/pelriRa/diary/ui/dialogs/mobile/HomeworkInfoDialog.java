/*
 * Shows one homework in a dialog: its discipline name as the title, its comments as the body, and
 * up to two tappable rows for an attached book file and a photo. All views are built in the
 * constructor. Each attachment row is shown together with its divider only when its file passes
 * the checks in init, and both are hidden otherwise. Tapping a visible row opens the file through
 * Utils.openFile, which is given a resource-id error message, and then closes the dialog.
 */
package ua.pelriRa.diary.ui.dialogs.mobile;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.File;

import ua.pelriRa.diary.BooksManager;
import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Homework;
import ua.pelriRa.diary.ui.view.SubjectBookInfoMobileView;
import ua.pelriRa.diary.utils.CustomTypeface;
import ua.pelriRa.diary.utils.Utils;

public class HomeworkInfoDialog extends Dialog implements View.OnClickListener {

    private Homework mHomework;
    private BooksManager mBooksManager;
    private DiaryActivity mActivity;

    public HomeworkInfoDialog(DiaryActivity activity, Homework homework) {
        super(activity);

        mActivity = activity;
        mHomework = homework;
        // Resolves the homework's book both in init and again when the book row is tapped.
        mBooksManager = new BooksManager(activity);

        init(activity);
    }


    private void init(Context context) {

        this.setCanceledOnTouchOutside(true);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View wrapper = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.homework_info_dialog, null);

        TextView tv = (TextView) wrapper.findViewById(R.id.title);
        tv.setText(mHomework.getDiscipline().getName());
        tv.setTypeface(CustomTypeface.Instance(context).getRobotoBold());

        tv = (TextView) wrapper.findViewById(R.id.body);
        tv.setText(mHomework.getComments());
        tv.setTypeface(CustomTypeface.Instance(context).getRobotoRegular());

        SubjectBookInfoMobileView subInfo = (SubjectBookInfoMobileView) wrapper.findViewById(R.id.book_info);

        BooksManager.Book book = mHomework.getBook(mBooksManager);
        // The book row needs both a book and a non-empty path. Its label is only the file name, so
        // "books/algebra.pdf" shows as "algebra.pdf".
        if (book != null && !TextUtils.isEmpty(book.getAbsolutePath())) {
            subInfo.setOnClickListener(this);
            subInfo.hideEraseIndicator();
            subInfo.setText(new File(book.getAbsolutePath()).getName());
        } else {
            wrapper.findViewById(R.id.divider_book_info).setVisibility(View.GONE);
            subInfo.setVisibility(View.GONE);
        }

        subInfo = (SubjectBookInfoMobileView) wrapper.findViewById(R.id.photo_info);

        if (!TextUtils.isEmpty(mHomework.getPhotoPath())) {

            File photoFile = new File(mHomework.getPhotoPath());

            // The photo row is shown only if the stored path names a file that exists; a missing
            // file hides the row just as an empty path does.
            if (!photoFile.exists() || TextUtils.isEmpty(photoFile.getAbsolutePath())) {
                wrapper.findViewById(R.id.divider_photo_info).setVisibility(View.GONE);
                subInfo.setVisibility(View.GONE);
            } else {
                subInfo.setOnClickListener(this);
                subInfo.hideEraseIndicator();

                File file = new File(mHomework.getPhotoPath());
                subInfo.setText(file.getName());
                // Loads the picture into the row's image view through the activity's photo
                // manager, which is also passed the activity's main view.
                mActivity.getPhotoManager().setPictureBitmap(subInfo.getImage(), mHomework.getPhotoPath(), mActivity.getMainView());
            }
        } else {
            wrapper.findViewById(R.id.divider_photo_info).setVisibility(View.GONE);
            subInfo.setVisibility(View.GONE);
        }

        this.setContentView(wrapper);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.book_info:
                // Reachable only when init made this row clickable, that is, when it found a book
                // with a path; the book is looked up again here rather than kept from init.
                Utils.openFile(mHomework.getBook(mBooksManager).getAbsolutePath(), R.string.bad_title_could_not_be_opened, mActivity);
                this.dismiss();
                break;
            case R.id.photo_info:
                Utils.openFile(mHomework.getPhotoPath(), R.string.homework_photo_is_not_exists, mActivity);
                this.dismiss();
                break;
        }
    }
}
