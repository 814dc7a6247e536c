// Stand-in for the Eclipse Nebula AbstractGridGroupRenderer (Nebula is served by no registry here): only the members this program calls.
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/** Grid settings read by the Gallery on every layout; subclasses decide whether and how group headers are drawn. */
public abstract class AbstractGridGroupRenderer {
	int minMargin = 2, itemWidth = 80, itemHeight = 80;
	boolean autoMargin, alwaysExpanded;

	public void setMinMargin(int m) { minMargin = Math.max(0, m); }
	public void setItemWidth(int w) { itemWidth = w; }
	public void setItemHeight(int h) { itemHeight = h; }
	public void setAutoMargin(boolean b) { autoMargin = b; }
	public void setAlwaysExpanded(boolean b) { alwaysExpanded = b; }

	/** Header height of a group; 0 means no header, so items of all groups flow in one grid. */
	abstract int headerHeight(GC gc, GalleryItem group);

	abstract void drawHeader(GC gc, GalleryItem group, Rectangle r);
}
