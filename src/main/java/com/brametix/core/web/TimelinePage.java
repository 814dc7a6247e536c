/*
 * Serves the /timeline HTML page. It reads the id query parameter and looks the entity up in
 * WebBridge. It then lists either every movie under a folder, sub-folders included, or the single
 * movie, each followed by its stored timeline entries with JPEG thumbnails inlined as base64 data
 * URLs. Display names pass through escape before entering the markup. The body is built in full
 * first so its byte length can go into the response headers.
 */
package com.brametix.core.web;

import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.javacv.entity.TimelineEntity;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * The timeline view: the movies of the folder behind the id, each with its timeline thumbnails.
 */
class TimelinePage implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		AMEntity entity = null;
		// A missing query gives no parameters, and an unknown id leaves entity null, which yields
		// an empty title and the no-movies message; a non-numeric id makes parseLong throw.
		for(String param : query == null ? new String[0] : query.split("&")) {
			if(param.startsWith("id="))
				entity = WebBridge.getParamEntity(Long.parseLong(param.substring(3)));
		}
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>");
		html.append(entity == null ? "" : escape(entity.getDisplayName())).append("</title><style>")
				.append("body{background:#111;color:#eee;font-family:sans-serif}figure{display:inline-block;margin:4px}img{width:180px}</style></head><body>");
		List<MovieFileEntity> movies = List.of();
		if(entity instanceof MyFileFolder)
			movies = AMDB.getMovieFileDB().getMovieFileByDirPath(((MyFileFolder) entity).getPath(), true, true).getList();
		else if(entity instanceof MovieFileEntity)
			movies = List.of((MovieFileEntity) entity);
		for(MovieFileEntity movie : movies) {
			html.append("<h3>").append(escape(movie.getFileName())).append("</h3>");
			List<TimelineEntity> list = TimelineIndexer.getInstance().getTimelineListByMediaId(movie.getDocId());
			if(list.isEmpty())
				html.append("<p>타임라인이 없습니다.</p>");
			for(TimelineEntity timeline : list) {
				html.append("<figure>");
				if(timeline.getImageData() != null)
					html.append("<img src=\"data:image/jpeg;base64,").append(Base64.getEncoder().encodeToString(timeline.getImageData())).append("\">");
				html.append("<figcaption>").append(escape(timeline.getDisplayName())).append("</figcaption></figure>");
			}
		}
		if(movies.isEmpty())
			html.append("<p>영상이 없습니다.</p>");
		// The length is counted in UTF-8 bytes, not characters, because the Korean messages take
		// several bytes per character.
		byte[] body = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try(OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * The ampersand goes first; replacing it after the others would turn &lt; into &amp;lt;.
	 */
	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
