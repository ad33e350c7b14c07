/*
 * A FlowPanel subclass that adds no members of its own.
 */
package br.com.obratia.user.client.ui.layout;

import com.google.gwt.user.client.ui.FlowPanel;

public class TreeGridImgContainer extends FlowPanel {

}
