package ua.pelriRa.diary.core.types;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {
	private static final String TAG = "MimeTypes";

	/**
	 * Keys are mime types stored in lower case. Values are extensions stored in lower case.
	 */
	private Map<String, String> mMimeTypes = new HashMap<String, String>();

	public void clear() {
		mMimeTypes.clear();
	}

	public void put(String mime, String ext) {
		mMimeTypes.put(mime.toLowerCase(), ext.toLowerCase());
	}

	/**
	 * ext is expected to start with a dot, which substring(1) strips: ".PDF" is looked up as
	 * "pdf". A null or empty ext gives "".
	 */
	public String getMimeType(String ext) {
		if (ext == null || ext.length() <= 0)
			return "";
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1).toLowerCase());
		if (mime == null) {
			// Fall back to the custom mime type -> extension mapping
			for (Map.Entry<String, String> entry : mMimeTypes.entrySet()) {
				// The fallback compares against the full ext, dot included, ignoring case.
				if (entry.getValue().equalsIgnoreCase(ext))
					return entry.getKey().toLowerCase();
			}
		}
		return mime != null ? mime.toLowerCase() : "";
	}

	/**
	 * Platform extensions come back with a dot prepended. Custom ones come back exactly as they
	 * were put.
	 */
	public String getExtension(String mmType) {
		if (TextUtils.isEmpty(mmType))
			return "";
		String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mmType);
		if (ext != null)
			return "." + ext.toLowerCase();
		// The lookup key is lower-cased to match the lower-cased mime keys.
		ext = mMimeTypes.get(mmType.toLowerCase());
		return ext != null ? ext.toLowerCase() : "";
	}
}
