/*
 * Opens one external search result chosen by query id and entry id arguments. During init the
 * entry is looked up: if it is URL addressable, its "url" value is kept for the page to redirect
 * to. Otherwise its content is downloaded to a local file and registered with HttpTransportManager
 * as a client download. Read and write failures become non-fatal errors. The page uses hasViewURL
 * and getViewURL to choose between redirecting and downloading, and onViewComplete ends the
 * component.
 */
package com.seldevia.webcomponent.library.search;

import com.seldevia.fc.client.search.IDfResultEntry;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.contentxfer.http.HttpTransportManager;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.contenttransfer.importcontent.ExternalResultLocalContent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * This class takes care of triggering the download or redirect of the
 * specified result. It also returns the URL (if applicable) for the
 * client to redirect to.
 * 
 */
public class ViewExternalResult extends Component
{
    private String m_strUrlView = null;
    private static final String OBJECT_NAME_ATTR = "object_name";

    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        // populate m_strUrlView.. if no view available, returns null
        String queryId      = args.get(SearchInfo.QUERYID_PARAM);

        // The returned instance is not kept; the call is made before the entry lookup.
        SearchInfo.getInstance(queryId);

        // get the entry that was clicked from the page and result index to
        // uniquely identify the exact entry we are interested in.
        IDfResultEntry entry = SearchInfo.getEntryFromComponentArgs(args);
        // A missing entry stops init here, so the component never ends up with neither a URL nor a
        // download.
        if (entry == null)
            throw new IllegalArgumentException("valid entry id and result id must be provided to view the content");

        // if entry is url addressible -- just return the URL as expected
        // associated with the entry
        if (entry.isUrlAddressible())
            m_strUrlView = entry.getString("url");
        else
            triggerDownload(args);
    }

    /**
     * This stays null when the download branch ran, which makes hasViewURL return false.
     */
    public String getViewURL()
    {
        return m_strUrlView;
    }

    public boolean hasViewURL()
    {
        return m_strUrlView != null;
    }

    public void onViewComplete(Control control, ArgumentList args)
    {
        // whenever complete an action on this component - always do a return
        ((Component)getTopForm()).setComponentReturn();

    }

    protected void triggerDownload(ArgumentList args)
    {
        String queryId = args.get(SearchInfo.QUERYID_PARAM);
        String entryId = args.get(SearchInfo.ENTRYID_PARAM);
        // The entry is looked up again from the raw query and entry ids so the downloader can be
        // built from the same ids.
        IDfResultEntry entry = SearchInfo.getEntryFromParams(queryId, entryId);

        // Defaults to an empty name when the attribute is absent, so error messages still get an
        // argument.
        String objectName = "";
        if (entry.hasAttr(OBJECT_NAME_ATTR))
            objectName = entry.getString(OBJECT_NAME_ATTR);

        ExternalResultLocalContent localContentDownloader = new ExternalResultLocalContent(queryId, entryId);
        try
        {
            // The download has to come first, because the local file, file name and MIME type used
            // below come from it.
            localContentDownloader.downloadContent();

            HttpTransportManager trnManager = HttpTransportManager.getManager();
            List objectsForDownload = new ArrayList(1);
            objectsForDownload.add(trnManager.addOutgoing(new HttpTransportManager.Content(
                    localContentDownloader.getLocalFile(), localContentDownloader.getBrowserFriendlyFileName(),
                    localContentDownloader.getMimeType(), "extContent"
                    ,2
            )));

            // The servlet context path is handed to the transport manager together with the
            // one-item download list and the top form.
            String contextPath = ((HttpServletRequest)getPageContext().getRequest()).getContextPath();
            trnManager.setClientDownloadEvent(objectsForDownload, getTopForm(), contextPath);
        }
        catch (DfException dfe)
        {
            // Failing to read the repository content is reported with the object name only.
            Object[] msgArgs = { objectName };
            WebComponentErrorService.getService().setNonFatalError(this,
                    "MSG_OBJECT_READ_ERROR", msgArgs, dfe);
        } catch (IOException e) {
            // The path stays empty when no local file was created before the I/O failure.
            String localFilePath = "";
            if (localContentDownloader.getLocalFile() != null)
                localFilePath = localContentDownloader.getLocalFile().getAbsolutePath();
            Object[] msgArgs = { objectName, localFilePath };
            WebComponentErrorService.getService().setNonFatalError(this,
                    "MSG_OBJECT_WRITE_ERROR", msgArgs , e);
        }
    }
}
