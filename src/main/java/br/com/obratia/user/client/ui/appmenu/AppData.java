/*
 * Holds one application-menu entry and picks its icon; the entry is either an app or folder parsed
 * from the server's JSON, or a synthetic category. create builds an entry by passing the JSON
 * object to fillAppData, which copies each key into the fields through the setters and applies
 * defaults for absent keys. createCategory sets only the label, the shortcut and the category
 * flag. getIcon and getSmallIcon classify the entry by iconType, which setIconType maps from a
 * string, or by dotted markers inside resourceID. getCategorySmallIcon uses the shortcut instead,
 * and all images come from AppMenuAppearance.INSTANCE.
 */
package br.com.obratia.user.client.ui.appmenu;

import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.resources.client.ImageResource;

import java.util.ArrayList;
import java.util.List;

public class AppData {
	/**
	 * Numeric id from the JSON, kept in string form; createCategory leaves it null.
	 */
	String id;
	String resourceID;
	String descricao;
	String criterio;
	String shortcut;
	String apelido;
	String path;
	String onclick;
	String contexto;
	String iconURL;
	/**
	 * Children flag kept as text; fillAppData defaults it to "N", and isModuleOrFolder treats only
	 * an exact "S" as having children.
	 */
	String temFilhos;
	/**
	 * Null when the JSON type string was absent or unrecognised, in which case the icon depends
	 * only on the resourceID markers.
	 */
	IconType iconType;
	boolean visivel;
	boolean category;
	boolean first;
	boolean permiteBloquearControle;
	/**
	 * Stays null unless the JSON has camposPk; an empty array yields an empty list.
	 */
	List<AppPkField> pkFields;
	String descricaoOrig;
	String resourceIDReferencia;
	String controlResourceID;
	
	/**
	 * Only stored and returned here; getControlResourceID does not consult it.
	 */
	boolean overrideControlResourceID;
	
	public boolean isModuleOrFolder(){
		// The comparison is case-sensitive, so "s" or a null temFilhos both give false.
		return "S".equals(temFilhos);
	}
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getResourceID() {
		return resourceID;
	}
	public void setResourceID(String resourceID) {
		this.resourceID = resourceID;
	}
	
	public String getDescricaoOrig() {
		return descricaoOrig;
	}
	public void setDescricaoOrig(String descricao) {
		this.descricaoOrig = descricao;
	}
	
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public String getApelido() {
		return apelido;
	}
	public void setApelido(String apelido) {
		this.apelido = apelido;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getOnclick() {
		return onclick;
	}
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}
	
	public String getLabel(){
		// A non-null apelido wins over descricao; createCategory sets only descricao, so
		// categories show that label.
		return (apelido != null)? apelido : descricao;
	}
	
	public String getResourceIDReferencia() {
		return resourceIDReferencia;
	}

	public void setResourceIDReferencia(String resourceIDReferencia) {
		this.resourceIDReferencia = resourceIDReferencia;
	}

	public String getControlResourceID() {
		// Falls back to resourceID when controlResourceID is null, so callers still get an id for
		// entries whose JSON had no controlResourceID.
		return controlResourceID != null ? controlResourceID : resourceID;
	}

	public void setControlResourceID(String controlResourceID) {
		this.controlResourceID = controlResourceID;
	}

	public void setOverrideControlResourceID(boolean overrideControlResourceID) {
		this.overrideControlResourceID = overrideControlResourceID;
	}

	public boolean isOverrideControlResourceID() {
		return overrideControlResourceID;
	}

	public String getContexto() {
		return contexto;
	}
	public void setContexto(String contexto) {
		this.contexto = contexto;
	}
	
	public boolean isVisivel() {
		return visivel;
	}
	public void setVisivel(boolean visivel) {
		this.visivel = visivel;
	}
	
	public boolean isPermiteBloquearControle() {
		return permiteBloquearControle;
	}
	public void setPermiteBloquearControle(boolean permiteBloquearControle) {
		this.permiteBloquearControle = permiteBloquearControle;
	}
	
