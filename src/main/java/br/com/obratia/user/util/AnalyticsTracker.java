package br.com.obratia.user.util;

/**
 * Envia ao analytics do workspace os eventos de erro das chamadas ao servidor.
 */
public class AnalyticsTracker {

	public static void trackAnalyticsEvent(String serviceName, String category, String message) {
		// Any failure, including a missing trackAnalyticsEvent on the top window, is swallowed and
		// never reaches the caller.
		try {
			String uniqueID = MessageUtils.generateUniqueMessageId(message);
			// The id comes from the message alone; the service name only prefixes the text.
			nativeTrackAnalyticsEvent(category, uniqueID, serviceName + ": " + message);
		} catch (Exception e) {}
	}

	private static native void nativeTrackAnalyticsEvent(String category, String uniqueId, String message) /*-{
		$wnd.top.trackAnalyticsEvent(category, uniqueId, message);
	}-*/;
}
