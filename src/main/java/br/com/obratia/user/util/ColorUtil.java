package br.com.obratia.user.util;

/**
 * Cores derivadas de textos.
 */
public class ColorUtil {

	/**
	 * Cor fixa de um texto (o mesmo texto dá sempre a mesma cor), em tons médios que contrastam com texto branco.
	 */
	public static String textToColor(String text) {
		int hash = 0;
		String value = StringUtils.getNullAsEmpty(text);
		for (int i = 0; i < value.length(); i++) {
			// Equivalent to hash * 31 + char, with int overflow wrapping.
			hash = value.charAt(i) + ((hash << 5) - hash);
		}
		StringBuilder color = new StringBuilder("#");
		for (int i = 0; i < 3; i++) {
			// Maps each hash byte to 48..208: byte 0 gives "30" and byte 255 gives "d0". The
			// lowest byte comes first.
			int component = 48 + ((hash >> (i * 8)) & 0xFF) * 160 / 255;
			String hex = Integer.toHexString(component);
			color.append(hex.length() == 1 ? "0" + hex : hex);
		}
		return color.toString();
	}
}
