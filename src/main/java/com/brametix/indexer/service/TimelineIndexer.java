package com.brametix.indexer.service;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.service.JavaCVService;
import com.brametix.javacv.type.TimelineType;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The timeline store: the entries of each movie, with their thumbnails, in the program's database.
 */
public class TimelineIndexer {

	private static final TimelineIndexer instance = new TimelineIndexer();

	private static final String SELECT = "SELECT T.ID, T.DOC_ID, T.TIME_MS, T.TIME_MS_END, T.LABEL, T.TIMELINE_TYPE, T.IMAGE_DATA, "
			+ "M.DOC_ID, M.FILE_PATH, M.MEDIA_TYPE, M.VIDEO_CODEC FROM TIMELINE T LEFT JOIN MOVIE_FILE M ON M.DOC_ID = T.DOC_ID ";

	private static final AMDB.RowMapper<TimelineEntity> MAPPER = rs -> {
		TimelineEntity entity = new TimelineEntity(rs.getString(1), rs.getString(2), rs.getLong(3), rs.getLong(4),
				rs.getString(5), TimelineType.valueOf(rs.getString(6)), rs.getBytes(7));
		if(rs.getString(8) != null)
			entity.setMovie(new MovieFileEntity(rs.getString(8), rs.getString(9), rs.getString(10), rs.getString(11)));
		return entity;
	};

	public static TimelineIndexer getInstance() {
		return instance;
	}

	public List<TimelineEntity> getTimelineListByMediaId(String docId) {
		return AMDB.query(SELECT + "WHERE T.DOC_ID = ? ORDER BY T.TIME_MS", MAPPER, docId);
	}

	public List<TimelineEntity> getUserTimelineList(String docId) {
		return AMDB.query(SELECT + "WHERE T.DOC_ID = ? AND T.TIMELINE_TYPE = ? ORDER BY T.TIME_MS", MAPPER, docId, TimelineType.User.name());
	}

	/**
	 * One page (from 1) of the User entries of the media type's movies, in file and time order.
	 */
	public List<TimelineEntity> getUserTimelineList(String mediaTypeName, int pageNo, int pageSize) {
		return AMDB.query(SELECT + "WHERE T.TIMELINE_TYPE = ? AND M.MEDIA_TYPE = ? ORDER BY M.FILE_PATH, T.TIME_MS LIMIT ? OFFSET ?",
				MAPPER, TimelineType.User.name(), mediaTypeName, pageSize, (long) (pageNo - 1) * pageSize);
	}

	public int getUserTimelineTotalNo(String mediaTypeName) {
		return AMDB.query("SELECT COUNT(*) FROM TIMELINE T JOIN MOVIE_FILE M ON M.DOC_ID = T.DOC_ID WHERE T.TIMELINE_TYPE = ? AND M.MEDIA_TYPE = ?",
				rs -> rs.getInt(1), TimelineType.User.name(), mediaTypeName).get(0);
	}

	/**
	 * The number of movies that have a timeline.
	 */
	public long getTimelineTotalCount() {
		return AMDB.query("SELECT COUNT(DISTINCT DOC_ID) FROM TIMELINE", rs -> rs.getLong(1)).get(0);
	}

	/**
	 * Inserts the entry or updates the stored one with the same id.
	 */
	public void updateIndex(TimelineEntity entity) {
		AMDB.update("MERGE INTO TIMELINE (ID, DOC_ID, TIME_MS, TIME_MS_END, LABEL, TIMELINE_TYPE, IMAGE_DATA) KEY (ID) VALUES (?, ?, ?, ?, ?, ?, ?)",
				entity.getId(), entity.getDocId(), entity.getTimeMs(), entity.getTimeMsEnd(), entity.getLabel(),
				entity.getTimelineType().name(), entity.getImageData());
	}

	public void updateIndex(List<TimelineEntity> list) {
		for(TimelineEntity entity : list)
			updateIndex(entity);
	}

