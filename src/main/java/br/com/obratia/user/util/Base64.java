package br.com.obratia.user.util;

/**
 * Codificação e decodificação Base64 (RFC 4648). A variante "URL safe" troca '+' e '/' por '-' e '_', para que o
 * valor possa ir em tokens de URL separados por '/'.
 */
public class Base64 {

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	private static final String URL_SAFE_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

	public static String encode(byte[] data) {
		return encode(data, false);
	}

	/**
	 * Every 3 bytes become 4 characters, and a short last group is zero-filled and padded. For
	 * example, 1 byte gives 2 characters plus "==", and 5 bytes give 8 characters ending in "=".
	 */
	public static String encode(byte[] data, boolean urlSafe) {
		String alphabet = urlSafe ? URL_SAFE_ALPHABET : ALPHABET;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i += 3) {
			int b0 = data[i] & 0xFF;
			int b1 = i + 1 < data.length ? data[i + 1] & 0xFF : 0;
			int b2 = i + 2 < data.length ? data[i + 2] & 0xFF : 0;
			int triple = (b0 << 16) | (b1 << 8) | b2;
			sb.append(alphabet.charAt((triple >> 18) & 0x3F));
			sb.append(alphabet.charAt((triple >> 12) & 0x3F));
			sb.append(i + 1 < data.length ? alphabet.charAt((triple >> 6) & 0x3F) : '=');
			sb.append(i + 2 < data.length ? alphabet.charAt(triple & 0x3F) : '=');
		}
		return sb.toString();
	}

	/**
	 * Decodifica nas duas variantes; ignora espaços, quebras de linha e o preenchimento '='.
	 */
	public static byte[] decode(String data) {
		// An upper bound on the output size: 8 characters give 9 slots for at most 6 bytes.
		byte[] buffer = new byte[data.length() * 3 / 4 + 3];
		int length = 0;
		int bits = 0;
		int bitCount = 0;
		for (int i = 0; i < data.length(); i++) {
			char c = data.charAt(i);
			// Both alphabets are accepted, so mixed input decodes. '=' and whitespace match
			// neither and are skipped.
			int value = ALPHABET.indexOf(c);
			if (value < 0) {
				value = URL_SAFE_ALPHABET.indexOf(c);
			}
			if (value < 0) {
				continue;
			}
			// Older bits shift out of the int, but only the low 13 bits are ever read.
			bits = (bits << 6) | value;
			bitCount += 6;
			if (bitCount >= 8) {
				bitCount -= 8;
				// A byte is emitted whenever 8 bits are ready. Leftover bits at the end are
				// dropped.
				buffer[length++] = (byte) ((bits >> bitCount) & 0xFF);
			}
		}
		byte[] result = new byte[length];
		System.arraycopy(buffer, 0, result, 0, length);
		return result;
	}
}
