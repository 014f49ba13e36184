/*
 * Shows one book as a row with its title and author, or its file name when both are empty, its
 * cover or a default cover, and a delete button. create inflates the row and calls initialize.
 * setBook then fills the fields and makes the cover open the book through the activity. The delete
 * button reports to a Listener, and setListener shows the button only while a listener is set.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import ua.pelriRa.diary.BooksManager;
import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;

public class BookItemView extends LinearLayout {
    public BookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static BookItemView create(DiaryActivity activity)
    {
        BookItemView This = (BookItemView)activity.getLayoutInflater().inflate(R.layout.book_item, null);
        This.initialize(activity);
        return This;
    }

    public interface Listener {
        void onBookRemoved(BooksManager.Book book); 
    }

    private DiaryActivity mActivity;
    private BooksManager.Book mBook;
    private Listener mListener;

    public void initialize(DiaryActivity activity) {
        findViewById(R.id.book_item_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Thanks to the null check, a tap before setListener does nothing.
                if (mListener != null)
                    mListener.onBookRemoved(mBook);
            }
        });
        mActivity = activity;
    }

    public void setBook(BooksManager.Book book) {
        mBook = book;
        String title = mBook.getTitle();
        String author = mBook.getAuthor();

        // If either field has text, both are shown with an empty one left blank. Only when both
        // are empty does the file name from the book's path stand in as the title.
        if(!TextUtils.isEmpty(title) || !TextUtils.isEmpty(author)) {
            ((TextView)findViewById(R.id.book_item_title)).setText(TextUtils.isEmpty(title) ? "" : title);
            ((TextView)findViewById(R.id.book_item_author)).setText(TextUtils.isEmpty(author) ? "" : author);
        } else
            ((TextView)findViewById(R.id.book_item_title)).setText((new File(book.getAbsolutePath())).getName()); 
        
        // Without a cover, the default drawable is set as the view's background rather than its
        // image.
        if (mBook.getCover() != null)
            ((ImageView)findViewById(R.id.book_item_image)).setImageBitmap(mBook.getCover());
        else
            ((ImageView)findViewById(R.id.book_item_image)).setBackgroundResource(R.drawable.book_default_cover);

        findViewById(R.id.book_item_image).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                BooksManager.Book.openBook(mBook, mActivity);
            }
        });
    }

    public void setListener(Listener listener) {
        mListener = listener;
        // GONE rather than INVISIBLE, so the button takes no space when there is no listener.
        findViewById(R.id.book_item_delete).setVisibility(mListener != null ? View.VISIBLE : View.GONE);
    }
}
