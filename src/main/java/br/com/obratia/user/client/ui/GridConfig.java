package br.com.obratia.user.client.ui;

import br.com.obratia.http.user.ServiceProxyException;
import br.com.obratia.http.user.XMLCallback;
import br.com.obratia.http.user.XMLServiceProxy;
import br.com.obratia.http.user.XMLServiceProxyImpl;
import br.com.obratia.user.theme.clean.CleanThemeResource;
import br.com.obratia.user.util.FormatterUtil;
import br.com.obratia.user.util.XMLUtils;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.Date;

/**
 * 
 * GridConfig exibe um botão que abre o popup de configuração do Grid e carrega/salva essa configuração no servidor.
 */
public class GridConfig extends Composite {

	public final static String CONFIG_NAME = "gridConfig";
	
	// Serviços de configuração...
	private static final String LOAD_CONFIG = "GridConfig.getGridConfig";
	private static final String SAVE_CONFIG = "GridConfig.saveGridConfig";
	private static final String RESTORE_CONFIG = "GridConfig.restoreGridConfig";
	
	// Utilizado em todos os contextos das classes internas...
	private static XMLServiceProxy serviceProxy = (XMLServiceProxy) GWT.create(XMLServiceProxyImpl.class);
	
	// Popup para utilizar na configuração do Grid
	private GridConfigPopup popupConfig;
	
	// Grid alvo...
	private IDataGrid targetGrid;
	
	// Data/Hora da configuração...
	private Date configValidDateTime;
	
	// Nome da configuração...
	private String configName;
	
	// Configuração a ser utilizada...
	private Element configuration;
	
	private Document document;
	
