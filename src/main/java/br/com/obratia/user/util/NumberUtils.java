package br.com.obratia.user.util;

import com.google.gwt.i18n.client.NumberFormat;

/**
 * Conversão e formatação de números. Os textos podem vir no formato do servidor ("1234.5") ou no brasileiro
 * ("1.234,50").
 */
public class NumberUtils {

	/**
	 * Uses grouping and two decimals with the locale's symbols. For example, 1234.5 formats as
	 * "1.234,50" in Brazilian Portuguese.
	 */
	public static final NumberFormat FLOAT_FORMATER = NumberFormat.getFormat("#,##0.00");

	private static final NumberFormat INTEGER_FORMATER = NumberFormat.getFormat("#,##0");

	/**
	 * Valor do texto, ou null quando vazio. Com vírgula e ponto, o último dos dois é o separador decimal; só com
	 * vírgula, ela é o separador decimal.
	 * 
	 * @throws NumberFormatException
	 *             quando o texto não é um número
	 */
	public static Double getDouble(String value) {
		String number = StringUtils.getEmptyAsNull(value);
		if (number == null) {
			return null;
		}
		// Spaces are removed first, so "1 234,5" reads as 1234.5.
		number = number.replace(" ", "");
		int comma = number.lastIndexOf(',');
		int dot = number.lastIndexOf('.');
		// If the comma comes after the last dot, the text is Brazilian: "1.234,50" becomes
		// "1234.50", and "12,5" becomes "12.5".
		if (comma > dot) {
			number = number.replace(".", "").replace(",", ".");
		} else if (comma > -1) {
			number = number.replace(",", "");
		}
		// Text with dots only is passed unchanged, so "1.234" reads as 1.234 and "1.234.567"
		// throws.
		return Double.valueOf(number);
	}

	/**
	 * Null, empty and unparseable text all give 0.
	 */
	public static double getDoubleOrZero(String value) {
		try {
			Double number = getDouble(value);
			return number == null ? 0D : number;
		} catch (NumberFormatException e) {
			return 0D;
		}
	}

	public static String getDoubleAsString(String value) {
		return String.valueOf(getDoubleOrZero(value));
	}

	public static boolean isNaN(double value) {
		return Double.isNaN(value);
	}

	/**
	 * True for null, empty or unparseable text, and for NaN.
	 */
	public static boolean isNaN(String value) {
		try {
			Double number = getDouble(value);
			return number == null || number.isNaN();
		} catch (NumberFormatException e) {
			return true;
		}
	}

	public static String getFloatFormat(double value) {
		return FLOAT_FORMATER.format(value);
	}

	public static String getCurrencyFormat(double value) {
		return FLOAT_FORMATER.format(value);
	}

	public static String getIntegerFormat(double value) {
		return INTEGER_FORMATER.format(value);
	}
}
