/*
 * Lets a user rebuild video timeline thumbnails for every movie file under the first selected
 * folder, once an access check passes and an options dialog is confirmed. The dialog's force flag
 * and interval are captured into finals and used by a background Job. The Job reads the folder's
 * movie files from the database and submits one task per file needing work to a pool from
 * ThreadUtil.createThreadExecutor(4). It then collects results through a completion service to
 * drive the progress monitor. All Jobs from this class share one static scheduling rule.
 */
package com.brametix.timeline.handlers;

import com.brametix.core.job.MutexRule;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.service.JavaCVService;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.model.type.MediaType;
import com.brametix.timeline.dialog.TimeLineCreateDialog;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;
import com.brametix.util.benchmark.BenchmarkTimer;
import com.brametix.util.thread.ThreadUtil;
import com.github.pagehelper.PageInfo;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class AllTimelineCreateHandler {
	
	@Inject
	UISynchronize sync;
	
	@Inject
	IEventBroker eventBroker;
	
	/**
	 * Static, so every Job scheduled by any instance of this handler is given the same rule
	 * object.
	 */
	static MutexRule rule = new MutexRule();
	
	@Execute
	public void execute(final Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart,
			@Named(IServiceConstants.ACTIVE_SELECTION) @Optional final List<?> selection) {
		if(selection == null || selection.isEmpty()) return;
		// A non-empty message means the Movie timeline function is not allowed; the warning shows
		// it and nothing is scheduled.
		String accessMsg = AuthService.getInstance().checkAccessMsg(MediaType.Movie, BRAMETIXFunction.Timeline);
		if(Utils.isNotEmpty(accessMsg)) {
			AMDialog.warning("기능 제한" , accessMsg);
			return;
		}
		
		TimeLineCreateDialog dlg = new TimeLineCreateDialog(shell);
		// These defaults are only replaced when the dialog returns OK; any other result ends the
		// command.
		boolean _isForce = false;
		long _timelineSec = JavaCVService.TIMELINE_EXTRACT_SEC;
		if(dlg.open() == Window.OK) {
			_isForce = dlg.isForce();
			_timelineSec = dlg.getTimelineSec();
		} else return;
		
		// Copied into final locals because the Job and task lambdas below can only capture
		// effectively final variables.
		final boolean isForce = _isForce;
		final long timelineSec = _timelineSec;
		// Only a folder as the first selected element starts work; any other selection returns
		// without feedback.
		if(selection.get(0) instanceof MyFileFolder) {

			final MyFileFolder folder = (MyFileFolder) selection.get(0);

			Job job = Job.create("Timeline Create..", (monitor) -> {
				// The progress total is the page size, while progress is reported only for queued
				// files (when their task completes) and for files that already have a timeline (at
				// once).
				PageInfo<MovieFileEntity> pageInfo = AMDB.getMovieFileDB().getMovieFileByDirPath(folder.getPath(),true,true);

				monitor.beginTask("타임라인 일괄 구성..", pageInfo.getSize());
				ExecutorService executorService = ThreadUtil.createThreadExecutor(4);
				// The completion service returns futures in finishing order, so the collection
				// loop below reports whichever file finishes first.
				CompletionService<MovieFileEntity> completeService = new ExecutorCompletionService<>(executorService);
				List<Future<MovieFileEntity>> futures = new ArrayList<>();
				BenchmarkTimer bm = new BenchmarkTimer();
				bm.start();
				try {
					for(MovieFileEntity entity : pageInfo.getList()) {
						// SLOW 로 표시된 코덱의 파일은 건너뛴다.
						if("SLOW".equals(entity.getMetaVideoCodec()))
							continue;

						boolean reqAddIndex = false;
						try {
							// With force, the existing timeline is replaced once the new one is made,
							// so a cancelled task leaves it; without it, only media with no timeline
							// are queued.
							if(isForce) {
								reqAddIndex = true;
							}
							else {
								List<TimelineEntity> timelineList = TimelineIndexer.getInstance().getTimelineListByMediaId(entity.getDocId());
								if(timelineList.isEmpty())
									reqAddIndex = true;
							}

							if(reqAddIndex) {
								// Each task builds the new thumbnails first and deletes the old
								// timeline only afterwards, then indexes the new list.
								futures.add( completeService.submit( () -> {
									List<TimelineEntity> timelineList = TimelineIndexer.getInstance().makeTimelineThumb(entity, timelineSec);
									if(isForce)
										TimelineIndexer.getInstance().deleteMediaTimeline(entity.getDocId());
									TimelineIndexer.getInstance().updateIndex(timelineList);
									return entity;
								}) );
							} else {
								monitor.worked(1);
							}

						} catch (Exception e) {
							// A failure while checking or queuing one file is logged and the loop
							// moves on to the next file.
							e.printStackTrace();
						}
					}

					// Only queued tasks are counted, so the loop below takes exactly one result
					// per submitted task.
					int total = futures.size();
					for(int i=0; i < total; i++) {
						// Cancellation is checked between results. shutdown lets running and
						// queued tasks continue for up to 10 seconds, after which shutdownNow
						// interrupts them.
						if(monitor.isCanceled()) {
							System.out.println("timeline make cancel : " + i + " / " + total);
							executorService.shutdown();
							try {
								if(!executorService.awaitTermination(10, TimeUnit.SECONDS)) {
									executorService.shutdownNow();
								}
							} catch (InterruptedException e) {
								executorService.shutdownNow();
								Thread.currentThread().interrupt();
							}
							return Status.CANCEL_STATUS;
						}
						try {
							// take blocks until the next task finishes; a task's exception
							// surfaces from get, is logged, and that file is still counted as
							// worked.
							MovieFileEntity myFile = completeService.take().get();
							if(myFile != null)
								monitor.setTaskName(i + "/" + total + " ["+myFile.getFileName()+"] 파일의 Timeline을 구성중입니다.");
						} catch (Exception e) {
							e.printStackTrace();
						}
						monitor.worked(1);
					}
					bm.stop();
					System.out.println(total + " 건의 작업시간 (ms): " +bm.getMilliseconds());
				} finally {
					// Closes the pool on normal or exceptional exit; the cancel path has already
					// shut it down.
					if (!executorService.isShutdown())
						executorService.shutdown();
				}
				monitor.done();
				// The completion dialog must be opened on the UI thread, so it is posted through
				// UISynchronize.
				sync.asyncExec(() -> {
					try {
						AMDialog.inform(shell, "완료", "작업이 완료되었습니다.");
					} catch (Exception e) {
						e.printStackTrace();
					}
				});
				return Status.OK_STATUS;
			});
			job.setRule(rule);
			// Marks the Job as user-initiated so its progress is shown to the user.
			job.setUser(true);
			job.schedule();
		}
	}

	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_SELECTION) @Optional final List<?> selection) {
		// Enabled only when the first selected element is a folder, matching the only case execute
		// acts on.
		if(selection == null || selection.isEmpty()) return false;
		if(selection.get(0) instanceof MyFileFolder) {
			return true;
		}
		return false;
	}
}
