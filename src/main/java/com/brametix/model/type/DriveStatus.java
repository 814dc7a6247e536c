package com.brametix.model.type;

/**
 * State of a folder in the folder list. Online is an ordinary folder that can be read now.
 */
public enum DriveStatus {
	Online, Offline, Total, Virtual, MyTimeline
}
