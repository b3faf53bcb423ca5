package com.seldevia.webcomponent.library.httpcheckout;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.component.Component;

/**
 * Checks out a document so that its content can be downloaded.
 */
public class HttpCheckout extends Component
{
	//-----------------------------------------------------------------------
	//---------- properties -------------------------------------------------
	//-----------------------------------------------------------------------

	private String m_strObjectId = null;

	private boolean m_fDoDownload = true;

	//-----------------------------------------------------------------------
	//---------- private/constant -------------------------------------------
	//-----------------------------------------------------------------------

	/** Helper to implement checkout functionality. */
	private static DocumentActionHelper s_helper = new DocumentActionHelper();

	//-----------------------------------------------------------------------
	//---------- init -------------------------------------------------------
	//-----------------------------------------------------------------------

	public void onInit(ArgumentList arg)
	{
		super.onInit(arg);

		// Extract the arguments
		m_strObjectId = arg.get("objectId");

		// Only download existing objects
		if (doesObjectExist(this, m_strObjectId)){

			if (!hasContent(this, m_strObjectId)){		// if there is no content then do not attempt to download but to display a message
				m_fDoDownload = false;
			}
			else{
				// display information page when document is checked out to you
				// download should be done after OK on information page
				if (isObjectCheckedOutByMe(this, m_strObjectId) || s_helper.checkout(this, m_strObjectId)){
					m_fDoDownload = true;

					// panelClass is resolved once and cached in the static field.
					Panel panelCheckoutOk = (Panel) getControl("checkoutok", panelClass == null ? (panelClass = classForName("com.seldevia.web.form.control.Panel")) : panelClass);
					panelCheckoutOk.setVisible(true);
					// Stores the id in the HTTP session so the later download request can find the
					// document.
					getPageContext().getSession().putValue("docId", m_strObjectId);			// remember the document for the download
				}
				else{								// if cannot checkout then do not attempt to download
					m_fDoDownload = false;
				}
			}
		}
		else{											// if object does not exist or you do not have permissions do not attempt to download
			m_fDoDownload = false;
		}
	}

	//-----------------------------------------------------------------------
	//---------- actions ----------------------------------------------------
	//-----------------------------------------------------------------------

	/**
	 * Returns from the component.
	 */
	public void onClickExit(Link link, ArgumentList args)
	{
		setComponentReturn();
	}

	public String getObjectId()
	{
		return m_strObjectId;
	}

	public boolean doDownload()
	{
		return m_fDoDownload;
	}

	//-----------------------------------------------------------------------
	//---------- private/helper ---------------------------------------------
	//-----------------------------------------------------------------------

	// check if the object exists
	private boolean doesObjectExist(Component component, String strObjectId)
	{
		boolean bResult = true;

		IDfSession dfSession = (component).getDfSession();

		try
		{
			dfSession.getObject(new DfId(strObjectId));
		}
		catch (DfException e)
		{
			bResult = false;
		}

		return bResult;
	}

	// checks if the document is checkedout by you.
	private boolean isObjectCheckedOutByMe(Component component, String strObjectId)
	{
		boolean bResult = true;

		IDfSession dfSession = (component).getDfSession();

		try
		{
			IDfSysObject iSysObject = (IDfSysObject) dfSession.getObject(new DfId(strObjectId));
			// the isCheckedOutBy(null) will check if you have the object checkedout
			bResult = iSysObject.isCheckedOutBy(null);
		}
		catch (DfException e)
		{
			bResult = false;
		}

		return bResult;
	}

	// return the current version of the specified object id.
	private String getCurrentVersion(Component component, String strObjectId)
	{
		String strResult = strObjectId;
		IDfSession dfSession = (component).getDfSession();
		try
		{
			IDfSysObject sysObj = (IDfSysObject) dfSession.getObject(new DfId(strObjectId));
			if (sysObj.getHasFolder() == false)
			{
				IDfId chronId = sysObj.getChronicleId();

				sysObj = (IDfSysObject) dfSession.getObjectByQualification
					(new StringBuffer()
						.append("dm_sysobject where i_chronicle_id='")
						.append(chronId.toString())
						.append("'")
						.toString());
				strResult = sysObj.getObjectId().toString();
			}
		}
		catch (DfException e)
		{
		}

		return strResult;
	}

	public boolean isObjectContentless()
	{
		return(!hasContent(this, m_strObjectId));
	}

	// checks if the document has content.
	private boolean hasContent(Component component, String strObjectId)
	{
		boolean bResult = false;
		IDfSession dfSession = (component).getDfSession();

		try
		{
			IDfSysObject sysObj = (IDfSysObject) dfSession.getObject(new DfId(strObjectId));
			int iPageCount = sysObj.getPageCount();
			if (iPageCount > 0)
				bResult = true;
		}
		catch (DfException e)
		{
			bResult = false;
		}

		return bResult;
	}

	static Class panelClass;

 /**
  * Turns a missing class into NoClassDefFoundError so callers need not handle a checked exception.
  */
 static Class classForName(String className){
  try{
   return Class.forName(className);
  }
  catch(ClassNotFoundException e){
   throw new NoClassDefFoundError(e.getMessage());
  }
 }
}
