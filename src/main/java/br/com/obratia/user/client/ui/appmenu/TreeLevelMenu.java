/*
 * Drill-down menu that shows one LevelMenu page per level inside a ViewStack, with a clickable
 * breadcrumb bar above it. goToLevel is the single route for navigation: it trims or extends
 * levelPath, lets showLevel build or reuse the page for that level id, then notifies the
 * LevelChangeHandler, whose default rebuilds the breadcrumb. Item clicks inside a page feed back
 * into goToLevel, and item selections are copied into selectedMenu and passed to the
 * SelectionChangeHandler. setFocus and the filter methods need a level shown first, since they
 * read levelPath without checking its size.
 */
package br.com.obratia.user.client.ui.appmenu;

import br.com.obratia.user.client.events.SelectionChangeHandler;
import br.com.obratia.user.client.ui.ViewStack;
import br.com.obratia.user.util.FastClickUtil;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TreeLevelMenu extends Composite {
	
	private DockLayoutPanel dockPanel;
	private ViewStack viewStack;
	/**
	 * Breadcrumb from the root to the current level; entry 0 is the root and the last entry is the
	 * shown level.
	 */
	private List<Level> levelPath = new ArrayList<Level>();
	private HorizontalPanel headerPath;
	/**
	 * The same list is returned by getSelection and passed to the selection handler, so holders of
	 * it see later changes.
	 */
	private List<AppData> selectedMenu = new ArrayList<AppData>();
	/**
	 * Pages cached by level id, created lazily in showLevel and never removed, so revisiting a
	 * level reuses its page and its loaded items.
	 */
	private Map<String, LevelMenu> levelMenuById = new HashMap<String, LevelMenu>();
	/**
	 * Like accessMode, read only when showLevel creates a page, so changing either later affects
	 * only levels not yet visited.
	 */
	private boolean hasMultiSelection;
	private LevelChangeHandler levelChangeHandler;
	private SelectionChangeHandler selectionChangeHandler;
	private boolean accessMode;
	
	public TreeLevelMenu() {

		// Default handler rebuilds the breadcrumb; a handler passed to setLevelChangeHandler
		// replaces it, and the breadcrumb then stops updating.
		setLevelChangeHandler(new LevelChangeHandler() {
			
			@Override
			public void onChange(List<Level> levelPath) {
				fireLevelMenuChange(levelPath);
			}
		});
		
		dockPanel = new DockLayoutPanel(Style.Unit.PX);

		headerPath = new HorizontalPanel();
		headerPath.addStyleName("TreeLevelMenu-headerPath");

		// Breadcrumb takes a fixed 25 px strip at the top; the ViewStack fills the rest.
		dockPanel.addNorth(headerPath, 25);

		viewStack = new ViewStack();
		viewStack.setWidth("100%");
		viewStack.setHeight("100%");
		viewStack.setEnableSwipe(false);

		dockPanel.add(viewStack);

		initWidget(dockPanel);

	}

	public void setFocus(boolean focus) {
		// The shown level is the last path entry; an empty path throws here.
		Level level = levelPath.get(levelPath.size() - 1);
		LevelMenu levelMenu = levelMenuById.get(level.id);
		levelMenu.setFocus(focus);
	}

	public void setHideHeaderPath(boolean hide) {
		dockPanel.setWidgetHidden(headerPath, hide);
	}

	public void setMultiSelection(boolean hasMultiSelection) {
		this.hasMultiSelection = hasMultiSelection;
	}
	
	private void fireLevelMenuChange(List<Level> levelPath) {

		headerPath.clear();
		
		for (final Level level: levelPath) {

			// Separator goes before every link but the first, giving root » A » B.
			if (headerPath.getWidgetCount() > 0) {
				headerPath.add(new HTML("&nbsp;»&nbsp;"));
			}

			Anchor linkLevel = new Anchor(level.getLabel());
			linkLevel.addClickHandler(new ClickHandler() {

				@Override
				public void onClick(ClickEvent event) {

					// Clicking the root link also drops any query or resource filter and reloads
					// the root items before navigating.
					if (getIndexLevel(level) == 0)
						cleanLevelFilter(level);

					goToLevel(level);
				}
			});
			
			FastClickUtil.enableFastClick(linkLevel);
			headerPath.add(linkLevel);
		}
	}
	
	public void setAccessMode(boolean accessMode) {
		this.accessMode = accessMode;
	}
	
	public void filterByResourceId(String resosurceID) {
		filterByParam(resosurceID, false);
	}
	
	public void filterByQuery(String criteria) {
		filterByParam(criteria, true);
	}
	
	/**
	 * Sets exactly one of criteria or resource id on the root page and clears the other, reloads
	 * it, then returns to root, which trims the path to its first entry. The root page must
	 * already be cached.
	 */
	private void filterByParam(String param, boolean isQuery) {
		Level rootLevel = levelPath.get(0);
		LevelMenu rootMenu = levelMenuById.get(rootLevel.id);

		if (isQuery) {
			rootMenu.setCriteria(param);
			rootMenu.setResourceID(null);
		} else {
			rootMenu.setResourceID(param);
			rootMenu.setCriteria(null);
		}
		
		rootMenu.loadItensMenu();
		goToLevel(rootLevel);
	}
	
	public List<AppData> getSelection() {
		return selectedMenu;
	}

	public void cleanSelection() {
		LevelMenu current = (LevelMenu) viewStack.getSelected();
		if (current != null)
			current.cleanSelection();
	}
	
	public void setLevelChangeHandler(LevelChangeHandler handler) {
		this.levelChangeHandler = handler;
	}

	public void setSelectionChangeHandler(SelectionChangeHandler handler) {
		this.selectionChangeHandler = handler;
	}

	private void showLevel(Level level, boolean fireLevelLoad) {
		// Clears the selection on the page being left before switching.
		LevelMenu current = (LevelMenu) viewStack.getSelected();
		if (current != null)
			current.cleanSelection();

		LevelMenu levelMenu = levelMenuById.get(level.id);
		// Pages are built once per id; fireLevelLoad matters only on that first build, and an
		// existing page keeps its items.
		if (levelMenu == null) {
			levelMenu = new LevelMenu(hasMultiSelection);
			levelMenu.setAccessMode(accessMode);
			levelMenu.setLevelId(level.id);
			levelMenu.setWidth("100%");
			levelMenu.setHeight("100%");
			levelMenu.setItemMenuHandler(new LevelMenu.ItemMenuHandler() {

				public void onItemSelection(Set<AppData> data) {
					fireSelectionChange(data);
				}

				public void onItemClick(AppData data) {
					// A clicked item becomes a level whose id is the item's id, so it gets its own
					// cached page and is matched against the path by that id.
					Level level = new Level(data.getId(), data.getLabel());
					goToLevel(level);
				}
			});

			if (fireLevelLoad)
				levelMenu.loadItensMenu();

			viewStack.add(levelMenu);
			levelMenuById.put(level.id, levelMenu);
		}

		viewStack.setSelected(levelMenu);
		// The selection is emptied without calling the selection handler.
		selectedMenu.clear();
	}

	private void fireSelectionChange(Collection<AppData> selection) {
		selectedMenu.clear();
		// Null or empty input leaves the selection empty; the handler still fires.
		if (selection != null && !selection.isEmpty())
			selectedMenu.addAll(selection);

		if (selectionChangeHandler != null)
			selectionChangeHandler.onChange(selectedMenu);
	}

	public void cleanLevelFilter(Level level) {
		LevelMenu levelMenu = levelMenuById.get(level.id);
		if (levelMenu != null) {
			levelMenu.setCriteria(null);
			levelMenu.setResourceID(null);
			levelMenu.loadItensMenu();
		}
	}

	public int getIndexLevel(Level level) {
		return levelPath.indexOf(level);
	}
	
	public void goToLevel(Level level) {
		goToLevel(level, true);
	}
	
	public void goToLevel(Level level, boolean fireLevelLoad) {

		// Match is by id only. Example: with path root, A, B, going to A keeps root, A; going to C
		// gives root, A, B, C.
		int index = levelPath.indexOf(level);
		if (index > -1) {
			levelPath = levelPath.subList(0, index+1);
		} else {
			levelPath.add(level);
		}

		showLevel(level, fireLevelLoad);
		// Runs after showLevel so the handler sees the updated path with the new page already
		// selected.
		fireLevelChange();
	}
	
	private void fireLevelChange() {
		if (levelChangeHandler != null)
			levelChangeHandler.onChange(levelPath);
	}

	/* Classes auxiliares */
	public static class Level {
		
		String id;
		String label;

		public Level(String id, String label) {
			this.id = id;
			this.label = label;
		}

		public String getId() {
			return id;
		}

		public String getLabel() {
			return label;
		}
		
		/**
		 * The fixed id root is the key under which the root page is cached.
		 */
		public static Level createRootLevel() {
			Level root = new Level("root", "Módulos");
			return root;
		}

		/**
		 * Hash and equality use only id, so two Levels with the same id and different labels count
		 * as the same path entry.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((id == null) ? 0 : id.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Level other = (Level) obj;
			if (id == null) {
				if (other.id != null)
					return false;
			} else if (!id.equals(other.id))
				return false;
			return true;
		}
	}

	public interface LevelChangeHandler {
		public void onChange(List<Level> levelPath);
	}
}
