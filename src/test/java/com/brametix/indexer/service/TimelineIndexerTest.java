/*
 * Tests the timeline indexer inside the running program. Rebuilding a movie's timeline must keep
 * its User entries, and clean-up started from the My Timeline chip or from the manage dialog must
 * drop the timelines of files deleted from disk. User entries are counted and paged by media type,
 * and the part's main method prints the movie count without adding a file twice. Each test opens
 * its own generated 25 s video in the shared window, so data from earlier tests remains in the
 * database and checks are made per media id.
 */
package com.brametix.indexer.service;

import static com.brametix.TestSupport.answer;
import static com.brametix.TestSupport.app;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.TestSupport;
import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.TimelineType;
import com.brametix.model.type.DriveStatus;
import com.brametix.timeline.handlers.TimelineManageHandler;
import com.brametix.timeline.parts.MyTimelineGalleryPart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.nebula.widgets.chips.Chips;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class TimelineIndexerTest {

	/**
	 * The indexer is a single shared instance, so entries written here are seen by every other
	 * test.
	 */
	private final TimelineIndexer indexer = TimelineIndexer.getInstance();

	@BeforeAll
	public static void start() {
		// Opens the shared program window before any test runs; later app() calls reuse it.
		app();
	}

	@Test
	public void forcedRebuildKeepsUserEntries() throws Exception {
		MovieFileEntity movie = TestSupport.openMovie("rebuild.mp4");
		// A User entry from 12 s to 14 s of the 25 s video, labelled so the rebuild can be checked
		// to keep it.
		TimelineEntity user = new TimelineEntity(movie.getDocId(), 12000, 14000, TimelineType.User);
		user.setLabel("mine");
		indexer.updateIndex(user);

		// Forced rebuild at 20 s intervals: Auto entries start at 0 s and 20 s, and the User entry
		// sits between them in time order.
		List<TimelineEntity> list = indexer.createTimeline(new NullProgressMonitor(), movie, 20, true);
		assertEquals(List.of(0L, 12000L, 20000L), list.stream().map(TimelineEntity::getTimeMs).toList());
		assertEquals("mine", list.get(1).getLabel());
		// Auto entries end at the next Auto start or at the video's end (0 to 20 s, 20 to 25 s),
		// while the User entry keeps its own end.
		assertEquals(List.of(20000L, 14000L, 25000L), list.stream().map(TimelineEntity::getTimeMsEnd).toList());
		// Without force the stored timeline comes back unchanged, even though a 5 s interval is
		// asked for.
		assertEquals(list, indexer.createTimeline(new NullProgressMonitor(), movie, 5, false));
	}

	@Test
	public void syncChipRemovesTimelinesOfDeletedFiles() throws Exception {
		MovieFileEntity kept = TestSupport.openMovie("kept.mp4");
		MovieFileEntity gone = TestSupport.openMovie("gone.mp4");
		// Only the file is removed; its movie record and timeline stay in the database until the
		// clean-up runs.
		assertTrue(new File(gone.getFilePath()).delete());

		app().selectFolder(new MyFileFolder("", "My Timeline", DriveStatus.MyTimeline, false));
		app().context.get(IAMPartService.class).showPart(app().getPart(MyTimelineGalleryPart.class), null);
		// A left-button release at (5, 5), which the test expects to land on the chip that starts
		// the clean-up.
		Event click = new Event();
		click.x = 5;
		click.y = 5;
		click.button = 1;
		// Both answers are queued before the click, because the confirm and completion dialogs are
		// modal.
		answer("확인", "OK");
		answer("완료", "OK");
		TestSupport.widget(MyTimelineGalleryPart.class, Chips.class).notifyListeners(SWT.MouseUp, click);
		// The clean-up may finish after the click returns, so the test waits for the deleted
		// file's entries to go.
		TestSupport.waitUntil(() -> indexer.getTimelineListByMediaId(gone.getDocId()).isEmpty(), 10000);
		// The kept movie still has its three entries at 0, 10 and 20 s.
		assertEquals(3, indexer.getTimelineListByMediaId(kept.getDocId()).size());
	}

	@Test
	public void manageDialogAsksAgainForOldIdsAndRemovesTimelinesOfDeletedFiles() throws Exception {
		MovieFileEntity gone = TestSupport.openMovie("managed.mp4");
		assertTrue(new File(gone.getFilePath()).delete());
		// A record with an id unlike the generated ones, so the manage dialog is expected to ask a
		// second, warning confirmation.
		AMDB.getMovieFileDB().insertMovieFile(new MovieFileEntity("old-id", "/old/movie.avi", "Movie", null));
		answer("타임라인 관리", "타임라인 동기화 및 최적화 하기");
		answer("확인", "OK");
		boolean[] askedAgain = new boolean[1];
		answer("주의-확인 필요", "OK", shell -> askedAgain[0] = true);
		// Closing the manage dialog from inside the completion answer is what lets execute()
		// return.
		answer("완료", "OK", shell -> answer("타임라인 관리", "닫기"));
		app().execute(TimelineManageHandler.class);
		assertTrue(askedAgain[0]);
		assertTrue(indexer.getTimelineListByMediaId(gone.getDocId()).isEmpty());
	}

	@Test
	public void userEntriesPageByMediaType() {
		// Two TV movies, each with one User entry at 1 s and one Auto entry at 0 s.
		for(int i = 0; i < 2; i++) {
			MovieFileEntity movie = new MovieFileEntity("tv" + i, "/tv/show" + i + ".mkv", "TV", "h264");
			AMDB.getMovieFileDB().insertMovieFile(movie);
			indexer.updateIndex(new TimelineEntity(movie.getDocId(), 1000, 2000, TimelineType.User));
			indexer.updateIndex(new TimelineEntity(movie.getDocId(), 0, 1000, TimelineType.Auto));
		}
		// A third User entry for tv0, at 5 s with an end of 0.
		indexer.updateIndex(new TimelineEntity("tv0", 5000, 0, TimelineType.User));

		// Only User entries count: 2 + 1 = 3 for TV, while the Auto entries and other media types
		// are left out.
		assertEquals(3, indexer.getUserTimelineTotalNo("TV"));
		assertEquals(0, indexer.getUserTimelineTotalNo("Adult"));
		// Page 1 of size 2 holds both tv0 entries in time order (1 s, then 5 s); the tv1 entry
		// falls to page 2.
		List<TimelineEntity> first = indexer.getUserTimelineList("TV", 1, 2);
		assertEquals(List.of("show0.mkv", "show0.mkv"), first.stream().map(TimelineEntity::getFileName).toList());
		assertEquals(List.of(1000L, 5000L), first.stream().map(TimelineEntity::getTimeMs).toList());
		List<TimelineEntity> second = indexer.getUserTimelineList("TV", 2, 2);
		assertEquals(1, second.size());
		// The paged entry carries the codec info of its movie record.
		assertEquals("h264", second.get(0).getCodecInfo());
	}

	@Test
	public void mainPrintsTheNumberOfMoviesAndSyncAddsAFileOnce() throws Exception {
		TestSupport.openMovie("once.mp4");
		MovieFileEntity movie = TestSupport.openMovie("count.mp4");
		// Selecting the second movie's folder again sets up the sync that main runs.
		app().selectFolder(new MyFileFolder(new File(movie.getDirPath())));
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Output is captured with autoflush, and the finally block restores System.out even if
		// main throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			MyTimelineGalleryPart.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		int count = AMDB.getMovieFileDB().getAllMovieUUIDBasicInfo().size();
		// main prints "start" and then the number of movie records.
		assertEquals("start\n" + count + "\n", buffer.toString());
		// The sync left the folder with one record for the file, not a duplicate.
		assertEquals(1, AMDB.getMovieFileDB().getMovieFileByDirPath(movie.getDirPath(), true, true).getList().size());
	}
}
