/*
 * Gives the module an entry point whose load hook does nothing.
 */
package br.com.obratia.user.client.ui;

import com.google.gwt.core.client.EntryPoint;

public class DefaultEntryPoint implements EntryPoint{
	public void onModuleLoad() {
	}
}
