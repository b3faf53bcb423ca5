/*
 * Rebuilds the page URL from the "fromPage" parameter and shows the "successMessage" parameter in
 * the status bar when the applet starts. parseRequest pulls the query pairs out of that URL,
 * getHost keeps the part before the first question mark, and init joins the two again. When a
 * "mac" parameter is present, init also adds appleFinished=true and loads the rebuilt URL in the
 * same frame.
 */
package com.seldevia.web.contentxfer_5_2_5.applet;

import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is used by the mac installer to notify
 *  the login page it has successfully installed plugin.
 *
 *
 */
public class MacInstallationApplet extends Applet
{

   public void
   init()
   {
      SUCCESS_MESSAGE = getParameter("successMessage");

      String isMac = getParameter("mac");
      StringBuffer appBase = new StringBuffer(getParameter("fromPage"));
      // The pairs must be read from the full URL before appBase is cut down to its host part on
      // the next line.
      Hashtable ht = parseRequest(appBase.toString());
      //Remove the parameters from appBase
      appBase = new StringBuffer(getHost(appBase.toString()));

      // Hashtable keys come back in no set order, so the rebuilt query may list pairs in a
      // different order than the original. A name that appears twice keeps only its last value.
      Enumeration enumeration = ht.keys();
      boolean firstIteration = true;
      while (enumeration.hasMoreElements())
      {
         String key = (String)enumeration.nextElement();
         String value = (String)ht.get(key);

         if (firstIteration)
         {
            if (appBase.toString().indexOf("?") == -1)
               appBase.append("?");
         }
         else
         {
            appBase.append("&");
         }

         firstIteration = false;

         appBase.append(key);
         appBase.append("=");
         appBase.append(value);
      }

      // Only null picks this branch, so any "mac" value, even an empty one, takes the redirect
      // path.
      if (isMac == null)
      {
         //Not a mac installer.
         //Just display the success message.
         System.out.println(SUCCESS_MESSAGE);
         getAppletContext().showStatus(SUCCESS_MESSAGE);
      }
      else
      {
         //If we are here it is the mac installer.
         System.out.println(SUCCESS_MESSAGE);
         getAppletContext().showStatus(SUCCESS_MESSAGE);
         try
         {
            if (appBase.toString().indexOf("?") == -1)
               appBase.append("?appleFinished=true");
            else
               appBase.append("&appleFinished=true");

            URL postUrl = new URL(appBase.toString());
            getAppletContext().showDocument(postUrl, "_self");
         }
         catch (MalformedURLException e)
         {
            e.printStackTrace();
         }

      }
   }


   private static Hashtable parseRequest(String requestURL)
   {
      Hashtable pairHashTable = new Hashtable();

      StringBuffer unencodedBaseBuffer = new StringBuffer();
      //Strip the "amp;" part of escaped ampersands.
      for (int i = 0; i < requestURL.length(); i++)
      {
         char aChar = requestURL.charAt(i);
         // The bound check keeps charAt(i+3) inside the string. For example, "a=1&amp;b=2" becomes
         // "a=1&b=2".
         if (aChar == 'a' && i + 3 < requestURL.length())
         {
            char mChar = requestURL.charAt(i+1);
            char pChar = requestURL.charAt(i+2);
            char scChar = requestURL.charAt(i+3);
            if (mChar == 'm' && pChar =='p' && scChar ==';')
            {
               // Together with the loop's own i++, this skips all four characters of "amp;".
               i = i+3;
               continue;
            }
         }
         unencodedBaseBuffer.append(aChar);
      }

      String tmpStr = unencodedBaseBuffer.toString();
      //Vector of name=value pairs.
      Vector pairs = new Vector();
      //Use the ampersands to parse the params.
      int separatorIndex = tmpStr.indexOf("?");
      if (separatorIndex != -1)
      {
         // For "p?x=1&y=2", this loop adds "x=1", and the code after it adds "y=2".
         int secondIndex = tmpStr.indexOf("&", separatorIndex);
         while (secondIndex!= -1)
         {
            String nameValue = tmpStr.substring(separatorIndex+1, secondIndex);
            pairs.addElement(nameValue);
            separatorIndex = secondIndex;
            secondIndex = tmpStr.indexOf("&", separatorIndex+1);
         }

         String nameValue = tmpStr.substring(separatorIndex+1);
         pairs.addElement(nameValue);
      }

      Enumeration enumeration = pairs.elements();
      //Loop over the params.
      while (enumeration.hasMoreElements())
      {
         String pair = (String)enumeration.nextElement();
         int equalIndex = pair.indexOf("=");
         // Pairs without '=' are dropped. Only the first '=' splits the pair, so "k=a=b" maps k to
         // "a=b".
         if (equalIndex != -1 && !pair.startsWith("amp;"))
         {
            //Add it to the hashtable if the characters are not amp;
            pairHashTable.put(pair.substring(0, equalIndex),
            pair.substring(equalIndex+1));
         }
      }

      return pairHashTable;
   }


   private String getHost(String requestUrl)
   {
      String host = "";
      int questionIndex = requestUrl.indexOf("?");
      if (questionIndex != -1)
      {
         host = requestUrl.substring(0, questionIndex);
      }
      else
      {
         host = requestUrl;
      }
      return host;
   }

   /**
    * Set by init from the "successMessage" parameter, which replaces this empty default.
    */
   public String SUCCESS_MESSAGE ="";


}
