package com.seldevia.webcomponent.admin.acl;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.admin.DfAdminUtils;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.control.docbase.IObjectAdapter;
import com.seldevia.webcomponent.admin.container.ITypedObjectContainer;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.Map;

/**
 * The ACL Info component manages the UI for editing the properties of an ACL.  
 *
 *
 */
public class AclInfo extends AclComponent
{
	private IDfACL m_aclObject = null;
	private IObjectAdapter m_aclObjectAdapter = null;
	private boolean m_bNewACl = false;
	private boolean m_bCanBeModified = false;
	private String m_strLoginUserName = null;
	/**
	 * These statics are shared by every instance and every user session, and are overwritten by
	 * each onInit.
	 */
	public static String loginUserName = null;
	/**
	 * Holds "true" or "false" as a string, mirroring m_bCanBeModified for the most recent
	 * initialisation.
	 */
	public static String canBeModified = "false";

	/*
	 * defines the component's control ids
	 */
	public final static String ACL_TITLE = "acltitle";
	public final static String ACL_GLOBAL_LABEL = "globallabel";
  	public final static String ACL_DOCBASE_OBJECT = "acldocbaseobject";  	
  	public final static String ACL_CLASS_LIST = "aclclasslist";
    public final static String ACL_GLOBALLY_MANAGED = "aclgloballymanaged";
    public final static String ACL_NAME = "aclname";
    public final static String ACL_NAME_VALIDATOR = "aclnamevalidator";
    public final static String ACL_DESCRIPTION = "acldescription";
    public final static String ACL_OWNER = "aclowner";
    public final static String ACL_OWNER_LINK = "aclownerlink";
    public final static String ACL_IS_INTERNAL = "aclisinternal";
    
	/*
	 * acl class values
	 */
	public final static int ACL_REGULAR = 0; // dm_aclclass_regular
	public final static int ACL_TEMPLATE = 1; // dm_aclclass_template
	public final static int ACL_TEMPLATE_INSTANCE = 2; // dm_aclclass_tempinst
	public final static int ACL_PUBLIC = 3; // dm_aclclass_public
	
	/*
	 * acl extended permisssion
	 */
	public final static String ACL_EXT_EP = "execute_proc";
	public final static String ACL_EXT_CL = "change_location";
	
	
	/*
	 * acl Owner controls
	 */
  	public final static String PANEL_ACL_OWNER_LABEL    =   "panelowneraslabel";
  	public final static String PANEL_ACL_OWNER_DROPDOWN =   "panelownerasdropdown";
    public final static String PANEL_ACL_OWNER_LINK     =   "panelowneraslink"; 	
  	public final static String ACL_OWNER_LABEL = "ownerlabel"; 	
  	public final static String ACL_OWNER_DROPDOWN = "ownerdropdown";
  	
  	/*
  	 * probable acl owners
  	 */
  	public final static String DOCBASE_OWNER    = "dm_dbo";
  	
