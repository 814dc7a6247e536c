/*
 * Wraps an abstract loading step in an Eclipse user Job: runJob schedules it, and the worker
 * thread stores the page in resultData, then passes it to the callback unless the gallery was
 * disposed in the meantime. The callback runs on the job's thread, not the UI thread.
 */
package com.brametix.core.progressjob;

import com.github.pagehelper.PageInfo;

import java.util.function.Consumer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.nebula.widgets.gallery.Gallery;

/**
 * Runs processLogic as a user Job for a gallery; the callback is skipped once the gallery is gone.
 */
public abstract class TimelineProgressJob<T> implements IProgressLoaderJob<T> {

	private final Gallery gallery;
	private PageInfo<T> resultData;

	public TimelineProgressJob(Gallery gallery) {
		this.gallery = gallery;
	}

	public abstract PageInfo<T> processLogic(IProgressMonitor monitor);

	@Override
	public void runJob(Consumer<PageInfo<T>> callback) {
		Job job = Job.create("Timeline", monitor -> {
			resultData = processLogic(monitor);
			if(!gallery.isDisposed())
				callback.accept(resultData);
			return Status.OK_STATUS;
		});
		job.setUser(true);
		job.schedule();
	}

	@Override
	public PageInfo<T> getResultData() {
		return resultData;
	}
}
