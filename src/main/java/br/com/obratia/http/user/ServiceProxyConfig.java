/*
 * Bit flags combined into the config argument of call and tested with containsConfig; DEFAULT
 * equals SHOW_WAITING.
 */
package br.com.obratia.http.user;

public interface ServiceProxyConfig {
	final int NOT_SHOW_WAITING = 0;
	final int SHOW_WAITING = 1;
	final int SHOW_LOADING_BAR = 2;
	final int HAS_SYNC = 3;
	final int DEFAULT = 1;
}
