// Stand-in for the Eclipse Nebula TableCombo widget (Nebula is served by no registry here): only the members this program calls.
package org.eclipse.nebula.widgets.tablecombo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/** A combo whose drop-down is a Table in a popup shell; picking a row shows its text and fires SWT.Selection. */
public class TableCombo extends Composite {
	private final CLabel label;
	private final Shell popup;
	private final Table table;
	private long hiddenAt;
	private boolean opening;

	public TableCombo(Composite parent, int style) {
		super(parent, style & SWT.BORDER);
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = gl.marginHeight = gl.horizontalSpacing = 0;
		setLayout(gl);
		label = new CLabel(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		label.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		Button arrow = new Button(this, SWT.ARROW | SWT.DOWN);
		arrow.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));
		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		table = new Table(popup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);
		table.addListener(SWT.Selection, e -> {
			if (!opening) pick();
		});
		table.addListener(SWT.DefaultSelection, e -> {
			if (!opening) pick();
		});
		table.addListener(SWT.MouseUp, e -> {
			if (popup.isVisible() && table.getItem(new Point(e.x, e.y)) != null) pick(); // re-pick of the shown row
		});
		table.addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_ESCAPE) {
				e.doit = false;
				hide();
			}
		});
		arrow.addListener(SWT.Selection, e -> toggle());
		label.addListener(SWT.MouseDown, e -> toggle());
		popup.addListener(SWT.Deactivate, e -> hide());
		popup.addListener(SWT.Close, e -> {
			e.doit = false;
			hide();
		});
		addListener(SWT.Dispose, e -> popup.dispose());
	}

	public Table getTable() { return table; }

	public void setText(String text) {
		label.setText(text);
		label.setImage(null);
	}

	public String getText() { return label.getText() == null ? "" : label.getText(); }
	public void addSelectionListener(SelectionListener l) { addTypedListener(l, SWT.Selection, SWT.DefaultSelection); }

	private void hide() {
		if (!popup.isVisible()) return;
		popup.setVisible(false);
		hiddenAt = System.currentTimeMillis();
	}

	private void toggle() {
		if (popup.isVisible()) {
			hide();
			return;
		}
		if (System.currentTimeMillis() - hiddenAt < 300) return; // the click that deactivated the popup
		Point size = getSize(), p = toDisplay(0, size.y);
		int h = table.computeSize(size.x, SWT.DEFAULT).y;
		h = Math.min(h, table.getItemHeight() * 10 + 2 * table.getBorderWidth());
		popup.setBounds(p.x, p.y, Math.max(size.x, 60), h);
		opening = true; // focusing the table may select its first row: that is not a pick
		try {
			int sel = 0; // preselect the shown row, or GTK selects row 0 on focus
			for (int i = 0; i < table.getItemCount(); i++) {
				if (table.getItem(i).getText().equals(getText())) sel = i;
			}
			if (table.getItemCount() > 0) table.setSelection(sel);
			popup.setVisible(true);
			popup.setActive();
			table.setFocus();
		} finally {
			opening = false;
		}
	}

	private void pick() {
		int i = table.getSelectionIndex();
		if (i < 0) return;
		TableItem ti = table.getItem(i);
		label.setText(ti.getText());
		label.setImage(ti.getImage());
		hide();
		Event ev = new Event();
		ev.item = ti;
		notifyListeners(SWT.Selection, ev);
	}
}
