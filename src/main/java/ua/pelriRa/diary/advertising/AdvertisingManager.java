/*
 * Fetches a list of promoted apps from a server, caches it in Preferences, picks an entry whose
 * app is not installed, downloads its image and text, and shows them by flipping a base view from
 * its front side to its back side and back with a 3D rotation. startAdvertising picks between the
 * cached list (through getAdvertising and ShowAdvertisingTask) and a fresh POST (AdvertisingTask,
 * which then starts ShowAdvertisingTask itself). ShowAdvertisingTask fills the views and calls
 * showAdvertising, which runs the flip cycle and records the show time. initViews must be called
 * before any flip or resetAnimation, because those steps dereference the view fields.
 */
package ua.pelriRa.diary.advertising;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.pelriRa.diary.DiaryActivity;
import ua.pelriRa.diary.Preferences;

public class AdvertisingManager {
	
	private DiaryActivity mActivity;
	private Preferences mPreferences;
	private ImageView mImageView;
	private TextView mTextView;
	private Handler mHandler;
	
	private String packageName;
	private String locale;
	private String linkPackageName;
	private String density;
	
	private long lastTime;
	
	private View mBase;
	private View mFrontSide;
	private View mBackSide;
	
	/**
	 * DURATION is the length of each half-turn in ms. SHOW_TIME is added to it to delay the return
	 * flip, so with 3000 and 500 the return flip starts 3500 ms after the first.
	 */
	private final static float DEPTH = 1;
	private static final int DURATION = 500;
	private static final int SHOW_TIME = 3000; 

	private static final String TAG = "AdvertisingManager";
	
	public AdvertisingManager(DiaryActivity activity) {
		mActivity = activity;
		mPreferences = activity.getPreferences();
		mHandler = new Handler();
		
		lastTime = 0;
	}
	
	private boolean isConnected() {
		ConnectivityManager cm =
		        (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
	}
	
	/**
	 * Returns true only when getPackageInfo finds the package; NameNotFoundException is logged and
	 * gives false.
	 */
	private boolean isPackageInstalled(String packageName) {
		PackageManager pm = mActivity.getPackageManager();
		boolean isInstall = false;
		try {
		    PackageInfo info = pm.getPackageInfo(packageName, 0);
		    if(info !=null) {
		        isInstall = true;
		    }
		} catch (PackageManager.NameNotFoundException e) {
		    Log.e(TAG, "Package is not installed " + e.getMessage());
		}
		return isInstall;
	}
	
	/**
	 * Gives "" rather than null until ShowAdvertisingTask has loaded an entry.
	 */
	public String getPackageName() {
		return linkPackageName != null ? linkPackageName : "";
	}
	
	public void initViews(View base, View front, View back, ImageView img, TextView text) {
		mBase = base;
		mFrontSide = front;
		mBackSide = back;
		mImageView = img;
		mTextView = text;
	}
	
	/**
	 * Collapses densityDpi to one of three keys: low and medium give mdpi, high and TV give hdpi,
	 * xhigh and xxhigh give xdpi, and any other value falls back to mdpi.
	 */
	private String initDensity(int declareDensity) {
        String density;
        
        switch (declareDensity) {
        case DisplayMetrics.DENSITY_HIGH:
        	density = DataDefines.HDPI_KEY;
        	break;
        case DisplayMetrics.DENSITY_LOW:
        	density = DataDefines.MDPI_KEY;
        	break;
        case DisplayMetrics.DENSITY_MEDIUM:
        	density = DataDefines.MDPI_KEY;
        	break;
        case DisplayMetrics.DENSITY_TV:
        	density = DataDefines.HDPI_KEY;
        	break;
        case DisplayMetrics.DENSITY_XHIGH:
        	density = DataDefines.XDPI_KEY;
        	break;
        case DisplayMetrics.DENSITY_XXHIGH:
        	density = DataDefines.XDPI_KEY;
        	break;
        default:
        	density = DataDefines.MDPI_KEY;
        }
        return density;
	}
	
	private void initValues() {
		packageName = mActivity.getApplicationContext().getPackageName();
		// The three-letter language code, such as "eng" for English.
		locale = Locale.getDefault().getISO3Language();
		density = initDensity(mActivity.getResources().getDisplayMetrics().densityDpi);
	}

	/**
	 * Turns the base about its centre from start to end with acceleration, so it ends edge-on.
	 * DisplayNextView then swaps the sides and SwapViews finishes the turn; position 1 leads to
	 * the back side and -1 to the front.
	 */
	private void applyRotation(int position, float start, float end) {
	    float	cX, cY;

	    cX = mBase.getWidth() / 2.0f;
	    cY = mBase.getHeight() / 2.0f;
	    Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, cX, cY, DEPTH, true);
	    rotation.setDuration(DURATION);
	    rotation.setFillAfter(true);
	    rotation.setFillEnabled(true);
	    rotation.setInterpolator(new AccelerateInterpolator());
	    rotation.setAnimationListener(new DisplayNextView(position));
	    mBase.startAnimation(rotation);
	}
	
