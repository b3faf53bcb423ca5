package com.seldevia.webcomponent.library.records.declarerecord;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.records.rm.FormalRecordBean;
import com.seldevia.records.rm.IFormalRecord;
import com.seldevia.records.util.DocbaseUtil;
import com.seldevia.records.util.StringUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.formext.component.ComboContainer;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.xforms.XFormsComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class manages the record declaration workflow. The first page is for capturing the common data and 
 * fires the component to capture the individual data for each record. <br><br>
 */
public class FormalRecordComboContainer extends ComboContainer
{
	// page the user last moved to with next/previous
	private int m_lastVisitedPage = 0;
	
	// user committed the data
	private boolean m_committed = false;
	
	private ArgumentList m_args = null;
	
	private DeclareFormalRecordContainer m_declareFRContainer = null;
	
	static final String DECLARE_RECORD_ACTION = "declareformalrecord";
	
	static final String DECLARE_FORMAL_RECORD_COMPONENT = "declareformalrecord";
	static final String DECLARE_FORMAL_RECORD_CONTAINER = "declareFormalRecordContainer";
	static final String ONRETURN_FROM_FORMAL_RECORD_CONTAINER = "onReturnFromDeclareFormalRecordContainer";
	static final String TAG_FORMAL_RECORD = "formal_record";
	
