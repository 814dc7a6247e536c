/*
 * Maps parts onto the tabs of one CTabFolder, each tab holding its MPart as data, and keeps the
 * context's ACTIVE_PART in step with the selected tab. User clicks through the listener, showPart
 * and hidePart all end in activate, so the active part is removed from the context once no tab is
 * selected.
 */
package com.brametix.core.service;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;

/**
 * Parts as the tabs of one folder: showing a part brings its tab up, hiding takes it away. The
 * part in front is the context's active part.
 */
public class AMPartService implements IAMPartService {

	private final CTabFolder tabFolder;
	private final IEclipseContext context;

	public AMPartService(CTabFolder tabFolder, IEclipseContext context) {
		this.tabFolder = tabFolder;
		this.context = context;
		tabFolder.addListener(SWT.Selection, e -> activate());
	}

	@Override
	public void showPart(MPart part, Object entity) {
		// Tabs are matched by part identity, so showing a part that already has a tab only
		// reselects it.
		CTabItem item = findItem(part);
		if(item == null) {
			item = new CTabItem(tabFolder, SWT.NONE);
			item.setData(part);
			item.setControl((Control) part.getWidget());
			item.setText(part.getLabel());
		}
		tabFolder.setSelection(item);
		activate();
	}

	@Override
	public void hidePart(MPart part) {
		CTabItem item = findItem(part);
		// activate reads the folder's selection again after the tab is gone.
		if(item != null) {
			item.dispose();
			activate();
		}
	}

	public CTabItem findItem(MPart part) {
		for(CTabItem item : tabFolder.getItems()) {
			if(item.getData() == part)
				return item;
		}
		return null;
	}

	/**
	 * Called after every selection change so the context never points at a part whose tab is not
	 * in front.
	 */
	private void activate() {
		CTabItem item = tabFolder.getSelection();
		if(item == null)
			context.remove(IServiceConstants.ACTIVE_PART);
		else
			context.set(IServiceConstants.ACTIVE_PART, item.getData());
	}
}
