/*
 * Shows a modal dialog for entering or editing a timeline entry's title and hands the trimmed text
 * back through getTitle. The text field starts with the entity's label, or with its time string in
 * square brackets when the label is empty, and stays blank when no entity is given. Pressing Enter
 * in the field and clicking the OK button both run okPressed, which stores the title before
 * closing. After a cancel, getTitle returns null.
 */
package com.brametix.timeline.dialog;

import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.util.Utils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TimeLineTitleDialog extends Dialog {

	/**
	 * May be null; createDialogArea then leaves the field empty.
	 */
	TimelineEntity entity;

	Text titleTxt;

	String title;

	public String getTitle() {
		return title;
	}

	public TimeLineTitleDialog(Shell parentShell, TimelineEntity entity) {
		super(parentShell);
		setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.PRIMARY_MODAL);
		this.entity = entity;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("타임라인 타이틀 입력(수정)");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		container.setLayout(new GridLayout(1, false));

		Label lbl = new Label(container, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER)
				.applyTo(lbl);

		StringBuffer sb = new StringBuffer();
		sb.append("타임라인 타이틀 변경\n\n");

		lbl.setText(sb.toString());

		Group group = new Group(container, 65536);
		group.setText("");
		GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(1).applyTo(group);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER)
				.applyTo(group);
		titleTxt = new Text(group, SWT.BORDER | SWT.LEFT);
		GridDataFactory.fillDefaults().hint(300, SWT.DEFAULT).grab(true, true).align(SWT.LEFT, SWT.CENTER)
				.applyTo(titleTxt);

		KeyAdapter keyAdapter = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Both the main and keypad Enter keys call okPressed directly, so Enter closes the
				// dialog with the OK code just as the button does.
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					okPressed();
				}
			}
		};

		titleTxt.addKeyListener(keyAdapter);

		if (entity != null) {
			if (Utils.isNotEmpty(entity.getLabel())) {
				titleTxt.setText(entity.getLabel());
			} else {
				// For example, an unlabelled entry whose time string is 00:12:30 starts as
				// [00:12:30].
				titleTxt.setText("[" + entity.getTimeStr() + "]");
			}
		}

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "수정", false);
		createButton(parent, IDialogConstants.CANCEL_ID, "취소", false);
	}

	@Override
	protected void okPressed() {
		// Because of the trim, a title made only of spaces comes back as an empty string, not
		// null.
		title = titleTxt.getText().trim();
		super.okPressed();
	}

}
