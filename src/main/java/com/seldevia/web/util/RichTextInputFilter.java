/*
 * Filters the tags of incoming HTML rich text against the richtext.html_input configuration. Tags,
 * attributes, attribute values and URL protocols are allowed only when a matching config element
 * exists. onTag rewrites image sources and link targets through the IRichText it is given, then
 * prunes attributes via isValidAttribute and isValidValue; onBodyTag blanks the content of
 * disallowed tags. getInputImageUrl builds the file URL form that onTag later takes apart. Static
 * helpers rewrite b and i tags to strong and em and wrap list item content in font tags.
 */
package com.seldevia.web.util;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.services.richtext.RichTextFilter;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextInputFilter extends RichTextFilter
    implements IRichTextFilterFormat
{
	/**
	 * Each pair holds a tag name and its replacement; normalizeTags rewrites the first name of
	 * each pair to the second.
	 */
	private static final String[][] m_browserTags = {{ "b", "strong" },	{"i", "em" } };
	private static final String m_strStartList="<li";
	private static final String m_strEndList="</li";
	private static final String m_strStartFont = "<font";
	private static final String m_strFont="<font size='3'>"; 
	private static final String m_strEndFont="</font>"; 
	private static final String kImageSrcFormat = "documentum:.*";
	
    /**
     * Returns the properties to keep for the tag, or null to drop it. Any exception during
     * processing is logged and also yields null.
     */
    @Override
    public IDfProperties onTag(IRichText richText, String strTagName, IDfProperties properties)
    {
        try 
        {
            // Skip tags that are not allowed by the configuration
            if (!isValidTagName(strTagName)) 
            {
                Trace.println("Skipping unsupported tag " + strTagName);
                return null;
            }
    
            strTagName = strTagName.toLowerCase();
            // Specialized processing of the image source
            if (strTagName.equals("img")) 
            {
                // Used to parse the query string
                String strSrc = properties.getString("src");
                String strTmp = null;
                int nPageNumber = -1;
                String strExt = null;
                String objectId = null;
    
                // src must be an absolute URL; otherwise MalformedURLException drops the tag.
                URL urlSrc = new URL(strSrc);
    
                // Get the query string
                String strQuery = urlSrc.getQuery();
    
                // Walk through the query parameters
                StringTokenizer st = new StringTokenizer(strQuery, "&");
                while (st.hasMoreTokens()) 
                {
                    // Used to hold each parameter
                    String strParam = st.nextToken();
    
                    // Get the name value pair
                    StringTokenizer stParam = new StringTokenizer(strParam, "=");
    
                    // The parameter name and value
                    String strName = stParam.nextToken();
                    // Each parameter needs a value: a bare name makes nextToken throw, which drops
                    // the tag.
                    String strValue = stParam.nextToken();
    
                    if(strName.compareToIgnoreCase("pageNumber") == 0)
                        nPageNumber = new Integer(strValue).intValue();
                    else if(strName.compareToIgnoreCase("ext") == 0)
                        strExt = strValue;
                    else if(strName.compareToIgnoreCase("TMP") == 0)
                        strTmp = strValue;
                    else if(strName.compareToIgnoreCase("objectid") == 0)
                        objectId = strValue;
                }
    
                String strNewSrc = null;
                if(urlSrc.getProtocol().compareToIgnoreCase("file") == 0)
                {
                    if (strTmp == null)
                        throw new WrapperRuntimeException("Wrong image source url: " + strSrc);
                    
                    strNewSrc = richText.appendImage(strTmp);
                    int extPos = strSrc.indexOf("?TMP=");
                    // tmpPos is the last dot before ?TMP=, so oldExt keeps its leading dot.
                    int tmpPos = strSrc.lastIndexOf(".", extPos);
                    String oldExt = strSrc.substring(tmpPos, extPos);
                    strNewSrc = strNewSrc.replaceFirst(".tmp", oldExt);
                }
                else
                {
                    // Other images reuse the page's existing source when objectid names the image
                    // object at pageNumber. Otherwise that page's content is copied from
                    // objectid's object and appended as a new image.
                    if (nPageNumber == -1 || strExt == null)
                        throw new WrapperRuntimeException("Wrong image source url: " + strSrc);
                    if (richText.getImageObjectId(nPageNumber).getId().equals(objectId))
                        strNewSrc = richText.generateImgSrc(nPageNumber, strExt);
                    else
                        strNewSrc = richText.appendImage(getOutputStream(objectId, nPageNumber), strExt);
                }
                properties.put("src", strNewSrc);
            } else
            if (strTagName.equals("a"))
            {
                // Links open in _top unless target is _blank. When the last path segment of href
                // is a valid object id, href is replaced by an anchor reference from the rich
                // text.
                String strHref = properties.getString("href");
                if (properties.getString("target").compareToIgnoreCase("_blank") != 0)
                    properties.put("target", "_top");
                String strObjectId = strHref.substring(strHref.lastIndexOf("/") + 1);
                IDfId objectId = new DfId(strObjectId);
                if (objectId.isObjectId())
                    properties.put("href", richText.appendAnchorId(objectId));
            }
            // Pruning runs after the rewrites, so the new src and href values are the ones
            // checked.
            pruneInvalidAttributes(strTagName, properties);
            return properties;
        }
        catch(DfException dfe)
        {
        	Trace.println("DfException processing tag " + strTagName);
        	Trace.println(dfe.getMessage());
            return null;
        }
        catch(MalformedURLException mue)
        {
            Trace.println("MalformedURLException processing tag " + strTagName);
            Trace.println(mue.getMessage());
            return null;
        }
        catch(Exception ex)
        {
            Trace.println("Exception processing tag " + strTagName);
            Trace.println(ex.getMessage());
            return null;
        }
    }

    @Override
    public String onBodyTag(IRichText richText, String strTagName, String strContent)
    {
        // A disallowed tag keeps its place but loses its content.
        return isValidTagName(strTagName) ? strContent : "";
    }

    public URL getInputImageUrl(String strValue[])
        throws MalformedURLException
    {
            String strSrc = "file://" + strValue[0] + "?TMP=" + strValue[1];
            strSrc = strSrc.replaceAll("\\\\", "/");
            return new URL(strSrc);
    }

    public URL getInputLinkUrl(String strValue[])
        throws MalformedURLException
    {
        // Only the first element is used, and it must be an absolute URL.
        return new URL(strValue[0]);
    }

    protected boolean isValidTagName(String strTag)
    {
        // A tag is allowed only if an element named after it exists, e.g.
        // richtext.html_input.allowed_tags.img.
        String configName = "richtext.html_input.allowed_tags" + '.' + strTag;
        return ConfigService.getConfigLookup().lookupElement(configName, Context.getApplicationContext()) != null;
    }

    protected void pruneInvalidAttributes(String strTag, IDfProperties properties)
    {
        // Removes each attribute that is not listed or whose value fails isValidValue; a failure
        // reading the properties becomes WrapperRuntimeException.
        try
        {
            IDfList attrNames = properties.getProperties();
            for(int i = 0; i < attrNames.getCount(); i++)
            {
                String strAttr = attrNames.getString(i);
                String strValue = properties.getString(strAttr);
                if(!isValidAttribute(strAttr, strValue))
                {
                    Trace.println("Removing unsupported attribute or value" + strAttr);
                    properties.remove(strAttr);
                }
            }
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException("Failed to read tag properties", dfe);
        }
    }

    protected boolean isValidAttribute(String strAttr, String strValue)
    {
        // An attribute needs both a config element under allowed_attributes and a value accepted
        // for that element's type.
        String configName = "richtext.html_input.allowed_attributes" + '.' + strAttr;
        IConfigElement attributeRef = ConfigService.getConfigLookup().lookupElement(configName, Context.getApplicationContext());
        return attributeRef != null && isValidValue(attributeRef, strValue);
    }

    protected boolean isValidValue(IConfigElement attributeRef, String strValue)
    {
        // The config element's type attribute picks the check, run on the lowercased value. No
        // type accepts any value; style rejects function-like uses of listed constructs; url
        // checks the protocol; any other type accepts the value.
        String strType = attributeRef.getAttributeValue("type");
        if(strType == null)
            return true;
        String strValueLower = strValue.toLowerCase();
        if(strType.equals("style"))
        {
            // Each child name under invalid_stylesheet_constructs is a construct to look for.
            IConfigElement cssConstructs = ConfigService.getConfigLookup().lookupElement("richtext.html_input.invalid_stylesheet_constructs", Context.getApplicationContext());
            Iterator iter = cssConstructs.getChildElements();
            do
            {
                if(!iter.hasNext())
                    break;
                IConfigElement cssValueRef = (IConfigElement) iter.next();
                String strInvalidName = cssValueRef.getName();
                // Style values are rejected when a listed construct follows a character that cannot
                // be part of a name and is then followed by '(', as in "background: url(x)".
                for(int idx = strValueLower.indexOf(strInvalidName, 0); idx != -1; idx = strValueLower.indexOf(strInvalidName, idx + 1))
                {
                    // With construct url and value "background: url(x)", idx is 12, the previous
                    // char is a space and the next non-space char is '(', so the value is
                    // rejected. "my-url(x)" passes because '-' can be part of a name.
                    if(idx > 0)
                    {
                        char cPrev = strValueLower.charAt(idx - 1);
                        if(!Character.isLetterOrDigit(cPrev) && cPrev != '-' && cPrev != '_')
                        {
                            // A construct followed by '(' is treated as a function call
                            int nNext = idx + strInvalidName.length();
                            char cNext;
                            // Spaces between the construct and '(' are skipped, so "url (x)" is
                            // rejected just like "url(x)".
                            for(; Character.isSpaceChar(cNext = strValueLower.charAt(nNext)); nNext++);
                            if(cNext == '(')
                                return false;
                        }
                    } 
                }

            } while(true);
        } else
        if (strType.equals("url")) {
            try {
                // Values matching kImageSrcFormat are accepted before any URL parsing.
                if (strValueLower.matches(kImageSrcFormat))			
                	return true;            		
                // Other values must parse as a URL whose protocol is listed, e.g. https needs
                // richtext.html_input.allowed_protocols.https. Text that is not a URL, or whose
                // protocol Java has no handler for, fails parsing and is rejected.
                URL url = new URL(strValueLower);
                String strProto = url.getProtocol();
                String configName = "richtext.html_input.allowed_protocols" + '.' + strProto;
                return ConfigService.getConfigLookup().lookupElement(configName, Context.getApplicationContext()) != null;
            }
            catch(MalformedURLException malformedurlexception) {
                return false;
            }
        }
        return true;
    }

    private ByteArrayOutputStream getOutputStream(String objectId, int pageNumber) throws Exception
    {
		// Reads the whole richtext content of the given page of the object into memory in
		// 4096-byte chunks. The session for the current docbase is released in finally, even when
		// reading fails.
		IDfSession session = null;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try
		{
        	session = SessionManagerHttpBinding.getSessionManager().getSession(SessionManagerHttpBinding.getCurrentDocbase());
	        IDfSysObject object = (IDfSysObject)session.getObject(new DfId(objectId));        
	        ByteArrayInputStream io = object.getContentEx("richtext", pageNumber);               
	        DataInputStream i = new DataInputStream(io);	        
	        byte[] buffer = new byte[4096];
	        int nRead;
	        while((nRead = i.read(buffer)) != -1)
	            bo.write(buffer, 0, nRead); 
	        bo.flush();
	        // Closing a ByteArrayOutputStream keeps its bytes, so the caller can still read them.
	        bo.close();
	        i.close();
		}
		finally
		{
			if (session != null)
				SessionManagerHttpBinding.getSessionManager().release(session);
		}
        return bo;
    }

    
	/**
	 * convert inline tags to their accepted equivalents.
	 */
	public static String normalizeTags(String str) {
		// Only bare tags are matched, ignoring case: "<B>x</b>" becomes "<strong>x</strong>",
		// while "<b class='c'>" is left as it is.
		String result = str;
		String strNewTag = "", strOldTag = "";
		for (int i = 0; i < m_browserTags.length; i++) {
			Matcher matcher;
			strOldTag = m_browserTags[i][0];
			strNewTag = m_browserTags[i][1];
			String strStart = "<" + strOldTag + ">", strNew = "<" + strNewTag + ">";						
			matcher = Pattern.compile(strStart, Pattern.DOTALL|Pattern.MULTILINE|Pattern.CASE_INSENSITIVE).matcher(result);			
			if (matcher.find())
			{				
			    result = matcher.replaceAll(strNew);	
			}
			String strEndStart = "</" +strOldTag + ">";
			String strEndNew = "</" + strNewTag+ ">"; 
			matcher = Pattern.compile(strEndStart, Pattern.DOTALL|Pattern.MULTILINE|Pattern.CASE_INSENSITIVE).matcher(result);
			if (matcher.find())
			{
				result = matcher.replaceAll(strEndNew);			    
			}
		}
		return result;
	}

	/**
	 * insert a font tag after position idx and close it before the end of the list element.
	 */
	public static String addMissingFontToListElement(String str, int idx)
	{
		// idx must point at the '>' of an opening li tag; the font tag is inserted right after it.
		String result=str;
		int nPos = idx+1;
		String strFront = str.substring(0,nPos);
		String strBack = str.substring(nPos);
		result = strFront+m_strFont+strBack;		
		// The closing font tag goes before the first </li after idx, moved on past any <li that
		// starts before that end.
		int nPosEndFont = result.indexOf(m_strEndList, idx);
		int nPosStartFont = result.indexOf(m_strStartList, idx);
		while(nPosStartFont != -1 && nPosEndFont > nPosStartFont)
		{
			nPosEndFont = result.indexOf(m_strEndList, nPosStartFont);
			nPosStartFont = result.indexOf(m_strStartList,nPosStartFont + 1);			
		}
		// For "<li>a</li>" with idx 3, the result is "<li><font size='3'>a</font></li>". If no
		// </li follows, the font tag is left open.
		if(nPosEndFont != -1)
		{
			String strFrontEnd = result.substring(0,nPosEndFont);
			String strBackEnd = result.substring(nPosEndFont);
			result = strFrontEnd+m_strEndFont+strBackEnd;
		}
		return result;
	}


	public static String addMissingFontTags(String strText) 
	{
		// Wraps the content of each li element that does not already start with a font tag.
		// Scanning resumes from each tag's '>', so inserted text is not scanned again; a <li with
		// no '>' after it ends the scan.
		String strResult = strText;
		int posStartList = strResult.indexOf(m_strStartList, 0);
		while(posStartList != -1)
		{
			int pos = strResult.indexOf(">", posStartList);
			if(pos == -1)
				break;
			//no font appears	
			if(strResult.indexOf(m_strStartFont, pos) != pos+1)
			{
				strResult = addMissingFontToListElement(strResult,pos);				
			}
			posStartList = strResult.indexOf(m_strStartList, pos);
		}
		return strResult;
	}
}
