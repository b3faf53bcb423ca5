/*
 * Renders a bordered container holding an iframe for the folder view. The container is hidden when
 * no folder id is selected. A script then attaches the view's tree and folder-info settings and
 * the open-item tab name to the iframe. The iframe's address is set through safeCall to
 * changeIFrameLocation only when a folder id exists and the document has no task attachment list
 * or its first one is not visible. Any exception during rendering is rethrown wrapped in a
 * WrapperRuntimeException.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.IOpenItemContainer;
import com.seldevia.xforms.engine.chiba.FolderViewControl;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.jsp.JspWriter;

import org.chiba.xml.xforms.XFormsElement;
import org.chiba.xml.xforms.exception.XFormsException;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XFormsFolderviewTag extends XFormsControlTag
{

   protected Class getControlClass()
   {
      return XFormsFolderview.class;
   }
   /**
    * render iframe in the page for folder view tree.
    * The iframe location is set through safeCall instead of
    * assigning the src attribute directly to the iframe.
    */
   protected void renderEnd(JspWriter w) throws IOException
   {
      try 
      {
         StringBuilder sb = new StringBuilder();
         FolderViewControl xmFolder = (FolderViewControl) m_xformsElement;
          
          XFormsFolderview xf= (XFormsFolderview)this.getControl();
          String folderViewId =xf.getSelectedFolderId();
          
          String visibility="";
          // A missing or empty folder id hides the container with display:none, though the iframe
          // markup is still written.
          if(folderViewId==null || folderViewId.length()==0)
          {
              visibility="display:none;";
          }          
          
          String tabName=null;
          // The tab name is known only when the form is an open item container; it reaches the
          // iframe config as openItemTabName.
          if(getForm() instanceof IOpenItemContainer)
          {
              tabName = ((IOpenItemContainer)getForm()).getTabName();            
          }
          
          StringBuilder sb2 = new StringBuilder();
          // The folder id is URL-encoded as UTF-8 before going into the query string that becomes
          // the iframe address.
          sb2.append(Form.makeUrl(pageContext.getRequest(),"/component/foldertaskview?__dmfRefreshFrame=true"))
             .append("&objectId=").append(folderViewId != null ? URLEncoder.encode(folderViewId, "UTF-8") : null)
             .append("&type=dm_folder&__dmfFrameId=folderViewFrame");
             
        
          
          sb.append("<div id='folderviewContainer' ")
          .append("style='")
          .append(visibility)
          .append(" border: 1px solid gray; padding:0px;width:")
          .append(xmFolder.getWidth())
          .append("px; height:" ).append(xmFolder.getHight())
          .append("px")
          .append("'>");   
            sb.append("<iframe frameborder='0' scrolling='no' name='folderViewFrame' id='folderViewFrame' style='width:100%; height:100%;'>");           
             
            sb.append("</iframe>");            
          sb.append("</div>");
        
          sb.append("<script type=\"text/javascript\">");
          sb.append("setCustomAttribute(document.getElementById('folderViewFrame'), 'config', {'showTree' :").append(xmFolder.showTree());
          sb.append(", 'showFolderInfo': ").append(xmFolder.showFolderInfo());
          sb.append(", 'openItemTabName': '").append(tabName);
          sb.append("'});\n");
          
          //set the iframe location only when there is no visible task attachment list
          try {
              boolean isFirstTime=false;
              // Looks for taskattachmentlist elements in the namespace given here within the
              // form's XML container; only the first match is checked.
              NodeList document = m_chibaBean.getXMLContainer().getElementsByTagNameNS("http://www.seldevia.com/schemas/xforms","taskattachmentlist");
              if(document==null || document.getLength()==0)
              {
                  isFirstTime=true;
              }
              if(document!=null && document.getLength()>0)
              {
                  Element e = (Element) document.item(0);
                  String id = e.getAttribute("id");
                  if(id!=null)
                  {
                      AbstractFormControl cf=(AbstractFormControl)m_chibaBean.lookup(id);
                      if (cf != null)
                      {
                          // A visible attachment list leaves isFirstTime false, so no iframe
                          // location is set here.
                          if (!cf.isVisible())
                          {
                              isFirstTime = true;
                          }
                      }
                  }                  
              }
              if(isFirstTime)
              {
                  if(folderViewId!=null && folderViewId.length()>0)
                  {
                      sb.append("  safeCall(\"changeIFrameLocation\", 'folderViewFrame', '")
                      .append(sb2)
                      .append("')");
                  }
              }
          } catch (XFormsException e) {
              
          }          
          sb.append("</script>");
          w.print(sb);
      }
      catch (Exception e)
      {
         throw new WrapperRuntimeException(e);
      }      
   }   
}
