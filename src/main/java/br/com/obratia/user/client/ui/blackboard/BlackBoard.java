/*
 * Full-window board that shows one face at a time from a ViewStack, each face a row of fixed-size
 * columns under a title header. In auto mode a repeating Timer steps through the faces; otherwise
 * previous and next labels flank the stack and step manually. Both paths share selectedView as the
 * shown index and use the width and height taken from the window once at construction. addFace
 * builds a face from BoardColumn settings, adds it, and either restarts the timer or enables the
 * next button.
 */
package br.com.obratia.user.client.ui.blackboard;

import br.com.obratia.user.client.ui.ViewStack;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.EventListener;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

public class BlackBoard extends Composite {

	/**
	 * Combined room of the two navigation labels in manual mode; taken off the stack width and
	 * spread over each face's columns.
	 */
	private static final int NAVIGATIONS_BTNS_WIDTH = 56;
	private HorizontalPanel screen;
	private ViewStack faces;
	private int width;
	private int height;
	/**
	 * Index of the shown face, shared by the button handlers and the rotation timer.
	 */
	private int selectedView;
	private int facesRotationSeconds;
	/**
	 * Only one timer is kept; setFacesRotationSeconds cancels it before scheduling a new one.
	 */
	private Timer facesRotationTimer;
	private boolean autoNavigable;
	/**
	 * These flags gate click handling and match the button styling; clicks on a disabled button
	 * are ignored.
	 */
	private boolean nextBtnEnabled;
	private boolean previousBtnEnabled;
	private Label nextBtn;
	private Label previousBtn;

	public BlackBoard(boolean autoNavigable) {
		this.autoNavigable = autoNavigable;
		this.facesRotationSeconds = 20;
		screen = new HorizontalPanel();
		faces = new ViewStack(true);
		// Size is read once here; later window resizes do not change the board.
		width = Window.getClientWidth();
		height = Window.getClientHeight();
		buildUI();
	}

	private void buildUI() {
		screen.addStyleName("main-table-bg");
		screen.setSize(width + "px", height + "px");
		
		if (!autoNavigable) {
			nextBtn = new Label(">");
			nextBtn.setHeight(Window.getClientHeight()-20 + "px");
			previousBtn = new Label("<");
			previousBtn.setHeight(Window.getClientHeight()-20 + "px");
			nextBtn.addStyleName("control-button");
			previousBtn.addStyleName("control-button");

			// Both buttons start disabled; addFace enables next once a second face exists.
			setNavigationBtnStyle(previousBtn, false);
			setNavigationBtnStyle(nextBtn, false);
			setNavigationBtnsHover();

			nextBtn.addClickHandler(new ClickHandler() {
				
				@Override
				public void onClick(ClickEvent event) {
					if (nextBtnEnabled) {
						// Example with three faces: from 0, two clicks reach 2, which equals count
						// minus one, so next is disabled; previous is enabled after any forward
						// step.
						selectedView++;
						if (selectedView == faces.getWidgetCount()-1) {
							nextBtnEnabled = false;
							setNavigationBtnStyle(nextBtn, false);
						}
						
						previousBtnEnabled = true;
						setNavigationBtnStyle(previousBtn, true);
						faces.setSelected(faces.getWidget(selectedView));
					}
				}

			});
			
			previousBtn.addClickHandler(new ClickHandler() {

				@Override
				public void onClick(ClickEvent event) {
					if (previousBtnEnabled) {
						selectedView--;
						// Reaching face 0 disables previous, mirroring the next handler.
						if (selectedView == 0) {
							previousBtnEnabled = false;
							setNavigationBtnStyle(previousBtn, false);
						}
						
						nextBtnEnabled = true;
						setNavigationBtnStyle(nextBtn, true);
						faces.setSelected(faces.getWidget(selectedView));
					}
				} 
			});
			
			screen.add(previousBtn);
			screen.add(faces);
			screen.add(nextBtn);
			// Stack is narrowed by the buttons' combined width so the row fits the window.
			faces.setSize(width-NAVIGATIONS_BTNS_WIDTH + "px", height + "px");
		} else {
			screen.add(faces);
			faces.setSize(width+ "px", height + "px");
		}
		
		initWidget(screen);
		
		// Injects the bundled stylesheet into the page; later calls do not inject it again.
		BlackBoardUIResource.INSTANCE.css().ensureInjected();
	}

