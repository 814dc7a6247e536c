/*
 * Builds real gallery items whose data is a TimelineEntity or some other object, and passes arrays
 * of them straight to each handler's canExecute. All items hang off one group of a multi-select
 * gallery on a shell that is never opened, and that shell is disposed once after both tests.
 */
package com.brametix.timeline.handlers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.TestSupport;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.TimelineType;

import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The enabling rules of the handlers that act on gallery selections.
 */
public class SelectionRulesTest {

	/**
	 * Static, so both tests share one shell and group. Items from item() pile up in the group
	 * until close() disposes the shell and every widget under it.
	 */
	private static final Shell shell = new Shell(TestSupport.app().display);
	private static final GalleryItem group = new GalleryItem(new Gallery(shell, SWT.MULTI), SWT.NONE);

	private static GalleryItem item(Object data) {
		GalleryItem item = new GalleryItem(group, SWT.NONE);
		item.setData(data);
		return item;
	}

	private static GalleryItem entry(TimelineType type, long start, long end) {
		return item(new TimelineEntity("doc", start, end, type));
	}

	@AfterAll
	public static void close() {
		shell.dispose();
	}

	@Test
	public void markAndUnmarkNeedEveryItemOfTheOtherType() {
		// Both entries span 0 to 1000, so the two differ only in type.
		GalleryItem auto = entry(TimelineType.Auto, 0, 1000), user = entry(TimelineType.User, 0, 1000);
		TimelineAddUserHandler add = new TimelineAddUserHandler();
		TimelineDelUserHandler del = new TimelineDelUserHandler();
		assertTrue(add.canExecute(new GalleryItem[] {auto}));
		// One item of the wrong type, or one whose data is not a TimelineEntity, disables the
		// handler; an empty or null selection disables it too.
		assertFalse(add.canExecute(new GalleryItem[] {auto, user}));
		assertFalse(add.canExecute(new GalleryItem[] {auto, item("other")}));
		assertFalse(add.canExecute(new GalleryItem[0]));
		assertTrue(del.canExecute(new GalleryItem[] {user}));
		assertFalse(del.canExecute(new GalleryItem[] {user, auto}));
		assertFalse(del.canExecute(null));
	}

	@Test
	public void cutNeedsAUserSpanAndTitleOneEntry() {
		VideoCutHandler cut = new VideoCutHandler();
		// Order and spans decide: an Auto then User pair over 1000 to 2000 enables cut. A User
		// entry from 0 to 2000 followed by an Auto entry from 1000 to 2000 does not. A lone User
		// entry whose end, 0, lies before its start, 1000, does not either.
		assertTrue(cut.canExecute(new GalleryItem[] {entry(TimelineType.Auto, 1000, 2000), entry(TimelineType.User, 1000, 2000)}));
		assertFalse(cut.canExecute(new GalleryItem[] {entry(TimelineType.User, 0, 2000), entry(TimelineType.Auto, 1000, 2000)}));
		assertFalse(cut.canExecute(new GalleryItem[] {entry(TimelineType.User, 1000, 0)}));

		TimelineTitleHandler title = new TimelineTitleHandler();
		// A zero-length 0 to 0 entry still enables title, while two entries or non-entity data do
		// not.
		assertTrue(title.canExecute(new GalleryItem[] {entry(TimelineType.Auto, 0, 0)}));
		assertFalse(title.canExecute(new GalleryItem[] {entry(TimelineType.Auto, 0, 0), entry(TimelineType.Auto, 0, 0)}));
		assertFalse(title.canExecute(new GalleryItem[] {item("other")}));
		assertFalse(new TimelineDeleteHandler().canExecute(new GalleryItem[0]));
	}
}
