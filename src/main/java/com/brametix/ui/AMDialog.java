package com.brametix.ui;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * The program's message boxes. The variants without a shell use the active one.
 */
public class AMDialog {

	private static Shell activeShell() {
		return GUIHelper.getDisplay().getActiveShell();
	}

	public static boolean isConfirmed(Shell shell, String title, String msg) {
		return MessageDialog.openConfirm(shell, title, msg);
	}

	public static boolean isConfirmed(String title, String msg) {
		return isConfirmed(activeShell(), title, msg);
	}

	public static void warning(Shell shell, String title, String msg) {
		MessageDialog.openWarning(shell, title, msg);
	}

	public static void warning(String title, String msg) {
		warning(activeShell(), title, msg);
	}

	public static void inform(Shell shell, String title, String msg) {
		MessageDialog.openInformation(shell, title, msg);
	}

	public static void inform(String title, String msg) {
		inform(activeShell(), title, msg);
	}

	public static void notify(String title, String msg) {
		inform(title, msg);
	}

	public static void error(String msg) {
		MessageDialog.openError(activeShell(), "오류", msg);
	}

	/**
	 * Shows the exception on the UI thread; callable from any thread.
	 */
	public static void showException(Exception e) {
		GUIHelper.syncExec(() -> error(String.valueOf(e)));
	}

	/**
	 * The text entered, or null when the dialog is cancelled.
	 */
	public static String ask(String title, String msg, String initialValue) {
		InputDialog dlg = new InputDialog(activeShell(), title, msg, initialValue, null);
		return dlg.open() == Window.OK ? dlg.getValue() : null;
	}
}
