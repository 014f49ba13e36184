/*
 * Lays out a title bar of overlapping tabs plus a left and a right image button, keeping the
 * selected tab drawn on top. addTab creates the tabs in order. Clicking a tab, or calling
 * selectTab with its anchor view, selects it and reorders the children so nearer tabs cover
 * farther ones. onMeasure gives every tab the size of the largest, and onLayout places them left
 * to right, each pulled back by the overlap. The right button opens a homework edit dialog, and
 * the left one switches the tablet main view to the mark table.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.ui.controls.SingleDialog;

public class TitleView extends ViewGroup implements View.OnClickListener {

    public interface Listener {
        public void onTabItemClicked();
    }

    /**
     * Stored as each tab's view tag: the callback to run on click, and the view that selectTab
     * matches against.
     */
    class Tag {

        public Listener listener;

        public View anchorView;

        public Tag(Listener listener, View anchorView) {
            this.listener = listener;
            this.anchorView = anchorView;
        }
    }

    private ArrayList<TitleItemView> mItemViews = new ArrayList<TitleItemView>();

    private TitleItemView mCurrentView;

    /**
     * Both buttons are inflated without a parent and become children only inside selectItem, so
     * they are not shown until a tab is first selected.
     */
    private ImageButton mRightButton = null;
    
    private ImageButton mLeftButton = null;

    private DiaryActivity mActivity;

    /**
     * The number of pixels by which each tab is pulled left over the one before it.
     */
    private int mOverlapping;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        mRightButton = (ImageButton) inflater.inflate(R.layout.title_view_right_button, null);
        mLeftButton = (ImageButton) inflater.inflate(R.layout.title_view_left_button, null);
        
        mOverlapping = context.getResources().getDimensionPixelSize(R.dimen.titleview_tabs_overlapping);
    }

    public void initialize(DiaryActivity activity) {
        mActivity = activity;

        // Opens the edit dialog with no homework and refreshes the tablet view on any result; the
        // dialog joins the main view's set of dialogs to dismiss.
        mRightButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                SingleDialog dialog = new HomeworkEditDialog(mActivity,
                		new HomeworkEditDialog.Listener() {
							
							public void onTaskEditDialogResult(HomeworkEditDialog dialog, HomeworkEditDialog.Result result) {
								mActivity.getTabletView().update();
								
							}
							
						}, null, mActivity.getPhotoManager());
                
                dialog.show();
                mActivity.getMainView().addDialogToDismissSet(dialog);
            }
        });
        
        // The cast requires the main view to be a MainTabletView.
        mLeftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				((MainTabletView) mActivity.getMainView()).switchToMarkTableView();				
			}
		});
    }

    public List<TitleItemView> getTitleItemViews() {
        return mItemViews;
    }

    @Override
    public void onClick(View v) {
        // Selects first, so the new drawing order is in place before the tab's listener runs.
        selectItem((TitleItemView) v);
        ((TitleView.Tag) v.getTag()).listener.onTabItemClicked();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0, maxHeight = 0;

        // The first pass measures each tab at its natural size, and the second forces every tab to
        // the largest width and height. The bar's own height is its padding plus that height; its
        // width comes from the given spec through the default measure.
        int measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        for (TitleItemView child : mItemViews) {
            child.measure(measureSpec, measureSpec);

            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }

        int measureSpecWidth = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
        int measureSpecHeight = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);

        for (TitleItemView child : mItemViews) {
            child.measure(measureSpecWidth, measureSpecHeight);
        }

        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(getPaddingTop() + maxHeight + getPaddingBottom(),
                        MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Tabs begin a fixed 60 pixels past the left padding. With tabs 120 wide and an overlap of
        // 20, they start at +60, +160 and +260.
        int rx = getPaddingLeft() + 60, ry = getPaddingTop();

        for (TitleItemView child : mItemViews) {
            child.layout(rx, ry, rx + child.getMeasuredWidth(), ry + child.getMeasuredHeight());
            rx += child.getMeasuredWidth() - mOverlapping;
        }
        
        mRightButton.measure(mRightButton.getBackground().getIntrinsicWidth(), mRightButton
                .getBackground().getIntrinsicHeight());
        
        // The right button is sized from its background's intrinsic size and pinned to the right
        // edge at the top padding; the left button sits at the top-left padding corner.
        int x = getWidth() - mRightButton.getMeasuredWidth(), y = getPaddingTop();
        
        mRightButton.layout(x, y, x + mRightButton.getMeasuredWidth(), y
                + mRightButton.getMeasuredHeight());
        
        x = getPaddingLeft();
        y = getPaddingTop();
        
        mLeftButton.measure(mLeftButton.getBackground().getIntrinsicWidth(), mLeftButton
                .getBackground().getIntrinsicHeight());
        
        mLeftButton.layout(x, y, x + mLeftButton.getMeasuredWidth(), y
                + mLeftButton.getMeasuredHeight());
    }

    private void selectItem(TitleItemView itemView) {
        // Selecting the tab that is already current does nothing.
        if (mCurrentView != itemView) {
            if (mCurrentView != null) {
                mCurrentView.setSelected(false);
            }

            mCurrentView = itemView;
            mCurrentView.setSelected(true);
            // Children are drawn in the order they are added. Tabs right of the selected one are
            // added farthest first, and tabs left of it leftmost first, so each nearer tab covers
            // its overlap. The buttons come next, and the selected tab comes last, on top. With
            // four tabs and index 1, the order is 3, 2, 0, buttons, 1. The tab must be in
            // mItemViews.
            removeAllViews();

            int i, index = mItemViews.indexOf(mCurrentView);

            for (i = mItemViews.size() - 1; i != index; i--) {
                addView(mItemViews.get(i));
            }

            for (i = 0; i < index; i++) {
                addView(mItemViews.get(i));
            }

            addView(mRightButton);
            addView(mLeftButton);
            addView(mCurrentView);
        }
    }

    /**
     * Tabs are appended in call order, which is also their left-to-right position.
     */
    public void addTab(DiaryActivity activity, int titleId, int drawable, int drawableSelected,
            View anchorView, TitleView.Listener listener) {
        TitleItemView item = TitleItemView.create(activity);

        item.setTitle(titleId);
        item.setOnClickListener(this);
        item.setTag(new Tag(listener, anchorView));
        item.setSelected(false);
        item.setDrawable(drawable);
        item.setDrawableSelected(drawableSelected);
        mItemViews.add(item);
        addView(item);
    }

    /**
     * Selects the first tab whose Tag anchor is the given view; if no tab matches, the current
     * selection is cleared.
     */
    public void selectTab(View anchorView) {
        if (mCurrentView != anchorView) {
            for (int i = 0; i < mItemViews.size(); i++) {
                View child = mItemViews.get(i);

                if (((TitleView.Tag) child.getTag()).anchorView == anchorView) {
                    selectItem((TitleItemView) child);
                    return;
                }
            }

            if (mCurrentView != null) {
                mCurrentView.setSelected(false);
                mCurrentView = null;
            }
        }
    }

    /**
     * findViewById returns the first tab_selected view in child order, which changes with the
     * selection; getHeight is zero before layout.
     */
    public int getSelectHeight() {
        return findViewById(R.id.tab_selected).getHeight();
    }
}
