/*
 * Tests the timeline web part end to end. It opens a movie and selects its folder, first in
 * gallery mode and then in timeline mode. It fetches the HTML that the part's Browser points at
 * over HTTP and checks the heading, a time, the part label and the page for the My Timeline entry.
 * Last, it checks that switching back to gallery mode removes the part.
 */
package com.brametix.timeline.parts;

import static com.brametix.TestSupport.app;
import static com.brametix.TestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.TestSupport;
import com.brametix.core.service.AMPartService;
import com.brametix.core.service.IAMPartService;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.type.DriveStatus;
import com.brametix.model.type.MediaDisplayType;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.browser.Browser;
import org.junit.jupiter.api.Test;

public class TimelineWebPartTest {

	/**
	 * Sends a GET to the Browser's current URL, so it only works once that URL is http. It returns
	 * the server's HTML, not what the Browser rendered.
	 */
	private static String page(Browser browser) throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(browser.getUrl())).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	@Test
	public void timelineModeShowsTheFolderPageAndLeavingItHidesThePart() throws Exception {
		MovieFileEntity movie = TestSupport.openMovie("web.mp4");
		MyFileFolder folder = new MyFileFolder(new File(movie.getDirPath()));
		Browser browser = TestSupport.widget(TimelineWebPart.class, Browser.class);
		app().selectFolder(folder);
		boolean[] delivered = new boolean[1];
		// The async marker runs only after the events queued before it. Together with idle jobs,
		// it means a non-http URL shows that gallery mode really skipped the page, not that the
		// page had not loaded yet.
		app().display.asyncExec(() -> delivered[0] = true);
		waitUntil(() -> delivered[0] && Job.getJobManager().isIdle(), 5000);
		assertFalse(browser.getUrl().startsWith("http"));

		MPart webPart = app().getPart(TimelineWebPart.class);
		app().setDisplayMode(MediaDisplayType.Timeline);
		app().selectFolder(folder);
		waitUntil(() -> browser.getUrl().startsWith("http"), 10000);
		String page = page(browser);
		// The page is passed as the assertion message so a failure prints the HTML.
		assertTrue(page.contains("<h3>web.mp4</h3>") && page.contains("00:00:10"), page);
		assertEquals(folder.getDisplayName(), webPart.getLabel());

		// The URL is already http here, so the wait is for it to change rather than to become
		// http.
		String folderUrl = browser.getUrl();
		app().selectFolder(new MyFileFolder("", "My Timeline", DriveStatus.MyTimeline, false));
		waitUntil(() -> !browser.getUrl().equals(folderUrl), 10000);
		page = page(browser);
		assertTrue(page.contains("영상이 없습니다.") && !page.contains("<h3>"), page);

		// waitUntil polls findItem on the concrete service until it no longer finds the web part,
		// which shows the part was taken down after leaving timeline mode.
		AMPartService partService = (AMPartService) app().context.get(IAMPartService.class);
		app().setDisplayMode(MediaDisplayType.Gallery);
		waitUntil(() -> partService.findItem(webPart) == null, 5000);
	}
}
