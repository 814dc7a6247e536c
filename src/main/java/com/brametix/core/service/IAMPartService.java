package com.brametix.core.service;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;

public interface IAMPartService {

	/**
	 * Brings the part to the front for the entity.
	 */
	void showPart(MPart part, Object entity);

	void hidePart(MPart part);
}
