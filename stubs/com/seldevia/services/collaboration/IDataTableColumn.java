// Stand-in for the collaboration service library: a column of a data table.
package com.seldevia.services.collaboration;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDataTableColumn
{
    String getId() throws DfException;

    String getName() throws DfException;

    void setName(String name) throws DfException;

    int getType();

    void changeType(int type) throws DfException;

    String[] getChoices() throws DfException;

    void setChoices(String[] choices) throws DfException;

    boolean getAllowMultipleChoices() throws DfException;

    void setAllowMultipleChoices(boolean allow) throws DfException;

    String[] getMembers() throws DfException;

    void setMembers(String[] members) throws DfException;

    void setDefaultValue(String value) throws DfException;

    IDfId getBusinessPolicy() throws DfException;

    void setBusinessPolicy(IDfId policyId) throws DfException;
}
