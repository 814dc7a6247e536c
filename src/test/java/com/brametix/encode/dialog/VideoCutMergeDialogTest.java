/*
 * Checks end to end that marking two timeline entries as User spans and running the cut command
 * writes one joined video of about their total length.
 */
package com.brametix.encode.dialog;

import static com.brametix.TestSupport.app;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.TestSupport;
import com.brametix.entity.MovieFileEntity;
import com.brametix.timeline.handlers.TimelineAddUserHandler;
import com.brametix.timeline.handlers.VideoCutHandler;
import com.brametix.timeline.parts.TimelineGalleryPart;

import java.io.File;
import java.util.List;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.junit.jupiter.api.Test;

public class VideoCutMergeDialogTest {

	@Test
	public void selectedUserSpansAreCutAndJoined() throws Exception {
		MovieFileEntity movie = TestSupport.openMovie("cut.mp4");
		List<GalleryItem> items = TestSupport.items(TimelineGalleryPart.class);
		// 10..20 s and 20..25 s become User spans.
		TestSupport.select(new GalleryItem[] {items.get(2), items.get(1)});
		app().execute(TimelineAddUserHandler.class);
		// Answers are queued before the handler runs, because its dialogs are modal and block the
		// call.
		TestSupport.answer("영상 자르기/합치기", "실행");
		TestSupport.answer("완료", "OK");
		app().execute(VideoCutHandler.class);

		// The test expects the output beside the source, named with _cut before the extension.
		File out = new File(movie.getDirPath(), "cut_cut.mp4");
		assertTrue(out.isFile(), "output not written");
		try(FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(out)) {
			grabber.start();
			// The grabber reports length in microseconds; the 10 s and 5 s spans add up to 15 s,
			// with one second of slack.
			assertEquals(15.0, grabber.getLengthInTime() / 1e6, 1.0);
		}
	}
}
