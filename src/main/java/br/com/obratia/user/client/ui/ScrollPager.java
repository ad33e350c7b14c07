package br.com.obratia.user.client.ui;

import com.google.gwt.event.dom.client.ScrollEvent;
import com.google.gwt.event.dom.client.ScrollHandler;
import com.google.gwt.user.cellview.client.AbstractPager;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.HasRows;

/**
 * A pager with the ability to put the table in a scrollable
 * {@link Widget}.
 */
public class ScrollPager extends AbstractPager {
	/**
	 * Callback run when a downward scroll reaches the end of the rows the display reports, so more
	 * rows can be fetched.
	 */
	public interface LoadMorePage {
		void onLoadMore();
	}

	/**
	 * The default page increment size.
	 */
	private static final int DEFAULT_INCREMENT = 20;

	/**
	 * The {@link Widget} used to make the table scrollable.
	 */
	private final ScrollPanel scrollable = new ScrollPanel();

	/**
	 * The number of rows to try and fetch when the scrollbar hits the bottom.
	 */
	private int incrementSize = DEFAULT_INCREMENT;

	/**
	 * The last known scroll position.
	 */
	private int lastScrollPos = 0;

	private LoadMorePage loadMorePageHandler;

	/**
	 * Construct a new {@link ScrollPager}.
	 */
	public ScrollPager() {
		initWidget(scrollable);
		// A tabindex of -1 keeps the scroll panel focusable from script but out of the keyboard
		// tab order.
		scrollable.getElement().setTabIndex(-1);

		// Detect when we hit the bottom of the scrollable area.
		scrollable.addScrollHandler(new ScrollHandler() {
			public void onScroll(ScrollEvent event) {
				// Check if the scroll position increased.
				int oldScrollPos = lastScrollPos;
				lastScrollPos = scrollable.getVerticalScrollPosition();
				if (oldScrollPos >= lastScrollPos) {
					// Either scrolling up or a programmatically scroll
					// occurred.
					return;
				}

				HasRows display = getDisplay();
				if (display == null) {
					return;
				}

				// Calculate our position from the bottom.
				int maxScrollTop = scrollable.getWidget().getOffsetHeight() - scrollable.getOffsetHeight();
				// Example: content 1000px high in a 200px panel gives maxScrollTop 800, so a
				// scroll position of 640 gives exactly 80.
				int fillPercent = lastScrollPos * 100 / maxScrollTop;

				// The user has filled 80% of the loaded content.
				if (fillPercent >= 80) {
					// Try to increase the visible range.
					int newPageSize = Math.min(display.getVisibleRange().getLength() + incrementSize,
							display.getRowCount());

					// Changing the visible range will trigger a request if
					// we are on the last page.
					if (newPageSize == display.getRowCount()) {
						// Called only when the grown range would cover every reported row, and
						// before setVisibleRange is applied.
						if (loadMorePageHandler != null) {
							loadMorePageHandler.onLoadMore();
						}
					}

					// display will disallow the page size from growing larger
					// the actual data.
					display.setVisibleRange(0, newPageSize);
				}
			}
		});
	}

	public void setLoadMorePageHandler(LoadMorePage handler) {
		this.loadMorePageHandler = handler;
	}

	/**
	 * @return the incrementSize
	 */
	public int getIncrementSize() {
		return incrementSize;
	}

	/**
	 * {@inheritDoc}
	 * <p/>
	 * The display must be a {@link Widget}.
	 */
	@Override
	public void setDisplay(HasRows display) {
		assert display instanceof Widget : "display must extend Widget";
		// The display becomes the scroll panel's content before the pager binds to it.
		scrollable.setWidget((Widget) display);
		super.setDisplay(display);
	}

	/**
	 * Set the number of rows to try and load when the scrollable area hits the
	 * bottom.
	 *
	 * @param incrementSize the number of rows to try and load on each page
	 */
	public void setIncrementSize(int incrementSize) {
		this.incrementSize = incrementSize;
	}

	/**
	 * Left empty because this pager has no controls to refresh; the range grows only from scroll
	 * events.
	 */
	@Override
	protected void onRangeOrRowCountChanged() {
	}
}
