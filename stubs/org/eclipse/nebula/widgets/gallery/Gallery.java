// Stand-in for the Eclipse Nebula Gallery widget (Nebula is served by no registry here): only the members this program calls.
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Widget;

/** Grid of items in groups, drawn by a group renderer (layout, headers) and an item renderer (cells). */
public class Gallery extends Canvas {
	final List<GalleryItem> groups = new ArrayList<>();
	final List<GalleryItem> selection = new ArrayList<>();
	private final Map<GalleryItem, Rectangle> cells = new LinkedHashMap<>(), headers = new LinkedHashMap<>();
	private AbstractGridGroupRenderer groupRenderer = new NoGroupRenderer();
	private DefaultGalleryItemRenderer itemRenderer = new DefaultGalleryItemRenderer();
	private boolean pending, disposing;
	private int offset;

	public Gallery(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.Resize, e -> updateScroll());
		addListener(SWT.MouseVerticalWheel, e -> {
			e.doit = false;
			scrollTo(offset - e.count * 20);
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) { click(e); }
		});
		ScrollBar sb = getVerticalBar();
		if (sb != null) {
			sb.addListener(SWT.Selection, e -> {
				offset = sb.getSelection();
				redraw();
			});
		}
		addListener(SWT.Dispose, e -> {
			disposing = true;
			for (GalleryItem g : getItems())
				g.dispose();
		});
	}

	public void setGroupRenderer(AbstractGridGroupRenderer r) {
		groupRenderer = r;
		changed();
	}

	public void setItemRenderer(DefaultGalleryItemRenderer r) {
		itemRenderer = r;
		redraw();
	}

	/**
	 * Both quality settings are ignored here. Nebula's Gallery draws images at low quality while
	 * the user scrolls and redraws them in higher quality after the delay.
	 */
	public void setLowQualityOnUserAction(boolean b) {}
	public void setHigherQualityDelay(int ms) {}
	public GalleryItem[] getItems() { return groups.toArray(new GalleryItem[0]); }

	public GalleryItem[] getSelection() {
		selection.removeIf(Widget::isDisposed);
		return selection.toArray(new GalleryItem[0]);
	}

	public void remove(GalleryItem item) {
		item.dispose();
		redraw();
	}

	public void redraw(GalleryItem item) {
		Rectangle r = cells.get(item);
		if (r == null)
			redraw();
		else
			redraw(r.x, r.y - offset, r.width, r.height, false);
	}

	public void clearAll() {
		for (GalleryItem g : getItems())
			g.dispose();
		selection.clear();
		changed();
	}

	/** Coalesces structural changes into one scroll bar update and redraw. */
	void changed() {
		if (disposing || pending || isDisposed()) return;
		pending = true;
		getDisplay().asyncExec(() -> {
			pending = false;
			if (!isDisposed()) {
				updateScroll();
				redraw();
			}
		});
	}

	private int arrange(GC gc) {
		cells.clear();
		headers.clear();
		AbstractGridGroupRenderer r = groupRenderer;
		int w = getClientArea().width, iw = Math.max(1, r.itemWidth), ih = Math.max(1, r.itemHeight), m = r.minMargin;
		int cols = Math.max(1, (w - m) / (iw + m));
		int gap = r.autoMargin ? Math.max(m, (w - cols * iw) / (cols + 1)) : m;
		int y = 0, k = 0;
		for (GalleryItem g : groups) {
			int hh = r.headerHeight(gc, g);
			if (hh > 0) headers.put(g, new Rectangle(0, y, w, hh));
			y += hh;
			if (hh > 0 && !g.expanded && !r.alwaysExpanded) continue;
			for (GalleryItem it : g.items) {
				cells.put(it, new Rectangle(gap + k % cols * (iw + gap), y + gap + k / cols * (ih + gap), iw, ih));
				k++;
			}
			if (hh > 0) {
				y += k == 0 ? 0 : gap + (k + cols - 1) / cols * (ih + gap);
				k = 0;
			}
		}
		return y + (k == 0 ? 0 : gap + (k + cols - 1) / cols * (ih + gap));
	}

	private int arrange() {
		GC gc = new GC(this);
		try {
			return arrange(gc);
		} finally {
			gc.dispose();
		}
	}

	private void updateScroll() {
		ScrollBar sb = getVerticalBar();
		int h = arrange(), ch = Math.max(1, getClientArea().height);
		offset = Math.max(0, Math.min(offset, h - ch));
		if (sb != null) sb.setValues(offset, 0, Math.max(h, ch), ch, 20, ch);
	}

	private void scrollTo(int y) {
		ScrollBar sb = getVerticalBar();
		if (sb == null) return;
		sb.setSelection(y);
		offset = sb.getSelection();
		redraw();
	}

	private void paint(GC gc) {
		Rectangle ca = getClientArea();
		gc.setBackground(getBackground());
		gc.fillRectangle(ca);
		arrange(gc);
		for (Map.Entry<GalleryItem, Rectangle> e : headers.entrySet()) {
			Rectangle r = e.getValue();
			if (r.y + r.height > offset && r.y < offset + ca.height) groupRenderer.drawHeader(gc, e.getKey(), new Rectangle(r.x, r.y - offset, r.width, r.height));
		}
		for (Map.Entry<GalleryItem, Rectangle> e : cells.entrySet()) {
			Rectangle r = e.getValue();
			if (r.y + r.height > offset && r.y < offset + ca.height) itemRenderer.draw(gc, e.getKey(), selection.contains(e.getKey()), new Rectangle(r.x, r.y - offset, r.width, r.height));
		}
	}

	/**
	 * A click only updates the selection and group expansion and fires no SWT.Selection event.
	 * Nebula's Gallery notifies its selection listeners when a click selects an item.
	 */
	private void click(MouseEvent e) {
		arrange();
		GalleryItem hit = null;
		for (Map.Entry<GalleryItem, Rectangle> c : cells.entrySet()) {
			if (c.getValue().contains(e.x, e.y + offset)) hit = c.getKey();
		}
		boolean toggle = (getStyle() & SWT.MULTI) != 0 && (e.stateMask & SWT.MOD1) != 0;
		if (toggle) {
			if (hit != null && !selection.remove(hit)) selection.add(hit);
		} else if (hit == null || e.button != 3 || !selection.contains(hit)) {
			selection.clear();
			if (hit != null) selection.add(hit);
		}
		if (hit == null && !groupRenderer.alwaysExpanded) {
			for (Map.Entry<GalleryItem, Rectangle> h : headers.entrySet()) {
				if (h.getValue().contains(e.x, e.y + offset)) {
					h.getKey().setExpanded(!h.getKey().expanded);
					break;
				}
			}
		}
		redraw();
	}
}
