package br.com.obratia.user.util;

import com.google.gwt.i18n.client.DateTimeFormat;

import java.util.Date;

/**
 * Formatação de valores conforme o tipo do campo: datas, horas e decimais com máscara.
 */
public class FormatterUtil {

	private static final DateTimeFormat DATE_FORMAT = DateTimeFormat.getFormat("dd/MM/yyyy");
	private static final DateTimeFormat DATE_TIME_FORMAT = DateTimeFormat.getFormat("dd/MM/yyyy HH:mm:ss");
	/**
	 * Tried in this order, and the first format that accepts the trimmed text wins.
	 */
	private static final DateTimeFormat[] PARSE_FORMATS = { DATE_TIME_FORMAT, DateTimeFormat.getFormat("dd/MM/yyyy HH:mm"),
			DATE_FORMAT, DateTimeFormat.getFormat("HH:mm:ss"), DateTimeFormat.getFormat("HH:mm") };

	public static String formatDate(Date date) {
		return DATE_FORMAT.format(date);
	}

	public static String formatDateTime(Date date) {
		return DATE_TIME_FORMAT.format(date);
	}

	/**
	 * Data ou hora do texto (dd/MM/yyyy, com ou sem hora, ou só a hora), ou null quando não é uma data.
	 */
	public static Date parseDate(String value) {
		if (value != null) {
			for (DateTimeFormat format : PARSE_FORMATS) {
				try {
					// A failed format throws, and the loop moves on; null is returned only after
					// all of them fail.
					return format.parseStrict(value.trim());
				} catch (IllegalArgumentException e) {
					// tenta o próximo formato
				}
			}
		}
		return null;
	}

	/**
	 * Formata o número pela máscara com a numbro.js da página.
	 */
	public static String formatDecimalByMaskAsNative(String value, String mask) {
		if (StringUtils.isEmpty(value)) {
			return "";
		}
		return Numbro.numbro(NumberUtils.getDoubleOrZero(value)).format(mask);
	}

	/**
	 * Hora guardada como número HHmm (ou HHmmss quando a máscara tem segundos) formatada como HH:mm(:ss).
	 */
	public static String getTimeFormatter(String value, String mask) {
		// Non-digits are dropped, so "09:30" and "0930" give the same result.
		String digits = StringUtils.getNullAsEmpty(value).replaceAll("[^0-9]", "");
		if (digits.isEmpty()) {
			return "";
		}
		boolean seconds = mask != null && mask.contains("ss");
		int size = seconds ? 6 : 4;
		// Left-padded with zeros: "930" with mask "HH:mm" becomes "0930", then "09:30".
		while (digits.length() < size) {
			digits = "0" + digits;
		}
		// Any extra leading digits stay in the hour. For example, "12345" gives "123:45", while
		// "93015" with seconds gives "09:30:15".
		String time = digits.substring(0, digits.length() - size + 2) + ":" + digits.substring(digits.length() - size + 2, digits.length() - size + 4);
		if (seconds) {
			time += ":" + digits.substring(digits.length() - 2);
		}
		return time;
	}
}
