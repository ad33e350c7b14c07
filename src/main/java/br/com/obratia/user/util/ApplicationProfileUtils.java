package br.com.obratia.user.util;

/**
 * Perfil do produto em que a aplicação roda, informado pela página do workspace ($wnd.top.applicationProfile).
 */
public class ApplicationProfileUtils {

	public static boolean isSankhyaW() {
		// Case is ignored, and a missing profile makes both checks false.
		return "SankhyaW".equalsIgnoreCase(getProfile());
	}

	public static boolean isJivaW() {
		return "JivaW".equalsIgnoreCase(getProfile());
	}

	private static native String getProfile() /*-{
		return $wnd.top.applicationProfile;
	}-*/;
}
