/*
 * Marks the selected timeline entries as user entries. execute sets each TimelineEntity item to
 * the User type, rewrites it in the timeline index and posts a refresh event for it. canExecute
 * enables this only when every selected item is a timeline entry not yet of user type.
 */
package com.brametix.timeline.handlers;

import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.TimelineType;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class TimelineAddUserHandler {

	@Inject IEventBroker eventBroker;
	
	public TimelineAddUserHandler() {

	}
	
	@Execute
	public void execute(Shell shell,@Optional @Named(IServiceConstants.ACTIVE_SELECTION) GalleryItem[] items) {
		for(GalleryItem item : items) {
			if(item.getData() instanceof TimelineEntity) {
				TimelineEntity entity = (TimelineEntity)item.getData();
				// A failure on one entry is printed and the loop goes on, so entries changed
				// earlier stay changed.
				try {
					entity.setTimelineType(TimelineType.User);
					TimelineIndexer.getInstance().updateIndex(entity);
					// Posts the changed entity on the same refresh topic the other timeline
					// handlers use.
					eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM",entity);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}//for
	}

	@CanExecute
	public boolean canExecute(
			@Named(IServiceConstants.ACTIVE_SELECTION) GalleryItem[] items) {
		if(items==null)
			return false;
		
		//모두가 타임라인 유저타입이 아니어야 한다.
		boolean checkBool = false;
		// checkBool starts false, so an empty selection disables the command; any item that is not
		// an entry, or is already of user type, ends the loop with false.
		for(GalleryItem item : items) {
			if(!(item.getData() instanceof TimelineEntity)) {
				checkBool = false;
				break;
			}
			TimelineEntity entity = (TimelineEntity)item.getData();
			if(entity.getTimelineType() == TimelineType.User) {
				checkBool = false;
				break;
			}
			checkBool = true;
		}
		return checkBool;
	}

}
