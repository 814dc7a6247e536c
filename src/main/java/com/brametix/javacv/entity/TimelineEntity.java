/*
 * Holds one timeline entry of a movie: an id, the movie's document id, a start and end in
 * milliseconds, an optional label, an Auto or User kind and image bytes. The movie itself is
 * attached afterwards through setMovie, and the file name, folder, extension and codec getters
 * read through it, returning null until it is set. Sorting uses only the start time, while equals
 * and hashCode use only the id. As a result, two entries at the same moment sort as equal but stay
 * distinct in a set. The short constructor draws a random UUID id and leaves label and image null.
 */
package com.brametix.javacv.entity;

import com.brametix.entity.AMEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.type.TimelineType;
import com.brametix.util.Utils;

import java.util.UUID;

/**
 * One thumbnail of a movie, from timeMs to timeMsEnd. Entries are equal when their ids are.
 */
public class TimelineEntity extends AMEntity implements Comparable<TimelineEntity> {

	private String id;
	private String docId;
	private long timeMs;
	private long timeMsEnd;
	private String label;
	private TimelineType timelineType;
	private byte[] imageData;

	// The movie of the entry, read with it for playback and grouping.
	private MovieFileEntity movie;

	public TimelineEntity(String docId, long timeMs, long timeMsEnd, TimelineType timelineType) {
		this(UUID.randomUUID().toString(), docId, timeMs, timeMsEnd, null, timelineType, null);
	}

	public TimelineEntity(String id, String docId, long timeMs, long timeMsEnd, String label, TimelineType timelineType, byte[] imageData) {
		this.id = id;
		this.docId = docId;
		this.timeMs = timeMs;
		this.timeMsEnd = timeMsEnd;
		this.label = label;
		this.timelineType = timelineType;
		this.imageData = imageData;
	}

	public String getId() {
		return id;
	}

	public String getDocId() {
		return docId;
	}

	public long getTimeMs() {
		return timeMs;
	}

	public long getTimeMsEnd() {
		return timeMsEnd;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public TimelineType getTimelineType() {
		return timelineType;
	}

	public void setTimelineType(TimelineType timelineType) {
		this.timelineType = timelineType;
	}

	/**
	 * False as well when no type has been set.
	 */
	public boolean isUserType() {
		return timelineType == TimelineType.User;
	}

	public void setUserType(boolean user) {
		timelineType = user ? TimelineType.User : TimelineType.Auto;
	}

	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public MovieFileEntity getMovie() {
		return movie;
	}

	public void setMovie(MovieFileEntity movie) {
		this.movie = movie;
	}

	/**
	 * Null until setMovie has been called.
	 */
	public String getFileName() {
		return movie == null ? null : movie.getFileName();
	}

	public String getDirPath() {
		return movie == null ? null : movie.getDirPath();
	}

	public String getFileExt() {
		return movie == null ? null : movie.getFileExt();
	}

	public String getCodecInfo() {
		return movie == null ? null : movie.getMetaVideoCodec();
	}

	/**
	 * Whole minutes from start to end; 0 when the entry has no span.
	 */
	public int getDurationMin() {
		// Integer division drops the remainder: a 150000 ms span gives 2 minutes. An end of 0, as
		// bookmark imports use, or any end not after the start gives 0.
		return timeMsEnd > timeMs ? (int) ((timeMsEnd - timeMs) / 60000) : 0;
	}

	public String getTimeStr() {
		return toTimeStr(timeMs);
	}

	/**
	 * Hours are not wrapped at 24: 3723000 ms becomes 3723 s and prints 01:02:03.
	 */
	public static String toTimeStr(long ms) {
		long sec = ms / 1000;
		return String.format("%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
	}

	@Override
	public String getDisplayName() {
		// A null or empty label falls back to the start time as hh:mm:ss.
		return Utils.isNotEmpty(label) ? label : getTimeStr();
	}

	@Override
	public int compareTo(TimelineEntity o) {
		// Compares start times only, so entries with different ids at the same time return 0.
		return Long.compare(timeMs, o.timeMs);
	}

	@Override
	public boolean equals(Object obj) {
		// The id is dereferenced here, so every entry needs a non-null id.
		return obj instanceof TimelineEntity && id.equals(((TimelineEntity) obj).id);
	}

	@Override
	public int hashCode() {
		// Uses the id alone, matching equals.
		return id.hashCode();
	}
}
