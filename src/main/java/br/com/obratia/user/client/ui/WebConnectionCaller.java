/*
 * Passes data for one named client method through the browser's sessionStorage. The constructor
 * fixes the method and copies a string map into a JsonParams JavaScript object that later calls
 * keep changing. sendInitData, sendData and sendFinishData tag that object with type "I", "D" or
 * "F", turn the payload into text (Base64 by default) and store it under "div_" plus the method's
 * name. sendPDFKey adds a file key and an "S"/"N" print flag to the same params and stores an
 * empty payload.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.client.parameters.MGEParameters;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.json.client.JSONObject;

import java.util.Map;

public class WebConnectionCaller {
		
	private String serverPort;
	
	private String html5;
	
	private String encoded;
	
	private MethodNames serverMethod;
	
	/**
	 * Defaults to true, so payloads are Base64-encoded unless setEncodePayload(false) is called
	 * before sending.
	 */
	private boolean encodePayload = true;
	
	/**
	 * Built once in the constructor and shared by every send; values set by one call, such as type
	 * or chaveArquivo, stay on it for the next.
	 */
	private JsonParams params;
	
	public WebConnectionCaller(MethodNames mtdName, Map<String, String> jsonParams) {
		this.serverMethod = mtdName;
		serverPort = MGEParameters.asString("global.porta.app.impressao");
		buildJsonParams(jsonParams);
	}
	
	public void sendInitData(Object cubeData) {
		sendSingleCubeData(cubeData, "I");
	}
	
	public boolean sendData(Object cubeData) {
		return sendSingleCubeData(cubeData, "D");
	}
	
	public void sendFinishData() {
		sendSingleCubeData("", "F");
	}
	
	/**
	 * Example with encoding on and CUBE_VIEWER: sendData("abc") sets type "D", encodes "abc" to
	 * "YWJj" and stores it under "div_cubeViewer"; a null cubeData throws on toString.
	 */
	private boolean sendSingleCubeData(Object cubeData, String dataType) {
		params.setDataType(dataType);
		
		String toPayload = "";
		if (encodePayload) {
			toPayload = base64Encode(cubeData.toString());
		} else {
			toPayload = cubeData.toString();
		}
		
		return callJS(serverPort, serverMethod.getName(), params.toJSON(), toPayload);
	}
	
	public void sendPDFKey(String chaveArquivo, boolean permiteImprimir) {
		params.setChaveArquivo(chaveArquivo);
		params.setPermiteImprimir(permiteImprimir ? "S" : "N");
		callJS(serverPort, serverMethod.getName(), params.toJSON(), "");
	}
	
	/**
	 * Each call overwrites the same key, so only the latest payload per method is kept; when
	 * Storage is undefined nothing is stored and false is returned.
	 */
	private native boolean callJS(String serverPort, String methodName, String jsonParams, String toPayload) /*-{
		var isAvailable = false;
		if (typeof(Storage) !== 'undefined') {
			var div = 'div_' + methodName;
			sessionStorage.setItem(div, toPayload);
			isAvailable = true;
		}
		
		return isAvailable;
	}-*/;
	
	/**
	 * Returns the raw text when btoa is absent; btoa itself throws on characters outside Latin-1.
	 */
	private native String base64Encode(String value) /*-{
		if (btoa) {
			return btoa(value);
		}
		return value;
	}-*/;
	
	
	/**
	 * Keys missing from the map become null properties; a null map throws NullPointerException
	 * here.
	 */
	private void buildJsonParams(Map<String, String> jsonParams) {
		JsonParams params = JsonParams.getInstance();
		params.setResourceID(jsonParams.get("resourceID"));
		params.setLabel(jsonParams.get("label"));
		params.setLocale(jsonParams.get("locale"));
		params.setCodRel(jsonParams.get("codRel"));
		params.setUID(jsonParams.get("uid"));
		params.setHTML5(jsonParams.get("HTML5"));
		params.setEncoded(jsonParams.get("encoded"));
		
		this.params = params;
	}

	
	public enum MethodNames {
		
		PRINTERS_LIST("pList"),
		LOCAL_PRINTING("localPrinting"),
		IMPRESSAO_DIRETA("impressaoDireta"),
		IMPRESSAO_DIRETA_TEXTO("impressaoDiretaTexto"),
		INFO("info"),
		CUBE_VIEWER("cubeViewer"),
		CUBE_VIEWER_GRID("cubeViewerGrid"),
		CUBE_FLUXO_CAIXA_MATRICIAL_SINTETICO("cubeFluxoCaixaMatricialSintetico"),
		CUBE_UF_CIDADE_BAIRRO("cubeUFCidadeBairro"),
		PDF_VIEWER("pdfViewer");
		
		private String value;
		
		private MethodNames(String value) {
			this.value = value;
		}
		
		public String getName() {
			return value;
		}
	}
	
	public boolean isEncodePayload() {
		return encodePayload;
	}
	
	public void setEncodePayload(boolean encodePayload) {
		this.encodePayload = encodePayload;
	}
	
	protected static class JsonParams extends JavaScriptObject {
		
		protected JsonParams() {
			
		}
		
		protected static JsonParams getInstance() {
			return (JsonParams) JsonParams.createObject();
		}
		
		public final native void setDataType(String dataType) /*-{
			this.type = dataType;
		}-*/;
		
		public final native void setResourceID(String resourceID) /*-{
			this.resourceID = resourceID;
		}-*/;
		
		public final native void setLabel(String label) /*-{
			this.label = label;
		}-*/;
		
		public final native void setLocale(String locale) /*-{
			this.locale = locale;
		}-*/;
		
		public final native void setCodRel(String codRel) /*-{
			this.codRel = codRel;
		}-*/;
		
		public final native void setUID(String uid) /*-{
			this.uid = uid;
		}-*/;
		
		public final native void setHTML5(String html5) /*-{
			this.HTML5 = html5;
		}-*/;
		
		public final native void setEncoded(String encoded) /*-{
			this.encoded = encoded;
		}-*/;
		
		private final native void setChaveArquivo(String chaveArquivo) /*-{
			this.chaveArquivo = chaveArquivo;
		}-*/;
		
		private final native void setPermiteImprimir(String permiteImprimir) /*-{
			this.permiteImprimir = permiteImprimir;
		}-*/;
		
		/**
		 * Serializes the object's current properties, including any left by earlier calls.
		 */
		public final String toJSON() {
			return new JSONObject(this).toString();
		}
	}
}
