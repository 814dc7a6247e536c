/*
 * Drives the running program through its parts, handlers and dialogs. It covers showing a movie's
 * timeline, the auto-create switch, renaming and deleting entries, command enablement, adding
 * entries in time order, and marking entries and grouping them by file in My Timeline. It also
 * covers playing on double-click, rebuilding at a new interval, and the licence limits on make and
 * batch create. Each test opens its own generated video in the shared window, and tests that
 * change settings or add data restore them in finally blocks so later tests see the defaults.
 */
package com.brametix.timeline.app;

import static com.brametix.TestSupport.answer;
import static com.brametix.TestSupport.app;
import static com.brametix.TestSupport.items;
import static com.brametix.TestSupport.openMovie;
import static com.brametix.TestSupport.select;
import static com.brametix.TestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.TestSupport;
import com.brametix.conf.ConfigManager;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.TimelineType;
import com.brametix.model.type.DriveStatus;
import com.brametix.timeline.handlers.AllTimelineCreateHandler;
import com.brametix.timeline.handlers.TimelineAddUserHandler;
import com.brametix.timeline.handlers.TimelineDeleteHandler;
import com.brametix.timeline.handlers.TimelineMakeHandler;
import com.brametix.timeline.handlers.TimelineTitleHandler;
import com.brametix.timeline.parts.MyTimelineGalleryPart;
import com.brametix.timeline.parts.TimelineGalleryPart;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

public class TimelineAppTest {

	/**
	 * Collects the labels the gallery shows, in item order.
	 */
	private static List<String> texts(List<GalleryItem> items) {
		List<String> texts = new ArrayList<>();
		for(GalleryItem item : items)
			texts.add(item.getText());
		return texts;
	}

	@Test
	public void selectedMovieShowsItsTimeline() throws Exception {
		MovieFileEntity movie = openMovie("show.mp4");
		// Labels are the entry start times as hh:mm:ss, 10 s apart for the 25 s video.
		assertEquals(List.of("00:00:00", "00:00:10", "00:00:20"), texts(items(TimelineGalleryPart.class)));
		assertEquals(3, TimelineIndexer.getInstance().getTimelineListByMediaId(movie.getDocId()).size());
	}

	@Test
	public void autoCreateSwitchOffLeavesNewMovieEmpty() throws Exception {
		// The test expects the first switch button in the window to be the auto-create switch.
		SwitchButton switchButton = TestSupport.find(app().shell, SwitchButton.class, null);
		Event click = new Event();
		click.x = 5;
		click.y = 5;
		click.button = 1;
		// A simulated left-button release toggles the switch.
		switchButton.notifyListeners(SWT.MouseUp, click);
		try {
			assertFalse(ConfigManager.instance().timelineConfig().autoCreate);
			File dir = Files.createTempDirectory(TestSupport.HOME.toPath(), "off").toFile();
			TestSupport.makeVideo(dir, "off.mp4", 5);
			app().selectFolder(new MyFileFolder(dir));
			MovieFileEntity movie = AMDB.getMovieFileDB().getMovieFileByDirPath(dir.getPath(), true, true).getList().get(0);
			app().selectFile(movie);
			TimelineGalleryPart part = (TimelineGalleryPart) app().getPart(TimelineGalleryPart.class).getObject();
			// Waits until the part shows this movie and no job is running, so an empty gallery
			// means nothing was generated, not that generation is still pending.
			waitUntil(() -> part.getMovieFileEntity() == movie && Job.getJobManager().isIdle(), 5000);
			assertTrue(items(TimelineGalleryPart.class).isEmpty());
			assertTrue(TimelineIndexer.getInstance().getTimelineListByMediaId(movie.getDocId()).isEmpty());
		} finally {
			// A second click turns the switch back on for later tests, even when an assertion
			// above failed.
			switchButton.notifyListeners(SWT.MouseUp, click);
		}
		assertTrue(ConfigManager.instance().timelineConfig().autoCreate);
	}

