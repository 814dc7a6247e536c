/*
 * A value object for a movie row: the id, the file path, the media type name and the codec, which
 * may be null. File name, folder and extension are derived from the path on each call, not stored.
 */
package com.brametix.entity;

import java.io.File;

/**
 * One video file registered in the movie table.
 */
public class MovieFileEntity extends AMEntity {

	private String docId;
	private String filePath;
	private String mediaType;
	private String metaVideoCodec;

	public MovieFileEntity(String docId, String filePath, String mediaType, String metaVideoCodec) {
		this.docId = docId;
		this.filePath = filePath;
		this.mediaType = mediaType;
		this.metaVideoCodec = metaVideoCodec;
	}

	public String getDocId() {
		return docId;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileName() {
		return new File(filePath).getName();
	}

	public String getDirPath() {
		// null when the path has no parent part, as with a bare file name.
		return new File(filePath).getParent();
	}

	/**
	 * The file name without its extension.
	 */
	public String getBaseName() {
		String name = getFileName();
		int dot = name.lastIndexOf('.');
		// movie.tar.mkv gives movie.tar; a name such as .mkv gives the empty string.
		return dot < 0 ? name : name.substring(0, dot);
	}

	public String getFileExt() {
		String name = getFileName();
		int dot = name.lastIndexOf('.');
		// Lower-cased and empty without a dot; Clip.MKV gives mkv.
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}

	public String getMediaType() {
		return mediaType;
	}

	public String getMetaVideoCodec() {
		return metaVideoCodec;
	}

	public boolean isExist() {
		return new File(filePath).isFile();
	}

	@Override
	public String getDisplayName() {
		return getFileName();
	}
}
