package br.com.obratia.user.util;

import br.com.obratia.user.theme.clean.CleanThemeResource;

/**
 * Endereços das imagens do tema usadas em HTML montado à mão (por exemplo, nas células da jqxGrid).
 */
public class ImageUtils {

	/**
	 * Returns the theme image URI as a plain string, for img tags built by concatenating text.
	 */
	public static String getIMG_CHEVRON() {
		return CleanThemeResource.INSTANCE.chevronIcon().getSafeUri().asString();
	}
}
