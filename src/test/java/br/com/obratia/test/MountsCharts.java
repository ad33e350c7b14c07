package br.com.obratia.test;

import com.google.gwt.user.client.ui.Widget;

public class MountsCharts {

	public static Widget mount(String name) {
		return null;
	}
}
