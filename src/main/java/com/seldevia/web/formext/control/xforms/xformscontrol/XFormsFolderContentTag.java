/*
 * Renders the folder content datagrid for an XForms folder content element, choosing the list
 * component from the form's isFolderTask init argument. setControlProperties copies size and
 * auto-fit settings from the bound element onto the control. updateResultSet routes
 * onUpdateResultset to the enclosing XForms control. After the grid, renderEnd writes a hidden
 * field holding the selected object id and a script function that fills that field and posts
 * onInputChange back to this control. When the bound element asks for it, renderEnd also queues a
 * client event that selects a row automatically.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.xforms.engine.chiba.FolderContentControl;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class XFormsFolderContentTag extends XFormsDatagridTag
{
	private String folderTaskDatagridComponent="/taskspace/library/xforms/foldertaskview/foldertaskcontentlist.jsp";
	private String folderDatagridComponent="/taskspace/library/xforms/folderview/content_list.jsp";
	protected Class getControlClass()
	{
		return XFormsFolderContent.class;
	}
	
	@Override
	protected String getUniqueContainerName()
	{
      // The container name comes from the top form and the fixed datagrid control name, the same
      // name XFormsFolderContent uses to look up its datagrid.
      return getForm().getTopForm().getElementName(XFormsFolderContent.XFORMS_FOLDERCONTENT_DATAGRID_CONTROL_NAME);
	}
	
	@Override
	protected void updateResultSet(Control ctrl, XFormsDatagrid control)
	   {
	      ((Control) ctrl).setEventHandler("onUpdateResultset", "onUpdateResultset", (XForms) getForm().getControl(getXFormsId()));
	      // The handler is registered on the enclosing XForms control before the event fires. The
	      // args tell that handler which element and which grid control the result set belongs to.
	      ArgumentList args = new ArgumentList();
	      args.add("folderContentElementId", getXFormsElementId());
	      args.add("folderContentCtrlName", ((Control) ctrl).getName());
	      control.fireEvent("onUpdateResultset", args);
	   }

	@Override
	protected String getDataGridComponent()
	{
	   String params=(String)getForm().getInitArgs().get("isFolderTask");
	   // Any value other than "true" ignoring case, including a missing one, selects the plain
	   // folder list component.
	   if("true".equalsIgnoreCase(params))
	   {
		   return folderTaskDatagridComponent;
	   }
	   else
	   {
		   return folderDatagridComponent;
	   }
	}

	protected void setControlProperties(Control ctrl)
	{
		super.setControlProperties(ctrl);

		FolderContentControl xformsChild = null;
		XForms xformsControl = (XForms) getForm().getControl(getXFormsId());
		if (getXFormsElementId() != null)
		{
			xformsChild = (FolderContentControl) xformsControl.getXFormsElementById(getXFormsElementId());
		}

		XFormsFolderContent folderContent = (XFormsFolderContent) ctrl;
		// When no element id is set or the lookup finds nothing, the control keeps its default
		// size and fit settings and gets no folder content element.
		if (xformsChild != null)
		{
			folderContent.setWidthAutoFit(xformsChild.isWidthAutoFit());
			folderContent.setHeightAutoFit(xformsChild.isHeightAutoFit());
			folderContent.setWidth(xformsChild.getWidth());
			folderContent.setHeight(xformsChild.getHeight());
			folderContent.setFolderContentElement(xformsChild);
		}
	}
	
	protected void renderEnd(JspWriter w) throws IOException 
	   {
	      super.renderEnd(w);
	      
	      
	      StringBuilder sb = new StringBuilder();
	      XFormsFolderContent folder = (XFormsFolderContent) getControl();
	      // The "_hidden" suffix matches the one onInputChange appends when it reads the selected
	      // id back from the request.
	      String hiddenControlName = folder.getElementName() + "_hidden";
	      sb.append("<input type=\"hidden\" ")
	        .append(" id='").append(hiddenControlName).append("' ")
	        .append(" name='").append(hiddenControlName).append("'")
	        .append(" value='").append(SafeHTMLString.escapeAttribute(folder.getSelectedObjectId()))
	        .append("' />");
	      
	      /*
	       * Javascript function that stores the object id selected in the folder content list
	       * in the hidden control and posts an inline server event to onInputChange.
	       */
	      sb.append("<script type=\"text/javascript\">")
	        .append("function onSwitchSelectedObjectFromFolderList(strObjectId){")
	        .append("var ele = document.getElementById('")
	        .append(hiddenControlName)
	        .append("');")
	        .append("if (ele){ele.value = strObjectId;}")
	        .append("var prefs = InlineRequestEngine.getPreferences(InlineRequestType.PLAIN);")
	        .append("postInlineServerEvent('")
	        .append(getForm().getElementName())
	        .append("'")
	        .append(", prefs")
	        .append(", '")
	        .append(folder.getElementName())
	        .append("'")
	        .append(", '")
	        .append(folder.getElementName())
	        .append("'")
	        .append(", 'onInputChange'")
	        .append(");")
	        .append("releaseEventPostingLock();")
	        .append("}")
	        .append("</script>");
	      w.print(sb);
	      
	      if(m_xformsElement != null)
	      {
	          FolderContentControl control=(FolderContentControl)m_xformsElement;
	          // The client event is queued only when the element asks for auto-selection. After
	          // onInit the id is either the saved selection or "__firstrow__"; when it is null,
	          // the event is sent without an objectId argument.
	          if(control.isAutoSelectRow())
	          {
                  ArgumentList args = new ArgumentList();
                  if(folder.getSelectedObjectId() !=null)
                  {
                      args.add("objectId", folder.getSelectedObjectId());
                  }
                  getForm().setClientEvent("autoSelectFolderListRow", args);
	          }
	       }
	   } 
}
