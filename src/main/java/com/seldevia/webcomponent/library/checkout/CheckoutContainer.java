package com.seldevia.webcomponent.library.checkout;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.contentxfer.control.CheckoutApplet;
import com.seldevia.web.contentxfer.control.ServiceProgressFeedback;
import com.seldevia.web.contentxfer.control.UtilApplet;
import com.seldevia.web.contentxfer.server.ContentTransferService;
import com.seldevia.web.contentxfer.server.IContentXferServiceListener;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.contentxfer.ContentTransferContainer;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The top level parent for the checkout component.
 */

public class CheckoutContainer extends ContentTransferContainer
{

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        m_appletCheckout = (CheckoutApplet) getControl("checkoutapplet", CheckoutApplet.class);
        m_progress = (ServiceProgressFeedback) getControl("serviceprogressfeedback", ServiceProgressFeedback.class);

        // are there virtual documents or non-current versions?
        if (anyVirtualDocs() || anyNonCurrentVersions())
        {
            // Any virtual document or non-current version means the options page must be shown
            // before checkout.
            m_bNeedUserInput = true;
        }

      this.m_appletUtil = (UtilApplet) this.getControl("utilappletgetuserdir", UtilApplet.class);
      this.m_appletUtil.setLocale(LocaleService.getLocale().toString());
      // Operation code passed as it stands to the user-directory applet.
      this.m_appletUtil.setOperation(3);
	  this.getControl("__WARNING_GRID_CONTROL_NAME", Datagrid.class);
    }


    public void onOk(Control button, ArgumentList args)
    {
        if (canCommitChanges() && onCommitChanges()) 
        {
            //assign this progress bar to this component
            m_progress.setServiceMgr(this);

            //start serviceprogress page
            setComponentPage("serviceprogress");
            // Runs after the progress page is set, so a warning page can take over and the page it
            // replaces is remembered.
            checkAndSetWarningPage();
        } 
    } // end of onOk(Control button, ArgumentList args)


    public void onCheckoutClientSideDone(Control control, ArgumentList arg)
    {

        String[] strArrayObjectIds = getObjectIdArray();
        // Copy of the ids returned under "newObjectIds"; each entry is the same id that was
        // checked out.
        String[] newObjectIdsReturnValue = new String[strArrayObjectIds.length];
        for (int ii = 0; ii < strArrayObjectIds.length; ii++) 
        {
            newObjectIdsReturnValue[ii] = strArrayObjectIds[ii];
        } // end of (ii < strArrayObjectIds.length)
        setReturnValue("newObjectIds", newObjectIdsReturnValue);
        setReturnValue("success", "true");
        MessageService.addMessage(this, "MSG_CHECKOUT_SUCCESS");
        super.onComponentReturn(control, arg);
    }


    public void onContentTransferServiceComplete(Control control, ArgumentList args)
    {
        // The download page is used only when a ticket was issued and the progress page is still
        // current; otherwise the component returns.
        if (m_strTicket != null && m_strTicket.length() > 0 && getComponentPage().equals("serviceprogress"))
        {
            m_appletCheckout.setContentTicket(m_strTicket);
            
            //We need to setComponentPage to a valid page, otherwise the 
            //    applet is destroyed, which interrupts the applet download.
            //Do we need to check if interaction is required?
            setComponentPage("checkoutdownload");
        }
        else 
        {
            setComponentReturn();
        } //end of else
    } //end of onContentTransferServiceComplete(Control control, ArgumentList args)


    public void startService(IContentXferServiceListener listener)
    {
        if (getComponentPage().equals("serviceprogress"))
        {
            ContentTransferService service = new ContentTransferService();
            service.addContentXferServiceListener(listener);
            startCheckout(service);

        } // end of if (...)
    } // end of startService(IContentXferServiceListener listener)


    protected void startCheckout(ContentTransferService service)
    {

        String strObjectIds = null;
        String strCheckoutDescendants = null;
        String strVdm = null;
        String strDownloadDesc = null;
        // With user input, each contained Checkout adds one comma-separated entry to each list, in
        // the same order, so position i in every list refers to the same object.
        if (m_bNeedUserInput)
        {
            StringBuffer objectIdBuf = new StringBuffer();
            StringBuffer checkoutDesc = new StringBuffer();
            StringBuffer vdmBuf = new StringBuffer();
            StringBuffer downloadDesc = new StringBuffer();
            ArrayList components = this.getContainedComponents();
            for (int ii = 0; ii < components.size(); ii++) 
            {
                Checkout component = (Checkout)components.get(ii);
                if (ii == 0)
                {
                    checkoutDesc.append(String.valueOf(component.getCheckoutDescendants()));
                    objectIdBuf.append(component.getObjectIdToCheckout());
                    vdmBuf.append(component.isVirtualDocument());
                    downloadDesc.append(component.getDownloadDescendents());
                }
                else 
                {
                    checkoutDesc.append(",").append(String.valueOf(component.getCheckoutDescendants()));
                    objectIdBuf.append(",").append(component.getObjectIdToCheckout());
                    vdmBuf.append(",").append(component.isVirtualDocument());
                    downloadDesc.append(",").append(component.getDownloadDescendents());
                } // end of else
            } // end of (ii < components.size())
            strObjectIds = objectIdBuf.toString();
            strCheckoutDescendants = checkoutDesc.toString();
            strVdm = vdmBuf.toString();
            strDownloadDesc = downloadDesc.toString();
        }
        else 
        {
            // without user input the vdm and xml download descendant
            // flags are all false
            strObjectIds = this.getObjectIds();
            strCheckoutDescendants = getDescendantsFlags();
            // Without user input the flag lists are built with one entry per id; for example,
            // two ids give "false,false".
            int count = (getObjectIdArray() != null) ? getObjectIdArray().length : 0;
            StringBuffer buf = new StringBuffer();
            buf.append("false");
            for (int ii = 1; ii < count; ii++) 
            {
                buf.append(",").append("false");
            }
            strVdm = buf.toString();
            strDownloadDesc = buf.toString();
        } // end of else
        String strTicket = null;
        try 
        {
            // Set ticket
            strTicket = service.checkout(strObjectIds, strVdm, strCheckoutDescendants, strDownloadDesc, getUserDirWin(), getPageContext(), new int[] {
                    1000, 1045, 1001, 1083 
                });
        } catch (Exception ex) {
            setReturnError("MSG_ERROR_CHECKING_OUT", null, ex);
            // The error is recorded both as a return value and as a non-fatal error, so the dialog
            // is not torn down.
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_CHECKING_OUT", ex);
        }
        m_strTicket = strTicket;
    } //end of startCheckout(ContentTransferService service)


    /**
     * Show the appropriate page after the user directory has been obtained
     */
    public void onGetUserDir(Control control, ArgumentList args)
    {
        super.onGetUserDir(control, args);
        if (m_bNeedUserInput == true)
        {
            this.setComponentPage("containerstart");
        } // end of if
        else 
        {
            //assign this progress bar to this component
            m_progress.setServiceMgr(this);

            //start serviceprogress page
            setComponentPage("serviceprogress");
        } // end of else
    } // end of onGetUserDir(Control control, ArgumentList args)


    /**
     * Continue after the vdm descendent warning to the next page.
     * @param control
     * @param args
     */
    public void onContinueAfterWarning(Control control, ArgumentList args) {
        setComponentPage(m_strPageBeforeWarning);
    }

    /**
     * Get the warnings for the current checkout.  If there are warnings, set the page to
     * the warnings page.
     */
    protected void checkAndSetWarningPage() {
        // Only virtual documents checked out with descendants can produce locked-descendant
        // warnings.
        Set checkedOutVdms = getIdsOfVdmsCheckedOutWithDescendants();
        Map vdmWarnings = getVdmWarnings(checkedOutVdms);
        if (vdmWarnings.isEmpty() == false) {
            // Saved so onContinueAfterWarning can go back to the page the warning replaced.
            m_strPageBeforeWarning = getComponentPage();
            setComponentPage("warningpage");
            Datagrid warningsGrid = (Datagrid)getControl("__WARNING_GRID_CONTROL_NAME", Datagrid.class);

            warningsGrid.getDataProvider().setScrollableResultSet(createLockedVdmDescendentsWarningResultSet(vdmWarnings));
        }
    }

    /**
     * Gets a Set of the ids of the Vdms in the child components that were checked out with
     * descendants.
     * @return the ids, or an empty set if there are none
     */
    protected Set getIdsOfVdmsCheckedOutWithDescendants() {
        Set candidates = null;
        Set result = null;
        // If there are no vdms, return an empty set.
        candidates = getVdmIds();
        // With no virtual documents the child components are not looked at at all.
        if (candidates.isEmpty()) {
            // Collections.EMPTY_SET cannot be changed; callers must not add to the returned set.
            result = Collections.EMPTY_SET;
        }
        else {
        // Look at all the children, and find the vdms checked out with descendants.
            ArrayList comps = getContainedComponents();
            result = null;
            int size = comps.size();
            for (int ii = 0; ii < size; ii++) {
                Checkout comp = (Checkout)comps.get(ii);
                String objId = comp.getObjectId();
                if (candidates.contains(objId) == true && comp.getCheckoutDescendants() == true) {
                    if (result == null) {
                        result = new HashSet();
                    }
                    result.add(objId);
                }
            }
            // If we hit the end without a matching object, then return empty
            if (result == null) {
                result = Collections.EMPTY_SET;
            }
        }
        return result;
    }

    /**
     * Continue with the check out process by opening the applet and setting the dialog to the get userdir page.
     * First set the service URL and the URL options on the applet.
     */
    protected void continueAfterAppletCheck() {
        m_appletCheckout.setServiceUrl(getContentSenderUrl());
        // Passed as the string "false", not a boolean.
        m_appletCheckout.setEnableSubDirCreation("false");
        setComponentPage("getuserdir");
    }

    /**
     * Returns if any of the objects to checkout are virtual documents
     * @return true if any virtual documents are in the operation
     */
    protected boolean anyVirtualDocs()
    {
        boolean bAnyVirtualDocs = false;

        // get the set of IDs of all VDMs
        Set vdmIds = getVdmIds();
        if (vdmIds.isEmpty() == false) 
        {
            bAnyVirtualDocs = true;
        } // end of if (!vdmIds.isEmpty())
        return bAnyVirtualDocs;
    } // end of anyVirtualDocs()


    /**
     * Returns if any of the objects to checkout are non-current versions
     * @return true if any non-current versions are being checked out
     */
    protected boolean anyNonCurrentVersions()
    {
        boolean bAnyNonCurrentVersions = false;

        String [] strArrayObjectIds = getObjectIdArray();
        try
        {
            IDfSession dfSession = getDfSession();
            for (int ii = 0; ii < strArrayObjectIds.length; ii++)
            {
                // The first object not in a folder ends the loop; a DfException leaves the result
                // as found so far, false when none was found yet.
                IDfSysObject sysObj = (IDfSysObject) dfSession.getObject(new DfId(strArrayObjectIds[ii]));
                if (sysObj.getHasFolder() == false)
                {
                    bAnyNonCurrentVersions = true;
                    break;
                }
            }
        } // end of try
        catch (DfException dfe) 
        {
        } // end of catch (DfException dfe) 
        return bAnyNonCurrentVersions;
    } // end of anyNonCurrentVersions()


    /**
     * Method to allow users to set the need for user input.
     */
    protected void setNeedUserInput(boolean bNeedUserInput)
    {
        m_bNeedUserInput = bNeedUserInput;
    } // end of setNeedUserInput(boolean bNeedUserInput)

    /**
     * Method to allow users to get the need for user input.
     */
    protected boolean getNeedUserInput()
    {
        return m_bNeedUserInput;
    } // end of getNeedUserInput()


    private CheckoutApplet m_appletCheckout = null;
    private ServiceProgressFeedback m_progress = null;
    private String m_strTicket = null;
    private boolean m_bNeedUserInput = false;
    private UtilApplet m_appletUtil = null;
    private String m_strPageBeforeWarning;
}