	/**
	 * An entry without onclick gets the folder icon before any type check, so categories never get
	 * a typed icon. Branch order settles conflicts because each test ORs iconType with the
	 * resourceID marker: with iconType CADASTRO and resourceID "a.rel.b", the report test fires
	 * first and the report icon is returned.
	 */
	public ImageResource getIcon() {
		ImageResource image = null;
		if(onclick == null){ //É pasta de categoria
	    	  image =  AppMenuAppearance.INSTANCE.getFolderIcon(); 
	      }else if(isConfigRelatorio() || isRelatorio()){ //É um relatório
	    	  image =  AppMenuAppearance.INSTANCE.getRelAppIcon(); 
	      }else if(isConfigCadastro() || isCadastro()){ //É um Cadastro
	    	  image =  AppMenuAppearance.INSTANCE.getCadAppIcon(); 
	      }else if(isConfigConfiguracao() || isConfiguracao()){ //É uma Configuração
	    	  image =  AppMenuAppearance.INSTANCE.getCfgAppIcon(); 
	      }else if(isConfigConsulta() || isConsulta()){ //É uma Consulta
	    	  image =  AppMenuAppearance.INSTANCE.getConAppIcon(); 
	      }else if(isConfigDashboard() || isDashboard()){ //É um Dashboard
	    	  image =  AppMenuAppearance.INSTANCE.getDsbAppIcon(); 
	      }else{
	    	  image =  AppMenuAppearance.INSTANCE.getAppIcon(); 
	      }
				
		return image;
	}
	
	/**
	 * Uses the same classification and order as getIcon but has no onclick folder test, so a
	 * folder entry still gets a typed or generic small icon.
	 */
	public ImageResource getSmallIcon(){
		ImageResource image = null;
		if(isConfigRelatorio() || isRelatorio()){ //É um relatório
	    	image =  AppMenuAppearance.INSTANCE.getSmallRelAppIcon(); 
	      }else if(isConfigCadastro() || isCadastro()){ //É um Cadastro
	    	  image =  AppMenuAppearance.INSTANCE.getSmallCadAppIcon(); 
	      }else if(isConfigConfiguracao() || isConfiguracao()){ //É uma Configuração
	    	  image =  AppMenuAppearance.INSTANCE.getSmallCfgAppIcon(); 
	      }else if(isConfigConsulta() || isConsulta()){ //É uma Consulta
	    	  image =  AppMenuAppearance.INSTANCE.getSmallConAppIcon(); 
	      }else if(isConfigDashboard() || isDashboard()){ 
	    	  image =  AppMenuAppearance.INSTANCE.getSmallDsbAppIcon(); 
	      }else{
	    	  image =  AppMenuAppearance.INSTANCE.getSmallAppIcon(); 
	      }
		
		return image;
	}

	/**
	 * Matches the category shortcut case-insensitively, so "REL" and "rel" give the same icon; a
	 * null or unknown shortcut ends on the small generic app icon.
	 */
	public ImageResource getCategorySmallIcon(){
		ImageResource image = null;
		if("rel".equalsIgnoreCase(shortcut)){ 
			image =  AppMenuAppearance.INSTANCE.getSmallRelAppIcon(); 
		}else if("cad".equalsIgnoreCase(shortcut)){ 
			image =  AppMenuAppearance.INSTANCE.getSmallCadAppIcon(); 
		}else if("conf".equalsIgnoreCase(shortcut)){ 
			image =  AppMenuAppearance.INSTANCE.getSmallCfgAppIcon(); 
		}else if("cons".equalsIgnoreCase(shortcut)){ 
			image =  AppMenuAppearance.INSTANCE.getSmallConAppIcon(); 
		}else if("graf".equalsIgnoreCase(shortcut)){ 
			image =  AppMenuAppearance.INSTANCE.getSmallDsbAppIcon(); 
		}else if("mov".equalsIgnoreCase(shortcut)){ 
			image =  AppMenuAppearance.INSTANCE.getSmallAppIcon();
		}else{
			image =  AppMenuAppearance.INSTANCE.getSmallAppIcon();
		}
		return image;
	}
	
	private boolean isConfigRelatorio() {
		return iconType != null && IconType.RELATORIO.equals(iconType);
	}

