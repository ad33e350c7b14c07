package br.com.obratia.http.user;

/**
 * Erro de uma chamada ao service broker: mensagem e código de erro (status HTTP ou 500 para erros do serviço).
 */
public class ServiceProxyException extends Exception {

	private static final long serialVersionUID = 1L;

	private int errorCode;

	public ServiceProxyException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
