package com.seldevia.webcomponent.admin.group;

import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.docbase.FolderUtil;

/////////////////////////////////////////////////////////////////////////////
//
// GroupDelete class handles the default implementation 
// to delete the Group.
//
// The object id of the Group is passed to this class via the argument
// list.  This need to be sent in when this component is created.
// 
// Strings are taken from GroupDeleteNlsProp, or from RoleDeleteNlsProp
// when the group is a role.
// 
/////////////////////////////////////////////////////////////////////////////

public class GroupDelete extends GroupComponent {
	
	// Private data members
	private IDfSession m_dfcSession= null;
	private String m_groupName = null;
	private IDfId m_groupId = null;
	private NlsResourceClass m_nls = null;
	
	public static final String GROUP_NAME = "groupname";
    public static final String GROUP_DOMAIN_LABEL = "groupdomainlabel";
    public static final String GROUP_DELETE_CHECKBOX = "groupdeletecheckbox";
	
	/*
	 * Called during init
	 */
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		m_groupName = args.get("objectname");
		String objectId = args.get("objectId");
		// An absent or empty objectId leaves m_groupId null, and setUpGroupInfo then calls
		// getObject with that null id.
		if (objectId!=null && !(objectId.equals("")))
		{
			m_groupId = new DfId(objectId);	
		}
		// Must run after m_groupName and m_groupId are set, since it reads both to fill the
		// labels.
		setUpGroupInfo();
		// Add the group name to the context
		getContext().set(GROUP_NAME,m_groupName);
	}

	
	//////////////////////////////////////////////////////////
	// Overriding default Component Events
	//////////////////////////////////////////////////////////

	/*
	 *  Called when user presses Finish
	 */
	public boolean onCommitChanges()
	{
		boolean result = false;
		
		// Validate
		if (this.getIsValid())
		{
			try
			{
				// Reloads the group by id at commit rather than caching it at init.
				IDfGroup group = (IDfGroup)getDfSession().getObject(m_groupId);
				group.destroy();
                // Cleared only after destroy succeeds; on DfException the error is reported and
                // false is returned, so the dialog stays open.
                FolderUtil.clearFolderCache();
				result = true;
			} catch (DfException e)
			{
				ErrorMessageService errorService = ErrorMessageService.getService();
				errorService.setNonFatalError(this, "MSG_ERROR_GROUP_DELETE", e);
			}
		}
		return result;
	}

	/*
	 * Set up label about the group info
	 */
	private void setUpGroupInfo()
	{

		Label groupNameLabel = (Label)this.getControl(GROUP_NAME, Label.class);
		groupNameLabel.setLabel(m_groupName);
		
		// Get and display the group domain
		try
		{
			IDfGroup group = (IDfGroup)getDfSession().getObject(m_groupId);
            Label groupDomainLabel = (Label)this.getControl(GROUP_DOMAIN_LABEL, Label.class);
	        boolean isGlobalManaged = group.isGloballyManaged();
	        if(isGlobalManaged)
				groupDomainLabel.setLabel(getString("MSG_GROUP_ISGLOBAL"));
			else
				groupDomainLabel.setLabel(getString("MSG_GROUP_ISLOCAL"));
			
		}catch (DfException e)
		{
			throw new WrapperRuntimeException ( e );
		}

	}
	
    /**
     * Chooses the resource bundle on every call: groups whose group_class is "role" use the role
     * strings, and all others, including those with no group_class attribute, use the group
     * strings.
     */
    public String getString(String key)
    {
    	String stringUsed;
    	
    	//If the form has proper arguments then determine the component string
        // to be used
	    Form ancestorForm = this.getTopForm();
	    if((ancestorForm instanceof Container))
	    {	    	   
	    	Container ancestorContainer = (Container)ancestorForm;
            ArgumentList args = ancestorContainer.getContainedComponentArgs();
        	
            // Reads objectId from the top container, not from this component's own init arguments.
            String groupId = args.get("objectId");
            
			try
			{
				IDfGroup group = (IDfGroup)getDfSession().getObject(new DfId(groupId));
				String groupClass=null;     
		        // The hasAttr check guards against repositories whose dm_group has no group_class
		        // attribute.
		        if(group.hasAttr("group_class"))
		        	groupClass = group.getGroupClass(); 
		        
		        if(groupClass != null && groupClass.length() > 0)
		        {
		        	if(groupClass.equals("role"))
		        		m_nls= new NlsResourceBundle("com.seldevia.webcomponent.admin.role.RoleDeleteNlsProp"); 
		        	else
		        		m_nls= new NlsResourceBundle("com.seldevia.webcomponent.admin.group.GroupDeleteNlsProp");
		        }
		        else
		        {
		        	m_nls= new NlsResourceBundle("com.seldevia.webcomponent.admin.group.GroupDeleteNlsProp"); 
		        }
			} catch (DfException e)
			{
				throw new WrapperRuntimeException(e);
			}
	    }

        // If the top form is not a Container, m_nls keeps the bundle from the previous call, and
        // on the first call the group strings are used.
        if (m_nls == null)
        {
        	m_nls= new NlsResourceBundle("com.seldevia.webcomponent.admin.group.GroupDeleteNlsProp");
        }
        if (!key.equals("MSG_OBJECT"))
        {
            stringUsed = m_nls.getString(key, LocaleService.getLocale());
        }
        else
        {
            // "MSG_OBJECT" is resolved by GroupComponent from the objectname argument.
            stringUsed = super.getString(key);
        }
        return stringUsed;
    }
}
