// Stand-in for the e4 workbench runtime's UISynchronize, which needs OSGi: runs work on the
// Display's UI thread.
package e4stub;

import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.swt.widgets.Display;

public class UISync extends UISynchronize {

	private final Display display;

	public UISync(Display display) {
		this.display = display;
	}

	@Override
	public void syncExec(Runnable runnable) {
		display.syncExec(runnable);
	}

	@Override
	public void asyncExec(Runnable runnable) {
		display.asyncExec(runnable);
	}

	// Nothing in this module calls the members below.

	@Override
	protected boolean isUIThread(Thread thread) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void showBusyWhile(Runnable runnable) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean dispatchEvents() {
		throw new UnsupportedOperationException();
	}
}
