package com.seldevia.webcomponent.library.workflow.startworkflow;

/**
 * StartWorkflowDrilldown is the drilldown variant of the StartWorkflow
 * component and adds no behaviour of its own.
 *
 * For more details, see documentation for the StartWorkflow component.
 *
 */
public class StartWorkflowDrilldown extends StartWorkflow {
}
