package br.com.obratia.http.user;

import com.google.gwt.http.client.RequestBuilder;

/**
 * {@link RequestBuilder} de uma chamada ao service broker, com o nome do serviço.
 */
public class ServiceProxyRequestBuilder extends RequestBuilder {

	/**
	 * Name of the broker service this request targets; null until setServiceName is called.
	 */
	private String serviceName;

	public ServiceProxyRequestBuilder(Method httpMethod, String url) {
		super(httpMethod, url);
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setModule(String module) {
		// o módulo já vai na URL do service broker (getUriServiceBroker): nada mais o lê
	}
}
