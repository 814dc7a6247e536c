/*
 * Lets the user retitle one selected timeline entry. execute opens a title dialog for it and, on
 * OK, sets the entity's label, updates the timeline index and posts a refresh event for the item.
 * canExecute enables the command only for a selection of exactly one TimelineEntity item.
 */
package com.brametix.timeline.handlers;

import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.timeline.dialog.TimeLineTitleDialog;
import com.brametix.ui.AMDialog;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class TimelineTitleHandler {

	@Inject IEventBroker eventBroker;
	
	public TimelineTitleHandler() {

	}
	
	@Execute
	public void execute(Shell shell,@Optional @Named(IServiceConstants.ACTIVE_SELECTION) GalleryItem[] items) {
		// execute repeats canExecute's checks because the selection is injected as optional and
		// can be null.
		if(items==null)
			return;
		
		if(items.length!=1)
			return;
		
		GalleryItem item = items[0];
		if(item.getData() instanceof TimelineEntity) {
			TimelineEntity entity = (TimelineEntity)item.getData();
			TimeLineTitleDialog dlg = new TimeLineTitleDialog(shell,entity);
			// Cancelling the dialog leaves both the entity and the index untouched.
			if(dlg.open()==Window.OK) {
				String title = dlg.getTitle();
				
				//1 엔터티 수정하고 
				entity.setLabel(title);

				//2 색인도 수정한다.
				try {
					// If the index update throws, the error is shown, the entity keeps the new label
					// and the refresh below is still posted.
					TimelineIndexer.getInstance().updateIndex(entity);
				} catch (Exception e) {
					e.printStackTrace();
					AMDialog.showException(e);
				}
				
				//3 UI를 수정한다.
				eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM",entity);
			}
		}
	}

	@CanExecute
	public boolean canExecute(
			@Named(IServiceConstants.ACTIVE_SELECTION) GalleryItem[] items) {
		if(items==null)
			return false;
		
		if(items.length!=1)
			return false;
		
		boolean checkBool = false;
		// With exactly one item the loop runs once, so the result is simply whether that item
		// holds a TimelineEntity.
		for(GalleryItem item : items) {
			if(item.getData() instanceof TimelineEntity) {
				checkBool = true;
			} else {
				checkBool = false;
				break;
			}
		}
		return checkBool;
	}
	
}
