/*
 * Shows the type name passed as the "objectname" argument in a label when the component starts,
 * and on commit converts that type to shareable by running a DQL ALTER TYPE statement on the
 * current session. Lookup or query failures are reported as non-fatal errors instead of being
 * thrown, and any result collection is closed afterwards.
 */
package com.seldevia.webcomponent.admin.type;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Label;

public class TypeConvert extends TypeComponent
{

    private String m_typeName;
    public static final String TYPE_NAME = "typename";

    public TypeConvert()
    {
        m_typeName = null;
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        // Must be set before initTypeInfo runs, since that method copies this field into the
        // label; commit uses it too.
        m_typeName = args.get("objectname");
        initTypeInfo();
    }


    public boolean onCommitChanges()
    {
        boolean result = false;
        // The result only reflects validity: conversion errors are caught inside
        // convertToShareable, so a failed conversion still returns true.
        if (getIsValid())
        {
            convertToShareable(m_typeName);
            result = true;
        }
        return result;
    }

    private void convertToShareable(String typeName)
    {
        IDfCollection collection = null;
        try
        {
            IDfType type = getDfSession().getType(typeName);
            // A missing type is raised as a DfException so it takes the same error-reporting path
            // as query failures.
            if (type == null)
            {
                throw new DfException("Type " + typeName + " not found");
            }
            DfQuery query = new DfQuery();
            // The statement uses the name read back from the type object, not the raw argument.
            query.setDQL("ALTER TYPE " + type.getName() + " SHAREABLE ");
            collection = query.execute(getDfSession(), 3);
        }
        catch (DfException ex)
        {
            ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_CONVERTING_TYPE", ex);
        }
        finally
        {
            // Runs on success and failure alike; collection stays null when the lookup or execute
            // failed.
            if (collection != null)
                closeCollection(collection);
        }
    }


    private void initTypeInfo()
    {
        Label typeName = (Label) getControl(TYPE_NAME, Label.class);
        typeName.setLabel(m_typeName);
    }

    public void closeCollection(IDfCollection pCollection)
    {
        try
        {
            if (pCollection != null)
            {
                pCollection.close();
            }
        }
        catch (DfException e)
        {
            // Close failures become unchecked, keeping only the original message.
            throw new WrapperRuntimeException("Failed to close the collection " + e.getMessage());
        }
    }


}
