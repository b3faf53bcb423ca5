/*
 * Search results component for application integration, built on SearchEx. A folder click jumps to
 * "appintgopenfrom" with the folder id. A click on any other object jumps to "appintgopen" only if
 * the object has content. Form returns and finished actions both end the component.
 */
package com.seldevia.webcomponent.library.search;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.Map;

public class AppIntgSearchEx extends SearchEx
{
    public static final String TRUE = "true";
    public static final String OPENDOCUMENT = "openDocument";

    public AppIntgSearchEx()
    {
    }

    public void onClickDocbaseObject(Link link, ArgumentList list)
    {
        // The object id from the link's arguments decides the route, through the folder-type test.
        String strObjectId = list.get("objectId");
        if(FolderUtil.isFolderType(strObjectId))
        {
            // Only folderId and openDocument are passed to the open-from component, in a new
            // argument list.
            ArgumentList argumentlist = new ArgumentList();
            argumentlist.add("folderId", strObjectId);
            argumentlist.add("openDocument", "true");
            setComponentJump("appintgopenfrom", argumentlist, getContext());
        } else
        {
            //check for content
            IDfSysObject object;
            try
            {
               // A fetch failure records a return error and a non-fatal error with the same
               // DfException, then returns without jumping.
               object = (IDfSysObject) getDfSession().getObject(new DfId(strObjectId));
            }
            catch(DfException e)
            {
                setReturnError("MSG_CANNOT_FETCH_OBJECT", null, e);
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_FETCH_OBJECT", e); 
                return;
            }
            try
            {
                // Zero content size stops the open. The return error gets a new Exception, while
                // the non-fatal error gets null.
                if(object.getContentSize() == 0L)
                {
                    setReturnError("MSG_OBJECT_HAS_NO_CONTENT", null, new Exception());
                    WebComponentErrorService.getService().setNonFatalError(this, "MSG_OBJECT_HAS_NO_CONTENT", null);                    
                    return;
                }
                // The incoming arguments, objectId included, are forwarded with openDocument
                // added.
                list.add("openDocument", "true");
                setComponentJump("appintgopen", list, getContext());
            }
            catch(DfException dfexception)
            {
                // A DfException from the size check or the jump is rethrown unchecked, tagged
                // "onClickDocument()".
                throw new WrapperRuntimeException("onClickDocument()", dfexception);
            }
        }
    }

    public void onReturn(Form form, Map map)
    {
        // Any form return ends the component.
        setComponentReturn();
    }

    public void onComplete(String action, boolean success, Map map)
    {
        // Completion ends the component regardless of the action or its success flag.
        setComponentReturn();
    }

    protected boolean isDrillDownView()
    {
        // Overrides the drill-down check so that it reports false in every case.
        return false;
    }
}
