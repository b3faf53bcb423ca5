package com.seldevia.webcomponent.library.httpcheckout;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;

/**
 * Static helpers shared by the check-out classes: format lookup, a cached permit lookup, and DQL
 * escaping.
 */
public class DocbaseUtil	
{
    /**
     * A single-entry cache shared by all callers. It holds the session and the id of the last
     * object whose permit was read, together with that permit.
     */
    private static IDfSession m_permitSession = null;
    private static String m_strPermitObjectId = null;  
    private static int m_iPermit = 0;

	/**
	 * Returns the Docbase object name of the format.  If the DOS extension passed in is not
	 * valid, an empty string is returned.
	 * 
	 * @param session represents the session where this call is being executed
	 * @param strExtension represents the extension of a file
	 * @return the object name for the DOS extension.
	 */
	public static String getFormatName(IDfSession session, String strExtension)
	{
		String strFormatName = "";

		try
		{
			// Note: data entered in the DOS file extension is put into single quotes
			//		 because spaces are usually entered in this field
			StringBuffer queryBuf = new StringBuffer("dm_format ");
			queryBuf.append("where dos_extension='");
			// quote doubles every single quote so the value stays inside the literal. For example,
			// ab'c becomes ab''c.
			queryBuf.append(strExtension == null ? null : quote(strExtension));
			queryBuf.append("'");

			IDfFormat format = (IDfFormat) session.getObjectByQualification(queryBuf.toString());
			// When no format matches, the empty string set above is returned.
			if (format != null)
				strFormatName = format.getName();
		}
		catch (DfException ex)
		{
		}

		return strFormatName;
	}

    /**
     * Gets the permit for an object. 
     * @param session
     * @param strObjectId the object Id for which to get the permit
     * @return int the permit
     */
    public static synchronized int getPermit(IDfSession session, String strObjectId)
    {
		// Only a different session or id causes a lookup, and repeated calls for the same session
		// and id return the stored permit. strObjectId must not be null.
		if( session != m_permitSession || !strObjectId.equals( m_strPermitObjectId ) )	// cache a copy of this for speed
		{
			try
			{
				IDfSysObject sysObject = (IDfSysObject) session.getObject(new DfId(strObjectId));
					
				m_iPermit = sysObject.getPermit();
				m_permitSession = session;
				m_strPermitObjectId = strObjectId;
			}
			catch (DfException ex)
			{
				// The id is still recorded on failure, so later calls for the same id return 0
				// without retrying.
				m_permitSession = session;
				m_strPermitObjectId = strObjectId;	// just in case an exception is thrown, set the member, too
				m_iPermit = 0;		// set a default value
			}
		}

        return m_iPermit;
    }
	
	/**
	 * Escapes the following characters: _ \ %
	 *
	 * @param sourceString a string with characters that need escaping
	 * @return an escaped string
	 */
	public static String escape(String sourceString)
	{
		char[] chars = sourceString.toCharArray();
		StringBuffer result = new StringBuffer(256);
		for (int i = 0; i < chars.length; i++)
		{
			// A backslash is put before each backslash, underscore and percent sign. For example,
			// a_b% becomes a\_b\%.
			switch (chars[i])
			{
				case '\\' :
				case '_' :
				case '%' :
					result.append('\\');
					break;
			}
			result.append(chars[i]);
		}

		return result.toString();
	}

	/**
	 * Adds quotes to escape ' symbols.
	 * 
	 * @param value a string with characters that need escaping
	 * @return an escaped string
	 */
	public static String quote(String value)
	{
		char[] chars = value.toCharArray();
		StringBuffer result = new StringBuffer(256);
		for (int i = 0; i < chars.length; i++)
		{
			// Each single quote is doubled. For example, it's becomes it''s.
			if (chars[i] == '\'')
				result.append('\'');
			result.append(chars[i]);
		}

		return result.toString();
	}
	
}
