package com.torderia.common.utils.task;

/**
 * Work that TaskUtil runs off the UI thread.
 */
public interface TaskDelegator {
	void processTask();
}
