// Stand-in for the workflow service library: the inbox query's rows; the collection stands for its current row.
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.common.DfException;

public interface IInboxCollection extends IInboxItem
{
    boolean next() throws DfException;

    void close() throws DfException;

    IInboxItem getInboxItem() throws DfException;
}
