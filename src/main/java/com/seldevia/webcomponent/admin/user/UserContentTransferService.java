/*
 * Unpacks an uploaded content archive, identified by a ticket, into the content location of the
 * servlet context and returns the absolute path of its first file. Start and finish are reported
 * through the inherited notification calls.
 */
package com.seldevia.webcomponent.admin.user;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.contentxfer.server.ContentTransferService;
import com.seldevia.web.contentxfer.server.ContentXferServerReceiver;

import java.io.File;
import java.util.Enumeration;

import javax.servlet.jsp.PageContext;

public class UserContentTransferService extends ContentTransferService
{

    public String importContentFile(String strContentTicket, String strObjectId,
                                    PageContext pageContext)
        throws Exception
    {
        notifyServiceStarted(s_lookup.getString("MSG_IMPORT_USER_SERVICE", LocaleService.getLocale()));
        String strContentLocation = getContentLocation(pageContext.getServletContext());
        ContentXferServerReceiver receiver = new ContentXferServerReceiver(strContentLocation);
        receiver.setTicket(strContentTicket);
        receiver.expandArchive();
        Enumeration containedFiles = receiver.getFilePaths();
        // Only the first enumerated path is used, and any further files are ignored. An archive
        // with no files returns null without sending the finished notification.
        if(containedFiles.hasMoreElements())
        {
            String strRelativePath = (String)containedFiles.nextElement();
            File file = receiver.getFile(strRelativePath);
            notifyServiceFinished(s_lookup.getString("MSG_IMPORT_USER_SERVICE", LocaleService.getLocale()));
            return file.getAbsolutePath();
        } else
        {
            return null;
        }
    }

    /**
     * Shared by all instances, and read with the current locale for both the start and the finish
     * messages.
     */
    private static NlsResourceBundle s_lookup = new NlsResourceBundle("com.seldevia.webcomponent.admin.user.UserContentTransferServiceNlsProp");
}
