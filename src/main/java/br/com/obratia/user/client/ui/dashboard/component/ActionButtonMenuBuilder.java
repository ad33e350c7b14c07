/*
 * Builds the action-button menu of a dashboard grid gadget and runs the action the user picks from
 * it. loadMenu asks the server for the actions of an entity, and configureMenu adds one item per
 * action. executaAction dispatches by the action's type: "LC" copies values from the selected row
 * and opens another screen. "SP", "SC" and "RJ" serialize the selected rows into a call element,
 * collect prompt parameters in a popup prefilled with last saved values, send the call and may
 * refresh the grid. executaAction stores the grid, gadget and gadget number in static fields,
 * which later callbacks read. A client-event handler registered when the class loads answers
 * server requests for confirmation by resending the call with the user's answer.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import br.com.obratia.http.user.ClientEventHandler;
import br.com.obratia.http.user.ServiceProxyException;
import br.com.obratia.http.user.XMLCallback;
import br.com.obratia.http.user.XMLServiceProxy;
import br.com.obratia.http.user.XMLServiceProxyImpl;
import br.com.obratia.user.client.ui.ActionsMenuButton;
import br.com.obratia.user.client.ui.CheckListBox;
import br.com.obratia.user.client.ui.DefaultSankhyaApplication;
import br.com.obratia.user.client.ui.IDataGrid;
import br.com.obratia.user.client.ui.IDataGridColumn;
import br.com.obratia.user.client.ui.IGenericData;
import br.com.obratia.user.client.ui.LabelForm;
import br.com.obratia.user.client.ui.dashboard.PromptParam;
import br.com.obratia.user.client.ui.popup.TitlePopup;
import br.com.obratia.user.util.DateUtils;
import br.com.obratia.user.util.MessageUtils;
import br.com.obratia.user.util.StringUtils;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CellPanel;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ActionButtonMenuBuilder {
	/**
	 * One proxy is shared by every request in this class and by the confirmation handler
	 * registered on it.
	 */
	private static XMLServiceProxy serviceProxy = GWT.create(XMLServiceProxyImpl.class);
	/**
	 * Evaluating this initializer runs register() once, when the class is initialized, so the
	 * confirmation handler is in place before any action call is sent; the stored value is always
	 * true.
	 */
	private static Boolean _registered = register();
	/**
	 * Shared state written by executaAction on every run and read by the later asynchronous
	 * callbacks; a second executaAction before an earlier call returns replaces it.
	 */
	private static IDataGrid grid;
	private static GadgetGrid gadgetGrid;
	/**
	 * Only the three-argument executaAction assigns this, and it keeps its value across later
	 * calls; when it is non-null the exec methods copy it into the NUGDG attribute.
	 */
	private static String nuGadget;

	private static Boolean register(){
        // The server sends this event when a running action needs the user to confirm. The handler
        // rebuilds the original call with an extra leading parameter that carries the answer, then
        // resends it through callback.
        serviceProxy.addClientEvent("br.com.sankhya.actionbutton.clientconfirm", new ClientEventHandler(){
            @Override
            public void onEvent(final Element eventElement)
            {
                final Document doc = XMLParser.createDocument();
                final Element paramElem = doc.createElement("param");
                // The answer parameter is typed "S" and copies the event's sequence attribute, so
                // the resent call carries the same sequence value.
                paramElem.setAttribute("type", "S");
                paramElem.setAttribute("sequence", eventElement.getAttribute("sequence"));

                // The first of stpCall, runScript and javaCall found in the event becomes the call
                // to resend, checked in that order.
                Element callSource = null;
                if(eventElement.getElementsByTagName("stpCall").getLength() > 0)
                    callSource = (Element)eventElement.getElementsByTagName("stpCall").item(0);
                else if(eventElement.getElementsByTagName("runScript").getLength() > 0)
                    callSource = (Element)eventElement.getElementsByTagName("runScript").item(0);
                else if(eventElement.getElementsByTagName("javaCall").getLength() > 0)
                    callSource = (Element)eventElement.getElementsByTagName("javaCall").item(0);

                // When the event has no params element, item(0) gives nothing, so a new params
                // element is created under the call source to hold the answer.
                Element paramsList = (Element)eventElement.getElementsByTagName("params").item(0);
                if(eventElement.getElementsByTagName("params").getLength() < 1)
                {
                    paramsList = doc.createElement("params");
                    callSource.appendChild(paramsList);
                }

                // Inserting before the first child puts the answer ahead of any parameters the
                // call already carried; on an empty params element it becomes the only child.
                paramsList.insertBefore(paramElem, paramsList.getFirstChild());
                String titleConfirm = XMLUtils.getCharacterDataFromElement((Element)eventElement.getElementsByTagName("title").item(0));
                String messageConfirm = XMLUtils.getCharacterDataFromElement((Element)eventElement.getElementsByTagName("message").item(0));

                //seta a chamada como final, para que a leitura dentre do callback funcione corretamente
                final Element recallSource = callSource;

                // With showNoOption "S" the user gets Yes, No and Cancel, answered through
                // __ESCOLHA_SIMNAO__ as "S" or "N"; Cancel resends nothing, so that call is not
                // continued.
                if ("S".equals(eventElement.getAttribute("showNoOption"))){
                	paramElem.setAttribute("paramName", "__ESCOLHA_SIMNAO__");
                	MessageUtils.showConfirm(titleConfirm, messageConfirm, new MessageUtils.ConfirmHandler(){
						@Override
						public void onCancel() {
						}
						@Override
						public void onNo() {
							try {
								paramElem.appendChild(doc.createTextNode("N"));
								callback(recallSource);
							}  catch (Exception e){
								MessageUtils.showError(e.getMessage());
							}
						}

						@Override
						public void onYes() {
							try {
								paramElem.appendChild(doc.createTextNode("S"));
								// Only the Yes answer passes on the call's own refreshType, so
								// only this path can end in a full grid refresh.
								callback(recallSource, recallSource.getAttribute("refreshType"));
							} catch (Exception e) {
								MessageUtils.showError(e.getMessage());
								}
						}
                	});
                } else { //Tela de confirmação
                	// Without the No option a single OK message is shown, and OK always answers
                	// "S" through __CONFIRMACAO__.
                	paramElem.setAttribute("paramName", "__CONFIRMACAO__");
                	MessageUtils.showInfo(titleConfirm, messageConfirm, true, new MessageUtils.OkHandler() {
						@Override
						public void onOk() {
							try {
								paramElem.appendChild(doc.createTextNode("S"));
								callback(recallSource);
							} catch (Exception e){
								MessageUtils.showError(e.getMessage());
							}
						}
                	});
                }
            }
        });
		return true;
	}

	//Executado após a escolha dos parâmetros no ClientEvent
	protected static void callback(Element recallSource) throws Exception {
		// "NO" matches no refresh case, so the resent call never refreshes the grid.
		callback(recallSource, "NO");
	}

	/**
	 * The call element's node name selects the service: stpCall goes to executeSTP, runScript to
	 * executeScript, javaCall to executeJava. Any other name throws, and the confirm handlers
	 * above show the exception message as an error.
	 */
	protected static void callback(Element recallSource, final String refreshType) throws Exception {
		String action;

		if ("stpCall".equals(recallSource.getNodeName()))
		{
			action = "mge@ActionButtonsSP.executeSTP";
		}
		else if ("runScript".equals(recallSource.getNodeName()))
		{
			action = "mge@ActionButtonsSP.executeScript";
		}
		else if ("javaCall".equals(recallSource.getNodeName()))
		{
			action = "mge@ActionButtonsSP.executeJava";
		}
		else
		{
			throw new Exception("Ação não foi implementada.");
		}
		serviceProxy.call(action, recallSource, new XMLCallback()
    	{
          public void onResult(Element r)
          {
        	  // Refreshes the gadget stored by the most recent executaAction, not one tied to this
        	  // call.
        	  if("ALL".equals(refreshType)){
        		  gadgetGrid.dispatchEventAutoRefresh();
        	  }
          }

          @Override
          public boolean onError(ServiceProxyException sre)
          {
            return false;
          }
    	});
	}

	public static void loadMenu (final ActionsMenuButton menu, String entityName){
		// A null or empty entity name sends no request and leaves the menu as it was.
		if (entityName == null || entityName.isEmpty()) {
			return;
		}
		Document doc = XMLParser.createDocument();
		Element param = doc.createElement("param");

		param.setAttribute("entityName",  entityName);
		// A random integer makes each request body for the same entity differ.
		param.setAttribute("randomNumber", String.valueOf(new Random().nextInt()));
		DefaultSankhyaApplication app = DefaultSankhyaApplication.get();
		// The resource id is sent only when an application context exists.
		if (app != null)
			param.setAttribute("resourceID", app.getResourceID());

		serviceProxy.call("mge@ActionButtonsSP.getActions", param, new XMLCallback() {
			public void onResult(Element r) {
				configureMenu(menu, r);
			}
			@Override
			public boolean onError(ServiceProxyException sre) {
				return false;
			}
		});
	}

	/**
	 * Each action element becomes an ActionMenuItem labelled by its description attribute and
	 * keeps the whole element as its source, which executaAction later reads. The menu is shown
	 * when at least one action came back and hidden otherwise.
	 */
	private static void configureMenu(ActionsMenuButton menu, Element actions) {
	    NodeList listActions = actions.getElementsByTagName("action");
	    if (listActions.getLength() > 0) {
	    	for (int i=0; i < listActions.getLength(); i++) {
	    		Element item = (Element) listActions.item(i);
	            ActionsMenuButton.ActionMenuItem actionItem= new ActionsMenuButton.ActionMenuItem(item.getAttribute("description"), item);
	    		menu.addItem(actionItem);
	    	}
	    	menu.setVisible(true);
	    } else {
	    	menu.setVisible(false);
	    }

	}

	public static void executaAction(ActionsMenuButton.ActionMenuItem actionItem, GadgetGrid gadgetGrid, String nuGdg) {
		// Stores the gadget number before dispatching, so the exec methods add it to the call as
		// NUGDG.
		nuGadget = nuGdg;
		executaAction(actionItem, gadgetGrid);
	}
	/*
	 * Responsável por iniciar a chamada da ação, processar os parâmetros e
	 * executar a chamada da ação
	 */
	public static void executaAction(final ActionsMenuButton.ActionMenuItem actionItem, GadgetGrid dataGrid)  {
		// Saved for callbacks that run after this method returns, such as the confirmation flow's
		// refresh.
		gadgetGrid = dataGrid;
		grid = dataGrid.getDataGrid();
		final Element source = actionItem.getSource();
		String refreshType = null;
		final String actionType = source.getAttribute("type");
		Element callSource = null;

        // The call element is looked up in the order dbCall, runScript, javaCall and is used here
        // only to read refreshType. When none exists refreshType stays null, and refreshGrid then
        // does nothing.
        if(source.getElementsByTagName("dbCall").getLength() > 0){
        	callSource = (Element)source.getElementsByTagName("dbCall").item(0);
        }else if(source.getElementsByTagName("runScript").getLength() > 0){
        	callSource = (Element)source.getElementsByTagName("runScript").item(0);
        }else if(source.getElementsByTagName("javaCall").getLength() > 0){
        	callSource = (Element)source.getElementsByTagName("javaCall").item(0);
        }
        if (callSource != null){
        	refreshType = callSource.getAttribute("refreshType");
        }

        // "LC" opens another screen, and processaParametros must first copy the selected row's
        // values into the param elements. Types other than LC, SP, SC and RJ do nothing.
        if ("LC".equals(actionType)){
        	//processa os parâmetros obtendo o valor dos mesmos da grid
        	if (processaParametros(source, grid))
        		launchScreen(source);
        } else if ("SP".equals(actionType)){
        	// Each server action gets a fresh call element in its own document, filled with the
        	// selected rows. When no row is selected, an error is shown and nothing is sent.
        	Element stpSource = XMLParser.createDocument().createElement("stpCall");
        	if (insereDadosLinhaSelecionada(stpSource, grid))
        		execProcedure(source, stpSource, refreshType, dataGrid);
        } else if ("SC".equals(actionType)){
        	Element scriptSource = XMLParser.createDocument().createElement("runScript");
        	if (insereDadosLinhaSelecionada(scriptSource, grid))
        		execScript(source, scriptSource, refreshType, dataGrid);
        } else if ("RJ".equals(actionType)){
        	Element javaSource = XMLParser.createDocument().createElement("javaCall");
        	if (insereDadosLinhaSelecionada(javaSource, grid))
        		execJava(source, javaSource, refreshType, dataGrid);
        }

	}

	/**
	 * The key is the application resource id and the action id joined by ".actionconfig."; for
	 * example resource "R" and action "7" give "R.actionconfig.7". Without an application the
	 * first part is empty. Parameter values are saved and loaded under this key.
	 */
	private static String buildResourceId(String actionId){
		DefaultSankhyaApplication app = DefaultSankhyaApplication.get();
		String appResId = "";
		if (app != null){
			appResId = app.getResourceID();
		}
		return StringUtils.stringSubstitutor("{0}.actionconfig.{1}", appResId,  actionId);
	}

	/*
	 * retorna mapa com opções de uma combobox
	 */
	private static Map<String, String> getParamOptions(String options){
		// Options are separated by ";" and each may be "key=label". For example "a=Alpha;b=Beta"
		// gives a→Alpha and b→Beta, while "Red;Green" gives 1→Red and 2→Green, numbered by
		// position. A mixed "x=X;Y" gives x→X and 2→Y. In "a=b=c" only the first two parts count,
		// so a→b. A repeated key keeps the later label. A HashMap does not keep the input order.
		Map<String, String> opcDataSource = new HashMap<>();
		if (options != null){
			String[] listOptions = options.split(";");
			for (int j = 0; j< listOptions.length; j++) {
				String opcao = listOptions[j];
				String[] formatOpcao = opcao.split("=");
				if (formatOpcao.length > 1){
					opcDataSource.put(formatOpcao[0], formatOpcao[1]);
				} else {
					opcDataSource.put(String.valueOf(j+1), opcao);
				}
			}
		}
		return opcDataSource;
	}

	//seleciona o tipo de metadados do campo
	private static String selectMetadataField(String type, final Map<String, Object> paramConfig, PromptParam param){
		// Maps the action's parameter type code to the prompt widget's metadata string; any
		// unlisted code, including the text "null" from a missing attribute, becomes "text".
		String dataType ="text";

		if ("D".equals(type)) {
			dataType = "decimal";
		} else if ("I".equals(type)) {
			dataType = "integer";
		} else if ("DT".equals(type)) {
			dataType = "date";
		} else if ("DH".equals(type)) {
			dataType = "datetime";
		} else if ("B".equals(type)) {
			dataType = "boolean";
		} else if ("ENTITY".equals(type)) {
			String entityName = String.valueOf(paramConfig.get("entityName"));
			// Builds "entity:<entityName>@<value>". prepareAndExecute stores value as null, so
			// entity "P" gives "entity:P@null".
			dataType = "entity:"+entityName+"@"+String.valueOf(paramConfig.get("value"));
		} else if("SO".equals(type)){
			// A single-choice list gets one entry per option, with the label as text and the key
			// as value. An entry starts selected only when its key equals the default value, and
			// with no default that value is "".
			Map<String, String> optionObject = (HashMap) paramConfig.get("options");
			String defaultSelected = paramConfig.get("value") != null ? paramConfig.get("value").toString() : "";
			List<CheckListBox.CheckListData> list = new ArrayList<CheckListBox.CheckListData>();
			for(Map.Entry<String, String> option : optionObject.entrySet()){
				list.add(new CheckListBox.CheckListData(option.getValue(), option.getKey(), defaultSelected.equals(option.getKey())));
			}
			param.setList(list);
			dataType = "singlelist:Text";
		}

		return dataType;
	}

	/**
	 * Converts the prompt widget type to the type code sent with the action: decimal→F, integer→I,
	 * date or datecalendar→D, datetime→DH. Every other type, listed or not, stays "S".
	 */
	private static String getTypeForAction(String type){
    	String dataType = "S";

		if ("decimal".equals(type)){
			return "F";
		}
		if ("integer".equals(type)){
			return "I";
		}
		if ("datecalendar".equals(type) ||
			"date".equals(type)){
				dataType = "D";
		}
		if ("datetime".equals(type)){
			dataType = "DH";
		}
		if ("boolean".equals(type) ||
			"entity".equals(type) ||
			"singlelist".equals(type) ||
			"multilist".equals(type)){
			dataType = "S";
		}

		return dataType;
	}

	/**
	 * Shows a modal popup with one field per parameter, in the map's iteration order. OK validates
	 * the fields, saves the values onto sourceCaller and then calls callBack with it. Cancel only
	 * hides the popup, so the action is never sent.
	 */
	private static void exibePopUpParametros(final Element source, final Element sourceCaller, final Map<String, Map<String, Object>> params, final String actionResourceID, final XMLCallback callBack){
        final TitlePopup popup = new TitlePopup(true);
        // Both maps are keyed by parameter id: one holds the parameter definitions, the other the
        // widgets that supply their values.
        final Map<String, PromptParam> paramList = new HashMap<String, PromptParam>();
        final Map<String, HasValue> paramValues = new HashMap<String, HasValue>();

        popup.addStyleName("MessagePopup");
        popup.setWidth("500px");
        popup.setGlassEnabled(true);
        popup.setTitle("Informe os parâmetros necessários");
        popup.setCloseHandler(new TitlePopup.CloseHandler() {
			public void onClose() {
			}
		});

        VerticalPanel vpanel = new VerticalPanel();
        vpanel.setWidth("100%");

        ScrollPanel scrollPanel = new ScrollPanel();
        scrollPanel.setSize("470px", "300px");
        vpanel.add(scrollPanel);

        CellPanel formPanel = new VerticalPanel();
        formPanel.setSize("100%", "100%");
        formPanel.getElement().getStyle().setPadding(10, Style.Unit.PX);
        scrollPanel.add(formPanel);

        //monta os campos da tela de parâmetros
        for (Map.Entry<String, Map<String, Object>> param : params.entrySet()) {
			PromptParam pParam = new PromptParam();
			final Map<String, Object> paramConfig = param.getValue();
			// prepareAndExecute stores "required" as a Boolean, which is unboxed here.
			boolean requiredField = (Boolean)paramConfig.get("required");
			pParam.setId(param.getKey());
			pParam.setDescription(String.valueOf(paramConfig.get("label")));
			pParam.setRequired(requiredField);
			// The saveLast attribute has to be exactly "true" for the last saved value to be
			// reused.
			pParam.setKeepLast("true".equals(paramConfig.get("saveLastValue")));

			pParam.setMetadata(selectMetadataField(String.valueOf(paramConfig.get("type")), paramConfig, pParam));

			Object defaultValue = paramConfig.get("value");
			if (defaultValue != null){
				//FIXME definir como tratar o valor por tipo
				pParam.setValueDefault(defaultValue.toString());
			} else{
				pParam.setValueDefault("");
			}

			Object lastValue = paramConfig.get("lastValue");
			// The last saved value replaces the default only for parameters marked to keep it.
			if (pParam.keepLast()&& lastValue != null){//FIXME definir como tratar o valor por tipo
				pParam.setValueDefault(lastValue.toString());
			}
			//FIXME dedinir os tratamentos dos valores "ranges e maxcharlength"
			pParam.setRangeIni(0);
			pParam.setRangeEnd(0);
			pParam.setLimitChar(0);
			int precision = 0;
			// A precision that is not a number is ignored, and the field keeps precision 0.
			if (paramConfig.get("precision") != null && !"".equals(paramConfig.get("precision"))){
				try {
					precision = Integer.valueOf((String)paramConfig.get("precision"));
				}catch(Exception e){}
			}
			pParam.setPrecision(precision);

			// The widget is added to formPanel during this loop, so the fields appear in the same
			// order as the parameters.
			paramValues.put(pParam.getId(), buildPromptParam(pParam,formPanel));
			paramList.put(pParam.getId(), pParam);
		}

        HorizontalPanel hpanel = new HorizontalPanel();
        hpanel.getElement().getStyle().setPaddingTop(10, Style.Unit.PX);

        Button btnYes = GWT.create(Button.class);
        btnYes.setText("Ok");
        btnYes.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				//verifica se os campos com required=true foram preenchidos
				boolean valido = false;
				valido = validaParametros(paramList, paramValues);
				if (valido) {
					//grava as configurações da tela de parâmetros
					salvarValoresParametros(source, sourceCaller, paramList, paramValues, actionResourceID);
					callBack.onResult(sourceCaller);
					popup.hide();
				} else {
					MessageUtils.showError("Informe todos os campos obrigatórios.");
				}
			}
		});
        hpanel.add(btnYes);

        Button btnNo = GWT.create(Button.class);
        btnNo.getElement().getStyle().setMarginLeft(5, Style.Unit.PX);
        btnNo.setText("Cancelar");
        btnNo.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				popup.hide();
			}
		});
        hpanel.add(btnNo);

        vpanel.add(hpanel);
        vpanel.setCellHorizontalAlignment(hpanel, HasHorizontalAlignment.ALIGN_CENTER);

        popup.setContent(vpanel);
        popup.center();

    }

	/**
	 * Every parameter whose widget value is non-null and non-empty becomes a param element with
	 * its name, its type code and a CDATA value; empty fields are left out. For D and DH types the
	 * value is taken as a Date and formatted by DateUtils. The params element is saved under
	 * actionResourceID when an application exists, and is then appended to sourceCaller, so the
	 * call carries the same values.
	 */
	protected static void salvarValoresParametros(Element source,
			Element sourceCaller, Map<String, PromptParam> paramList,
			Map<String, HasValue> paramValues, String actionResourceID) {

        Document doc = XMLParser.createDocument();
        Element paramsElem =  doc.createElement("params");
		for (Map.Entry<String, HasValue> paramEntry : paramValues.entrySet()) {
			String paramName = paramEntry.getKey();
			HasValue paramValue = paramEntry.getValue();
			PromptParam paramItem = paramList.get(paramName);

			if (paramValue.getValue() != null && !paramValue.getValue().toString().isEmpty()) {//FIXME ajustar o registro dos valores dos parâmetros campos
				Element paramElem = doc.createElement("param");
				paramElem.setAttribute("paramName",paramName);
				paramElem.setAttribute("type", getTypeForAction(paramItem.getType()));

				String value = paramValue.getValue().toString();
				// Date and datetime fields are cast to Date; any other value is sent as its
				// toString.
				if ("D".equals(getTypeForAction(paramItem.getType())) ||
					"DH".equals(getTypeForAction(paramItem.getType()))){
					value = DateUtils.getDateTimeFormat((Date)paramValue.getValue());
				}

				paramElem.appendChild(doc.createCDATASection(value));
				paramsElem.appendChild(paramElem);
			}
		}
		//FIXME definir se o nome do parâmetro deve ser composto também pelo ID da ação.
		//Isso ajudaria a não sobrescrever o valor de um parâmetro de uma ação para outra
		//Porém, questionando a possibilidade de usar o mesmo valor entre as ações.
		DefaultSankhyaApplication app = DefaultSankhyaApplication.get();
		if (app != null) {
			Element cfg = doc.createElement("config");
			cfg.appendChild(paramsElem);

			DefaultSankhyaApplication.saveMGEConfig(actionResourceID, cfg, null);
		}
        sourceCaller.appendChild(paramsElem);
	}

	//Valida se todos os parâmetros obrigatórios foram preenchidos.
	protected static boolean validaParametros(Map<String, PromptParam> paramList,
			Map<String, HasValue> paramValues) {
		//FIXME implementar outras validações como tamanho máximo, precisão das casas decimais, etc

		boolean valido = false;
		List<PromptParam> requiredEmpty = new ArrayList<PromptParam>();
		// A required parameter fails when its value is missing. A required dateperiod also fails
		// when either end is missing, and a required multilist fails when it is empty. The result
		// is true only when no required parameter fails, so an empty parameter map is always
		// valid.
		for (Map.Entry<String, PromptParam> paramEntry : paramList.entrySet()) {
			PromptParam pParam = paramEntry.getValue();
			Object value = getPromptParamValue(pParam, paramList, paramValues);
			if (pParam.isRequired()) {
				if (value == null) {
					requiredEmpty.add(pParam);
				} else if ("dateperiod".equals(pParam.getType())) {
					Date[] values = (Date[]) value;
					if (value == null || values[0] == null || values[1] == null) {
						requiredEmpty.add(pParam);
						continue;
					}
				} else if ("multilist".equals(pParam.getType())) {
					if (((Collection<Object>) value).isEmpty()) {
						requiredEmpty.add(pParam);
					}
				}
			}
		}

		if (requiredEmpty.isEmpty()) {
			valido = true;
		}
		return valido;
	}

	private static Object getPromptParamValue(final PromptParam param,
			final Map<String, PromptParam> paramList,
			final Map<String, HasValue> paramValues) {

		// A parameter without a widget counts as having no value, so a required one fails
		// validation.
		if (!paramValues.containsKey(param.getId())) {
			return null;
		}

		HasValue wiComp = paramValues.get(param.getId());

		Object value = wiComp.getValue();
		if ("datecalendar".equals(param.getType()) ||
			"date".equals(param.getType())) {

		} else if ("dateperiod".equals(param.getType())) {

		}
		// String values go through StringUtils.getEmptyAsNull, and the validation above treats a
		// null result as missing.
		if (value instanceof String) {
			value = StringUtils.getEmptyAsNull((String)value);
		}
		return value;
	}

	//Monta os campos para popup de parâmetro
	private static HasValue buildPromptParam(final PromptParam promptParam, CellPanel promptContainer){
		Widget widget = promptParam.getWidgetInstance();

		if (!"boolean".equals(promptParam.getType())) {
			HorizontalPanel hPanel = new HorizontalPanel();
			hPanel.setWidth("100%");
			DOM.setStyleAttribute(hPanel.getElement(), "padding", "2px 2px");
			hPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

			//Se for multiList, acrescenta o "marcar todos"
			if ("multilist".equals(promptParam.getType())) {
				CheckBox checkUncheckAll = new CheckBox();
				checkUncheckAll.setFormValue(promptParam.getId());
				checkUncheckAll.setTitle("Marcar/Desmarcar todos");
				checkUncheckAll.addValueChangeHandler(new ValueChangeHandler<Boolean>(){
					public void onValueChange(ValueChangeEvent<Boolean> event) {
						CheckListBox multiList = (CheckListBox)widget;
						multiList.checkAll(event.getValue());
					}
				});
				hPanel.add(checkUncheckAll);
				hPanel.setCellWidth(checkUncheckAll,"20px");
			}

			LabelForm formItem = new LabelForm(promptParam.getDescription(),promptParam.isRequired());
			DOM.setStyleAttribute(formItem.getElement(), "padding", "2px 0 0 0");
			formItem.getElement().getStyle().setProperty("whiteSpace", "nowrap");
			hPanel.add(formItem);

			promptContainer.add(hPanel);
		}


		DOM.setStyleAttribute(widget.getElement(), "margin", "5px 0px");
		promptContainer.add(widget);
		return (HasValue) widget;
	}

	/*
	 * Exibe a popup com os parâmetros configurados na ação, quando houver.
	 * Ao confirmar a popup, ou se não houver parâmetros, segue a execução pelo callback.
	 */
	private static void getParams(final Element source, NodeList configParams, final Map<String, Map<String, Object>> params, final Element sourceCaller, final String actionResourceID, final XMLCallback callBack){
		if  (params.size() > 0){
			//o callback é chamado no clique do botão Ok da popup
			exibePopUpParametros(source, sourceCaller, params, actionResourceID, callBack);
		} else {
			callBack.onResult(sourceCaller);
		}
	}

	/*
	 * Prepara os parâmetros que serão utilizados, carregando os últimos valores salvos,
	 * e segue para a execução
	 */
	private static void prepareAndExecute(final Element source, final Element sourceCaller, final XMLCallback callBack){
    	final NodeList paramsList = source.getElementsByTagName("promptParam");
    	final String actionResourceID = buildResourceId(source.getAttribute("actionID"));
		final Map<String, Map<String, Object>> params = new LinkedHashMap<String, Map<String, Object>>();
		for (int i = 0; i < paramsList.getLength(); i++){
			Element param = (Element)paramsList.item(i);
			Map<String, Object> paramConfig = new HashMap<String, Object>();
			paramConfig.put("label", param.getAttribute("label"));
			paramConfig.put("paramName", param.getAttribute("name"));
			paramConfig.put("type", param.getAttribute("paramType"));
			// Stored as a Boolean, which exibePopUpParametros casts and unboxes.
			paramConfig.put("required", "true".equals(param.getAttribute("required")));
			paramConfig.put("entityName", param.getAttribute("entityName"));
			paramConfig.put("saveLastValue", param.getAttribute("saveLast"));
			paramConfig.put("value", null);
			paramConfig.put("lastValue", null);
			// Options are parsed once here; selectMetadataField reads the resulting map only for
			// single-list parameters.
			paramConfig.put("options", getParamOptions(param.getAttribute("options")));//processa o paramertro OPTIONS das listas
			paramConfig.put("precision", param.getAttribute("precision"));

			params.put(param.getAttribute("name"), paramConfig);
		}
		Document doc = XMLParser.createDocument();
		Element cfgElem = doc.createElement("config");
		// The key and type "T" select the stored config that salvarValoresParametros writes under
		// the same key.
		cfgElem.setAttribute("chave", actionResourceID);
		cfgElem.setAttribute("tipo", "T");

		serviceProxy.call("mge@SystemUtilsSP.getConf", cfgElem, new XMLCallback(){
            @Override
            public void onResult(Element confElem)
            {
            	NodeList paramList = confElem.getElementsByTagName("param");

            	XMLParser.createDocument();
        		for(int i = 0; i < paramList.getLength(); i++) {
        			Element param = (Element)paramList.item(i);
        			// A saved value whose name matches no current parameter is skipped. A matched
        			// value becomes lastValue, and the popup uses it only when the parameter is
        			// marked to keep it.
        			Map<String,Object> paramMap = params.get(param.getAttribute("paramName"));
        			if (paramMap != null){
        				paramMap.put("lastValue", XMLUtils.getCharacterDataFromElement(param));
        			}
        		}
        		getParams(source, paramsList, params, sourceCaller, actionResourceID, callBack);
            }
            @Override
            public boolean onError(ServiceProxyException e) {
    		    return false;
    		  }
        });
	}
	/*
	 * Monta a chamada para executar o lançamento de uma outra tela do sistema
	 */
	private static void launchScreen(Element source){

        // Runs only with an application context; without one an error is shown and nothing opens.
        if (DefaultSankhyaApplication.get()!= null){
			String resourceID = source.getAttribute("resourceID");
			Map<String, Object> pkObject = null;
			JSONArray processedParams= new JSONArray();
			NodeList params = source.getElementsByTagName("param");
			if (source != null){
				// Each param's targetField maps to the value that processaParametros copied from
				// the row. The same pairs go into the ACTION_PARAMETERS array, and call_time
				// stores the current time in milliseconds. With no params, openApp receives null.
				if (params.getLength() > 0 ) {
					pkObject  = new HashMap<String, Object>();
					for (int i=0; i < params.getLength(); i++) {
						Element param = (Element)params.item(i);
						pkObject.put(param.getAttribute("targetField"), param.getAttribute("value"));
						JSONObject actionParameter = new JSONObject();
						actionParameter.put("fieldName", new JSONString(param.getAttribute("targetField")));
						actionParameter.put("value", new JSONString(param.getAttribute("value")));
						processedParams.set(i,actionParameter);
					}
	                pkObject.put("ACTION_PARAMETERS", processedParams);
	                pkObject.put("call_time", new Date().getTime());
				}
			}
			DefaultSankhyaApplication.openApp(resourceID, pkObject);
        } else
        	MessageUtils.showError("A ação não pode ser executada pois não existe um contexto vinculado.");
	}
	//Monta a chamada para o SP para execução do script
	private static void execScript(final Element source, final Element scriptSource, final String refreshType, final GadgetGrid grid){
		Element scriptConfigs = (Element)source.getElementsByTagName("runScript").item(0);
		scriptSource.setAttribute("actionID", source.getAttribute("actionID"));
		if(nuGadget != null){
			scriptSource.setAttribute("NUGDG", nuGadget);
		}
		prepareAndExecute(source, scriptSource, new XMLCallback(){
            @Override
            public void onResult(Element r)
            {
              serviceProxy.call("mge@ActionButtonsSP.executeScript", scriptSource, new XMLCallback(){
                          	public void onResult(Element r){
                      			refreshGrid(refreshType, grid);
                          	}
                          	public boolean onError(ServiceProxyException e){
                          		//FIXME afzer: Criar o retorno para que se possa definir o tratamento da mensagem de erro no componente
                          		return false;
                          	}
              });
            }
            @Override
            public boolean onError(ServiceProxyException e) {
    		    return false;
    		  }
            });
	}
	//Monta a chamada para o SP para execução da classe java
	private static void execJava(final Element source, final Element javaSource, final String refreshType, final GadgetGrid grid){
		Element scriptConfigs = (Element)source.getElementsByTagName("javaCall").item(0);
		javaSource.setAttribute("actionID", source.getAttribute("actionID"));
		if(nuGadget != null){
			javaSource.setAttribute("NUGDG", nuGadget);
		}
		prepareAndExecute(source, javaSource, new XMLCallback(){
            @Override
            public void onResult(Element r)
            {
              serviceProxy.call("mge@ActionButtonsSP.executeJava", javaSource, new XMLCallback(){
                          	public void onResult(Element r){
                      			refreshGrid(refreshType, grid);
                          	}
                          	public boolean onError(ServiceProxyException e){
                          		//FIXME afzer: Criar o retorno para que se possa definir o tratamento da mensagem de erro no componente
                          		return false;
                          	}
              });
            }
            @Override
            public boolean onError(ServiceProxyException e) {
    		    return false;
    		  }
            });
	}
	//Monta a chamada para o SP para execução da STP
	private static void execProcedure(final Element source, final Element stpSource, final String refreshType, final GadgetGrid grid){
		Element dbCallConfigs = (Element)source.getElementsByTagName("dbCall").item(0);
		String procName = dbCallConfigs.getAttribute("name");
		String rootEntity = dbCallConfigs.getAttribute("rootEntity");
    	XMLParser.createDocument();
		stpSource.setAttribute("actionID", source.getAttribute("actionID"));
		stpSource.setAttribute("procName", procName);
		stpSource.setAttribute("rootEntity", rootEntity);
		if(nuGadget != null){
			stpSource.setAttribute("NUGDG", nuGadget);
		}

		prepareAndExecute(source, stpSource, new XMLCallback(){
            @Override
            public void onResult(Element r)
            {

              // The procedure is sent only after the parameter step calls back, which happens
              // right away when there are no prompt parameters and after OK otherwise.
              serviceProxy.call("mge@ActionButtonsSP.executeSTP", stpSource, new XMLCallback(){
                          	public void onResult(Element r){
                      			refreshGrid(refreshType, grid);
                          	};
                          	public boolean onError(ServiceProxyException e){
                          		//FIXME afzer: Criar o retorno para que se possa definir o tratamento da mensagem de erro no componente
                          		return false;
                          	}
              });
            }

            @Override
            public boolean onError(ServiceProxyException e) {
    		    return false;
    		  }
    	});

	}
	//Realiza o refresh da grid com base no parâmetro refreshType definido na ação
	private static void refreshGrid(final String refreshType, final GadgetGrid grid){
		//FIXME definir se haverá a possibilidade de refresh por ITEM individual
		if("ALL".equals(refreshType)){
			grid.dispatchEventAutoRefresh();
		}
	}
	/*
	 * Processa os registros selecionados na grade
	 */
	private static boolean insereDadosLinhaSelecionada (Element source, IDataGrid grid) {
		//Processa as linhas selecionadas
		Set<IGenericData> selectedRows = grid.getSelectedRows();
		if (selectedRows.size() > 0) {
			//prepara a chamada para as linhas selecionadas
			Document doc = XMLParser.createDocument();
			Element rows = doc.createElement("rows");
			for (IGenericData rowData : selectedRows) {
				Element row = doc.createElement("row");
				for ( Iterator coluna = grid.getAllColumnList().iterator(); coluna.hasNext(); ) {
					IDataGridColumn col = (IDataGridColumn) coluna.next();
					Element field = doc.createElement("field");
					field.setAttribute("fieldName", col.getDataField());
					//FIXME ajustar este método para processar dados dinâmicos tais como: date, boolean, etc
					field.appendChild(doc.createCDATASection(rowData.getValueAsString(col.getDataField())));
					row.appendChild(field);
				}
				rows.appendChild(row);
			}
			source.appendChild(rows);
			return true;
		} else {
			MessageUtils.showError("Selecione uma linha na grade.");
			return false;
		}
	}
	/*
	 * Verifica de existem parâmetros a serem processados.
	 * Caso existam e a linha da grade esteja sem valor informa. Caso contrário, prepara a
	 * chamada para realizar a ação.
	 */
	private static boolean processaParametros (Element source, IDataGrid grid) {
		int selectedRowId = grid.getSelectedRowIndex();
		if (selectedRowId >=0) {
			IGenericData selectedRowData = grid.getRow(selectedRowId);
			NodeList params = source.getElementsByTagName("param");
			for (int i = 0; i < params.getLength(); i++) {
				Element param = (Element)params.item(i);
				if (selectedRowData.containsKey(param.getAttribute("localField"))){
					param.setAttribute("value", selectedRowData.getValueAsString(param.getAttribute("localField")));
				} else {
					MessageUtils.showError(
							"Campo da tela vazio",
							StringUtils.stringSubstitutor(
								"A ação \"{0}\" não pôde ser executada porque o campo \"{1}\" está vazio.",
								source.getAttribute("description"),
								param.getAttribute("localField")), null);
					return false;
				}
			}
			return true;
		} else {
			MessageUtils.showError("Selecione uma linha na grade.");
			return false;
		}
	}

	/**
	 * A menu item whose label shows the action's icon when the action asks for one.
	 */
	public static class ActionMenu extends MenuItem{
		private ActionsMenuButton.ActionMenuItem itemData;
		private OverOptionHandler overHandler;

		public ActionMenu(ActionsMenuButton.ActionMenuItem data, Command cmd) {
			// The second argument marks the label as HTML only when the action asks for an icon,
			// which matches the markup buildIconLabel produces in that case.
			super(buildIconLabel(data), data.isShowIconOnMenu(), cmd);
			itemData = data;
		}

		/**
		 * Static because it runs in the super call, before the instance exists. With an icon it
		 * returns the markup of a non-wrapping panel holding the left-floated image and the label.
		 * Without an icon, or when the action does not ask for one, it returns the plain label.
		 */
		private static String buildIconLabel(ActionsMenuButton.ActionMenuItem data){
			if (data.isShowIconOnMenu() && data.getIcon() != null) {
				Image iconImg = new Image(data.getIcon());
				iconImg.getElement().getStyle().setFloat(Style.Float.LEFT);
				iconImg.getElement().getStyle().setMarginRight(5, Style.Unit.PX);

				FlowPanel panel = new FlowPanel();
				panel.getElement().getStyle().setWhiteSpace(Style.WhiteSpace.NOWRAP);

				HTML text = new HTML(data.getLabel());

				panel.add(iconImg);
				panel.add(text);

				return panel.toString();
			} else {
				return data.getLabel();
			}
		}

		public void setOverOptionHandler(OverOptionHandler handler){
			overHandler = handler;
		}
	}


	private interface OverOptionHandler{
		public void onOver(ActionsMenuButton.ActionMenuItem optionData);
	}
}
