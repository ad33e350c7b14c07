package br.com.obratia.user.util;

import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;

import java.util.Map;

/**
 * Class com métodos para auxiliar no tratamento de urls
 */
public class UrlTokenUtils {

	public static String getParam(String token, int pos) {
		return getParam(token, pos, 0);
	}

	/**
	 * Obtem o parâmetro na posição informada do token, considerando apenas a parte
	 * anterior ao primeiro & e separando as partes por /.
	 * 
	 * @param token
	 * @param pos
	 *            posição começa em 0
	 * @param splitLimit
	 *            limite do split, quando maior que 0
	 * @return
	 */
	public static String getParam(String token, int pos, int splitLimit) {
		if (StringUtils.getEmptyAsNull(token) != null) {
			// verificando se há algo antes do commandToken
			int commandStart = token.indexOf("&");
			if (commandStart > -1) {
				token = token.substring(0, commandStart);
			}

			String[] tokens = null;
			if (splitLimit > 0) {
				tokens = token.split("/", splitLimit);
			} else {
				tokens = token.split("/");
			}

			if (pos > -1 && pos < tokens.length)
				return tokens[pos];
		}

		return null;
	}

	public static String getCommandToken(String token) {
		if (StringUtils.getEmptyAsNull(token) != null) {
			// verificando se há algo antes do commandToken
			int commandStart = token.indexOf("&");
			if (commandStart > -1) {
				// removendo do & para trás
				token = token.substring(commandStart + 1);
				return token;
			}
		}
		return null;
	}
	
	public static boolean hasRefresh(String token) {
		if (StringUtils.getEmptyAsNull(token) != null) {
			// verificando se há algo antes do commandToken
			int commandStart = token.indexOf("&");
			if (commandStart > -1) {
				// removendo do & para trás
				token = token.substring(commandStart + 1);
				
				// Verificação do refresh
				String[] commands = token.split("/");
				for (int i = 0; i < commands.length; i++) {
					String command = commands[i];
					String[] commandSplited = command.split("=");
					String commandName = commandSplited[0];
					if ("refresh".equals(commandName))
						return true;
				}
			}
		}
		return false;
	}

	public static Map<String, Object> getPkObject(String token) {
		return getPkObject(token, null);
	}

	public static Map<String, Object> getPkObject(String token, String hashPK) {
		if (hashPK == null)
			hashPK = getParam(token, 2);
		if (hashPK != null) {
			hashPK = new String(Base64.decode(hashPK));
			JSONObject jsonPK = JSONParser.parseStrict(hashPK).isObject();
			if (jsonPK != null) {
				return JsonUtils.jsonToMap(jsonPK, true);
			}
		}
		return null;
	}

	public static String getResourceID(String token) {
		String resourceID = getParam(token, 1);
		if (resourceID != null)
			return new String(Base64.decode(resourceID));
		return null;
	}
}
