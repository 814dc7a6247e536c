package com.brametix.core.parts;

import com.brametix.model.type.MediaType;

import java.util.List;

import org.eclipse.nebula.widgets.gallery.Gallery;

/**
 * A part that shows entities of type T as gallery items.
 */
public abstract class AbstractGalleryPart<T> {

	protected Gallery gallery;

	protected MediaType mediaType;

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * Removes every group and item; their dispose listeners free their images.
	 */
	public void galleryClear() {
		if(gallery != null && !gallery.isDisposed())
			gallery.clearAll();
	}

	public abstract void refresh();

	protected abstract void receiveSelectedEntity(List<Object> entityList);
}
