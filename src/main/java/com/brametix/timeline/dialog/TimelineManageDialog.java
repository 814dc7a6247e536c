/*
 * Shows a modal management dialog whose single action runs TimelineIndexer's timeline
 * optimization, with only a close button in the button bar. The action button's listener follows a
 * fixed sequence. It asks a first confirmation, then scans all stored movie IDs for old-format
 * ones and asks a second confirmation if any are found. It blocks the run when the app is in
 * freezing mode, and otherwise starts a forked, cancelable progress run of optimizeTimeline. The
 * count that call returns is reported on the UI thread once the run ends.
 */
package com.brametix.timeline.dialog;

import com.brametix.conf.ConfigManager;
import com.brametix.dbs.AMDB;
import com.brametix.entity.VideoInfoEntity;
import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.model.persist.FileIDHelper;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class TimelineManageDialog extends Dialog {

	public TimelineManageDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.PRIMARY_MODAL);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("타임라인 관리");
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
		sb.append("타임라인의 대용량 데이타를 최적으로 관리\n\n");

		lbl.setText(sb.toString());

		Group group = new Group(container, 65536);
		group.setText("타임라인 동기화 및 최적화");
		GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(1).applyTo(group);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER)
				.applyTo(group);

		Label descLbl = new Label(group, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER)
				.applyTo(descLbl);

		StringBuffer descBuilder = new StringBuffer();
		descBuilder.append("하드 드라이브가 오프라인으로 되어 있을 경우, 실행하지 마세요.\n");
		descBuilder.append("파일이 존재하지 않는 타임라인에 대해서, 정리 작업이 진행됩니다.\n");

		descLbl.setText(descBuilder.toString());

		Button optBtn = new Button(group, SWT.NONE);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, SWT.DEFAULT).grab(false, false).align(SWT.CENTER, SWT.CENTER)
				.applyTo(optBtn);
		optBtn.setText("타임라인 동기화 및 최적화 하기");

		optBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean isConfirm = AMDialog.isConfirmed(getShell(), "확인",
						"타임라인의 최적화 및 현재 시스템과 동기화를 진행하시겠습니까 ? \n\n " +
								"새로운 파일 체계로 모두 전환한 다음 사용해야 됩니다. \n" +
								"모든 폴더에 대해서 각각 하위 전부 열기를 수행하면 새로운 파일 관리체걔로 변경이 됩니다.");

				if (isConfirm == false)
					return;

				// Loads every stored movie entry only to check its file ID format; the loop stops
				// at the first old-format ID, since one is enough to trigger the warning.
				List<VideoInfoEntity> filePathAndUUIDList = AMDB.getMovieFileDB()
						.getAllMovieUUIDBasicInfo();
				boolean canProcessing = true;
				for (VideoInfoEntity entity : filePathAndUUIDList) {
					if (FileIDHelper.isOldId(entity.getFileUUID())) {
						canProcessing = false;
						break;
					}
				}
				// The second answer replaces the first, so declining here cancels the run even
				// though the first prompt was accepted.
				if (canProcessing == false) {
					isConfirm = AMDialog.isConfirmed("주의-확인 필요",
							"새로운 파일 관리체계로 변경되지 않은 파일이 존재합니다. 폴더 하위 전부 열기를 수행해주세요.\n\n그래도 진행하시겠습니까 ? ");
				}

				// This check comes after both prompts, so in freezing mode the user answers them
				// and is then stopped here regardless of the answers.
				if (ConfigManager.instance().appConfig().freezingMode) {
					AMDialog.warning("실행 불가",
							"동기화 모드에서만 실행가능하며, 모든 HDD가 연결이 되어있는 상태여야 합니다.");
					return;
				}

				if (isConfirm) {
					ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());
					progressDialog.open();

					try {
						// The first true forks the runnable off the UI thread, and the second true
						// enables the monitor's cancel button.
						progressDialog.run(true, true, new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException,
									OperationCanceledException {
								try {
									int deleteCnt = TimelineIndexer.getInstance().optimizeTimeline(monitor);

									// The result dialog touches widgets, so it is sent back to the
									// UI thread through syncExec; deleteCnt is effectively final,
									// which lets the lambda capture it.
									GUIHelper.syncExec(() -> {
										AMDialog.inform(getShell(), "완료",
												"타임라인의 최적화가 완료되었습니다.\n\n불필요한 타임라인 삭제 건수 : " + deleteCnt);
									});
								} catch (Exception e) {
									// Failures inside the optimization are printed and passed to
									// AMDialog.showException, and monitor.done still runs
									// afterwards.
									e.printStackTrace();
									AMDialog.showException(e);
								}
								monitor.done();
							}
						});
					} catch (InvocationTargetException | InterruptedException ex) {
						ex.printStackTrace();
					} finally {
						// Closing in finally releases the progress dialog whether the run
						// finished, failed or was interrupted.
						progressDialog.close();
					}

					return;
				}

			}
		});

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only a cancel-ID button is added, labelled as close; the optimization itself is started
		// from the group button, not from the button bar.
		createButton(parent, IDialogConstants.CANCEL_ID, "닫기", false);
	}

	@Override
	protected void okPressed() {
		super.okPressed();
	}
}
