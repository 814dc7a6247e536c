/*
 * Measures the time from start() to stop() in nanoseconds and reports it as whole milliseconds,
 * with any remainder dropped.
 */
package com.brametix.util.benchmark;

public class BenchmarkTimer {

	private long startNs;
	private long stopNs;

	public void start() {
		startNs = System.nanoTime();
	}

	public void stop() {
		stopNs = System.nanoTime();
	}

	public long getMilliseconds() {
		return (stopNs - startNs) / 1_000_000;
	}
}
