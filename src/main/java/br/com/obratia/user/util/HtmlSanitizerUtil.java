package br.com.obratia.user.util;

import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;

/**
 * Limpa HTML vindo de dados do usuário antes de colocá-lo na página.
 */
public class HtmlSanitizerUtil {

	/**
	 * Mantém só as marcações simples de texto (b, i, em, strong, u, ul, ol, li, h1-h6, br...) e escapa o resto.
	 */
	public static SafeHtml sanitizeHtml(String html) {
		// Input goes through StringUtils.getNullAsEmpty before the sanitizer. Tags outside the
		// sanitizer's short list come out escaped, not removed.
		return SimpleHtmlSanitizer.sanitizeHtml(StringUtils.getNullAsEmpty(html));
	}
}
