/*
 * Builds workspace test pages by name: popups, the tree-level app menu, a search field, an entity
 * list, a rotating board, a form, animations and a web connection call. Each page is a FlowPanel
 * ending with the #out label that the handlers write results into. BlackBoard is the exception and
 * returns the board alone; unknown names return null. The helpers make id-tagged buttons, a
 * label-backed popup content, one-column board faces and click handlers that replay an animation.
 */
package br.com.obratia.test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import br.com.obratia.user.client.events.SelectionChangeHandler;
import br.com.obratia.user.client.ui.CardPopup;
import br.com.obratia.user.client.ui.DefaultSankhyaApplication;
import br.com.obratia.user.client.ui.DescriptionPopup;
import br.com.obratia.user.client.ui.FingerPrintCard;
import br.com.obratia.user.client.ui.FormFlow;
import br.com.obratia.user.client.ui.MultiEntityList;
import br.com.obratia.user.client.ui.PesquisaFlex;
import br.com.obratia.user.client.ui.Separator;
import br.com.obratia.user.client.ui.WebConnectionCaller;
import br.com.obratia.user.client.ui.animation.BlinkAnimation;
import br.com.obratia.user.client.ui.animation.CssAnimation;
import br.com.obratia.user.client.ui.animation.VibrateAnimation;
import br.com.obratia.user.client.ui.appmenu.AppData;
import br.com.obratia.user.client.ui.appmenu.TreeLevelMenu;
import br.com.obratia.user.client.ui.blackboard.BlackBoard;
import br.com.obratia.user.client.ui.popup.ContentPopup;
import br.com.obratia.user.client.ui.popup.SanPopup;
import br.com.obratia.user.client.ui.popup.SanPopupManager;
import br.com.obratia.user.client.ui.popup.TipPopup;
import br.com.obratia.user.client.ui.popup.ToolTipManager;
import br.com.obratia.user.util.Base64;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

/** Monta os widgets da área de trabalho (popups, menu, pesquisa, quadro, animações) para os testes. */
public class MountsWorkspace {

