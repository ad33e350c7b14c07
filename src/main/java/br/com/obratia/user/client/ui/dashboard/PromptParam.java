/*
 * Describes one prompt parameter of a dashboard: it holds the parameter's settings and turns its
 * metadata string into a type name and a matching input widget. getType and getWidgetInstance test
 * metadata against the four patterns in the same order: entity, single list, multi list,
 * multi-entity list. Only then do they fall back to the lowercased metadata compared with the
 * plain type constants. getPrecision depends on getType, and the list-based widgets read the list
 * field, so metadata and, where needed, list should be set before these are called.
 */
package br.com.obratia.user.client.ui.dashboard;

import br.com.obratia.user.client.ui.CheckListBox;
import br.com.obratia.user.client.ui.DateInputBox;
import br.com.obratia.user.client.ui.DatePeriodBox;
import br.com.obratia.user.client.ui.DateTimeInputBox;
import br.com.obratia.user.client.ui.DecimalIntervalBox;
import br.com.obratia.user.client.ui.IntegerIntervalBox;
import br.com.obratia.user.client.ui.LabelTextBox;
import br.com.obratia.user.client.ui.MultiEntityList;
import br.com.obratia.user.client.ui.NumericTextBox;
import br.com.obratia.user.client.ui.OptionButton;
import br.com.obratia.user.client.ui.search.SearchText;
import br.com.obratia.user.util.MessageUtils;
import br.com.obratia.user.util.NumberUtils;
import br.com.obratia.user.util.StringUtils;

import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.Date;
import java.util.List;

public class PromptParam {

	public static final String DATE_CALENDAR_TYPE = "datecalendar";
	public static final String DATE_PERIOD_TYPE = "dateperiod";
	public static final String DATE_TYPE = "date";
	public static final String DATE_TIME_TYPE = "datetime";
	public static final String TEXT_TYPE = "text";
	public static final String INTEGER_TYPE = "integer";
	public static final String INTEGER_INTERVAL_TYPE = "integerinterval";
	public static final String DECIMAL_TYPE = "decimal";
	public static final String DECIMAL_INTERVAL_TYPE = "decimalinterval";
	public static final String BOOLEAN_TYPE = "boolean";	
	public static final String ENTITY_TYPE = "entity";
	public static final String SINGLE_LIST_TYPE = "singlelist";
	public static final String MULTI_LIST_TYPE = "multilist";
	public static final String MULTI_ENTITY_LIST_TYPE = "multientitylist";

	/**
	 * The patterns are case-insensitive and not anchored, so they match anywhere in metadata.
	 * Without the global flag, test and exec keep no lastIndex state, so calling one after the
	 * other on these shared static patterns finds the same match.
	 */
	private static final RegExp ENTITY_TYPE_REGEX = RegExp.compile("entity:(\\w+)@(\\w+)", "i");
	private static final RegExp SINGLE_LIST_TYPE_REGEX = RegExp.compile("singlelist:(\\w+)", "i");
	private static final RegExp MULTI_LIST_TYPE_REGEX = RegExp.compile("multilist:(\\w+)", "i");
	private static final RegExp MULTI_ENTITY_LIST_TYPE_REGEX = RegExp.compile("multientitylist:(\\w+)#(\\w+)", "i");
	private String id;
	private String description;
	private String order;
	private boolean required;
	private boolean keepLast;
	private boolean keepDate;
	private String metadata;
	private List<CheckListBox.CheckListData> list;
	private String valueDefault;
	private double rangeIni;
	private double rangeEnd;
	/**
	 * Applied as a maximum length only when greater than zero; zero or negative leaves the box
	 * unlimited.
	 */
	private int limitChar;
	private int precision;

	/**
	 * @return the valueDefault
	 */
	public String getValueDefault() {
		return valueDefault;
	}

	/**
	 * @param valueDefault
	 *            the valueDefault to set
	 */
	public void setValueDefault(String valueDefault) {
		this.valueDefault = valueDefault;
	}

	/**
	 * @return the rangeIni
	 */
	public double getRangeIni() {
		return rangeIni;
	}

	/**
	 * @param rangeIni
	 *            the rangeIni to set
	 */
	public void setRangeIni(double rangeIni) {
		this.rangeIni = rangeIni;
	}

