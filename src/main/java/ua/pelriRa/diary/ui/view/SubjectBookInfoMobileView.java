/*
 * A cover tile showing an image and a bold caption for a stored path, where a click on the tile
 * asks an OnStateListener to delete that path. Child views are looked up in onFinishInflate, so
 * the tile must be inflated from XML, for example through createForSubjectAddDialogMobile. The
 * image getter and the text setter only work once inflation has finished. The path is only held
 * here and handed back on click.
 */
package ua.pelriRa.diary.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.utils.CustomTypeface;

public class SubjectBookInfoMobileView extends RelativeLayout implements View.OnClickListener {
    private ImageView mImageView;
    private TextView mTextView;
    private String mPath;
    private OnStateListener mListener;

    public SubjectBookInfoMobileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mImageView = (ImageView) findViewById(R.id.cover);
        setOnClickListener(this);
        mTextView = (TextView) findViewById(R.id.text);
        // The typeface is applied once at inflation, so every caption set later through setText
        // uses it.
        mTextView.setTypeface(CustomTypeface.Instance(getContext()).getRobotoBold());
    }

    public static SubjectBookInfoMobileView createForSubjectAddDialogMobile(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (SubjectBookInfoMobileView) inflater.inflate(R.layout.cover_subjectbook_info, null);
    }

    public void setOnStateListener(OnStateListener listener) {
        mListener = listener;
    }

    public ImageView getImage() {
        return mImageView;
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    /**
     * INVISIBLE keeps the delete marker's space in the layout, and a click on the tile still calls
     * delete.
     */
    public void hideEraseIndicator() {
        findViewById(R.id.delete).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(final View v) {
        if (mListener != null) {
            // mPath is passed on as stored, so it is null if setPath was never called.
            mListener.delete(mPath);
        }
    }

    public interface OnStateListener {
        void delete(String path);
    }
}
