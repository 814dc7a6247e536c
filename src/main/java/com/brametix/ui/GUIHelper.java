/*
 * Gives the default SWT display and runs work on its UI thread, waiting until it finishes.
 */
package com.brametix.ui;

import org.eclipse.swt.widgets.Display;

public class GUIHelper {

	public static Display getDisplay() {
		return Display.getDefault();
	}

	public static void syncExec(Runnable runnable) {
		getDisplay().syncExec(runnable);
	}
}
