package com.seldevia.webcomponent.library.sendlocator;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.ArrayList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class TaskSpaceSendLocator extends SendLocator
{
  protected static final String NEW_LINE = System.getProperty("line.separator"); // NO I18N
  /**
   * The string that should be substituted
   * in the resource for the dynamic URL
   */
  private static final String DRL_KEY = "[DRL]";
  /**
   * The NLS lookup key
   */
  private static final String LOOKUP_CONTENT_STR = "MSG_CONTENT"; // NO I18N
  /**
   * Object id passed in through the init arguments.
   */
  private String m_strObjectId = null;
  /**
   * Application name
   */
  private String m_strAppName = null;
  /**
   * Docbase name
   */
  private String m_strDocbase = null;
  
   public void onInit(ArgumentList args)
   {
      super.onInit(args);
      // This repeats the parent's read into this class's own field, which getObjectId here
      // returns.
      m_strObjectId = args.get("objectId"); // NO I18N
   }

  public String getObjectId()
  {
     return m_strObjectId;
  }

  protected String getCompleteUrl(String strPartialUrl)
  {
     StringBuffer url =
        new StringBuffer(makeFullUrl((HttpServletRequest)getPageContext().
                                     getRequest(), strPartialUrl));

     return url.toString();
  }

  protected String getMailContent()
  {
     String strMessage = null;

     try
     {
        String objId = getObjectId();

        // the object is not used, but a failed fetch is reported as an error
        getDfSession().getObject(new DfId(getObjectId()));

        String appName = (String)SessionState.getAttribute("app");
        String docbase = SessionManagerHttpBinding.getCurrentDocbase();

        // create the taskspace url
        String strUrl = "/taskspace?objectId="+objId+"&appname="+appName+"&docbase="+docbase+"&ticket=&username=";

        // make the full url
        strMessage = makeFullUrl((HttpServletRequest)getPageContext().
                                     getRequest(), strUrl);

     }
     catch (DfException ex)
     {
        setReturnError("MSG_SEND_LOCATOR_ERROR", null, ex); // NO I18N
        WebComponentErrorService.getService().setNonFatalError(this,
           "MSG_SEND_LOCATOR_ERROR", ex); // NO I18N
     }

     return strMessage;
  }

  /**
   * The parent builds its message from the object name and URL; this copy is not called by this
   * class's getMessageContent.
   */
  private String getDefaultContent(IDfPersistentObject perObj, String strUrl)
  {
     StringBuffer message = new StringBuffer(128);

     try
     {
        if (perObj instanceof IDfSysObject)
        {
           message.append(((IDfSysObject)perObj).getObjectName()).append(NEW_LINE).
                   append(strUrl);
        }
        else
        {
           message.append(strUrl);
        }
     }
     catch (DfException ex)
     {
        message.append(strUrl);
     }

     return message.toString();
  }

  private String getNlsResourceContent(IDfPersistentObject perObj, String strUrl)
  {
     String nlsResourceContent = getString(LOOKUP_CONTENT_STR);

     FindAndReplace findAndReplace =
        new FindAndReplace(perObj, nlsResourceContent, strUrl);

     return findAndReplace.getContent();
  }

  /**
   * Helper class to maintain a simple replacement object of
   * the find and the replace strings and its associated lengths
   */
  private class FindReplacePair
  {
      private String m_strFind;
      private String m_strReplace;
      private int m_findLength;
      private int m_replaceLength;

      private FindReplacePair(String strFind, String strReplace)
      {
          m_strFind = strFind;
          m_findLength = strFind.length();
          m_strReplace = strReplace;
          m_replaceLength = strReplace.length();
      }

      private String replace(String strContent)
      {
          int i = 0;
          String strLeft = null;
          String strRight = null;

          // The search resumes just past the inserted text, so the replacement is never scanned
          // again. For example "[a]" replaced with "[a]" ends after one pass.
          while ((i = strContent.indexOf(m_strFind, i)) != -1)
          {
              strLeft = strContent.substring(0,i);
              strRight = strContent.substring(i+m_findLength);
              strContent = strLeft + m_strReplace + strRight;
              i = i + m_replaceLength;
          }

          return strContent;
      }
  }

  /**
   * Helper to support finding an attribute value
   * in an object based on a key and then putting
   * the value into a string
   */
  private class FindAndReplace
  {
      private String m_strNlsResourceContent;
      private String m_strUrl;
      private IDfPersistentObject m_perObj;

      private static final int LEFT_SQUARE = '[';
      private static final int RIGHT_SQUARE = ']';

      public FindAndReplace(IDfPersistentObject perObj,
                       String strNlsResourceContent,
                       String strUrl)
      {
          m_perObj = perObj;
          m_strNlsResourceContent = strNlsResourceContent;
          m_strUrl = strUrl;
      }

      public String getContent()
      {
          int i = 0;
          FindReplacePair newPair = null;
          String resourceStr = m_strNlsResourceContent;
          Vector pairs = createFindReplacePairs(resourceStr,m_perObj);

          for (i = 0; i < pairs.size(); i++)
          {
              // loop over new pairs, one by one, and
              // do a substitution
              newPair = (FindReplacePair)pairs.elementAt(i);
              resourceStr = newPair.replace(resourceStr);
          }

          return resourceStr;
      }

      /**
       * Returns a list of words from a string bounded
       * on the left by '[' and on the right by ']'
       */
      private ArrayList getKeys(String str)
      {
          int left = 0;
          int right = 0;

          String substringFromLeft = null;

          String key = null;

          ArrayList keys = new ArrayList(11);

          left = str.indexOf(LEFT_SQUARE);

          while (left != -1)
          {
              // get just the right side to optimize the search
              substringFromLeft = str.substring(left + 1);

              right = substringFromLeft.indexOf(RIGHT_SQUARE);

              if (right == -1)
              {
                  // no closing bracket
                  break;
              }
              else
              {
                  // The key runs from just after '[' to the first ']'. An empty "[]" is skipped.
                  key = substringFromLeft.substring(0,right);

                  if (key != null && key.length() > 0)
                  {
                      keys.add(key);
                  }

                  // Scanning continues after the ']', so "[a][b]" gives "a" and then "b". A '['
                  // with no closing ']' ends the scan.
                  str = substringFromLeft.substring(1+right);
                  left = str.indexOf(LEFT_SQUARE);
              }
          }

          return keys;
      }

      /**
       * Creates a collection of replace pairs: one for the DRL key
       * and one for each bracketed key naming an attribute of the object.
       */
      private Vector createFindReplacePairs(String strAllContent,
                                              IDfPersistentObject obj)
      {
          Vector allPairs = new Vector();

          // The "[DRL]" pair is always first. A key that is not an attribute name gets no pair and
          // stays in the text as written.
          allPairs.addElement(new FindReplacePair(DRL_KEY,m_strUrl));

          String strAttrName = null;
          ArrayList keys = getKeys(strAllContent);
          for (int i=0; i<keys.size(); i++)
          {
              strAttrName = (String)keys.get(i);
              try
              {
                  if (obj.findAttrIndex(strAttrName) != -1)
                  {
                      String strAttrValue = getAttributeValue(obj,strAttrName);
                      allPairs.addElement(new FindReplacePair("["+strAttrName+"]",
                                                              strAttrValue));
                  }
              }
              catch (DfException ex)
              {
                  setReturnError("MSG_SEND_LOCATOR_ERROR", null, ex); // NO I18N
                  WebComponentErrorService.getService().setNonFatalError(TaskSpaceSendLocator.this.getForm(),
                     "MSG_SEND_LOCATOR_ERROR", ex); // NO I18N
              }
          }

          return allPairs;
      }

      /**
       * Returns the value of the specified attribute in a
       * string format.
       */
    private String getAttributeValue(IDfPersistentObject object, String attr)
    {
        String value = "";
        try
        {
            // Unlisted types give the empty string.
            switch (object.getAttrDataType(attr))
            {
                // Boolean
                case 0 :
                    value = Boolean.valueOf(object.getBoolean(attr)).toString();
                    break;

                // Integer
                case 1 :
                    value = Integer.toString(object.getInt(attr));
                    break;

                // String
                case 2:
                    value = object.getString(attr);
                    break;

                // IDfID
                case 3:
                    IDfId id = object.getId(attr);
                    if (id != null)
                    {
                        value = id.toString();
                    }
                    break;

                // IDfTime
                case 4:
                    IDfTime time = object.getTime(attr);
                    // A time is written as epoch milliseconds; a missing or null date gives the
                    // empty string.
                    if ((time != null) && !time.isNullDate())
                        value = Long.valueOf(time.getDate().getTime()).toString();
                    break;

                // Double
                case 5:
                    value = Double.toString(object.getDouble(attr));
                    break;

            }
        }
        catch (DfException ex)
        {
            setReturnError("MSG_SEND_LOCATOR_ERROR", null, ex); // NO I18N
            WebComponentErrorService.getService().setNonFatalError(TaskSpaceSendLocator.this.getForm(),
               "MSG_SEND_LOCATOR_ERROR", ex); // NO I18N
        }

        return value;
    }

  }

}