	@Test
	public void titleAndDeleteThroughHandlers() throws Exception {
		MovieFileEntity movie = openMovie("edit.mp4");
		GalleryItem second = items(TimelineGalleryPart.class).get(1);
		select(new GalleryItem[] {second});
		// The title is entered with spaces around it; the stored label is checked below to be
		// trimmed.
		answer("타임라인 타이틀 입력(수정)", "수정", shell -> TestSupport.find(shell, Text.class, null).setText("  Intro  "));
		app().execute(TimelineTitleHandler.class);
		// The gallery label changes after the handler returns.
		waitUntil(() -> "Intro".equals(second.getText()), 5000);
		assertEquals("Intro", TimelineIndexer.getInstance().getTimelineListByMediaId(movie.getDocId()).get(1).getLabel());

		select(new GalleryItem[] {second});
		// No confirmation answer is queued: the delete goes ahead without a dialog.
		app().execute(TimelineDeleteHandler.class);
		waitUntil(() -> items(TimelineGalleryPart.class).size() == 2, 5000);
		// The 10 s entry is gone, leaving the entries at 0 s and 20 s.
		assertEquals(List.of("00:00:00", "00:00:20"), texts(items(TimelineGalleryPart.class)));
		assertEquals(2, TimelineIndexer.getInstance().getTimelineListByMediaId(movie.getDocId()).size());
	}

	@Test
	public void galleryCommandsNeedGalleryItemsAndMakeIsAlwaysEnabled() {
		// With nothing selected, the title command is disabled and delete does nothing harmful,
		// but make stays enabled.
		select(null);
		assertFalse(app().canExecute(TimelineTitleHandler.class));
		app().execute(TimelineDeleteHandler.class);
		assertTrue(app().canExecute(TimelineMakeHandler.class));
	}

	@Test
	public void addedEntryShowsInTimeOrder() throws Exception {
		MovieFileEntity movie = openMovie("add.mp4");
		// A User entry at 15 s that reuses the first thumbnail, because the posted entry has to
		// carry image data.
		TimelineEntity added = new TimelineEntity(movie.getDocId(), 15000, 0, TimelineType.User);
		added.setImageData(((TimelineEntity) items(TimelineGalleryPart.class).get(0).getData()).getImageData());
		// Posting on this topic adds the entry to the open gallery.
		app().eventBroker.post("TOPIC_BRAMETIX/TIMELINE_ADD", added);
		waitUntil(() -> items(TimelineGalleryPart.class).size() == 4, 5000);
		// The new entry is placed between 10 s and 20 s rather than at the end.
		assertEquals(List.of("00:00:00", "00:00:10", "00:00:15", "00:00:20"), texts(items(TimelineGalleryPart.class)));
	}

	@Test
	public void markedEntriesGetStarAndListInMyTimelineByFile() throws Exception {
		openMovie("mark.mp4");
		GalleryItem first = items(TimelineGalleryPart.class).get(0);
		select(new GalleryItem[] {first});
		assertTrue(app().canExecute(TimelineAddUserHandler.class));
		app().execute(TimelineAddUserHandler.class);
		// Marking puts one overlay image at the item's top-left corner.
		waitUntil(() -> first.getData("org.eclipse.nebula.widget.gallery.topLeftOverlay") instanceof org.eclipse.swt.graphics.Image[] images && images.length == 1, 5000);

		app().selectFolder(new MyFileFolder("", "My Timeline", DriveStatus.MyTimeline, false));
		TableCombo grouping = TestSupport.widget(MyTimelineGalleryPart.class, TableCombo.class);
		// Table.select sends no selection event, so the event is fired by hand to switch the
		// grouping to option 1.
		grouping.getTable().select(1);
		grouping.getTable().notifyListeners(SWT.Selection, new Event());
		Gallery gallery = TestSupport.widget(MyTimelineGalleryPart.class, Gallery.class);
		// Groups are titled by file name, and they fill in after a refresh.
		waitUntil(() -> List.of(gallery.getItems()).stream().anyMatch(group -> "mark.mp4".equals(group.getText())), 10000);
		GalleryItem group = List.of(gallery.getItems()).stream().filter(g -> "mark.mp4".equals(g.getText())).findFirst().get();
		assertEquals(List.of("00:00:00"), texts(List.of(group.getItems())));

		select(new GalleryItem[] {first});
		app().execute(TimelineDeleteHandler.class);
		// Deleting the marked entry removes it from the My Timeline group and from the timeline
		// gallery.
		waitUntil(() -> group.getItems().length == 0 && items(TimelineGalleryPart.class).size() == 2, 5000);
	}

