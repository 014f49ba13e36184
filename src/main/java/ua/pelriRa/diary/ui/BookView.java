/*
 * Shows one book on the shelf as a cover button with a title under it, where the title's width
 * follows the cover image. create inflates the layout and caches both child views, which setBook
 * and onMeasure rely on. setBook uses the book's cover or a decoded default, and its title or else
 * the file name, and makes the cover open the book.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import ua.pelriRa.diary.BooksManager;
import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;

public class BookView extends LinearLayout {

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ImageButton bookCover;
    private TextView bookTitle;
    /**
     * Because it is static, every BookView shares the activity from the latest create call, and
     * the click handler opens books with it.
     */
    private static DiaryActivity mActivity;
    private BooksManager.Book mBook;

    public static BookView create(DiaryActivity activity) {
        mActivity = activity;
        BookView This = (BookView)LayoutInflater.from(mActivity).inflate(R.layout.book, null);
        This.bookCover = (ImageButton) This.findViewById(R.id.book_image_button);
        This.bookTitle = (TextView)This.findViewById(R.id.book_title);
        return This;
    }

    public void setBook(BooksManager.Book book) {
        mBook = book;
        // setBookImage ignores null, so if the default decodes to null the previous image is kept.
        setBookImage(book.getCover() != null ? book.getCover() :
                          BitmapFactory.decodeResource(getResources(), R.drawable.book_default_cover));
        
        String title = book.getTitle();
        if (!TextUtils.isEmpty(title))
            setBookTitle(title);
        else
            setBookTitle((new File(book.getAbsolutePath())).getName());

        bookCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BooksManager.Book.openBook(mBook, mActivity);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        bookTitle.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // The title is set to 1.2 times the cover bitmap's width, so a 100 px cover gives 120.
        // getBookImage casts the drawable to BitmapDrawable, so the cover must hold a bitmap
        // before the first measure.
        bookTitle.setWidth((int) (getBookImage().getWidth() * 1.2));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public  void setBookTitle(String title) {    	
        bookTitle.setText(title);
    }

    public void setBookImage(Bitmap image) {
        if(image != null) {
            bookCover.setImageBitmap(image);
        }
    }

    public Bitmap getBookImage() {
        return ((BitmapDrawable) bookCover.getDrawable()).getBitmap();
    }
}
