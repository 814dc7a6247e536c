// Stand-in for the e4 workbench runtime's selection service, which needs OSGi: the selection is
// kept in the context under IServiceConstants.ACTIVE_SELECTION, where handlers read it.
package e4stub;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.e4.ui.workbench.modeling.ISelectionListener;

public class SelectionService implements ESelectionService {

	private final IEclipseContext context;

	public SelectionService(IEclipseContext context) {
		this.context = context;
	}

	/**
	 * This only puts the selection into the context. Unlike the e4 workbench service, it notifies
	 * no listeners, and each listener and post-selection member below throws.
	 */
	@Override
	public void setSelection(Object selection) {
		if(selection == null)
			context.remove(IServiceConstants.ACTIVE_SELECTION);
		else
			context.set(IServiceConstants.ACTIVE_SELECTION, selection);
	}

	@Override
	public Object getSelection() {
		return context.get(IServiceConstants.ACTIVE_SELECTION);
	}

	// Nothing in this module calls the members below.

	@Override
	public void setPostSelection(Object selection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getSelection(String partId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addSelectionListener(ISelectionListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeSelectionListener(ISelectionListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addSelectionListener(String partId, ISelectionListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeSelectionListener(String partId, ISelectionListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addPostSelectionListener(ISelectionListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removePostSelectionListener(ISelectionListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addPostSelectionListener(String partId, ISelectionListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removePostSelectionListener(String partId, ISelectionListener listener) {
		throw new UnsupportedOperationException();
	}
}