	public GridConfig(IDataGrid targetGrid) {
		// Grid alvo... (grid configurado por este componente...)
		this.targetGrid = targetGrid;
		// Documento resultante...
		document = XMLParser.createDocument();
		
		// Botão para mostrar o popup de configuração...
		final Button btnConfig = new IconButton(CleanThemeResource.INSTANCE.iconEdit());
		btnConfig.setTitle("Configura\u00e7\u00e3o da Grade");
		
		// Popup de configuração do grid...
		this.popupConfig = new GridConfigPopup(targetGrid, this);
		this.popupConfig.setRestoreHandler(new AsyncCallback<Element>() {
			
			@Override
			public void onSuccess(Element result) {
				/**
				 * ao clicar no botão de restaurar, solicita a restauração da configuração
				 */
				Element config = document.createElement(CONFIG_NAME);
				// Only the configuration name is sent. The element passed in by the popup is not
				// used.
				config.setAttribute("configName", configName);
				
				serviceProxy.call(RESTORE_CONFIG, config, new XMLCallback() {

					@Override
					public void onResult(Element response) {
						// carregando o grid com as configurações restauradas...
						loadConfig(XMLUtils.getFirstChild(response, CONFIG_NAME));
					}
					
					@Override
					public boolean onError(ServiceProxyException e) {
						return false;
					}
				});
			}
			
			@Override
			public void onFailure(Throwable caught) {}
		});
		
		this.popupConfig.setSaveHandler(new AsyncCallback<Element>() {
			
			@Override
			public void onSuccess(final Element result) {
				// Overwrites any name the popup set, so the save always targets this component's
				// configuration.
				result.setAttribute("configName", configName);
				
				serviceProxy.call(SAVE_CONFIG, result, new XMLCallback() {

					@Override
					public void onResult(Element response) {
						/**
						 * atualizando o grid com a ultima configuração salva...
						 */
						configuration = XMLUtils.getFirstChild(response, GridConfig.CONFIG_NAME);
						// The saved configuration from the response replaces the stored one, and
						// the grid receives it without the restrict node.
						targetGrid.setConfiguration(removeRestrictFields(configuration));
					}
					
					@Override
					public boolean onError(ServiceProxyException e) {
						return false;
					}
				});
			}
			
			@Override
			public void onFailure(Throwable caught) {}
		});
		
		// Evento de click do botão de configuração...
		btnConfig.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				popupConfig.center();
			}
		});
		
		// inicializando o componente...
		initWidget(btnConfig);
		setZIndex(1000002);
	}
	
	private void setZIndex(int newIndex) {
		// The popup is created in the constructor before this call, so the check fails only if
		// setZIndex runs earlier.
		if (popupConfig!=null) {
			popupConfig.getElement().getStyle().setZIndex(newIndex);
			popupConfig.getGlassElement().getStyle().setZIndex(newIndex);
		}
	}
	
	public void loadConfiguration(boolean showLoadingMsg) {
		// Criando um elemento de configuração...
		Element gridConfigElem = document.createElement(CONFIG_NAME);
		
		// Atribuindo o nome da configuração...
		gridConfigElem.setAttribute("configName", configName);
		// Atribuindo a data/hora da validade da configuração...
		if (configValidDateTime!=null) {
			// validDateTime is sent only when one has been set.
			gridConfigElem.setAttribute("validDateTime", FormatterUtil.formatDateTime(configValidDateTime));
		}
		
		// Fazendo a chamada para obter a configuração...
		serviceProxy.call(GridConfig.LOAD_CONFIG, gridConfigElem, new XMLCallback() {

			@Override
			public void onResult(Element response) {
				// carregando o grid com a configuração obtida...
				loadConfig(XMLUtils.getFirstChild(response, GridConfig.CONFIG_NAME));
			}
			
			@Override
			public boolean onError(ServiceProxyException e) {
				return false;
			}
		}, (showLoadingMsg) ? 1 : 0);
	}
	
	public void loadConfiguration() {
		loadConfiguration(true);
	}
	
	private void loadConfig(Element configXML) {
		// The unstripped XML is kept for getConfiguration. configXML must not be null, or the
		// clone in removeRestrictFields throws.
		configuration = configXML;
		configXML = removeRestrictFields(configXML);
		// Null reaches the grid only when nothing is left after stripping, meaning there was no
		// restrict node and no fields, or restrict was empty.
		if (configXML.getChildNodes().getLength()>0) {
			targetGrid.setConfiguration(configXML);
		}
		else {
			targetGrid.setConfiguration(null);
		}
	}
	
	/**
	 * Works on a deep copy, so the stored configuration keeps its restrict node and only the grid
	 * receives the stripped version.
	 */
	private Element removeRestrictFields(Element configXML) {
		/**
		 * obtendo o elemento restrict
		 */
		Element configCopy = (Element) configXML.cloneNode(true);
		if (XMLUtils.hasChild(configCopy, "restrict")) {
			Node restrictElem = configCopy.removeChild(XMLUtils.getFirstChild(configCopy, "restrict"));
			/**
			 * quando a configuração do grid estiver zerada, deve repor os field do node restrict para forçar a carga do grid a pegar o estado inicial...
			 */
			if (configCopy.getChildNodes().getLength()==0) {
				NodeList nodes = restrictElem.getChildNodes();
				
				// copia os nós antes de movê-los, pois a lista de filhos muda a cada appendChild
				Node[] restrictNodes = new Node[nodes.getLength()];
				for (int i = 0; i < restrictNodes.length; i++) {
					restrictNodes[i] = nodes.item(i);
				}
				for (int i = 0; i < restrictNodes.length; i++) {
					configCopy.appendChild(restrictNodes[i]);
				}
				
			}
		}
		return configCopy;
	}
	
	
	public void setConfigValidDateTime(Date configValidDateTime) {
		this.configValidDateTime = configValidDateTime;
	}
	
	public Date getConfigValidDateTime() {
		return configValidDateTime;
	}
	
	public void setConfigName(String configName) {
		// The stored name always has the prefix, so passing getConfigName back in here would add
		// it twice.
		this.configName = "GrdCfg:" + configName;
	}
	
	public String getConfigName() {
		return configName;
	}
	
	public Element getConfiguration() {
		return configuration;
	}
	
	public void saveConfigFromGrid() {
		saveConfigFromGrid(true);
	}
	
	public void saveConfigFromGrid(final boolean updateGrid) {
		serviceProxy.call(SAVE_CONFIG, buildConfig(), new XMLCallback() {

			@Override
			public void onResult(Element response) {
				/**
				 * atualizando o grid com a ultima configuração salva...
				 */
				configuration = XMLUtils.getFirstChild(response, GridConfig.CONFIG_NAME);
				/**
				 * removendo o nó <restrict> antes de aplicar a configuração no grid...
				 */
				if (updateGrid) {
					targetGrid.setConfiguration(removeRestrictFields(configuration));
				}
			}
			
			@Override
			public boolean onError(ServiceProxyException e) {
				return false;
			}
		});
	}
	
	private Element buildConfig() {
		// A fresh document is used for each build, separate from the shared one.
		Document doc = XMLParser.createDocument();
		Element config = doc.createElement(CONFIG_NAME);
		config.setAttribute("configName", configName);
		// A coluna em branco... (despreza...)
		int columnsLength = targetGrid.getColumnCount();
		// The last column is left out when the grid uses an empty column. For example, 5 columns
		// give fields 0 to 3.
		if (targetGrid.useEmptyColumn()) {
			columnsLength--;
		}
		for (int i=0; i<columnsLength; i++) {
			IDataGridColumn col = targetGrid.getColumnByIndex(i);
			Element field = doc.createElement("field");
			String fieldName = col.getDataField();
			field.setAttribute("name", fieldName);
			// The width is read by data field name, not from col, so two columns sharing a data
			// field both get the width of the column found by name.
			field.setAttribute("width", String.valueOf(targetGrid.getColumnByName(fieldName).getCustomWidth()));
			// Every field is saved with orderIndex 0.
			field.setAttribute("orderIndex", "0");
			config.appendChild(field);
		}
		return config;
	}
	
}
