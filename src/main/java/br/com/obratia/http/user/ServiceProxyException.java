package br.com.obratia.http.user;

/**
 * Erro de uma chamada ao service broker: a mensagem do serviço ou o texto do status HTTP.
 */
public class ServiceProxyException extends Exception {

	/**
	 * Exception is Serializable, so a fixed serial version is declared.
	 */
	private static final long serialVersionUID = 1L;

	public ServiceProxyException(String message, int errorCode) {
		super(message);
	}
}
