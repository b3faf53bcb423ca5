// Stand-in for the message archive service library: reads mail messages (MIME) with the JavaMail library.
package com.seldevia.services.message.impl;

import com.seldevia.fc.common.DfException;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

final class Mime
{
    private Mime()
    {
    }

    static MimeMessage parse(byte[] bytes) throws DfException
    {
        try
        {
            return new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(bytes));
        }
        catch (MessagingException e)
        {
            throw new DfException("Not a mail message: " + e.getMessage(), e);
        }
    }

    static List<String> addresses(Address[] addresses)
    {
        List<String> out = new ArrayList<String>();
        for (int i = 0; addresses != null && i < addresses.length; i++)
            out.add(addresses[i].toString());
        return out;
    }

    static List<String> addresses(MimeMessage m, Message.RecipientType type) throws MessagingException
    {
        return addresses(m.getRecipients(type));
    }

    /** '1' high, '2' normal, '3' low (from Importance or X-Priority). */
    static char importance(MimeMessage m) throws MessagingException
    {
        String[] imp = m.getHeader("Importance");
        if (imp != null && imp.length > 0)
        {
            String v = imp[0].trim().toLowerCase();
            return v.startsWith("high") ? '1' : v.startsWith("low") ? '3' : '2';
        }
        String[] prio = m.getHeader("X-Priority");
        if (prio != null && prio.length > 0 && prio[0].trim().length() > 0)
        {
            char c = prio[0].trim().charAt(0);
            return (c == '1' || c == '2') ? '1' : (c == '4' || c == '5') ? '3' : '2';
        }
        return '2';
    }

    /** The parts that are attachments (a file name or an attachment disposition), depth first. */
    static List<Part> attachments(Part p) throws MessagingException, IOException
    {
        List<Part> out = new ArrayList<Part>();
        collect(p, out, true);
        return out;
    }

    private static void collect(Part p, List<Part> out, boolean top) throws MessagingException, IOException
    {
        if (p.isMimeType("multipart/*"))
        {
            Multipart mp = (Multipart) p.getContent();
            for (int i = 0; i < mp.getCount(); i++)
                collect(mp.getBodyPart(i), out, false);
            return;
        }
        if (!top && (Part.ATTACHMENT.equalsIgnoreCase(p.getDisposition()) || (p.getFileName() != null && p instanceof BodyPart)))
            out.add(p);
    }

    /** The text of the message: its HTML part, else its plain text part (as HTML). */
    static String body(Part p) throws MessagingException, IOException
    {
        String html = find(p, "text/html");
        if (html != null)
            return html;
        String text = find(p, "text/plain");
        if (text == null)
            return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    private static String find(Part p, String type) throws MessagingException, IOException
    {
        if (p.isMimeType(type) && !Part.ATTACHMENT.equalsIgnoreCase(p.getDisposition()))
            return String.valueOf(p.getContent());
        if (p.isMimeType("multipart/*"))
        {
            Multipart mp = (Multipart) p.getContent();
            for (int i = 0; i < mp.getCount(); i++)
            {
                String content = find(mp.getBodyPart(i), type);
                if (content != null)
                    return content;
            }
        }
        return null;
    }

    static byte[] read(InputStream in) throws IOException
    {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
