/*
 * Shows the given books as BookItemView rows. Recycled rows are reused, and each one is given its
 * book and the shared listener on every bind.
 */
package ua.pelriRa.diary.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import ua.pelriRa.diary.BooksManager.Book;
import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.ui.BookItemView;
import ua.pelriRa.diary.ui.BookItemView.Listener;

public class BookItemsAdapter extends ArrayAdapter<Book> {

	private DiaryActivity mActivity;
	private Listener mListener;

	public BookItemsAdapter(DiaryActivity activity, List<Book> books, Listener listener) {
		super(activity, 0);
		mActivity = activity;
		mListener = listener;
		// Notification is off while adding, followed by a single notify at the end.
		setNotifyOnChange(false);

		for (Book book : books) {
			add(book);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		BookItemView book;
	    // A recycled BookItemView is reused; anything else is replaced with a new one.
	    if(view instanceof BookItemView) {
	        book = (BookItemView) view;
	    } else {
	        book = BookItemView.create(mActivity);
	    }
	    book.setBook(getItem(position));
	    book.setListener(mListener);
		return book;
	}
}
