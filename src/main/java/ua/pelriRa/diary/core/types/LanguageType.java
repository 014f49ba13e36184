/*
 * Lists the supported languages; toString returns each one's two-letter code instead of the
 * constant name.
 */
package ua.pelriRa.diary.core.types;

public enum LanguageType {
	English("en"),
	Russian("ru"),
	German("de"),
	Ukrainian("uk"),
	Kazakh("kk");

	private String mType;

	private LanguageType(String type) {
		mType = type;
	}

	@Override
	public String toString() {
		return mType;
	}
}
