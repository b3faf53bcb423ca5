/*
 * Writes one script element for each viewer script described in the ViewerFramework resource
 * bundle for the current locale, in ascending index order. doStartTag first gathers the bundle's
 * flat keys into one Properties object per script name, kept in a TreeSet ordered by
 * ScriptPropertyComparator and looked up by name through getProperty. It then walks that set,
 * skipping scripts that have no href, that the request already marks as included, or whose file
 * ResourceFileUtil cannot find under the context path. All tags are buffered and printed at once,
 * and the tag body is then included.
 */
package com.seldevia.web.formext.control.imaging;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.ResourceFileUtil;
import com.seldevia.web.env.BodyControlTagSupport;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.TagException;
import com.seldevia.web.formext.Trace;

import java.io.IOException;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class ViewerFrameworkTag extends BodyControlTagSupport
{
  private static final String VIEWERFRAMEWORK_SCRIPTS = "com.seldevia.web.formext.control.imaging.ViewerFramework";
  private static final String KEY_NAME = "name";
  private static final String KEY_HREF = "href";
  private static final String KEY_LANGUAGE = "type";
  private static final String KEY_INDEX = "index";

  public int doStartTag()
    throws JspTagException
  {
    try
    {
      String contextPath = ((HttpServletRequest)this.pageContext.getRequest()).getContextPath();
      StringBuffer buffer = new StringBuffer(1024);
      JspWriter out = this.pageContext.getOut();
      // The comparator orders by the numeric index property, so two scripts with the same index
      // compare equal and the set keeps only the first one added.
      TreeSet scripts = new TreeSet(new ScriptPropertyComparator());
      ResourceBundle bundle = ResourceBundle.getBundle("com.seldevia.web.formext.control.imaging.ViewerFramework", LocaleService.getLocale());
      Enumeration keys = bundle.getKeys();
      while (keys.hasMoreElements())
      {
        String key = (String)keys.nextElement();
        String value = bundle.getString(key);
        // A key without a dot has no property name, so it is ignored.
        int dotIndex = key.indexOf('.');
        if (dotIndex == -1)
          continue;
        // Keys have the form <index><separator><script name>.<property>
        String prefix = key.substring(0, dotIndex);
        String propertyName = key.substring(dotIndex + 1);
        int digitCount = 0;
        // Counts the leading digits of the prefix. For key "10_viewer.href" the prefix is
        // "10_viewer" and digitCount stops at 2, so index is 10; skipping the one separator
        // character leaves scriptName "viewer", and propertyName is "href".
        while (Character.isDigit(prefix.charAt(digitCount)))
          digitCount++;
        int index = Integer.parseInt(prefix.substring(0, digitCount));
        String scriptName = prefix.substring(digitCount + 1);
        // Bundle keys are not grouped by script, so each key looks up its script again. Name and
        // index are set only when the script is first created, and it is added only after that, so
        // the comparator can read its index.
        Properties scriptProperties = getProperty(scripts, scriptName);
        if (scriptProperties == null)
        {
          scriptProperties = new Properties();
          scriptProperties.setProperty("name", scriptName);
          scriptProperties.setProperty("index", Integer.toString(index));
          scriptProperties.setProperty(propertyName, value);
          scripts.add(scriptProperties);
        }
        else
        {
          scriptProperties.setProperty(propertyName, value);
        }
      }
      Iterator iterator = scripts.iterator();
      while (iterator.hasNext())
      {
        Properties scriptProperties = (Properties)iterator.next();
        String name = scriptProperties.getProperty("name");
        String href = scriptProperties.getProperty("href");
        String type = scriptProperties.getProperty("type");
        // A script whose bundle entries give no href produces no tag.
        if ((href == null) || (href.length() <= 0))
          continue;
        String attributeName = "javax.servlet.request";
        // Uses the request stored under this attribute when there is one, otherwise the page's own
        // request, for both the inclusion check and building the URL.
        HttpServletRequest request = (HttpServletRequest)this.pageContext.getRequest().getAttribute(attributeName);
        if (request == null)
          request = (HttpServletRequest)this.pageContext.getRequest();
        // A non-null attribute under the bundle name plus the href means the script is already on
        // the page, so it is not written again.
        Object included = request.getAttribute("com.seldevia.web.formext.control.imaging.ViewerFramework." + href);
        if (included != null)
        {
          Trace.println("Warning: The script " + href + " does not exist. " + "This has not been included in the page.");
          continue;
        }
        if (!ResourceFileUtil.resourceExists(contextPath + href, contextPath))
          continue;
        buffer.append("<script src=\"").append(Form.makeUrl(request, href)).append('"');
        buffer.append(" type=\"").append(type).append('"');
        buffer.append("></script>\n");
      }
      out.println(buffer.toString());
      return 1;
    }
    catch (IOException e)
    {
      throw new TagException(e);
    }
  }

  public int doEndTag()
    throws JspTagException
  {
    // Returns the JSP EVAL_PAGE value, so the rest of the page is processed.
    return 6;
  }

  /**
   * Scans the set by its "name" property and returns null when no script of that name has been
   * added yet.
   */
  private Properties getProperty(TreeSet scripts, String name)
  {
    Properties result = null;
    Iterator iterator = scripts.iterator();
    while (iterator.hasNext())
    {
      Properties properties = (Properties)iterator.next();
      String propertyName = properties.getProperty("name");
      if (!name.equals(propertyName))
        continue;
      result = properties;
      break;
    }
    return result;
  }

  private static class ScriptPropertyComparator
    implements Comparator
  {
    public int compare(Object first, Object second)
    {
      Properties firstProperties = (Properties)first;
      Properties secondProperties = (Properties)second;
      String secondIndex = (String)secondProperties.get("index");
      int result;
      // doStartTag always sets an index when it creates a script, so this branch is reached only
      // for Properties built elsewhere.
      if (secondIndex == null)
      {
        result = -1;
      }
      else
      {
        String firstIndex = (String)firstProperties.get("index");
        int firstValue = Integer.parseInt(firstIndex);
        int secondValue = Integer.parseInt(secondIndex);
        if (firstValue > secondValue)
          result = 1;
        else if (firstValue == secondValue)
          result = 0;
        else
          result = -1;
      }
      return result;
    }
  }
}
