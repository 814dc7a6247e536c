/*
 * A dialog that lists the chosen timeline spans, proposes an output path next to the first span's
 * movie, and on Run cuts and joins the spans with JavaCV into one MPEG-4 video. The constructor
 * filters the entries once into spanList, which both the list widget and the cutting loop read.
 * okPressed runs cut in a ProgressMonitorDialog on a worker thread and records success in a
 * one-element array that the lambda can write. It closes the dialog only when cut finished without
 * an exception.
 */
package com.brametix.encode.dialog;

import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.ui.AMDialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Cuts the spans of the given timeline entries and joins them, in list order, into one MPEG-4
 * file. Entries without a movie or whose end is not after their start are left out.
 */
public class VideoCutMergeDialog extends Dialog {

	/**
	 * Holds only entries with a movie and a span of positive length; for example, 10000 to 10000
	 * ms is dropped.
	 */
	private final List<TimelineEntity> spanList = new ArrayList<TimelineEntity>();
	private Text outText;

	public VideoCutMergeDialog(Shell parentShell, List<TimelineEntity> timelineList) {
		super(parentShell);
		setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.PRIMARY_MODAL);
		for (TimelineEntity entity : timelineList) {
			if (entity.getMovie() != null && entity.getTimeMsEnd() > entity.getTimeMs())
				spanList.add(entity);
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("영상 자르기/합치기");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		container.setLayout(new GridLayout(1, false));

		Group group = new Group(container, SWT.NONE);
		group.setText("자를 구간 (순서대로 합쳐집니다)");
		GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(1).applyTo(group);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(group);
		org.eclipse.swt.widgets.List spanListWidget = new org.eclipse.swt.widgets.List(group,
				SWT.BORDER | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().hint(420, 120).grab(true, true).applyTo(spanListWidget);
		for (TimelineEntity entity : spanList) {
			spanListWidget.add(entity.getTimeStr() + " ~ " + TimelineEntity.toTimeStr(entity.getTimeMsEnd()) + "  ("
					+ entity.getMovie().getFileName() + ")");
		}

		Group group2 = new Group(container, SWT.NONE);
		group2.setText("저장 파일");
		GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(1).applyTo(group2);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(group2);
		outText = new Text(group2, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(outText);
		// Empty when there is nothing to cut, since no movie is there to name the file after.
		outText.setText(spanList.isEmpty() ? "" : defaultOutFile(spanList.get(0).getMovie()).getPath());

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "실행", false);
		createButton(parent, IDialogConstants.CANCEL_ID, "닫기", false);
	}

	@Override
	protected void okPressed() {
		// Checked before the progress dialog opens, so an empty list never creates a recorder.
		if (spanList.isEmpty()) {
			AMDialog.warning(getShell(), "확인", "자를 구간이 없습니다.\n\n시작/종료 시간이 지정된 타임라인을 선택해주세요.");
			return;
		}
		File outFile = new File(outText.getText().trim());
		// A one-element array because the lambda can capture only effectively final locals; it
		// stays false when cut throws.
		boolean[] done = { false };
		ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());
		progressDialog.open();
		try {
			// fork true runs cut off the UI thread; cancelable false offers no cancel button, so
			// every span is recorded.
			progressDialog.run(true, false, monitor -> {
				try {
					cut(outFile, monitor);
					done[0] = true;
				} catch (Exception e) {
					e.printStackTrace();
					AMDialog.showException(e);
				}
				monitor.done();
			});
		} catch (InvocationTargetException | InterruptedException ex) {
			ex.printStackTrace();
		} finally {
			// Closed in finally so the progress dialog does not outlive a failed run.
			progressDialog.close();
		}

		if (done[0]) {
			AMDialog.inform(getShell(), "완료", "영상 자르기/합치기가 완료되었습니다.\n\n" + outFile.getPath());
			super.okPressed();
		}
	}

	/**
	 * Records every span into the output file. Runs off the UI thread.
	 */
	private void cut(File outFile, IProgressMonitor monitor) throws Exception {
		monitor.beginTask("영상 자르기/합치기", spanList.size());
		FFmpegFrameRecorder recorder = null;
		try {
			for (int i = 0; i < spanList.size(); i++) {
				TimelineEntity entity = spanList.get(i);
				monitor.subTask((i + 1) + "/" + spanList.size() + " : " + entity.getMovie().getFileName() + " "
						+ entity.getTimeStr() + " ~ " + TimelineEntity.toTimeStr(entity.getTimeMsEnd()));
				try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(entity.getMovie().getFilePath())) {
					grabber.start();
					if (recorder == null) {
						// Opened once, from the first span's movie; later frames are scaled and
						// resampled to it.
						recorder = new FFmpegFrameRecorder(outFile, grabber.getImageWidth(), grabber.getImageHeight(),
								grabber.getAudioChannels());
						recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
						recorder.setFrameRate(grabber.getFrameRate());
						// Audio is set up only when the first movie has sound; a silent first
						// movie leaves the recorder with 0 channels, so withAudio stays false for
						// every later span.
						if (grabber.getAudioChannels() > 0) {
							recorder.setSampleRate(grabber.getSampleRate());
							recorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
						}
						recorder.start();
					}
					// Both the output and this movie must have audio; otherwise only video frames
					// are grabbed.
					boolean withAudio = recorder.getAudioChannels() > 0 && grabber.getAudioChannels() > 0;
					// Timeline times are in milliseconds and JavaCV timestamps in microseconds; an
					// end of 65000 ms becomes 65000000 us.
					long endUs = entity.getTimeMsEnd() * 1000;
					// Seeks to the span start; the loop then reads forward until a frame reaches
					// endUs or the file ends.
					grabber.setTimestamp(entity.getTimeMs() * 1000);
					Frame frame;
					while ((frame = grabber.grabFrame(withAudio, true, true, false)) != null) {
						// A frame stamped at the end starts after the span, so it is left out.
						if (frame.timestamp >= endUs)
							break;
						if (frame.image != null || frame.samples != null)
							recorder.record(frame);
					}
				}
				// One unit per span, matching the beginTask total of spanList.size().
				monitor.worked(1);
			}
		} finally {
			// Closing finishes the output even when a later span failed; a failure before the
			// first grabber started leaves no recorder to close.
			if (recorder != null)
				recorder.close();
		}
	}

	/**
	 * <movie base name>_cut.mp4 beside the movie, or _cut_1.mp4, _cut_2.mp4 ... when taken.
	 */
	private static File defaultOutFile(MovieFileEntity movie) {
		// The name is chosen when the dialog area is built, not when Run is pressed.
		String base = movie.getBaseName();
		File file = new File(movie.getDirPath(), base + "_cut.mp4");
		for (int i = 1; file.exists(); i++)
			file = new File(movie.getDirPath(), base + "_cut_" + i + ".mp4");
		return file;
	}
}
