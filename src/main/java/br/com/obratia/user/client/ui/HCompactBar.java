/*
 * Panel that starts as a small holder image and swaps to its hidden content panel when hovered, or
 * touch-moved on mobile, swapping back on a mouse press outside it. show and hide keep three
 * things in step: the opened dependent style, holder visibility and content visibility, and each
 * does nothing when already in its target state. Widgets added to the bar go into the content
 * panel, not beside the holder.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.theme.clean.CleanThemeResource;
import br.com.obratia.user.util.UserAgentUtils;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.dom.client.TouchMoveEvent;
import com.google.gwt.event.dom.client.TouchMoveHandler;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;

/**
 * Barra horizontal recolhida num pequeno puxador no topo do pai; abre ao passar o mouse (ou tocar) e recolhe com
 * um clique fora dela. Versão horizontal do {@link VCompactBar}.
 */
public class HCompactBar extends FlowPanel {

	private FlowPanel hConteudo;
	private FlowPanel holder;

	public HCompactBar() {
		holder = new FlowPanel();
		holder.setStyleName("HCompactBar-holder");
		holder.add(new Image(CleanThemeResource.INSTANCE.hHolderIcon()));
		// super.add is needed here because add is overridden to put widgets in the content panel.
		super.add(holder);

		hConteudo = new FlowPanel();
		hConteudo.setStyleName("HCompactBar-content");
		hConteudo.setVisible(false);
		super.add(hConteudo);

		addStyleName("HCompactBar");

		if (UserAgentUtils.isMobile()) {
			addDomHandler(new TouchMoveHandler() {

				@Override
				public void onTouchMove(TouchMoveEvent event) {
					show();
				}
			}, TouchMoveEvent.getType());
		} else {
			addDomHandler(new MouseOverHandler() {

				@Override
				public void onMouseOver(MouseOverEvent event) {
					show();
				}
			}, MouseOverEvent.getType());
		}

		// The preview handler sees every event in the page and is registered once per instance; it
		// acts only while the bar is attached and only when a mouse press lands on an element
		// outside the bar.
		Event.addNativePreviewHandler(new Event.NativePreviewHandler() {

			@Override
			public void onPreviewNativeEvent(Event.NativePreviewEvent event) {
				if (event.getTypeInt() == Event.ONMOUSEDOWN && isAttached()) {
					EventTarget target = event.getNativeEvent().getEventTarget();
					if (Element.is(target) && !getElement().isOrHasChild(Element.as(target))) {
						hide();
					}
				}
			}
		});
	}

	public void setWidthHolder(String width) {
		holder.setWidth(width);
	}

	public void setHeightHolder(String height) {
		holder.setHeight(height);
	}

	public void show() {
		if (!hConteudo.isVisible()) {
			addStyleDependentName("opened");
			holder.setVisible(false);
			hConteudo.setVisible(true);
		}
	}

	public void hide() {
		if (hConteudo.isVisible()) {
			hConteudo.setVisible(false);
			removeStyleDependentName("opened");
			holder.setVisible(true);
		}
	}

	@Override
	public void add(Widget w) {
		hConteudo.add(w);
	}

	@Override
	public boolean remove(Widget w) {
		// The widget is looked up in the content panel first, then among the bar's direct
		// children.
		return hConteudo.remove(w) || super.remove(w);
	}

}
