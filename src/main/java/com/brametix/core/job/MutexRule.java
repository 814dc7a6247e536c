package com.brametix.core.job;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Jobs that share one MutexRule run one at a time.
 */
public class MutexRule implements ISchedulingRule {

	@Override
	public boolean contains(ISchedulingRule rule) {
		return rule == this;
	}

	@Override
	public boolean isConflicting(ISchedulingRule rule) {
		return rule == this;
	}
}
