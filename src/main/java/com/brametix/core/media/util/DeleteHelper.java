package com.brametix.core.media.util;

import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.javacv.entity.TimelineEntity;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.nebula.widgets.gallery.GalleryItem;

public class DeleteHelper {

	/**
	 * Deletes the timeline entries of the items from the store and tells the galleries.
	 */
	public static void deleteTimeline(GalleryItem[] items, IEventBroker eventBroker) {
		for(GalleryItem item : items) {
			if(item.getData() instanceof TimelineEntity) {
				TimelineEntity entity = (TimelineEntity) item.getData();
				TimelineIndexer.getInstance().deleteTimeline(entity);
				eventBroker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", entity);
			}
		}
	}
}