	private boolean isConfigCadastro() {
		return iconType != null && IconType.CADASTRO.equals(iconType);
	}

	private boolean isConfigConfiguracao() {
		return iconType != null && IconType.CONFIGURACAO.equals(iconType);
	}
	
	private boolean isConfigConsulta() {
		return iconType != null && IconType.CONSULTA.equals(iconType);
	}
	
	private boolean isConfigDashboard(){
		return iconType != null && IconType.DASHBOARD.equals(iconType);
	}

	/**
	 * The markers need dots on both sides: "a.rel.b" matches, while "a.relatorio.b" or a trailing
	 * "a.rel" does not.
	 */
	protected boolean isRelatorio() {
		return resourceID != null && resourceID.indexOf(".rel.") > -1;
	}
	
	protected boolean isCadastro() {
		return resourceID != null && resourceID.indexOf(".cad.") > -1;
	}
	
	protected boolean isConsulta() {
		// Either the ".con." or the ".cons." marker counts as a query.
		return resourceID != null && (resourceID.indexOf(".con.") > -1 || resourceID.indexOf(".cons.") > -1);
	}
	protected boolean isDashboard() {
		return resourceID != null && (resourceID.indexOf(".gol.") > -1 || resourceID.indexOf(".nuDsb.") > -1);
	}
	
	protected boolean isConfiguracao() {
		return resourceID != null && resourceID.indexOf(".cfg.") > -1;
	}
	
	
	public List<AppPkField> getPkFields() {
		return pkFields;
	}

	public boolean isCategory() {
		return category;
	}

	public void setCategory(boolean category) {
		this.category = category;
	}
        
	/**
	 * Parses an app or folder entry; the category flag is cleared before filling, so JSON input
	 * never produces a category.
	 */
	public static AppData create(JSONObject jsonItemMenu) {
		AppData appData = new AppData();
		appData.setCategory(false);
		
		fillAppData(appData, jsonItemMenu);

		return appData;
	}

	/**
	 * Builds a grouping entry with no id, resourceID or onclick, so getIcon returns the folder
	 * icon and getLabel returns the given label.
	 */
	public static AppData createCategory(String label, String shortcut) {
		AppData categoryData = new AppData();
		categoryData.setDescricao(label);
		categoryData.setShortcut(shortcut);
		categoryData.setCategory(true);
		
		return categoryData;
	}

