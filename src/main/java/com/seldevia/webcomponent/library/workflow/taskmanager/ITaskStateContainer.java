/*
 * Declares one accessor through which implementing objects expose an ITask.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.services.workflow.inbox.ITask;

public interface ITaskStateContainer {
	public ITask getTaskState();
}
