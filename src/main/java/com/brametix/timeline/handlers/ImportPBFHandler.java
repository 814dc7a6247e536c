/*
 * Imports bookmarks that PotPlayer saved beside a media file into the timeline index. It does this
 * either for the media shown in the timeline gallery part or for every database-listed media file
 * under the selected folders. Both paths send each file through timelineImport. That method reads
 * the bookmark file, folds in bookmarks that fall within half a second of an existing entry, makes
 * thumbnails and indexes the rest. canExecute enables the command only when PotPlayer is the
 * player in use and a bookmark file or folder selection is at hand. The gallery path refreshes the
 * part afterwards, while the folder path runs under a cancellable progress dialog.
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

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 팟플레이어의 책갈피파일을 가져오는 핸들러 
 * 현재 미디어의 pbf파일을 가져오는 기능/ folder에 있는 모든 파일 
 */
public class ImportPBFHandler {
	
	private static final Logger logger = LoggerFactory.getLogger(ImportPBFHandler.class);
	
	@Inject IEventBroker eventBroker;
	@Inject IAMPartService	amPartService;

	public ImportPBFHandler() {

	}
	@Execute
	public void execute(Shell shell
			, @Named(IServiceConstants.ACTIVE_PART) MPart aPart
			, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		
		// When the active part is the timeline gallery, only its current media is imported and the
		// selection is ignored. If that part has no media, nothing is imported and the completion
		// notice at the end still shows.
		if(aPart.getObject() instanceof TimelineGalleryPart) {
			TimelineGalleryPart gallery = (TimelineGalleryPart)aPart.getObject();
			MovieFileEntity movieFile = gallery.getMovieFileEntity();
			if(movieFile != null) {
				int type = Dialog.choice("책갈피 파일(PBF)을 타임라인으로 가져오기","",0,
						new ChoiceItem[] {
								new ChoiceItem("가져오기","파일위치에 있는 PBF 책갈피 파일을 타임라인으로 가져옵니다"),
								new ChoiceItem("Cancel","작업 취소하기"),
						});
				// Choice 0 is the import item; Cancel or any other result ends the command.
				if(type != 0)
					return;
				int ret;
				// timelineImport can only throw unchecked exceptions, so this catch covers its
				// failures; otherwise it returns 1, 0 or -1.
				try {
					ret = timelineImport(movieFile);
				} catch(RuntimeException ex) {
					AMDialog.showException(ex);
					return;
				}
				if(ret == 1) {
					gallery.refresh();
				} else if(ret == 0) {
					AMDialog.inform("가져오기 실패", "팟플레이어의 책갈피 파일(pdb)에 가져올 내용이 존재하지 않습니다."); 
					return;
				} else {
					AMDialog.inform("가져오기 실패", "팟플레이어의 책갈피 파일(pdb)이 존재하지 않는 미디어입니다.");
					return;
				}
			}
			
		} else {
			// Only the first element's type is checked here, and the runnable casts each element
			// to MyFileFolder.
			if(!(selection instanceof List<?>))
				return;
			List<?> list = (List<?>)selection;
			if(list.isEmpty())
				return;
			if(!(list.get(0) instanceof MyFileFolder))
				return;

			int type = Dialog.choice("책갈피 파일(PBF)을 타임라인으로 가져오기","",0,
				new ChoiceItem[] {
						new ChoiceItem("가져오기","파일위치에 있는 PBF 책갈피 파일을 타임라인으로 가져옵니다"),
						new ChoiceItem("Cancel","작업 취소하기"),
				});
			if(type != 0)
				return;
			
			ProgressMonitorDialog lDialog = new ProgressMonitorDialog(shell);
			lDialog.open();
		    try {
				// run(true, true, …) forks the work off the UI thread and offers cancelling. A
				// RuntimeException from the runnable reaches the caller wrapped in
				// InvocationTargetException, and the OperationCanceledException thrown on cancel
				// is reported as InterruptedException.
				lDialog.run(true, true, new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, OperationCanceledException {
						SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
						subMonitor.setTaskName("팟플레어의 책갈피를 타임라인으로 가져오기..");
						
						for(Object obj : list) {
							if(monitor.isCanceled()) {
								throw new OperationCanceledException();
							}
							// The 100 units are shared by integer division: with 3 folders each
							// folder gets 100/3 = 33 units, and with 1 folder it gets all 100.
							int splitPercent = Math.round(100/list.size());
							SubMonitor child1 = subMonitor.split(splitPercent);
							
							MyFileFolder folder = (MyFileFolder)obj;
							PageInfo<MovieFileEntity> pageInfo = AMDB.getMovieFileDB().getMovieFileByDirPath(folder.getPath(),true,true);
							List<MovieFileEntity> dbFileList = pageInfo.getList();
							int totalFileCnt = dbFileList.size();
							// Each folder's share is rescaled to one tick per listed file, so with
							// 33 units and 11 files each imported file advances the bar by 3
							// units.
							child1.setWorkRemaining(totalFileCnt);
							
							int i=1;
							for(MovieFileEntity movieFile : dbFileList) {
								child1.setTaskName(i + "/" + totalFileCnt + " - " + movieFile.getFileName());

								File file = new File(movieFile.getFilePath()); 
								// Records whose file is missing on disk are skipped without a tick
								// and without advancing i, so the counter shows the position among
								// files that exist.
								if(!file.exists()) {
									child1.setTaskName("존재하지 않는 파일 - " + movieFile.getFileName());
									continue;
								}
								
								// The result is ignored here, so media with no bookmark file (-1)
								// or an empty one (0) are passed over silently.
								timelineImport(movieFile);
								
								child1.worked(1);
								i++;
							}
							
							child1.done();
						}//for
					}
				});
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				// Shows the runnable's underlying cause, such as an indexing error rethrown by
				// timelineImport.
				AMDialog.error(String.valueOf(e.getCause()));
				return;
			} catch (InterruptedException e) {
				AMDialog.notify("팟플레이어 책갈피를 타임라인으로 가져오기","작업이 취소되었습니다.");
				return;
			} finally {
				// Closes the dialog opened above in every outcome, including cancel and error.
				lDialog.close();
			}
		}
		// Reached after a gallery import that returned 1, when the gallery part has no media, and
		// after the folder path completes.
		AMDialog.notify("팟플레이어 책갈피를 타임라인으로 가져오기","작업이 완료되었습니다.");
	}//execute

	/**
	 * Returns 1 when bookmarks were indexed, 0 when the bookmark file has no entries, and -1 when
	 * readPBF returns null. A thumbnail or indexing error is thrown on.
	 */
	private static int timelineImport(MovieFileEntity movieFile) {
		//파일이 없으면 무시한다.
		List<TimelineEntity> timelineList = PotPlayerUtils.readPBF(movieFile);
		if(timelineList == null) {
			return -1;
		}

		if(timelineList.isEmpty()) {
			return 0;
		}
		
		try {
			//존재하는 항목은 삭제하고 
			List<TimelineEntity> existTimelineList = TimelineIndexer.getInstance().getTimelineListByMediaId(movieFile.getDocId());
			// Matching uses an open window of 500 ms on each side: an existing entry at 10,000 ms
			// absorbs imported bookmarks from 9,501 to 10,499 ms.
			if(!existTimelineList.isEmpty()) {
				Iterator<TimelineEntity> it = timelineList.iterator();
				while(it.hasNext()) {
					TimelineEntity entity = it.next();
					boolean existRemoveFlag = false;
					for(TimelineEntity exist : existTimelineList) {
						long existTimeMs = exist.getTimeMs();
						if(existTimeMs + 500 > entity.getTimeMs() && existTimeMs - 500 < entity.getTimeMs()) {
							// A matched entry that is not yet of user type is promoted and
							// reindexed instead of adding the bookmark; one already of user type
							// is left unchanged.
							if(!exist.isUserType()) {
								//기존의 타임라인 항목을 수정해준다.
								exist.setUserType(true);									
								TimelineIndexer.getInstance().updateIndex(exist);
							}
							existRemoveFlag = true;
							break;
						}
					}
					if(existRemoveFlag) {
						logger.info("already timeline remove in import pbf : " + entity.getTimeMs());
						// Removing through the iterator keeps the loop valid while the imported
						// list shrinks.
						it.remove();
					}
				}
			}
			
			//썸네일을 만들어주고 
			timelineList = TimelineIndexer.getInstance().makeTimelineThumb(movieFile, timelineList);
			
			//인덱스에 추가하면 화면에서 볼 수 있게 된다.
			TimelineIndexer.getInstance().updateIndex(timelineList);
			
			// When every bookmark matched an existing entry, the empty list still goes through
			// thumbnails and indexing and 1 is returned.
			return 1;
		} catch(Exception ex) {
			ex.printStackTrace();
			// Rethrowing without a throws clause compiles only because the try block throws no
			// checked exceptions, so callers see unchecked ones alone.
			throw ex;
		}
	}
	
	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_PART) MPart aPart
			, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection){
		// The command is disabled whenever PotPlayer is not in use, whatever is selected.
		if(!PlayerService.getInstance().isUsePotPlayer())
			return false;
		
		// In the gallery part the command is enabled when the shown media has a bookmark file on
		// disk; otherwise the selection checks below still apply.
		if(aPart.getObject() instanceof TimelineGalleryPart) {
			TimelineGalleryPart part = (TimelineGalleryPart)aPart.getObject();
			MovieFileEntity mFile = part.getMovieFileEntity();
			if(mFile != null) {
				File pbfFile = PotPlayerUtils.getPbfFile(mFile);
				if(pbfFile.exists())
					return true;
			}
		}
		// A non-empty list whose first element is a folder enables the command without looking for
		// any bookmark files.
		if(selection instanceof List<?>) {
			List<?> list = (List<?>)selection;
			if(list.isEmpty()) 
				return false;
			if(!(list.get(0) instanceof MyFileFolder))
				return false;
			
			return true;
		} else if(selection instanceof GalleryItem[]) {
			GalleryItem[] items = (GalleryItem[])selection;
			if(items.length != 1)
				return false;
			GalleryItem item = items[0];
			if(!(item.getData() instanceof MovieFileEntity)) {
				return false;
			}
			MovieFileEntity mFile = (MovieFileEntity)item.getData();
			File pbfFile = PotPlayerUtils.getPbfFile(mFile);
			if(pbfFile.exists())
				return true;
		}
		return false;
	}
	
}
