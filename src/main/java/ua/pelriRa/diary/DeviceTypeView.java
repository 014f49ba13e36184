package ua.pelriRa.diary;

/**
 * The kind of main view in use. The main view sets it when it starts; dialogs shared by both
 * kinds read it to pick their layout.
 */
public enum DeviceTypeView {
	TABLET,
	MOBILE;

	private static DeviceTypeView sDeviceTypeView;

	public static void setDeviceTypeView(DeviceTypeView type) {
		sDeviceTypeView = type;
	}

	public static DeviceTypeView getDeviceTypeView() {
		return sDeviceTypeView;
	}
}
