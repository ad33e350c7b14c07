/*
 * Reuses the inherited appearance but swaps in a JivawAppMenuResource bundle as appResource.
 */
package br.com.obratia.user.client.ui.appmenu;

import com.google.gwt.core.shared.GWT;

public class JivawAppMenuAppearence extends SnkwAppMenuAppearence {

	public JivawAppMenuAppearence() {
		appResource = GWT.create(JivawAppMenuResource.class);
	}
}
