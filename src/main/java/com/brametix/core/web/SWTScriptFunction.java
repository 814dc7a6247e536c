/*
 * Exposes a JavaScript function named brametixPost to the browser's pages that forwards to the
 * event broker. The first argument, turned into a string, is the topic, and the optional second
 * argument is the event data.
 */
package com.brametix.core.web;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * The page's bridge back to the program: brametixPost(topic, data) posts the event.
 */
public class SWTScriptFunction extends BrowserFunction {

	private final IEventBroker eventBroker;

	public SWTScriptFunction(Browser browser, IEventBroker eventBroker) {
		super(browser, "brametixPost");
		this.eventBroker = eventBroker;
	}

	@Override
	public Object function(Object[] arguments) {
		eventBroker.post(String.valueOf(arguments[0]), arguments.length > 1 ? arguments[1] : null);
		return null;
	}
}
