/*
 * Deletes the selected timeline gallery items by passing the selection and the event broker to
 * DeleteHelper.deleteTimeline.
 */
package com.brametix.timeline.handlers;

import com.brametix.core.media.util.DeleteHelper;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

/**
 * 타임라인 모델을 삭제한다.
 */
public class TimelineDeleteHandler {

	@Inject IEventBroker eventBroker;
	
	@Execute
	public void execute(Shell shell
			,@Optional @Named(IServiceConstants.ACTIVE_SELECTION) GalleryItem[] items) {
		
		//선택된 타임라인을 제거한다.
		DeleteHelper.deleteTimeline(items,eventBroker);
	}

	@CanExecute
	public boolean canExecute(
			@Named(IServiceConstants.ACTIVE_SELECTION) GalleryItem[] items) {
		// The command is enabled for any non-empty selection, and the items' data types are not
		// checked here; null or an empty array disables it.
		if(items==null)
			return false;
		
		if(items.length<1)
			return false;
		
		return true;
	}
}
