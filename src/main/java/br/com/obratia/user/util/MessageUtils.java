/*
 * Builds GWT dialogs for errors, warnings, information and confirmations through buildDialog,
 * which lays out a FlowPanel with the message HTML first and a button row second. addButton then
 * finds that row by position and adds buttons that hide the dialog before running the caller's
 * handler. Most public methods escape the message text, while showErrorHTML, and showInfo with
 * html set to true, insert it as markup. A tip popup hides itself after 3000 ms. The wait popup is
 * returned without being shown, so the caller positions, shows and hides it.
 */
package br.com.obratia.user.util;

import br.com.obratia.http.user.ServiceProxyBase;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Mensagens ao usuário: erro, aviso, informação, confirmação, dica e a mensagem de espera das chamadas ao servidor.
 */
public class MessageUtils {

	public static interface ConfirmHandler {
		public void onYes();

		public void onNo();

		public void onCancel();
	}

	public static interface OkHandler {
		public void onOk();
	}

	public static void showError(String message) {
		showError(message, null);
	}

	/**
	 * Mostra o erro; com {@code reportErrorCallback}, oferece também o envio do erro ao suporte.
	 */
	public static void showError(final String message, final ServiceProxyBase.ReportErrorCallback reportErrorCallback) {
		// String.valueOf turns a null message into the text "null", so htmlEscape never receives
		// null here.
		DialogBox dialog = buildDialog("Erro", "error", SafeHtmlUtils.htmlEscape(String.valueOf(message)));
		if (reportErrorCallback != null) {
			// The report button is added before OK, so it comes first in the row. Its click hides
			// the dialog and then passes the original, unescaped message to the callback.
			addButton(dialog, "Reportar erro", new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					reportErrorCallback.onError(message);
				}
			});
		}
		addButton(dialog, "OK", null);
		dialog.center();
	}

	/**
	 * Mostra o erro com título próprio; {@code handler}, quando informado, é chamado ao fechar.
	 */
	public static void showError(String title, String message, final OkHandler handler) {
		DialogBox dialog = buildDialog(title, "error", SafeHtmlUtils.htmlEscape(String.valueOf(message)));
		// With a null handler, the OK button still closes the dialog, because addButton hides it
		// before checking the handler.
		addButton(dialog, "OK", handler == null ? null : new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				handler.onOk();
			}
		});
		dialog.center();
	}

	public static void showErrorHTML(String message) {
		// The message goes into the dialog as raw HTML, unlike in the escaped showError variants.
		DialogBox dialog = buildDialog("Erro", "error", message);
		addButton(dialog, "OK", null);
		dialog.center();
	}

	public static void showErrorTroubleShooting(String message, String tsErrorCode) {
		showTroubleShooting("Erro", "error", message, tsErrorCode);
	}

	public static void showWarningTroubleShooting(String message, String tsErrorCode) {
		showTroubleShooting("Aviso", "warning", message, tsErrorCode);
	}

	private static void showTroubleShooting(String title, String type, String message, String tsErrorCode) {
		// The troubleshooting code is escaped separately and appended in its own styled div below
		// the escaped message.
		DialogBox dialog = buildDialog(title, type, SafeHtmlUtils.htmlEscape(String.valueOf(message))
				+ "<div class='sk-message-ts'>C\u00f3digo para solu\u00e7\u00e3o de problemas: "
				+ SafeHtmlUtils.htmlEscape(tsErrorCode) + "</div>");
		addButton(dialog, "OK", null);
		dialog.center();
	}

	public static void showInfo(String message, boolean modal) {
		showInfo(message, modal, false);
	}

	public static void showInfo(String message, boolean modal, boolean html) {
		DialogBox dialog = buildDialog("Informa\u00e7\u00e3o", "info", html ? message : SafeHtmlUtils.htmlEscape(String.valueOf(message)));
		// This call overrides the modal flag that buildDialog always sets to true.
		dialog.setModal(modal);
		addButton(dialog, "OK", null);
		dialog.center();
	}

	public static void showInfo(String title, String message, boolean modal, final OkHandler handler) {
		DialogBox dialog = buildDialog(title, "info", SafeHtmlUtils.htmlEscape(String.valueOf(message)));
		dialog.setModal(modal);
		// The handler is called without a null check, so callers of this overload must pass one.
		addButton(dialog, "OK", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				handler.onOk();
			}
		});
		dialog.center();
	}

	public static void showConfirm(String title, String message, final ConfirmHandler handler) {
		DialogBox dialog = buildDialog(title, "confirm", SafeHtmlUtils.htmlEscape(String.valueOf(message)));
		// Each of the three buttons first closes the dialog and then calls exactly one handler
		// method.
		addButton(dialog, "Sim", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				handler.onYes();
			}
		});
		addButton(dialog, "N\u00e3o", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				handler.onNo();
			}
		});
		addButton(dialog, "Cancelar", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				handler.onCancel();
			}
		});
		dialog.center();
	}

	/**
	 * Dica junto ao widget, que se fecha sozinha após alguns segundos.
	 */
	public static void showTip(String message, Widget target) {
		// With auto-hide on, a click elsewhere closes the tip before the 3000 ms timer runs out.
		final PopupPanel tip = new PopupPanel(true);
		tip.setStyleName("sk-message-tip");
		tip.setWidget(new HTML(SafeHtmlUtils.htmlEscape(message)));
		tip.showRelativeTo(target);
		new Timer() {
			@Override
			public void run() {
				tip.hide();
			}
		}.schedule(3000);
	}

	public static PopupPanel waitMessage() {
		return waitMessage("Aguarde...");
	}

	/**
	 * Cria (sem mostrar) a mensagem de espera; quem chama a posiciona, mostra e esconde.
	 */
	public static PopupPanel waitMessage(String message) {
		// Auto-hide is off and modal is on, so only the caller's hide() removes the popup.
		PopupPanel popup = new PopupPanel(false, true);
		popup.setStyleName("sk-wait-message");
		popup.setWidget(new HTML(SafeHtmlUtils.htmlEscape(message)));
		return popup;
	}

	/**
	 * Identificador da mensagem, gerado pela página do workspace (o mesmo que ela usa para as suas mensagens).
	 */
	public static native String generateUniqueMessageId(String message) /*-{
		return $wnd.generateUniqueMessageId(message);
	}-*/;

	private static DialogBox buildDialog(String title, String type, String html) {
		DialogBox dialog = new DialogBox(false, true);
		dialog.addStyleName("sk-message sk-message-" + type);
		dialog.setText(title);
		// The glass panel dims the page behind the dialog while it is shown.
		dialog.setGlassEnabled(true);
		FlowPanel content = new FlowPanel();
		HTML text = new HTML(html);
		text.setStyleName("sk-message-text");
		content.add(text);
		FlowPanel buttons = new FlowPanel();
		buttons.setStyleName("sk-message-buttons");
		// The button row must stay the second child of content, because addButton reads it at
		// index 1.
		content.add(buttons);
		dialog.setWidget(content);
		return dialog;
	}

	private static void addButton(final DialogBox dialog, String text, final ClickHandler handler) {
		// This relies on the layout from buildDialog: the dialog's widget is a FlowPanel whose
		// child at index 1 is the button row. Reordering the children there breaks this cast.
		FlowPanel buttons = (FlowPanel) ((FlowPanel) dialog.getWidget()).getWidget(1);
		buttons.add(new Button(text, new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The dialog is hidden before the handler runs, so every button closes it, with or
				// without a handler.
				dialog.hide();
				if (handler != null) {
					handler.onClick(event);
				}
			}
		}));
	}
}
