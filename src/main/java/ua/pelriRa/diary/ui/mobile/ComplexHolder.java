/*
 * Holds the row views for a list with two row kinds, title rows and item rows. getTypeListItem
 * tells a reused holder's kind apart without a type check, and adapterPosition is a public slot
 * for the row position.
 */
package ua.pelriRa.diary.ui.mobile;

import android.widget.TextView;

public class ComplexHolder {
	
	public enum TypeListItem {
		TITLE, ITEM;
	}
	
	public static abstract class AbstractHolder {
		public int adapterPosition;
		
		public abstract TypeListItem getTypeListItem();
	}
	public static class ParentHolder extends AbstractHolder {
		public TextView leftParent;
		public TextView mark;
		public TextView rightParent;


		@Override
		public TypeListItem getTypeListItem() {
			return TypeListItem.TITLE;
		}
	}
	
	public static class ChildHolder extends AbstractHolder{
		public TextView top;
		public TextView bottom;
		public TextView left;
		public TextView right;
		public TextView mark;

		@Override
		public TypeListItem getTypeListItem() {
			return TypeListItem.ITEM;
		}
	}
}
