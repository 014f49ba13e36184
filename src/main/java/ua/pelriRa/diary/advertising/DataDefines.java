/*
 * Constants for the advertising exchange: the server endpoint, the JSON field names for requests
 * and entries, the density key values, a market link prefix, and the minimum period between
 * fetches used by startAdvertising.
 */
package ua.pelriRa.diary.advertising;

import ua.pelriRa.diary.utils.Defines;

public class DataDefines {

	// Location
	public static final String URL_KEY = "http://ads.example/api/advertise";

	// Keys
	public static final String APP_KEY = "advertised_app";
	public static final String TEXT_KEY = "text";
	public static final String IMAGE_KEY = "image";
	public static final String PACKAGE_KEY = "publisher_app";
	public static final String INSTALLED_APP_KEY = "installed_apps";
	public static final String LOCALE_KEY = "locale";
	public static final String DPI_KEY = "dpi";
	
	//DPI const
	public static final String HDPI_KEY = "hdpi";
	public static final String MDPI_KEY = "mdpi";
	public static final String XDPI_KEY = "xdpi";
	
	public static final String ACTION_MARKET = "market://details?id=";
	
	public static final int SHOW_PERIOD_MS = Defines.MS_IN_DAY;
}
