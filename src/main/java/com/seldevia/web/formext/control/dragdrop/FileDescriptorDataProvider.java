/*
 * Builds FileDescriptorData for a dragged repository object: the file name a client should use,
 * its content size and its modification time. getDragDropData checks the class and object id
 * through isFormatSupportedForItem. getItemData then loads the object in a session for the current
 * docbase, applies the same exclusions as FileContentsDataProvider and formats the three
 * descriptor strings. The session is released in finally before the descriptor is constructed.
 */
package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.MessageArchiveUtil;

public class FileDescriptorDataProvider implements IDragDropDataProvider
{
    private static String XML_FORMAT = "xml";
    private static String EMCMF_FORMAT = "emcmf";
    private static String OLE_COMPOUND_ARCH = "OLE";

    public IDragDropData getDragDropData(Class serverDataClass, String serializedItem)
    {
    	if(isFormatSupportedForItem(serverDataClass, serializedItem).canDrop())
    		{
		        String objectId = getObjectId(serializedItem);
		        // An empty or missing id gives null rather than an exception.
		        if(objectId != null && objectId.length() > 0)
		            return getItemData(objectId);
		        else
		            return null;
    		}
    	else
    		return null;
    }

    /**
     * Uses the same id rule as FileContentsDataProvider, exactly 16 characters starting with "09",
     * but without a separate hasArgument step. For a different data class the result still carries
     * true as its first flag.
     */
    public SupportOptions isFormatSupportedForItem(Class serverDataClass, String serializedItem) {
    	boolean supported = false;
		if(serverDataClass.equals(FileDescriptorData.class))
		{
			ArgumentList argList = ArgumentList.decode(serializedItem);
			String objectId = argList.get(ARG_OBJECT_ID);
			if(objectId != null && objectId.length() > 0 && objectId.length() == 16 && objectId.charAt(0) == '0' && objectId.charAt(1) == '9')
				supported = true;
		}
		return new SupportOptions(true, supported);
	}

    public Class[] getFormats()
    {
        return new Class[] {
            FileDescriptorData.class
        };
    }

    private String getObjectId(String serializedItem)
    {
        ArgumentList argList = ArgumentList.decode(serializedItem);
        return argList.get(ARG_OBJECT_ID);
    }

    private FileDescriptorData getItemData(String objectId)
    {
        IDfSessionManager sessionManager = null;
        IDfSession session = null;
        sessionManager = SessionManagerHttpBinding.getSessionManager();

        String fname;
        String size;
        String modDate;
        try
        {
            session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfSysObject sysObject = (IDfSysObject)session.getObject(new DfId(objectId));
            if(sysObject == null)
                throw new IllegalArgumentException("Object " + objectId + " does not exist");
            // Virtual documents, OLE compound objects, objects without a format, xml content and,
            // unless message archive support is on, emcmf content all give null, so no descriptor
            // is produced.
            if(sysObject.isVirtualDocument())
                return null;
            //if the object has OLE compound architecture
            //dont start the drag and Drop event
            if(sysObject.getCompoundArchitecture().equals(OLE_COMPOUND_ARCH))
            	return null;

            IDfFormat nativeFormat = sysObject.getFormat();
            if(nativeFormat == null)
                return null;

            String formatName = nativeFormat.getName();
            if(formatName.compareToIgnoreCase(XML_FORMAT) == 0) {
                // do not allow dragging/dropping xml files
                return null;
            }
            if(formatName.compareToIgnoreCase(EMCMF_FORMAT) == 0) {
                if(!MessageArchiveUtil.isMessageArchiveSupportEnabled()) {
                    // do not allow dragging/dropping emcmf files
                    return null;
                }
            }

            // Appends the format's DOS extension unless the name already ends with it, ignoring
            // case. With extension "pdf", "report" becomes "report.pdf", "report.PDF" stays
            // unchanged and "report.v2" becomes "report.v2.pdf". An empty extension leaves the
            // name untouched.
            fname = sysObject.getObjectName();
            String extension = nativeFormat.getDOSExtension();
            if(extension.length() > 0)
            {
                extension = "." + extension;
                int index = fname.lastIndexOf('.');
                if(index == -1)
                    fname = fname + extension;
                else
                if(fname.substring(index).compareToIgnoreCase(extension) != 0)
                    fname = fname + extension;
            }
            long contentSize  = sysObject.getContentSize();
            // The long is widened to double for this test, so a size of 0 or less returns null and
            // 1 byte or more passes.
            if(contentSize <= 0.40000000000000002D)
            {
                return null;
            } else
            {
                size = Long.toString(contentSize);
                IDfTime tm = sysObject.getModifyDate();
                // Joins year, month, day, hour, minutes and seconds with slashes and no zero
                // padding, so a single-digit field appears as one character.
                StringBuffer modTime = new StringBuffer(Integer.toString(tm.getYear()) + '/');
                modTime.append(Integer.toString(tm.getMonth()) + '/');
                modTime.append(Integer.toString(tm.getDay()) + '/');
                modTime.append(Integer.toString(tm.getHour()) + '/');
                modTime.append(Integer.toString(tm.getMinutes()) + '/');
                modTime.append(Integer.toString(tm.getSeconds()));
                modDate = modTime.toString();
            }
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException("Failed to get Object " + objectId, dfe);
        }
        finally {
            if(session != null)
                sessionManager.release(session);
        }
        // Reached only after every null-returning branch is passed, so all three strings are set,
        // and the session has already been released.
        return new FileDescriptorData(objectId, fname, size, modDate);
    }

    private static String ARG_OBJECT_ID = "objectId";

}
