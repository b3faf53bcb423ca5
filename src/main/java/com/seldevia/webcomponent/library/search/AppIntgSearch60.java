/*
 * Search results component for application integration. Clicking a folder jumps to
 * "appintgopenfrom" with that folder's id. Clicking any other object first checks that the object
 * has content, then jumps to "appintgopen". Both a form return and a finished action end the
 * component.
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

public class AppIntgSearch60 extends Search60
{
    public static final String TRUE = "true";
    public static final String OPENDOCUMENT = "openDocument";

    public AppIntgSearch60()
    {
    }

    public void onClickDocbaseObject(Link link, ArgumentList list)
    {
        // The clicked object's id is read from the link's arguments, and the folder-type test
        // picks the route.
        String strObjectId = list.get("objectId");
        if(FolderUtil.isFolderType(strObjectId))
        {
            // A fresh argument list means only the folder id and the openDocument flag reach the
            // open-from component.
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
               // If the fetch fails, a return error and a non-fatal error are both recorded. The
               // method then returns without jumping.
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
                // A content size of zero means there is nothing to open. One new Exception is
                // passed to both error records, and no jump happens.
                if(object.getContentSize() == 0L)
                {
                    Exception newException = new Exception();
                    setReturnError("MSG_OBJECT_HAS_NO_CONTENT", null, newException);
                    WebComponentErrorService.getService().setNonFatalError(this, "MSG_OBJECT_HAS_NO_CONTENT", newException);
                    return;
                }
                // The click's own arguments are reused with openDocument added, so objectId and
                // any other link arguments reach "appintgopen".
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
        // Returning from any form ends this component, whatever the returned map holds.
        setComponentReturn();
    }

    public void onComplete(String action, boolean success, Map map)
    {
        // Completion ends the component, whether the action succeeded or not.
        setComponentReturn();
    }

    protected boolean isDrillDownView()
    {
        // Overrides the drill-down check so that it reports false in every case.
        return false;
    }
}
