package com.seldevia.webcomponent.library.locator;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.Link;

/**
 * Locator over the /Categories cabinet.
 */
public class CategoryLocator extends SysObjectLocator
{
    private static final String TYPE_CATEGORY = "dm_category";
    private static final String TYPE_TAXONOMY = "dm_taxonomy";
    /** The cabinet the locator's paths lie below. */
    public static final String CATEGORY_CABINET = "/Categories";
    
    /**
     * Called at page init. Clears the previously navigated container before
     * the controls are initialised.
     */
    protected void initControls() 
    {   
        setPreviousContainerNavigated(null);   
        super.initControls();
    }
    
    /**
     * Called when the user clicks a container. The container is always made selectable.
     */
    public void onClickContainer(Link link, ArgumentList args)
    {
        getQuery().setContainerSelectable(true); // container is always selectable
        super.onClickContainer(link, args);    
    }
    
    /**
     * Called when the user clicks a breadcrumb directly
     */
    public void onClickBreadcrumb(Breadcrumb breadcrumb, ArgumentList args)
    {
        try
        {
            String strFullPath = breadcrumb.getValue();
            
            IDfSysObject sysobjData = null;
            String strRelativePath = null;
            String strPathInSubscribedFolder = null;
            // Example: full path "/repo/a/b" with name "repo" gives indexOf 1 and substring(5), so
            // "/a/b", which becomes "/Categories/a/b".
            if (getBreadcrumbIconwellMode())
            {
                // Remove the root list name, leaving something like /a/b/c
                String strSubscribedFolder = getRootListName();
                int iPosSearch = strFullPath.indexOf(strSubscribedFolder);
                strPathInSubscribedFolder = strFullPath.substring(iPosSearch + strSubscribedFolder.length());
            }
            else
            {
                // Remove the docbase name, leaving the path below it
                String strSubscribedFolder = getCurrentDocbase();
                int iPosSearch = strFullPath.indexOf(strSubscribedFolder);
                strPathInSubscribedFolder = strFullPath.substring(iPosSearch + strSubscribedFolder.length());
            }
                        
            
            strRelativePath = CATEGORY_CABINET + strPathInSubscribedFolder;
            sysobjData = (IDfSysObject)getDfSession().getObjectByPath(strRelativePath);
            // Only the exact types dm_category or dm_taxonomy count, because equals does not match
            // their subtypes.
            boolean bContainerSelectable = sysobjData.getTypeName().equals(TYPE_CATEGORY) || sysobjData.getTypeName().equals(TYPE_TAXONOMY);
            getQuery().setContainerSelectable(bContainerSelectable); // container will be selectable if it's a category or taxonomy
        }
        catch (DfException dfex)
        {
            // On a DfException the superclass handler is never reached, so navigation does not
            // happen.
            throw new WrapperRuntimeException(dfex.toString());
        }
        
        super.onClickBreadcrumb(breadcrumb, args);
    }
}