	/*
	 * acl Class controls
	 */
  	public final static String PANEL_ACL_CLASS_LIST   = "panelclasslist";
  	public final static String PANEL_ACL_CLASS_LABEL  = "panelclasslabel"; 	
  	public final static String ACL_CLASS_LABEL        = "classlabel";
  	  	

    						
    public void onInit(ArgumentList args)
    {
        super.onInit(args);

		// Get objectId from context
		String objectId = args.get("objectId");
		
        Control con = this.getContainer();
        if (con instanceof ITypedObjectContainer) {
            ITypedObjectContainer aclCon;            
            aclCon = (ITypedObjectContainer) con;
            // If the container is not an ITypedObjectContainer, m_aclObject stays null and the
            // calls below throw NullPointerException.
            m_aclObject = (IDfACL) aclCon.getDfTypedObject(); 
        }
        
        m_aclObjectAdapter = new AclObjectAdapter(m_aclObject);
        DocbaseObject doc = (DocbaseObject) getControl(ACL_DOCBASE_OBJECT, DocbaseObject.class);
        doc.setObjectAdapter(m_aclObjectAdapter);
                
		try
		{

		    getContext().set("objectId", m_aclObject.getObjectId().toString());
		    
			// Commit uses this result: canCommitChanges and onCommitChanges both refuse to save
			// when it is false.
			m_bCanBeModified = new AclOwnerPrecondition().canAclBeModified( m_aclObject.getObjectId().toString(), m_aclObject.getSession() );
			if ( m_bCanBeModified )
			{
				canBeModified = "true";	
			}
			else
			{
				canBeModified = "false";
			}
			/*
			 * two things needs to be done on the fly.  
			 * 1)  populate the Owner and class values.
			 * 2)  set the enable status for the controls
			 */
			m_strLoginUserName = getDfSession().getLoginUserName();
			loginUserName = m_strLoginUserName;
			// The owner and class panels must be set before commit, which reads which panel is
			// enabled to decide where the domain comes from.
			initializeOwnerControl();
			initializeClassControl();					
			
			/*
			 * initialize Globally managed checbox and label.  If the repository is not federated then they are hidden.
			 */

			initGloballyManaged(objectId);
			
            // A new ACL starts with dm_world at level 3 and dm_owner at level 7, each with both
            // extended permissions.
            if (objectId.equals("newobject"))
            {
                // set the default permission with dm_world (3), dm_owner (7)
                m_aclObject.grant("dm_world", 3, AclInfo.ACL_EXT_EP + ","+ AclInfo.ACL_EXT_CL);
                m_aclObject.grant("dm_owner", 7, AclInfo.ACL_EXT_EP + ","+ AclInfo.ACL_EXT_CL);
            }
            else
            {
            	DocbaseAttributeValue aclName = (DocbaseAttributeValue) getControl(ACL_NAME, DocbaseAttributeValue.class);
            	aclName.setEnabled(false);
                aclName.setValue(m_aclObject.getObjectName());                
            }

            /*
             * make name read only if it is not a new acl
             */
            if(!objectId.equals("newobject"))
            {
            	DocbaseAttributeValue aclName1 = (DocbaseAttributeValue) getControl(ACL_NAME, DocbaseAttributeValue.class);
            	aclName1.setReadonly(true);
            }
		}
		catch(DfException e)
		{
			throw new WrapperRuntimeException(e);
		}
    }
    

    /*
     * initialize the owner control. 3 possible scenarios --
     *   1) login user is superuser -- owner is shown as a link, defaulting to dm_dbo
     *   2) login user is sysadmin -- owner is chosen from the drop down
     *   3) any other user -- owner is shown as a label, defaulting to the login user
     */
    private void initializeOwnerControl()
    {
    	try
        {
    	    boolean domainIsGroup = false;
		    DropDownList ddl = (DropDownList) getControl(ACL_OWNER_DROPDOWN, DropDownList.class);
		    
		    // check to see if domain is a group or a user
		    String domain = m_aclObject.getDomain();
		    if ((domain != null) && (domain.length() > 0))
		    {
			    // If the domain names no user or group, getUser may return null; the domain is then
			    // not treated as a group.
			    IDfUser  domianUser = getDfSession().getUser(domain);
			    if (domianUser != null && domianUser.isGroup())
			    {
			        domainIsGroup = true;
			        // set it in the option list
			        Option ownerOption = new Option();
			        ownerOption.setLabel(domain);
			        ownerOption.setValue(domain);
   				    ddl.addOption(ownerOption);
			    }
		    }

		    // check the privileges of the login user
		    IDfUser  op = getDfSession().getUser(m_strLoginUserName);		    
		    if(op != null)
		       
		    {
		        int privilege = op.getUserPrivileges();
		        
		        // Privilege 16 is treated as superuser and 8 as sysadmin; any other value,
		        // including combined privilege bits, falls to the label branch.
		        if(privilege == 16) //  superuser		
		        {
		            // get the panel link enabled.
		            enablePanel(PANEL_ACL_OWNER_LINK);
		            disablePanel(PANEL_ACL_OWNER_LABEL);
		            disablePanel(PANEL_ACL_OWNER_DROPDOWN);
		            
		            Label aclOw = (Label)getControl(ACL_OWNER, Label.class);
		            if ((domain != null) && (domain.length() > 0))
                        aclOw.setLabel(domain);                    
                    else   
                        aclOw.setLabel(AclInfo.DOCBASE_OWNER);		            
		        }
		        else if(privilege == 8) // sysadmin
		        {
		            // get the panel drop down enabled.
		            enablePanel(PANEL_ACL_OWNER_DROPDOWN);
		            disablePanel(PANEL_ACL_OWNER_LINK);
		            disablePanel(PANEL_ACL_OWNER_LABEL);
		            
		            if ((domain != null) && (domain.length() > 0))
		            {
		                // A domain that is some other non-group user is added to the dropdown and
		                // preselected.
		                if (domain.equals(m_strLoginUserName)) 
		                {
		                    ddl.setValue(m_strLoginUserName);
		                }
		                else
		                {
		                    if (domainIsGroup == false)
		                    {
		                        Option ownerOption = new Option();
		                        ownerOption.setLabel(domain);
		                        ownerOption.setValue(domain);
		                        ddl.addOption(ownerOption);
		                    }
		                    ddl.setValue(domain);
		                }
		            }
		            else
		            {
		                ddl.setValue(AclInfo.DOCBASE_OWNER);
		            }		            
		        }
		        else
		        {
		            // get the panel label enabled
		            enablePanel(PANEL_ACL_OWNER_LABEL);
		            disablePanel(PANEL_ACL_OWNER_LINK);
		            disablePanel(PANEL_ACL_OWNER_DROPDOWN);

		            Label aclOw = (Label)getControl(ACL_OWNER_LABEL, Label.class);
		            if ((domain != null) && (domain.length() > 0))
                        aclOw.setLabel(domain);                    
                    else   
                        aclOw.setLabel(m_strLoginUserName);                    
		        }
		    }
        }
    	catch(DfException e)
		{
			throw new WrapperRuntimeException(e);
		}
    }
    
