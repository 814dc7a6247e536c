package com.brametix.core.parts;

import com.brametix.model.type.MediaType;

import jakarta.inject.Inject;

import java.util.List;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;

/**
 * A part that shows a page of the program's web view for the selected entity.
 */
public abstract class AbstractWebPart<T> {

	protected Browser browser;

	@Inject
	protected MPart mPart;

	protected MediaType mediaType;

	private Display display;

	public void initialize(Display display, Browser browser) {
		this.display = display;
		this.browser = browser;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * Loads the URL in the browser; callable from any thread.
	 */
	public void setUrl(String url) {
		display.asyncExec(() -> {
			if(!browser.isDisposed())
				browser.setUrl(url);
		});
	}

	public abstract void itemChanged(T obj);

	@Inject
	@Optional
	public void receiveSelectedEntityItem(@UIEventTopic("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM") List<Object> entityList) {
		receiveSelectedEntity(entityList);
	}

	protected abstract void receiveSelectedEntity(List<Object> entityList);
}
