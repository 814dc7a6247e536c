package com.brametix.core.progressjob;

import com.github.pagehelper.PageInfo;

import java.util.function.Consumer;

/**
 * Loads a page of data in the background and hands it to a callback when done.
 */
public interface IProgressLoaderJob<T> {

	void runJob(Consumer<PageInfo<T>> callback);

	PageInfo<T> getResultData();
}
