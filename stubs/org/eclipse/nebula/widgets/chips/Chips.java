// Stand-in for the Eclipse Nebula Chips widget (Nebula is served by no registry here): only the members this program calls.
package org.eclipse.nebula.widgets.chips;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/** A push chip: rounded rectangle with text; a mouse-up inside fires SWT.Selection. */
public class Chips extends Canvas {
	private static final int PAD = 8;
	private String text = "";
	private Color chipsBackground;

	/**
	 * Style bits only reach the Canvas. Nebula Chips reads SWT.CHECK and SWT.CLOSE for toggle and
	 * close chips, which this stub neither draws nor handles.
	 */
	public Chips(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.MouseUp, e -> {
			if (e.button == 1 && getClientArea().contains(e.x, e.y)) notifyListeners(SWT.Selection, new Event());
		});
	}

	public void setText(String t) {
		text = t == null ? "" : t;
		redraw();
	}

	public void setChipsBackground(Color c) {
		chipsBackground = c;
		redraw();
	}

	public void addSelectionListener(SelectionListener l) { addTypedListener(l, SWT.Selection, SWT.DefaultSelection); }

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		Point t = gc.textExtent(text);
		gc.dispose();
		int w = t.x + 2 * PAD, h = t.y + 8;
		return new Point(wHint == SWT.DEFAULT ? w : wHint, hHint == SWT.DEFAULT ? h : hHint);
	}

	private void paint(GC gc) {
		Rectangle ca = getClientArea();
		gc.setAntialias(SWT.ON);
		gc.setBackground(chipsBackground != null ? chipsBackground : getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		gc.fillRoundRectangle(0, 0, ca.width - 1, ca.height - 1, ca.height, ca.height);
		Point t = gc.textExtent(text);
		int x = Math.max(PAD, (ca.width - t.x) / 2);
		gc.setForeground(getForeground());
		gc.drawText(text, x, (ca.height - t.y) / 2, true);
	}
}