    private void initializeClassControl()
    {
    	try
		{
    		// Class value initialization
            int iACLClass = m_aclObject.getACLClass();
            
            // Template and template-instance classes are shown read-only; the other classes are
            // editable through the dropdown.
            if (iACLClass == ACL_TEMPLATE || iACLClass == ACL_TEMPLATE_INSTANCE)
            {
                // get the panel enabled.	            
	            enablePanel(PANEL_ACL_CLASS_LABEL);
		        disablePanel(PANEL_ACL_CLASS_LIST);
		        
		        Label classLA = (Label)getControl(ACL_CLASS_LABEL, Label.class);
                if (iACLClass == ACL_TEMPLATE)
		            classLA.setLabel(getString("MSG_CLASS_TEMPLATE"));                    
		        else
		            classLA.setLabel(getString("MSG_CLASS_TEMPLATE_INSTANCE"));
            }
            
            else
            {
	            // get the panel enabled.	            
	            enablePanel(PANEL_ACL_CLASS_LIST);
		        disablePanel(PANEL_ACL_CLASS_LABEL);
		        		        
		        DropDownList aclDDL = (DropDownList)getControl(ACL_CLASS_LIST, DropDownList.class);
		        // The dropdown option values must be the class numbers as strings, such as "0" or
		        // "3".
		        aclDDL.setValue(Integer.toString(iACLClass));
            }		    
		}
		catch(DfException e)
		{
			throw new WrapperRuntimeException(e);
		}
    }

    
    public boolean canCommitChanges()
    {
        if (!m_bCanBeModified)
            return false;
        
        return true;
    }
    
    
    public boolean onCommitChanges()
    {
        
        // call super's method to make sure container itself commit changes
        super.onCommitChanges();
        
        /*
         * validate before setting the values
         */
        validate();
        if (this.getIsValid())
        {        
            // A non-modifiable ACL passes validation without any change being written.
            if (!m_bCanBeModified) return true;
        		    
	        try
	        {
		        DocbaseAttributeValue aclName = (DocbaseAttributeValue) getControl(ACL_NAME);

		        if(aclName.hasChanged())
		        {
		            String strName = aclName.getValue();
		            // Quotes are doubled so a name like O'Neil stays a single DQL string literal.
		            IDfId id = getDfSession().getIdByQualification("dm_acl where object_name = '" + strName.replace("'", "''") + "'"); 
		            if (!id.isNull())
		            {
		                // The message is put in the name field itself and commit fails, so the
		                // user has to replace it before retrying.
		                aclName.setValue("duplicate name--please choose another");
		                return false;
		            }
		            else
		            {
		                m_aclObject.setObjectName(strName);
		            }
		        }

			    /*
			     * setting the intrinsic attributes for the ACL.
			     */
			    if (isPanelEnabled(PANEL_ACL_OWNER_LINK))
			    {
			        Label aclOW = (Label)getControl(ACL_OWNER);
			        m_aclObject.setDomain(aclOW.getLabel());
			    }			    
			    else if (isPanelEnabled(PANEL_ACL_OWNER_DROPDOWN))
			    {
			        DropDownList ddl = (DropDownList)getControl(ACL_OWNER_DROPDOWN);
			        m_aclObject.setDomain(ddl.getValue());
			    }
			    else if (isPanelEnabled(PANEL_ACL_OWNER_LABEL))
			    {
			        Label aclOW1 = (Label)getControl(ACL_OWNER_LABEL);
			        m_aclObject.setDomain(aclOW1.getLabel());
			    }
			    setACLClass();
			    setGloballyManaged();
			    // Nothing is written to the repository until this save; the setters above only
			    // change the object in memory.
			    DocbaseObject dcbo = (DocbaseObject) getControl(ACL_DOCBASE_OBJECT);
			    dcbo.save();
	        
	        }
	        catch (DfException e)
	        {
	            // The error is both returned to the caller and shown as a non-fatal message, and
	            // the commit is reported as failed.
	            setReturnError("MSG_COMMIT_ERROR", null, e);
	            ErrorMessageService.getService().setNonFatalError(this, "MSG_COMMIT_ERROR", e);
	            return false;
	        }
	        
            return true;
        }
        else
        {
            return false;
        }
    }
	
