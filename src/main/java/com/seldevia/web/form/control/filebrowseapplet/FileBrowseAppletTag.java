package com.seldevia.web.form.control.filebrowseapplet;

import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.ThreadLocalVariable;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.AppletTag;
import com.seldevia.web.form.control.FileBrowse;
import com.seldevia.web.form.control.FileBrowseTag;
import com.seldevia.web.form.control.fileselector.FileSelector;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * Renders an applet based file browse control: a read-only text box and
 * a button, both of which open the file chooser applet's dialog.
 * The applet itself is rendered only once per thread.
 */
public class FileBrowseAppletTag extends FileBrowseTag
{
  /**
   * Per-thread flag so the applet markup is emitted once even when several file browse tags share
   * a request thread; renderStart checks it before rendering.
   */
  private static ThreadLocalVariable isAppletRendered = new ThreadLocalVariable("isAppletRendered");
  /**
   * Element name of the one rendered applet, kept per thread so later tags on the same thread
   * script against that applet rather than their own.
   */
  private static ThreadLocalVariable appletName = new ThreadLocalVariable("appletName");
  private static final String STD_CLASS = "button";
  private static String FileBrowseNls = "com.seldevia.web.form.control.FileBrowseNlsProp";
  
  /**
   * @param control the control
   */
  protected void setControlProperties( Control control )
  {
    super.setControlProperties( control );
    // The cast assumes the control class bound to this tag is FileBrowse; any other control throws
    // ClassCastException here.
    FileBrowse filebrowse = (FileBrowse)control;
    // Marks the control as applet based after the superclass has applied its properties, so the
    // superclass cannot reset it.
    filebrowse.setAppletBased(true);
  }


  /**
   * A tag may override this method to render its start tag. This method is
   * called after all the attributes are set
   * @param out the stream to which the output is written
   * @throws IOException if an I/O error occurred
   * @throws JspTagException if the tag cannot be rendered successfully
   */
  protected void renderStart( JspWriter out )
    throws IOException, JspTagException
  {
    Boolean bisAppletRendered = (Boolean)isAppletRendered.getThreadValue();
    // A null value means nothing has been rendered yet on this thread, and is treated the same as
    // false.
    if (bisAppletRendered == null || !bisAppletRendered.booleanValue())
    {
      AppletTag appletTag = new AppletTag();
      appletTag.setPageContext(this.pageContext);
      appletTag.setParent(this);
      // Name and id come from the first tag that renders the applet; later tags reach it through
      // the stored element name instead.
      appletTag.setName(getId() + "_applet");
      appletTag.setId(getId() + "_applet");
      appletTag.setCode("com.seldevia.web.applet.fileselector.FileChooserApplet");
      appletTag.setCodebase(((HttpServletRequest)this.pageContext.getRequest()).getContextPath() + "/wdk/fileselector/");
      appletTag.setArchive("fileSelector.jar");
      appletTag.doStartTag();
      // The applet's localized strings must be written between its start and end tags so they land
      // inside the applet element.
      appletTag.renderNlsStrings(FileSelector.class.getName() + "NlsProp", out);
      appletTag.doEndTag();
      // Set only after the applet is fully written, so a failure partway through leaves the flag
      // unset.
      isAppletRendered.setThreadValue(Boolean.TRUE);
      // The element name is taken from the applet's control, not the name set above, because the
      // script addresses the applet by element name.
      appletName.setThreadValue(appletTag.getControl().getElementName());
    }
  }


  /** 
   *  Render the javascript function which invokes the applet for the FileBrowseApplet control
   */
  private void renderJSFunction(JspWriter out,FileBrowse fileBrowse)
    throws IOException
  {
    // Set by renderStart on this thread; if renderStart never rendered the applet, this is null
    // and the script reads document.null.
    String strAppletName = (String)appletName.getThreadValue();
    StringBuffer buf = new StringBuffer(128);

    buf.append("<script type=\"text/javascript\">");
    // Every tag on the page defines its own global function, keyed by the control id, so each
    // fills its own textbox.
    buf.append("window['invokeFileBrowseDialog_").append(fileBrowse.getId()).append("']=function(){").append("var applet = document.").append(strAppletName).append(";");
    buf.append("if(applet){");
    buf.append("var result = applet.showDialog0(0, '*.*', false);");
    // An empty result means the dialog returned nothing, and the textbox keeps its value.
    buf.append("if(result != \"\"){document.getElementById('").append(fileBrowse.getId()).append("_textbox').value=result;");
    // Submit code is added only when an onselect handler is set; empty counts as unset.
    if (getOnselect() != null && getOnselect().length() != 0)
      renderSubmitCode(buf,"onselect");
    buf.append("}}}");
    buf.append("</script>");
    out.print(buf.toString());
  }

  
  /** 
   *  Render the text box and button for the FileBrowseApplet control
   */
  private void renderTextBoxAndButton(JspWriter out,FileBrowse fileBrowse)
    throws IOException
  {
    StringBuffer buf = new StringBuffer(128);
    
    String strDefaultClass = "defaultTextStyle";
    String textBoxName = fileBrowse.getName() + "_textbox";
    String textBoxId = fileBrowse.getId() + "_textbox";
    buf.append("<input type='text' name=\"").append(textBoxName).append("\" id=\"").append(textBoxId).append("\"");
    if(fileBrowse.getValue() != null)
      buf.append(" value='").append(formatAttribute(fileBrowse.getValue())).append("'");
    buf.append(" class=\"").append(strDefaultClass).append("\"");
    // Read-only and out of the tab order, so a path can only be entered through the dialog; key 13
    // (Enter) and clicks open it instead.
    buf.append(" tabindex='-1' readonly='true'");
    String strInvoke = "window[\"invokeFileBrowseDialog_" + fileBrowse.getId() + "\"]()";
    buf.append( " onkeydown='if (event.keyCode == 13) " + strInvoke + " '" );
    buf.append( " onclick='" + strInvoke + "'");
    buf.append("/>");    
    
    String buttonName = fileBrowse.getName()+"_button";
    String buttonId = fileBrowse.getId()+"_button";
    
    buf.append("<button type='button' name='").append(buttonName).append("' id='").append(buttonId).append("'");
    buf.append(" class='").append(STD_CLASS).append("' ");
    renderTabIndex(buf);

    buf.append( " onclick='" + strInvoke + "'");
    
    // The button caption comes from the FileBrowse resource bundle in the current locale.
    NlsResourceClass nls = NlsResourceClass.getResource(FileBrowseNls);
    String strBrowse = nls.getString("MSG_BROWSE", LocaleService.getLocale());
    buf.append(">").append(strBrowse).append("</button>");
    out.print(buf.toString());
  }
  
  
  /**
   * A tag may override this method to render its end tag.
   * @param out the stream to which the output is written
   * @throws IOException if an I/O error occurred
   */
  protected void renderEnd( JspWriter out ) throws IOException
  {
    FileBrowse fileBrowse = (FileBrowse)getControl();
    // A disabled control renders neither the script nor the text box and button, though the applet
    // may already be on the page.
    if (fileBrowse.isEnabled())
    {
      renderJSFunction(out,fileBrowse);
      renderTextBoxAndButton(out,fileBrowse);
    }
  }
  
}
