package com.seldevia.web.env;

import com.seldevia.web.util.WDKStringBuffer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Streams HTML one character at a time. Tags are rebuilt through Tag, passed to any matching
 * environment tag handler and written out. Base tags are dropped. Script bodies and plain text are
 * copied through as read.
 */
public class HTMLPageProcessor extends PageProcessor
{
    protected ServletRequest m_req = null;
    protected ServletResponse m_res = null;
    private static HashMap s_hashTagHandlers = new HashMap();
    /**
     * Read once at class load. Handlers are looked up on this instance's class and invoked on it.
     */
    private static AbstractEnvironment s_env = EnvironmentService.getEnvironment();
    private String m_strBaseHref = null;
    private static final String REWRITE = "rewrite";
    private static final String TAG = "Tag";
    private static final String END_SCRIPT_TAG = "</script>";
    private static final String SCRIPT = "script";
    private static final String BASE = "base";
    private static final int BUFFER_SIZE = 4096;

	/**
	 * Only public methods named rewrite...Tag are registered, and only when the environment
	 * implements IRender. For example, rewriteImgTag is stored under the key "img".
	 */
	static
	{
        if (s_env != null && s_env instanceof IRender)
        {
            Class rcImplClass = s_env.getClass();
            Method[] methods = rcImplClass.getMethods();
            String methodFullName, tagName;
            for (int i = 0; i < methods.length; i++)
    		{
    			methodFullName = methods[i].getName();
    			if (methodFullName.startsWith(REWRITE) && methodFullName.endsWith(TAG))
    			{
                    tagName = methodFullName.substring(REWRITE.length(),
                                        (methodFullName.length() - TAG.length())).toLowerCase();
    				s_hashTagHandlers.put(tagName, methods[i]);
    			}
    		}
        }
	}

	/**
	 * Retrieves the tag handler method from cache for the given tag name.
	 *
	 * @param tagName  Name of the tag whose handler method is to be retrieved.
	 *
	 * @return tag handler method for specified tag.
	 */
	public static Method getTagHandler(String tagName)
	{
		// Returns null for a name with no handler.
		return (Method)s_hashTagHandlers.get(tagName);
	}

	/**
	 * Retrieves a value indicating whether the named tag has a tag handler
	 * or not.
	 *
	 * @param tagName  Name of the tag which is to be checked for handler.
	 *
	 * @return <CODE>true</CODE> if named tag has a tag handler, <CODE>false</CODE>
	 * otherwise.
	 */
	public static boolean hasTagHandler(String tagName)
	{
		return (s_hashTagHandlers.get(tagName) != null);
	}

    public HTMLPageProcessor(ServletRequest req, ServletResponse res)
    {
    	m_req = req;
		m_res = res;
    }

    /**
     * Returns base href for this HTML page.
     *
     * @return base href for this HTML page
     */
    public final String getBaseHref()
    {
        return m_strBaseHref;
    }

    /**
     * Sets base href for this HTML page.
     *
     * @param baseHref The base href to set.
     */
    public final void setBaseHref(String baseHref)
    {
        m_strBaseHref = baseHref;
    }

    /**
     * Initializes the page processor.
     *
     * @see com.seldevia.web.env.PageProcessor#init()
     */
	public void init()
    {
    }

