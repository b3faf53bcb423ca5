/*
 * Lets the user check out assembly documents, choosing with radio buttons whether descendants are
 * checked out with the parent. onInit stores the arguments and presets the "alldescendents" and
 * "nodescendents" radios. The all-descendants radio is locked when the assembly checks children
 * out automatically and every child is a current version. On commit, canCheckout checks the
 * object's version and looks for other users' locks, and it posts a non-fatal error or warning.
 * The selection getters and initVirtualDocOptions replace the superclass's virtual-document radios
 * and panels with the assembly ones. onInit must run before commit, because canCheckout reads
 * "objectId" from the stored arguments.
 */
package com.seldevia.webcomponent.library.records.checkout;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.records.util.AssemblyUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Checkout of assembly documents, using radio buttons that select whether the descendants
 * are checked out along with the parent.
 * 
 * Overrides canCommitChanges() and onCommitChanges().
 * 
 */
public class Checkout extends com.seldevia.webcomponent.library.contenttransfer.checkout.Checkout
{
    /**
     * Set in onInit; canCheckout reads the "objectId" argument from it, so it must be populated
     * before any commit.
     */
    protected ArgumentList m_args = null;
  
    public void onInit(ArgumentList args)
    {
    	m_args = args;
    	super.onInit(m_args);    
    	initialize();
    }
  
    private void initialize()
    {    
    	try
    	{
        	Radio allDescendentsRadio = (Radio)getControl("alldescendents", Radio.class);
        	Radio noDescendentsRadio = (Radio)getControl("nodescendents", Radio.class);

    		// The object id comes from the component itself, unlike canCheckout, which reads it
    		// from the stored arguments.
    		IDfId objectId = new DfId(getObjectId());
    		List nonCurrentVersionChildIds = getNonCurrentVersionChildIds(getDfSession(), objectId);
		    		    		
    		// True only when AssemblyUtil reports automatic child checkout and no child is a
    		// non-current version; for example, automatic checkout with one non-current child
    		// gives false, so "nodescendents" stays selected and both radios remain usable.
    		boolean allDescendchecked = AssemblyUtil.autoCheckoutChildInAssembly(getDfSession(), objectId) && (nonCurrentVersionChildIds.size() == 0);
    		if(null != allDescendentsRadio)
    			allDescendentsRadio.setValue(allDescendchecked);
    		if(null != noDescendentsRadio)
    			noDescendentsRadio.setValue(!allDescendchecked);
    		
    		// If children are checked out automatically, lock the all-descendants option and hide the alternative.
    		if(allDescendchecked)
    		{
    			allDescendentsRadio.setVisible(true);
    			allDescendentsRadio.setEnabled(false);
    			noDescendentsRadio.setVisible(false);
    		}
    	}
    	catch (DfException e)
    	{
            // Wrapped in an unchecked exception because onInit declares no checked exceptions.
            throw new WrapperRuntimeException(e);
		}
	}

    public boolean canCommitChanges()
    {
    	// For assembly documents, commit needs a replica that was not deleted after refresh, plus
    	// either a rendered form or an ignore-descendants choice with the replica or reference in
    	// sync; other objects follow the superclass rule.
    	if (isObjectAssemblyDoc())
        	return !isReplicaDeletedAfterRefresh() && ( hasRendered() || (isIgnoreDescendents() && isObjectReplicaOrRefInSynch()));    	    	
    	return super.canCommitChanges();
    } 
    
    public boolean onCommitChanges()
    {    
    	// canCheckout has already posted the user message; the container is set to return and
    	// false stops the commit.
    	if(!canCheckout())
		{
    		((Component)getContainer()).setComponentReturn();
        	return false;
    	}
    	return true;
    }

    protected boolean getDownloadDescendantsSelection()
    {
    	if (isObjectAssemblyDoc() && isObjectXmlDoc()) 
		{
			Radio xmlVdmCheckoutRootDownloadDescRadioControl = getXmlVdmCheckoutRootDownloadDescRadioControl(false);
			// For XML assembly documents only the XML root-download radio counts, and only when it
			// exists, is visible and is selected.
			return (xmlVdmCheckoutRootDownloadDescRadioControl != null && xmlVdmCheckoutRootDownloadDescRadioControl.isVisible() && xmlVdmCheckoutRootDownloadDescRadioControl.getValue());    
		}    
    	return super.getDownloadDescendantsSelection();
    }
    protected boolean getWithDescendantsSelection()
    {
        Radio radio = null;
        boolean value = false;
        if (isObjectAssemblyDoc())
            radio = getVdmCheckoutAllRadioControl(false);
        // A hidden or unselected assembly radio never forces descendants; the superclass answer is
        // used instead.
        if ((radio != null) && radio.isVisible() && radio.getValue())
        	value = true;
        if(!value)
        	value = super.getWithDescendantsSelection();
        return value;
    }
  
