/*
 * Turns a serialized drag item into FileContentsData, which holds the local file path and MIME
 * type of a repository object's content. getDragDropData first asks isFormatSupportedForItem
 * whether the requested data class and object id qualify. It then reads objectId, format, page
 * number and page modifier from the same serialized argument list and hands them to getItemData.
 * getItemData opens a session from the HTTP-bound session manager for the current docbase, returns
 * null for object kinds that cannot be dropped, and releases the session it obtained in a finally
 * block.
 */
package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.formext.common.DocumentStreamingContent;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.MessageArchiveUtil;

import java.io.File;

public class FileContentsDataProvider implements IDragDropDataProvider
{

	/**
	 * Format names are compared against these two values ignoring case, so "XML" or "EmcMf" also
	 * match.
	 */
	private static String XML_FORMAT = "xml";
	private static String EMCMF_FORMAT = "emcmf";
	/**
	 * Matched exactly and case-sensitively against the object's compound architecture, so "ole"
	 * would not match.
	 */
	private static String OLE_COMPOUND_ARCH = "OLE";
	
    /**
     * Returns null instead of throwing when the class or id is rejected; an accepted item can
     * still give null when getItemData filters the object out.
     */
    public IDragDropData getDragDropData(Class serverDataClass, String serializedItem)
    {
    	if(isFormatSupportedForItem(serverDataClass, serializedItem).canDrop())
	    	return getItemData(getObjectId(serializedItem), getFormat(serializedItem), getPageNumber(serializedItem), getPageModifier(serializedItem));
    	else
    		return null;
    }
    
    /**
     * Accepts only when the requested class is FileContentsData and objectId is a 16-character
     * string starting with "09"; a 15-character id, or one starting "0b", is rejected. The first
     * SupportOptions argument is true in both outcomes; only the second one varies.
     */
    public SupportOptions isFormatSupportedForItem(Class serverDataClass, String serializedItem) {
    	boolean supported = false;
		if(serverDataClass.equals(FileContentsData.class))
		{
			ArgumentList argList = ArgumentList.decode(serializedItem);
			if(hasArgument(argList, ARG_OBJECT_ID))
			{
				String objectId = argList.get(ARG_OBJECT_ID);
				if(objectId != null && objectId.length() > 0 && objectId.length() == 16 && objectId.charAt(0) == '0' && objectId.charAt(1) == '9')
					supported = true;
			}
		}
		return new SupportOptions(true, supported);
	}
   

    /**
     * True only for a non-null, non-empty value, so a key given with an empty value counts as
     * absent.
     */
    private boolean hasArgument(ArgumentList argList,String argumentName) {
		String argValue  = argList.get(argumentName);
		
		if(argValue != null && argValue.length() > 0)
			return true;
		return false;
	}


	public Class[] getFormats()
    {
        return new Class[] { FileContentsData.class };
    }

    /**
     * Each getter decodes the whole serialized string again, so one successful drop decodes it
     * five times, counting the decode in isFormatSupportedForItem.
     */
    private String getObjectId(String serializedItem) {
    	ArgumentList argList = ArgumentList.decode(serializedItem);
    	return argList.get(ARG_OBJECT_ID);
    }

    
    private String getFormat(String serializedItem) {
    	ArgumentList argList = ArgumentList.decode(serializedItem);
    	return argList.get(ARG_FORAMT);
    }

    
    private String getPageNumber(String serializedItem) {
    	ArgumentList argList = ArgumentList.decode(serializedItem);
    	return argList.get(ARG_PAGE_NUMBER);
    }
    
    private String getPageModifier(String serializedItem) {
    	ArgumentList argList = ArgumentList.decode(serializedItem);
    	return argList.get(ARG_PAGE_MODIFIER);
    }

    /**
     * Format, page number and page modifier are passed unchanged to DocumentStreamingContent,
     * which resolves the content file.
     */
    private FileContentsData getItemData(String objectId, String format,String pageNumber,String pageModifier)
    {

        IDfSessionManager sessionManager = null;
        IDfSession session = null;
        sessionManager = SessionManagerHttpBinding.getSessionManager();
        
        try
        {
            session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            // A missing object is reported as IllegalArgumentException, which is not caught here
            // and escapes unwrapped, unlike DfException.
            IDfSysObject sysObject = (IDfSysObject)session.getObject(new DfId(objectId));
            if(sysObject == null)
                throw new IllegalArgumentException("Object " + objectId + " does not exist");

            // Virtual documents give null, so no drag data is built for them.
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
            // emcmf content is offered only while message archive support is enabled; otherwise it
            // falls through to normal streaming.
            if (formatName.compareToIgnoreCase(EMCMF_FORMAT) == 0) {
                if(!MessageArchiveUtil.isMessageArchiveSupportEnabled()) {
                    // do not allow dragging/dropping emcmf files
                    return null;
                }
            }
            
    
            // The path and the MIME type both come from the same DocumentStreamingContent, built
            // on the fetched object before the session is released in finally.
            DocumentStreamingContent dfcContent = new DocumentStreamingContent(sysObject);
            File contentFilePath = dfcContent.getFilePath(format,pageNumber,pageModifier);
            String mimeType = dfcContent.getMimeType();
                
            return new FileContentsData(objectId, contentFilePath, mimeType);
        }
        catch(DfException dfe)
        {
            // Wraps the checked exception so the IDragDropDataProvider methods need not declare
            // it; the object id is kept in the message.
            throw new WrapperRuntimeException("Failed to get Object " + objectId, dfe);
        }
        finally
        {
            if(session != null)
                sessionManager.release(session);
        }
    }
    /**
     * Argument keys read from the decoded serialized item; the format key is stored under
     * ARG_FORAMT.
     */
    private static String ARG_OBJECT_ID = "objectId";
    private static String ARG_FORAMT = "format";
    private static String ARG_PAGE_NUMBER = "pagenumber";
    private static String ARG_PAGE_MODIFIER = "pagemodifier";

}
