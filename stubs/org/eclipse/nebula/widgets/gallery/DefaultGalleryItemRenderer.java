// Stand-in for the Eclipse Nebula DefaultGalleryItemRenderer (Nebula is served by no registry here): only the members this program calls.
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/** Draws an item cell: scaled image with its overlays, the text below it and a selection highlight. */
public class DefaultGalleryItemRenderer {
	/**
	 * Only these two corners are read and drawn. Nebula's renderer also draws overlays set under
	 * its top-right and bottom-left keys, which this stub ignores.
	 */
	static final String TOP_LEFT = "org.eclipse.nebula.widget.gallery.topLeftOverlay", BOTTOM_RIGHT = "org.eclipse.nebula.widget.gallery.bottomRightOverlay";

	public DefaultGalleryItemRenderer() {}

	/** The overlay images under the key, set as one Image or as an Image[]. */
	private static Image[] overlays(GalleryItem item, String key) {
		Object data = item.getData(key);
		if (data instanceof Image image) return new Image[] { image };
		return data instanceof Image[] images ? images : new Image[0];
	}

	void draw(GC gc, GalleryItem item, boolean selected, Rectangle r) {
		Gallery g = item.getParent();
		gc.setFont(item.getFont() != null ? item.getFont() : g.getFont());
		String text = item.getText();
		int th = text.isEmpty() ? 0 : gc.getFontMetrics().getHeight() + 2;
		if (selected) {
			gc.setBackground(g.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
			gc.fillRoundRectangle(r.x, r.y, r.width, r.height, 8, 8);
		}
		Image img = item.getImage();
		int aw = r.width - 6, ah = r.height - th - 6;
		if (img != null && !img.isDisposed() && aw > 0 && ah > 0) {
			Rectangle b = img.getBounds();
			double s = Math.min(aw / (double) b.width, ah / (double) b.height);
			int w = Math.max(1, (int) (b.width * s)), h = Math.max(1, (int) (b.height * s));
			int x = r.x + (r.width - w) / 2, y = r.y + 3 + (ah - h) / 2;
			gc.drawImage(img, 0, 0, b.width, b.height, x, y, w, h);
			int ox = x;
			for (Image i : overlays(item, TOP_LEFT)) {
				if (i != null && !i.isDisposed()) {
					gc.drawImage(i, ox, y);
					ox += i.getBounds().width;
				}
			}
			ox = x + w;
			Image[] o = overlays(item, BOTTOM_RIGHT);
			for (int k = o.length - 1; k >= 0; k--) {
				if (o[k] != null && !o[k].isDisposed()) {
					Rectangle ob = o[k].getBounds();
					ox -= ob.width;
					gc.drawImage(o[k], ox, y + h - ob.height);
				}
			}
		}
		if (th > 0) {
			String t = text;
			if (gc.textExtent(t).x > r.width - 4) {
				while (!t.isEmpty() && gc.textExtent(t + "...").x > r.width - 4) {
					t = t.substring(0, t.length() - 1);
				}
				t += "...";
			}
			Color fg = item.getForeground() != null ? item.getForeground() : g.getForeground();
			gc.setForeground(selected ? g.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT) : fg);
			gc.drawText(t, r.x + (r.width - gc.textExtent(t).x) / 2, r.y + r.height - th - 1, true);
		}
	}
}
