package com.seldevia.webcomponent.library.workflow.startworkflow;

/**
 * IStartWorkflowContainer is the interface for controls that contain
 * the start workflow forms interaction.
 *
 */
public interface IStartWorkflowContainer {

    /** Returns the start workflow state editable form state. */
    StartWorkflowState getStartWorkflowState();

}