	/**
	 * Values are refreshed on every call; a JSONException is logged and the partly filled object
	 * is still returned.
	 */
	private JSONObject createJsonObject() {
		JSONObject object = new JSONObject();
		
		initValues();
		try {
			object.put(DataDefines.PACKAGE_KEY, packageName);
			object.put(DataDefines.LOCALE_KEY, locale);
			object.put(DataDefines.DPI_KEY, density);
		} catch (JSONException e) {
			Log.e(TAG, "Error in JSON initialize " + e.getMessage());
		}
		return object;
	}
	
	/**
	 * Without a network the views are already filled but nothing animates, and no time is stored,
	 * so the next startAdvertising still treats the period as elapsed.
	 */
	private void showAdvertising() {
		if (isConnected()) {
			startAnimationCycle();
			Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
			lastTime = calendar.getTimeInMillis();
			mPreferences.setLastAdvertisingTime(lastTime);			
		}
	}
	
	/**
	 * Both flips go through mHandler, so resetAnimation can cancel the delayed return flip before
	 * it runs.
	 */
	private void startAnimationCycle() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				applyRotation(1, 0, 90);
			}
		});
		
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				applyRotation(-1, 180, 270);
			}
		}, SHOW_TIME + DURATION);
	}

	/**
	 * Lines are joined without separators; the whole body must parse as one JSON array, or
	 * JSONException is thrown.
	 */
	private JSONArray convertInputStream(InputStream in) throws IOException, JSONException {
		BufferedReader streamReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder responseStrBuilder = new StringBuilder();
		
		String inputStr;
		while ((inputStr = streamReader.readLine()) != null) {
			responseStrBuilder.append(inputStr);
		}
		
		JSONArray result = new JSONArray(responseStrBuilder.toString());
		return result;
	}
	
	/**
	 * Runs only in portrait. A cached list is used while less than SHOW_PERIOD_MS has passed since
	 * the last show; an empty cache or an elapsed period sends a new request. With last true the
	 * stored index is shown again; with false the next uninstalled entry is chosen.
	 */
	public void startAdvertising(boolean last) {
		if (mActivity.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			boolean isTime = false;
			
			Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
			// Strict comparison: at exactly the end of the period it is not yet time to fetch.
			if (mPreferences.getLastAdvertisingTime() + DataDefines.SHOW_PERIOD_MS < 
					calendar.getTimeInMillis())
				isTime = true;
			
			if (!TextUtils.isEmpty(mPreferences.getAdvertising()) && !isTime) {
				try {
					JSONArray array = new JSONArray(mPreferences.getAdvertising());
					// Null when offline or when no usable entry remains; nothing is shown then.
					JSONObject object = getAdvertising(array, last);
					if (object != null)
						new ShowAdvertisingTask().execute(object);
				} catch (JSONException e) {
					Log.e(TAG, "JSONException " + e.getMessage());
				}
			} else {
				new AdvertisingTask().execute(createJsonObject());
			}
		}
	}

	/**
	 * With last false, scans from the stored index plus one and stores the first uninstalled
	 * entry's index. For example, with stored index 0, entry 1 installed and entry 2 not, it
	 * returns entry 2 and stores 2. There is no wrap-around, so past the end it returns null. With
	 * last true, an index outside the array makes getJSONObject throw JSONException.
	 */
	private JSONObject getAdvertising(JSONArray data, boolean last) throws JSONException {
		JSONObject object = null;
		
		if (data != null && isConnected()) {
			int lastIndex = mPreferences.getLastAdvertisingIndex();
			if (!last) {
				JSONObject tmpObject;
				for (int i = lastIndex + 1; i < data.length(); i++) {
					tmpObject = data.getJSONObject(i);
					if (!isPackageInstalled(tmpObject.getString(DataDefines.APP_KEY))) {
						object = tmpObject;
						mPreferences.setLastAdvertisingIndex(i);
						break;
					}
					
				}
			} else {
				if (!isPackageInstalled(data.getJSONObject(lastIndex).getString(DataDefines.APP_KEY)))
					object = data.getJSONObject(lastIndex);
			}
		}
		return object;
	}
	
	/**
	 * POSTs the request object as UTF-8 JSON and returns the parsed array. On IO or parse failure
	 * it returns the empty array it started with.
	 */
	private class AdvertisingTask extends AsyncTask<JSONObject, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(JSONObject... data) {
			JSONArray output = new JSONArray();
			JSONObject input = data[0];
			
			HttpClient httpclient = new DefaultHttpClient();
			// Only the connect phase is limited, to 5000 ms.
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 5000);
			
			try {
			    HttpPost httppost = new HttpPost(DataDefines.URL_KEY);

			    StringEntity se = new StringEntity(input.toString(), HTTP.UTF_8);
			    se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			    httppost.setEntity(se);

			    HttpResponse response = httpclient.execute(httppost);
			    
			    if (response != null) {
		            InputStream in = response.getEntity().getContent(); 
		            try {
		                output = convertInputStream(in);
		            } finally {
		                in.close();
		            }
			    }
			} catch (IOException e) {
				Log.e(TAG, "IOException " + e.getMessage());
			} catch (JSONException e) {
				Log.e(TAG, "JSONException " + e.getMessage());
			} finally {
				// Runs on success and on failure alike, releasing the client's connections.
				httpclient.getConnectionManager().shutdown();
			}
			return output;
		}
		
		/**
		 * The list is cached and the index reset to 0, so the next call with last false continues
		 * from entry 1. An empty array from a failed request also replaces the cache;
		 * getJSONObject(0) then throws and the error is logged.
		 */
		protected void onPostExecute(JSONArray result) {
			if (result != null) {
				mPreferences.setAdvertising(result.toString());
				mPreferences.setLastAdvertisingIndex(0);
				try {
					if (!isPackageInstalled(result.getJSONObject(0).getString(DataDefines.APP_KEY)))
						new ShowAdvertisingTask().execute(result.getJSONObject(0));
				} catch (JSONException e) {
					Log.e(TAG, "JSONException " + e.getMessage());
				}
			}
		}
	}
	
	private class ShowAdvertisingTask extends AsyncTask<JSONObject, Void, Holder> {

		@Override
		protected Holder doInBackground(JSONObject... params) {
			// linkPackageName is set before the image loads, so getPackageName reports this entry
			// even when the image fails.
			JSONObject object = params[0];
			Holder holder = new Holder();
			
			try {
				linkPackageName = object.getString(DataDefines.APP_KEY);
				holder.text = object.getString(DataDefines.TEXT_KEY);
				InputStream is = downloadImage(object.getString(DataDefines.IMAGE_KEY));
				try {
					holder.bm = BitmapFactory.decodeStream(is);
				} finally {
					// downloadImage returns null for a non-200 response, so the stream may be
					// absent here.
					if (is != null)
						is.close();
				}
			} catch (JSONException e) {
				Log.e(TAG, "JSONException " + e.getMessage());
			} catch (IOException ex) {
				Log.e(TAG, "IOException " + ex.getMessage());
			}
			return holder;
		}
		
		/**
		 * Shows the entry only when both the bitmap and the text were obtained; otherwise it does
		 * nothing.
		 */
		protected void onPostExecute(Holder holder) {
			if (holder.bm != null && !TextUtils.isEmpty(holder.text)) {
				mImageView.setImageBitmap(holder.bm);
				mTextView.setText(holder.text);
				showAdvertising();
			}
		}
	}
	
	/**
	 * Only HttpURLConnection connections (http and https) are accepted, and redirects are
	 * followed. It returns null when the status is not 200, and any connection failure is rethrown
	 * as an IOException with a generic message.
	 */
	private InputStream downloadImage(String url) throws IOException {
        URL img_value = new URL(url);
        URLConnection conn = img_value.openConnection();
        InputStream is = null;
        if (conn instanceof HttpURLConnection) {
            try {
                HttpURLConnection hconn = (HttpURLConnection) conn;
                hconn.setAllowUserInteraction(false);
                hconn.setInstanceFollowRedirects(true);
                hconn.setRequestMethod("GET");
                hconn.connect();
                if (hconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = hconn.getInputStream();
                }
            } catch (Exception e) {
                throw new IOException (
                "Error connecting to server, please try again later");
            }
        } else {
            throw new IOException("Not an HTTP connection is restricted");
        }
        return is;
	}	
	
	/**
	 * Posts to the child so its size is known, then applies a zero-duration 90-to-180 rotation.
	 * fillAfter keeps the child held at that end state, the same turn the base makes when the back
	 * side is shown.
	 */
	private void RotateChild(final View child) {
		child.post(new Runnable() {
			@Override
			public void run() {
				final float centerX = child.getWidth() / 2.0f;
				final float centerY = child.getHeight() / 2.0f;
				final Rotate3dAnimation rotation =
		                new Rotate3dAnimation(90, 180, centerX, centerY, DEPTH, false);
				rotation.setDuration(0);
				rotation.setFillAfter(true);
				rotation.setFillEnabled(true);
				rotation.setInterpolator(new DecelerateInterpolator());
				child.startAnimation(rotation);
			}
		});		
	}

	/**
	 * Listener for the first half-turn. Front-side clicks are blocked while the base turns.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		
		private final int mPosition;
		private Runnable mSwap;

		private DisplayNextView(int position) {
			mPosition = position;
			mSwap = new SwapViews(mPosition);
		}

		public void onAnimationStart(Animation animation) {
			mFrontSide.setClickable(false);
		}

		public void onAnimationEnd(Animation animation) {
			// The swap is posted to mBase rather than run here, so the next animation starts after
			// this callback returns.
			mBase.post(mSwap);
			mFrontSide.setClickable(true);
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	private final class SwapViews implements Runnable {
		
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		/**
		 * The first flip passes 1: it shows the back side, pre-rotates the image and text, and
		 * continues the base from 90 to 180. The return flip passes -1: it restores the front side
		 * and continues from 270 to 360.
		 */
		public void run() {
			final float centerX = mBase.getWidth() / 2.0f;
			final float centerY = mBase.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			if (mPosition > -1) {
				mFrontSide.setVisibility(View.GONE);
				mBackSide.setVisibility(View.VISIBLE);
				mBackSide.requestFocus();
				
				RotateChild(mImageView);
				RotateChild(mTextView);
				
				rotation = new Rotate3dAnimation(90, 180, centerX, centerY, DEPTH, false);
			} else {
				mBackSide.setVisibility(View.GONE);
				mFrontSide.setVisibility(View.VISIBLE);
				mFrontSide.requestFocus();

				rotation = new Rotate3dAnimation(270, 360, centerX, centerY, DEPTH, false);
			}

			rotation.setDuration(DURATION);
			rotation.setFillAfter(true);
			rotation.setFillEnabled(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			mBase.startAnimation(rotation);
		}
	}
	
	/**
	 * Drops every pending mHandler callback, including a delayed return flip, and clears held
	 * rotations so the front side shows unrotated.
	 */
	public void resetAnimation() {
		mHandler.removeCallbacksAndMessages(null);
		mBase.clearAnimation();
		mTextView.clearAnimation();
		mImageView.clearAnimation();
		mFrontSide.setVisibility(View.VISIBLE);
		mBackSide.setVisibility(View.GONE);
	}
	
	/**
	 * Carries results from the background thread to onPostExecute; a field stays null when its
	 * part fails to load.
	 */
	private class Holder {
		
		public Bitmap bm;
		public String text;
	}
}