	/**
	 * Init the Globally managed checkbox.  If the repository is not federated, then hide it.
	 */
	private void initGloballyManaged(String objectId)
	{
	    
	    // initialize the controls to be not visible; they are shown
	    // if the repository is federated.
	    Label globalLabel = (Label)getControl(ACL_GLOBAL_LABEL, Label.class);
        Checkbox globallyManagedCheckbox = (Checkbox)getControl(ACL_GLOBALLY_MANAGED, Checkbox.class);
        globalLabel.setVisible(false);
        // Controls start hidden and are shown only for a federated repository; only a governing
        // repository may change the flag.
        globallyManagedCheckbox.setVisible(false);
        		
		try
		{
		    IDfSession dfSession = getDfSession();
		    
            if (DfAdminUtils.isDocbaseFederated(dfSession))
            {
                globalLabel.setVisible(true);
                globallyManagedCheckbox.setVisible(true);
                
                if (DfAdminUtils.isDocbaseGoverning(dfSession))    
                {
                    globallyManagedCheckbox.setEnabled(true);
                }
                else  
                {
                    globallyManagedCheckbox.setEnabled(false);
                }
                
                if (objectId.equals("newobject"))	
                {
                    globallyManagedCheckbox.setValue(false);
                }
                else
                {
                    globallyManagedCheckbox.setValue(m_aclObject.getBoolean("globally_managed"));
                }
            }
        }
		catch(DfException e)
		{
			throw new WrapperRuntimeException(e);
		}
	}	
	
	/**
	 * This method determines the value to set for the ACL Class
	 *
	 *
	 */
	private void setACLClass() throws DfException
	{
		if (!isPanelEnabled(PANEL_ACL_CLASS_LIST))
		    return;
		DropDownList classList = (DropDownList) getControl(ACL_CLASS_LIST);
		int iClass = 0;
		try
		{
		    // An unparsable or empty selection silently becomes class 0.
		    iClass = Integer.parseInt(classList.getValue());
		}
		catch(NumberFormatException nfe)
		{
		    //intentionally consumed.
		}
		m_aclObject.setACLClass( iClass);
	}

	/**
	 * determine the value of globally_managed, and set it back.
	 */
	private void setGloballyManaged() throws DfException
	{	
		Checkbox globallyManaged = (Checkbox) getControl(ACL_GLOBALLY_MANAGED);
		boolean isGlobally_managed = globallyManaged.getValue();
    	m_aclObject.setBoolean("globally_managed", isGlobally_managed);
        
	}
	
	
	public void doneGetOwner( String pEntryName, boolean cancelled, Map args )
	{
		// Only the "getowner" locator result is handled; a cancelled or empty selection leaves the
		// owner unchanged.
		if ( pEntryName.equals("getowner") )
		{
			LocatorItemResultSet sel = (LocatorItemResultSet) args.get("_locator_sel");
	
			// if the selection is not null, set the selected value in the control
			if ( null != sel && sel.first() ) 
			{
				String strSelectedObjectName = (String)sel.getObject("object_name");
				Label u = (Label) getControl(ACL_OWNER);
				u.setLabel(strSelectedObjectName);
			}
		}
	}
	
	/**
	 * A panel is enabled and visible together, and commit tests only the enabled state, so the two
	 * must stay in step.
	 */
	private void enablePanel (String strId)
	{
	    Panel ppp = (Panel) getControl(strId, Panel.class);
	    ppp.setEnabled(true);
	    ppp.setVisible(true);
	}

	private void disablePanel(String strId)
	{
	    Panel ppp = (Panel) getControl(strId, Panel.class);
	    ppp.setEnabled(false);
	    ppp.setVisible(false);
	}
	
	private boolean isPanelEnabled(String strId)
	{
	    Panel ppp = (Panel) getControl(strId, Panel.class);
	    return ppp.isEnabled();
	}
}
