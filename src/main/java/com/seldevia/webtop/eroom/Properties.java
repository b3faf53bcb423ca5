/*
 * Extends the library properties dialog for an object whose id arrives as er_objectId, optionally
 * marked as a newly created file. OK commits the changes, sets the linked record's state to MP_OK
 * and asks the client to close the browser. Cancel on a new file sets the state to MP_CANCELED and
 * deletes the file. The shared m_ClickedOk flag tells onExit whether a new file was left unhandled
 * and must be deleted.
 */
package com.seldevia.webtop.eroom;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.webcomponent.Trace;

public class Properties extends com.seldevia.webcomponent.library.properties.Properties
{
    static final int MP_OK                   = 0;
    static final int MP_CANCELED			= 2;

	private boolean m_NewFile;
  private String m_ObjectID;
  private boolean m_ClickedOk;
  
  public Properties()
  { }
  
  public void onInit(ArgumentList initArgs)
  {
    m_ClickedOk = false;
		
				// check if this dialog was launched to handle new file
		String file = initArgs.get("newFile");
		// Only the exact value "T" marks a new file.
		m_NewFile = (file.compareTo("T") == 0);
    
    m_ObjectID = initArgs.get("er_objectId");
    // The id is copied under the key the base dialog reads, so this must precede super.onInit.
    initArgs.add("objectId", m_ObjectID);
    
    super.onInit(initArgs);
  }
	
  public boolean isNewFile()
  {
    return m_NewFile;
  }
  
  public void onExit()
  {
    // A new file is deleted here only if neither OK nor cancel-new-file completed; existing
    // objects are kept.
    if (!m_ClickedOk)
    {
      // delete new file, it is discarded
      destroyNewFile();
    }
    super.onExit();
  }
  
	public void onCancelNewFile(Control button, ArgumentList args)
	{
    if (canCancelChanges() && onCancelChanges())
    {
			updateEroomLinkedObject(MP_CANCELED);
			destroyNewFile();
			  
			// Set after the delete so that onExit does not destroy the object a second time.
			m_ClickedOk = true;
		}
	}
    
	public void onOk(Control button, ArgumentList args)
	{
    if (canCommitChanges() && onCommitChanges())
    {
			m_ClickedOk = true;
			updateEroomLinkedObject(MP_OK );
			
			ArgumentList clientArgs = new ArgumentList();
			setClientEvent("ER_CLOSE_BROWSER", clientArgs);
		}
	}
    
  private void destroyNewFile()
  {
    if (!m_NewFile)
    	return;
    	
    try
    {
      IDfSession session = getDfSession();
      IDfPersistentObject dfObj = session.getObject(new DfId(m_ObjectID));
      dfObj.destroy();
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException("Could not delete file:" + m_ObjectID, e);
    }
  }
  
	private void updateEroomLinkedObject(int newValue)
	{
		try
		{
			IDfSession session = getDfSession();
			IDfSysObject dfObj = (IDfSysObject) session.getObject(new DfId(m_ObjectID));
			
			IDfId chronId = dfObj.getChronicleId();
			// Only rows for this chronicle still in state 1 change; cancel, for example, writes 2.
			String sDql = "UPDATE eroom_linked_object OBJECT SET mand_prop_state=" + newValue + " , SET event_flags=1 WHERE (chronicle_id='" + chronId.toString() + "') AND (mand_prop_state=1)";
			
			IDfClientX cX = new DfClientX();
    		IDfQuery query = cX.getQuery();
    		query.setDQL(sDql);
    		query.execute(session, IDfQuery.DF_EXEC_QUERY);
		}
		catch (DfException e)
		{
			// The failure is only logged, so OK and cancel go on regardless.
			Trace.error("Could not update eroom link object.", e);
		}
	}
}
