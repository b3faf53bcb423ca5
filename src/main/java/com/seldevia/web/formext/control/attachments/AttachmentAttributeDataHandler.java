/*
 * Fills the custom "attachment" column of a record set, marking a row "true" when its object's
 * attachment folder has links. getData collects the rows' object ids and asks the attachments
 * manager module, in batches of 250, for each parent's child id. setAttachmentAttributeStatus then
 * runs a second batched query for which of those children are folders with r_link_cnt above 0, and
 * marks the matching parent rows. Rows with no such folder are left untouched. A DfException from
 * either query surfaces as a WrapperRuntimeException.
 */
package com.seldevia.web.formext.control.attachments;

import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.collaboration.IAttachmentsManager;
import com.seldevia.services.collaboration.IAttachmentsManager2;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.ICustomAttributeDataHandler;
import com.seldevia.web.form.control.databound.ICustomAttributeRecordSet;
import com.seldevia.web.formext.docbase.DocbaseQueryUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Performs a batch query to retrieve a set of custom attribute data.
 */
public class AttachmentAttributeDataHandler implements ICustomAttributeDataHandler
{

    /**
     * Columns the record set must carry; getRequiredAttributes returns a clone so callers cannot
     * change this shared array.
     */
    private static String[] mg_ReqAttributes = { "r_object_id", "attachment" };

    public AttachmentAttributeDataHandler()
    {
    }

    /**
     * Get the attachment folder id list
     * And check its r_link_cnt to see if it is larger than 0
     * Then it has attachment
     */
    public void getData(IDfSession dfSession, ICustomAttributeRecordSet attrSet)
    {
        String sObjectIds[] = attrSet.getAttributeValues(OBJECT_ID);
        List lstSrcObjectIDs = new ArrayList(sObjectIds.length);
        // Maps each parent id to its child id; a later row for the same parent replaces the
        // earlier child.
        Map mapParentToChild = new HashMap(25, 0.75F);
        // Keeps every child id in query order, duplicates included, for the folder lookup.
        List lstDstObjectIDs = new ArrayList();
        for (int iIndex = 0; iIndex < sObjectIds.length; iIndex++)
            lstSrcObjectIDs.add(iIndex, sObjectIds[iIndex]);

        try
        {
            IAttachmentsManager2 am2 = getAttachmentsManager();
            // getAttachmentsManager yields null when the module does not implement
            // IAttachmentsManager2, and that fails the whole call here.
            if(am2 == null) {
                throw new DfException("ERROR: Failed to get AttachmentManager");
            }
            // Ids go out 250 at a time; for 600 ids the batches start at 0, 250 and 500.
            for (int iBatchIndex = 0; iBatchIndex < lstSrcObjectIDs.size(); iBatchIndex += 250)
            {
                IDfCollection attColl = am2.query(DocbaseQueryUtil.getObjectIdsInClause(lstSrcObjectIDs, iBatchIndex,
                        250));
                try
                {
                    while (attColl.next())
                    {
                        String parId = attColl.getString(PARENT_ID);
                        String chlId = attColl.getString(CHILD_ID);
                        // Rows missing either id are skipped, so those parents are never marked.
                        if((parId != null) && (chlId != null)) {
                            mapParentToChild.put(parId, chlId);
                            lstDstObjectIDs.add(chlId);
                        }
                    }
                } finally {
                    // Closing in finally releases the collection even when reading a row throws.
                    attColl.close();
                }
            }
            setAttachmentAttributeStatus(dfSession, attrSet, mapParentToChild, lstDstObjectIDs);
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
    }

    public String[] getRequiredAttributes()
    {
        return (String[])mg_ReqAttributes.clone();
    }

    /**
     * Get the attachment folder id list
     * And check its r_link_cnt to see if it is larger than 0
     * Then it has attachment
     */
    private void setAttachmentAttributeStatus(IDfSession session, ICustomAttributeRecordSet attrSet,
            Map mapParentToChild, List lstDstObjectIDs) throws DfException
    {
        int iTemp;
        // With no parent-child pairs the folder query is skipped entirely.
        if (mapParentToChild != null && mapParentToChild.size() > 0) {
            List folderlist = getFoldersWithAttachment(lstDstObjectIDs, session);
            Iterator itEntries;
            for (itEntries = mapParentToChild.entrySet().iterator(); itEntries.hasNext();) {
                java.util.Map.Entry entry = (java.util.Map.Entry)itEntries.next();
                String sObjectId = (String)entry.getKey();
                // contains scans folderlist linearly for each parent entry.
                if (folderlist != null && folderlist.size() > 0
                        && folderlist.contains((String)entry.getValue()))
                {
                    // getRow returns -1 for an id not in the record set; such entries are skipped.
                    iTemp = attrSet.getRow(AttachmentAttributeDataHandler.OBJECT_ID, sObjectId);
                    if(iTemp != -1)
                        attrSet.setCustomAttributeValue(iTemp, "attachment", "true");
                }
            }
        }
    }

    private IAttachmentsManager2 getAttachmentsManager()
    {
        try
        {
            IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
            IDfClient client = DfClient.getLocalClient();
            // The module is created for the current docbase, using the session manager bound to
            // the HTTP session.
            IAttachmentsManager am = (IAttachmentsManager)client.newModule(SessionManagerHttpBinding
                    .getCurrentDocbase(), com.seldevia.services.collaboration.IAttachmentsManager.class
                    .getName(), sessionManager);
            return !(am instanceof IAttachmentsManager2)
                    ? null : (IAttachmentsManager2)am;
        } catch (DfException ex) {
            throw new WrapperRuntimeException("Failed to get Attachments Manager", ex);
        }
    }

    private List getFoldersWithAttachment(List lstObjectIDs, IDfSession session) throws DfException
    {
        List folderlist = new ArrayList();
        // An empty id list returns an empty result without querying.
        if (lstObjectIDs.size() <= 0)
            return folderlist;
        // Same 250-id batching as getData; results from all batches are appended to one list.
        for (int iBatchIndex = 0; iBatchIndex < lstObjectIDs.size(); iBatchIndex += 250)
        {
            String objectid = null;
            String dql = buildFolderWithAttachmentQuery(lstObjectIDs, iBatchIndex, 250);
            IDfClientX xClient = DfcUtils.getClientX();
            IDfQuery query = xClient.getQuery();
            query.setDQL(dql);
            IDfCollection collection = query.execute(session, 0);
            // A null collection adds nothing for that batch.
            if (collection != null)
            {
                try
                {
                    while (collection.next())
                    {
                        objectid = collection.getString("r_object_id");
                        folderlist.add(objectid);
                    }
                } finally {
                    collection.close();
                }
            }
        }

        return folderlist;
    }

    private String buildFolderWithAttachmentQuery(List lstSrcObjectIDs, int iStartIndex, int iLength)
    {
        StringBuilder strQuery = new StringBuilder();
        // Only folders with r_link_cnt above 0 qualify; the batch's id IN clause is joined after
        // "and".
        strQuery.append("SELECT r_object_id FROM dm_folder WHERE r_link_cnt > 0");
        strQuery.append(" and ");
        strQuery.append(DocbaseQueryUtil.getObjectIdsInClause(lstSrcObjectIDs, iStartIndex, iLength));
        return strQuery.toString();
    }

    private static final String OBJECT_ID = "r_object_id";
    private static final String PARENT_ID = "parent_id";
    private static final String CHILD_ID = "child_id";
    public static final String ATTRIBUTE_NAME = "attachment";

}
