// Stand-in for the collaboration service library: a row of a data table (a repository object of the table's row type).
package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.richtext.IRichText;

public interface IDataTableRow extends IDfSysObject
{
    IDataTableSchema getSchema() throws DfException;

    IDfTypedObject getRowData() throws DfException;

    String getPlainText(String columnId) throws DfException;

    IRichText getFormattedText(String columnId) throws DfException;

    IDfTime getDate(String columnId) throws DfException;

    String getNumberString(String columnId) throws DfException;

    int getAutoNumber(String columnId) throws DfException;

    YesNo getYesNo(String columnId) throws DfException;

    TrafficLight getTrafficLight(String columnId) throws DfException;

    String getChoice(String columnId) throws DfException;

    String[] getChoices(String columnId) throws DfException;

    String getMember(String columnId) throws DfException;

    String[] getMembers(String columnId) throws DfException;

    DueDate getDueDate(String columnId) throws DfException;

    ITopic getTopic(String columnId) throws DfException;

    IDfId getAttachmentsFolder(String columnId) throws DfException;
}
