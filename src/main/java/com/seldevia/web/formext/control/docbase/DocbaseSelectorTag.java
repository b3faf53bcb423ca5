package com.seldevia.web.formext.control.docbase;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * Renders a DocbaseSelector control as an HTML select element listing the available docbases.
 */
public class DocbaseSelectorTag extends ControlTag
{
  /**
   * authors a drop-down list of docbases
   */
  public DocbaseSelectorTag()
  {
  }

  public void release()
  {
    // Clears the onselect handler because the container may reuse this tag instance, and the
    // handler from one use must not carry over into the next.
    super.release();
    m_strOnselect = null;
  }

  /**
   * Event handler method name for onselect events
   */
  public void setOnselect(String onselect)
  {
    m_strOnselect = onselect;
  }

  protected Class getControlClass()
  {
    return DocbaseSelector.class;
  }

  protected void setControlProperties(Control c)
  {
    super.setControlProperties(c);

    DocbaseSelector ds = (DocbaseSelector)c;
    // The onselect handler is only registered when the tag attribute was given.
    if (m_strOnselect != null)
      ds.setEventHandler("onselect", m_strOnselect, null);
  }

  protected void renderStart(JspWriter out) throws IOException
  {
    DocbaseSelector ds = (DocbaseSelector)getControl();
    // A hidden control writes nothing here. renderEnd makes the same check, so no closing tag is
    // written without an opening one.
    if (ds.isVisible() == false)
      return;

    StringBuffer sbBuffer = new StringBuffer(192);
    String strCurrentDocbase = null;

    sbBuffer.append("<select ").append(renderNameAndId());
    sbBuffer.append(" size=0");

    if (ds.isEnabled() == false)
      sbBuffer.append(" disabled=true");

    // Falls back to DEFAULT_CLASS when the control has no CSS class of its own.
    if (ds.getCssClass() != null)
      sbBuffer.append(" class=").append(ds.getCssClass());
    else
      sbBuffer.append(" class=").append(DEFAULT_CLASS);

    if (ds.getCssStyle() != null)
      sbBuffer.append(" style='").append(ds.getCssStyle()).append('\'');

    renderTabIndex(sbBuffer);
    // Without accessibility mode, a change in the list fires onselect. In accessibility mode,
    // submission is bound to key presses instead, and only when an onselect handler exists.
    if(AccessibilityService.isAllAccessibilitiesEnabled() == false) {
      renderEventArg(sbBuffer, "onchange", "onselect");
    } else {
      if (ds.getEventHandlerMethod("onselect") != null)
      {
        sbBuffer.append(" onkeypress='");
        renderKeyPressSubmitCode(sbBuffer, "onselect");
        sbBuffer.append("'");
      }
    }

    // A title attribute is written only in accessibility mode.
    if(AccessibilityService.isAllAccessibilitiesEnabled()) {
    	String strToolTip = getToolTip(ds);
    	if(strToolTip!=null)
    		sbBuffer.append(" title='").append(strToolTip).append('\'');
    }
    sbBuffer.append('>');

    // if web is running standalone, currentDocbase is from SessionManagerHttpBinding
    if (EnvironmentService.getEnvironment().isPortalEnvironment() == false)
    {
        strCurrentDocbase = SessionManagerHttpBinding.getCurrentDocbase();
    }
    else       // webtop is running in portal environment
    {
        // In a portal, the control's own value is kept only if it names a docbase with a live
        // connection. A null, empty, "__Select_Repository__" or unconnected value falls back to
        // the session's current docbase.
        strCurrentDocbase = ds.getValue();
        // strCurrentDocbase is invalid, use current session's docbase as default
        if ( (strCurrentDocbase == null) || (strCurrentDocbase.length() == 0) || (strCurrentDocbase.equals("__Select_Repository__"))
            || (SessionManagerHttpBinding.isConnectedToDocbase(strCurrentDocbase) == false)
           )
        {
          strCurrentDocbase = SessionManagerHttpBinding.getCurrentDocbase();
        }
    }
    // Writes the resolved docbase back so the control's value matches the option marked selected.
    ds.setValue(strCurrentDocbase);

    sbBuffer.append(generateMapOptionList(strCurrentDocbase, ds));

    out.print(sbBuffer.toString());
  }

  /**
   * closes the <code>select</code> element
   */
  protected void renderEnd(JspWriter out) throws IOException
  {
    DocbaseSelector ds = (DocbaseSelector)getControl();
    if (ds.isVisible())
      out.print("</select>");
  }

