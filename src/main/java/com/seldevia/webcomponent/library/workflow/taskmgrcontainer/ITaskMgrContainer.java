/*
 * Declares a query telling whether the current task has process variables.
 */
package com.seldevia.webcomponent.library.workflow.taskmgrcontainer;

public interface ITaskMgrContainer
{
  public abstract boolean hasProcessVariables();
}
