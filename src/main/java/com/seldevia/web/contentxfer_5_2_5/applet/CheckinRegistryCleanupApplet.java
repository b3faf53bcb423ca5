/*
 * Runs the inherited download step, applies the registry instructions, asks the transfer receiver
 * to clean up, and then returns the receiver's repeating "newObjectId" values as one
 * comma-terminated string; initContentXfer adds a localized failure message after the parent's
 * setup.
 */
package com.seldevia.web.contentxfer_5_2_5.applet;

import com.seldevia.web.contentxfer_5_2_5.common.IContentXferReceiver;
import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;

import java.util.Enumeration;

//******************************************************************************
public class CheckinRegistryCleanupApplet extends DownloadContentApplet
{
    //**************************************************************************
    protected String executeImpl() throws Exception
    {
        // Starts empty, so when the receiver has no ids the method returns "" rather than null.
        String strNewIds = "";

        // Any exception from the parent transfer propagates and skips the registry and cleanup
        // steps below.
        super.executeImpl();

        processRegistryInstructionsXml();

        IContentXferReceiver iReceiver = getContentXferReceiver();

        iReceiver.cleanup(2);

        Enumeration enumIds = iReceiver.getRepeatingTransferProperty("newObjectId");

        // Each id gets its own trailing comma, so ids "a" and "b" yield "a,b,".
        while (enumIds.hasMoreElements())
            strNewIds += (String)enumIds.nextElement() + ",";

        return strNewIds;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Protected Methods
    ////////////////////////////////////////////////////////////////////////////

    //**************************************************************************
    protected void initContentXfer()
    {
        // The message is set after the parent's setup, so this text is the last one set.
        super.initContentXfer();

        ///////////////////////////////////////
        // Set error message for failed go returns
        ///////////////////////////////////////
        setErrorMessage(s_lookup.getString("MSG_CHECKIN_REGISTRY_CLEANUP_FAILED"));
    }

    ////////////////////////////////////////////////////////////////////////////
    // Static Data
    ////////////////////////////////////////////////////////////////////////////
    private static NLSContentXfer s_lookup = new NLSContentXfer();


}
