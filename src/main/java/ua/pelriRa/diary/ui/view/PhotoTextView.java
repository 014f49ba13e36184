/*
 * A text label with an optional photo thumbnail, where tapping the label asks for a photo and
 * tapping the thumbnail goes to a separate click listener. The isPhoto flag and the stored click
 * listener only take effect when update is called. update then either shows the thumbnail and
 * attaches the listener to it, or hides it. onTouch consumes the events on the whole view and
 * calls IPhotoListener.takePhoto on release.
 */
package ua.pelriRa.diary.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ua.pelriRa.diary.R;

public class PhotoTextView extends RelativeLayout implements View.OnTouchListener {
    private boolean isPhoto = false;
    private TextView mTextView;
    private ImageView mPhotoImage;
    private OnClickListener mListener;
    private IPhotoListener mPhotoListener;

    public PhotoTextView(Context context) {
        super(context);
        init(context);
    }

    public PhotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.corner_photo, this, true);
        setOnTouchListener(this);

        mPhotoImage = (ImageView) findViewById(R.id.photo_corner);
        mTextView = (TextView) findViewById(R.id.photo_tv);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public TextView getTextView() {
        return mTextView;
    }

    public boolean isPhoto() {
        return isPhoto;
    }

    /**
     * This only stores the flag; update must be called afterwards for the thumbnail to change.
     */
    public void setPhoto(boolean isPhoto) {
        this.isPhoto = isPhoto;
    }

    public ImageView getImage() {
        return mPhotoImage;
    }

    /**
     * A listener set after update reaches the image only when update is called again, and hiding
     * the image leaves any earlier listener attached to it.
     */
    public void update() {
        if (isPhoto) {
            mPhotoImage.setVisibility(View.VISIBLE);
            if (mListener != null) {
                mPhotoImage.setOnClickListener(mListener);
            }
        } else {
            mPhotoImage.setVisibility(View.GONE);
        }
    }

    /**
     * Overridden so the listener is kept for the photo image rather than the whole view, which
     * handles its own touches in onTouch.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public void setPhotoListener(IPhotoListener listener) {
        mPhotoListener = listener;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // The raw action is compared here without ACTION_MASK, so pointer-indexed variants of
        // these actions fall through and do nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                setPressed(true);
                break;
            }

            case MotionEvent.ACTION_UP: {
                setPressed(false);
                // takePhoto fires on every release of the label, with no check of where the finger
                // was lifted.
                if (mPhotoListener != null) {
                    mPhotoListener.takePhoto();
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                setPressed(false);
                break;
            }
        }

        return true;
    }

    public interface IPhotoListener {
        void takePhoto();
    }
}
