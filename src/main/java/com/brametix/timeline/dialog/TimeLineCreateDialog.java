/*
 * Shows a modal dialog that asks for a timeline generation interval in seconds and a force-refresh
 * choice, and hands both to the caller once it closes. createDialogArea fills the interval field
 * from the timeline config's genSec. okPressed reads the field back, clamps it to at least 10 and
 * writes it into that same config before the dialog closes with the OK code. Callers should read
 * isForce and getTimelineSec only after open returns.
 */
package com.brametix.timeline.dialog;

import com.brametix.conf.ConfigManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TimeLineCreateDialog extends Dialog {

	Text secText;
	Button forceBtn;

	/**
	 * Stays false unless OK is pressed with the checkbox ticked, because only okPressed assigns
	 * it.
	 */
	boolean isForce = false;
	/**
	 * Holds 0 until createDialogArea loads the config value, so a cancelled dialog still reports
	 * the stored interval rather than 0.
	 */
	int timelineSec;

	public boolean isForce() {
		return isForce;
	}

	public int getTimelineSec() {
		return timelineSec;
	}

	public TimeLineCreateDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.PRIMARY_MODAL);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("타임라인 생성");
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
		sb.append("선택한 폴더의 모든 영상에 대해서, 타임라인을 생성합니다.\n\n");
		sb.append("이미 구성된 경우, Skip되어지며, 새로운 주기로 갱신을 원할 경우 강제갱신을 선택헤주세요\n\n");
		sb.append("타임라인 구성 시간을 단축하려면, 300(5분)으로 입력하는 등, 시간을 길게 설정하면 됩니다.\n\n");
		sb.append("플레이어에서, 시청중 자유롭게 사용자 타임라인을 추가할수 있습니다.\n");
		sb.append("- 책갈피 형태로 사용 가능\n\n");

		lbl.setText(sb.toString());

		Group group = new Group(container, 65536);
		group.setText("타임라인 생성 간격 (초) - 10이하는 적용되지 않습니다.");
		GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(1).applyTo(group);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER)
				.applyTo(group);
		secText = new Text(group, SWT.BORDER | SWT.RIGHT);
		GridDataFactory.fillDefaults().hint(70, SWT.DEFAULT).grab(true, true).align(SWT.CENTER, SWT.CENTER)
				.applyTo(secText);
		timelineSec = ConfigManager.instance().timelineConfig().genSec;
		secText.setText("" + timelineSec);

		Group group2 = new Group(container, SWT.NONE);
		group2.setText("");
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(group2);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.RIGHT, SWT.CENTER).applyTo(group2);
		forceBtn = new Button(group2, SWT.CHECK);
		forceBtn.setText("강제 갱신 - 사용자가 직접 추가한 타임라인은 유지됨");
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER)
				.applyTo(forceBtn);

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "진행", false);
		createButton(parent, IDialogConstants.CANCEL_ID, "취소", false);
	}

	@Override
	protected void okPressed() {
		isForce = forceBtn.getSelection();
		String secStr = secText.getText().trim();

		try {
			// Empty, non-numeric or out-of-int-range text throws here and falls to the catch
			// below.
			timelineSec = Integer.parseInt(secStr);
			// Values below 10 are raised to 10: "5" becomes 10, while "10" and "300" are kept as
			// entered.
			if (timelineSec < 10) {
				timelineSec = 10;
			}
			// The accepted value goes into the shared config object, so the next dialog built from
			// it opens with this interval.
			ConfigManager.instance().timelineConfig().genSec = timelineSec;
		} catch (Exception e) {
			// On bad input the config is left untouched and the caller gets its current interval;
			// for example, "abc" yields whatever genSec already held.
			timelineSec = ConfigManager.instance().timelineConfig().genSec;
		}

		super.okPressed();
	}

}
