package br.com.obratia.user.util;

import com.google.gwt.dom.client.Element;

public class StyleUtil {

	/**
	 * Obtém o valor da propriedade através do getComputedStyle nativo do javascript.
	 * Na inexistência do elemento ou da propriedade, retorna <strong> null </strong>.
	 * 
	 * @param elem
	 * @param prop
	 * @return
	 */
	public static String getComputedStyle(Element elem, String prop) {
		return nativeComputedStyle(elem, prop);
	}

	/**
	 * Retorna apenas a parte numérica do valor da propriedade {@code prop}. Na
	 * ausência de valor, retorna 0.
	 * 
	 * @param elem
	 * @param prop
	 * @return
	 */
	public static int getComputedStyleAsInt(Element elem, String prop) {
		String strValue = nativeComputedStyle(elem, prop);
		if (!StringUtils.isEmpty(strValue)) {
			String onlyNumbers = strValue.replaceAll("[^0-9.-]+", "");
			if (!onlyNumbers.matches("-?[0-9]*\\.?[0-9]+"))
				return 0;
			return (int) Double.parseDouble(onlyNumbers);
		}
		return 0;
	}

	private static native String nativeComputedStyle(Element elm, String prop)/*-{
		if (elm && prop)
			return $wnd.getComputedStyle(elm).getPropertyValue(prop);
		else
			return null;
	}-*/;

}
