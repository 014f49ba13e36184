package ua.pelriRa.diary.core.types;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads res/xml/mimetypes.xml: a MimeTypes root with one type element per entry, for example
 * &lt;type extension=".xml" mimetype="text/xml"/&gt;. The extension keeps its leading dot.
 */
public class MimeTypeParser {
	private static final String TAG_TYPE = "type";
	private static final String ATTR_EXTENSION = "extension";
	private static final String ATTR_MIMETYPE = "mimetype";

	public MimeTypeParser() {
	}

	public MimeTypes fromXmlResource(XmlResourceParser in) throws XmlPullParserException, IOException {
		MimeTypes mimeTypes = new MimeTypes();
		int eventType = in.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG && TAG_TYPE.equals(in.getName())) {
				String extension = in.getAttributeValue(null, ATTR_EXTENSION);
				String mimetype = in.getAttributeValue(null, ATTR_MIMETYPE);
				mimeTypes.put(mimetype, extension);
			}
			eventType = in.next();
		}
		return mimeTypes;
	}
}
