/*
 * A search box with an icon that passes its text to a SearchHandler once typing pauses for 500 ms,
 * or at once on Enter. Each relevant key cancels and reschedules one shared Timer, so only the
 * last edit in a burst reaches fireChangeSearch. That method also enforces an optional minimum
 * length, showing a tooltip instead of searching.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.user.client.ui.popup.ToolTipManager;
import br.com.obratia.user.theme.clean.CleanThemeResource;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.SimplePanel;

public class SimpleSearchText extends HorizontalPanel {
	public interface SearchHandler {
		void onSearch(final String criteria);
	}

	private LabelTextBox txtSearch;
	private Timer searchTimer;
	private SearchHandler searchHandler;
	/**
	 * Zero, the default, turns the minimum-length check off.
	 */
	private int minChars;

	public SimpleSearchText() {
		setStyleName("SimpleSearchText");
		setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

		searchTimer = new Timer() {
			@Override
			public void run() {
				fireChangeSearch();
			}
		};

		txtSearch = new LabelTextBox();
		txtSearch.setWidth("100%");
		txtSearch.setHeight("18px");
		txtSearch.addStyleName("SimpleSearchText-input");
		txtSearch.getElement().getStyle().setBorderStyle(Style.BorderStyle.NONE);

		txtSearch.addFocusHandler(new FocusHandler() {
			@Override
			public void onFocus(FocusEvent event) {
				// The style goes on the outer panel rather than on the input, and the blur handler
				// removes it again.
				SimpleSearchText.this.addStyleName("SimpleSearchText-focus");
			}
		});
		txtSearch.addBlurHandler(new BlurHandler() {
			@Override
			public void onBlur(BlurEvent event) {
				SimpleSearchText.this.removeStyleName("SimpleSearchText-focus");
			}
		});

		txtSearch.addKeyPressHandler(new KeyPressHandler() {
			@Override
			public void onKeyPress(KeyPressEvent event) {
				// Enter drops any pending delayed search and runs it now, so one edit does not
				// fire the search twice.
				if (event.getCharCode() == KeyCodes.KEY_ENTER) {
					searchTimer.cancel();
					fireChangeSearch();
					return;
				}
				searchTimer.cancel();
				searchTimer.schedule(500);
			}
		});
		txtSearch.addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event) {
				// Backspace, Delete and Ctrl+V change the text without typing a character, so
				// key-up restarts the same 500 ms wait for them.
				if (event.getNativeKeyCode() == KeyCodes.KEY_BACKSPACE || event.getNativeKeyCode() == KeyCodes.KEY_DELETE) {
					searchTimer.cancel();
					searchTimer.schedule(500);
				}
				else if (event.isControlKeyDown() && event.getNativeKeyCode() == 86 /*KEY_V*/) {
					searchTimer.cancel();
					searchTimer.schedule(500);
				}
			}
		});
		add(txtSearch);

		final SimplePanel pSearchIcon = new SimplePanel();
		pSearchIcon.getElement().getStyle().setMarginTop(3d, Style.Unit.PX);
		final Image searchIcon = new Image();
		searchIcon.setResource(CleanThemeResource.INSTANCE.searchIcon16x16());
		pSearchIcon.add(searchIcon);
		add(pSearchIcon);
		// The icon cell is fixed at 16 px, so the text box's 100% width takes the rest of the row.
		setCellWidth(pSearchIcon, "16px");
	}

	/**
	 * Seta a quantidade de caracteres para começar a fazer a busca. Menos que o parâmetro seria em vão
	 */
	public void setMinCharsToSearch(final int minChars) {
		this.minChars = minChars;
	}

	public void setSearchHandler(final SearchHandler handler) {
		this.searchHandler = handler;
	}

	public void fireChangeSearch() {
		final String criteria = txtSearch.getText();
		// Only non-blank text shorter than the minimum is rejected: with minChars 3, "ab" shows
		// the tooltip, while "abc" and an empty or blank box both reach the handler, so clearing
		// the box still searches.
		if (minChars > 0 && criteria.trim().length() > 0 && criteria.trim().length() < minChars) {
			ToolTipManager.showToolTip("Digite ao menos " + this.minChars + " letras", this);
		}
		else {
			ToolTipManager.hideToolTip();
			if (this.searchHandler != null) {
				// The handler gets the text untrimmed, with any surrounding spaces.
				this.searchHandler.onSearch(criteria);
			}
		}
	}

	public LabelTextBox getTextBox() {
		return txtSearch;
	}

	public void setLabel(final String label) {
		txtSearch.setLabel(label);
	}

	public String getText() {
		return txtSearch.getText();
	}

	public void setText(final String value) {
		txtSearch.setText(value);
	}
}
