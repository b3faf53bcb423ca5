package com.seldevia.webcomponent.library.cancelcheckout;

import com.seldevia.operations.DfXMLUtils;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.contentxfer.control.CancelCheckoutApplet;
import com.seldevia.web.contentxfer.control.CancelCheckoutRegistryCheckApplet;
import com.seldevia.web.contentxfer.control.ServiceProgressFeedback;
import com.seldevia.web.contentxfer.control.UtilApplet;
import com.seldevia.web.contentxfer.server.ContentTransferService;
import com.seldevia.web.contentxfer.server.IContentXferServiceListener;
import com.seldevia.web.form.Control;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.contentxfer.ContentTransferContainer;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CancelCheckoutContainer extends ContentTransferContainer
{
    /**
     * <code>CancelCheckoutContainer</code> constructor
     */
    public CancelCheckoutContainer()
    {
    }

    /**
     * @see ContentTransferContainer#onInit(ArgumentList)
     */
    public void onInit(ArgumentList args)
    {
       super.onInit(args);
       
    	 getControl(CLIENT_REG_CHECK_APPLET, (cancelCheckoutRegistryCheckAppletClass!=null ? cancelCheckoutRegistryCheckAppletClass : (cancelCheckoutRegistryCheckAppletClass = classForName("com.seldevia.web.contentxfer.control.CancelCheckoutRegistryCheckApplet")) ));
        getControl(UTILAPPLET_CONTROL_NAME, (utilAppletClass!=null ? utilAppletClass : (utilAppletClass = classForName("com.seldevia.web.contentxfer.control.UtilApplet")) ));
        
        m_appletCancelCheckout = (CancelCheckoutApplet)(getControl("cancelcheckoutapplet", (cancelCheckoutAppletClass!=null ? cancelCheckoutAppletClass : (cancelCheckoutAppletClass = classForName("com.seldevia.web.contentxfer.control.CancelCheckoutApplet")) )));
        m_progress = (ServiceProgressFeedback)(getControl("serviceprogressfeedback", (serviceProgressFeedbackClass!=null ? serviceProgressFeedbackClass : (serviceProgressFeedbackClass = classForName("com.seldevia.web.contentxfer.control.ServiceProgressFeedback")) )));

        //Ask the user first if any VDMs are included or the change loss warning is to be shown
        if (anyVirtualDocs() || CancelCheckout.showChangeLossWarning())
        {
            setNeedUserInput(true);
        }
        
        //set return value of cancel checkout to failed by default
        //This will be changed if the function call is successful
        setReturnValue("success", "false");
    }

    /**
     *  OK button pressed to start the cancel checkout.
     */
    public final void onOk(Control button, ArgumentList args)
    {
        // onCommitChanges runs only when canCommitChanges allows it. The registry check starts
        // only if both return true.
        if (canCommitChanges())
           if (onCommitChanges())
           {
        		  //make the first step in content transfer operations
          	  setUpCancelRegistryCheckApplet();
          	  setComponentPage("clientregistrycheck");
           }
    }
    
    /**
     * Cancel Checkout  client registry check applet
     *
     */
    private void setUpCancelRegistryCheckApplet()
    {
        CancelCheckoutRegistryCheckApplet cancelApplet = (CancelCheckoutRegistryCheckApplet) getControl(CLIENT_REG_CHECK_APPLET);
        if(cancelApplet != null)
        {
            // The registry check posts to the receiver URL, while the cancel applet below uses the
            // sender URL.
            cancelApplet.setServiceUrl(getContentReceiverUrl());
            cancelApplet.setLocale(LocaleService.getLocale().toString());

            StringBuffer strbuf = new StringBuffer();
            // Only ids are needed for the registry check, so the descendants buffer is null.
            readContainedComponents(strbuf, null);
            cancelApplet.setObjectId(strbuf.toString());
            
        String strXmlExtensions = DfXMLUtils.getParseableFileExt();
     	cancelApplet.setXmlExtensions(strXmlExtensions);
        }
    }
    
    
    /**
     * Upon return from the registry check applet
     *
     */
    public void onClientRegistryCheckComplete(Control cApplet, ArgumentList args)
    {
        // This ticket is passed back into cancelCheckout as the starting ticket.
        m_strTicket = args.get("contentTicket");
        
        //display the next applet
        m_progress.setServiceMgr(this);
        setComponentPage("serviceprogress");
    }

    /**
     * @see ContentTransferContainer#startService(IContentXferServiceListener)
     */
    public void startService(IContentXferServiceListener listener)
    {
        ContentTransferService service = new ContentTransferService();
        service.addContentXferServiceListener(listener);
        startCancelCheckout(service);
    }

    /**
     * Read container information and start the cancel checkout operation.
     * @param service the <code>ContentTransferService</code> used to communicate with the 
     * content service.
     */
    protected void startCancelCheckout(ContentTransferService service)
    {
        StringBuffer strbuf = new StringBuffer();		
        StringBuffer strbufCancelDesc = new StringBuffer();
        readContainedComponents(strbuf, strbufCancelDesc);
        // The ticket is replaced with the server's result. It is null if the call threw, which the
        // completion handler treats as nothing left to do.
        m_strTicket = cancelCheckout(m_strTicket, strbuf.toString(), strbufCancelDesc.toString(), service);
    }

    /**
     * Called when all service operations are complete.
     */
    public void onContentTransferServiceComplete(Control control, ArgumentList args)
    {
        // pass the ticket on to the client applet
        if (m_strTicket != null && m_strTicket.length() > 0)
        {
            // The client applet needs the server ticket before its page is shown.
            m_appletCancelCheckout.setContentTicket(m_strTicket);
            setComponentPage("client");

        } else {
            // no need for the user to press ok on an applet if we have nothing to do
            setComponentReturn();
        }
    }
    
       
    public void onCancelCheckoutClientSideDone(Control applet, ArgumentList arg)
    {    	
        // The returned array is a separate copy holding the same ids in the same order.
        String strArrayObjectIds[] = getObjectIdArray();
        String strArrayNewObjIds[] = new String[strArrayObjectIds.length];
        
        for (int j = 0 ; j < strArrayObjectIds.length ; j++)
        {
        	strArrayNewObjIds[j] = strArrayObjectIds[j];
        }

        setReturnValue("newObjectIds", strArrayNewObjIds);
	   	 // This is the only place "success" becomes "true". Every earlier exit keeps the "false"
	   	 // set in onInit.
	   	 setReturnValue("success", "true");
        MessageService.addMessage(this, "MSG_CANCELING_SUCCESS");
        super.onComponentReturn(applet, arg);
    }
    
    /**
     * @see ContentTransferContainer#continueAfterAppletCheck()
     */
    protected void continueAfterAppletCheck()
    {
        m_appletCancelCheckout.setServiceUrl(getContentSenderUrl());
        m_appletCancelCheckout.setLocale(LocaleService.getLocale().toString());
        
        if (getNeedUserInput())
        {
        	Set vdmIds = getVdmIds();
       	 	Set xmlIds = getXmlIds();

            // With no VDM or XML objects there is no client checkout state to fetch, so the start
            // page is shown directly.
            if (vdmIds.isEmpty() && xmlIds.isEmpty())
            {
            	//No need to get the client check-out state for VDM or xml objects
            	setComponentPage("containerstart");
            	return;
            }
            else
            {
                UtilApplet uapplet = (UtilApplet) getControl(UTILAPPLET_CONTROL_NAME, (utilAppletClass!=null ? utilAppletClass : (utilAppletClass = classForName("com.seldevia.web.contentxfer.control.UtilApplet")) ));
                
            	// operation 6: get the client check-out state
            	uapplet.setOperation(6);            	
        		Set idsSet = new HashSet();
      		
        		idsSet.addAll(vdmIds);
                idsSet.addAll(xmlIds);
        		Iterator i = idsSet.iterator();
        		// Calling next() without a check is fine here because the test above guarantees at
        		// least one VDM or XML id. The HashSet collapses an id that is in both sets, so
        		// {a,b} and {b,c} become "a,b,c", in an unspecified order.
        		StringBuffer idsBuffer = new StringBuffer((String) i.next());
        		
                while (i.hasNext()) 
                {
                    idsBuffer.append(",").append((String)i.next());
                }
                
                uapplet.setObjectId(idsBuffer.toString());
                setComponentPage("getclientcheckoutstate");
            }
        }
        else
        {
             // Without user input, skip the start page and go straight to the server operation.
             m_progress.setServiceMgr(this);
             setComponentPage("serviceprogress");
        }
    }
    
    
    public void onClientGetCheckoutStateComplete(Control applet, ArgumentList args)
    {
  	   	 UtilApplet uapplet = (UtilApplet) getControl(UTILAPPLET_CONTROL_NAME);       	   	
   	 // The helper is filled from the applet's results here. The isXml... queries below read from
   	 // it once the start page is shown.
   	 m_utilAppletHelper.init(uapplet);

   	 setComponentPage("containerstart");
    }
    
    
    public boolean isXmlVdmCheckedoutWithDesc(String objID)
    {
    	return m_utilAppletHelper.isXmlVdmCheckedoutWithDesc(objID);
    }
    
    public boolean isXmlCheckedoutAsInlineDesc(String objID)
    {
    	return m_utilAppletHelper.isXmlCheckedoutAsInlineDesc(objID);
    }
    


    /**
     * @return true if any VDMs are included in the checkout
     */
    protected boolean anyVirtualDocs()
    {
        Set vdmIds = getVdmIds();
        boolean bAnyVirtualDocs = !vdmIds.isEmpty();
        
    	return bAnyVirtualDocs;
    }

    /**
     * If true, the user is shown the container start page before the operation.
     * If false, proceed immediately to the server operation.
     */
    protected void setNeedUserInput(boolean bNeedUserInput)
    {
        m_bNeedUserInput = bNeedUserInput;
    }

    protected boolean getNeedUserInput()
    {
        return m_bNeedUserInput;
    }
    
    /**
     * Tell the server to cancel the checkout specified by the object ids.
     * @return String representing the content ticket, or null on error.
     */
    private String cancelCheckout(String strTicket, String strObjectIds, String strCancelDescendants, ContentTransferService service)
    {
        String ticket = null;
        try
        {
            int events[] = new int[] { 1008 };
            ticket = service.cancelcheckout(strTicket, strObjectIds, strCancelDescendants, getPageContext(), events);
        }
        catch(Exception e)
        {
            // The error is recorded both as the component's return error and as a non-fatal page
            // error. The ticket stays null.
            setReturnError("MSG_ERROR_CANCELING_CHECKOUT", null, e);
        	WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_CANCELING_CHECKOUT", e);
         }
        return ticket;
    }


    /**
     * Get the contained information for use in the cancel checkout operation.
     */
    private void readContainedComponents(StringBuffer strbufObjIds, StringBuffer strbufCancelDesc)
    {
        // With user input, ids and descendant flags come from the contained components, joined by
        // position. Ids X,Y with flags true,false give "X,Y" and "true,false".
        if(getNeedUserInput())
        {
            ArrayList components = getContainedComponents();
            boolean bDoNotWarnAgain = false;
            for(int i = 0; i < components.size(); i++)
            {
                if(i > 0)
                {
                    appendString(strbufObjIds, ",");
                    appendString(strbufCancelDesc, ",");
                }
                CancelCheckout comp = (CancelCheckout)components.get(i);
                appendString(strbufObjIds, comp.getObjectId());
                appendString(strbufCancelDesc, String.valueOf(comp.getCancelCheckoutDescendants()));
                // One component choosing not to be warned again turns the change-loss warning off
                // for all of them.
                if(comp.getDoNotWarnAgain())
                    bDoNotWarnAgain = true;
            }

            if(bDoNotWarnAgain)
                CancelCheckout.inhibitChangeLossWarning();
        } else
        {
            appendString(strbufObjIds, getObjectIds());
            appendString(strbufCancelDesc, getDescendantsFlags());
        }
    }

    /**
     * A null buffer is skipped, so callers can collect ids without descendant flags.
     */
    private void appendString(StringBuffer sbuf, String strNew)
    {
        if(sbuf == null)
            return;
        else
            sbuf.append(strNew);
    }
    
    /**
     * A missing class is turned into an unchecked error, so callers need no try block.
     */
    static Class classForName(String name)
    {
        try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
    
    /////////////////// CONSTANTS ////////////////////////

    
    public class Friend
    {
        /**
         * The private constructor means only this outer class can create a Friend.
         */
        private Friend()
		{
        }
    };    
           
    /**
     * These are control names used when looking up the applets.
     */
    public static final String CLIENT_REG_CHECK_APPLET = "CLIENT_REG_CHECK_APPLET";
    public static final String UTILAPPLET_CONTROL_NAME = "UTILAPPLET_CONTROL_NAME";

    /////////////////// PRIVATE MEMBER VALUES ////////////////////

    private CancelCheckoutApplet 	m_appletCancelCheckout = null;    	            // cancel checkout applet
    private ServiceProgressFeedback	m_progress = null;

    private String m_strTicket = null;

    
    private boolean m_bNeedUserInput = false;
    
    //Helper variable to support isXmlVdmCheckedoutWithDesc() and isXmlCheckedoutAsInlineDesc functions
    private UtilAppletHelper m_utilAppletHelper = new UtilAppletHelper(new Friend());
    
    /**
     * Class objects are looked up on first use and cached. Two threads racing here would only
     * store the same Class twice.
     */
    static Class cancelCheckoutRegistryCheckAppletClass;
    static Class utilAppletClass;
    static Class cancelCheckoutAppletClass;
    static Class serviceProgressFeedbackClass;
}
