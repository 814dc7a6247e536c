// Stand-in for the Eclipse Nebula NoGroupRenderer (Nebula is served by no registry here): only the members this program calls.
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/** No group headers: the items of all groups flow in one grid. */
public class NoGroupRenderer extends AbstractGridGroupRenderer {
	@Override
	int headerHeight(GC gc, GalleryItem group) { return 0; }

	@Override
	void drawHeader(GC gc, GalleryItem group, Rectangle r) {}
}
