/*
 * Gathers the TimelineEntity items of the selection in their natural sort order and hands them to
 * the dialog. canExecute enables this only when at least one of them is a user entry with positive
 * start and end times.
 */
package com.brametix.timeline.handlers;

import com.brametix.encode.dialog.VideoCutMergeDialog;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.TimelineType;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

//선택된 타임라인으로 encode.VideoCutMergeDialog 를 여는 핸들러이다.
public class VideoCutHandler {
	
	@Inject IEventBroker eventBroker;
	
	public VideoCutHandler() {

	}
	
	@Execute
	public void execute(Shell shell,@Optional @Named(IServiceConstants.ACTIVE_SELECTION) GalleryItem[] items) {
		if(items==null)
			return;
		
		List<TimelineEntity> timelineList = new ArrayList<TimelineEntity>();
		// Items holding other data are skipped, and the list keeps every selected timeline entry,
		// user type or not, not only the ones canExecute tests.
		for(GalleryItem item : items) {
			if(item.getData() instanceof TimelineEntity) {
				TimelineEntity entity = (TimelineEntity)item.getData();
				timelineList.add(entity);
			}
		}
		// Sorting uses TimelineEntity's own ordering, so the dialog receives entries in that order
		// rather than in selection order.
		Collections.sort(timelineList);
		
		VideoCutMergeDialog dlg = new VideoCutMergeDialog(shell, timelineList);
		dlg.open();
	}

	@CanExecute
	public boolean canExecute(
			@Named(IServiceConstants.ACTIVE_SELECTION) GalleryItem[] items) {
		if(items==null)
			return false;
		
		//시작/종료 시간이 지정된 사용자 타입 항목이 하나라도 있으면 실행할 수 있다.
		for(GalleryItem item : items) {
			if(!(item.getData() instanceof TimelineEntity))
				continue;
			
			TimelineEntity entity = (TimelineEntity)item.getData();
			if(entity.getTimelineType()!=TimelineType.User)
				continue;
			
			// An entry with a start or end of 0 ms or less does not count; for example, start 0
			// with end 5,000 is passed over.
			if(entity.getTimeMs()<=0 || entity.getTimeMsEnd()<=0)
				continue;
			
			return true;
		}
		return false;
	}
}
