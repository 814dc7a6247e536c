// Stand-in for the Eclipse Nebula DefaultGalleryGroupRenderer (Nebula is served by no registry here): only the members this program calls.
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/** A header bar per group (group colors, font, image and text) above the group's grid of items. */
public class DefaultGalleryGroupRenderer extends AbstractGridGroupRenderer {
	private int maxImageWidth = 16, maxImageHeight = 16;

	public void setMaxImageWidth(int w) { maxImageWidth = w; }
	public void setMaxImageHeight(int h) { maxImageHeight = h; }

	@Override
	int headerHeight(GC gc, GalleryItem g) {
		gc.setFont(g.getFont() != null ? g.getFont() : g.getParent().getFont());
		return Math.max(gc.getFontMetrics().getHeight(), maxImageHeight) + 8;
	}

	@Override
	void drawHeader(GC gc, GalleryItem g, Rectangle r) {
		Gallery gal = g.getParent();
		gc.setFont(g.getFont() != null ? g.getFont() : gal.getFont());
		gc.setBackground(g.getBackground() != null ? g.getBackground() : gal.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		gc.setForeground(g.getForeground() != null ? g.getForeground() : gal.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		gc.fillRectangle(r.x, r.y + 1, r.width, r.height - 2);
		int x = r.x + 6;
		Image img = g.getImage();
		if (img != null && !img.isDisposed()) {
			Rectangle b = img.getBounds();
			double s = Math.min(1, Math.min(maxImageWidth / (double) b.width, maxImageHeight / (double) b.height));
			int w = Math.max(1, (int) (b.width * s)), h = Math.max(1, (int) (b.height * s));
			gc.drawImage(img, 0, 0, b.width, b.height, x, r.y + (r.height - h) / 2, w, h);
			x += w + 6;
		}
		String t = g.getText();
		gc.drawText(t, x, r.y + (r.height - gc.textExtent(t).y) / 2, true);
	}
}
