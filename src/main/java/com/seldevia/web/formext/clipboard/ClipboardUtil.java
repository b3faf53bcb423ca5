/*
 * Static helpers for clipboard actions that copy, link, unlink, delete and reference repository
 * objects, and that check ids and write permission. A copy runs a copy operation. Each new object
 * that sits directly in the destination folder then goes through setNewObjectName, which tries
 * localized nth-copy and copy-of naming checks in a fixed order and stops at the first that
 * reports a clash. Link, unlink and delete first refuse any object with a non-empty lock owner and
 * report it with a localized message. Every method works through the caller's session, and the
 * only shared state is the static name bundle read by the naming checks.
 */
package com.seldevia.web.formext.clipboard;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfValidator;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfProperties;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.operations.IDfCopyOperation;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.services.collaboration.IRoom;
import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.query.Expression;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.rooms.Governance;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.web.util.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public final class ClipboardUtil
{
    /**
     * Virtual-document copy preferences handed to the copy operation; copyObjectEx treats 0 as
     * copying only the object itself, and the overloads without a preference pass 2.
     */
    public static final int COPY_ROOT_ONLY = 0;
    public static final int COPY_ROOT_AND_REFERENCE_DESCENDENTS = 1;
    public static final int COPY_ROOT_AND_DESCENDENTS = 2;
    private static final String NLS_BUNDLE = "com.seldevia.web.formext.clipboard.ClipboardErrorsNlsProp";
    /**
     * Supplies the MSG_COPY_OF and MSG_NTH_COPY_OF name patterns that every renaming check
     * formats, matches and queries against.
     */
    private static NlsResourceBundle s_nameBundle = new NlsResourceBundle("com.seldevia.web.formext.clipboard.ObjectNameNlsProp");
    private static final String RETAIN_STORAGE_AREAS = "application.copy_operation.retainstorageareas";
    private static final String MESSAGE_ARCHIVE_BASE_OBJECT_TYPE = "dm_message_archive";

    /**
     * Discards the new ids; copyObjectEx returns them.
     */
    public static void copyObject(IDfSession session, String objectId, String destinationFolderId)
        throws DfException
    {

        copyObjectEx(session, objectId, destinationFolderId, 2);
    }

    public static String[] copyObjectEx(IDfSession session, String objectId, String destinationFolderId)
        throws DfException
    {

        return copyObjectEx(session, objectId, destinationFolderId, 2);

    }

    public static void copyObject(IDfSession session, String objectId, String destinationFolderId, int virtualDocCopyPreference)
        throws DfException
    {

        copyObjectEx(session, objectId, destinationFolderId, virtualDocCopyPreference);
    }

    /**
     * Returns the ids of every object the operation created, in the order the operation lists
     * them, after any renaming; a failed operation throws instead of returning ids.
     */
    public static String[] copyObjectEx(IDfSession session, String objectId, String destinationFolderId, int virtualDocCopyPreference)
        throws DfException
    {
        ArrayList savedObjIds = new ArrayList();

        IDfSysObject sysObject = (IDfSysObject)session.getObject(new DfId(objectId));
        IDfCopyOperation op = DfcUtils.getClientX().getCopyOperation();
        IDfId destFolderId = new DfId(destinationFolderId);
        session.getObject(destFolderId);
        op.setDestinationFolderId(destFolderId);
        if (retainStorageAreas())
            op.setRetainStorageAreas(true);
        // A virtual document with a non-zero preference is added as its structure from VdmStore,
        // so the preference decides what happens to its children; otherwise the plain object is
        // added.
        if ((sysObject.isVirtualDocument()) && (virtualDocCopyPreference != 0))
        {
            IDfVirtualDocument vdm = VdmStore.getInstance().get(session, objectId, true);
            op.setCopyPreference(virtualDocCopyPreference);
            op.add(vdm);
        }
        else
        {
            // An object with a non-null assembled-from id is forced to preference 0, so only that
            // object is copied.
            if (!sysObject.getAssembledFromId().isNull())
            {
                op.setCopyPreference(0);
            }
            op.add(sysObject);
        }

        boolean transactionStarted = false;
        // Objects of the message archive type or any subtype are copied inside an explicit
        // transaction, which is aborted on failure and committed on success; other types run
        // without one.
        if (TypeUtil.isSubtypeOf(sysObject.getType().getName(), "dm_message_archive"))
        {
            transactionStarted = true;
            session.beginTrans();
        }

        if (!op.execute())
        {
            if (transactionStarted)
                session.abortTrans();
            // The message holds only the first operation error and, if present, its exception
            // text.
            StringBuffer errMsgBuff = new StringBuffer(128);
            errMsgBuff.append(new NlsResourceBundle("com.seldevia.web.formext.clipboard.ClipboardErrorsNlsProp").getString("MSG_COPY_ERROR", LocaleService.getLocale())).append(": ");

            IDfList errors = op.getErrors();
            if (errors.getCount() > 0)
            {
                IDfOperationError error = (IDfOperationError)errors.get(0);
                errMsgBuff.append(error.getMessage());
                IDfException ex = error.getException();
                if (ex != null)
                    errMsgBuff.append("\n\n" + ex.getMessage());
            }
            throw new DfException(errMsgBuff.toString());
        }
        else if (transactionStarted)
        {
            session.commitTrans();
        }

        try
        {
            IDfList newObjects = op.getNewObjects();
            for (int i = 0; i < newObjects.getCount(); i++)
            {
                IDfSysObject newObj = (IDfSysObject)newObjects.get(i);
                // Only objects whose first folder id equals the destination id string exactly are
                // renamed, so descendants placed in other folders keep their names.
                if ((newObj.getRepeatingString("i_folder_id", 0)).equals(destinationFolderId))
                    setNewObjectName(newObj, destinationFolderId);
                savedObjIds.add(newObj.getObjectId().toString());
            }
        }
        catch (RESyntaxException e) {
            throw new WrapperRuntimeException(e);
        }

        String[] savedIds = new String[savedObjIds.size()];
        savedObjIds.toArray(savedIds);
        return savedIds;
    }

    private static boolean retainStorageAreas()
    {
        // Only the value "true", in any letter case, enables retention; a missing or different
        // value leaves it off.
        String value = ConfigService.getConfigLookup().lookupString("application.copy_operation.retainstorageareas", Context.getApplicationContext());
        return Boolean.valueOf((null != value) && (value.equalsIgnoreCase("true")));
    }

    /**
     * Each check returns true once it has handled a clash, which ends the chain. For a new object
     * named Report, no copy-of form matches its name, so checkNthCopy looks for numbered copies of
     * Report. If copies numbered 2 and 3 exist, it becomes number 4. If none exist but the copy-of
     * name does, checkFirstCopy makes it number 2. Otherwise, if another Report exists, checkCopy
     * gives it the copy-of name; if not, it keeps Report.
     */
    private static void setNewObjectName(IDfSysObject object, String destinationFolderId)
        throws DfException, RESyntaxException
    {
        if ((!checkCopyOfNthCopy(object, destinationFolderId)) && (!checkCopyOfFirstCopy(object, destinationFolderId)) && (!checkNthCopy(object, destinationFolderId, null)) && (!checkFirstCopy(object, destinationFolderId)))
            checkCopy(object, destinationFolderId);
    }

    private static boolean checkCopy(IDfSysObject object, String destinationFolderId)
        throws DfException
    {
        // Returns true whenever the folder holds a clash, even when the validator rejects the new
        // name and the object keeps its old one.
        boolean objectChecked = false;
        String name = object.getObjectName();

        StringBuffer sb = new StringBuffer(256);
        sb.append("select r_object_id from dm_sysobject where");
        // The new object already sits in the folder, so its own id is excluded; without this it
        // would always clash with itself.
        sb.append(" r_object_id != '").append(object.getObjectId().getId()).append('\'');
        sb.append(" and object_name = '").append(DfUtil.escapeQuotedString(name)).append('\'');
        sb.append(" and folder(ID('").append(destinationFolderId).append("'))");

        IDfQuery query = DfcUtils.getClientX().getQuery();
        query.setDQL(sb.toString());
        IDfCollection col = query.execute(object.getSession(), 0);
        try
        {
            if (col.next())
            {
                String newName = s_nameBundle.getString("MSG_COPY_OF", new String[] { name }, LocaleService.getLocale());
                if (isNewObjectNameValid(newName, object))
                {
                    object.setObjectName(newName);
                    object.save();
                }
                objectChecked = true;
            }
        }
        finally {
            if (col != null)
                col.close();
        }
        return objectChecked;
    }

    /**
     * Checks whether the copy-of form of the current name already exists in the folder and, if so,
     * names the object copy number 2.
     */
    private static boolean checkFirstCopy(IDfSysObject object, String destinationFolderId)
        throws DfException
    {
        boolean objectChecked = false;

        String origName = object.getObjectName();
        String name = s_nameBundle.getString("MSG_COPY_OF", new String[] { origName }, LocaleService.getLocale());
        StringBuffer sb = new StringBuffer(256);
        sb.append("select r_object_id from dm_sysobject where");
        sb.append(" r_object_id != '").append(object.getObjectId().getId()).append('\'');
        sb.append(" and object_name = '").append(DfUtil.escapeQuotedString(name)).append('\'');
        sb.append(" and folder(ID('").append(destinationFolderId).append("'))");

        IDfQuery query = DfcUtils.getClientX().getQuery();
        query.setDQL(sb.toString());
        IDfCollection col = query.execute(object.getSession(), 0);
        try
        {
            if (col.next())
            {
                String newName = s_nameBundle.getString("MSG_NTH_COPY_OF", new String[] { "2", origName }, LocaleService.getLocale());

                if (isNewObjectNameValid(newName, object))
                {
                    object.setObjectName(newName);
                    object.save();
                }
                objectChecked = true;
            }
        }
        finally {
            if (col != null)
                col.close();
        }
        return objectChecked;
    }

    /**
     * Renames the object to one above the highest numbered copy of origName in the folder; a null
     * origName means the object's current name. Returns false when no copy numbered above 1
     * exists.
     */
    private static boolean checkNthCopy(IDfSysObject object, String destinationFolderId, String origName)
        throws DfException, RESyntaxException
    {
        boolean objectChecked = false;
        if (origName == null)
            origName = object.getObjectName();

        // Passing the literal "{0}" as the number keeps that placeholder in the localized text, so
        // after escaping it can be formatted again with "%" to give a LIKE pattern that matches
        // any number.
        String name = MessageFormat.format(DfUtil.escapeQuotedString(Expression.escape(s_nameBundle.getString("MSG_NTH_COPY_OF", new String[] { "{0}", origName }, LocaleService.getLocale()))), new String[] { "%" });

        StringBuffer sb = new StringBuffer(256);
        sb.append("select object_name from dm_sysobject where");
        sb.append(" r_object_id != '").append(object.getObjectId().getId()).append('\'');
        sb.append(" and object_name like '").append(DfUtil.escapeQuotedString(name)).append("' ESCAPE '\\' ");
        sb.append(" and folder(ID('").append(destinationFolderId).append("'))");

        IDfQuery query = DfcUtils.getClientX().getQuery();
        query.setDQL(sb.toString());
        IDfCollection col = query.execute(object.getSession(), 0);
        try
        {
            // A newline marks the number position while the localized text is turned into a
            // regular expression, and is then replaced by a capturing digit group.
            String copyNumPattern = RE.simplePatternToFullRegularExpression(s_nameBundle.getString("MSG_NTH_COPY_OF", new String[] { "\n", origName }, LocaleService.getLocale()));
            copyNumPattern = StringUtil.replace(copyNumPattern, "\n", "([0-9]+)");
            RE reCopyNum = new RE(copyNumPattern);

            // i keeps the largest matched number above 1; numbers 0 and 1 and non-matching names
            // are ignored. With names numbered 2, 5 and 3, i ends at 5 and the new name uses 6.
            int i = -1;
            while (col.next())
            {
                if (reCopyNum.match(col.getString("object_name")))
                {
                    int copyNumber = Integer.parseInt(reCopyNum.getParen(1));
                    if ((copyNumber <= i) || (copyNumber <= 1))
                        continue;
                    i = copyNumber;
                }
            }

            if (i > 1)
            {
                String newName = s_nameBundle.getString("MSG_NTH_COPY_OF", new String[] { Integer.toString(i + 1), origName }, LocaleService.getLocale());

                if (isNewObjectNameValid(newName, object))
                {
                    object.setObjectName(newName);
                    object.save();
                }
                objectChecked = true;
            }
        }
        finally
        {
            if (col != null)
                col.close();
        }
        return objectChecked;
    }

    /**
     * Handles an object whose own name is already in copy-of form. The inner name is extracted,
     * and if checkNthCopy finds no numbered copy of it, the object becomes copy number 2 of that
     * inner name without querying the folder for a clash.
     */
    private static boolean checkCopyOfFirstCopy(IDfSysObject object, String destinationFolderId)
        throws DfException, RESyntaxException
    {
        boolean objectChecked = false;

        // A carriage return marks where the original name sits, and becomes a capturing group of
        // one or more characters.
        String copyStrPattern = RE.simplePatternToFullRegularExpression(s_nameBundle.getString("MSG_COPY_OF", new String[] { "\r" }, LocaleService.getLocale()));

        copyStrPattern = StringUtil.replace(copyStrPattern, "\r", "(.+)");
        RE reCopyStr = new RE(copyStrPattern);

        if (reCopyStr.match(object.getObjectName()))
        {
            String origName = reCopyStr.getParen(1);
            // When checkNthCopy has already renamed the object, this method returns false, so
            // setNewObjectName goes on to the later checks using the new name.
            if ((origName != null) && (origName.length() > 0) && (!checkNthCopy(object, destinationFolderId, origName)))
            {
                String newName = s_nameBundle.getString("MSG_NTH_COPY_OF", new String[] { "2", origName }, LocaleService.getLocale());

                if (isNewObjectNameValid(newName, object))
                {
                    object.setObjectName(newName);
                    object.save();
                }
                objectChecked = true;
            }
        }
        return objectChecked;
    }

    /**
     * Handles an object whose name is already a numbered copy. The number and inner name are
     * parsed from it, and checkNthCopy renumbers against existing copies of that inner name; a
     * number of 1 or lower, or an empty name, leaves the object to the later checks.
     */
    private static boolean checkCopyOfNthCopy(IDfSysObject object, String destinationFolderId)
        throws DfException, RESyntaxException
    {
        boolean objectChecked = false;

        String nthCopyStrLocalized = s_nameBundle.getString("MSG_NTH_COPY_OF", LocaleService.getLocale());

        // Two different markers stand for the number and the name, so each becomes its own
        // capturing group after regex conversion.
        String copyStrPattern = RE.simplePatternToFullRegularExpression(MessageFormat.format(nthCopyStrLocalized, new String[] { "\n", "\r" }));

        copyStrPattern = StringUtil.replace(copyStrPattern, "\n", "([0-9]+)");
        copyStrPattern = StringUtil.replace(copyStrPattern, "\r", "(.+)");

        RE reCopyStr = new RE(copyStrPattern);

        if (reCopyStr.match(object.getObjectName()))
        {
            String copyNum = null;
            String origName = null;

            // Group order follows placeholder order in the localized text; if the name placeholder
            // comes first, group 1 is the name.
            if (nthCopyStrLocalized.indexOf("{0}") < nthCopyStrLocalized.indexOf("{1}"))
            {
                copyNum = reCopyStr.getParen(1);
                origName = reCopyStr.getParen(2);
            }
            else
            {
                copyNum = reCopyStr.getParen(2);
                origName = reCopyStr.getParen(1);
            }

            if ((Integer.parseInt(copyNum) > 1) && (origName != null) && (origName.length() > 0))
                objectChecked = checkNthCopy(object, destinationFolderId, origName);
        }
        return objectChecked;
    }

    /**
     * Removes the object from the folder and saves it; both ids must be non-empty and the
     * destination must be a folder, otherwise IllegalArgumentException is thrown.
     */
    public static void unlinkObject(IDfSession session, String srcObjId, String destFolderId)
        throws DfException
    {
        if ((srcObjId == null) || (srcObjId.length() == 0) || (destFolderId == null) || (destFolderId.length() == 0))
        {
            throw new IllegalArgumentException("Source Id and Destination Folder must be set!");
        }

        IDfSysObject object = (IDfSysObject)session.getObject(new DfId(srcObjId));
        if ((object.getLockOwner() != null) && (!object.getLockOwner().equals("")))
        {
            NlsResourceBundle bundle = new NlsResourceBundle("com.seldevia.web.formext.clipboard.ClipboardErrorsNlsProp");
            StringBuffer errMsgBuff = new StringBuffer(128);
            errMsgBuff.append(bundle.getString("MSG_CANNOT_UNLINK_LOCKED", LocaleService.getLocale())).append(": ").append(object.getObjectName()).append(". ").append(bundle.getString("MSG_CONTINUE_UNLINK", LocaleService.getLocale()));

            // Message code 0 carries the localized text that names the locked object.
            throw new DfException(0, errMsgBuff.toString());
        }

        IDfSysObject destinationFolder = (IDfSysObject)session.getObject(new DfId(destFolderId));

        if ((destinationFolder instanceof IDfFolder))
        {
            try
            {
                object.unlink(destinationFolder.getObjectId().toString());

                // Governance runs after the unlink and before the save, so the folder list it
                // reads reflects the unlink and its changes are saved with it.
                handleGovernance(session, object, destinationFolder);

                object.save();
            }
            catch (DfException e)
            {
                // Reverting drops the unsaved unlink so the fetched object does not keep a
                // half-applied change.
                object.revert();
                throw e;
            }

        }
        else
            throw new IllegalArgumentException("Destination Id must be a valid folder!");
    }

    /**
     * Returns early when the login user owns the object and the rooms check reports none
     * available, when the object has no room id, or when the user cannot change its permissions.
     * Otherwise it walks the object's folders other than the destination. A folder in the same
     * room stops the walk, and a folder in another room makes that room govern the object, with a
     * default grant for folders. Objects that are rooms themselves are never governed.
     */
    private static void handleGovernance(IDfSession session, IDfSysObject object, IDfSysObject destinationFolder)
        throws DfException
    {
        if ((object.getOwnerName().equals(session.getLoginUserName())) && (!CollaborationService.getInstance().isD6RoomsAvailable()))
        {
            return;
        }

        IDfId roomId = Governance.getRoomId(object);
        if ((!roomId.isObjectId()) || (!DocbaseUtils.canUserChangePermissions(object.getObjectId().toString())))
        {
            return;
        }

        int copyCount = object.getFolderIdCount();

        for (int i = 0; i < copyCount; i++)
        {
            IDfId copyFolderId = object.getFolderId(i);
            if (!copyFolderId.equals(destinationFolder.getObjectId()))
            {
                IDfSysObject copyFolder = (IDfSysObject)session.getObject(copyFolderId);
                IDfId otherRoomCopyId = Governance.getRoomId(copyFolder);
                if (roomId.equals(otherRoomCopyId))
                    break;
                if ((otherRoomCopyId.isObjectId()) && (!(object instanceof IRoom)))
                {
                    boolean defaultGrant = false;
                    if ((object instanceof IDfFolder))
                        defaultGrant = true;
                    ((IRoom)session.getObject(otherRoomCopyId)).govern(object, defaultGrant);
                }
            }
        }
    }

    /**
     * Adds the folder link and saves; both ids must be non-empty and the destination must be a
     * folder.
     */
    public static void linkObject(IDfSession session, String srcObjId, String destFolderId)
        throws DfException
    {
        if ((srcObjId == null) || (srcObjId.length() == 0) || (destFolderId == null) || (destFolderId.length() == 0))
        {
            throw new IllegalArgumentException("Source Id and Destination Folder must be set!");
        }

        IDfSysObject object = (IDfSysObject)session.getObject(new DfId(srcObjId));
        if ((object.getLockOwner() != null) && (!object.getLockOwner().equals("")))
        {
            NlsResourceBundle bundle = new NlsResourceBundle("com.seldevia.web.formext.clipboard.ClipboardErrorsNlsProp");
            StringBuffer errMsgBuff = new StringBuffer(128);
            errMsgBuff.append(bundle.getString("MSG_CANNOT_LINK_LOCKED", LocaleService.getLocale())).append(": ").append(object.getObjectName()).append(". ").append(bundle.getString("MSG_CONTINUE_LINK", LocaleService.getLocale()));

            throw new DfException(0, errMsgBuff.toString());
        }

        IDfSysObject destinationFolder = (IDfSysObject)session.getObject(new DfId(destFolderId));

        if ((destinationFolder instanceof IDfFolder))
        {
            object.link(destinationFolder.getObjectId().toString());

            try
            {
                object.save();
            }
            catch (DfException e)
            {
                // For any failure other than the two link-permit message ids, the in-memory link
                // is removed before rethrowing; for those two ids the link stays on the unsaved
                // object.
                if ((!e.getMessageId().equals("DM_SYSOBJECT_E_LINK_PERMIT2")) && (!e.getMessageId().equals("DM_SYSOBJECT_E_LINK_PERMIT")))
                {
                    object.unlink(destinationFolder.getObjectId().toString());
                }
                throw e;
            }

        }
        else
            throw new IllegalArgumentException("Destination Id must be a valid folder!");
    }

    /**
     * Refuses locked objects; a virtual document is deleted as its structure from VdmStore, and
     * anything else as the single object.
     */
    public static void deleteObject(IDfSession session, String objectId)
        throws DfException
    {
        IDfSysObject object = (IDfSysObject)session.getObject(new DfId(objectId));
        if ((object.getLockOwner() != null) && (!object.getLockOwner().equals("")))
        {
            NlsResourceBundle bundle = new NlsResourceBundle("com.seldevia.web.formext.clipboard.ClipboardErrorsNlsProp");
            StringBuffer errMsgBuff = new StringBuffer(128);
            errMsgBuff.append(bundle.getString("MSG_CANNOT_DELETE_LOCKED", LocaleService.getLocale())).append(": ").append(object.getObjectName()).append(". ").append(bundle.getString("MSG_CONTINUE_DELETE", LocaleService.getLocale()));

            throw new DfException(0, errMsgBuff.toString());
        }

        IDfDeleteOperation op = DfcUtils.getClientX().getDeleteOperation();

        op.setVersionDeletionPolicy(2);

        if (object.isVirtualDocument())
        {
            IDfVirtualDocument vdm = VdmStore.getInstance().get(session, objectId, true);
            op.add(vdm);
        }
        else
        {
            op.add(object);
        }

        if (!op.execute())
        {
            // Only the first operation error is reported; with no errors, the message ends after
            // the colon.
            String msg = "";
            IDfList errors = op.getErrors();
            if (errors.getCount() > 0)
                msg = ((IDfOperationError)errors.get(0)).getMessage();
            throw new DfException(0, "Error while performing Delete operation: " + msg);
        }
    }

    /**
     * Returns the id of the reference created in the folder, or null when addReference returns
     * null; a DfException passes through unchanged.
     */
    public static String createReference(IDfSession session, String targetId, String destinationFolderId, String referenceName, String referenceComment)
        throws DfException
    {
        String refId = null;
        try
        {
            IDfSysObject object = (IDfSysObject)session.getObject(new DfId(targetId));
            IDfSysObject destFolder = (IDfSysObject)session.getObject(new DfId(destinationFolderId));
            if (!(destFolder instanceof IDfFolder)) {
                throw new IllegalArgumentException("Destination Id must be a valid folder!");
            }
            IDfId refObject = object.addReference(new DfId(destinationFolderId), referenceName, referenceComment);
            if (refObject != null)
                refId = refObject.toString();
        }
        catch (DfException e)
        {
            throw e;
        }
        return refId;
    }

    /**
     * Both ids must be exactly 16 characters, otherwise IllegalArgumentException is thrown. The
     * method compares characters 2 to 7 of each: 0900000180001234 and 0b00000180005678 both give
     * 000001, so the result is true.
     */
    public static boolean objectIdsMatchDocbase(String obj1Id, String obj2Id)
    {
        if ((obj1Id == null) || (obj1Id.length() != 16) || (obj2Id == null) || (obj2Id.length() != 16))
        {
            throw new IllegalArgumentException("Must provide 2 valid object Ids!");
        }

        String docbaseId1 = obj1Id.substring(2, 8);
        String docbaseId2 = obj2Id.substring(2, 8);

        return docbaseId1.equals(docbaseId2);
    }

    /**
     * A null array and null entries are skipped. Every other object needs a permit of at least 6,
     * and the first one below that throws a plain Exception whose message is its object name, or
     * empty if the fetch returned null.
     */
    public static void checkObjectsWriteAccess(IDfSession session, String[] objIds)
        throws Exception
    {
        if (objIds == null)
        {
            return;
        }

        for (int i = 0; i < objIds.length; i++)
        {
            if (objIds[i] == null)
            {
                continue;
            }

            IDfSysObject doc = (IDfSysObject)session.getObject(new DfId(objIds[i]));

            if ((doc != null) && (doc.getPermit() >= 6))
            {
                continue;
            }

            String failedObjectName = doc != null ? doc.getObjectName() : "";

            throw new Exception(failedObjectName);
        }
    }

    /**
     * Returns true when the object has no validator, or when its validator accepts the name as the
     * only object_name value; any DfException from validation gives false.
     */
    private static boolean isNewObjectNameValid(String newName, IDfSysObject newObject)
    {
        boolean result = false;
        try
        {
            IDfValidator validator = newObject.getValidator();
            if (validator != null)
            {
                IDfProperties props = new DfProperties();
                IDfList newNameList = new DfList(2);
                newNameList.appendString(newName);
                props.putList("object_name", newNameList);
                validator.validateAll(props, true);
            }
            result = true;
        }
        catch (DfException e)
        {
            result = false;
        }
        return result;
    }
}
