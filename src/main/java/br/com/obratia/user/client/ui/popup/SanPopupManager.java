/*
 * Keeps a static registry of SanPopups keyed by each content's popup id, so other code can look a
 * dialog up by id after creating it. Entries stay in the map until removePopup is called with
 * their id.
 */
package br.com.obratia.user.client.ui.popup;

import java.util.HashMap;
import java.util.Map;

public class SanPopupManager {
	
	private static Map<String, SanPopup> popups = new HashMap<String, SanPopup>();
	
	public static SanPopup createPopup(String title, ContentPopup content){		
		return createPopup(title, content, null);
	}
	
	public static SanPopup createPopup(String title, ContentPopup content, SanPopup.PopupHandler handler){
		SanPopup popup = new SanPopup();
		popup.setTitle(title);
		popup.setContentPopup(content);
		popup.setPopupHandler(handler);
		
		// A second popup built with the same id replaces the earlier entry.
		popups.put(content.getPopupId(), popup);
		
		return popup;
	}

	public static SanPopup getPopup(String id) {
		return popups.get(id);
	}

	public static void removePopup(String id) {
		popups.remove(id);
	}
	
}
