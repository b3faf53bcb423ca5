package com.seldevia.webcomponent.library.create;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.CallbackDoneListener;

import java.util.Iterator;
import java.util.Map;

/**
 * Container of the new document component. When "editAfterCreate" is asked for, the new document
 * is opened for editing once it is created, and the container returns after the edit.
 */
public class NewDocContainer extends NewDocbaseObjectContainer
{
    private static final String DEFAULT_NEW_DOCUMENT_COMPONENT = "newdocument";

    private boolean m_editAfterCreation = false;

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        // Absent, or any value other than "true" in any case, means no edit.
        m_editAfterCreation = Boolean.valueOf(args.get("editAfterCreate")).booleanValue();
    }

    public void setEditAfterCreation(boolean editAfterCreation)
    {
        m_editAfterCreation = editAfterCreation;
    }

    protected String getNewComponentName()
    {
        // An empty configured name falls back to "newdocument".
        String name = lookupString("newcomponentname");
        if (name == null || name.length() == 0)
        {
            name = DEFAULT_NEW_DOCUMENT_COMPONENT;
        }
        return name;
    }

    /**
     * Returns the id of the new document; when editing after creation is asked for, the edit is
     * started first and the container returns after it.
     */
    public void setComponentReturn()
    {
        // The first contained component must be a NewDocument; any other class fails the cast.
        NewDocument newDocument = (NewDocument)getContainedComponents().get(0);
        String newObjectId = newDocument.getNewObjectId();
        if (newObjectId != null)
        {
            setReturnValue("newObjectId", newObjectId);
            setReturnValue("success", "true");
        }
        // Without a new id, nothing is edited and the container returns at once.
        if (m_editAfterCreation && newObjectId != null)
        {
            // Cleared before the edit starts, so a later call returns instead of editing again.
            m_editAfterCreation = false;
            ArgumentList editArgs = new ArgumentList();
            editArgs.add("objectId", newObjectId);
            // The return is deferred: onReturnFromEdit ends the container once the edit action is
            // done.
            ActionService.execute("editfile", editArgs, getContext(), this,
                new CallbackDoneListener(this, "onReturnFromEdit"));
        }
        else
        {
            super.setComponentReturn();
        }
    }

    /**
     * The edit of the new document is over: its results are returned as well.
     */
    public void onReturnFromEdit(String action, boolean success, Map results)
    {
        if (results != null)
        {
            for (Iterator it = results.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry entry = (Map.Entry)it.next();
                // Edit results are added after newObjectId and success, so an entry with the same
                // key replaces them.
                setReturnValue((String)entry.getKey(), entry.getValue());
            }
        }
        super.setComponentReturn();
    }
}
