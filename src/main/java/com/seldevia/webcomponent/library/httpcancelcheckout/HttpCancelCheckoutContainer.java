package com.seldevia.webcomponent.library.httpcancelcheckout;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.operations.IDfCancelCheckoutOperation;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.ComboContainer;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.cancelcheckout.CancelCheckout;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Container that cancels checkout for one or more objects, either straight away or after its child
 * CancelCheckout components have collected the user's choices.
 */
public class HttpCancelCheckoutContainer extends ComboContainer
{
	/**
	* onInit method of container.
	* @param args is the argument list passed to this component.
	*/
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		// Set before the first render, because onRender uses this flag to decide whether to cancel
		// at once without showing children.
		m_bNeedUserInput = CancelCheckout.showChangeLossWarning();  // whether to show warning dialog or not
		m_strObjectId = args.get("objectId");
	}

   /**
     * onOk method.
     *
     * @param button the button which causes this event
     * @param args the event arguments
     */
    public void onOk(Control button, ArgumentList args)
    {
		handleCancelCheckout();  // perform cancel checkout for all contained components
		setComponentReturn();
    }

	public void onRender()
	{
		// With no prompt, the cancel runs during render and the component returns before the user
		// sees anything.
		if (!getNeedUserInput())  // if should not prompt then just do CancelCheckout now, otherwise let framework render child components
		{
			handleCancelCheckout();
			setComponentReturn();
		}
		super.onRender();  // let framework render child components	
	}
	
	private void handleCancelCheckout()
	{
		StringBuffer bufObjectIds = new StringBuffer(128);
		StringBuffer bufCancelDescendants = new StringBuffer();

		String strObjectId = null;
		String strDescendants = "false";

		// When no user input was needed, both buffers stay empty and the single objectId from the
		// arguments is used with descendants "false".
		readContainedComponents(bufObjectIds, bufCancelDescendants);  // iterate through child components to retrieve data

		// if there was no user ask for change loss warning then we need to pick up the values from the arguments since there are no child components
		if (bufObjectIds == null || bufObjectIds.length() == 0)
		{
			// single object case
			strObjectId = m_strObjectId;
		}
		else
		{
			// at least one CancelCheckout component was created then we need to pick up data from it
			strObjectId = bufObjectIds.toString();
			strDescendants = bufCancelDescendants.toString();
		}
	
		// Failures from cancelcheckout are reported as the component's return error and shown
		// as a non-fatal error.
		try
		{
			cancelcheckout(strObjectId, strDescendants);  // call cancelcheckout method with data either from child components or the arguments passed to this component
		}
		catch (Exception e)
		{
			setReturnError("MSG_CANCEL_CHECKOUT_FAILED", null, e);
			WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANCEL_CHECKOUT_FAILED", e);
		}
	}

	/**
	 * Builds two parallel comma lists, one id and one "true"/"false" flag per child, in the same
	 * order; cancelcheckout pairs them by position.
	 */
	private void readContainedComponents(StringBuffer objectIds, StringBuffer cancelDescendants)
    {
		if (getNeedUserInput())  // if we need user input then child components have been already created, so read data out of them
		{
			ArrayList components = getContainedComponents();

			boolean bDoNotWarnAgain = false;
			
			for(int i = 0; i < components.size(); i++) 
			{
				if (i > 0)  // prepend with "," comma separator for every object after the first
				{
					appendString(objectIds, ",");
					appendString(cancelDescendants, ",");
				}
					
				CancelCheckout component = (CancelCheckout) components.get(i);

				appendString(objectIds, component.getObjectId());
				appendString(cancelDescendants, String.valueOf(component.getCancelCheckoutDescendants()));

				// One child ticking "do not warn again" is enough to inhibit the warning for all
				// later cancels.
				if (component.getDoNotWarnAgain())
					bDoNotWarnAgain = true;
			}

			if (bDoNotWarnAgain)
				CancelCheckout.inhibitChangeLossWarning();
		}
	}

	private void appendString(StringBuffer buf, String str)
    {
		if (buf != null)
			buf.append(str);
	}
	
	protected void setNeedUserInput(boolean bNeedUserInput)
    {
		m_bNeedUserInput = bNeedUserInput;
	}

	protected boolean getNeedUserInput()
    {
		return m_bNeedUserInput;
	}

	/**
	 * The ids and flags are comma-separated and must have equal token counts; an id without a
	 * matching flag makes nextToken throw.
	 */
	public void cancelcheckout(String strObjectIds, String strDescendantsFlags) throws Exception
	{
		IDfCancelCheckoutOperation cancelCheckoutOperation = DfcUtils.getClientX().getCancelCheckoutOperation();
		IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
		IDfSession dfSession = null;

		try
		{
			// The session comes from the shared manager and is released in finally even when
			// execute fails or throws.
			dfSession = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());

			StringTokenizer tokenizer = new StringTokenizer(strObjectIds, ",");
			StringTokenizer descendantsTokenizer = new StringTokenizer(strDescendantsFlags, ",");
		
			String strId = null;
			String strDownloadDescendants = null;
			IDfSysObject iSysObject = null;
			IDfVirtualDocument iVirtualDoc = null;
			while (tokenizer.hasMoreTokens())
			{
				strId = tokenizer.nextToken();
				iSysObject = (IDfSysObject)dfSession.getObject(new DfId(strId));
			
				strDownloadDescendants = descendantsTokenizer.nextToken();  // should always have one more token

				// Only the exact string "true" adds the virtual document, so that descendants are
				// cancelled too; any other flag adds just the object.
				if (strDownloadDescendants.equals("true"))
				{
					VdmStore vdmStore = VdmStore.getInstance();
					iVirtualDoc = vdmStore.get(dfSession, strId, true); 
					cancelCheckoutOperation.add(iVirtualDoc);
				}
				else
				{
					cancelCheckoutOperation.add(iSysObject); 
				}

				cancelCheckoutOperation.setKeepLocalFile(true);
			}
		
			boolean bExecuteSucceeded = cancelCheckoutOperation.execute();
			if (!bExecuteSucceeded)
			{ 
				String strCancelCheckoutExecuteError = "";
				IDfOperationError opErr;
				IDfList list = cancelCheckoutOperation.getErrors();
						
				int count = list.getCount();
				// Only the first operation error is put into the message; the rest are dropped.
				if (count > 0)
				{
					opErr = (IDfOperationError) list.get(0);
					strCancelCheckoutExecuteError = opErr.getMessage();
				}

				Exception e = new Exception(String.valueOf(s_lookup.getString("MSG_CANCEL_CHECKOUT_FAILED", LocaleService.getLocale())) + strCancelCheckoutExecuteError);
						
				throw e;
			}
		}
		finally
		{
			if (dfSession != null)
			{
				sessionManager.release(dfSession);
			}
		}
	}

	private static NlsResourceBundle s_lookup = new NlsResourceBundle("com.seldevia.web.contentxfer.server.ContentXferServerNlsProp");
	private boolean m_bNeedUserInput = false;
	private String m_strObjectId = null;
}
