/*
 * Renders a PreferenceDisplayGroups control as an HTML table by looping over each group and each
 * preference id within it. Each group gets a label row, followed by a row with one cell per
 * preference. Before every evaluation of the tag body, the scope id and the current preference id
 * are stored as page-context attributes under configurable names, so the body can render that one
 * preference. doStartTag sets up the first group and its first preference, doAfterBody writes the
 * buffered body and advances to the next preference or group, and doEndTag closes the table.
 */
package com.seldevia.web.formext.control.preference;

import com.seldevia.web.form.BodyControlTag;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.TagException;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class PreferenceDisplayGroupsTag extends BodyControlTag
{
   /**
    * Sentinel for "not yet computed"; release resets the field to it.
    */
   private static final int NULL_GROUP_SIZE = -1;
   private static final String DEFAULT_CSS_CLASS = "grouplabel";
   private Map m_mapGroups = null;
   private Iterator m_iterPreferences = null;
   private Iterator m_iterGroups = null;
   private String m_currentGroupId = null;
   private String m_currentPreferenceId = null;
   private String m_strScopeId = null;
   private String m_strPrefIdAttrName = null;
   private String m_strScopeIdAttrName = null;
   private int m_maxGroupSize = NULL_GROUP_SIZE;

   public PreferenceDisplayGroupsTag()
   {
   }

   /**
    * Clears all per-use iteration state so a pooled tag instance starts its next use fresh.
    */
   public void release()
   {
      super.release();
      m_strScopeId = null;
      m_strPrefIdAttrName = null;
      m_strScopeIdAttrName = null;
      m_iterPreferences = null;
      m_iterGroups = null;
      m_currentGroupId = null;
      m_currentPreferenceId = null;
      m_mapGroups = null;
      m_maxGroupSize = NULL_GROUP_SIZE;
   }

   protected Class getControlClass()
   {
      return PreferenceDisplayGroups.class;
   }

   protected void setControlProperties(Control c)
   {
      super.setControlProperties(c);
      final PreferenceDisplayGroups group = (PreferenceDisplayGroups) c;

      // The control's scope id is overwritten only when the scopeid attribute was given.
      if (m_strScopeId != null)
         group.setScopeId(m_strScopeId);
   }

   public void setScopeid(String strScopeId)
   {
      m_strScopeId = strScopeId;
   }

   public void setScopeidattrname(String strScopeIdAttrName)
   {
      m_strScopeIdAttrName = strScopeIdAttrName;
   }

   public void setPrefidattrname(String strPrefIdAttrName)
   {
      m_strPrefIdAttrName = strPrefIdAttrName;
   }

   public int doStartTag() throws JspTagException
   {
      int iResult = BodyTagSupport.SKIP_BODY;

      try
      {
         PreferenceDisplayGroups group = (PreferenceDisplayGroups) getControl();
         m_mapGroups = group.getPreferenceGroupsMap();

         // Computed before any group row is written so that every label cell spans the widest
         // group.
         m_maxGroupSize = group.getMaximumGroupSize();

         if (m_mapGroups != null && !m_mapGroups.isEmpty())
         {
            renderContainerStart(pageContext.getOut());
            m_iterGroups = m_mapGroups.keySet().iterator();
            // The map is known to be non-empty here, so next() always has a group to return.
            m_currentGroupId = (String) m_iterGroups.next();
            renderCurrentGroupStart(pageContext.getOut());
            initiatePreferenceLoop();
            // Buffering captures the body output in BodyContent, which doAfterBody then wraps in a
            // table cell.
            iResult = BodyTagSupport.EVAL_BODY_BUFFERED;
         }
         return iResult;
      }
      catch (IOException e)
      {
         throw new TagException(e);
      }
   }

   public int doAfterBody() throws JspTagException
   {
      int iResult = BodyTagSupport.SKIP_BODY;
      try
      {
         BodyContent bc = getBodyContent();
         // The cell goes to the enclosing writer, and clearing the buffer keeps the next
         // preference from repeating this one's output.
         renderCurrentPreference(getPreviousOut(), bc);
         bc.clearBody();

         // The current group is finished before its row is closed and the next group opened;
         // SKIP_BODY is returned only when both iterators are exhausted.
         if (m_iterPreferences.hasNext())
         {
            m_currentPreferenceId = (String) m_iterPreferences.next();
            setPreferenceAttributes();
            iResult = EVAL_BODY_AGAIN;
         }
         else
         {
            renderCurrentGroupEnd(getPreviousOut());
            if (m_iterGroups.hasNext())
            {
               m_currentGroupId = (String) m_iterGroups.next();
               renderCurrentGroupStart(getPreviousOut());
               initiatePreferenceLoop();
               iResult = EVAL_BODY_AGAIN;
            }
         }
         return iResult;
      }
      catch (IOException e)
      {
         throw new TagException(e);
      }
   }

   public int doEndTag() throws JspTagException
   {
      int iResult = BodyTagSupport.EVAL_PAGE;

      try
      {
         renderContainerEnd(getPreviousOut());
         return iResult;
      }
      catch (IOException e)
      {
         throw new TagException(e);
      }
   }

   private void renderContainerStart(JspWriter out) throws IOException
   {
      out.println("<table cellspacing='0' cellpadding='0' border='0' width='100%'>");
   }

   private void renderContainerEnd(JspWriter out) throws IOException
   {
      out.println("</table>");
   }

   private void renderCurrentGroupStart(JspWriter out) throws IOException
   {
      PreferenceDisplayGroups group = (PreferenceDisplayGroups) getControl();
      String strGroupName = group.getGroupName(m_currentGroupId);

      StringBuffer currentGroupStart = new StringBuffer(256);
      currentGroupStart.append("<tr><td");
      // With a maximum group size of 3 the cell gets colspan="3"; a size of 1 or 0 adds no
      // colspan.
      if (m_maxGroupSize > 1)
         currentGroupStart.append(" colspan=\"").append(m_maxGroupSize).append("\"");

      String cssClass = DEFAULT_CSS_CLASS;
      if (group.getCssClass() != null)
         cssClass = group.getCssClass();

      currentGroupStart.append(" class=").append("\"");
      currentGroupStart.append(cssClass);
      currentGroupStart.append("\"");

      if (group.getCssStyle() != null)
      {
         currentGroupStart.append(" style=").append("\"").append(group.getCssStyle()).append("\"");
      }

      // The open <tr> left here holds this group's preference cells until renderCurrentGroupEnd
      // closes it.
      currentGroupStart.append("><b>").append(strGroupName).append("</b></td></tr>\n<tr>");
      out.println(currentGroupStart.toString());
   }

   private void renderCurrentGroupEnd(JspWriter out) throws IOException
   {
      out.println("</tr>\n");
   }

   private void renderCurrentPreference(JspWriter out, BodyContent bc) throws IOException
   {
      out.println("<td style=\"padding:5px 50px 25px 5px;vertical-align:top;\">\n");
      bc.writeOut(out);
      out.println("</td>");
   }

   private void initiatePreferenceLoop()
   {
      // Each group's list needs at least one id, because next() is called without a hasNext check.
      m_iterPreferences = ((List) m_mapGroups.get(m_currentGroupId)).iterator();
      m_currentPreferenceId = (String) m_iterPreferences.next();
      setPreferenceAttributes();
   }

   private void setPreferenceAttributes()
   {
      PreferenceDisplayGroups group = (PreferenceDisplayGroups) getControl();
      // The body reads these page-scope attributes to learn which scope and preference to render
      // on this pass.
      pageContext.setAttribute(m_strScopeIdAttrName, group.getScopeId());
      pageContext.setAttribute(m_strPrefIdAttrName, m_currentPreferenceId);
   }
}
