/*
 * At module load, injects the theme's external stylesheet into the page and asks deferred binding
 * for the GXT ThemeAppearance, keeping no reference to the result.
 */
package br.com.obratia.user.theme.clean;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.sencha.gxt.core.client.resources.ThemeStyles;

public class CleanThemeEntryPoint implements EntryPoint {

    public CleanThemeEntryPoint() {
    }

    public void onModuleLoad() {

		// ensureInjected adds the stylesheet only on its first call, so later calls do not
		// duplicate it.
		CleanThemeResource.INSTANCE.externalCss().ensureInjected();
        
        // created only for the deferred binding side effect
        final ThemeStyles.ThemeAppearance appearance = GWT.create(ThemeStyles.ThemeAppearance.class);
    }
}
