/*
 * Shows one discipline as a list row: its name, its info line (hidden when empty) and a row for
 * each of its books. initialize must run before setDiscipline, because the stored activity is used
 * to load books and create book rows; create does both steps.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ua.pelriRa.diary.BooksManager;
import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.core.Discipline;

public class DisciplineItemView extends LinearLayout {

    private DiaryActivity mActivity;
    private Discipline mDiscipline;

    public DisciplineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static DisciplineItemView create(DiaryActivity activity) {
        DisciplineItemView itemView = (DisciplineItemView) activity.getLayoutInflater().inflate(R.layout.discipline_item,null);
        itemView.initialize(activity);
        return itemView;
    }

    public void initialize(DiaryActivity activity) {
        mActivity = activity;
    }

    /**
     * Each call rebuilds the book rows from scratch, so one view can be reused for another
     * discipline. Info that is null leaves the info view's visibility unchanged; an empty string
     * hides it.
     */
    public void setDiscipline(Discipline discipline) {
        mDiscipline = discipline;

        ((TextView) findViewById(R.id.discipline_item_title)).setText(mDiscipline.getName());
        ((TextView) findViewById(R.id.discipline_item_info)).setText(mDiscipline.getInfo());
        if (discipline.getInfo() != null)
            findViewById(R.id.discipline_item_info).setVisibility(discipline.getInfo().equals("") ? GONE : VISIBLE);

        ViewGroup listLayout = (ViewGroup) findViewById(R.id.discipline_item_holder);
        // Clears rows left by an earlier call so books are not shown twice.
        listLayout.removeAllViews();

        List<BooksManager.Book> books = mDiscipline.getBooks(new BooksManager(mActivity));

        for (BooksManager.Book book : books) {
            BookItemView bookItem = BookItemView.create(mActivity);
            // A null entry is skipped and not added, though a row view was already created for it.
            if (book != null) {
                bookItem.setBook(book);
                listLayout.addView(bookItem);
            }
        }

    }

    public Discipline getDiscipline() {
        return mDiscipline;
    }
}
