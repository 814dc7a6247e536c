/*
 * Scans a folder, recursively when subOpen, for files with a known video extension and inserts a
 * movie row for each path the movie table lacks. folderDataLoading collects the whole file list
 * first and then walks it with the progress monitor, so the task total is known before any
 * database work. Cancelling stops before the next file and keeps the inserts already made.
 */
package com.brametix.core.movie.helper;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.MovieFileDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.javacv.service.JavaCVService;
import com.brametix.model.persist.FileIDHelper;
import com.brametix.model.type.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Registers the video files of a folder in the movie table.
 */
public class MovieFolderSync {

	/**
	 * Compared against the lower-cased text after the last dot, so matching ignores case.
	 */
	static final Set<String> VIDEO_EXTS = Set.of("mp4", "mkv", "avi", "wmv", "mov", "m4v", "mpg", "mpeg", "ts", "flv", "webm");

	private final MyFileFolder folder;
	private final MediaType mediaType;
	private final boolean subOpen;
	private final boolean freezingMode;

	public MovieFolderSync(MyFileFolder folder, MediaType mediaType, boolean subOpen, boolean freezingMode) {
		this.folder = folder;
		this.mediaType = mediaType;
		this.subOpen = subOpen;
		this.freezingMode = freezingMode;
	}

	/**
	 * Adds the folder's video files that are not registered yet (and those of its sub-folders when
	 * subOpen). readCodec reads each new file's video codec with JavaCV. Freezing mode changes
	 * nothing.
	 */
	public void folderDataLoading(IProgressMonitor monitor, boolean readCodec) {
		if(freezingMode)
			return;
		List<File> files = new ArrayList<>();
		collect(new File(folder.getPath()), files);
		MovieFileDB db = AMDB.getMovieFileDB();
		monitor.beginTask(folder.getDisplayName(), files.size());
		for(File file : files) {
			if(monitor.isCanceled())
				break;
			String path = file.getAbsolutePath();
			// Known paths are skipped but still counted as worked, keeping the monitor in step
			// with the list size.
			if(!db.existsFilePath(path)) {
				monitor.subTask(file.getName());
				String codec = readCodec ? JavaCVService.getVideoCodec(path) : null;
				db.insertMovieFile(new MovieFileEntity(FileIDHelper.newId(), path, mediaType.name(), codec));
			}
			monitor.worked(1);
		}
		monitor.done();
	}

	/**
	 * Depth-first; a listing that returns null (not a directory, or unreadable) contributes
	 * nothing.
	 */
	private void collect(File dir, List<File> files) {
		File[] children = dir.listFiles();
		if(children == null)
			return;
		for(File child : children) {
			String name = child.getName().toLowerCase();
			if(child.isDirectory()) {
				if(subOpen)
					collect(child, files);
			} else if(VIDEO_EXTS.contains(name.substring(name.lastIndexOf('.') + 1))) {
				files.add(child);
			}
		}
	}
}