	/**
	 * Deletes the movie's Auto entries; the user's own entries stay.
	 */
	public void deleteMediaTimeline(String docId) {
		AMDB.update("DELETE FROM TIMELINE WHERE DOC_ID = ? AND TIMELINE_TYPE <> ?", docId, TimelineType.User.name());
	}

	public void deleteTimeline(TimelineEntity entity) {
		AMDB.update("DELETE FROM TIMELINE WHERE ID = ?", entity.getId());
	}

	/**
	 * Auto entries every sec seconds from 0 to the end of the movie, each ending where the next
	 * begins, with their frames. They are not stored.
	 */
	public List<TimelineEntity> makeTimelineThumb(MovieFileEntity movie, long sec) {
		return makeTimelineThumb(movie, sec, new NullProgressMonitor());
	}

	private List<TimelineEntity> makeTimelineThumb(MovieFileEntity movie, long sec, IProgressMonitor monitor) {
		List<TimelineEntity> list = new ArrayList<>();
		try(FFmpegFrameGrabber grabber = JavaCVService.openGrabber(movie.getFilePath())) {
			long lengthMs = JavaCVService.getLengthMs(grabber);
			long stepMs = Math.max(1, sec) * 1000;
			monitor.beginTask(movie.getFileName(), (int) (lengthMs / stepMs) + 1);
			for(long timeMs = 0; timeMs < lengthMs && !monitor.isCanceled(); timeMs += stepMs) {
				TimelineEntity entity = new TimelineEntity(movie.getDocId(), timeMs, Math.min(timeMs + stepMs, lengthMs), TimelineType.Auto);
				entity.setMovie(movie);
				entity.setImageData(JavaCVService.grabJpeg(grabber, timeMs));
				list.add(entity);
				monitor.worked(1);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		monitor.done();
		return list;
	}

	/**
	 * Fills in the frames of the given entries of the movie.
	 */
	public List<TimelineEntity> makeTimelineThumb(MovieFileEntity movie, List<TimelineEntity> list) {
		try(FFmpegFrameGrabber grabber = JavaCVService.openGrabber(movie.getFilePath())) {
			for(TimelineEntity entity : list) {
				entity.setMovie(movie);
				entity.setImageData(JavaCVService.grabJpeg(grabber, entity.getTimeMs()));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return list;
	}

	/**
	 * The movie's stored entries; when there are none or isForce, its Auto entries are made again
	 * every sec seconds first.
	 */
	public List<TimelineEntity> createTimeline(IProgressMonitor monitor, MovieFileEntity movie, long sec, boolean isForce) {
		if(!isForce) {
			List<TimelineEntity> list = getTimelineListByMediaId(movie.getDocId());
			if(!list.isEmpty())
				return list;
		}
		List<TimelineEntity> list = makeTimelineThumb(movie, sec, monitor);
		deleteMediaTimeline(movie.getDocId());
		updateIndex(list);
		return getTimelineListByMediaId(movie.getDocId());
	}

	/**
	 * Deletes the entries whose movie file is no longer on disk and returns how many.
	 */
	public int optimizeTimeline(IProgressMonitor monitor) {
		List<String[]> movies = AMDB.query("SELECT DISTINCT T.DOC_ID, M.FILE_PATH FROM TIMELINE T LEFT JOIN MOVIE_FILE M ON M.DOC_ID = T.DOC_ID",
				rs -> new String[] {rs.getString(1), rs.getString(2)});
		monitor.beginTask("타임라인 동기화", movies.size());
		int deleteCnt = 0;
		for(String[] movie : movies) {
			if(monitor.isCanceled())
				break;
			if(movie[1] == null || !new File(movie[1]).isFile())
				deleteCnt += AMDB.update("DELETE FROM TIMELINE WHERE DOC_ID = ?", movie[0]);
			monitor.worked(1);
		}
		monitor.done();
		return deleteCnt;
	}
}