	public FormalRecordComboContainer()
	{
	}
	
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		m_args = args;
		launchDeclareRecordContainer();
	}
	
	public boolean onCancelChanges()
	{
		return deleteObjects();
	}
	
	public boolean onCommitChanges()
	{
		boolean ok = true;
		
		// Validation and the parent commit run only on the first call; later calls skip straight
		// to copying attributes and declaring records.
		if (!m_committed)
		{
			ok = validateForm();
			if (ok)
			{
				ok = super.onCommitChanges();
		   		m_committed = true;
			}
		}
        
		if (ok)
		{
			// Attributes are copied from the record on the current page before declaring, and
			// declaring still runs when the copy reports failure.
			copyAttributes();
			if (initRecords())
			{
				MessageService.addMessage(this, "MSG_FORMAL_RECORDS_DECLARED_SUCCESSFULLY", null);
			}
		}
		
		return ok;
	}

	public boolean onNextPage()
	{
		boolean ok = true;
		
		// Once committed, paging skips validation but still keeps the page counter in step.
		if (m_committed)
		{
			ok = super.onNextPage();
			if (ok)
			{
				m_lastVisitedPage++;
			}
		}
		else
		{
			ok = validateForm();
			if (ok)
			{
				ok = super.onNextPage();
				
				if (ok)
				{
					// This counter is the index into getObjectList that copyAttributes uses as its
					// source record. With three records and the user on page index 1,
					// objectList[1] is copied onto objectList[2] only.
					m_lastVisitedPage++;
					getContainedComponentArgs().replace("isNew", "true");
				}
			}
		}
		
		return ok;
	}
	
	public boolean onPrevPage()
	{
		boolean ok = super.onPrevPage();
		if (ok)
		{
			// Decremented only when the parent actually moved back, so the counter stays in step
			// with the visible page.
			m_lastVisitedPage--;
		}
		return ok;
	}
	
	// Used to check whether component to launch another component has completed
	public boolean isOperationComplete()
	{
		boolean ok = false;
		if (m_declareFRContainer != null)
		{
			// Stays false until the nested container has returned.
			ok = m_declareFRContainer.isContinue();
		}
		return ok;
	}
	
	/**
	 * Validate the form for xforms component
	 * @return boolean
	 */
	private boolean validateForm()
	{
		boolean ok = true;
		
		Component comp = getContainedComponent();
		if (comp instanceof XFormsComponent)
		{
			try
			{
				XForms xformControl = (XForms)comp.getControl("xform1", XForms.class);
				ok = xformControl.saveForm();
			}
			catch (Exception e)
			{
				int i = 0;
				throw new WrapperRuntimeException(e);
			}
		}           

		return ok;
	}

	/**
	 * Copy the common attributes from the first record to subsequent records 
	 * using auto commit property in the configuration file <br><br>
	 * @return boolean 
	 */
	private boolean copyAttributes()
	{
		boolean ok = true;
		
		final IDfSession session = getDfSession();

		try
		{
			List objectList = getObjectList();

			// Records before the current page are never overwritten.
			String firstObjectId = (String)objectList.get(m_lastVisitedPage);
			IFormalRecord firstRecord = (IFormalRecord)session.getObject(new DfId(firstObjectId));
			
			for (int i=m_lastVisitedPage + 1; i < objectList.size(); ++i)
			{
				String objectId = (String)objectList.get(i);
				IFormalRecord nextRecord = (IFormalRecord)session.getObject(new DfId(objectId) );
				
				copy(firstRecord, nextRecord);
			}
		}
		catch (DfException e)
		{
   			ok = false;
   			setReturnError("MSG_ERROR_COPYING_DOC", null, e);
   			WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_COPYING_DOC", e);
		}
		return ok;
	}
	
	/**
	 * Copy the specified attributes 
	 * @param sourceObject
	 * @param destObject
	 * @throws DfException
	 */
	private void copy(IDfPersistentObject sourceObject, IDfPersistentObject destObject) throws DfException
	{
		DocbaseUtil.copyAttributes(sourceObject, destObject, getAttributesFromConfig(sourceObject.getType().getName()));
	}
	
	/**
	 * Get the list of attributes from the Wdk configuration file 
	 * @param type
	 * @return
	 * @throws DfException
	 */
	private List getAttributesFromConfig(String type) throws DfException
	{
		List l = new ArrayList();
		Context ctx = getContext();
		// The lookup matches the formal_record element configured for this object type.
		ctx.set("type", type);
		IConfigElement elem = ConfigService.getConfigLookup().lookupElement(TAG_FORMAL_RECORD, ctx);
		if (elem != null)
		{
	        String superType = elem.getAttributeValue("extends");
    		    		
    		// The parent type's list is built first. This type's entries then add a name when
    		// autocommit is "true" and remove it for any other value. Attributes without
    		// autocommit keep the inherited setting, and no name is added twice.
    		if (superType != null)
    		{
    			String sType = findType(superType);
    			if (sType != null)
    			{
    			    	l = getAttributesFromConfig(sType);
    			}
    		}
    		
	    	Iterator iter = elem.getChildElements("attribute");
	    	
	    	while(iter.hasNext())
	    	{
	    		IConfigElement elem2 = (IConfigElement)iter.next();
	    		String tempName = elem2.getAttributeValue("name");
	    		String autoCommit = elem2.getAttributeValue("autocommit");
	    		if (autoCommit != null)
	    		{
	    			if (autoCommit.equalsIgnoreCase("true"))
	    			{
	    				if (!l.contains(tempName))
	    				{
	    					l.add(tempName);
	    				}
	    			}
	    			else
	    			{
	    			if (l.contains(tempName))
	    				{
	    					l.remove(tempName);
	    				}
	    			}
	    		}
	    	}	
		}
		return l;
	}
	
	/**
	 * Find the type name from the extends attribute of the formal_record tag
	 * @param typeName
	 * @return
	 */
	private String findType(String typeName)
	{
		String typeValue = null;
		List l = StringUtil.convertToList(typeName, ",");
		for (int i = 0; i < l.size(); i++)
		{
			String att = (String)l.get(i);
			// Each comma-separated pair is split on "=". For example, "type='my_type', x=1" yields
			// my_type with the quotes removed. The result is null when no pair is keyed "type".
			String[] temp = att.split("=");
			String type = temp[0].trim();
			if (type.equals("type"))
			{
				typeValue = temp[1].trim().replaceAll("'","");
				break;
			}
		}
		return typeValue;
	}
	
	/**
	 * Invoke the method to create the record(s)
	 * @return
	 */
	private boolean initRecords()
	{
		boolean ok = true;

		boolean isComposite = isCompositeRecord();
		Map selectedDocs = getSelectedDocs();
		if (isComposite)
		{
			Map sortedSelectedDocs = selectedDocs;
			// The cast requires getSelectedDocs to return a TreeMap. The record mapped to the
			// smallest source id becomes the single composite record, and every selected document,
			// including that first one, becomes its source.
			String sourceId = (String)selectedDocs.get((String)((TreeMap)sortedSelectedDocs).firstKey());

			try
			{
				IFormalRecord firstDoc = (IFormalRecord)getDfSession().getObject(new DfId(sourceId));
				Set nonSourceDocs = selectedDocs.keySet();
				List l = new ArrayList();
				for (Iterator iter = nonSourceDocs.iterator(); iter.hasNext();) 
				{
					l.add(new DfId((String)iter.next()));
				}
 	    		declareFormalRecord(l, firstDoc);
 			}
			catch (DfException e)
			{
				ok = false;
				setReturnError("MSG_ERROR_DECLARE_RECORD", null, e);
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_DECLARE_RECORD", e);
				// A record that failed to initialize is destroyed rather than left half-declared.
				deleteIncompletelyDeclaredRecord(sourceId);
			}
		}
		else
		{
			// Each source gets its own record. A failure destroys only that record and does not
			// stop the loop, and unlike the composite branch it sets no return error.
			Set sourceDocs = selectedDocs.keySet();
			for (Iterator iter = sourceDocs.iterator(); iter.hasNext();) 
			{
				String sourceId = (String)iter.next();
				String recordId = (String)selectedDocs.get(sourceId);
				try
				{
					IFormalRecord iRecord = (IFormalRecord)getDfSession().getObject(new DfId(recordId));
					List sourceDoc = new ArrayList();
					sourceDoc.add(new DfId(sourceId));
					declareFormalRecord(sourceDoc, iRecord);
				}
				catch (DfException e)
				{
					ok = false;
					WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_DECLARE_RECORD", e);
					deleteIncompletelyDeclaredRecord(recordId);
				}
			}
		}

		return ok;
	}
	
	/**
	 * Call the create method to create the records 
	 * @param ids - List of source documents
	 * @param record
	 * @throws DfException
	 */
	private void declareFormalRecord(List ids, IFormalRecord record) throws DfException	
	{
		FormalRecordBean bean = new FormalRecordBean();
		bean.setSourceDocumentIds(ids);
		bean.setFilePlanPath(m_declareFRContainer.getFilePlanPath());
		bean.setUnlinkSource(m_declareFRContainer.isAllChildrenToBeUnlinkedFromCurrentFolders());
		record.initialize(bean);

		// Fetched again so the folder changes act on the state written by initialize.
		IFormalRecord iRecord = (IFormalRecord)getDfSession().getObject(record.getObjectId());
		iRecord.fetch(null);
		// Only the first folder link is removed; the record then ends up linked only under the
		// file plan path.
		iRecord.unlink(iRecord.getFolderId(0).toString());		// unlink from the current folder
		iRecord.link(bean.getFilePlanPath());				// link to the file plan path
		iRecord.save();
	}

	/**
	 * Retrieve the list of object ids of the records 
	 * @return
	 */
	private List getObjectList()
	{
		List objectList = new ArrayList();
		// Each value is an encoded ArgumentList carrying one objectId, and their order is the page
		// order.
		String[] componentArgs = m_args.getValues("componentArgs");
		for (int i = 0; i < componentArgs.length; i++)
		{
			ArgumentList internalArgs = ArgumentList.decode(componentArgs[i]);
			objectList.add(internalArgs.get("objectId"));
		}
		return objectList;
	}
	
	/**
	 * Delete the records 
	 * @return
	 */
	private boolean deleteObjects()
	{
		boolean ok = true;
		try
		{
			final IDfSession session = getDfSession();
			List objectList = getObjectList();
			// Cancelling destroys every record. The first failure stops the loop, leaving earlier
			// records already destroyed.
			for (int i=0; i < objectList.size(); ++i)
			{
				String objectId = (String)objectList.get(i);
				IFormalRecord iRecord = (IFormalRecord)session.getObject(new DfId(objectId));
				iRecord.destroy();
			}
		}
		catch (DfException e)
		{
			ok = false;
			setReturnError("MSG_ERROR_DELETING_DOC", null, e);
			WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_DELETING_DOC", e);
		}
		return ok;
	}
	
	/**
	 * delete the declared records 
	 * @return
	 */
	private boolean deleteIncompletelyDeclaredRecord(String objectId)
	{
		boolean ok = true;
		
		try
		{
			IFormalRecord iRecord = (IFormalRecord)getDfSession().getObject(new DfId(objectId));
			iRecord.destroy();
		}
		catch (DfException ex)
		{
   			ok = false;
   			setReturnError("MSG_ERROR_DELETING_DOC", null, ex);
   			WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_DELETING_DOC", ex);
		}
		return ok;
	}
    
	/**
	 * Flag to check whether to declare a composite record 
	 * @return
	 */
	private boolean isCompositeRecord()
	{
		boolean isComposite = m_declareFRContainer.isCompositeRecord();
		return isComposite;
	}
	
	/**
	 * Get the selected source documents in the format of map where key = source doc id, value = record object id 
	 * @return
	 */
	private Map getSelectedDocs()
	{
		return m_declareFRContainer.getSelectedDocs();
	}
	
	private void launchDeclareRecordContainer()
	{
		m_args.add("component", DECLARE_FORMAL_RECORD_COMPONENT);
		setComponentNested(DECLARE_FORMAL_RECORD_CONTAINER, m_args, getContext(), 
							new FormActionReturnListener(this, ONRETURN_FROM_FORMAL_RECORD_CONTAINER));
	}
	
	/**
	 * On return from the declare formal record container 
	 * @param form
	 * @param mapData
	 */
	public void onReturnFromDeclareFormalRecordContainer(Form form, Map mapData) 
	{ 
		// Stored before the branch so isOperationComplete reflects the outcome whether the user
		// continued or cancelled.
		m_declareFRContainer = (DeclareFormalRecordContainer)form;
		if (((DeclareFormalRecordContainer)form).isContinue())
		{
			//on success gets control here
			m_args = form.getInitArgs();
			// Pages are rebuilt from the arguments of the nested container, which describe the
			// records it created.
			super.onInit(m_args); // must call this to reset
			getContainedComponentArgs().replace("isNew", "true");
		}
		else
		{
			// on return or cancel get control here
			setComponentReturn();
		}
	}							

}
