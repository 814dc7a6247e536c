// Stand-in for the Eclipse Nebula Opal SwitchButton widget (Nebula is served by no registry here): only the members this program calls.
package org.eclipse.nebula.widgets.opal.switchbutton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/** An on/off switch followed by a text; a click toggles it and fires SWT.Selection. */
public class SwitchButton extends Canvas {
	private static final int GAP = 6;
	private String text = "";
	private boolean selection;
	private int marginX = 3, marginY = 3;

	public SwitchButton(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.MouseUp, e -> {
			if (e.button != 1 || !getClientArea().contains(e.x, e.y)) return;
			selection = !selection;
			redraw();
			notifyListeners(SWT.Selection, new Event());
		});
	}

	public void setInsideMargin(int x, int y) {
		marginX = x;
		marginY = y;
		redraw();
	}

	public void setText(String t) {
		text = t == null ? "" : t;
		redraw();
	}

	public boolean getSelection() { return selection; }

	public void setSelection(boolean b) {
		selection = b;
		redraw();
	}

	public void addSelectionListener(SelectionListener l) { addTypedListener(l, SWT.Selection, SWT.DefaultSelection); }

	/** Switch size for the given font height. */
	private Point switchSize(int fh) { return new Point(2 * fh + 2 * marginX, fh + 2 * marginY); }

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		Point t = gc.textExtent(text), s = switchSize(gc.getFontMetrics().getHeight());
		gc.dispose();
		return new Point(wHint == SWT.DEFAULT ? s.x + GAP + t.x + 2 : wHint, hHint == SWT.DEFAULT ? Math.max(s.y, t.y) + 2 : hHint);
	}

	/**
	 * This stub paints only a rounded track with a white knob and the text, while Opal's
	 * SwitchButton also writes its selected and unselected labels ("On" and "Off" by default)
	 * inside the switch.
	 */
	private void paint(GC gc) {
		Rectangle ca = getClientArea();
		gc.setAntialias(SWT.ON);
		Point s = switchSize(gc.getFontMetrics().getHeight());
		int y = (ca.height - s.y) / 2, d = s.y - 4;
		gc.setBackground(getDisplay().getSystemColor(selection ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.fillRoundRectangle(1, y, s.x, s.y, s.y, s.y);
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.fillOval(selection ? s.x - d - 1 : 3, y + 2, d, d);
		gc.setForeground(getForeground());
		gc.drawText(text, s.x + GAP, (ca.height - gc.textExtent(text).y) / 2, true);
	}
}