    protected void initVirtualDocOptions()
    {
    	super.initVirtualDocOptions();
    	if (isObjectAssemblyDoc()) 
		{
    		// Runs after the superclass defaults so that assembly documents get the plain VDM
    		// options panel instead of the XML one.
    		getXmlVdmOptionsPanelControl(true).setVisible(false);
			getVdmOptionsPanelControl(true).setVisible(true);
		}
    }
    
    private boolean canCheckout()
    {	
    	boolean canCheckout = false;
    	boolean isNonCurrentChild = false;
    	String msg = "";
    
    	try{
    		// A non-current version of the object itself blocks checkout, and the lock checks are
    		// skipped.
    		if(!AssemblyUtil.isCurrentVersion(getDfSession(), new DfId(getObjectId())))
    		{
    			msg = "MSG_ERROR_CHECKOUT_FORMAL_RECORD";
    		}
    		else
    		{
        		IDfId objectId =  new DfId((String)m_args.get("objectId"));
        		
        		// The lock checks run in order and the first match sets msg, so a VDM lock
        		// outranks an assembly lock, which outranks a child lock.
        		if (AssemblyUtil.isVDMCheckedoutByDifferentUser(getDfSession(), objectId)) {
        	  		msg = "MSG_ERR_VDM_CHECKEDOUT_BY_DIFFERENT_USER";
        	    } else if (AssemblyUtil.isAssemblyCheckedoutByDifferentUser(getDfSession(), objectId)) {
        	    	msg = "MSG_ERR_CHECKOUT_ASSEMBLY_CHECKEDOUT_BY_DIFFERENT_USER";
        	    }else if (AssemblyUtil.isAssemblyChildCheckedoutByDifferentUser(getDfSession(), objectId))
        	    {
        	    	msg = "MSG_ERR_CHILD_CHECKEDOUT_BY_DIFFERENT_USER";    	
        	    }
        		else 
        	    	canCheckout= true;
        		
        			// This runs only when no lock conflict was found. It needs the
        			// "alldescendents" radio to exist, unlike initialize.
        			if(canCheckout && ((Radio)getControl("alldescendents", Radio.class)).getValue())
        			{
        				List nonCurrentVersionChildIds = getNonCurrentVersionChildIds(getDfSession(), objectId);
        				if(nonCurrentVersionChildIds.size() > 0)
        				{
        					// Non-current children do not block checkout; msg is replaced with a warning.
        					isNonCurrentChild = true;
        					msg = getNonCurrentObjectNames(nonCurrentVersionChildIds);
        				}
        			}
        	}
    	}catch(DfException e)
    	{
    		throw new WrapperRuntimeException(e);
    	}
    	   	
		if(!canCheckout)
		{
			String[] args = new String[1];
			// Here msg is a resource key, resolved with getString and passed as the single message
			// argument.
			args[0] = getString(msg);
    		WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_CHECKOUT_RECORD", args, null);
		}
		
		// Warn about non-current children
		if(isNonCurrentChild)
		{
			String[] args = new String[1];
			// In the warning case msg already holds the joined child names, so it is passed
			// without getString.
			args[0] = msg;
    		WebComponentErrorService.getService().setNonFatalError(this, "MSG_WARNING_CHECKOUT_RECORD", args, null);
		}
    	
		return canCheckout;
    }
    
    /**
     * Joins the object names of the given ids with ";" and no trailing separator, so ids named A,
     * B, C give "A;B;C"; a null list gives "". On DfException the trace goes to stderr and the
     * names gathered so far are returned.
     */
    private String getNonCurrentObjectNames(List listOfIds)
    {
    	StringBuffer nonCurrentNames = new StringBuffer();
    	try
    	{
    		IDfSession session = getDfSession();
    		if(null != listOfIds)
    		{
    			for(Iterator iter = listOfIds.iterator(); iter.hasNext();)
    			{
    				IDfId objId = (IDfId)iter.next();
    				IDfSysObject nonCurrentVDM = (IDfSysObject) session.getObject(objId);
    				nonCurrentNames.append(nonCurrentVDM.getObjectName());
    				if(iter.hasNext())
    					nonCurrentNames.append(";");
    			}
    		}
    	}catch(DfException e)
    	{
    		e.printStackTrace(System.err);
    	}
    	
    	return nonCurrentNames.toString();
    }
    
    /**
     * Keeps, in the assembly's child order, the ids that AssemblyUtil reports as non-current
     * versions; the list is empty when all children are current.
     */
    private List getNonCurrentVersionChildIds(IDfSession session, IDfId id) throws DfException
    {
    	List nonCurrentVersionChildIds = new ArrayList();
    	List childIds = AssemblyUtil.getChildrenIdsFromAssembly(session, id);
    	for(Iterator iter = childIds.iterator(); iter.hasNext();)
    	{
    		IDfId objId = (IDfId)iter.next();
    		if(!AssemblyUtil.isCurrentVersion(session, objId))
    		{
    			nonCurrentVersionChildIds.add(objId);
    		}
    	}
    	return nonCurrentVersionChildIds;
    }
}
