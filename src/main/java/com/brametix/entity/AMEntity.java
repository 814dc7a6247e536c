package com.brametix.entity;

/**
 * Anything the program shows by name: folders, movie files and timeline entries.
 */
public abstract class AMEntity {

	public abstract String getDisplayName();
}
