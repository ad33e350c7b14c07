/*
 * Type-ahead text box. Each key release that changes the text clears any chosen item, notifies the
 * handler and restarts a 300 ms timer. When the timer fires, non-blank text is sent to the
 * SuggestCallback, whose implementation must hand ItemSuggestion results to defaultCallback. Only
 * a response whose query still equals the box text is shown, as a popup list of rows under the
 * box. Arrow keys, Enter or a mouse press pick a row: an item writes its label into the box and
 * notifies the handler, while the trailing "more" row calls showMore instead.
 */
package br.com.obratia.user.client.ui.suggest;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.TextBoxBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Caixa de texto que, ao digitar, pede sugestões ao {@link SuggestCallback} e as mostra numa lista abaixo dela.
 * Setas e Enter (ou o mouse) escolhem um item; Esc fecha a lista.
 */
public class SuggestBox extends FlowPanel {

	/**
	 * onChange runs whenever the selected item is set or cleared; showMore runs when the trailing
	 * "more" row is picked.
	 */
	public interface SelectionChangeHandler {
		void onChange();

		void showMore();
	}

	private static final int DELAY = 300;

	private final TextBox textBox = new TextBox();
	private final PopupPanel popup = new PopupPanel(true);
	private final FlowPanel list = new FlowPanel();
	private final SuggestCallback callback;
	private final List<HTML> rows = new ArrayList<HTML>();
	/**
	 * items and rows share indexes for suggestions; rows may hold one extra "more" row at index
	 * items.size(), and the empty-result label is in neither list.
	 */
	private final List<ItemSuggestion<?>> items = new ArrayList<ItemSuggestion<?>>();
	private SelectionChangeHandler selectionChangeHandler;
	private ItemSuggestion<?> selectedItem;
	private boolean separatorAtAll;
	private boolean hasMore;
	/**
	 * Index into rows of the highlighted row, or -1 when none; it is reset each time the list is
	 * rebuilt.
	 */
	private int highlighted = -1;
	/**
	 * choose and setText update this too, so text written by code is not taken as a new query on
	 * the next key release.
	 */
	private String lastQuery = "";

	/**
	 * Scheduling again before the timer fires replaces the pending run, so only the pause after
	 * the last keystroke triggers a request.
	 */
	private final Timer requestTimer = new Timer() {
		@Override
		public void run() {
			requestSuggestions();
		}
	};

