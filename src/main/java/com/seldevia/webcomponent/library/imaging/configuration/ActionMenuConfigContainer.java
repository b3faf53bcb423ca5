package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.WizardContainer;

/**   
 * <b>Title:</b> com.seldevia.webcomponent.library.imaging.configuration.ActionMenuConfigContainer.java<br>
 * <b>Description:</b><br>
 * This class contains the configurator component.
 * 
 *
 */
public class ActionMenuConfigContainer extends WizardContainer 
{	
	/** The id of the title label. */
    public static final String TITLE       = "title";
    
	/**
	 * Constructor.
	 */
	public ActionMenuConfigContainer()
	{
		super();
	}

	/**
	 * This function is called during the initialization of this component.
	 * 
	 * @param args
	 *            The arguments passed to this component.
	 */
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		
		setTitleLabel();
	}
	
	/**
	 * Determines whether this component has a valid next page.
	 * 
	 * @return True if a next page can be constructed, false otherwise.
	 */
	public boolean hasNextPage()
	{
		// Only the "start" page has a successor; any other page, including "menu", ends the
		// wizard.
		if ( getContainedComponentPage().equals("start") )
			return true;
		else
			return false;
	}
	
	/**
	 * Moves to the next page if the current page is the "start" page.
	 */
	public boolean onNextPage()
	{
		// The page only advances when the contained component can commit, so invalid input keeps
		// the user on "start".
		if ( getContainedComponentPage().equals("start") && canCommitChanges() )
		{           
           // Both the contained component's page and the container's record of it are switched, so
           // later checks of getContainedComponentPage see "menu".
           getContainedComponent().setComponentPage("menu");
           
           setContainedComponentPage("menu");
           
           // The title is refreshed after the page switch, because setTitleLabel reads the new
           // page name.
           setTitleLabel();
           
           return true;
		}
        
        return false;
	}
	
	/**
	 * Determines whether there is a previous page in this component.
	 * 
	 * @return True if a previous page can be constructed, false otherwise.
	 */
	public boolean hasPrevPage()
	{
		if ( getContainedComponentPage().equals("menu") )
			return true;
		else
			return false;
	}
	
	/**
	 * Moves to the previous menu page.
	 */
	public boolean onPrevPage()
	{
		if ( getContainedComponentPage().equals("menu") && canCommitChanges() )
		{           
           getContainedComponent().setComponentPage("start");
           
           setContainedComponentPage("start");
           
           setTitleLabel();
           
           return true;
		}
        
		return false;
    }
    
    /**
     * Sets the title label of the action configuration component.
     *
     */
    protected void setTitleLabel()
    {
        // "Title" stays as the fallback for any page other than "start" or "menu".
        String titleText = "Title";
        
        if ( getContainedComponentPage().equals("start") )
            titleText = getString("MSG_SELECT_MENU_PROPS");
        if ( getContainedComponentPage().equals("menu") )
            titleText = getString("MSG_CONFIGURE_MENU");        
        
        Label titleLabel = (Label)getControl(TITLE,Label.class);
        
        titleLabel.setLabel(titleText);
    }    
}
