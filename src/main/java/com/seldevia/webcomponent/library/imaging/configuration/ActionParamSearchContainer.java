package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Label;

/**   
 * <b>Title:</b> com.seldevia.webcomponent.library.imaging.configuration.ActionParamSearchContainer.java<br>
 * <b>Description:</b><br>
 * This class is a container for the search form.
 * 
 *
 */
public class ActionParamSearchContainer extends SelectionMethodContainer 
{
	/** Title label. */
    public static final String TITLE                   = "title";
    
    /** The selected object identifier. */
    public static final String SELECTED_OBJECT_ID_CTRL = "__hiddenObjectId";
    
	/**
	 * Constructor.
	 */
	public ActionParamSearchContainer()
	{
		super();
	}
	
	/**
	 * Handles the okay.
	 * 
	 * @param btn
	 *            The OK button.
	 * @param args
	 *            The arguments passed with it.
	 */
	public void onOk(Button btn, ArgumentList args)
	{
		// The component returns to its caller only when commit is possible and succeeds, and only
		// if a caller form exists.
		if ( canCommitChanges() && onCommitChanges() )        
		{
			com.seldevia.web.form.Form caller = getTopForm().getCallerForm();
			if (caller != null)
				setComponentReturn();
		}
	}
	
	/**
	 * Handles the click of OK in the contained component.
	 */
	public void handleContainedComponentCommit()
	{
		// This is the same commit-and-return path as onOk, triggered by a click on an object in
		// the contained search component.
		if ( canCommitChanges() && onCommitChanges() )
		{
			com.seldevia.web.form.Form caller = getTopForm().getCallerForm();
			
			if (caller != null)
				setComponentReturn();
		}
	}
	
	
    /**
     * Sets the title label of the action configuration component.
     *
     */
    protected void setTitleLabel()
    {
        // The title's format string takes the parameter name from the init arguments.
        String title = String.format(getString("MSG_TITLE"),getInitArgs().get("paramName"));
        
        Label  titleLabel = (Label)getControl(TITLE,Label.class);
        
        titleLabel.setLabel(title);
    }
    
    /**
     * Gets the last selectect object identifier.
     * 
     * @return The last selected object identifier.
     */
    public String getLastSelectedObjectId()
    {
    	Hidden h = (Hidden)getControl(SELECTED_OBJECT_ID_CTRL,Hidden.class);
    	
    	// The hidden control holds the object id chosen on the page, which the search component
    	// reads when no click supplied one.
    	return h.getValue();    	
    }
}
