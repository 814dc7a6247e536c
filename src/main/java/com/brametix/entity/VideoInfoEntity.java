package com.brametix.entity;

public class VideoInfoEntity {

	private String fileUUID;
	private String filePath;

	public VideoInfoEntity(String fileUUID, String filePath) {
		this.fileUUID = fileUUID;
		this.filePath = filePath;
	}

	public String getFileUUID() {
		return fileUUID;
	}

	public String getFilePath() {
		return filePath;
	}
}
