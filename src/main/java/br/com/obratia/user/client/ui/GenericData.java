/*
 * Holds a row of named string values and converts them into dates, numbers, booleans or strings
 * when read. The getters differ in what they return when StringUtils.getEmptyAsNull yields null
 * for the stored text. getValueAsDate and getValueAsBoolean return null, getValueAsDouble returns
 * 0, and getValueOrZeroAsDate returns DateUtils' zero date. getValueOrEmptyAsString returns an
 * empty string only when the key is absent.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.util.DateUtils;
import br.com.obratia.user.util.FormatterUtil;
import br.com.obratia.user.util.NumberUtils;
import br.com.obratia.user.util.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GenericData implements IGenericData {

	private Map<String, String>	data	= new HashMap<String, String>();

	public GenericData() {

	}

	public void addValue(String key, String value) {
		// Adding a key that already exists replaces its earlier value.
		data.put(key, value);
	}

	public Date getValueAsDate(String key) {
		return StringUtils.getEmptyAsNull(data.get(key)) != null ? FormatterUtil.parseDate(data.get(key)) : null;
	}

	public Date getValueOrZeroAsDate(String key) {
		if (StringUtils.getEmptyAsNull(data.get(key)) != null) {
			return FormatterUtil.parseDate(data.get(key));
		} else {
			return DateUtils.getZeroDate();
		}
	}

	public Double getValueAsDouble(String key) {
		// Stored text goes through getDoubleOrZero, while absent or blank keys give 0, so the
		// result is never null.
		return StringUtils.getEmptyAsNull(data.get(key)) != null ? NumberUtils.getDoubleOrZero(data.get(key)) : 0D;
	}

	public Boolean getValueAsBoolean(String key) {
		return StringUtils.getEmptyAsNull(data.get(key)) != null ? Boolean.parseBoolean(data.get(key)) : null;
	}

	public String getValueAsString(String key) {
		return data.get(key);
	}

	public String getValueOrEmptyAsString(String key) {
		if (data.get(key) != null) {
			return data.get(key);
		} else {
			return "";
		}
	}

	public boolean containsKey(String key) {
		return data.containsKey(key);
	}

	public void clear() {
		data.clear();
	}

}
