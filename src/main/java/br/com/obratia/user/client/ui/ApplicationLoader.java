/*
 * Shows a single full-page loading panel, with a progress bar and a description, until progress
 * reaches 100 percent, then runs registered callbacks. showLoader creates the instance on its
 * first call, attaches it to the root panel and publishes updateLoaderPercent and
 * updateLoaderDescription on the window so page script can drive it. The static helpers do nothing
 * before that first call. The isEvo flag picks the panel's style once, at creation.
 */
package br.com.obratia.user.client.ui;

import br.com.obratia.http.user.XMLServiceProxy;
import br.com.obratia.http.user.XMLServiceProxyImpl;
import br.com.obratia.user.client.ui.progressbar.LoadingGifPanel;
import br.com.obratia.user.client.ui.progressbar.ProgressBar;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

public class ApplicationLoader extends SimplePanel {

	interface ApplicationLoaderUiBinder extends UiBinder<Widget, ApplicationLoader> {
	}

	private static ApplicationLoaderUiBinder uiBinder = GWT.create(ApplicationLoaderUiBinder.class);

	private static ApplicationLoader loader;

	private boolean applicationLoaded;

	private List<LoadedHandler> loadedHandlers;

	public static interface LoadedHandler {
		public void onLoaded();
	}

	@UiField
	HTMLPanel loadPanel;
	@UiField
	HTML txtDescription;
	@UiField
	LoadingGifPanel gif;
	@UiField
	ProgressBar bar;

	private ApplicationLoader(final boolean isEvo) {

		setVisible(false);
		setWidth("100%");
		setHeight("100%");
		setStyleName("CenterPanel");
		setWidget(uiBinder.createAndBindUi(this));
		loadedHandlers = new ArrayList<LoadedHandler>();

		Window.addResizeHandler(new ResizeHandler() {

			@Override
			public void onResize(ResizeEvent event) {
				if (!isLoaded()) {
					// The loader already exists here, so isEvo only matters on the first
					// showLoader call; a resize before loading ends shows the panel again even
					// after hideLoader.
					ApplicationLoader.showLoader(isEvo);
				}
			}
		});

		RootPanel.get().add(this);

		registerExternalCall(this);

		if (isEvo) {
			buildAppLoadEvo();
		} else {
			buildAppLoad();

		}
	}

	private void buildAppLoadEvo() {
		bar.setEvoStyle();
		loadPanel.setStyleName("loading-panel");
		txtDescription.setVisible(false);

		this.gif.setVisible(true);

	}

	private void buildAppLoad() {

		bar.setHeight("10px");
		this.gif.setVisible(false);

	}

	public void setDescription(String description) {
		txtDescription.setHTML(description);
	}

	public void setPercent(int percent) {
		bar.setPercent(percent);

		// Reaching 100 starts finishLoading once. A later value below 100 clears the flag, so
		// reaching 100 again hides the panel and runs every stored handler a second time.
		if (percent >= 100) {
			if (!applicationLoaded) {
				applicationLoaded = true;
				finishLoading();
			}
		} else {
			applicationLoaded = false;
		}
	}

	private void finishLoading() {

		// Hiding and notifying wait 200 ms while applicationLoaded is already true, so a handler
		// added in that interval runs at once, before the panel hides.
		new Timer() {
			@Override
			public void run() {
				hide();
				fireLoadedHandlers();
			}
		}.schedule(200);

	}

	private void fireLoadedHandlers() {
		for (LoadedHandler handler : loadedHandlers) {
			handler.onLoaded();
		}
	}

	public void hide() {
		setVisible(false);
	}

	public void show() {
		setVisible(true);
	}

	public void addLoadedHandler(LoadedHandler handler) {
		// Handlers run right away only once loading has finished; stored handlers are kept after
		// they run and are never removed.
		if (applicationLoaded) {
			handler.onLoaded();
		} else {
			loadedHandlers.add(handler);
		}
	}

	public boolean isApplicationLoaded() {
		return applicationLoaded;
	}

	public static ApplicationLoader get() {
		return loader;

	}


	public static void showLoader(boolean isEvo) {

		if (loader == null) {
			loader = new ApplicationLoader(isEvo);
		}

		if (!loader.isApplicationLoaded()) {
			loader.show();
		}
	}

	public static boolean isShowingLoader() {
		if (loader != null) {
			return loader.isVisible();
		}
		return false;
	}

	public static boolean isLoaded() {
		if (loader != null) {
			return loader.isApplicationLoaded();
		}
		return false;
	}

	public static void updateLoaderPercent(int percent) {
		if (loader != null) {
			loader.setPercent(percent);
		}
	}

	public static void updateLoaderDescription(String txt) {
		if (loader != null) {
			loader.setDescription(txt);
		}
	}

	public static void hideLoader() {
		if (loader != null) {
			loader.hide();
		}
	}

	/**
	 * $entry wraps the callbacks so calls from page script go through GWT's entry handling; the
	 * percent arrives as a JavaScript number and is passed to the int parameter.
	 */
	private native void registerExternalCall(ApplicationLoader instance) /*-{
		$wnd.updateLoaderPercent = $entry(function(percent) {
			instance.@br.com.obratia.user.client.ui.ApplicationLoader::setPercent(I)(percent);
		});
		$wnd.updateLoaderDescription = $entry(function(description) {
			instance.@br.com.obratia.user.client.ui.ApplicationLoader::setDescription(Ljava/lang/String;)(description);
		});
	}-*/;

	private static XMLServiceProxy serviceProxy = GWT.create(XMLServiceProxyImpl.class);

}
