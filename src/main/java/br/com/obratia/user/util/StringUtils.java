package br.com.obratia.user.util;

import com.google.gwt.dom.client.Document;
import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;

public class StringUtils {

	private static final String charsWithAccentuation = "ÀÁÂÃÄÅÇÈÉÊËÌÍÎÏÑÒÓÔÕÖÙÚÛÜÝàáâãäåçèéêëìíîïñòóôõöùúûüýÿ";

	private static final String charsWithoutAccentuation = "AAAAAACEEEEIIIINOOOOOUUUUYaaaaaaceeeeiiiinooooouuuuyy";

	private static final RegExp regArgExp = RegExp
			.compile("\\{(\\d+)\\}", "");

	private static final RegExp regHtmlExp = RegExp.compile(
			"(&[a-zA-Z0-9#]+;)",
			"");

	private static final RegExp specialCharExp = RegExp.compile("[^a-zA-Z0-9\\s]+",
			"");

	public static String removeSpecialChars(String text) {
		int sourceIndex = 0;
		StringBuffer source = new StringBuffer(text);
		for (sourceIndex = 0; sourceIndex < source.length(); sourceIndex++) {
			char sourceChar = source.charAt(sourceIndex);
			int charToReplaceIndex = 0;
			for (charToReplaceIndex = 0; charToReplaceIndex < charsWithAccentuation
					.length(); charToReplaceIndex++) {
				char charWithAcc = charsWithAccentuation
						.charAt(charToReplaceIndex);
				if (sourceChar == charWithAcc) {
					char charToReplace = charsWithoutAccentuation
							.charAt(charToReplaceIndex);
					source.deleteCharAt(sourceIndex);
					source.insert(sourceIndex, charToReplace);
					break;
				}
			}
		}

		return source.toString();
	}

	public static String getEmptyAsNull(String value) {
		if (value != null && value.trim().length() != 0)
			return value.trim();

		return null;
	}

	/**
	 * Completa a string com {@code width} repetições do preenchimento,
	 * colocadas depois do valor.
	 * 
	 * @param value
	 *            String original.
	 * @param width
	 *            Número de repetições do preenchimento.
	 * 
	 * @return
	 */
	public static String stringZero(String value, int width) {
		return stringZero(value, width, false);
	}

