/*
 * Holds server-side state for a single attachment: the chosen object's id, the name of the
 * attribute shown for it and a cached display value. Picking from a locator (onReturn), creating
 * an object (onComplete) and removing (onremove) each update that state and fire
 * "attachment_on_return". When the cached display value is cleared, it is loaded again from the
 * repository on the next read.
 */
package com.seldevia.webcomponent.xforms.xformscontrol;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.Util;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class AttachmentSingle extends Attachment implements IReturnListener, IActionCompleteListener
{
	 public static final String EVENT_ONSELECT = "onselect";
	 public static final String EVENT_ONREMOVE = "onremove";
	 public static final String EVENT_ONCLICKATTACHMENT = "onclickattachment";
	 public static final String EVENT_ARG_ATTACHMENT_ID = "attachmentId";
	
	protected static final String s_strEventNames[];
	/**
	 * Cached display value, where null means reload on the next read. Only
	 * getAttachmentDisplayString fills it from the repository, and onComplete clears it so the new
	 * object's value gets fetched.
	 */
	private String m_strDisplay = null; 
	private String m_strAttachmentId = null; 
	/**
	 * Name of the object attribute whose value is displayed.
	 */
	private String m_strAttribute = null;
	
	static 
	{
		s_strEventNames = (new String[] {
				 "onselect","onremove","onclickattachment"
			});
	}
	
	public AttachmentSingle()
	{
		m_strDisplay = null;
		m_strAttachmentId = null;
		m_strAttribute = null;
	}
	
	public void updateStateFromRequest()
	{
		boolean values = false;
	}

	public void setAttachmentIds(String attachmentid)
	{
		m_strAttachmentId = attachmentid;
	}
	
	public String getAttachmentIds()
	{
		return m_strAttachmentId;
	}
	
	public void setAttributes(String attributes)
	{
		m_strAttribute = attributes;
	}
	
	public String getAttributes()
	{
		return m_strAttribute;
	}	

	/**
	 * Returns null when there is no id. Otherwise, if nothing is cached, it fetches the object
	 * through the component's session and reads m_strAttribute from it. A missing object also
	 * clears the id, so the attachment counts as removed. An id that is not an object id leaves
	 * the cache null.
	 */
	public String getAttachmentDisplayString()
	{	
		if(m_strAttachmentId ==null || m_strAttachmentId.length()==0)
		{
			m_strDisplay = null;		
		}
		else if(m_strAttachmentId !=null && m_strAttachmentId.length()>0 && m_strDisplay==null)
		{

			try
			{
				IDfId objectid = new DfId(m_strAttachmentId);
				if(objectid!=null && objectid.isObjectId())
				{
					IDfPersistentObject soContent = (IDfPersistentObject)getComponent().getDfSession().getObject(objectid);
					if(soContent!=null)
					{
						m_strDisplay = soContent.getString(m_strAttribute);
					}
					else
					{
						m_strAttachmentId = null;
						m_strDisplay = null;
					}
				}
			}catch(DfException e)
			{	
			}	
		}
		
		return m_strDisplay; 	
	}
	
	public void onselect(AttachmentSingle attachment, ArgumentList arglist)
	{
		selectAttachment(this, this);
	}

	public void onremove(AttachmentSingle attachment, ArgumentList arglist)
	{
		m_strAttachmentId = null;
		m_strDisplay = null;
		
		Iterator iterator = getContainer().getContainedControls();
		for(; iterator.hasNext();)
		{
			Control c = (Control)iterator.next();
			if(c instanceof XForms)
			{
				((XForms)c).addInlineRenderControlTagList(m_xformsElementId);
				attachment.setFocus();
				break;
			}
		}
		fireEvent("attachment_on_return");
	}

	public void onclickattachment(AttachmentSingle attachment, ArgumentList arglist)
	{
		// The id comes from the attachmentId argument put on the link by the tag, not from the
		// stored id.
		String objectId = arglist.get(EVENT_ARG_ATTACHMENT_ID);
		invokeViewAction(objectId);
	}
	public void onReturn(Form form, Map returnValue)
	{
		// The selection comes back under "_locator_sel"; if it is missing, the state stays as it
		// was and no event fires.
		LocatorItemResultSet lirs = (LocatorItemResultSet) returnValue.get("_locator_sel");
		if(lirs != null)
		{
			if(lirs.first())
			do{
				// The display value is set straight from the locator row, so no repository fetch
				// is needed. After one pass the id is non-null, which ends the loop, so only the
				// first row is taken.
				m_strAttachmentId = lirs.getObject("r_object_id").toString();
				m_strDisplay = lirs.getObject(m_strAttribute).toString();
			}while(lirs.next() && m_strAttachmentId==null);
			fireEvent("attachment_on_return");
		}
	}
	
	public void onComplete(String actionId, boolean success, Map returnValue)
	{
		ArrayList alNewObjectId = null;
		Object value = returnValue.get("newObjectIds");
		if(value != null)
			alNewObjectId = (ArrayList)value;
		
		if(alNewObjectId != null && alNewObjectId.size() > 0)
		{
			// Only the first new object id is used; an empty list or an empty id changes nothing
			// and fires no event.
			String strNewobjectid = (String)alNewObjectId.get(0);
			if(strNewobjectid != null && strNewobjectid.length() > 0)
			{
				m_strAttachmentId = strNewobjectid;
				m_strDisplay = null;
				
				fireEvent("attachment_on_return");
		    }
		}
	}
	
	public String[] getEventNames()
	{
		// Adds the three attachment events to the parent's event names.
		return Util.concatarray(super.getEventNames(), s_strEventNames);
	}

}
