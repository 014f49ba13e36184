/*
 * Bottom bar for the first-start setup steps, with back, next and done buttons; each click is
 * forwarded to the ISetupMaster screen that owns the panel. initialize must be called after
 * inflation and before any setEnable call, because it looks up the buttons those calls change.
 */
package ua.pelriRa.diary.ui.mobile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.common.ISetupMaster;

public class SetupPanel extends LinearLayout implements View.OnClickListener{
    private View mIconNext;
    private View mIconBack;
    private View mIconDone;
    private ISetupMaster mMaster;

    public SetupPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The buttons are found among this panel's own children, so the panel must already contain
     * them when this runs.
     */
    public void initialize(ISetupMaster master){
        mMaster = master;

        mIconNext = findViewById(R.id.next_bottom_but);
        mIconBack = findViewById(R.id.back_bottom_but);
        mIconDone = findViewById(R.id.done_bottom_but);

        mIconNext.setOnClickListener(this);
        mIconBack.setOnClickListener(this);
        mIconDone.setOnClickListener(this);
    }

    public void setEnableNext(boolean enable){
        mIconNext.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setEnableBack(boolean enable){
        // Back becomes INVISIBLE rather than GONE, so it keeps its space and the other buttons do
        // not shift.
        mIconBack.setVisibility(enable ?  View.VISIBLE : View.INVISIBLE);
    }

    public void setEnableDone(boolean enable){
        mIconDone.setVisibility(enable ?  View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_bottom_but:
                mMaster.switchToPrevious();
                break;
            case R.id.next_bottom_but:
                mMaster.switchToNext();
                break;
            case R.id.done_bottom_but:
                mMaster.done();
                break;
        }
    }
}
