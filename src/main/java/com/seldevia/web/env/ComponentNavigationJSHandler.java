/*
 * Returns a copy of the page with the prefix inserted before each occurrence of postServerEvent
 * after the first character; a null prefix returns the text unchanged.
 */
package com.seldevia.web.env;

public class ComponentNavigationJSHandler implements IJavaScriptHandler
{
  public String handle(String strPage, String strPrefix)
  {
    int     iPos = 0;
    char[]  chPage = strPage.toCharArray();
    int     iLength = strPage.length();
    
    int     iSbStart = 0;
    StringBuffer  sb = new StringBuffer(128000);
      
    chPage = strPage.toCharArray();
    sb.setLength(0);

      
    while (iPos != -1)
    {
      String  strString = "postServerEvent";
    
      // Searching from iPos + 1 means a match at index 0 is never found, because iPos starts at 0.
      iPos = strPage.indexOf(strString, iPos + 1);
      if (iPos != -1)
      {
        //write up to start of string
        sb.append(chPage, iSbStart, iPos-iSbStart);

        //write prefix if not null
        if (strPrefix != null)
          sb.append(strPrefix);

        // Copying resumes at the match itself, so the original text follows the inserted prefix.
        iSbStart = iPos;
      }
    }
    
    //write anything that's left
    if (iSbStart < iLength)
      sb.append(chPage, iSbStart, iLength-iSbStart);
    return sb.toString();    
  }
}
