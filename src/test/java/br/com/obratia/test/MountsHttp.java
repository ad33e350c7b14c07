package br.com.obratia.test;

import com.google.gwt.user.client.ui.Widget;

public class MountsHttp {

	public static Widget mount(String name) {
		return null;
	}
}
