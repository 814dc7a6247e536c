/*
 * Threading helpers: a fixed-size worker pool, and a modal progress dialog that runs a job on a
 * separate thread while the caller waits for it to end.
 */
package com.brametix.util.thread;

import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ThreadUtil {

	public static ExecutorService createThreadExecutor(int threads) {
		return Executors.newFixedThreadPool(threads);
	}

	/**
	 * Runs the work off the UI thread under a progress dialog and returns when it is done.
	 */
	public static void runProgressDialog(IRunnableWithProgress runnable, boolean cancelable) {
		try {
			new ProgressMonitorDialog(GUIHelper.getDisplay().getActiveShell()).run(true, cancelable, runnable);
		} catch (InvocationTargetException e) {
			// The job's own exception arrives wrapped, so the error dialog shows the wrapper's
			// text.
			AMDialog.showException(e);
		} catch (InterruptedException e) {
			// Thrown when the operation is cancelled; the interrupt flag is set again so code up
			// the stack can still see it.
			Thread.currentThread().interrupt();
		}
	}
}
