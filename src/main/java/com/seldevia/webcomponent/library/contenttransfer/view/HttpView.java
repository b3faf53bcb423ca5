/*
 * Extends the view component in two ways. After the base class initializes from the object, it
 * looks up the parent folder path in the repository, but only when no parent folder has been set.
 * It also refuses to commit complex XML documents, raising a non-fatal error instead. The folder
 * lookup uses another version of the same chronicle when the given object has no folder link. The
 * path found is stored through the inherited setter, and View later hands it to the view
 * processor.
 */
package com.seldevia.webcomponent.library.contenttransfer.view;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;

public class HttpView extends View
{

  public HttpView()
  {
  }

  protected void initFromSysobject(IDfSysObject sysObject)
    {
        // The base initialization runs first so that any parent folder it sets is seen by the
        // check below; only a null or empty value triggers the repository lookup.
        super.initFromSysobject(sysObject);
        try
        {
             String parentFolder = getParentFolder();
        if(parentFolder == null || parentFolder.length() == 0)
        {
            IDfSession session = getDfSession();
             // An object with no folder link, such as an unlinked version, is replaced by
             // whichever sysobject with the same chronicle id the qualification returns; that
             // result may be null, which the next check handles.
             if(!sysObject.getHasFolder())
            {
                 // Unlinked version: use the version of the same chronicle that is found by the query
                 IDfId id = sysObject.getChronicleId();
                 sysObject = (IDfSysObject)session.getObjectByQualification("dm_sysobject where i_chronicle_id='" + id.toString() + "'");
           }
            if(sysObject != null && sysObject.getFolderIdCount() > 0)
             {
                       parentFolder = FolderUtil.getPrimaryFolderPath(sysObject.getObjectId().getId());
                  // A null path leaves the parent folder unset.
                  if(parentFolder != null)
                  setParentFolder(parentFolder);
             }
        }
       }
       catch(DfException dfe)
       {
        // Repository failures are rethrown unchecked, since this override declares no checked
        // exceptions.
        throw new WrapperRuntimeException(dfe);
       }
    }
  
  public boolean canCommitChanges()
    {
        // Complex XML documents are refused in this mode: the error is recorded as the return
        // error and also raised as a non-fatal error on this component, and false stops the commit
        // before the base class is consulted.
        if(isObjectComplexXmlDoc())
        {
            setReturnError("MSG_ERR_NO_COMPLEX_XML_SUPPORT_HTTP_MODE", null, null);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERR_NO_COMPLEX_XML_SUPPORT_HTTP_MODE", null);
            return false;

        } else
        {
            return super.canCommitChanges();

        }
    }

    public boolean onCommitChanges()
    {
        // The same refusal as in canCommitChanges, repeated so the commit itself is also blocked.
        if(isObjectComplexXmlDoc())
        {
            setReturnError("MSG_ERR_NO_COMPLEX_XML_SUPPORT_HTTP_MODE", null, null);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERR_NO_COMPLEX_XML_SUPPORT_HTTP_MODE", null);
            return false;

        } else
        {
            return super.onCommitChanges();

        }
    }
}
