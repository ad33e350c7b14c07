package br.com.obratia.user.util;

import com.google.gwt.i18n.client.DateTimeFormat;

import java.util.Date;

/**
 * Datas no formato brasileiro (dd/MM/yyyy e dd/MM/yyyy HH:mm:ss).
 */
public class DateUtils {

	private static final DateTimeFormat DATE_FORMAT = DateTimeFormat.getFormat("dd/MM/yyyy");
	private static final DateTimeFormat DATE_TIME_FORMAT = DateTimeFormat.getFormat("dd/MM/yyyy HH:mm:ss");

	public static String getDateFormat(Date date) {
		return date == null ? "" : DATE_FORMAT.format(date);
	}

	public static String getDateTimeFormat(Date date) {
		return date == null ? "" : DATE_TIME_FORMAT.format(date);
	}

	/**
	 * Data digitada (dd/MM/yyyy; dia e mês podem ter um dígito e o ano dois), ou null quando vazia ou inválida.
	 */
	public static Date strToDate(String value) {
		String text = StringUtils.getEmptyAsNull(value);
		if (text == null) {
			return null;
		}
		String[] parts = text.split("/");
		// Needs exactly three parts, so "05/03" or "05-03-2024" give null.
		if (parts.length != 3) {
			return null;
		}
		// A two-digit year becomes 20xx, so "5/3/24" is read as 05/03/2024. Other lengths pass
		// through unchanged.
		if (parts[2].length() == 2) {
			parts[2] = "20" + parts[2];
		}
		try {
			return DATE_FORMAT.parseStrict(parts[0] + "/" + parts[1] + "/" + parts[2]);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static Date toJavaDate(long time) {
		return new Date(time);
	}

	/**
	 * Data de referência para valores vazios (01/01/1900), anterior a qualquer data do sistema.
	 */
	public static Date getZeroDate() {
		// A plain, non-strict parse of a fixed literal.
		return DATE_FORMAT.parse("01/01/1900");
	}
}
