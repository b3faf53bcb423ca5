/*
 * Fills the from, to and cc address columns of a data-bound record set from message archive
 * objects. getRequiredAttributes asks for the object id alongside the three address columns.
 * getData loads each row's object by that id, and when its type is dm_message_archive or a
 * subtype, it reads the message data and writes a formatted address string into each of the three
 * columns the record set requested.
 */
package com.seldevia.webcomponent.library.messagearchive;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.message.IMessageArchive;
import com.seldevia.services.message.IMessageArchiveData;
import com.seldevia.services.message.MessageArchiveException;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.databound.ICustomAttributeDataHandler;
import com.seldevia.web.form.control.databound.ICustomAttributeRecordSet;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.util.MessageArchiveUtil;

import java.util.Arrays;
import java.util.List;

public class MessageArchiveAddrAttributeDataHandler implements ICustomAttributeDataHandler
{

    public MessageArchiveAddrAttributeDataHandler()
    {
    }

    /**
     * The object id is included so getData can read it for each row; the three address names are
     * the only custom columns this handler fills.
     */
    public String[] getRequiredAttributes()
    {
        String reqAttributes[] = new String[4];
        reqAttributes[0] = PARAM_OBJECT_ID;
        reqAttributes[1] = PARAM_FROM_ADDR;
        reqAttributes[2] = PARAM_TO_ADDR;
        reqAttributes[3] = PARAM_CC_ADDR;
        return reqAttributes;
    }

    public void getData(IDfSession dfSession, ICustomAttributeRecordSet crs)
    {
        String attrNames[] = crs.getCustomAttributeNames();
        List attrList = Arrays.asList(attrNames);
        // When none of the three address columns is requested, the method returns before any
        // object is loaded.
        if(!attrList.contains(PARAM_FROM_ADDR) && !attrList.contains(PARAM_TO_ADDR) && !attrList.contains(PARAM_CC_ADDR))
            return;
        for(int idx = 0; idx < crs.getCount(); idx++)
        {
            String dmMsgArchObjectId = crs.getAttributeValue(idx, PARAM_OBJECT_ID);
            IDfPersistentObject dmMsgArchiveObject = null;
            try
            {
                dmMsgArchiveObject = ObjectCacheUtil.getObject(dfSession, dmMsgArchObjectId);
                // A missing object ends the whole method rather than skipping the row, so later
                // rows are not filled.
                if(dmMsgArchiveObject == null)
                {
                    if(Trace.DATABOUND)
                        Trace.println(this, "MessageArchiveAddrAttributeDataHandler: Failed to get message archive object");
                    return;
                }
                IDfType objectType = dmMsgArchiveObject.getType();
                // The type name check ignores case; rows whose object is neither the archive type
                // nor a subtype are left untouched.
                if(objectType.getName().compareToIgnoreCase(DM_MESSAGE_ARCHIVE_TYPE_NAME) == 0 || objectType.isSubTypeOf(DM_MESSAGE_ARCHIVE_TYPE_NAME))
                {
                    IMessageArchive dmMsgArchive = (IMessageArchive)dmMsgArchiveObject;
                    IMessageArchiveData msgData = dmMsgArchive.getMessageData();
                    // As with a missing object, absent message data stops processing of all
                    // remaining rows.
                    if(msgData == null)
                    {
                        if(Trace.DATABOUND)
                            Trace.println(this, "MessageArchiveAddrAttributeDataHandler: Failed to get message archive data");
                        return;
                    }
                    if(attrList.contains(PARAM_FROM_ADDR))
                    {
                        String fromAddr = null;
                        // Each column is built from its own address list, and the three blocks are
                        // independent, so requesting only to_addr fills just that column.
                        fromAddr = MessageArchiveUtil.buildAddressString(msgData.getFromAddresses());
                        crs.setCustomAttributeValue(idx, PARAM_FROM_ADDR, fromAddr);
                    }
                    if(attrList.contains(PARAM_TO_ADDR))
                    {
                        String toAddr = null;
                        toAddr = MessageArchiveUtil.buildAddressString(msgData.getToAddresses());
                        crs.setCustomAttributeValue(idx, PARAM_TO_ADDR, toAddr);
                    }
                    if(attrList.contains(PARAM_CC_ADDR))
                    {
                        String ccAddr = null;
                        ccAddr = MessageArchiveUtil.buildAddressString(msgData.getCcAddresses());
                        crs.setCustomAttributeValue(idx, PARAM_CC_ADDR, ccAddr);
                    }
                }
            }
            catch(MessageArchiveException mae)
            {
                // A failure while reading one object is logged and the loop moves on to the next
                // row, unlike the null cases above, which return.
                Trace.error(this, "MessageArchiveAddrAttributeDataHandler: Failed to get message archive data", mae);
                continue;
            }
            catch(DfException dfe)
            {
                Trace.error(this, "MessageArchiveAddrAttributeDataHandler: Failed to get message archive data", dfe);
            }
        }

    }

    /**
     * These names are matched with equals against the record set's custom attribute names, so they
     * must match the requested names exactly.
     */
    private static String PARAM_OBJECT_ID = "r_object_id";
    private static String PARAM_FROM_ADDR = "from_addr";
    private static String PARAM_TO_ADDR = "to_addr";
    private static String PARAM_CC_ADDR = "cc_addr";
    private static final String DM_MESSAGE_ARCHIVE_TYPE_NAME = "dm_message_archive";

}
