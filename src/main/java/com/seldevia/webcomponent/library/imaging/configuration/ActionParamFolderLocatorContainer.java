package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.webcomponent.library.locator.LocatorContainer;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

/**   
 * <b>Title:</b> com.seldevia.webcomponent.library.imaging.configuration.ActionParamFolderLocatorContainer.java<br>
 * <b>Description:</b><br>
 * This class contains the folder locator component.
 * 
 *
 */
public class ActionParamFolderLocatorContainer extends LocatorContainer 
{		
	/**
	 * Constructor.
	 */
	public ActionParamFolderLocatorContainer()
	{
		super();
	}
	
	/**
	 * Returns the selected folder identifier along with the parameter and map names.
	 */
	public boolean onCommitChanges()
	{
		// The parameter and map names are passed back unchanged from the init arguments, so the
		// caller can tell which mapping the folder belongs to.
		setReturnValue("paramName",getInitArgs().get("paramName"));
		setReturnValue("mapName",getInitArgs().get("mapName"));
		
		LocatorItemResultSet locatorSel = (LocatorItemResultSet)getReturnValue("_locator_sel");
		
		// When several rows are selected, each row overwrites "value", so only the last folder id
		// is returned.
		while ( locatorSel.next() )
		{
			Object folderId    = locatorSel.getObject("r_object_id");
			
			setReturnValue("value",folderId);
		}
		
		return super.onCommitChanges();
	}
	
	/**
	 * Cancels the changes made in the folder locator.
	 */
	public boolean onCancelChanges()
	{
		// "value" is cleared only when the base cancel succeeds; a refused cancel leaves any
		// earlier value in place.
		if ( super.onCancelChanges() )
		{
			setReturnValue("value",null);
			return true;
		}
		
		return false;
	}
}
