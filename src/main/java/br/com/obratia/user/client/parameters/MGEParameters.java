/*
 * Decodes one encoded parameter string supplied by the running application into a static key/value
 * map, once, when the class is first used, and offers typed lookups over that map. The string
 * comes from DefaultSankhyaApplication or, failing that, from DefaultDashboardModule; if neither
 * exists, an error is shown and the map stays empty.
 */
package br.com.obratia.user.client.parameters;

import br.com.obratia.user.client.ui.DefaultSankhyaApplication;
import br.com.obratia.user.client.ui.dashboard.DefaultDashboardModule;
import br.com.obratia.user.util.Base64;
import br.com.obratia.user.util.MessageUtils;
import br.com.obratia.user.util.StringUtils;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class MGEParameters {

	private static Map<String, String> parameters;

	private static String PARAM_SEPARATOR = "__;__";

	private static String PARAM_ASSIGN = "__=__";

	static {
		parameters = new HashMap<String, String>();
		DefaultSankhyaApplication app = DefaultSankhyaApplication.get();
		String source = null;
		if (app == null) {
			DefaultDashboardModule dashApp = DefaultDashboardModule.get();
			if (dashApp == null) {
				MessageUtils
						.showError("Erro interno: Não foi possível inicializar o mecanismo de parâmetros. A aplicação não foi instanciada.");
			} else {
				source = dashApp.getMgeParams();
			}
		} else {
			source = app.getMgeParams();
		}
		if (!StringUtils.isEmpty(source)) {
			// Restores '+' characters before Base64 decoding.
			source = source.replaceAll("__mais__", "+");
			source = new String(Base64.decode(source));
			for (String strParams : source.split(PARAM_SEPARATOR)) {
				// Limit 2 splits only at the first marker, so a value may itself contain it; for
				// example "A__=__S__;__B" gives A mapped to "S" and B mapped to "". A repeated key
				// keeps its last value.
				String[] pair = strParams.split(PARAM_ASSIGN, 2);
				parameters.put(pair[0], pair.length > 1 ? pair[1] : "");
			}
		}
	}

	/**
	 * An unknown key shows an error but still returns null, so the typed readers below then parse
	 * null.
	 */
	private static String getParamenterValue(String key) {
		if (!parameters.containsKey(key)) {
			MessageUtils.showError("Erro interno: O parâmetro " + key
					+ " foi solicitado, mas não consta na lista declarada para esta tela.");
		}
		return parameters.get(key);
	}

	public static boolean asBoolean(String key) {
		// Only the exact value "S" is true; a missing key gives false.
		return "S".equals(getParamenterValue(key));
	}

	public static int asInteger(String key) {
		return Integer.parseInt(getParamenterValue(key));
	}

	public static float asFloat(String key) {
		return Float.parseFloat(getParamenterValue(key));
	}

	public static Timestamp asDate(String key) {
		return Timestamp.valueOf(getParamenterValue(key));
	}

	public static String asString(String key) {
		return getParamenterValue(key);
	}
}
