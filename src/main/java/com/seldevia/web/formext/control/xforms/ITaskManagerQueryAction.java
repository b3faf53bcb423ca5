package com.seldevia.web.formext.control.xforms;

/**
 * Interface to query if an action for an object is available
 */
public interface ITaskManagerQueryAction {
    /**
     * Method to query if the finish action is available
     *
     * @return boolean true - if an action is available, false - otherwise
     */
    public boolean isFinishActionAvailable();

    /**
     * Method to query if the forward action is available
     *
     * @return boolean true - if an action is available, false - otherwise
     */
    public boolean isForwardActionAvailable();

    /**
     * Method to query if the reject action is available
     *
     * @return boolean true - if an action is available, false - otherwise
     */
    public boolean isRejectActionAvailable();

    /**
     * Method to query if the accept action is available
     *
     * @return boolean true - if an action is available, false - otherwise
     */
    public boolean isAcceptActionAvailable();

    /**
     * Method to query if the delegate action is available
     *
     * @return boolean true - if an action is available, false - otherwise
     */
    public boolean isDelegateActionAvailable();

    /**
     * Method to query if repeat action is available
     *
     * @return boolean true - if an action is available, false - otherwise
     */
    public boolean isRepeatAvailable();

    /**
     * Method to query if the suspend action is available
     *
     * @return boolean true - if an action is available, false - otherwise
     */
    public boolean isSuspendActionAvailable();

    /**
     * Method to query if the unsuspend action is available
     *
     * @return boolean true - if an action is available, false - otherwise
     */
    public boolean isUnsuspendActionAvailable();

    /**
     * Method to query if the reassign action is available
     *
     * @return boolean true - if an action is available, false - otherwise
     */
    public boolean isReassignActionAvailable();

    /**
     * Method to query if the unassign action is available
     *
     * @return boolean true - if an action is available, false - otherwise
     */
    public boolean isUnassignActionAvailable();

    /**
     * Method to query if the named action is available
     *
     * @return boolean true - if an action is available, false - otherwise
     */
    public boolean isActionAvailable(String actionName);
}