	/**
	 * Each optional key reads as null when absent, except overrideControlResourceID (false),
	 * visivel and permiteBloquearControle (true), and temFilhos ("N"). "id" is required, and any
	 * key that is present must hold the JSON type read for it. isNumber, isString, isBoolean and
	 * isArray return null for any other type, including JSON null, and the chained call then
	 * throws.
	 */
	protected static void fillAppData(AppData appData, JSONObject jsonItemMenu) {
		appData.setId(jsonItemMenu.get("id").isNumber().toString());
		appData.setResourceID(jsonItemMenu.containsKey("resourceID") == true ? jsonItemMenu.get("resourceID").isString().stringValue() : null);
		appData.setDescricao(jsonItemMenu.containsKey("descricao") == true ? jsonItemMenu.get("descricao").isString().stringValue() : null);
		appData.setDescricaoOrig(jsonItemMenu.containsKey("descricaoOrig") == true ? jsonItemMenu.get("descricaoOrig").isString().stringValue() : null);
		appData.setApelido(jsonItemMenu.containsKey("apelido") == true ? jsonItemMenu.get("apelido").isString().stringValue() : null);
		appData.setPath(jsonItemMenu.containsKey("path") == true ? jsonItemMenu.get("path").isString().stringValue() : null);
		appData.setOnclick(jsonItemMenu.containsKey("onclick") == true ? jsonItemMenu.get("onclick").isString().stringValue() : null);
		appData.setResourceIDReferencia(jsonItemMenu.containsKey("resourceIDReferencia") == true ? jsonItemMenu.get("resourceIDReferencia").isString().stringValue() : null);
		appData.setControlResourceID(jsonItemMenu.containsKey("controlResourceID") == true ? jsonItemMenu.get("controlResourceID").isString().stringValue() : null);
		appData.setOverrideControlResourceID(jsonItemMenu.containsKey("overrideControlResourceID") == true ? jsonItemMenu.get("overrideControlResourceID").isBoolean().booleanValue() : false);
		appData.setVisivel(jsonItemMenu.containsKey("visivel") == true ? jsonItemMenu.get("visivel").isBoolean().booleanValue() : true);
		appData.setContexto(jsonItemMenu.containsKey("contexto") == true ? jsonItemMenu.get("contexto").isString().stringValue() : null);
		appData.setPermiteBloquearControle(jsonItemMenu.containsKey("permiteBloquearControle") == true ? jsonItemMenu.get("permiteBloquearControle").isBoolean().booleanValue() : true);
		appData.setIconURL(jsonItemMenu.containsKey("iconURL") == true ? jsonItemMenu.get("iconURL").isString().stringValue() : null);
		// The "N" default keeps isModuleOrFolder false for entries that do not say they have
		// children.
		appData.setTemFilhos(jsonItemMenu.containsKey("temFilhos") == true ? jsonItemMenu.get("temFilhos").isString().stringValue() : "N");
		// Passed as text; setIconType maps it to the enum and turns unknown names into null.
		appData.setIconType(jsonItemMenu.containsKey("iconType") == true ? jsonItemMenu.get("iconType").isString().stringValue() : null);
		
		if(jsonItemMenu.containsKey("camposPk")){
			// Assigns a fresh list, so filling the same object twice keeps only the second
			// camposPk.
			appData.pkFields = new ArrayList<AppData.AppPkField>();
			JSONArray jsonCamposPk = jsonItemMenu.get("camposPk").isArray();
			for(int i = 0; i < jsonCamposPk.size(); i++ ){
				JSONObject jsonCampoPk = jsonCamposPk.get(i).isObject();
				AppPkField pkField = new AppPkField();
				// Each array element must be an object with string name, label and type.
				pkField.name = jsonCampoPk.get("name").isString().stringValue();
				pkField.label = jsonCampoPk.get("label").isString().stringValue();
				pkField.type = jsonCampoPk.get("type").isString().stringValue();
				appData.pkFields.add(pkField);
			}
		}
	}
	public String getIconURL() {
		return iconURL;
	}
	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}
	public String getTemFilhos() {
		return temFilhos;
	}
	public void setTemFilhos(String TemFilhos) {
		this.temFilhos = TemFilhos;
	}  
	
	
	/**
	 * The mapping is case-insensitive, so "Relatorio" and "RELATORIO" both give RELATORIO; null or
	 * any other text clears iconType.
	 */
	public void setIconType(String iconType) {
		if("relatorio".equalsIgnoreCase(iconType)){
			this.iconType = IconType.RELATORIO;
		}else if("cadastro".equalsIgnoreCase(iconType)){
			this.iconType = IconType.CADASTRO;
		}else if("configuracao".equalsIgnoreCase(iconType)){
			this.iconType = IconType.CONFIGURACAO;
		}else if("consulta".equalsIgnoreCase(iconType)){
			this.iconType = IconType.CONSULTA;
		}else if("dashboard".equalsIgnoreCase(iconType)){
			this.iconType = IconType.DASHBOARD;
		}else{
			this.iconType = null;
		}
		
	}

	public String getShortcut() {
		return shortcut;
	}

	public void setShortcut(String shortcut) {
		this.shortcut = shortcut;
	}     
	
	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	/**
	 * Describes one primary-key field read from camposPk; fillAppData sets its package-private
	 * fields directly because there are no setters.
	 */
	public static class AppPkField{
		String name;
		String label;
		String type;
		
		public String getName() {
			return name;
		}
		public String getLabel() {
			return label;
		}
		public String getType() {
			return type;
		}
	}
	
	/**
	 * Icon categories the server can force through iconType; each one maps to a regular icon in
	 * getIcon and a small icon in getSmallIcon.
	 */
	public enum IconType{
		RELATORIO, 
		CADASTRO,
		CONFIGURACAO,
		CONSULTA,
		DASHBOARD
	}
}