	/**
	 * Processes the page.
	 *
	 * @see com.seldevia.web.env.PageProcessor#process(Reader, Writer)
	 */
    public void process(Reader in, Writer out)
	{
		m_in = in; m_out = out;

		try
		{
			// tag_flag stays 1 from '<' until the tag's '>', so a '<' inside the tag does not
			// start a new tag.
			int 	tag_mode = 0,
				        attr_name_mode = 0,
				        attr_val_mode = 0,
				        script_mode = 0,
				        tag_flag = 0;
        	WDKStringBuffer 	sbTagName = new WDKStringBuffer(64),
                                sbAttrName = new WDKStringBuffer(64),
				                sbAttrVal = new WDKStringBuffer(64);
			StringBuffer 		strbuf = null;
      		// Closing delimiter of the current attribute value, ' ' when the value is unquoted.
      		char 	m = ' ';
			HashMap 	htAttrs = new HashMap();
			int quote_nesting = 0;
			// A single Tag is reused and released at each '<'.
			Tag tag = new Tag();
			char[] chBuff = new char[1];
			BufferedReader bfdr = new BufferedReader(m_in, BUFFER_SIZE);
			while (bfdr.read(chBuff) != -1)
			{
			    char c = chBuff[0];
				// skip till tag opener delim
				if (c == '<' && script_mode == 0 && tag_flag==0)
				{
					tag_mode = 1;
					attr_name_mode = 0;
					attr_val_mode = 0;
					tag_flag = 1;
					if (tag != null)
						tag.release();
					sbTagName.clear();
					htAttrs.clear();
					m = ' ';
					continue;
				}

				/*
				 * loop until tag, skipping whitespace and characters
				 * before tag opener delim.
				 */
				if (tag_mode == 1)
				{
					// if not at tag boundary, keep appending to tagName
					if (!Character.isWhitespace(c) && c != '>' && c != '!')
		            {
						sbTagName.append(c);
						continue;
		            }
					else
					{
						// skipping whitespace before tag name
				        if (Character.isWhitespace(c))
				        {
				        	// The name ends at the first whitespace character, and attribute parsing takes over.
				        	// A script tag with attributes is detected later, at its '>'.
				        	if (sbTagName.length() > 0)
				        		tag.setName(sbTagName.toString().trim().toLowerCase());
        					tag_mode = 0;
        					attr_name_mode = 1;
					        sbAttrName.clear();
					        sbAttrVal.clear();
				        	m = ' ';
        					continue;
				        }
        				else if (c == '>')
				        {
        					if (sbTagName.length() > 0)
                            {
                                String strTagName = sbTagName.toString().trim().toLowerCase();
            					tag.setName(strTagName);
                                if (tag.getName().equals(SCRIPT))
        						{
        							// Set before the handler call and write, so everything up to
        							// and including "</script>" is buffered and written as read.
        							script_mode = 1;
        							strbuf = new StringBuffer(1536);
        						}
                                // The name is looked up in lowercase to match the keys,
                                // so "<img>" and "<IMG>" both find the img handler.
                                if (hasTagHandler(strTagName))    //tag handlers are case sensitive
                                    invokeTagHandler(getTagHandler(strTagName), tag);
                                // tag handlers can change the tagname, so recompare
                                if (tag.getName() != null && !tag.getName().equalsIgnoreCase(BASE))   // base tags are not written
					            {
                            	    // write tag result
            					    m_out.write(tag.toString());
                                    if(Trace.HTML_PAGE_PROCESSOR) {
                                        Trace.println(tag.toString());
                                    }
                    			}
                            }
        					tag_flag=0;
        					tag_mode = 0;
        					attr_name_mode = 0;
        					attr_val_mode = 0;
        					continue;
        				}
        				else if (!(sbTagName.length() > 0) && c == '!')
        				{
        					// its a comment tag or such
        					tag_flag = 0;
        					tag_mode = 0;
        					// write < as such
        					m_out.write('<');
        					m_out.write(c);
        					continue;
        				}
        				else
        				{
        					continue;
        				}
        			}
        		}

				/*
				 * loop until attrname, attrval pair, skipping whitespace
				 * after tagname.
				 */
				if (attr_name_mode == 1)
				{
					// if not at delim boundary, keep appending to attrName
					if (c != ' ' && c !='=' && c !='>')
					{
	            		sbAttrName.append(c);
	    	        	continue;
					}
        			else
		            {
				        if (c == '=')
				        {
							attr_name_mode = 0;
        					attr_val_mode = 1;
        					continue;
				        }
        				else if (c == ' ')
				        {
    		    			String attrName = sbAttrName.toString().trim();
        					if (attrName.length() > 0)
                            {
                                // Minimizing attributes case
                                htAttrs.put(attrName, "");
        		        		// Stored with a null value and quote 0.
        		        		tag.setAttribute(attrName, AttributePool.getAttribute(attrName.toLowerCase(), null, 0));
                        	}
	        	    		sbAttrName.clear();
        					continue;
				        }
        				else if (c == '>')
				        {
        		    		if (SCRIPT.equals(tag.getName()))
        					{
        						script_mode = 1;
        						strbuf = new StringBuffer(1536);
        					}
	            			String attrName = sbAttrName.toString().trim();
		    	        	if (attrName.length() > 0)
		    	    		{
                                // Minimizing attributes case
			        			htAttrs.put(attrName, "");
		    	    			tag.setAttribute(attrName,
                                            AttributePool.getAttribute(attrName.toLowerCase(), null, 0));
		    	    		}
        					// handle the tag
            				String strTag = sbTagName.toString().trim().toLowerCase();
							if (hasTagHandler(strTag))
    							invokeTagHandler(getTagHandler(strTag), tag);
    						// tag handlers can change the tagname, so recompare
							if (tag.getName() != null && !tag.getName().equalsIgnoreCase(BASE))   // base tags are not written
                			{
					    		m_out.write(tag.toString());
               					if(Trace.HTML_PAGE_PROCESSOR) {
	              					Trace.println(tag.toString());
				           		}
	            			}
			        		tag_flag = 0;
			        		tag_mode = 0;
	    	        		attr_name_mode = 0;
		            		attr_val_mode = 0;
							continue;
				        }
		            }
		        	continue;
		        }

				/*
				 * loop until attrval is formed
				 */
				if (attr_val_mode == 1)
				{
					// an opening quote as first char sets the closing delimiter
					if (sbAttrVal.length() == 0 && (c == '\'' || c == '"'))
					{
						m = c;
						sbAttrVal.append(c);
						continue;
					}
                    else if (sbAttrVal.length() == 0 && c == ' ')
                    {
                        continue;
                    }
		            else
		            {
		                // a quoted value runs to its closing quote; in an unquoted one '<' and '>' are
		                // tracked so nested tags don't end it
		                if (c != m && (c != '>' || quote_nesting > 0 || m != ' '))
		                {
		                    if(c == '>')
		                    {
        		                  quote_nesting--;
        		             }
                        	  if(c == '<')
                        	     quote_nesting++;
        		              sbAttrVal.append(c);
        		              continue;
		                }
                        else if (c == m)
				        {
							sbAttrVal.append(c);
        					String attrName = sbAttrName.toString().trim();
                            String attrNameLower = attrName.toLowerCase();
		            		String attrVal = sbAttrVal.toString();
                            // The map key is lowercased, while the pool gets the name as written.
                            htAttrs.put(attrNameLower, attrVal);
		    	    		tag.setAttribute(
                                    attrNameLower,
                                    AttributePool.getAttribute(attrName, attrVal, 0));
        			    	attr_name_mode = 1;
	    			    	attr_val_mode = 0;
		    		        sbAttrName.clear();
			    	        sbAttrVal.clear();
					        // Resets for the next attribute in the same tag.
					        quote_nesting=0;
					        m = ' ';
        				}
				        else if(c=='>'&& quote_nesting == 0)
        	            {
                        	 if (SCRIPT.equals(tag.getName()))
        					{
        						script_mode = 1;
        						strbuf = new StringBuffer(1536);
        					}
		    	    		String attrName = sbAttrName.toString().trim();
                            String attrNameLower = attrName.toLowerCase();
				    		String attrVal = sbAttrVal.toString();
						    htAttrs.put(attrNameLower, attrVal);
		    	    		// A '>' at nesting 0 ends the tag of an unquoted value.
		    	    		if (m == ' ')
	    	        			tag.setAttribute(attrNameLower, AttributePool.getAttribute(attrName, attrVal, 0));
						    else
		                        tag.setAttribute(attrNameLower, AttributePool.getAttribute(attrName, attrVal, m));

            	    		String strTag = sbTagName.toString().trim().toLowerCase();
					   		if (hasTagHandler(strTag))
	    						invokeTagHandler(getTagHandler(strTag), tag);
			    			// tag handlers can change the tagname, so recompare
			    			if (tag.getName() != null && !tag.getName().equalsIgnoreCase(BASE))   // base tags are not written
                			{
		            		    m_out.write(tag.toString());
		    	    		    if(Trace.HTML_PAGE_PROCESSOR) {
		    	        	    	Trace.println(tag.toString());
                                }
        					}
			        		tag_flag = 0;
			        		tag_mode = 0;
				    		attr_name_mode = 0;
				    		attr_val_mode = 0;
				    	}
		            	continue;
		            }
				}

				/*
				 * process script part ie.; ignore the whole thing till next
				 * </script>.
				 */
				if (script_mode == 1)
				{
					strbuf.append(c);
					String strScript = strbuf.toString();
					// "</script>" in any letter case ends script mode; it can only end at a '>'.
					int iIndex = (c == '>') ? strScript.toLowerCase().indexOf(END_SCRIPT_TAG) : -1;
					if (iIndex != -1)
					{
						m_out.write(strScript);
                        if(Trace.HTML_PAGE_PROCESSOR) {
                            Trace.println(strScript);
                        }
						script_mode = 0;
					}
					continue;
				}

				// Plain text is copied through unchanged
				m_out.write(chBuff, 0, chBuff.length);
			}
        }
		catch (IOException exp)
        {
		    Trace.println(exp.getMessage());
		}
	}

	/**
	 * De-initializes the page processor.
	 *
	 * @see com.seldevia.web.env.PageProcessor#deinit()
	 */
    public void deinit()
	{
    }

    /**
     * Invokes a given tag handler method with given tag as a parameter.
     *
     * @param method   Tag handler method to be invoked.
     *
     * @param tag      Tag to be passed to the handler method.
     */
    private void invokeTagHandler(Method method, Tag tag)
    {
        // Handler failures are ignored. The tag is written as the handler left it.
        if (s_env != null)
        {
	        try
	        {
	            Object[] paramObjs = { tag };
	            method.invoke((Object)s_env, paramObjs);
	        }
	        catch (IllegalAccessException iae)
	        {
	            // handler failures are ignored
	        }
	        catch (IllegalArgumentException iare)
	        {
	            // handler failures are ignored
	        }
	        catch (InvocationTargetException ite)
	        {
	            // handler failures are ignored
	        }
	    }
	}
}
