/*
 * A title-bar tab that shows a title and background from resource ids and toggles a separate
 * selection indicator, tracking its own selected flag.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;

public class TitleItemView extends LinearLayout {

    private boolean mSelect = false;
    
    private int mText;

    public TitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The inflated layout's root must be a TitleItemView; it is created without a parent so
     * TitleView can add it later.
     */
    public static TitleItemView create(DiaryActivity activity) {
        return (TitleItemView) LayoutInflater.from(activity).inflate(R.layout.title_item, null);
    }

    public boolean isSelected() {
        return mSelect;
    }

    /**
     * Overrides View.setSelected without calling super; INVISIBLE, unlike GONE, keeps the
     * indicator's space, so the tab is the same size in both states.
     */
    public void setSelected(boolean select) {
        mSelect = select;
        findViewById(R.id.tab_selected).setVisibility(mSelect ? VISIBLE : INVISIBLE);
    }

    public void setTitle(int titleId) {
        ((TextView) findViewById(R.id.tab_title)).setText(titleId);
        mText = titleId;
    }

    public void setDrawable(int drawableId) {
        ((TextView) findViewById(R.id.tab_title)).setBackgroundResource(drawableId);
    }

    public void setDrawableSelected(int drawableId) {
        findViewById(R.id.tab_selected).setBackgroundResource(drawableId);
    }
    
    public int getText() {
    	return mText;
    }
}
