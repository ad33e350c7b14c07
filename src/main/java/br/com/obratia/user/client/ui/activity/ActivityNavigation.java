/*
 * Keeps one registry of Activity objects keyed by name and switches between them on browser
 * history changes. goTo pushes a history token or refires the current one; onValueChange takes the
 * token's first parameter as the name, finishes the current activity and runs the new one with the
 * full token.
 */
package br.com.obratia.user.client.ui.activity;

import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.UrlTokenUtils;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.History;

import java.util.HashMap;
import java.util.Map;

/**
 * Controlador de troca de janelas do sistema. Deve conter todas as propriedades e métodos utilizados para manipular
 * as janelas.
 */
public class ActivityNavigation implements ValueChangeHandler<String> {
	
	/**
	 * Instancia unica deste controlador.
	 */
	private static ActivityNavigation instance;
	
	/**
	 * Refencia das janelas cadastradas.
	 */
	private Map<String, Activity> activities;
	
	/**
	 * Janela atual ativa.
	 */
	private Activity currentActivity;
	
	/**
	 * Última janela ativa.
	 */
	private Activity lastActivity;
	
	/**
	 * Janela requerida pelo historico.
	 */
	private Activity nextActivity;
	
	/**
	 * Construtor privado para forçar a criação de uma
	 * instancia.
	 */
	private ActivityNavigation() {
		this.activities = new HashMap<String, Activity>();
		// Runs only from get(), so the handler is registered once.
		History.addValueChangeHandler(this);
	}
	
	public static ActivityNavigation get() {
		
		if (instance == null) {
			instance = new ActivityNavigation();
		}
		
		return instance;
	}
	
	private String getActivityKey(String name) {
		
		String key = StringUtils.getEmptyAsNull(name);
		
		// Empty names map to "__empty", so a nameless activity is reached by an empty token.
		if (key == null) {
			key = "__empty";
		}
		
		return key;
	}
	
	public String getCurrentToken() {
		return History.getToken();
	}
	
	public Activity getCurrent() {
		return currentActivity;
	}
	
	public void addActivity(Activity activity) {
		String key = getActivityKey(activity.getActivityName());
		// Duplicate names, including two that both map to "__empty", are rejected.
		if (activities.containsKey(key)) {
			throw new IllegalArgumentException("Activity '" + activity.getActivityName() + "' já existe!");
		}
		
		activities.put(key, activity);
	}
	
	public void goTo(String token) {
		
		// Pushing the same token raises no change event, so the current state is refired to rerun
		// the activity.
		if (token.equals(History.getToken())) {
			goToCurrent();
		} else {
			History.newItem(token);
		}
	}
	
	public void goToCurrent() {
		History.fireCurrentHistoryState();
	}
	
	public void goToPrevious() {
		if (lastActivity != null) {
			// Only goes back once at least one switch has happened.
			History.back();
		}
	}
	
	public void removeActivity(String name) {
		activities.remove(name);
	}
	
	public Activity getNextActivity() {
		return nextActivity;
	}

	@Override
	public void onValueChange(ValueChangeEvent<String> event) {
		
		
		String token = event.getValue();
		String name  = UrlTokenUtils.getParam(token, 0);
		String key   = getActivityKey(name);
		
		Activity activity = activities.get(key);
		
		// Unknown names are ignored; the current activity keeps running.
		if (activity != null) {
			
			nextActivity = activity;
			
			// The old activity finishes before the new one runs; the first switch has none to
			// finish.
			if (currentActivity != null) {
				currentActivity.finish();
			}
			
			lastActivity   = currentActivity;
			currentActivity = activity;
			
			
			activity.run(token);
			
			
		}
	}
}
