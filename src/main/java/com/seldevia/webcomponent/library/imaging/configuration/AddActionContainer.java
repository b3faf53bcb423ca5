package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.WizardContainer;

/**   
 * <b>Title:</b> com.seldevia.webcomponent.library.imaging.configuration.AddActionContainer.java<br>
 * <b>Description:</b><br>
 * This class contains the run time configuration component.
 * 
 *
 */
public class AddActionContainer extends WizardContainer 
{
	/** The ID for the title. */
    public static final String TITLE = "title";
    
    /**
     * Constructor.
     */    
	public AddActionContainer()
	{
		super();	
	}
	
	/**
	 * Initializes the component state.
	 */
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		
		setTitleLabel();
	}
	
	/**
	 * Determines if there is a next page in this wizard.
	 */
	public boolean hasNextPage()
	{
	    // "params" is the last page, and "props" is last too when the selected action has no
	    // configurable parameters.
	    if ( getContainedComponentPage().equals("params") ) 
	        return false;	        
	    
	    if ( getContainedComponentPage().equals("props") &&
	         ( (ActionConfig)getContainedComponent() ).canActionParamsBeConfigured() == false )
	        return false;
	        
	    return true;
	}
	
	/**
	 * Moves to the next page.
	 */
	public boolean onNextPage()
	{
		// "start" always goes to "props"; "props" goes to "params" only when getIsValid also
		// holds.
		if ( getContainedComponentPage().equals("start") && canCommitChanges() )
		{           
           getContainedComponent().setComponentPage("props");
           
           setContainedComponentPage("props");
           
           setTitleLabel();
           
           return true;
		}
        else 
        if ( getIsValid() && getContainedComponentPage().equals("props") && canCommitChanges() )
        {
            getContainedComponent().setComponentPage("params");
            
            setContainedComponentPage("params");
            
            setTitleLabel();
            
            return true;        	
        }
        
        return false;
	}
	
	/**
	 * Determines if there are any pages before this one in the wizard.
	 */
	public boolean hasPrevPage()
	{
		if ( getContainedComponentPage().equals("params") )
			return true;
		else
			return false;
	}
	
	public boolean onPrevPage()
	{
		// Only "params" can step back, and only to "props"; "start" can't be reached again.
		if ( getContainedComponentPage().equals("params") && canCommitChanges() )
		{           
           getContainedComponent().setComponentPage("props");
           
           setContainedComponentPage("props");
           
           setTitleLabel();
           
           return true;
		}
        
		return false;
    }
    
    /**
     * As the other wizards of the configuration (AddTabContainer, DashboardConfigContainer): Finish is offered on the
     * last page; the action's properties are checked when it is pressed.
     */
    public void updateControls()
    {
        super.updateControls();
        ((Button)getControl("ok", Button.class)).setEnabled(!hasNextPage());
    }

    /**
     * Sets the title label of the configurator to the specified string.
     *
     */
    protected void setTitleLabel()
    {
        String titleText = "Title";
        // The cast assumes the contained component is an ActionConfig, on every page.
        ActionConfig config = (ActionConfig)getContainedComponent();
        
        if ( getContainedComponentPage().equals("start") )
            titleText = getString("MSG_SELECT_TARGET_ACTION");
        // The action name is put into the "props" and "params" titles through each message's
        // format string.
        if ( getContainedComponentPage().equals("props") )
            titleText = String.format(getString("MSG_SELECT_ACTION_PROPS"),
            		                  config.getSelectedActionName());        
        if ( getContainedComponentPage().equals("params") )
            titleText = String.format(getString("MSG_SELECT_ACTION_ARGS"),
            		                  config.getSelectedActionName());        
        
        Label titleLabel = (Label)getControl(TITLE,Label.class);
        
        titleLabel.setLabel(titleText);
    }    
}
