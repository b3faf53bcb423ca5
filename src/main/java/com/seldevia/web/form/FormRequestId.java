/*
 * Identifies one request of a browser client as a client id plus a request number, written as
 * "clientId~~number". One constructor parses that form and another mints a fresh "__client" id
 * from a per-session counter. createBaseRequest and createSuccessor derive request number 1 and
 * the next number. A number of -1 (LATEST_REQUEST) stands for the latest request and never
 * compares equal.
 */
package com.seldevia.web.form;

import com.seldevia.web.common.WrapperRuntimeException;

import java.io.Serializable;

import javax.servlet.jsp.PageContext;

public final class FormRequestId
    implements IParams, Serializable
{
    private static final String CLIENT_ID_SEED = "__dmfClientIdSeed";
    private static final String GENERATED_PREFIX = "__client";
    private static final String FIELD_SEPARATOR = "~~";
    private String m_strClientId = null;
    /**
     * Starts at 1, so a freshly minted id prints as, for example, "__client1~~1".
     */
    private int m_nRequestNumber = 1;
    private boolean m_bGenerated = true;
    public static final int LATEST_REQUEST = -1;

    /**
     * "__client3~~2" parses to client id "__client3", number 2, generated true. Text without "~~"
     * becomes a latest-request id with number -1. A non-numeric number such as "abc~~x" raises
     * WrapperRuntimeException.
     */
    public FormRequestId(String strRequestId)
    {
        int nIndex = strRequestId.indexOf("~~");
        if(nIndex == -1)
        {
            m_strClientId = strRequestId;
            m_nRequestNumber = -1;
        } else
        {
            m_strClientId = strRequestId.substring(0, nIndex);
            String strReqNum = strRequestId.substring(nIndex + "~~".length());
            try
            {
                m_nRequestNumber = Integer.parseInt(strReqNum);
            }
            catch(NumberFormatException e)
            {
                throw new WrapperRuntimeException("Invalid request id: " + strRequestId);
            }
        }
        m_bGenerated = strRequestId.startsWith("__client");
    }

    /**
     * Reads the session counter, adds one (or starts at 1), and builds the client id from it. The
     * counter is written back inside the lock held on the constant string.
     */
    public FormRequestId(PageContext pageContext)
    {
        synchronized(CLIENT_ID_SEED)
        {
            Integer nSeed = (Integer)pageContext.getAttribute("__dmfClientIdSeed", PageContext.SESSION_SCOPE);
            if(nSeed == null)
                nSeed = Integer.valueOf(1);
            else
                nSeed = Integer.valueOf(nSeed.intValue() + 1);
            StringBuffer buf = new StringBuffer("__client");
            buf.append(nSeed);
            m_strClientId = buf.toString();
            pageContext.setAttribute("__dmfClientIdSeed", nSeed, PageContext.SESSION_SCOPE);
        }
    }

    private FormRequestId(String strClientId, int nRequestId, boolean bGenerated)
    {
        m_strClientId = strClientId;
        m_nRequestNumber = nRequestId;
        m_bGenerated = bGenerated;
    }

    /**
     * Hashes only the client id, which stays consistent with equals because equal ids always share
     * it.
     */
    public int hashCode()
    {
        return m_strClientId != null ? m_strClientId.hashCode() : 0;
    }

    /**
     * Requires the same client id and the same request number, excluding -1, so a latest-request
     * id is not equal even to itself.
     */
    public boolean equals(Object obj)
    {
        boolean equal = false;
        if((obj instanceof FormRequestId) && m_strClientId != null && m_strClientId.equals(((FormRequestId)obj).m_strClientId) && m_nRequestNumber != -1 && m_nRequestNumber == ((FormRequestId)obj).m_nRequestNumber)
            equal = true;
        return equal;
    }

    public String getClientId()
    {
        return m_strClientId;
    }

    public int getRequestNumber()
    {
        return m_nRequestNumber;
    }

    public FormRequestId createBaseRequest()
    {
        return new FormRequestId(m_strClientId, 1, m_bGenerated);
    }

    /**
     * Only numbered ids have a successor: "__client1~~4" yields "__client1~~5", and a
     * latest-request id throws.
     */
    public FormRequestId createSuccessor()
    {
        if(m_nRequestNumber == -1)
            throw new IllegalArgumentException("Cannot create a successor to latest: " + toString());
        else
            return new FormRequestId(m_strClientId, m_nRequestNumber + 1, m_bGenerated);
    }

    public boolean isGenerated()
    {
        return m_bGenerated;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer(128);
        buf.append(m_strClientId).append("~~").append(m_nRequestNumber);
        return buf.toString();
    }
}
