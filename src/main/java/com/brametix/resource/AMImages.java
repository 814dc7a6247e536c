package com.brametix.resource;

import com.brametix.ui.GUIHelper;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;

/**
 * The program's images. The art is not part of this module: each image is a blank placeholder,
 * and the minutes badge draws its number on one.
 */
public enum AMImages {
	StarYellow_High, Page_Prev, Page_Next;

	private static Image placeholder;
	private static final Map<Integer, Image> minImages = new HashMap<>();

	public Image getImage() {
		return getPlaceholder();
	}

	public static synchronized Image getPlaceholder() {
		if(placeholder == null) {
			placeholder = new Image(GUIHelper.getDisplay(), 16, 16);
		}
		return placeholder;
	}

	public static synchronized Image getMinImage(int minutes) {
		return minImages.computeIfAbsent(minutes, m -> {
			Image image = new Image(GUIHelper.getDisplay(), 34, 16);
			GC gc = new GC(image);
			gc.setForeground(GUIHelper.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			gc.drawText(m + "m", 2, 1, true);
			gc.dispose();
			return image;
		});
	}
}
