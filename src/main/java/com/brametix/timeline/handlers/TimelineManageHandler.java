/*
 * Opens the timeline management dialog over the given shell.
 */
package com.brametix.timeline.handlers;

import com.brametix.timeline.dialog.TimelineManageDialog;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class TimelineManageHandler {
	
	@Inject IEclipseContext context;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart) {
		TimelineManageDialog dlg = new TimelineManageDialog(shell);
		// Injecting the handler's context before open fills any injected members of the dialog
		// before its contents are built.
		ContextInjectionFactory.inject(dlg, context);
		dlg.open();
	}
	
}
