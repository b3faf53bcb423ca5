// Stand-in for the imaging services library: the page modification module, work of the imaging server (not present).
package com.seldevia.services.imaging.impl;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.imaging.pagemodification.CheckinDirections;
import com.seldevia.services.imaging.pagemodification.IPageModification;
import com.seldevia.services.imaging.pagemodification.PageModificationException;
import com.seldevia.services.impl.AbstractService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the imaging server's page changes plainly: a document's pages are its primary contents, page 0 to its page
 * count less one; page numbers are 1-based. Extract and merge make a new document of the source's type and format;
 * delete, insert and reorder write the changed pages back to the document (as a new version unless
 * SaveAsCurrentVersion) and answer the changed document's id; a reorder puts the listed pages first, in the given order,
 * and keeps the others after them. Renditions, annotations and labels are not kept.
 */
public class PageModification extends AbstractService implements IPageModification
{
    public boolean init(String repository, String networkLocation, IDfSessionManager sessionManager)
    {
        initService(sessionManager, repository);
        return true;
    }

    public String mergeDocuments(String[] documentIds, String objectName, String folderPath, String versionLabel,
                                 boolean moveMergedDocuments, boolean includeAnnotations, String rendition) throws PageModificationException
    {
        return run(documentIds[0], (s, doc) -> {
            List<String> pages = new ArrayList<String>();
            for (String id : documentIds)
                pages.addAll(pages((IDfSysObject)s.getObject(new DfId(id))));
            return newDocument(s, doc, pages, objectName, folderPath);
        });
    }

    public String deletePages(String documentId, int[] pageNumbers, CheckinDirections checkin, String rendition) throws PageModificationException
    {
        return run(documentId, (s, doc) -> {
            List<String> pages = pages(doc);
            List<String> kept = new ArrayList<String>(pages);
            for (int n : pageNumbers)
                kept.remove(pages.get(n - 1));
            return write(doc, kept, checkin);
        });
    }

    public String extractPages(String documentId, int[] pageNumbers, boolean removePages, CheckinDirections checkin, String rendition,
                               boolean includeAnnotations, String objectName, String folderPath, String versionLabel) throws PageModificationException
    {
        return run(documentId, (s, doc) -> {
            List<String> pages = pages(doc);
            List<String> chosen = new ArrayList<String>();
            for (int n : pageNumbers)
                chosen.add(pages.get(n - 1));
            String id = newDocument(s, doc, chosen, objectName, folderPath);
            if (removePages)
            {
                pages.removeAll(chosen);
                write(doc, pages, checkin);
            }
            return id;
        });
    }

    public String insertPages(String sourceDocumentId, String documentId, int fromPageNumber, CheckinDirections checkin, String rendition)
        throws PageModificationException
    {
        return run(documentId, (s, doc) -> {
            List<String> pages = pages(doc);
            pages.addAll(Math.max(0, Math.min(fromPageNumber, pages.size())), pages((IDfSysObject)s.getObject(new DfId(sourceDocumentId))));
            return write(doc, pages, checkin);
        });
    }

    public String reorderPages(String documentId, String pageOrder, CheckinDirections checkin, String rendition) throws PageModificationException
    {
        return run(documentId, (s, doc) -> {
            List<String> pages = pages(doc);
            List<String> ordered = new ArrayList<String>();
            for (String n : pageOrder.split(","))
                ordered.add(pages.get(Integer.parseInt(n.trim()) - 1));
            for (String page : pages)
            {
                if (!ordered.contains(page))
                    ordered.add(page);
            }
            return write(doc, ordered, checkin);
        });
    }

    private interface Change
    {
        String apply(IDfSession session, IDfSysObject doc) throws DfException;
    }

    private String run(String documentId, Change change) throws PageModificationException
    {
        try
        {
            IDfSession session = session(new DfId(documentId));
            try
            {
                return change.apply(session, (IDfSysObject)session.getObject(new DfId(documentId)));
            }
            finally
            {
                release(session);
            }
        }
        catch (DfException | RuntimeException e)
        {
            throw new PageModificationException(e.getMessage(), e);
        }
    }

    /** the files of the document's pages, in order */
    private static List<String> pages(IDfSysObject doc) throws DfException
    {
        List<String> files = new ArrayList<String>();
        try
        {
            for (int p = 0; p < Math.max(1, doc.getPageCount()); p++)
            {
                File f = File.createTempFile("page", ".tmp");
                f.deleteOnExit();
                files.add(doc.getFileEx(f.getPath(), doc.getContentType(), p, false));
            }
        }
        catch (IOException e)
        {
            throw new DfException(e);
        }
        return files;
    }

    private static void setPages(IDfSysObject doc, List<String> pages) throws DfException
    {
        if (pages.isEmpty())
            throw new DfException("A document keeps at least one page");
        doc.setFile(pages.get(0));
        for (int p = 1; p < pages.size(); p++)
            doc.addRenditionEx(pages.get(p), doc.getContentType(), p, null, false);
        doc.setInt("r_page_cnt", pages.size());
    }

    private static String newDocument(IDfSession session, IDfSysObject source, List<String> pages, String name, String folderPath)
        throws DfException
    {
        IDfSysObject doc = (IDfSysObject)session.newObject(source.getTypeName());
        doc.setObjectName(name);
        doc.setContentType(source.getContentType());
        doc.link(folderPath);
        setPages(doc, pages);
        doc.save();
        return doc.getObjectId().getId();
    }

    private static String write(IDfSysObject doc, List<String> pages, CheckinDirections checkin) throws DfException
    {
        boolean version = checkin != CheckinDirections.SaveAsCurrentVersion;
        if (version && !doc.isCheckedOut())
            doc.checkout();
        setPages(doc, pages);
        if (version)
            return doc.checkin(false, null).getId();
        doc.save();
        return doc.getObjectId().getId();
    }
}
