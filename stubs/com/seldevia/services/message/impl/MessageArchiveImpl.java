// Stand-in for the message archive service library: an archived mail message (dm_message_archive).
package com.seldevia.services.message.impl;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.impl.TypedObjectImpl;
import com.seldevia.services.message.IAttachmentData;
import com.seldevia.services.message.IMessageArchiveData;
import com.seldevia.services.message.IRouteData;
import com.seldevia.services.message.MessageArchiveException;

import javax.mail.MessagingException;
import javax.mail.Part;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The message itself (MIME) is the object's content; its header is copied into the attributes message_id,
 * message_subject, from_addr, to_addr, cc_addr, sent_date, receive_date, importance, attachment_count,
 * attachment_names, attachment_formats. Attachments are numbered from 1.
 */
public class MessageArchiveImpl extends TypedObjectImpl
{
    private IDfSysObject o()
    {
        return (IDfSysObject) obj();
    }

    private List<Part> parts() throws DfException
    {
        try
        {
            return Mime.attachments(Mime.parse(Mime.read(o().getContent())));
        }
        catch (MessagingException e)
        {
            throw new MessageArchiveException("Cannot read the archived message", e);
        }
        catch (IOException e)
        {
            throw new MessageArchiveException("Cannot read the archived message", e);
        }
    }

    public IMessageArchiveData getMessageData()
    {
        return new Data();
    }

    public IAttachmentData getAttachmentData(int number) throws DfException
    {
        if (number < 1 || number > o().getValueCount("attachment_names"))
            throw new MessageArchiveException("The message has no attachment " + number);
        final String name = o().getRepeatingString("attachment_names", number - 1);
        final String format = o().getRepeatingString("attachment_formats", number - 1);
        return new IAttachmentData()
        {
            public String getName()
            {
                return name;
            }

            public String getFormatName()
            {
                return format;
            }

            /** Attachments are kept inside the message, not as objects of their own. */
            public IDfId getObjectId()
            {
                return null;
            }
        };
    }

    public InputStream getAttachmentStream(int number) throws DfException
    {
        List<Part> parts = parts();
        if (number < 1 || number > parts.size())
            throw new MessageArchiveException("The message has no attachment " + number);
        try
        {
            return parts.get(number - 1).getInputStream();
        }
        catch (MessagingException e)
        {
            throw new MessageArchiveException("Cannot read attachment " + number, e);
        }
        catch (IOException e)
        {
            throw new MessageArchiveException("Cannot read attachment " + number, e);
        }
    }

    private IDfList routes(String attr) throws DfException
    {
        DfList l = new DfList();
        for (int i = 0; i < o().getValueCount(attr); i++)
        {
            final String address = o().getRepeatingString(attr, i);
            l.append(new IRouteData()
            {
                public String getMessageAddress()
                {
                    return address;
                }
            });
        }
        return l;
    }

    class Data implements IMessageArchiveData
    {
        public String getMessageSubject() throws DfException
        {
            return o().getString("message_subject");
        }

        public IDfList getFromAddresses() throws DfException
        {
            return routes("from_addr");
        }

        public IDfList getToAddresses() throws DfException
        {
            return routes("to_addr");
        }

        public IDfList getCcAddresses() throws DfException
        {
            return routes("cc_addr");
        }

        private IDfTime date(String attr) throws DfException
        {
            IDfTime t = o().getTime(attr);
            return (t == null || t.isNullDate()) ? null : t;
        }

        public IDfTime getSentDate() throws DfException
        {
            return date("sent_date");
        }

        public IDfTime getReceiveDate() throws DfException
        {
            return date("receive_date");
        }

        public char getMessageImportance() throws DfException
        {
            String importance = o().getString("importance");
            return (importance == null || importance.length() == 0) ? '2' : importance.charAt(0);
        }

        public String getMessageBody() throws DfException
        {
            try
            {
                return Mime.body(Mime.parse(Mime.read(o().getContent())));
            }
            catch (MessagingException e)
            {
                throw new MessageArchiveException("Cannot read the archived message", e);
            }
            catch (IOException e)
            {
                throw new MessageArchiveException("Cannot read the archived message", e);
            }
        }

        public int getAttachmentCount() throws DfException
        {
            return o().getInt("attachment_count");
        }
    }
}
