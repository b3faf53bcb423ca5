// Stand-in for the message archive service library: the header, body and attachment count of an archived message.
package com.seldevia.services.message;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;

public interface IMessageArchiveData
{
    String getMessageSubject() throws DfException;

    IDfList getFromAddresses() throws DfException;

    IDfList getToAddresses() throws DfException;

    IDfList getCcAddresses() throws DfException;

    IDfTime getSentDate() throws DfException;

    IDfTime getReceiveDate() throws DfException;

    char getMessageImportance() throws DfException;

    String getMessageBody() throws DfException;

    int getAttachmentCount() throws DfException;
}
