/*
 * Button bar for a step-by-step setup. The next, back and done buttons forward their clicks to an
 * ISetupMaster, and setButtonsState turns each one on or greys it out. initialize finds the
 * buttons by id, so it must run after they are inflated.
 */
package ua.pelriRa.diary.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.R;
import ua.pelriRa.diary.common.ISetupMaster;

public class OptionSetUpView extends LinearLayout implements View.OnClickListener
{

    private Button mButtonNext, mButtonBack, mButtonDone;
    /**
     * Null until initialize runs. It receives every navigation call.
     */
    private ISetupMaster mMaster;

    public OptionSetUpView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void initialize(DiaryActivity activity, ISetupMaster master)
    {
        mMaster = master;
        mButtonNext = (Button) findViewById(R.id.option_button_go);
        mButtonBack = (Button) findViewById(R.id.option_button_back);
        mButtonDone = (Button) findViewById(R.id.option_button_done);
        mButtonNext.setOnClickListener(this);
        mButtonBack.setOnClickListener(this);
        mButtonDone.setOnClickListener(this);
    }
    
    /**
     * Each flag controls its button. An enabled button has black text, and a disabled one uses the
     * text_disable colour.
     */
    public void setButtonsState(boolean next, boolean previous, boolean done)
    {
        setEnabled(mButtonNext, next);
        setEnabled(mButtonBack, previous);
        setEnabled(mButtonDone, done);
    }
    

    private void setEnabled(Button button, boolean enable)
    {
        button.setTextColor(enable ? Color.BLACK : getResources().getColor(R.color.text_disable));
        button.setEnabled(enable);
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches by view id. Clicks from any other view do nothing.
        switch (v.getId())
        {
            case R.id.option_button_back:
                mMaster.switchToPrevious();
                break;
            case R.id.option_button_go:
                mMaster.switchToNext();
                break;
            case R.id.option_button_done:
                mMaster.done();
                break;
        }
    }
}
