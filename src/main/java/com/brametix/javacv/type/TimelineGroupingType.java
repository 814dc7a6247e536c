/*
 * Ways to group timeline entries. toString returns each constant's display label, and every
 * constant shows the same placeholder image.
 */
package com.brametix.javacv.type;

import com.brametix.resource.AMImages;

import org.eclipse.swt.graphics.Image;

public enum TimelineGroupingType {
	None("그룹 없음"), FileName("파일명"), Folder("폴더"), Extension("확장자"), Codec("코덱");

	private final String label;

	TimelineGroupingType(String label) {
		this.label = label;
	}

	public Image getImage() {
		return AMImages.getPlaceholder();
	}

	@Override
	public String toString() {
		return label;
	}
}
