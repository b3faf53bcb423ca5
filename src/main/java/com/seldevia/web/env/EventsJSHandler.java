package com.seldevia.web.env;

import com.seldevia.web.util.StringUtil;

/**
 * Implementation of IJavaScriptHandler that prefixes the include_event macro
 * used by Events.js.
 *
 */
public class EventsJSHandler implements IJavaScriptHandler
{
	/**
	 * Prefixes the g_include_event macro defined inline of Events.js, as well
	 * as every postServerEvent( and postServerEvent. reference after the start.
	 *
	 * @param js       the javascript source code to process.
	 * @param prefix   the Prefix String to be prepended
	 */
	public String handle(String js, String prefix)
	{
		// This runs before both passes below, unless the prefix is null.
		if ( prefix != null )
			js = StringUtil.replace(js, "g_include_event", prefix + "g_include_event");

        int i = 0, j = 0;
		char[] ajs= js.toCharArray();

        int l = js.length();
		StringBuffer strbuf= new StringBuffer(128000);



        int postServerEventIndex = 0, prevIndex = 0, currentIndex = 0;;
        char[] ac= js.toCharArray();

          //handle "postServerEvent("
		  strbuf.setLength(0);
          prevIndex = 0;
          currentIndex = 0;
          while(currentIndex!=-1)
		  {
             // The search restarts one past the last match, so the same occurrence is never found
             // twice.
             currentIndex = js.indexOf("postServerEvent(", ++currentIndex);
             if(currentIndex!=-1)
			 {
				 // current sub array prevIndex .. currentIndex-1
				 strbuf.append(ac,prevIndex,currentIndex-prevIndex);
				 // With a null prefix, these passes copy the text unchanged.
				 if ( prefix != null )
				 {
                    strbuf.append(prefix);
				 }
                 // The match itself stays in the next copied chunk, after the prefix. For example,
                 // with prefix "p_", "a.postServerEvent(x)" becomes "a.p_postServerEvent(x)".
                 prevIndex = currentIndex;
              }
          }
		  // Copies the tail after the last match. With no match, the whole string is copied.
		  if(prevIndex < js.length())
		  {
			 // last sub array
			 strbuf.append(ac,prevIndex,js.length()-prevIndex);
		  }

		  // The second pass works on this output. The two patterns cannot overlap, so no
		  // occurrence gets two prefixes.
		  js = strbuf.toString();

          //handle "postServerEvent."
		  strbuf.setLength(0);
           ac= js.toCharArray();

		  postServerEventIndex = 0;
          prevIndex = 0;
          currentIndex = 0;
          while(currentIndex!=-1)
		  {
             currentIndex = js.indexOf("postServerEvent.", ++currentIndex);
             if(currentIndex!=-1)
			 {
				 // current sub array prevIndex .. currentIndex-1
				 strbuf.append(ac,prevIndex,currentIndex-prevIndex);
				 if ( prefix != null )
				 {
                    strbuf.append(prefix);
				 }
                 prevIndex = currentIndex;
              }
          }
		  if(prevIndex < js.length())
		  {
			 // last sub array
			 strbuf.append(ac,prevIndex,js.length()-prevIndex);
		  }

		  js = strbuf.toString();

		return js;
	}
}
