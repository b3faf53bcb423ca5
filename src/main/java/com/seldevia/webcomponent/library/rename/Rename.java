package com.seldevia.webcomponent.library.rename;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.webcomponent.library.messages.MessageService;

/** 
 * This component renames the object  
 */

public class Rename extends Component
{
    private String m_strObjectId = null;
    private String m_strObjectName = null;

	public Rename()
	{
		super();
	}

    /**
     * initialization for the component
     * @param args - Argument list to all component init calls
     */
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
        m_strObjectId = args.get("objectId");
		
		// The control is bound to the object id before the lookup below, so a later save targets
		// that object even if reading it fails.
		DocbaseObject docbase = (DocbaseObject) getControl("object", DocbaseObject.class);	
		docbase.setObjectId(m_strObjectId);

		IDfSession dfsess = null;
		try
		{
			dfsess = getDfSession();
			// A null objectId makes the DfId constructor or getObject fail outside the catch
			// below, which only handles DfException.
			IDfSysObject sysObj = (IDfSysObject)dfsess.getObject(new DfId(m_strObjectId));
			String strtype =sysObj.getType().getName();
			m_strObjectName = sysObj.getObjectName();
			String fmt = sysObj.getContentType();
			DocbaseIcon icon = (DocbaseIcon)getControl("obj_icon",DocbaseIcon.class);
			icon.setFormat(fmt);
			icon.setType(strtype);
			icon.setIsReference(sysObj.isReference());
			icon.setIsReplica(sysObj.isReplica());
        }
		catch(DfException dfe)
		{
			// the icon and object name stay unset if the object can't be read
		}
    }

    /**
     * Commits changes to repository.
     * @return true if changes was commited correctly, false otherwise.
     */
    public boolean onCommitChanges()
    {
        // Nothing is saved and no message is added while the form is invalid; the same validity
        // result is returned to the caller.
        if (getIsValid())
        {
    		DocbaseObject docbase = (DocbaseObject) getControl("object", DocbaseObject.class);
            docbase.save();
            // The name read at init time is used, which is the name before the rename.
            MessageService.addMessage(this, "MSG_RENAME_SUCCESS", new Object[] {m_strObjectName});
        }
        
        return getIsValid();
    }

}