	public void addFace(List<BoardColumn> columns) {
		VerticalPanel face = new VerticalPanel();
		face.setSize(width + "px", height + "px");
		face.add(buildFace(columns));
		faces.add(face);
		
		// Timer is rebuilt on each add because scheduleSlidesRotation captures the face count when
		// it schedules.
		if (autoNavigable) {
			setFacesRotationSeconds(facesRotationSeconds);
		} else {
			// Next is enabled as soon as a face exists beyond the first.
			boolean navigable = faces.getWidgetCount() > 1;
			if (navigable) {
				nextBtnEnabled = true;
				setNavigationBtnStyle(nextBtn, true);
			}
		}
	}

	/**
	 * Cancels any running timer and schedules a new one with this period, whatever the navigation
	 * mode.
	 */
	public void setFacesRotationSeconds(int seconds) {
		this.facesRotationSeconds = seconds;
		if (facesRotationTimer != null) {
			facesRotationTimer.cancel();	
		}
		scheduleSlidesRotation();
	}

	private Panel buildFace(List<BoardColumn> columns) {
		
		HorizontalPanel face = new HorizontalPanel();
		face.setWidth("100%");
		int navigateBtnsSpace = 0;
		
		if (!autoNavigable) {
			// Integer division spreads the button width over the columns: with three columns each
			// loses 18 px, 54 in all. Needs at least one column here, as it divides by the count.
			navigateBtnsSpace = NAVIGATIONS_BTNS_WIDTH/columns.size();
		}
		
		Panel faceHeader = buildHeader(columns, navigateBtnsSpace);

		HorizontalPanel columnsPnl = new HorizontalPanel();
		for (int y = 0; y < columns.size(); y++) {
			BoardColumn column = columns.get(y);
			List<Widget> cells = column.cells;
			
			VerticalPanel line = new VerticalPanel();
			
			for (int x = 0; x < cells.size(); x++) {
				Widget cell = cells.get(x);
				// Fixed size and hidden overflow keep each cell in its grid slot whatever its
				// content.
				cell.setWidth(column.width-navigateBtnsSpace + "px");
				cell.setHeight(column.cellHeight +"px");
				cell.getElement().getStyle().setProperty("overflow","hidden");
				line.add(cell);
			}
			
			columnsPnl.add(line);
		}

		VerticalPanel faceContent = new VerticalPanel();
		faceContent.add(faceHeader);
		faceContent.add(columnsPnl);
		// Only auto mode forces the face parts to the full window width; in manual mode widths
		// come from the columns.
		if (autoNavigable) {
			faceContent.setWidth(width + "px");
			columnsPnl.setWidth(width + "px");
			faceHeader.setWidth(width + "px");
		}
		
		face.add(faceContent);
		return face;
	}
	
	/**
	 * Enabled buttons get a darker translucent background and a pointer cursor, disabled ones a
	 * light grey one and the default cursor.
	 */
	private void setNavigationBtnStyle(Widget navigationBtn, boolean enabled) {
		Style style = navigationBtn.getElement().getStyle();
		if (enabled) {
			style.setProperty("backgroundColor", "rgba(0, 0, 0, 0.3)");
			style.setProperty("cursor", "pointer");
		} else {
			style.setProperty("backgroundColor", "rgba(204, 204, 204, 0.3)");
			style.setProperty("cursor", "default");
		}
	}

	@SuppressWarnings("unused")
	private native void log(String msg) /*-{
		console.log("LOG BB > " + msg);
	}-*/;

	/**
	 * Each column's title must have been set with setTitle; its Label is added as is, narrowed by
	 * the same controlSpace as the cells.
	 */
	private Panel buildHeader(List<BoardColumn> columns, int controlSpace) {
		HorizontalPanel header = new HorizontalPanel();

		for (int i = 0; i < columns.size(); i++) {
			BoardColumn column = columns.get(i);
			
			Label title = column.title;
			title.setWidth(column.width-controlSpace + "px");
			title.setHeight(column.titleHeight +"px");
			header.add(title);
		}

		return header;
	}

