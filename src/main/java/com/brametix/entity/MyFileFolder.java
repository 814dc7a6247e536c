/*
 * An entity for a folder in the folder list: its path, the name shown for it, a drive status, and
 * whether its sub-folders are included. copy builds a separate instance with the same values, so
 * calling setSubOpen on the copy leaves the original as it was.
 */
package com.brametix.entity;

import com.brametix.model.type.DriveStatus;

import java.io.File;

/**
 * A folder of the folder list. subOpen means its sub-folders are opened with it.
 */
public class MyFileFolder extends AMEntity {

	private String path;
	private String displayName;
	private DriveStatus driveStatus;
	private boolean subOpen;

	public MyFileFolder(String path, String displayName, DriveStatus driveStatus, boolean subOpen) {
		this.path = path;
		this.displayName = displayName;
		this.driveStatus = driveStatus;
		this.subOpen = subOpen;
	}

	public MyFileFolder(File dir) {
		this(dir.getAbsolutePath(), dir.getName(), DriveStatus.Online, true);
	}

	public MyFileFolder copy() {
		return new MyFileFolder(path, displayName, driveStatus, subOpen);
	}

	public String getPath() {
		return path;
	}

	public DriveStatus getDriveStatus() {
		return driveStatus;
	}

	public boolean isSubOpen() {
		return subOpen;
	}

	public void setSubOpen(boolean subOpen) {
		this.subOpen = subOpen;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}
}
