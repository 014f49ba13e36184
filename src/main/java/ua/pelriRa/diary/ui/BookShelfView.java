/*
 * Lays book views out across a shelf drawn as repeated stripes, and passes flicks to the parent
 * WelcomeView to page through books. initialize must run before addBook, because it loads the
 * stripe drawable whose height sizes the shelf. addBook tracks the largest child size and the
 * stripe count. onMeasure fixes the height to those stripes, onLayout gives every book the same
 * size with even gaps, and onDraw paints the stripes.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import ua.pelriRa.diary.BooksManager;
import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Discipline;
import ua.pelriRa.diary.ui.layouts.FlingLayout;

public class BookShelfView extends FlingLayout {

    
    private int maxChildWidth = 0;
    private int maxChildHeight = 0;
    private int stripesCount = 0;
    private int stripeHeight = 0;
    private Drawable shelfBackGround = null;
    private WelcomeView mParent;

    public BookShelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static BookShelfView create(Context context){
        return (BookShelfView) LayoutInflater.from(context).inflate(R.layout.book_shelf, null);
    }

    public void initialize(WelcomeView welcomeView) {
        mParent = welcomeView;
        shelfBackGround = getResources().getDrawable(R.drawable.book_shelf);
        stripeHeight = shelfBackGround.getIntrinsicHeight();
    }

    public void addBook(BooksManager.Book book, Discipline discipline) {
        BookView book_view = BookView.create((DiaryActivity)getContext());
        book_view.setBook(book);
        book_view.setBookTitle(discipline.getName());
        addView(book_view);

        book_view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        maxChildWidth = Math.max(book_view.getMeasuredWidth(), maxChildWidth);
        maxChildHeight = Math.max(book_view.getMeasuredHeight(), maxChildHeight);

        // This gives enough stripes to cover the tallest book plus one; for example, a 250 px book
        // over 100 px stripes gives 3. stripeHeight comes from initialize, which must run first.
        stripesCount = (maxChildHeight / stripeHeight) + 1;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The height is forced exactly to whole stripes plus vertical padding, while the width
        // keeps the parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(stripeHeight * stripesCount + getPaddingBottom() + getPaddingTop(), MeasureSpec.EXACTLY));
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int bookCount = getChildCount();
        int sumPaddingsLeftAndRight = getPaddingLeft() + getPaddingRight();
        // The free width is split into bookCount + 1 equal gaps, one before each book and one
        // after the last. For example, 600 px with no padding and two books 150 wide gives gaps of
        // 100, placing the books at 100 and 350.
        int lengthBetweenBooks = (getMeasuredWidth() - sumPaddingsLeftAndRight - maxChildWidth * bookCount) / (bookCount + 1);

        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildWidth, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);

        for(int i = 0; i < bookCount; i++){
            BookView child = (BookView) getChildAt(i);
            int currentLeftOffset = getPaddingLeft() + (i + 1) * lengthBetweenBooks + maxChildWidth * i;
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            // Each book sits half a stripe below the top padding, and every book is forced to the
            // largest measured size.
            child.layout(currentLeftOffset, getPaddingTop() + stripeHeight / 2,
                    maxChildWidth + currentLeftOffset, getPaddingTop() + maxChildHeight + stripeHeight / 2);
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
 
        // The stripes span the full measured width and stack from y = 0, ignoring padding.
        Rect rectToFill = new Rect(0, 0, getMeasuredWidth(), stripeHeight);
        shelfBackGround.setBounds(rectToFill);
        for(int i = 0; i < stripesCount; i++){
            canvas.save();
            canvas.translate(0, i * stripeHeight);
            shelfBackGround.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void handleLeftRightFlick() {
        mParent.showPrevBooks();
        handled = false;
    }

    @Override
    protected void handleRightLeftFlick() {
        mParent.showNextBooks();
        handled = false;
    }
}