	/**
	 * @return the rangeEnd
	 */
	public double getRangeEnd() {
		return rangeEnd;
	}

	/**
	 * @param rangeEnd
	 *            the rangeEnd to set
	 */
	public void setRangeEnd(double rangeEnd) {
		this.rangeEnd = rangeEnd;
	}

	/**
	 * @return the limitChar
	 */
	public int getLimitChar() {
		return limitChar;
	}

	/**
	 * @param limitChar
	 *            the limitChar to set
	 */
	public void setLimitChar(int limitChar) {
		this.limitChar = limitChar;
	}

	/**
	 * @return the precision
	 */
	public int getPrecision() {
		// Decimal types default to 2 digits when precision is unset (0); every other type reports
		// 0 whatever was stored. For example, metadata "decimal" with precision 0 gives 2, and
		// "integer" with precision 3 gives 0.
		if (DECIMAL_TYPE.equals(getType()) || DECIMAL_INTERVAL_TYPE.equals(getType())) {
			if (precision == 0) {
				return 2; // Define um valor padrão
			} else {
				return precision;
			}
		}
		return 0;
	}

	/**
	 * @param precision
	 *            the precision to set
	 */
	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getDescription() {
		return description;
	}

	public String getOrder() {
		return order;
	}

	public Boolean hasOrder() {
		// Returns true when order is not empty according to StringUtils.isEmpty.
		return (!StringUtils.isEmpty(order));
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean keepLast() {
		return keepLast;
	}

	public void setKeepLast(boolean keepLast) {
		this.keepLast = keepLast;
	}

	public boolean keepDate() {
		return keepDate;
	}

	public void setKeepDate(boolean keepDate) {
		this.keepDate = keepDate;
	}

	public String getMetadata() {
		return metadata;
	}

	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	public List<CheckListBox.CheckListData> getList() {
		return list;
	}

	public void setList(List<CheckListBox.CheckListData> list) {
		this.list = list;
	}

	public String getType() {
		// The pattern types are checked first, so "entity:Foo@bar" yields "entity" rather than
		// reaching the lowercase fallback.
		if (ENTITY_TYPE_REGEX.test(metadata)) {
			return ENTITY_TYPE;
		}

		if (SINGLE_LIST_TYPE_REGEX.test(metadata)) {
			return SINGLE_LIST_TYPE;
		}

		if (MULTI_LIST_TYPE_REGEX.test(metadata)) {
			return MULTI_LIST_TYPE;
		}
		
		if (MULTI_ENTITY_LIST_TYPE_REGEX.test(metadata)) {
			return MULTI_ENTITY_LIST_TYPE;
		}

		// Any other value is returned lowercased, so "Date" gives "date"; unrecognised values come
		// back lowercased too, not rejected. The call on a null metadata would fail here.
		return metadata.toLowerCase();
	}

	public String getEntityName() {
		// Group 1 is the word between "entity:" and "@", so "entity:Foo@bar" gives "Foo";
		// non-entity metadata gives an empty string.
		if (ENTITY_TYPE_REGEX.test(metadata)) {
			MatchResult result = ENTITY_TYPE_REGEX.exec(metadata);
			return result.getGroup(1);
		} else {
			return "";
		}
	}

	/**
	 * Builds a fresh widget on each call from metadata, list, valueDefault, limitChar, keepDate
	 * and precision, returning null for "datecalendar" and for unknown types.
	 */
	public Widget getWidgetInstance() {

		if (ENTITY_TYPE_REGEX.test(metadata)) {
			MatchResult result = ENTITY_TYPE_REGEX.exec(metadata);
			SearchText pesquisa = new SearchText();
			pesquisa.setEntityName(result.getGroup(1));
			pesquisa.setWidth("100%");
			return pesquisa;
		}

		if (SINGLE_LIST_TYPE_REGEX.test(metadata)) {
			OptionButton singleList = new OptionButton();
			singleList.setWidth("100%");
			// Each list entry becomes an option with its text and value, in list order, so list
			// must be non-null for this type.
			for (CheckListBox.CheckListData data: list) {
				singleList.addItem(data.getText(), data.getValue());				
			}
			return singleList;
		}

		if (MULTI_LIST_TYPE_REGEX.test(metadata)) {
			CheckListBox checkList = new CheckListBox();
			checkList.setHeight("130px");
			checkList.setList(list);
			return checkList;
		}
		
		if (MULTI_ENTITY_LIST_TYPE_REGEX.test(metadata)) {
			MatchResult result = MULTI_ENTITY_LIST_TYPE_REGEX.exec(metadata);
			// Group 2, the word after "#", is passed to the widget, so "multientitylist:a#b"
			// passes "b".
			MultiEntityList multiEntityList = new MultiEntityList(result.getGroup(2));
			// Here list is optional and only pre-fills the widget's value.
			if (list != null) {
				multiEntityList.setValue(list);
			}
			return multiEntityList;
		}

		// Lowercasing makes the comparisons below ignore case, matching what getType returns.
		String metadataLower = metadata.toLowerCase();
		Widget widget = null;
		if(DATE_CALENDAR_TYPE.equals(metadataLower)){
			// no widget is created for this type
		}else if (DATE_PERIOD_TYPE.equals(metadataLower)) {
			widget = new DatePeriodBox();
			widget.setWidth("100%");
			// With keepDate set, both ends of the period start at the current date and time.
			if (keepDate) {
				((DatePeriodBox) widget).setValue(new Date[] { new Date(), new Date() });
			}
		} else if (DATE_TYPE.equals(metadataLower)) {
			widget = new DateInputBox();
			widget.setWidth("50%");
			if (keepDate) {
				((DateInputBox) widget).setValue(new Date());
			}
		} else if (DATE_TIME_TYPE.equals(metadataLower)) {
			widget = new DateTimeInputBox();
			widget.setWidth("100%");
			if (keepDate) {
				((DateTimeInputBox) widget).setValue(new Date());
			}
		} else if (TEXT_TYPE.equals(metadataLower)) {
			widget = new LabelTextBox();
			widget.setWidth("100%");
			// Shares the limitChar and valueDefault handling with the integer and decimal boxes
			// below.
			if (limitChar > 0) {
				((LabelTextBox) widget).setMaxLength(limitChar);
			}
			if (valueDefault != null) {
				((LabelTextBox) widget).setValue(valueDefault);
			}
		} else if (INTEGER_TYPE.equals(metadataLower)) {
			widget = new NumericTextBox();
			widget.setWidth("50%");
			if (limitChar > 0) {
				((NumericTextBox) widget).setMaxLength(limitChar);
			}
			if (valueDefault != null) {
				((NumericTextBox) widget).setValue(valueDefault);
			}
		} else if (DECIMAL_TYPE.equals(metadataLower)) {
			// The box is built with getPrecision, which is 2 unless a positive precision was set.
			widget = new NumericTextBox(getPrecision());
			widget.setWidth("50%");
			if (limitChar > 0) {
				((NumericTextBox) widget).setMaxLength(limitChar);
			}
			// The default is passed through NumberUtils.getDoubleAsString before being set, unlike
			// the integer and text boxes, which take it as is.
			if (valueDefault != null) {
				((NumericTextBox) widget).setValue(NumberUtils.getDoubleAsString(valueDefault));
			}
		} else if (BOOLEAN_TYPE.equals(metadataLower)) {			
			// The description becomes the checkbox label, and display block puts it on its own
			// line.
			widget = new CheckBox(description);
			widget.getElement().getStyle().setProperty("display", "block");
			((CheckBox) widget).setValue(("true".equals(valueDefault))?true:false);
		} else if (DECIMAL_INTERVAL_TYPE.equals(metadataLower)) {
			// Interval boxes take no default value, character limit or precision from this
			// parameter.
			widget = new DecimalIntervalBox();
			widget.setWidth("100%");
		} else if (INTEGER_INTERVAL_TYPE.equals(metadataLower)) {
			widget = new IntegerIntervalBox();
			widget.setWidth("100%");	
		} else {
			// Unknown types show an error to the user and fall through with widget still null.
			MessageUtils.showError("Tipo de par\u00e2metro desconhecido: " + metadata);
		}
		return widget;
	}

}
