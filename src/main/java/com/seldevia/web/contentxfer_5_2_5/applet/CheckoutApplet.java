/*
 * Checks out content by choosing a writable checkout directory and making it the receiver's
 * content location before running the inherited download. It then applies the registry
 * instructions, removes the transfer properties file, moves each file that carries an xmlAppName
 * property using its ideal name, and processes read-only files. executeImpl then has the receiver
 * clean up, deletes the content location directory and returns null.
 */
package com.seldevia.web.contentxfer_5_2_5.applet;

import com.seldevia.web.contentxfer_5_2_5.common.IContentXferReceiver;
import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;

import java.io.File;
import java.util.Enumeration;

//******************************************************************************
public class CheckoutApplet extends DownloadContentApplet
{
    //**************************************************************************
    protected String executeImpl() throws Exception
    {
        // Any exception thrown here skips the cleanup and the directory deletion below.
        addObjectsToRegistry();

        IContentXferReceiver receiver = getContentXferReceiver();
        receiver.cleanup(1);
        receiver.deleteDirectory(receiver.getContentLocation(), false);

        // No result string is produced, unlike an applet that returns new ids.
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Protected Methods
    ////////////////////////////////////////////////////////////////////////////

   protected void addObjectsToRegistry() throws Exception {
        String strCheckoutDir = ContentXferRegistryHelper.getCheckoutDirectory();

        // Falls back to getDefaultCheckoutLocation when the registry gives no directory or
        // canWriteDir rejects it.
        if ((strCheckoutDir == null) || (!canWriteDir(strCheckoutDir)))
            strCheckoutDir = getDefaultCheckoutLocation();

        // Set the default base path
        setReceiverContentLocation(strCheckoutDir);

        // Runs after the content location is set, so the download uses the chosen checkout
        // directory.
        super.executeImpl();

        processRegistryInstructionsXml();

        // The properties file is removed before the loop below reads file properties from the
        // receiver.
        cleanupXferPropertiesFile();

        IContentXferReceiver iReceiver = getContentXferReceiver();

        //////////////////////////////
        // File registration process
        //////////////////////////////
        Enumeration enumFilePaths = iReceiver.getFilePaths();
        while (enumFilePaths.hasMoreElements()) {
            String strFilePath = (String)enumFilePaths.nextElement();
            String strXmlAppName = iReceiver.getFileProperty("xmlAppName", strFilePath);

            // Files whose xmlAppName is null or empty are skipped; only the others are fetched
            // under their actual file name and moved with the idealFileName property.
            if ((strXmlAppName != null) && (strXmlAppName.length() > 0)) {
                File file = iReceiver.getFileAs(strFilePath, getActualFileName(strFilePath));
                String strIdealName = iReceiver.getFileProperty("idealFileName", strFilePath);
                moveXmlFileWithFileName(file, strXmlAppName, iReceiver, strIdealName);
            }
        }

        // Check for read only files
        processReadOnlyFiles();
    }

    //**************************************************************************
    protected void initContentXfer()
    {
        // The parent's setup runs first, and the checkout failure message is set after it.
        super.initContentXfer();

        //////////////////////////////////////////////
        // Set error message for failed go returns
        //////////////////////////////////////////////
        setErrorMessage(s_lookup.getString("MSG_CHECKOUT_FAILED"));
    }

    ////////////////////////////////////////////////////////////////////////////
    // Static Data
    ////////////////////////////////////////////////////////////////////////////
    private static NLSContentXfer s_lookup = new NLSContentXfer();
}
