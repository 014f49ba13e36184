package ua.pelriRa.diary;

import android.util.Log;

/**
 * Application-wide logging helper. Not android.content.res.Configuration: classes of this
 * package that mean the Android one import it explicitly.
 */
public class Configuration {

	public static void loge(String tag, String msg) {
		Log.e(tag, msg);
	}
}