	public SuggestBox(SuggestCallback suggestCallback) {
		this.callback = suggestCallback;
		setStyleName("SuggestBox");
		textBox.setStyleName("SuggestBox-input");
		add(textBox);
		popup.setStyleName("SuggestBox-popup");
		popup.getElement().getStyle().setZIndex(1000003);
		// Clicks on the text box count as inside the popup, so clicking the box does not auto-hide
		// the list.
		popup.addAutoHidePartner(textBox.getElement());
		popup.setWidget(list);

		callback.defaultCallback = new SuggestOracle.Callback() {
			@Override
			public void onSuggestionsReady(SuggestOracle.Request request, SuggestOracle.Response response) {
				// Drops stale replies; for example, a response for "ab" that arrives after the
				// user typed "abc" is ignored.
				if (request.getQuery().equals(textBox.getText())) {
					showSuggestions(response);
				}
			}
		};

		textBox.addKeyDownHandler(new KeyDownHandler() {
			@Override
			public void onKeyDown(KeyDownEvent event) {
				switch (event.getNativeKeyCode()) {
				case KeyCodes.KEY_DOWN:
					highlight(highlighted + 1);
					event.preventDefault();
					break;
				case KeyCodes.KEY_UP:
					highlight(highlighted - 1);
					event.preventDefault();
					break;
				case KeyCodes.KEY_ENTER:
					if (popup.isShowing() && highlighted >= 0) {
						choose(highlighted);
						event.preventDefault();
					}
					break;
				case KeyCodes.KEY_ESCAPE:
					popup.hide();
					break;
				}
			}
		});
		textBox.addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event) {
				if (!textBox.getText().equals(lastQuery)) {
					lastQuery = textBox.getText();
					// An edit invalidates any chosen item, and listeners hear about the cleared
					// selection at once, before any new request.
					if (selectedItem != null) {
						selectedItem = null;
						fireChange();
					}
					requestTimer.schedule(DELAY);
				}
			}
		});
	}

	private void requestSuggestions() {
		String query = textBox.getText().trim();
		if (query.isEmpty()) {
			popup.hide();
			return;
		}
		// The untrimmed text is the query, because the display callback compares it to the box
		// text; the response is null since the implementation supplies it later.
		callback.onSuggestionsReady(new SuggestOracle.Request(textBox.getText()), null);
	}

	private void showSuggestions(SuggestOracle.Response response) {
		list.clear();
		rows.clear();
		items.clear();
		highlighted = -1;
		hasMore = response != null && response.hasMoreSuggestions();
		if (response != null) {
			for (SuggestOracle.Suggestion s : response.getSuggestions()) {
				// Every suggestion must be an ItemSuggestion, or this cast fails.
				items.add((ItemSuggestion<?>) s);
				addRow(s.getDisplayString(), "SuggestBox-item");
			}
		}
		if (items.isEmpty()) {
			HTML empty = new HTML("Nenhum resultado encontrado");
			empty.setStyleName("SuggestBox-empty");
			list.add(empty);
		}
		if (hasMore) {
			addRow("Mostrar mais...", "SuggestBox-more");
		}
		popup.setWidth(getOffsetWidth() + "px");
		popup.showRelativeTo(textBox);
	}

	private void addRow(String html, String styleName) {
		final HTML row = new HTML(html);
		row.setStyleName(styleName);
		if (separatorAtAll && !rows.isEmpty()) {
			row.addStyleName("SuggestBox-separator");
		}
		row.addDomHandler(new MouseDownHandler() {
			@Override
			public void onMouseDown(MouseDownEvent event) {
				event.preventDefault();
				// preventDefault keeps focus in the text box; the index is looked up when the
				// click happens, so the "more" row resolves to items.size().
				choose(rows.indexOf(row));
			}
		}, MouseDownEvent.getType());
		rows.add(row);
		list.add(row);
	}

	private void highlight(int index) {
		if (!popup.isShowing() || rows.isEmpty()) {
			return;
		}
		if (highlighted >= 0) {
			rows.get(highlighted).removeStyleName("SuggestBox-selected");
		}
		// Clamps to 0..rows.size()-1: from -1, Down gives 0; with three items plus "more", Down
		// from 3 asks for 4 and stays at 3.
		highlighted = Math.max(0, Math.min(rows.size() - 1, index));
		rows.get(highlighted).addStyleName("SuggestBox-selected");
		rows.get(highlighted).getElement().scrollIntoView();
	}

	private void choose(int index) {
		popup.hide();
		// An index past the items can only be the "more" row, which closes the list without
		// changing the selection or the text.
		if (index >= items.size()) {
			if (selectionChangeHandler != null) {
				selectionChangeHandler.showMore();
			}
			return;
		}
		selectedItem = items.get(index);
		textBox.setText(selectedItem.getReplacementString());
		lastQuery = textBox.getText();
		fireChange();
	}

	private void fireChange() {
		if (selectionChangeHandler != null) {
			selectionChangeHandler.onChange();
		}
	}

	public void addSeparatorAtAll() {
		separatorAtAll = true;
	}

	public void setSelectionChangeHandler(SelectionChangeHandler handler) {
		this.selectionChangeHandler = handler;
	}

	/**
	 * Unchecked cast: the caller picks T, which must match the data type of the suggestions
	 * supplied.
	 */
	@SuppressWarnings("unchecked")
	public <T> ItemSuggestion<T> getSelectedItem() {
		return (ItemSuggestion<T>) selectedItem;
	}

	public TextBoxBase getTextBoxBase() {
		return textBox;
	}

	public String getText() {
		return textBox.getText();
	}

	public void setText(String text) {
		textBox.setText(text);
		lastQuery = textBox.getText();
	}

}
