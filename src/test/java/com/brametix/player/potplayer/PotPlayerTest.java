/*
 * Tests exporting User timeline entries to PotPlayer bookmark (PBF) files and importing them back,
 * both for one movie from the timeline part and for a whole folder from the My Timeline part. A
 * file is UTF-16LE text with a byte-order mark, a [Bookmark] header and CRLF lines of
 * index=milliseconds*label*. Dialog answers are queued with answer() before each handler runs,
 * because the handlers block on modal dialogs. A folder import error must show the error dialog
 * instead of the completion one, and a missing file reads as null while a header-only file reads
 * as an empty list.
 */
package com.brametix.player.potplayer;

import static com.brametix.TestSupport.answer;
import static com.brametix.TestSupport.app;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.TestSupport;
import com.brametix.core.service.IAMPartService;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.timeline.handlers.ExportPBFHandler;
import com.brametix.timeline.handlers.ImportPBFHandler;
import com.brametix.timeline.parts.MyTimelineGalleryPart;
import com.brametix.timeline.parts.TimelineGalleryPart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.junit.jupiter.api.Test;

public class PotPlayerTest {

	private final TimelineIndexer indexer = TimelineIndexer.getInstance();

	/**
	 * Makes the movie's entry at 10 s a User entry titled "Mid" and returns it.
	 */
	private TimelineEntity markMid(MovieFileEntity movie) {
		// Index 1 is the 10 s entry of the 0, 10 and 20 s timeline that openMovie builds.
		TimelineEntity mid = indexer.getTimelineListByMediaId(movie.getDocId()).get(1);
		mid.setUserType(true);
		mid.setLabel("Mid");
		// Only User entries are exported, so after this the file holds this one bookmark.
		indexer.updateIndex(mid);
		return mid;
	}

	private static String pbf(MovieFileEntity movie) throws Exception {
		return new String(Files.readAllBytes(PotPlayerUtils.getPbfFile(movie).toPath()), StandardCharsets.UTF_16LE);
	}

