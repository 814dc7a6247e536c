// Stand-in for the Eclipse Nebula Opal Dialog (Nebula is served by no registry here): only the members this program calls.
package org.eclipse.nebula.widgets.opal.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class Dialog {
	/**
	 * Opens a modal dialog with one button per choice (button text = the choice's instruction, its text as a label
	 * below and as tooltip) and returns the index of the pressed button, or -1 when closed without a choice.
	 */
	public static int choice(String title, String text, int defaultSelection, ChoiceItem... items) {
		Display d = Display.getDefault();
		Shell parent = d.getActiveShell();
		int style = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL;
		Shell s = parent != null ? new Shell(parent, style) : new Shell(d, style);
		s.setText(title == null ? "" : title);
		s.setLayout(new GridLayout(1, false));
		Label l = new Label(s, SWT.WRAP);
		l.setText(text == null ? "" : text);
		l.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		int[] result = { -1 };
		for (int i = 0; i < items.length; i++) {
			Button b = new Button(s, SWT.PUSH);
			b.setText(items[i].getInstruction());
			b.setToolTipText(items[i].getText());
			b.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			Label t = new Label(s, SWT.WRAP);
			t.setText(items[i].getText() == null ? "" : items[i].getText());
			t.setForeground(d.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
			gd.horizontalIndent = 12;
			t.setLayoutData(gd);
			int idx = i;
			b.addListener(SWT.Selection, e -> {
				result[0] = idx;
				s.close();
			});
			if (i == defaultSelection) s.setDefaultButton(b);
		}
		Point size = s.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		size.x = Math.max(size.x, 320);
		Rectangle area = parent != null ? parent.getBounds() : d.getPrimaryMonitor().getClientArea();
		s.setBounds(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2, size.x, size.y);
		s.open();
		while (!s.isDisposed()) {
			if (!d.readAndDispatch()) d.sleep();
		}
		return result[0];
	}
}
