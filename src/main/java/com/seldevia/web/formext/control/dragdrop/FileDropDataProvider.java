/*
 * Creates FileDropData from a serialized drop, but only when the requested class is FileDropData
 * and the text starts with the Files tag.
 */
package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;

public class FileDropDataProvider implements IDragDropDataProvider
{
    public IDragDropData getDragDropData(Class serverDataClass, String serializedItem)
    {
    	// Parsing happens only after the support check, so a malformed body that passes it throws
    	// from the FileDropData constructor.
    	if(isFormatSupportedForItem(serverDataClass, serializedItem).canDrop())
    		return new FileDropData(serializedItem);
    	else
    		return null;
    }

    public SupportOptions isFormatSupportedForItem(Class serverDataClass, String serializedItem) {
    	boolean supported = false;
		if(serverDataClass.equals(FileDropData.class))
		{
			// The text must begin literally with <Files>, so leading whitespace, an XML
			// declaration or attributes on the root cause rejection even though the parser would
			// accept them.
			if(serializedItem != null && serializedItem.startsWith(FILES_TAG))
				supported = true;
		}
		return new SupportOptions(true, supported);	
    	
	}
    
    public Class[] getFormats()
    {
        return new Class[] {
            FileDropData.class
        };
    }

    private static String FILES_TAG = "<Files>";

}
