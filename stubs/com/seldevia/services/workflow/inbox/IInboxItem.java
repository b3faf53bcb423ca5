// Stand-in for the workflow service library: one queue item of an inbox (a row of the inbox query).
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;

public interface IInboxItem extends IDfTypedObject
{
    int getType() throws DfException;

    boolean isOfType(int type) throws DfException;

    String getTaskName() throws DfException;

    int getDocumentCount() throws DfException;

    String getDocumentObjectName(int index) throws DfException;
}
