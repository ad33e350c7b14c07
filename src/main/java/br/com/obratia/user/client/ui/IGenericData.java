/*
 * Row of values read as strings by key, with a test for key presence.
 */
package br.com.obratia.user.client.ui;

public interface IGenericData {

	String getValueAsString(String key);

	boolean containsKey(String key);

}
