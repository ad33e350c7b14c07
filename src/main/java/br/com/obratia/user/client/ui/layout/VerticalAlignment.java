/*
 * Three vertical alignment values: TOP, BOTTOM and MIDDLE.
 */
package br.com.obratia.user.client.ui.layout;

public enum VerticalAlignment {

	TOP, BOTTOM, MIDDLE;
}
