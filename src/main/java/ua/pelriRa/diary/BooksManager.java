package ua.pelriRa.diary;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ua.pelriRa.diary.utils.Utils;

/**
 * Books are the files in the books directory named by Preferences and in its sub-directories.
 * A book's id is made from its absolute path, so it stays the same between runs.
 */
public class BooksManager {
	/**
	 * Name of the book library directory on external storage.
	 */
	private static final String BOOKS_DIRECTORY = "Books";

	private Context mContext;

	public BooksManager(Context context) {
		mContext = context;
	}

	/**
	 * True when the book library directory exists on external storage. Books are then stored by
	 * id; otherwise by their absolute path.
	 */
	public boolean isBookDBExist() {
		return new File(Environment.getExternalStorageDirectory(), BOOKS_DIRECTORY).isDirectory();
	}

	/**
	 * The book with this id, or null when no file in the books directory has it.
	 */
	public Book getBook(int id) {
		for (Book book : getAllBooks()) {
			if (book.getId() == id)
				return book;
		}
		return null;
	}

	/**
	 * All files under the books directory, sorted by path within each directory.
	 */
	public List<Book> getAllBooks() {
		final List<Book> books = new ArrayList<Book>();
		addBooks(new File(new Preferences(mContext).getBooksDirectory()), books);
		return books;
	}

	private void addBooks(File directory, List<Book> books) {
		final File[] files = directory.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory())
				addBooks(file, books);
			else if (file.isFile())
				books.add(new Book(file.getAbsolutePath(), mContext));
		}
	}

	public static class Book {
		private String mAbsolutePath;

		public Book(String absolutePath, Context context) {
			mAbsolutePath = absolutePath;
		}

		/**
		 * Made from the absolute path, so equal paths give equal ids.
		 */
		public long getId() {
			return mAbsolutePath.hashCode();
		}

		public String getAbsolutePath() {
			return mAbsolutePath;
		}

		/**
		 * The file name without its extension.
		 */
		public String getTitle() {
			final String name = new File(mAbsolutePath).getName();
			final int dot = name.lastIndexOf('.');
			return dot > 0 ? name.substring(0, dot) : name;
		}

		/**
		 * A plain file carries no author, so this is null.
		 */
		public String getAuthor() {
			return null;
		}

		/**
		 * A plain file carries no cover, so this is null and callers show the default cover.
		 */
		public Bitmap getCover() {
			return null;
		}

		/**
		 * Opens the book's file in a viewer app.
		 */
		public static void openBook(Book book, DiaryActivity activity) {
			Utils.openFile(book.getAbsolutePath(), R.string.homework_book_is_not_exists, activity);
		}
	}
}