	@Test
	public void doubleClickPlaysTheMovieAtTheEntry() throws Exception {
		MovieFileEntity movie = openMovie("play.mp4");
		Event click = new Event();
		click.x = 20;
		click.y = 20;
		click.button = 1;
		// A double-click at (20, 20), which falls on the first item.
		click.count = 2;
		TestSupport.widget(TimelineGalleryPart.class, Gallery.class).notifyListeners(SWT.MouseDown, click);
		// The configured player path is expected to log the command line it receives to this file
		// in the home folder.
		File log = new File(TestSupport.HOME, "potplayer.log");
		waitUntil(() -> log.exists() && log.length() > 0, 5000);
		// The first entry plays from 00:00:00.
		assertTrue(Files.readString(log.toPath()).contains(movie.getFilePath() + " /seek=00:00:00"));
	}

	@Test
	public void makeHandlerRebuildsAtTheIntervalUnlessTheLicenceLimitIsReached() throws Exception {
		MovieFileEntity movie = openMovie("make.mp4");
		// An interval of 15 s gives entries at 0 s and 15 s for the 25 s video, so two items; the
		// interval is also saved.
		answer("타임라인을 구성하기 위한 간격 지정", "OK", shell -> TestSupport.find(shell, Text.class, null).setText("15"));
		app().execute(TimelineMakeHandler.class);
		waitUntil(() -> items(TimelineGalleryPart.class).size() == 2, 20000);
		assertEquals(15, ConfigManager.instance().timelineConfig().genSec);

		boolean[] warned = new boolean[2];
		// Non-numeric input shows an error and leaves the saved interval at 15.
		answer("타임라인을 구성하기 위한 간격 지정", "OK", shell -> TestSupport.find(shell, Text.class, null).setText("abc"));
		answer("오류", "OK", shell -> warned[0] = true);
		app().execute(TimelineMakeHandler.class);
		assertTrue(warned[0]);
		assertEquals(15, ConfigManager.instance().timelineConfig().genSec);

		List<TimelineEntity> others = new ArrayList<>();
		// Twenty-one Auto entries for other media ids, which the test expects to push the stored
		// timelines past the licence limit.
		for(int i = 0; i < 21; i++)
			others.add(new TimelineEntity("other" + i, 0, 0, TimelineType.Auto));
		TimelineIndexer.getInstance().updateIndex(others);
		try {
			answer("타임라인을 구성하기 위한 간격 지정", "OK", shell -> TestSupport.find(shell, Text.class, null).setText("10"));
			answer("오류", "OK", shell -> warned[1] = true);
			app().execute(TimelineMakeHandler.class);
			waitUntil(() -> Job.getJobManager().isIdle(), 20000);
			assertTrue(warned[1]);
			// The rebuild at 10 s was refused, so the movie keeps the two entries of the 15 s
			// build.
			assertEquals(2, TimelineIndexer.getInstance().getTimelineListByMediaId(movie.getDocId()).size());
		} finally {
			// Removes the extra entries and restores the 10 s interval set in the test properties.
			others.forEach(TimelineIndexer.getInstance()::deleteTimeline);
			ConfigManager.instance().timelineConfig().genSec = 10;
		}
	}

	@Test
	public void batchCreateIsStoppedByTheLicenceCheck() throws Exception {
		File dir = Files.createTempDirectory(TestSupport.HOME.toPath(), "batch").toFile();
		TestSupport.makeVideo(dir, "batch.mp4", 5);
		MyFileFolder folder = new MyFileFolder(dir);
		app().selectFolder(folder);
		// Batch create is enabled once a folder is selected.
		assertTrue(app().canExecute(AllTimelineCreateHandler.class));
		boolean[] limited = new boolean[1];
		answer("기능 제한", "OK", shell -> limited[0] = true);
		// Were the check passed, the create dialog would wait for an answer: it is closed then.
		Runnable closeCreateDialog = () -> {
			for(Shell shell : app().display.getShells()) {
				if("타임라인 생성".equals(shell.getText()))
					shell.close();
			}
		};
		// The close runs after 5 s only if a create dialog is still open; the finally block
		// cancels the timer either way.
		app().display.timerExec(5000, closeCreateDialog);
		try {
			app().execute(AllTimelineCreateHandler.class);
		} finally {
			app().display.timerExec(-1, closeCreateDialog);
		}
		assertTrue(limited[0]);
		MovieFileEntity movie = AMDB.getMovieFileDB().getMovieFileByDirPath(dir.getPath(), true, true).getList().get(0);
		// No timeline was created for the folder's video.
		assertTrue(TimelineIndexer.getInstance().getTimelineListByMediaId(movie.getDocId()).isEmpty());
	}
}
