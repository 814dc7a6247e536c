/*
 * Writes a movie's user timeline entries to PotPlayer bookmark (PBF) files, either for the movie
 * shown in an active timeline gallery part or for every movie file under each selected folder. In
 * both cases a choice dialog picks between overwriting and writing only when no PBF exists. The
 * shared timelineExport reads the user timeline list and passes it to PotPlayerUtils.writePBF.
 * Folder export runs in a cancelable ProgressMonitorDialog whose 100 ticks are split among the
 * folders. canExecute enables the command only while PotPlayer is the configured player.
 */
package com.brametix.timeline.handlers;

import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.player.potplayer.PotPlayerUtils;
import com.brametix.player.service.PlayerService;
import com.brametix.timeline.parts.TimelineGalleryPart;
import com.brametix.ui.AMDialog;
import com.github.pagehelper.PageInfo;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.opal.dialog.ChoiceItem;
import org.eclipse.nebula.widgets.opal.dialog.Dialog;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public class ExportPBFHandler {

	@Inject
	IEventBroker eventBroker;
	
	@Inject
	IAMPartService amPartService;
	
	@Execute
	public void execute(final Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart,
			@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		
		// 활성 파트가 타임라인 갤러리라면.
		if(aPart.getObject() instanceof TimelineGalleryPart) {
			// The gallery part takes precedence, so the selection is ignored whenever it is
			// active.
			TimelineGalleryPart gallery = (TimelineGalleryPart) aPart.getObject();
			MovieFileEntity movieFile = gallery.getMovieFileEntity();
			if(movieFile != null) {

				// choice returns the index of the picked item: 0 overwrites, 1 writes only missing
				// files, and any other index returns without exporting.
				int type = Dialog.choice("책갈피 파일(PBF)로 내보내기", "", 0,
						new ChoiceItem("덮어쓰기", "PBF파일이 존재할경우 덮어쓰기"),
						new ChoiceItem("존재하지 않을 경우에만 내보내기", "책갈피 파일(PBF)이 존재하지 않을 경우에만 내보내기"),
						new ChoiceItem("Cancel", "작업 취소하기")
						);
				boolean overwrite = false;
				if(type==0)
					overwrite = true;
				else if(type==1)
					overwrite = false;
				else return;

				// false only means the media has no user timeline entries; a failed write is shown
				// as an error.
				boolean ret;
				try {
					ret = timelineExport(movieFile, overwrite);
				} catch(RuntimeException e) {
					AMDialog.showException(e);
					return;
				}
				if(ret) {
					AMDialog.inform("팟플레이어 책갈피(pbf) 내보내기", "내보내기가 완료되었습니다.");
				} else {
					AMDialog.inform("팟플레이어 책갈피(pbf) 내보내기 실패", "내보낼 데이타가 존재하지 않는등의 이유로 내보내기가 작업이 중단되었습니다.");
				}
			}
			
		} else {
			// Only the first element is checked, but the loop below casts every element to
			// MyFileFolder.
			if(!(selection instanceof List)) return;

			List<?> list = (List<?>) selection;

			if(list.isEmpty()) return;

			if(!(list.get(0) instanceof MyFileFolder)) return;
			
			int type = Dialog.choice("책갈피 파일(PBF)로 내보내기", "", 0,
					new ChoiceItem("덮어쓰기", "PBF파일이 존재할경우 덮어쓰기"),
					new ChoiceItem("존재하지 않을 경우에만 내보내기", "책갈피 파일(PBF)이 존재하지 않을 경우에만 내보내기"),
					new ChoiceItem("Cancel", "작업 취소하기")
					);
			// overwrite is computed before the cancel check; a cancel index returns before it is
			// used.
			boolean overwrite = type == 0;
			if(type != 0 && type != 1)
				return;

			ProgressMonitorDialog lDialog = new ProgressMonitorDialog(shell);
			lDialog.open();
			try {
				// fork=true runs the runnable off the UI thread, and cancelable=true enables the
				// dialog's cancel button.
				lDialog.run(true, true, new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, OperationCanceledException {
						SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
						subMonitor.setTaskName("타임라인을 팟플레이어의 책갈피 PBF파일로 내보내기..");

						for(Object obj : list) {
							// The thrown OperationCanceledException reaches the caller as
							// InterruptedException, which is handled below as a cancelled export.
							if(monitor.isCanceled())
								throw new OperationCanceledException();
							// Integer division: with 3 folders, 100/3 gives 33 ticks each, leaving
							// 1 of the 100 unused; Math.round of an int changes nothing.
							int splitPercent = Math.round(100/list.size());
							SubMonitor child1 = subMonitor.split(splitPercent);

							MyFileFolder folder = (MyFileFolder) obj;
							PageInfo<MovieFileEntity> pageInfo = AMDB.getMovieFileDB().getMovieFileByDirPath(folder.getPath(),true,true);
							List<MovieFileEntity> dbFileList = pageInfo.getList();
							int totalFileCnt = dbFileList.size();
							// Resetting the remaining work to the file count makes each file's
							// worked(1) an equal share of this folder's ticks.
							child1.setWorkRemaining(totalFileCnt);
							int i=1;
							for(MovieFileEntity movieFile : dbFileList) {
								// Missing files are skipped without reporting work or advancing
								// the displayed counter i.
								if(!movieFile.isExist()) {
									child1.setTaskName("존재하지 않는 파일 - " + movieFile.getFileName());
									continue;
								}
								child1.setTaskName(i + "/" + totalFileCnt + " - " + movieFile.getFileName());
								// The per-file result is ignored, so files with no user timeline
								// are passed over silently; a failed write ends the export.
								timelineExport(movieFile, overwrite);
								child1.worked(1);
								i++;
							}
							child1.done();
						}
					}
				});
				} catch (InvocationTargetException e) {
					// The InvocationTargetException wraps whatever the runnable threw, such as a
					// failure in writePBF; its cause is shown and no completion notice follows.
					e.printStackTrace();
					AMDialog.error(String.valueOf(e.getCause()));
					return;
				} catch (InterruptedException e) {
					AMDialog.notify("타임라인을 팟플레이어 책갈피로 내보내기", "작업이 취소되었습니다.");
					return;
				} finally {
					// Closes the progress dialog on every path, including before the completion
					// notice below.
					lDialog.close();
				}
			
			// Reached only when the runnable finished without throwing.
			AMDialog.notify("타임라인을 팟플레이어 책갈피로 내보내기", "작업이 완료되었습니다.");
		}
	}
	
	/**
	 * Returns false without writing anything when the media has no user timeline entries.
	 * Otherwise it writes the PBF and returns true, and any exception from writePBF propagates to
	 * the caller.
	 */
	private static boolean timelineExport(MovieFileEntity movieFile, boolean overwrite) {
		List<TimelineEntity> timelineList = TimelineIndexer.getInstance().getUserTimelineList(movieFile.getDocId());
		if(timelineList.isEmpty())
			return false;
		
		PotPlayerUtils.writePBF(movieFile, timelineList, overwrite);
		return true;
	}

	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_PART) MPart aPart,
			@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		
		// 팟플레이어를 사용하지 않으면 동작하지 않아야 한다.
		if(!PlayerService.getInstance().isUsePotPlayer())
			return false;
		
		// 활성 파트가 타임라인 갤러리라면.
		if(aPart.getObject() instanceof TimelineGalleryPart) {
			TimelineGalleryPart part = (TimelineGalleryPart) aPart.getObject();
			MovieFileEntity mFile = part.getMovieFileEntity();
			// A gallery without a loaded movie falls through so the selection can still enable the
			// command.
			if(mFile != null)
				return true;
		}
		
		// Reached when the gallery has no movie, so a folder or gallery-item selection can still
		// enable the command.
		if(selection instanceof List<?>) {
			List<?> list = (List<?>) selection;
			if(!list.isEmpty() && list.get(0) instanceof MyFileFolder)
				return true;
		} else if(selection instanceof GalleryItem[]) {
			// Any GalleryItem array enables the command, whatever its length.
			return true;
		}
		
		return false;
	}

}
