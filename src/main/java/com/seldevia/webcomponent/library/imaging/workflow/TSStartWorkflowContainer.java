/*
 * Puts a start-workflow container inside a caller form, sharing the caller's StartWorkflowState
 * and sending outcomes back through return values. onInit takes the state from the caller before
 * the parent initialization runs, then reads the first component id and the "xformtemplate" flag.
 * Cancel, finish and a back step from the first component each set "eventname" to a
 * StartWorkflowFromDocComponent constant and call setComponentReturn.
 */
package com.seldevia.webcomponent.library.imaging.workflow;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.workflow.startwfcontainer.StartWorkflowContainer;
import com.seldevia.webcomponent.library.workflow.startworkflow.IStartWorkflowContainer;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowState;

/**
 * Start workflow container that reports cancel, finish and previous events
 * back to its caller.
 *
 * When the "xformtemplate" argument is true, going back from the first
 * contained component returns to the caller with the current workflow state.
 */
public class TSStartWorkflowContainer extends StartWorkflowContainer
{
	/**
	 * Becomes true only when "xformtemplate" parses as true; Boolean.valueOf ignores case and
	 * gives false for any other text.
	 */
	private boolean m_bXFormTemplate = false;
	private String m_frstComponentId = null;
	private StartWorkflowState m_startWorkflowState;

  public TSStartWorkflowContainer(){
  }
  
  public void onInit(ArgumentList arglist){
	// Set before super.onInit so that the state held here is the caller's from the start; the
	// caller form must implement IStartWorkflowContainer, or the cast throws ClassCastException.
	setStartWorkflowState(((IStartWorkflowContainer)getCallerForm()).getStartWorkflowState());
    super.onInit(arglist);
    m_frstComponentId = arglist.get("startworkflowId");
    String xformTemplate = arglist.get("xformtemplate");
    if(xformTemplate != null)
    	setXFormTemplate(Boolean.valueOf(xformTemplate).booleanValue());
    setModal(false);
  }
  
  public boolean onCancelChanges(){
    setReturnValue("eventname", StartWorkflowFromDocComponent.EVENT_CANCEL);
    // The return value is set before the superclass cancel runs, so the caller receives
    // EVENT_CANCEL whatever that cancel returns.
    setComponentReturn();
    return super.onCancelChanges();
  }
  
  public void onStartWorkflow(Control control, ArgumentList arglist){
    super.onStartWorkflow(control, arglist);
    // FINISH is reported after the superclass start logic has run.
    setReturnValue("eventname", StartWorkflowFromDocComponent.EVENT_FINISH);
    setComponentReturn();
  }
  
  public boolean hasPrevComponent(){
    if (getContainedComponent().getComponentId().equals(m_frstComponentId))
      return isXFormTemplate();
    else
      return super.hasPrevComponent();
  }
  
  public boolean onPrevComponent(Control c, ArgumentList args){
  
    Component container = getContainedComponent();
    
    // The superclass step always runs first and its result is ignored; this returns true only for
    // the first component with a passing commit check and the flag set.
    super.onPrevComponent(c, args);
    if (container.getComponentId().equals(m_frstComponentId))
    {
      //need to validate this form componet
      if(container.canCommitChanges())
        if(isXFormTemplate())
        {
          setReturnValue("eventname", StartWorkflowFromDocComponent.EVENT_PREVIOUS);
          // The caller receives the current workflow state together with EVENT_PREVIOUS.
          setReturnValue("workflowstate", getStartWorkflowState());
          setComponentReturn();
          return true;
        }
    }
    return false;   
  }
  
  public boolean isXFormTemplate()
  {
    return m_bXFormTemplate;
  }

  public void setXFormTemplate(boolean bXFormTemplate){ 
	m_bXFormTemplate = bXFormTemplate;
  }
  
  public StartWorkflowState getStartWorkflowState()
  {
    // Falls back to the parent's state only when no state has been set.
    if(m_startWorkflowState == null)
      m_startWorkflowState = super.getStartWorkflowState();
    return m_startWorkflowState;
  }
  
  public void setStartWorkflowState(StartWorkflowState startworkflowstate)
  {
    m_startWorkflowState = startworkflowstate;
  }  

}