	@Test
	public void movieBookmarksGoOutAndComeBack() throws Exception {
		MovieFileEntity movie = TestSupport.openMovie("bookmark.mp4");
		TimelineEntity mid = markMid(movie);
		app().context.get(IAMPartService.class).showPart(app().getPart(TimelineGalleryPart.class), null);
		// Export is enabled once the timeline part is showing.
		assertTrue(app().canExecute(ExportPBFHandler.class));
		TestSupport.select(new GalleryItem[] {TestSupport.items(TimelineGalleryPart.class).get(0)});
		// Chooses overwrite in the prompt about an existing bookmark file.
		answer("책갈피 파일(PBF)로 내보내기", "덮어쓰기");
		answer("팟플레이어 책갈피(pbf) 내보내기", "OK");
		app().execute(ExportPBFHandler.class);
		byte[] bytes = Files.readAllBytes(PotPlayerUtils.getPbfFile(movie).toPath());
		// The first two bytes, FF FE, are the UTF-16LE byte-order mark.
		assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xFE}, new byte[] {bytes[0], bytes[1]});
		assertEquals("\uFEFF[Bookmark]\r\n0=10000*Mid*\r\n", pbf(movie));

		// Mid is deleted so that the import has to recreate it from the file.
		indexer.deleteTimeline(mid);
		// Appends bookmark 1 at 20.3 s without a byte-order mark, so the file still starts with a
		// single mark.
		Files.write(PotPlayerUtils.getPbfFile(movie).toPath(), "1=20300*Late*\r\n".getBytes(StandardCharsets.UTF_16LE), StandardOpenOption.APPEND);
		answer("책갈피 파일(PBF)을 타임라인으로 가져오기", "가져오기");
		answer("팟플레이어 책갈피를 타임라인으로 가져오기", "OK");
		app().execute(ImportPBFHandler.class);
		List<TimelineEntity> list = indexer.getTimelineListByMediaId(movie.getDocId());
		// The 20.3 s bookmark adds no fourth entry: the timeline keeps its entries at 0, 10 and 20
		// s.
		assertEquals(List.of(0L, 10000L, 20000L), list.stream().map(TimelineEntity::getTimeMs).toList());
		assertEquals("Mid", list.get(1).getLabel());
		// Both imported bookmarks come back as User entries.
		assertTrue(list.get(1).isUserType() && list.get(2).isUserType());
		// The recreated entry gets a thumbnail.
		assertNotNull(list.get(1).getImageData());
		// The gallery refreshes after the handler returns, so the test waits for it.
		TestSupport.waitUntil(() -> TestSupport.items(TimelineGalleryPart.class).size() == 3, 5000);
	}

	@Test
	public void folderBookmarksKeepExistingFilesWhenAsked() throws Exception {
		MovieFileEntity movie = TestSupport.openMovie("folder.mp4");
		TimelineEntity mid = markMid(movie);
		app().context.get(IAMPartService.class).showPart(app().getPart(MyTimelineGalleryPart.class), null);
		// A list of folders is selected, which sends the export down its per-folder path.
		TestSupport.select(new ArrayList<>(List.of(new MyFileFolder(new File(movie.getDirPath())))));
		answer("책갈피 파일(PBF)로 내보내기", "덮어쓰기");
		answer("타임라인을 팟플레이어 책갈피로 내보내기", "OK");
		app().execute(ExportPBFHandler.class);
		// The folder export writes the same file content as the single-movie export.
		assertEquals("\uFEFF[Bookmark]\r\n0=10000*Mid*\r\n", pbf(movie));

		mid.setLabel("Changed");
		indexer.updateIndex(mid);
		// With export only if the file is missing, the existing file keeps the old label Mid
		// although the entry now says Changed.
		answer("책갈피 파일(PBF)로 내보내기", "존재하지 않을 경우에만 내보내기");
		answer("타임라인을 팟플레이어 책갈피로 내보내기", "OK");
		app().execute(ExportPBFHandler.class);
		assertEquals("\uFEFF[Bookmark]\r\n0=10000*Mid*\r\n", pbf(movie));

		indexer.deleteTimeline(mid);
		answer("책갈피 파일(PBF)을 타임라인으로 가져오기", "가져오기");
		answer("팟플레이어 책갈피를 타임라인으로 가져오기", "OK");
		app().execute(ImportPBFHandler.class);
		// Importing the folder recreates exactly one User entry, labelled Mid.
		assertEquals(List.of("Mid"), indexer.getUserTimelineList(movie.getDocId()).stream().map(TimelineEntity::getLabel).toList());
	}

	@Test
	public void folderImportErrorIsShownInsteadOfCompletion() throws Exception {
		File dir = Files.createTempDirectory(TestSupport.HOME.toPath(), "broken").toFile();
		// The video file holds plain text, and the bookmark file beside it lists one entry at 1 s.
		Files.writeString(new File(dir, "broken.mp4").toPath(), "not a video");
		Files.write(new File(dir, "broken.pbf").toPath(), "\uFEFF[Bookmark]\r\n0=1000*One*\r\n".getBytes(StandardCharsets.UTF_16LE));
		app().selectFolder(new MyFileFolder(dir));
		app().context.get(IAMPartService.class).showPart(app().getPart(MyTimelineGalleryPart.class), null);
		List<String> shown = new ArrayList<>();
		answer("책갈피 파일(PBF)을 타임라인으로 가져오기", "가져오기");
		answer("오류", "OK", shell -> shown.add(shell.getText()));
		// The completion poll is kept so that it can be stopped if its dialog never opens.
		Runnable done = answer("팟플레이어 책갈피를 타임라인으로 가져오기", "OK", shell -> shown.add(shell.getText()));
		app().execute(ImportPBFHandler.class);
		// timerExec(-1) cancels the still pending poll, so it cannot press a dialog that opens in
		// a later test.
		app().display.timerExec(-1, done);
		// Only the error dialog appeared; no completion dialog followed it.
		assertEquals(List.of("오류"), shown);
	}

	@Test
	public void missingAndEmptyBookmarkFilesGiveTheirAnswers() throws Exception {
		File dir = Files.createTempDirectory(TestSupport.HOME.toPath(), "pbf").toFile();
		// A movie whose file and bookmark file do not exist, so readPBF gives null.
		MovieFileEntity movie = new MovieFileEntity("pbf", new File(dir, "none.mp4").getPath(), "Movie", null);
		assertNull(PotPlayerUtils.readPBF(movie));
		// A file holding only the header reads as an empty list, not null.
		Files.write(PotPlayerUtils.getPbfFile(movie).toPath(), "\uFEFF[Bookmark]\r\n".getBytes(StandardCharsets.UTF_16LE));
		assertEquals(List.of(), PotPlayerUtils.readPBF(movie));
	}
}