	private void scheduleSlidesRotation() {
		// Face count is fixed when the timer is made, so faces added later need a new schedule.
		final int max = faces.getWidgetCount();
		facesRotationTimer = new Timer() {
			public void run() {
				// With one face or none the ticks do nothing.
				if (max > 1) {
					// After the last face the index is set to -1 so the next pre-increment shows
					// face 0; with three faces starting at 0, ticks show 1, 2, 0, 1.
					faces.setSelected(faces.getWidget(++selectedView));
					if (selectedView == max-1) {
						selectedView = -1;
					}
				}
			}
		};
		// Period in milliseconds, so the default 20 seconds gives 20000.
		facesRotationTimer.scheduleRepeating(this.facesRotationSeconds * 1000);
	}

	/**
	 * Settings for one column of a face; buildFace and buildHeader read its fields directly.
	 */
	public static class BoardColumn {

		private Label title;
		private int width;
		private List<Widget> cells = new ArrayList<Widget>();
		private List<String> styles = new ArrayList<String>();
		private int	titleHeight;
		private int cellHeight;

		public void setTitle(String	title) {
			Label	lblTitle = new Label( title );
			lblTitle.setAutoHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
			this.title = lblTitle;
		}

		/**
		 * The style reaches the label only if setTitle ran first; a later setTitle makes a fresh
		 * label without it.
		 */
		public void addTitleStyle(String styleName) {
			if (title	!= null) {
				title.addStyleName( styleName );
			}
			styles.add(styleName);
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public void addCell(Widget cell) {
			cells.add(cell);
		}

		public void setTitleHeight(int titleHeight) {
			this.titleHeight = titleHeight;
		}

		public void setCellHeight(int cellHeight) {
			this.cellHeight	= cellHeight;
		}
	}

	/**
	 * Height as read from the window at construction.
	 */
	public int getHeigth() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Registers mouse-over listeners on both button elements; each reads the enabled flags when
	 * the event arrives.
	 */
	private void setNavigationBtnsHover() {
		Event.setEventListener(nextBtn.getElement(),
				new EventListener() {
					
					public void onBrowserEvent(Event event) {
						if (Event.ONMOUSEOVER == event.getTypeInt()) {
							if (nextBtnEnabled) {								
								nextBtn.getElement().getStyle().setProperty("backgroundColor", "rgba(0, 0, 0, 0.6) !important");
							}
						}
					}
				});
		
		Event.setEventListener(previousBtn.getElement(),
				new EventListener() {
					
					public void onBrowserEvent(Event event) {
						if (Event.ONMOUSEOVER == event.getTypeInt()) {
							if (previousBtnEnabled) {								
								previousBtn.getElement().getStyle().setProperty("backgroundColor", "rgba(0, 0, 0, 0.6) !important");
							}
						}
					}
				});
		
		Event.setEventListener(nextBtn.getElement(),
			new EventListener() {
				
				public void onBrowserEvent(Event event) {
					if (Event.ONMOUSEOVER == event.getTypeInt()) {
						if (nextBtnEnabled) {
							nextBtn.getElement().getStyle().setProperty("backgroundColor", "rgba(0, 0, 0, 0.3)");
						} else {
							nextBtn.getElement().getStyle().setProperty("backgroundColor", "rgba(204, 204, 204, 0.3)");
						}
					}
			}	
		});
		
		Event.setEventListener(previousBtn.getElement(),
			new EventListener() {
				
				public void onBrowserEvent(Event event) {
					if (Event.ONMOUSEOVER == event.getTypeInt()) {
						if (previousBtnEnabled) {
							previousBtn.getElement().getStyle().setProperty("backgroundColor", "rgba(0, 0, 0, 0.3)");
						} else {
							previousBtn.getElement().getStyle().setProperty("backgroundColor", "rgba(204, 204, 204, 0.3)");
						}
					}
			}
		});
	}

}