  /**
   * Generate the <code>option</code> elements for the available docbases,
   * followed by a "select repository" option.
   *
   * @param currentDocbase the docbase to mark as selected
   * @return the authored options
   */
  protected String generateMapOptionList(String currentDocbase, DocbaseSelector ds)
  {
    StringBuffer sbBuffer = new StringBuffer(2048);
    final String[] docbases = ds.getAvailableDocbases();

    for (int i = 0; i < docbases.length; i++)
    {
      String docbase = docbases[i];
      sbBuffer.append("<option name=").append(docbase);
      // If currentDocbase is null or not in the list, no docbase option is selected.
      if (docbase.equals(currentDocbase))
        sbBuffer.append(" selected");
      sbBuffer.append(" value=").append(docbase).append('>');
      sbBuffer.append(docbase).append("</option>");
    }
    // show a "select repository" option at the end of the list
    String sSelectRepositoryLabel = m_nlsResourceBundle.getString("MSG_SELECT_REPOSITORY", LocaleService.getLocale());
    // This last option carries the sentinel value "__Select_Repository__", which renderStart
    // treats as no valid choice.
    sbBuffer.append("<option name=").append("addVisibleRepository"); //$NON-NLS-1$ 
    sbBuffer.append(" value=").append("__Select_Repository__").append('>');
    sbBuffer.append(sSelectRepositoryLabel).append("</option>");
    return sbBuffer.toString();
  }

  /**
   * Return the cached option list if it was saved for the same docbase and is still fresh
   */
  protected static String getCachedDocbaseMapList(String currentDocbase)
  {
    String strList = null;
    // Returns null unless an entry exists for the same docbase and its age is strictly between 0
    // and DOCBASE_MAP_TIMEOUT ms. A zero or negative age, such as after a clock change, counts as
    // stale. currentDocbase must not be null.
    CachedDocbaseList cachedDocbaseListData = (CachedDocbaseList)SessionState.getAttribute(DOCBASE_MAP_CACHE_INFO);

    if ( cachedDocbaseListData != null  &&  currentDocbase.equals(cachedDocbaseListData.m_strCurrentDocbase) )
    {
      // docbase map entry is still in its 1 minute cache lifetime
      long timeSinceCacheUpdate = (System.currentTimeMillis() - cachedDocbaseListData.m_lastUpdate);
      if ( (timeSinceCacheUpdate > 0)  &&  (timeSinceCacheUpdate < DOCBASE_MAP_TIMEOUT) )
      {
        strList = cachedDocbaseListData.m_strHtmlOptionList;
      }
    }

    return strList;
  }

  /** Save authored data for the drop down */
  protected static void setCachedDocbaseMapList(String current, String list)
  {
    // Only one entry is kept per session, and each save replaces the last one. The timestamp is
    // taken when the entry is built.
    CachedDocbaseList data = new CachedDocbaseList(current, list);
    SessionState.setAttribute(DOCBASE_MAP_CACHE_INFO, data);
  }

  /** Cached info of authored docbase options */
  static class CachedDocbaseList
  {
    public String m_strHtmlOptionList, m_strCurrentDocbase;
    public long m_lastUpdate;
    public CachedDocbaseList(String current, String list)
    {
      m_strHtmlOptionList = list;
      m_strCurrentDocbase = current;
      m_lastUpdate = System.currentTimeMillis();
    }
  }

  /**
   * Falls back to the MSG_DEFAULT_DROPDOWN_NAME label. When an onselect handler exists, the
   * tooltip is passed as the argument of the MSG_SELECTION message.
   */
  private String getToolTip(Control c) {
	String toolTip = null;
    toolTip = c.getToolTip();
    if(toolTip == null) {
    	toolTip = m_nlsResourceBundle.getString("MSG_DEFAULT_DROPDOWN_NAME", LocaleService .getLocale());
    }
    if (c.getEventHandlerMethod("onselect") != null) {
    	String message = m_nlsResourceBundle.getString("MSG_SELECTION",(new Object[] { toolTip }), LocaleService.getLocale());
    	return message;
    }
    return toolTip;
  }

  /** Max time to cache the option list of docbases */
  protected static final int DOCBASE_MAP_TIMEOUT = 60000;
  /** SessionState key to find docbase option list of previous map */
  protected static final String DOCBASE_MAP_CACHE_INFO = "webtop.docbasemap.cache.info";
  /** Default authored CSS class */
  protected static final String DEFAULT_CLASS = "defaultDocbaseSelectorStyle";
  /** Event handler method name for onselect events */
  protected String m_strOnselect = null;
  //NLS support
  protected static NlsResourceBundle m_nlsResourceBundle = null;
	protected static final String RESOURCE_BUNDLE = "com.seldevia.web.formext.control.docbase.DocbaseSelectorNlsProp";
  static
  {
    synchronized (DocbaseSelectorTag.class)
    {
      // Loaded once when the class loads and shared by all tag instances.
      m_nlsResourceBundle = new NlsResourceBundle(RESOURCE_BUNDLE);
    }
  }
}
