/*
 * Checks a cut-and-paste move by object name. saveInitialState records the destination folder
 * path, the clipboard item ids and, for each item, the source folder given by its cut handler.
 * validateDocbaseAction reads the names in the destination folder once. For each item, it then
 * requires the item's current name to appear in the destination folder and to be absent from its
 * source folder. Both collections are closed in the finally block.
 */
package com.seldevia.webcomponent.testcase.validation;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.test.TestCase;
import com.seldevia.web.test.TestCaseError;

import java.util.Map;
import java.util.Vector;

/**
 * Used to validate a Move action.
 */
public class MoveValidator extends AbstractDocbaseActionValidator
{
    private String m_folderPath = null;
    /**
     * Parallel to m_ids: entry i is the source folder of clipboard item i.
     */
    private String[] m_sourceFolderIds = null;
    /**
     * Clipboard item ids captured before the move; validation walks them in this order.
     */
    private String[] m_ids = null;

    /**
     * Just grabs misc state required for later validation.  Access to the folder
     * path, and clipboard is needed.
     */
    public void saveInitialState(String actionName, ArgumentList args, Context context, Form form)
    {
        m_folderPath = args.get("folderPath");
        Component component = (Component)form;
        m_ids = component.getClipboard().getItemIds();
        // Sized from m_ids so both arrays share one index, which the validation loop depends on.
        m_sourceFolderIds = new String[m_ids.length];
        for (int i = 0; i < m_ids.length; i++)
        {
            m_sourceFolderIds[i] = component.getClipboard().getCutHandler(m_ids[i]).getSourceFolderId();
        }
    }

    /**
     * Checks that the source folder no longer contains the objects and the
     * destination folder contains them.
     */
    public void validateDocbaseAction(IDfSession session, String actionName, boolean successful, Map returnValues)
    {
        IDfClientX clientx = new DfClientX();
        Vector vContents = new Vector();
        IDfCollection col = null;
        IDfCollection tmpCol = null;
        try
        {
            //get contents of the destination folder
            col = (session.getFolderByPath(m_folderPath)).getContents("object_name");
            // Destination names are gathered once into a Vector and reused for every item.
            while (col.next())
            {
                String strObjectName = col.getString("object_name");
                vContents.addElement(strObjectName);
            }
            //match the object_names of the contents with the object_names contained in m_ids[]
            for (int i = 0; i < m_ids.length; i++)
            {
                IDfSysObject object = (IDfSysObject) session.getObject(clientx.getId(m_ids[i]));
                String objectName = object.getObjectName();
                // The match is by name only, so any object in the destination with the same name
                // satisfies it.
                TestCase.assertTrue("The object "+objectName+" was not moved to folder  "+m_folderPath+"!", vContents.contains(objectName));
				// The source folder is looked up by the id captured before the move, so it is
				// found even though the object itself has left it.
				IDfFolder objSrcFolder = (IDfFolder) session.getObject(clientx.getId(m_sourceFolderIds[i]));
				if ( objSrcFolder == null )
				{
					throw new TestCaseError("Source Folder does not Exists!");
				}
				else
				{
	                Vector vSrcContents = new Vector();
	                // The previous item's source collection is closed before a new one is opened,
	                // so at most one is open at a time.
	                if (tmpCol != null)
	                {
	                    tmpCol.close();
	                }
                	// Source contents are re-read for each item, even when several items share one
                	// source folder.
                	tmpCol = objSrcFolder.getContents("object_name");
	                while (tmpCol.next())
	                {
	                    String strSrcObjName = tmpCol.getString("object_name");
	                    vSrcContents.addElement(strSrcObjName);
	                }
					// Fails if an object with the same name is still in the source folder, even if
					// it is a different object.
					TestCase.assertTrue("The object " + objectName +" was not removed from source folder  " + "!", (!vSrcContents.contains(objectName)));
				}
            }
        }
        catch (DfException ex)
        {
            throw new TestCaseError("Could not determine if the document was moved.", ex);
        }
        finally
        {
        	// Both collections are closed here whether validation passed, failed an assertion or
        	// hit a repository error.
        	try
        	{
            	if (col != null)
            	{
            		col.close();
            	}
            	if (tmpCol != null)
            	{
            		tmpCol.close();
            	}
        	}
        	catch (DfException ex)
        	{
        		// A close failure replaces any error already thrown from the try block.
        		throw new TestCaseError("Collection not closed successfully.", ex);
        	}
        	
        }
    }
}
