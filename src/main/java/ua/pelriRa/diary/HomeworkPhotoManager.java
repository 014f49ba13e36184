/*
 * Starts the camera app so that it writes a full-size photo into DCIM/Camera on external storage,
 * and keeps that file and its path so the result handler can read them back through getFile or
 * getFilePath. The empty target file is created before the capture intent is sent. setFilePath
 * lets a caller put a known path back in place. Other methods show a decoded photo or a returned
 * thumbnail in an ImageView, and announce a saved file to the media scanner.
 */
package ua.pelriRa.diary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ua.pelriRa.diary.utils.Utils;

public class HomeworkPhotoManager {	
	private static final String DIR_PATH = "/DCIM/Camera";
	private static final String DIR_TARGET = "/DCIM";
	private String mCurrentPhotoPath;
	private static final String JPEG_FILE_PREFIX = "Photo";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    private DiaryActivity mActivity;
    /**
     * The file the camera was last told to write to. If creating a new file fails, this keeps its
     * previous value.
     */
    private File mFile; 
    
    public HomeworkPhotoManager(DiaryActivity activity) {
    	mActivity = activity;
    }
    
	public void dispatchTakePictureIntent(int actionCode) {
		Intent takePictureIntent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);		
		try {
            // The file has to exist before launch because its Uri is passed as EXTRA_OUTPUT. With
            // that extra, the camera saves the full image there instead of returning it in the
            // intent.
            mFile = createImageFile();
            Uri uriSavedImage = Uri.fromFile(mFile);
			takePictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uriSavedImage);
			mActivity.startActivityForResult(takePictureIntent, actionCode);
			mCurrentPhotoPath = mFile.getAbsolutePath();					
        } catch (IOException e) {
            e.printStackTrace();       
            // This runs when the folder or file cannot be created, and in that case no capture is
            // started.
            mActivity.showQuickMessage(R.string.homework_photo_alert);
        }
	}
	
	public File getFile(){
		return mFile;
	}
		
	public boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        // Returns true when at least one activity resolves the action as a default-category
        // intent.
        return list.size() > 0;
    }
	
	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp;
        // createTempFile puts a generated number between the timestamped prefix and .jpg, so two
        // shots taken in the same second still get different names. It also creates the empty file
        // on disk.
        File image = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, getAlbumDir());
        return image;
    }
	
	public void setFilePath(String path){
		mCurrentPhotoPath = path;
	}
	
	public String getFilePath(){		
		return mCurrentPhotoPath;
	}
	
	private File getAlbumDir(){	
		// mkdir creates only one level, so DCIM must be made before DCIM/Camera. The results of
		// mkdir are not checked here.
		File target = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + DIR_TARGET);
		if (!target.exists()){
			target.mkdir();
		}
		
		File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + DIR_PATH);
		if (!directory.exists()){
			directory.mkdir();
		}
		return directory;
	}
	
	public void handleSmallCameraPhoto(Intent intent, ImageView image) {
		if (intent != null) {
			// Reads the small bitmap that the camera returns under the data extra. A null intent
			// leaves the view unchanged.
			Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
			image.setImageBitmap(bitmap);
		}
	}
	
	public void galleryAddPic(String path) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(path);
		// Only a file that exists is sent to the media scanner, which lets the gallery index it.
		if(file.exists()){
			Uri contentUri = Uri.fromFile(file);
			mediaScanIntent.setData(contentUri);
			mActivity.sendBroadcast(mediaScanIntent);
		}
	}
	
	public void setPictureBitmap(ImageView image, String path, MainView mainView){
		int targetW = (int) Utils.convertDpToPixel(32, mActivity);
	    int targetH = (int) Utils.convertDpToPixel(32, mActivity);
	    
	    if (mainView.getDeviceTypeView() == DeviceTypeView.MOBILE) {
	    	targetW = (int) Utils.convertDpToPixel(50, mActivity);
		    targetH = (int) Utils.convertDpToPixel(50, mActivity);
	    }
	    // Get the dimensions of the bitmap
	    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
	    bmOptions.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(path, bmOptions);
	    int photoW = bmOptions.outWidth;
	    int photoH = bmOptions.outHeight;
	    
	    // Determine how much to scale down the image
	    int scaleFactor = Math.min(photoW/targetW, photoH/targetH);
	    
	    // Decode the image file into a Bitmap sized to fill the view
	    bmOptions.inJustDecodeBounds = false;
	    bmOptions.inSampleSize = scaleFactor;
	    bmOptions.inPurgeable = true;    
	    Bitmap bitmap = BitmapFactory.decodeFile(path, bmOptions);
	    image.setImageBitmap(bitmap);		
	}
}
