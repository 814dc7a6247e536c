/*
 * Updates one thumbnail that is already in the gallery when a refresh event arrives for a timeline
 * entity. It scans the gallery's two levels, group items and then their child items, and finds the
 * first child whose data equals the event's entity. It then rewrites that item's caption and
 * overlay images and redraws only that item. Subclasses build the gallery and store a
 * TimelineEntity as each child item's data.
 */
package com.brametix.timeline.parts;

import com.brametix.core.parts.AbstractGalleryPart;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.TimelineType;
import com.brametix.resource.AMImages;

import jakarta.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.graphics.Image;

public abstract class AbstractTimelineGalleryPart extends AbstractGalleryPart<TimelineEntity>{

	/**
	 * Assumes every child item carries a TimelineEntity as its data. Stops at the first equal
	 * item, so a duplicate of the same entity further on is not updated.
	 */
	private void itemRefresh(TimelineEntity entity) {
		GalleryItem[] gitems;
		for(GalleryItem g : gallery.getItems()) {
			gitems = g.getItems();
			for(GalleryItem item : gitems) {
				if(!item.isDisposed()) {
					TimelineEntity ei = (TimelineEntity)item.getData();
					if(ei.equals(entity)) {
						item.setText(entity.getDisplayName());
						// The top-left overlay is always rewritten, and non-user types get an
						// empty array, so a star set earlier is cleared when the type changes.
						if(entity.getTimelineType() == TimelineType.User) {
							item.setData( "org.eclipse.nebula.widget.gallery.topLeftOverlay", new Image[]{AMImages.StarYellow_High.getImage()});	
						}else {
							item.setData( "org.eclipse.nebula.widget.gallery.topLeftOverlay", new Image[0]);
						}

						// A duration of zero or less leaves any earlier bottom-right overlay in
						// place.
						if(entity.getDurationMin() > 0) {
							item.setData( "org.eclipse.nebula.widget.gallery.bottomRightOverlay", AMImages.getMinImage(entity.getDurationMin()));	
						}
						gallery.redraw(item);
						return;
					}
				}
			}	
		}	
	}

	@Inject
	@Optional
	public void refreshGalleryItem(@UIEventTopic("TOPIC_BRAMETIX/REFRESH_ENTITYITEM") TimelineEntity entity) {
		itemRefresh(entity);
	}

}
