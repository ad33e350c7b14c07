/*
 * A GWT form widget for choosing one record of a server entity, pairing a key text box with a
 * description suggest box. Typing a key sends it to the suggestion service and fills in the
 * description, while typing text runs a suggestion query capped at five rows and wraps each JSON
 * row in a SearchItemSuggestion. Picking a suggestion, or an item in the SearchPopup, sets the
 * key. Both requests build a "criteria" XML element, optionally append an ExternalCriteriaQuery,
 * and swap the search icon for a spinner while the call runs. The chosen key is held as a string
 * in pkValue and exposed through HasValue.
 */
package br.com.obratia.user.client.ui.search;

import br.com.obratia.http.user.ServiceProxyException;
import br.com.obratia.http.user.XMLCallback;
import br.com.obratia.http.user.XMLServiceProxy;
import br.com.obratia.http.user.XMLServiceProxyImpl;
import br.com.obratia.user.client.ui.CardPopup;
import br.com.obratia.user.client.ui.DefaultSankhyaApplication;
import br.com.obratia.user.client.ui.suggest.ItemSuggestion;
import br.com.obratia.user.client.ui.suggest.SuggestBox;
import br.com.obratia.user.client.ui.suggest.SuggestCallback;
import br.com.obratia.user.theme.clean.CleanThemeResource;
import br.com.obratia.user.util.ColorUtil;
import br.com.obratia.user.util.StringUtils;

