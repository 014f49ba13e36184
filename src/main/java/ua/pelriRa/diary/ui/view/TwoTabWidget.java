/*
 * A two-tab header: a left and a right text view, each with an indicator view below it. Clicking a
 * tab sends index 0 (left) or 1 (right) to OnTabSelectedListener and then restyles both tabs. The
 * widget keeps no field for which tab is selected; the indicators' visibility and the text colours
 * are the only record. freezeTabs disables both tabs and sets a flag that makes onClick ignore
 * clicks. The widget starts with the left tab selected and unfrozen.
 */
package ua.pelriRa.diary.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.utils.CustomTypeface;

public class TwoTabWidget extends LinearLayout implements View.OnClickListener {

    /**
     * The default colours. setStateTextColor replaces them, but a new colour shows only after the
     * next setLeftSelectedTab or setRightSelectedTab.
     */
    private int mColorSelected = Color.parseColor("#666666");
    private int mColorUnselected = Color.parseColor("#3d3d3d");
    private TextView mLeft;
    private TextView mRight;
    private View mLeftIndicator;
    private View mRightIndicator;

    /**
     * Checked in onClick as well as disabling the views, so a click that still arrives while
     * frozen changes nothing.
     */
    private boolean isFrozen;

    private OnTabSelectedListener mListener;
    
    public TwoTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TwoTabWidget(Context context) {
        super(context);
        init(context);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener l){
        this.mListener = l;
    }
    
    private void init(Context c) {
        final LayoutInflater layoutinflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutinflater.inflate(R.layout.two_tab_widget, this, true);

        mRight = (TextView) findViewById(R.id.right_tv);
        mLeft = (TextView) findViewById(R.id.left_tv);
        mLeftIndicator = findViewById(R.id.indicator_left);
        mRightIndicator = findViewById(R.id.indicator_right);
        mRightIndicator.setVisibility(View.INVISIBLE);

        mRight.setTypeface(CustomTypeface.Instance(c).getRobotoBold());
        mLeft.setTypeface(CustomTypeface.Instance(c).getRobotoBold());

        mRight.setOnClickListener(this);
        mLeft.setOnClickListener(this);

        // Runs during construction, before any listener can be set, so the first selection is
        // never reported.
        setLeftSelectedTab();

        isFrozen = false;
    }
    
    public void freezeTabs(boolean isFrozen) {
        this.isFrozen = isFrozen;
        // A disabled TextView gets no clicks, so frozen tabs also stop showing their background
        // press feedback.
        if (isFrozen) {
            mRight.setEnabled(false);
            mLeft.setEnabled(false);
        } else {
            mRight.setEnabled(true);
            mLeft.setEnabled(true);
        }
    }

    public void setBackgroundSelector(int backgroundResourceId) {
        // Both tabs get the same selector resource.
        mRight.setBackgroundResource(backgroundResourceId);
        mLeft.setBackgroundResource(backgroundResourceId);
    }

    /**
     * Only the visuals change and no listener is called, so switching tabs from code is silent.
     */
    public void setRightSelectedTab() {
        mRightIndicator.setVisibility(View.VISIBLE);
        mLeftIndicator.setVisibility(View.INVISIBLE);
        mRight.setTextColor(mColorSelected);
        mLeft.setTextColor(mColorUnselected);
    }

    public void setLeftSelectedTab() {
        mRightIndicator.setVisibility(View.INVISIBLE);
        mLeftIndicator.setVisibility(View.VISIBLE);
        mRight.setTextColor(mColorUnselected);
        mLeft.setTextColor(mColorSelected);
    }

    public TextView getLeftTextView() {
        return mLeft;
    }

    public TextView getRightTextView() {
        return mRight;
    }

    public static interface OnTabSelectedListener {
        void selectedTab(int selectedTabIndex);
    }

    @Override
    public void onClick(View v) {
        // The listener runs before the restyle, so during the callback the previous tab still
        // looks selected. Clicking the tab that is already selected reports its index again.
        if (!isFrozen) {
            switch (v.getId()) {
                case R.id.left_tv:
                    if (mListener != null) {
                        mListener.selectedTab(0);
                    }
                    setLeftSelectedTab();
                    break;
                case R.id.right_tv:
                    if (mListener != null) {
                        mListener.selectedTab(1);
                    }
                    setRightSelectedTab();
                    break;
            }
        }
    }
    
    /**
     * The arguments are colour ints, not resource ids, because they go straight to
     * setTextColor(int). Nothing is redrawn here; call a selection method afterwards to apply
     * them.
     */
    public void setStateTextColor(int selectedColor, int unselectedColor){
        mColorSelected = selectedColor;
        mColorUnselected = unselectedColor;
    }
}
