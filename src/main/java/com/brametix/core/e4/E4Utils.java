package com.brametix.core.e4;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;

public class E4Utils {

	/**
	 * The part with the element id in the application, or null.
	 */
	public static MPart findPart(MApplication app, EModelService modelService, String id) {
		MUIElement element = modelService.find(id, app);
		return element instanceof MPart ? (MPart) element : null;
	}
}