	public static Widget mount(String name) {
		final FlowPanel p = new FlowPanel();
		final Label out = new Label();
		out.getElement().setId("out");
		if ("Popups".equals(name)) {
			p.add(button("btnSanPopup", "SanPopup", new ClickHandler() {
				public void onClick(ClickEvent e) {
					SanPopup popup = SanPopupManager.createPopup("Confirmar envio", content("conteudoPopup", "Enviar o pedido 42?"),
							new SanPopup.PopupHandler() {
								// OK records ok and hides the popup itself; cancel only records.
								public void onOk(SanPopup s) { out.setText("ok"); s.hide(); }
								public void onCancel(SanPopup s) { out.setText("cancelar"); }
								// Appends to whatever OK or cancel wrote, so cancel followed by
								// close reads cancelar fechado.
								public void onClose(SanPopup s) { out.setText(out.getText() + " fechado"); }
							});
					popup.center();
				}
			}));
			// Created without a handler because the handler needs tipTarget itself, and a Java
			// local cannot be used inside its own initializer. The handler is added once the
			// variable is set, and cardSource below follows the same pattern.
			final Button tipTarget = button("btnTip", "TipPopup", null);
			tipTarget.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent e) {
					// A new TipPopup is built on every click and anchored to the button.
					TipPopup tip = new TipPopup();
					tip.setWidget(new Label("Dica do campo"));
					tip.setTarget(tipTarget);
					tip.show();
				}
			});
			p.add(tipTarget);
			Label hover = new Label("Passe o mouse");
			hover.getElement().setId("hoverTarget");
			// The tip is attached when the page is built, with no click handler involved.
			ToolTipManager.addToolTip("Texto da dica", hover);
			p.add(hover);
			final Button cardSource = button("btnCard", "CardPopup", null);
			cardSource.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent e) {
					CardPopup.showCard(cardSource, new Label("Cartão do parceiro"));
				}
			});
			p.add(cardSource);
			p.add(button("btnDescricao", "DescriptionPopup", new ClickHandler() {
				public void onClick(ClickEvent e) {
					new DescriptionPopup("1").center();
				}
			}));
		} else if ("TreeLevelMenu".equals(name)) {
			final TreeLevelMenu menu = new TreeLevelMenu();
			menu.setSize("420px", "480px");
			// The menu starts at a root level before the handler and the search box are attached.
			menu.goToLevel(TreeLevelMenu.Level.createRootLevel());
			menu.setSelectionChangeHandler(new SelectionChangeHandler() {
				public void onChange(Object value) {
					List<String> labels = new ArrayList<String>();
					// Lists each selected app as label (resourceID); the value passed to onChange
					// is not used.
					for (AppData app : menu.getSelection()) {
						labels.add(app.getLabel() + " (" + app.getResourceID() + ")");
					}
					out.setText(labels.toString());
				}
			});
			final TextBox search = new TextBox();
			search.getElement().setId("busca");
			search.addKeyUpHandler(new KeyUpHandler() {
				public void onKeyUp(KeyUpEvent e) {
					// Filtering runs only when Enter is released, not on every key.
					if (e.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
						menu.filterByQuery(search.getText());
					}
				}
			});
			p.add(search);
			p.add(menu);
		} else if ("PesquisaFlex".equals(name)) {
			PesquisaFlex field = new PesquisaFlex("CODPARC", "Parceiro", "Parceiros");
			field.setDescriptionChangedHandler(new PesquisaFlex.DescriptionChangedHandler() {
				public void onChange(String codigo, String descricao) {
					out.setText(codigo + "=" + descricao);
				}
			});
			p.add(field);
		} else if ("MultiEntityList".equals(name)) {
			MultiEntityList list = new MultiEntityList("Parceiro");
			list.getElement().setId("lista");
			p.add(list);
		} else if ("BlackBoard".equals(name)) {
			BlackBoard board = new BlackBoard(true);
			board.addFace(columns("Vendas", "Pedido 1", "Pedido 2"));
			board.addFace(columns("Entregas", "Rota A", "Rota B"));
			// Faces are given as lists of columns, and each face here holds one column. They
			// rotate every 2 seconds.
			board.setFacesRotationSeconds(2);
			// Returned without the out label, which this page never uses.
			return board;
		} else if ("FormFlow".equals(name)) {
			p.add(new FingerPrintCard("João da Silva"));
			p.add(new Separator());
			FormFlow form = new FormFlow();
			form.addItem("Nome", new TextBox(), true);
			form.addItem("Apelido", new TextBox());
			p.add(form);
		} else if ("Animation".equals(name)) {
			final Label target = new Label("Atenção");
			target.getElement().setId("alvo");
			target.getElement().getStyle().setPosition(Style.Position.RELATIVE);
			p.add(target);
			// Each button gets its own animation, and both are bound to the same label.
			p.add(button("btnBlink", "Piscar", play(new BlinkAnimation(), target)));
			p.add(button("btnVibrate", "Vibrar", play(new VibrateAnimation(), target)));
		} else if ("WebConnectionCaller".equals(name)) {
			p.add(button("btnEnviar", "Enviar", new ClickHandler() {
				public void onClick(ClickEvent e) {
					// A new application is built only while DefaultSankhyaApplication.get()
					// returns null. Its getMgeParams carries a single key__=__value pair,
					// Base64-encoded.
					if (DefaultSankhyaApplication.get() == null) {
						new DefaultSankhyaApplication() {
							@Override
							public String getMgeParams() {
								return Base64.encode("global.porta.app.impressao__=__9096".getBytes());
							}
						};
					}
					Map<String, String> params = new HashMap<String, String>();
					params.put("resourceID", "br.com.sankhya.fin.rel.extrato");
					params.put("label", "Extrato");
					WebConnectionCaller caller = new WebConnectionCaller(WebConnectionCaller.MethodNames.CUBE_VIEWER, params);
					// Whatever sendData returns is shown through String.valueOf, so a null result
					// shows as null.
					out.setText(String.valueOf(caller.sendData("linha;1")));
				}
			}));
		} else {
			return null;
		}
		p.add(out);
		return p;
	}

	/**
	 * handler may be null for buttons whose handler has to refer to the button and is added
	 * afterwards.
	 */
	private static Button button(String id, String text, ClickHandler handler) {
		Button b = new Button(text);
		b.getElement().setId(id);
		if (handler != null) {
			b.addClickHandler(handler);
		}
		return b;
	}

	/**
	 * Adapts a label to ContentPopup. The id is both the label's element id and the popup id, and
	 * the value is the label text. setValue uses String.valueOf, so null becomes the text null.
	 */
	private static ContentPopup content(final String id, final String text) {
		final Label label = new Label(text);
		label.getElement().setId(id);
		return new ContentPopup() {
			public Widget getContent() { return label; }
			public String getPopupId() { return id; }
			public void setValue(Object object) { label.setText(String.valueOf(object)); }
			public Object getValue() { return label.getText(); }
		};
	}

	/**
	 * Builds one face for the board: a single column 300 wide with the given title and one Label
	 * per cell.
	 */
	private static List<BlackBoard.BoardColumn> columns(String title, String... cells) {
		BlackBoard.BoardColumn column = new BlackBoard.BoardColumn();
		column.setTitle(title);
		column.setWidth(300);
		column.setTitleHeight(30);
		column.setCellHeight(40);
		for (String cell : cells) {
			column.addCell(new Label(cell));
		}
		List<BlackBoard.BoardColumn> list = new ArrayList<BlackBoard.BoardColumn>();
		list.add(column);
		return list;
	}

	/**
	 * The source is bound once, when the handler is made; every click replays the same animation
	 * instance on that label.
	 */
	private static ClickHandler play(final CssAnimation animation, final Label target) {
		animation.setSource(target);
		return new ClickHandler() {
			public void onClick(ClickEvent e) {
				animation.play();
			}
		};
	}
}