	/**
	 * Completa a string com {@code width} repetições do preenchimento,
	 * colocadas antes ou depois do valor.
	 * 
	 * @param value
	 *            String original.
	 * @param width
	 *            Número de repetições do preenchimento.
	 * @param insertLeft
	 *            coloca o preenchimento no início da String
	 * @return
	 */
	public static String stringZero(String value, int width, boolean insertLeft) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < width; i++) {
			sb.append("0");
		}
		if (insertLeft)
			sb.append(value);
		else
			sb.insert(0, value);

		return sb.toString();
	}

	public static String getNullAsEmpty(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Verifica se a String está vazia, considerando espaços em branco.
	 * 
	 * @param value
	 * @return
	 */
	public static boolean isEmpty(String value) {
		if (value == null)
			return true;
		
		return value.trim().isEmpty();
	}

	public static String toHexRgbColor(String color) {
		color = color.toLowerCase().replace("0x", "").replace("#", "");
		return "#" + stringZero(color, 6 - color.length(), true);
	}

	public static String toHexRgbaColor(String color, Object opacity) {
		color = color.toLowerCase().replace("0x", "").replace("#", "");
		color = "#" + stringZero(color, 6 - color.length(), true);
		return new StringBuffer("rgba(").append(Integer.valueOf(color.substring(1, 3), 16)).append(",")
				.append(Integer.valueOf(color.substring(3, 5), 16)).append(",")
				.append(Integer.valueOf(color.substring(5, 7), 16)).append("," + opacity + ")").toString();
	}

	/**
	 * Substitui os marcadores de argumento do texto pelos valores de
	 * {@code args}, usando o índice capturado em cada marcador.
	 * 
	 * @param txt
	 * @param args
	 * @return
	 */
	public static String stringSubstitutor(String txt, Object... args) {
		MatchResult m = null;
		while ((m = regArgExp.exec(txt)) != null) {
			String toReplace = m.getGroup(0);
			int argIndex = Integer.parseInt(m.getGroup(1));
			txt = txt.replace(toReplace, String.valueOf(args[argIndex]));
		}
		return txt;
	}

	public static void replaceString(String search, String replace, StringBuffer buf) {
		replaceString(search, replace, buf, true);
	}

	public static void replaceString(String search, String replace, StringBuffer buf, boolean replaceAll) {

		int startIndex = 0;

		if (replace == null)
			replace = "";

		boolean replaceConstainsSearch = replace.indexOf(search) > -1;
		while ((startIndex = buf.indexOf(search, startIndex)) > -1) {
			buf.replace(startIndex, (startIndex + search.length()), replace);
			// quando o replace contem o proprio texto a ser substituido,
			// faz-se necessario avançar o startIndex para nao cair em um loop infinito
			if (replaceConstainsSearch)
				startIndex += replace.length();
			if (!replaceAll)
				break;
		}
	}

	public static String generateUID() {
		return Document.get().createUniqueId().replace("-", "");
	}

	public static String removeSpecialHtmlChars(String source) {
		MatchResult m = null;
		while ((m = regHtmlExp.exec(source)) != null) {
			source = source.replace(m.getGroup(1), "");
		}
		return source;
	}

	public static String getFormatTelefone(String telefone) {
		String newTelefone = telefone;
		if (!isEmpty(telefone)) {

			if ((telefone.length() == 12) || (telefone.length() == 11)) {
				String sufixo = telefone.substring((telefone.length() - 4), telefone.length());
				String prefixo = telefone.substring((telefone.length() - 9), (telefone.length() - 4));
				String regiao = telefone.substring(0, (telefone.length() - 9));
				newTelefone = "(" + regiao + ") " + prefixo + "-" + sufixo;

			} else if (telefone.length() == 10) {
				String sufixo = telefone.substring((telefone.length() - 4), telefone.length());
				String prefixo = telefone.substring((telefone.length() - 8), (telefone.length() - 4));
				String regiao = telefone.substring(0, (telefone.length() - 8));
				newTelefone = "(" + regiao + ") " + prefixo + "-" + sufixo;
			} else if (telefone.length() > 4) {
				String sufixo = telefone.substring((telefone.length() - 4), telefone.length());
				String prefixo = telefone.substring(0, (telefone.length() - 4));
				newTelefone = prefixo + "-" + sufixo;
			}
		}

		return newTelefone;
	}

	/**
	 * Insere espaços em branco onde há ausencia de dados no
	 * campo.
	 * 
	 * @param regiao
	 * @param prefixo
	 * @param sufixo
	 */
	public static String getFormatPreInsertTelefone(String regiao, String prefixo, String sufixo) {
		String newTelefone = "";

		int regiaoLength = regiao.length();
		int prefixoLength = prefixo.length();
		int sufixoLength = sufixo.length();

		// insere a região ao layout
		newTelefone += regiao;
		// insere espaços em branco onde houver o vácuo
		if (regiaoLength != 4) {
			for (int i = 0; i < (4 - regiaoLength); i++) {
				newTelefone += " ";
			}
		}

		// insere o prefixo ao layout
		newTelefone += prefixo;
		// insere espaços em branco onde houver o vácuo
		if (prefixoLength != 4 || prefixoLength != 5) {
			for (int i = 0; i < (4 - prefixoLength); i++) {
				newTelefone += " ";
			}
		}

		// insere o sufixo ao layout
		newTelefone += sufixo;
		// insere espaços em branco onde houver o vácuo
		if (sufixoLength != 4) {
			for (int i = 0; i < (4 - sufixoLength); i++) {
				newTelefone += " ";
			}
		}

		return newTelefone;
	}

	/**
	 * Escapa entidades HTML do valor informado.
	 * 
	 * @param value
	 * @return
	 */
	public static String escapeHtmlEntities(String value) {
		String newValue = value;

		if (!isEmpty(newValue)) {
			newValue = newValue.replace("<", "&lt;");
			newValue = newValue.replace(">", "&gt;");
		}

		return newValue;
	}

	/**
	 * Converte a entrada em uma string numérica, analisando cada
	 * caractere de trás para frente, ou seja, da direita para a esquerda.
	 * 
	 * @param entrada
	 * @return
	 */
	public static String removeCharsParaNumero(String entrada) {
		if (entrada != null && !entrada.isEmpty() && entrada.replaceAll("[^0-9]", "").length() > 0) {
			if (entrada.indexOf(",") > -1) {
				// sem separador antes dos dígitos (ex.: "-123,"), o número é inteiro
				Double numeroConvertido = Double.parseDouble(entrada.replaceAll("[^0-9]", ""));
				String caractere;
				// expoente para dividir o valor do numero pela base de 10
				int expoenteDez = 0;
				boolean digitoEncontrado = false;
				for (int i = (entrada.length() - 1); i >= 0; i--) {
					caractere = String.valueOf(entrada.charAt(i));
					if (!digitoEncontrado && (caractere.matches("[0-9]"))) {
						digitoEncontrado = true;
					}

					if (digitoEncontrado && (caractere.matches("[^0-9-]"))) {
						numeroConvertido = Double.parseDouble(entrada.replaceAll("[^0-9]", ""));
						numeroConvertido = numeroConvertido / Math.pow(10, (expoenteDez));
						break;
					} else if ((caractere.matches("[0-9]"))) {
						expoenteDez++;
					}
				}

				if (entrada.indexOf("-") > -1) {
					numeroConvertido = -1D * numeroConvertido;
				}

				return numeroConvertido.toString();
			} else {
				if (entrada.indexOf(".") > -1) {
					return entrada;
				} else {
					return entrada.replaceAll("[^0-9-]", "");
				}

			}
		}

		return "";
	}

	public static native boolean isNull(Object str) /*-{
		return str == null;
	}-*/;

	public static boolean isNotNull(Object str) {
		return !isNull(str);
	}

	/**
	 * 
	 * @param strHtml
	 * @return String que é o valor de strHtml com os caracteres especiais de
	 *         HTML escapados
	 */
	public static String htmlScape(String strHtml) {
		if (strHtml == null) {
			return null;
		}
		if (strHtml.equals("")) {
			return strHtml;
		}

		return strHtml.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");

	}

	/**
	 * Lança um erro JavaScript com a mensagem informada.
	 *
	 * @throws Error
	 */
	public static native void console(Object msg)/*-{
		throw new $wnd.Error(msg);
	}-*/;

	public static String onlySpecialCharacter(String str) {
		MatchResult m = null;
		m = specialCharExp.exec(str);
		if (m != null) {
			str = m.getGroup(0);
		}
		return str;
	}
}