import com.google.gwt.core.client.Callback;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.ValueBoxBase;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchText extends FlowPanel implements HasValue<Object> {

	/**
	 * Used both for looking up one record by key and for text suggestion queries; the answer is
	 * parsed the same way in both cases.
	 */
	public static final String suggestionService = "mge@PesquisaSP.getSuggestion";
	/**
	 * Filled by plain string replacement in getDisplayString: {0} is the record key, {1} the
	 * entity name, {2} the image field, so key 12, entity "Produto" and field "IMG" give
	 * /mge/image/entity/12.jpg?w=70&h=70&entity=Produto&imgField=IMG.
	 */
	public static final String URL_IMAGE = "/mge/image/entity/{0}.jpg?w=70&h=70&entity={1}&imgField={2}";
	/**
	 * Static, so every SearchText instance shares one proxy created by GWT deferred binding.
	 */
	private static XMLServiceProxy serviceProxy = (XMLServiceProxy) GWT.create(XMLServiceProxyImpl.class);

	/**
	 * Keeps its own copies of entity name, fields and external criteria, which is why the setters
	 * below forward to it.
	 */
	private SearchService searchService;
	/**
	 * Current key as a string, null when nothing is chosen; getValue returns it and
	 * doLoadDescription sends it as the pk.
	 */
	private String pkValue;
	private TextBox pkTextBox;
	private SuggestBox descriptionSuggestBox;
	private Image iconSearch;
	private Image iconWait;
	private String entityName;
	private ExternalCriteria externalCriteria;

	public SearchText() {
		setStyleName("SearchText");
		pkTextBox = new TextBox();
		pkTextBox.setWidth("80px");
		pkTextBox.setAlignment(ValueBoxBase.TextAlignment.RIGHT);
		// An emptied box becomes null through getEmptyAsNull, so clearing the key clears the value
		// and, because loadDescription gets a null result, also clears the description.
		pkTextBox.addValueChangeHandler(new ValueChangeHandler<String>() {
			@Override
			public void onValueChange(ValueChangeEvent<String> event) {
				String pkValue = StringUtils.getEmptyAsNull(event.getValue());
				setValueAndLoadDescription(pkValue, true);
			}
		});
		// Selecting all on click lets a new key overwrite the old one instead of being inserted
		// into it.
		pkTextBox.addClickHandler(new ClickHandler() {			
			@Override
			public void onClick(ClickEvent event) {
				pkTextBox.selectAll();				
			}
		});
		add(pkTextBox);

		searchService = new SearchService();
		descriptionSuggestBox = new SuggestBox(searchService);
		descriptionSuggestBox.addSeparatorAtAll();
		descriptionSuggestBox.getElement().getStyle().setPosition(Style.Position.RELATIVE);
		// A chosen suggestion's key becomes the value, and a cleared selection sets null; both
		// fire change events, and the description is not reloaded because the suggest box already
		// shows the item's label.
		descriptionSuggestBox.setSelectionChangeHandler(new SuggestBox.SelectionChangeHandler() {
			@Override
			public void onChange() {
				ItemSuggestion<JSONObject> item = descriptionSuggestBox.getSelectedItem();
				if (item != null) {
					setValue(item.getKey(), true);
				} else {
					setValue(null, true);
				}
			}

			@Override
			public void showMore() {
				openSearchPopup(descriptionSuggestBox.getText());
			}
		});
		descriptionSuggestBox.getTextBoxBase().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				descriptionSuggestBox.getTextBoxBase().selectAll();
			}
		});

		// The button holds both icons, and showHideWait keeps exactly one of them visible.
		FlowPanel btnSearch = new FlowPanel();
		btnSearch.setStyleName("SearchText-btn");

		iconSearch = new Image(CleanThemeResource.INSTANCE.iconDropSearch());
		btnSearch.add(iconSearch);

		iconWait = new Image(CleanThemeResource.INSTANCE.iconAjaxLoader());
		iconWait.setWidth("19px");
		iconWait.getElement().getStyle().setProperty("opacity", "0.5");
		iconWait.getElement().getStyle().setProperty("filter", "alpha(opacity=0.5)");
		iconWait.setVisible(false);
		btnSearch.add(iconWait);

		// The button opens the popup with no initial criteria, unlike showMore, which passes the
		// typed text.
		btnSearch.addDomHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				openSearchPopup(null);
			}
		}, ClickEvent.getType());
		descriptionSuggestBox.add(btnSearch);
		add(descriptionSuggestBox);
	}

	/**
	 * Returns the displayed text, which can differ from the key's record if the user typed without
	 * choosing a suggestion.
	 */
	public String getDescription() {
		return descriptionSuggestBox.getText();
	}

	/**
	 * With a key set, fetches the record and shows it in a card anchored to this widget; without a
	 * key, or when the server returns no rows, the card only says there is no information. A
	 * failed request shows nothing.
	 */
	public void showCard() {
		if (pkValue != null) {
			final SearchText ctx = this;
			doLoadDescription(new Callback<JSONObject, Void>() {
				public void onSuccess(JSONObject jsonResult) {
					if (jsonResult == null) {
						FlowPanel emptyPanel = new FlowPanel();
						emptyPanel.add(new Label("Sem informa\u00e7\u00e3o!"));
						CardPopup.showCard(ctx, emptyPanel).addStyleName("RoundedCardPopup");
						return;
					}
					// Only the first row is read; doLoadDescription passes a non-null result only
					// when data has at least one row, so get(0) exists.
					JSONArray jsonDataList = jsonResult.get("data").isArray();
					JSONArray jsonFieldsMetadataList = jsonResult.get("fieldsMetadata").isArray();
					String pkField = jsonResult.get("pkField").isString().stringValue();
					String descriptionField = jsonResult.get("descriptionField").isString().stringValue();
					
					// The image field is optional in the response and stays null when absent.
					String imgField = (jsonResult.get("imageField") != null ? jsonResult.get("imageField").isString()
							.stringValue() : null);
					JSONObject jsonData = jsonDataList.get(0).isObject();
					SearchItemSuggestion sItem = new SearchItemSuggestion(pkField, descriptionField,
							jsonFieldsMetadataList, jsonData);
					sItem.setImgField(imgField);
					sItem.setEntityName(entityName);

					FlowPanel fpanel = new FlowPanel();
					fpanel.getElement().getStyle().setPropertyPx("maxWidth", 400);
					fpanel.add(new HTML(sItem.getDisplayString()));
					// The details button is added only when an application instance exists; it
					// opens the resource named in the response with a map of the pk field to the
					// key as a string.
					if (DefaultSankhyaApplication.get() != null) {
						String resourceID = jsonResult.get("resourceID").isString().stringValue();
						final Map<String, Object> pkObject = new HashMap<String, Object>();
						String id = null;
						// The key may arrive as a JSON number or a JSON string, and both become
						// text.
						if (jsonData.get(pkField).isNumber() != null) {
							id = jsonData.get(pkField).isNumber().toString();
						} else {
							id = jsonData.get(pkField).isString().stringValue();
						}
						pkObject.put(pkField, id);
						final String finalResourceId = resourceID;
						Button btnDetalhes = new Button("Ver detalhes");
						btnDetalhes.addClickHandler(new ClickHandler() {
							@Override
							public void onClick(ClickEvent event) {
								DefaultSankhyaApplication.openApp(finalResourceId, pkObject);
							}
						});

						SimplePanel btnPanel = new SimplePanel();
						btnPanel.getElement().getStyle().setPaddingTop(5, Style.Unit.PX);
						btnPanel.getElement().getStyle().setTextAlign(Style.TextAlign.CENTER);
						btnPanel.setWidget(btnDetalhes);
						fpanel.add(btnPanel);
					}
					CardPopup c = CardPopup.showCard(ctx, fpanel);
					c.addStyleName("RoundedCardPopup");
				}

				// Left empty; doLoadDescription reports only through onSuccess, and on a service
				// error the callback is not called at all.
				public void onFailure(Void reason) {
				}
			});
		} else {
			FlowPanel fpanel = new FlowPanel();
			fpanel.getElement().getStyle().setPropertyPx("maxWidth", 400);
			fpanel.add(new Label("Sem informa\u00e7\u00e3o!"));
			CardPopup c = CardPopup.showCard(this, fpanel);
			c.addStyleName("RoundedCardPopup");
		}
	}

	private void openSearchPopup(String criteria) {
		final SearchPopup p = new SearchPopup(entityName);
		// Ajusta zIndex.
		p.getGlassElement().getStyle().setZIndex(1000001);
		p.getElement().getStyle().setZIndex(1000002);

		// Passa os critérios.
		p.setExternalCriteria(externalCriteria);

		// Seta um handler para quando selecionar um item na popup.
		p.setSelectionHandler(new SearchPopup.SelectionHandler() {
			@Override
			public void onChange(SearchPopup.ItemDataSelection item) {
				setValue(item.getPkValue(), true);
				descriptionSuggestBox.setText(item.getDescriptionValue());
				p.hide();
			}
		});
		p.loadAndShow(criteria);
	}

	/**
	 * Writes the description of the current key into the suggest box; a null result, meaning no
	 * key or no matching row, clears the text.
	 */
	public void loadDescription() {


		doLoadDescription(new Callback<JSONObject, Void>() {

			public void onSuccess(JSONObject jsonResult) {
        if (jsonResult != null) {
          String descriptionField = jsonResult.get("descriptionField").isString().stringValue();

					JSONArray jsonDataList = jsonResult.get("data").isArray();
					String descriptionValue = jsonDataList.get(0).isObject().get(descriptionField).isString()
							.stringValue();

					// The key may have been cleared while the request was running, in which case
					// the text is left as it is.
					if (pkValue != null) {
						descriptionSuggestBox.setText(descriptionValue);
					}

        } else {
          descriptionSuggestBox.setText("");
        }
			}

			public void onFailure(Void reason) {
			}
		});
  }

	/**
	 * Builds criteria with the entity name, the compacted flag and the pk, plus any external
	 * query, and calls the service. The callback gets the whole JSON object when data has rows, or
	 * null when it is empty. With no key it calls back synchronously with null and sends nothing.
	 */
	private void doLoadDescription(final Callback<JSONObject, Void> c) {
		if (pkValue != null) {
			Document doc = XMLParser.createDocument();
			Element criteriaElem = doc.createElement("criteria");
			criteriaElem.setAttribute("entityName", entityName);
			criteriaElem.setAttribute("compacted", "true");

			Element pkElem = doc.createElement("pk");
			pkElem.appendChild(doc.createTextNode(pkValue));
			criteriaElem.appendChild(pkElem);

			if (externalCriteria != null) {
				ExternalCriteriaQuery eq = externalCriteria.getExternalCriteria();
				if (eq != null) {
					criteriaElem.appendChild(eq.toXML());
				}
			}

			showHideWait(true);
			serviceProxy.call(suggestionService, criteriaElem, new XMLCallback() {
				public void onResult(Element result) {
					// The service answer carries the JSON as the text of the first json element.
					JSONValue jsonValue = JSONParser.parseLenient(result.getElementsByTagName("json").item(0).getFirstChild().getNodeValue());
					JSONObject jsonResult = jsonValue.isObject();
					JSONArray jsonDataList = jsonResult.get("data").isArray();
					if (jsonDataList.size() > 0) {
						c.onSuccess(jsonResult);
					} else {
						c.onSuccess(null);
					}
					showHideWait(false);
				}

				public boolean onError(ServiceProxyException e) {
					showHideWait(false);
					return false;
				}
			}, 0);
		} else {
			c.onSuccess(null);
		}
	}

	/**
	 * Stored here for the popup and key lookup, and copied into the suggestion service for text
	 * queries.
	 */
	public void setEntityName(String entityName) {
		this.entityName = entityName;
		searchService.setEntityName(entityName);
	}

	/**
	 * Only the suggestion service uses this; when left null it is taken from the first suggestion
	 * response.
	 */
	public void setPkField(String pkField) {
		searchService.setPkField(pkField);
	}

	public void setDescriptionField(String descriptionField) {
		searchService.setDescriptionField(descriptionField);
	}

	/**
	 * Handlers receive the events fired by setValue(value, true).
	 */
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<Object> handler) {
		return addHandler(handler, ValueChangeEvent.getType());
	}

	public Object getValue() {
		return pkValue;
	}

	@Override
	public void setValue(Object value) {
		setValue(value, false);
	}

	public void setValueAndLoadDescription(Object value) {
		setValueAndLoadDescription(value, false);
	}
	
	public void setValueAndLoadDescription(Object value, boolean fireEvents) {
		setValue(value, fireEvents);
		loadDescription();
	}
	
	@Override
	public void setValue(Object value, boolean fireEvents) {
		Object oldValue = getValue();
		pkValue = value != null ? String.valueOf(value) : null;
		pkTextBox.setText(pkValue);
		if (fireEvents) {
			ValueChangeEvent.fireIfNotEqual(this, oldValue, value);
		}
	}

	/**
	 * Fires a change to null and also blanks the description, which setValue alone does not do.
	 */
	public void clearValues() {
		setValue(null, true);
		descriptionSuggestBox.setText("");
	}

	private void showHideWait(boolean show) {
		iconSearch.setVisible(!show);
		iconWait.setVisible(show);
	}

	public void setExternalCriteria(ExternalCriteria externalCriteria) {
		this.externalCriteria = externalCriteria;
		searchService.setExternalCriteria(this.externalCriteria);
	}

	

	/**
	 * Asked again on every request, so the criteria reflect current form state; returning null
	 * adds no external criteria.
	 */
	public static interface ExternalCriteria {
		public ExternalCriteriaQuery getExternalCriteria();
	}

	/**
	 * Accumulates a SQL fragment, typed parameters and extra named keys, all serialized by toXML
	 * into each request.
	 */
	public static class ExternalCriteriaQuery {
		private StringBuilder where = new StringBuilder();
		private List<CriteriaParam> params = new ArrayList<CriteriaParam>();
		private Map<String, String> otherPks = new HashMap<String, String>();

		public ExternalCriteriaQuery() {
		}

		/**
		 * Fragments are concatenated with no separator, so callers must supply their own spaces.
		 */
		public ExternalCriteriaQuery appendSql(String sql) {
			where.append(sql);
			return this;
		}

		public ExternalCriteriaQuery addParam(CriteriaParam param) {
			params.add(param);
			return this;
		}

		/**
		 * A repeated name replaces the earlier value, and HashMap iteration order decides the
		 * order of the pk elements.
		 */
		public ExternalCriteriaQuery addOtherPk(String pkName, String pkValue) {
			otherPks.put(pkName, pkValue);
			return this;
		}

		/**
		 * Emits the query text in a CDATA section, then otherPks, then params in the order they
		 * were added; the element is created in a fresh document on each call.
		 */
		public Element toXML() {
			Document doc = XMLParser.createDocument();
			Element externalCriteriaElem = doc.createElement("externalCriteria");

			Element queryElem = doc.createElement("query");
			queryElem.appendChild(doc.createCDATASection(where.toString()));
			externalCriteriaElem.appendChild(queryElem);

			Element paramsElem = doc.createElement("params");
			for (CriteriaParam p : params) {
				Element paramElem = doc.createElement("param");

				// NUMBER maps to "N" and DATE to "D"; every other type, including a null type, is
				// sent as "S".
				if (p.type == CriteriaParamType.NUMBER) {
					paramElem.setAttribute("type", "N");
				} else if (p.type == CriteriaParamType.DATE) {
					paramElem.setAttribute("type", "D");
				} else {
					paramElem.setAttribute("type", "S");
				}
				paramElem.appendChild(doc.createTextNode(p.value));
				paramsElem.appendChild(paramElem);
			}

			Element otherPksElem = doc.createElement("otherPks");
			for (Map.Entry<String, String> entry : otherPks.entrySet()) {
				Element pkElem = doc.createElement("pk");
				pkElem.setAttribute("name", entry.getKey());
				pkElem.appendChild(doc.createTextNode(entry.getValue()));
				otherPksElem.appendChild(pkElem);
			}

			externalCriteriaElem.appendChild(otherPksElem);
			externalCriteriaElem.appendChild(paramsElem);
			return externalCriteriaElem;
		}

	}

	public static class CriteriaParam {
		private String value;
		private CriteriaParamType type;

		public CriteriaParam() {
		}

		public CriteriaParam(String value, CriteriaParamType type) {
			this.value = value;
			this.type = type;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public void setType(CriteriaParamType type) {
			this.type = type;
		}
	}

	public static enum CriteriaParamType {
		NUMBER, DATE, STRING;
	}

	/**
	 * Wraps one JSON row: the key comes from the pk field, the label from the description field,
	 * and the display string is HTML for the suggestion list and the card.
	 */
	public class SearchItemSuggestion extends ItemSuggestion<JSONObject> {

		/**
		 * Case-insensitive and bounded by word breaks; values it matches are rendered as mailto
		 * links.
		 */
		private final RegExp regEmailExp = RegExp.compile("\\b[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}\\b", "i");

		private String pkField;
		private String entityName;
		private String imgField;

		private String descriptionField;
		private JSONArray jsonFieldsMetadataList;

		public SearchItemSuggestion(String pkField, String descriptionField, JSONArray metadata, JSONObject data) {
			super(data);
			this.pkField = pkField;
			this.descriptionField = descriptionField;
			this.jsonFieldsMetadataList = metadata;
		}

		public void setEntityName(String entityName) {
			this.entityName = entityName;
		}

		public void setImgField(String imgField) {
			this.imgField = imgField;
		}

		@Override
		public String getDisplayString() {
			HorizontalPanel hpanel = new HorizontalPanel();
			hpanel.addStyleName("SearchText-item");

			boolean hasImage = false;
			String id = null;

			// __hasImage is optional, and its absence means no image is shown.
			if (data.get("__hasImage") != null) {
				hasImage = data.get("__hasImage").isBoolean().booleanValue();
			}

			if (data.get(pkField).isNumber() != null) {
				id = data.get(pkField).isNumber().toString();
			} else {
				id = data.get(pkField).isString().stringValue();
			}
			
			if (hasImage) {
				String url = URL_IMAGE.replace("{0}", id);
				url = url.replace("{1}", entityName);
				url = url.replace("{2}", imgField);

				Image img = new Image();
				img.addStyleName("data-card-70x70");
				img.setUrl(url);
				img.setWidth("70px");
				img.setHeight("70px");
				hpanel.add(img);
				hpanel.setCellWidth(img, "70px");
			} else {
				// Without an image, a colored square is drawn instead, with a color derived from
				// the cleaned uppercase description and a label of its first three characters, so
				// "Maria" shows "MAR" and "Jo" shows "JO" thanks to Math.min.
				String descr = data.get(descriptionField).isString().stringValue();
				descr = descr.toUpperCase();
				descr = StringUtils.removeSpecialChars(descr);
				descr.replaceAll("[^A-Z]", "");

				SimplePanel divColor = new SimplePanel();
				divColor.addStyleName("data-card-70x70");
				divColor.getElement().getStyle().setBackgroundColor(ColorUtil.textToColor(descr));

				Label nickname = new Label(descr.substring(0, Math.min(3, descr.length())));

				divColor.add(nickname);
				hpanel.add(divColor);
				hpanel.setCellWidth(divColor, "70px");
			}

			VerticalPanel vpanel = new VerticalPanel();
			vpanel.getElement().getStyle().setPaddingLeft(5, Style.Unit.PX);

			Label lblNome = new Label(id + " - " + data.get(descriptionField).isString().stringValue());
			lblNome.addStyleName("SearchText-item-titulo");
			vpanel.add(lblNome);

			// The pk and description are already in the title, so they are skipped here, as are
			// link fields and fields missing from the row.
			for (int i = 0; i < jsonFieldsMetadataList.size(); i++) {

				JSONObject jsonFieldMetadata = jsonFieldsMetadataList.get(i).isObject();

				if (jsonFieldMetadata.containsKey("isLinkField")
						&& jsonFieldMetadata.get("isLinkField").isBoolean().booleanValue()) {
					continue;
				}

				String fieldType = jsonFieldMetadata.get("type").isString().stringValue();
				String fieldName = jsonFieldMetadata.get("fieldName").isString().stringValue();
				String fieldDescription = jsonFieldMetadata.get("description").isString().stringValue();

				if (pkField.equals(fieldName) || descriptionField.equals(fieldName)
						|| data.get(fieldName) == null) {
					continue;
				}
				
				String value = null;
				// Only types "I" and "S" produce a value, and other types are not shown. An "S"
				// value is replaced through the options map when present, so with options
				// {"A":"Ativo"} the value "A" is shown as "Ativo".
				if ("I".equals(fieldType)) {
					value = data.get(fieldName).isNumber().toString();
				} else if ("S".equals(fieldType)) {					
					value = data.get(fieldName).isString().stringValue();					
					if (jsonFieldMetadata.containsKey("options") 
							&& jsonFieldMetadata.get("options") != null) {
						JSONObject jsonOptions = jsonFieldMetadata.get("options").isObject();
	
						if (jsonOptions.containsKey(value)) {
							value = jsonOptions.get(value).isString().stringValue();
						}
					}
				}

				if (value != null) {

					// The label and value are escaped, and only the fixed markup is added as
					// constants; an email value is also escaped inside the href.
					SafeHtmlBuilder builder = new SafeHtmlBuilder();
					builder.appendEscaped(fieldDescription);
					builder.appendHtmlConstant(":&nbsp;&nbsp;<b>");

					if (regEmailExp.test(value)) {
						builder.appendHtmlConstant("<a href=\"mailto:" + SafeHtmlUtils.htmlEscape(value) + "\" target=\"_blank\">");
						builder.appendEscaped(value);
						builder.appendHtmlConstant("</a>");
					} else {
						builder.appendEscaped(value);
					}
					builder.appendHtmlConstant("</b>");

					HTML htmlText = new HTML(builder.toSafeHtml());
					htmlText.setStyleName("SearchText-item-sub-titulo");
					vpanel.add(htmlText);
				}
			}

			hpanel.add(vpanel);

			return hpanel.getElement().getString();
		}

		@Override
		public String getLabel() {
			// The text the suggest box shows once this item is chosen.
			return data.get(descriptionField).isString().stringValue();
		}

		@Override
		public String getKey() {

			String id = null;

			if (data.get(pkField).isNumber() != null) {
				id = data.get(pkField).isNumber().toString();
			} else {
				id = data.get(pkField).isString().stringValue();
			}

			return id;
		}
	}

	/**
	 * Runs the suggestion query for the suggest box, then hands the wrapped rows to
	 * defaultCallback from the superclass.
	 */
	private class SearchService extends SuggestCallback {

		private String entityName;
		private String pkField;
		private String descriptionField;
		private ExternalCriteria externalCriteria;

		public void setExternalCriteria(ExternalCriteria externalCriteria) {
			this.externalCriteria = externalCriteria;
		}

		public void setEntityName(String entityName) {
			this.entityName = entityName;
		}

		public void setPkField(String pkField) {
			this.pkField = pkField;
		}

		public void setDescriptionField(String descriptionField) {
			this.descriptionField = descriptionField;
		}

		@Override
		public void onSuggestionsReady(final SuggestOracle.Request request, SuggestOracle.Response response) {

			// A null query is passed through with the original response and no request.
			if (request.getQuery() != null) {
				Document doc = XMLParser.createDocument();
				Element criteriaElem = doc.createElement("criteria");
				criteriaElem.setAttribute("entityName", entityName);
				criteriaElem.setAttribute("compacted", "true");
				criteriaElem.setAttribute("ignoreEntityCriteria", "false");
				// At most five rows come back; the server's hasMore flag sets setMoreSuggestions,
				// which lets the list offer showMore.
				criteriaElem.setAttribute("limit", "5");

				Element queryElem = doc.createElement("query");
				queryElem.appendChild(doc.createTextNode(request.getQuery()));
				criteriaElem.appendChild(queryElem);

				if (externalCriteria != null) {
					ExternalCriteriaQuery eq = externalCriteria.getExternalCriteria();
					if (eq != null) {
						criteriaElem.appendChild(eq.toXML());
					}
				}
				
				showHideWait(true);
				SearchText.serviceProxy.call(SearchText.suggestionService, 
						criteriaElem, new XMLCallback() {
					public void onResult(Element result) {
						JSONValue jsonValue = JSONParser.parseLenient(result.getElementsByTagName("json").item(0).getFirstChild().getNodeValue());
						JSONObject jsonResult = jsonValue.isObject();

						JSONArray jsonDataList = jsonResult.get("data").isArray();
						JSONArray jsonFieldsMetadataList = jsonResult.get("fieldsMetadata").isArray();
						
						
						String imgField = (jsonResult.get("imageField") != null 
								? jsonResult.get("imageField").isString().stringValue() 
										: null);
						
						// Unset field names are learned from the first response and kept for all
						// later requests.
						if (pkField == null) {
							pkField = jsonResult.get("pkField").isString().stringValue();
						}

						if (descriptionField == null) {
							descriptionField = jsonResult.get("descriptionField").isString().stringValue();
						}

						List<ItemSuggestion<JSONObject>> resultDataList = new ArrayList<ItemSuggestion<JSONObject>>();
						
						for (int i = 0; i < jsonDataList.size(); i++) {
							JSONObject jsonData = jsonDataList.get(i).isObject();
							SearchItemSuggestion sItem = new SearchItemSuggestion(pkField, descriptionField,
									jsonFieldsMetadataList, jsonData);
							sItem.setImgField(imgField);
							sItem.setEntityName(entityName);
							resultDataList.add(sItem);
						}
						SuggestOracle.Response resp = new SuggestOracle.Response(resultDataList);
						resp.setMoreSuggestions(jsonResult.get("hasMore").isBoolean().booleanValue());
						defaultCallback.onSuggestionsReady(request, resp);
						showHideWait(false);
					}

					public boolean onError(ServiceProxyException e) {
						showHideWait(false);						
						return false;
					}
				}, 0);
			} else {
				defaultCallback.onSuggestionsReady(request, response);
			}
		}
	}
}
