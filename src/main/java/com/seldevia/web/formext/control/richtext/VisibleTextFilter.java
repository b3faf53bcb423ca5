package com.seldevia.web.formext.control.richtext;

import com.seldevia.fc.common.IDfProperties;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.services.richtext.RichTextFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VisibleTextFilter extends RichTextFilter
{
    private boolean m_HasVisualText = false;
    private static Pattern mg_Pattern;
    
    /**
     Scans the given string for visible content; if bStrElem is true the
     whole string is treated as text, otherwise it is split into tags and values.
     */
    public VisibleTextFilter(String strElem, boolean bStrElem)  
    {
        // When bStrElem is false the string is scanned as markup, and scanning stops at the first
        // visible content or at an unclosed tag.
        if (bStrElem)
        {
            findVisibleText(strElem);
        }
        else
        {
            int start = strElem.indexOf('<');
            while (start != -1 && !m_HasVisualText)
            {
                int end = strElem.indexOf('>', start);
                if (end == -1)
                    break;
                String tag = strElem.substring(start + 1, end);
                // Attributes are dropped so onTag sees only the tag name, for example "img" from
                // "img src=x".
                int spaceIndex = tag.indexOf(' ');
                if (spaceIndex != -1)
                    tag = tag.substring(0, spaceIndex);
                onTag(null, tag, null);
                start = strElem.indexOf('<', end);
                if (start != -1) {
                    // Only text between a tag and the next "<" is checked; text after the last tag
                    // is never scanned.
                    String value = strElem.substring(end + 1, start);
                    onBodyTag(null, tag, value);
                }
            }
        } 
    }

    
    
    //////////////////////////////////////////////////////////
    // overrides from RichTextFilter
    
    public String onBodyTag(IRichText rt, String tag, String value) 
    {
      // Once visible text has been found, later values are not scanned, so a true result is never
      // reset.
      if ( !m_HasVisualText )
        findVisibleText(value);
      return super.onBodyTag(rt, tag, value);
    }
    
    
    /**
     * Sets whether the value has non-whitespace text other than a lone "&nbsp;"
    */  
    public void findVisibleText(String value)
    {
      // Every call resets the flag first, so the result reflects only this value.
      m_HasVisualText = false;
      // A lone "&nbsp;" counts as empty even though it contains non-whitespace characters.
      if(value.equals("&nbsp;"))
         m_HasVisualText = false;
      else
      {
         Matcher match = mg_Pattern.matcher(value);
         m_HasVisualText = match.find();
      }
    }

    
    public IDfProperties onTag(IRichText rt, String tag, IDfProperties props)
    {
    
        if (!m_HasVisualText) {
           // An image tag counts as visible content even with no text.
           m_HasVisualText = (tag.equalsIgnoreCase("IMG"));
        }
        return super.onTag(rt, tag, props);
    }

    
    
    // Access
    ////////////////////////////////////////////////
    /**
     *   Test whether the text stream is totally whitespace,
     *   hence not visual
     *   @return true if input stream is visual.
     */ 
    public boolean getHasVisualText()
    {
        return m_HasVisualText;
    }
    
    static
    {
        // Matches any non-whitespace character, so a single character is enough to count as
        // visible.
        mg_Pattern = Pattern.compile("\\S");       
    }    
}
