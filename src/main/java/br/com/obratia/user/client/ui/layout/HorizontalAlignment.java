/*
 * Five horizontal alignment values: RIGHT, LEFT, CENTER, START and END.
 */
package br.com.obratia.user.client.ui.layout;

public enum HorizontalAlignment {

	RIGHT, LEFT, CENTER, START, END;
}
