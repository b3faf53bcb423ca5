package com.seldevia.imaging.processmanager.control;

import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.ButtonTag;
import com.seldevia.web.form.control.HiddenTag;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * This class implements ListView taglib
 */
public class ListViewTag extends ControlTag {
   // Properties for configuring ListView visual layout
   private String m_strWidth = null;
   private String m_strHeight = null;
   private String m_strTitle = null;
   private String m_strTitleNlsId = null;
   private String m_strOnChangeHandler = null;
   private String m_strAddItemHandler = null;
   private String m_strRemoveItemHandler = null;
   private String m_strRunAtClient = null;
   private String m_strHeaderStyle = null;
   private String m_strDataStyle = null;
   private String m_strDataSelectionStyle = null;
   private String m_strRenderButtons = "true"; //whether the edit buttons are rendered
   /**
    * These two are held as strings and only an exact "true" turns the buttons on; they are not
    * reset in release, so a reused tag keeps the last value set.
    */
   private String m_strDeleteLastRow = "false"; //delete last row, by default, the last row is not deleted

   /**
    * Empty ListViewTag constructor.
    */
   public ListViewTag() {
      super();
   }

   /**
    * Release all resources
    */
   public void release() {
      super.release();

      m_strWidth = null;
      m_strHeight = null;
      m_strTitle = null;
      m_strOnChangeHandler = null;
      m_strAddItemHandler = null;
      m_strRemoveItemHandler = null;
      m_strRunAtClient = null;
      m_strHeaderStyle = null;
      m_strDataStyle = null;
      m_strDataSelectionStyle = null;
   }

   /**
    * Get ListView class
    *
    * @return ListView.class
    */
   protected Class getControlClass() {
      return ListView.class;
   }

   /**
    * Set text title of List Control
    *
    * @param title -
    *           text title of List Control
    */
   public void setTitle(String title) {
      m_strTitle = title;
   }

   /**
    * Set the NLS resource key whose value is used as title of List Control
    *
    * @param nlsid -
    *           NLS resource key
    */
   public void setTitlenlsid(String nlsid) {
      m_strTitleNlsId = nlsid;
   }

   /**
    * Set the width of List Control
    *
    * @param width -
    *           the width of List Control
    */
   public void setWidth(String width) {
      m_strWidth = width;
   }

   /**
    * Set the height of List Control
    *
    * @param height -
    *           the height of List Control
    */
   public void setHeight(String height) {
      m_strHeight = height;
   }

   /**
    * Set name of event handler function that will be called when content of
    * List control changes
    *
    * @param handler -
    *           name of event handler function
    */
   public void setOnchange(String handler) {
      m_strOnChangeHandler = handler;
   }

   /**
    * Set name of event handler function that will be called when user click on
    * Add item ButtonControl
    *
    * @param handler -
    *           name of event handler function
    */
   public void setAdditem(String handler) {
      m_strAddItemHandler = handler;
   }

   /**
    * Set name of event handler function that will be called when user click on
    * Remove Item ButtonControl
    *
    * @param handler -
    *           name of event handler function
    */
   public void setRemoveitem(String handler) {
      m_strRemoveItemHandler = handler;
   }

   /**
    * Set value to indicate if List control run at client side
    *
    * @param runatclient -
    *           true or false to indicate that List control run at client side
    */
   public void setRunatclient(String runatclient) {
      m_strRunAtClient = runatclient;
   }

   /**
    * the name of the CSS style to be applied to the header row
    *
    * @param headerstyle -
    *           the name of the CSS style to be applied to the header row.
    */
   public void setHeaderstyle(String headerstyle) {
      m_strHeaderStyle = headerstyle;
   }

   /**
    * the name of the CSS style to be applied to any unselected data rows
    *
    * @param datastyle -
    *           the name of the CSS style to be applied to any unselected data
    *           rows.
    */
   public void setDatastyle(String datastyle) {
      m_strDataStyle = datastyle;
   }

   /**
    * the name of the CSS style to be applied to the data row that is currently
    * selected.
    *
    * @param dataselectionstyle -
    *           the name of the CSS style to be applied to the data row that is
    *           currently selected.
    */
   public void setDataselectionstyle(String dataselectionstyle) {
      m_strDataSelectionStyle = dataselectionstyle;
   }

   /**
    * This flag decides whether list view control render the buttons(default
    * value is true). To hide the buttons set this flag to false
    * 
    * @param renderbuttons
    */
   public void setRenderbuttons(String renderbuttons) {
      if (renderbuttons != null)
         m_strRenderButtons = renderbuttons;
   }

   /**
    * Deletes the last row in the list view if the flag is set to true. By
    * default this is false which doesnot delete the last row
    * 
    * @param deletelastrow
    */
   public void setDeletelastrow(String deletelastrow) {
      if (deletelastrow != null)
         m_strDeleteLastRow = deletelastrow;
   }

   /**
    * Each property is pushed to the control only when its attribute was given, so anything left
    * out keeps the control's current value.
    */
   protected void setControlProperties(Control control) {
      super.setControlProperties(control);

      ListView view = (ListView) control;

      // set title of ListView control
      if (m_strTitle != null)
         view.setTitle(m_strTitle);
      else if (m_strTitleNlsId != null)
         view.setTitle(getNlsString(m_strTitleNlsId));

      if (m_strWidth != null)
         view.setWidth(m_strWidth);

      if (m_strHeight != null)
         view.setHeight(m_strHeight);

      if (m_strRunAtClient != null)
         view.setRunAtClient(Boolean.parseBoolean(m_strRunAtClient));

      if (m_strOnChangeHandler != null)
         view.setOnchange(m_strOnChangeHandler);

      if (m_strHeaderStyle != null)
         view.setHeaderStyle(m_strHeaderStyle);

      if (m_strDataStyle != null)
         view.setDataStyle(m_strDataStyle);

      if (m_strDataSelectionStyle != null)
         view.setDataSelectionStyle(m_strDataSelectionStyle);

      if(m_strDeleteLastRow != null){
          view.setDeleteLastRow(m_strDeleteLastRow);
      }
   }

   /**
    * The output is a two-column table: the list header and content on the left in the 98% cell,
    * optional edit buttons on the right, then a hidden field holding the row ids after the table.
    */
   protected void renderEnd(JspWriter jspwriter) throws IOException, JspTagException {
      ListView control = (ListView) getControl();

      // <table width = "$width$"
      jspwriter.println("<table width=\"" + control.getWidth() + "\">");
      jspwriter.println("<tr>");
      // <td colspan="2"><b>title</b></td>
      jspwriter.println("<td colspan=\"2\"><b>" + escapeHtml(control.getTitle()) + "</b></td>");
      jspwriter.println("</tr>");
      jspwriter.println("<tr>");
      // <td valign="top" width="98%">
      jspwriter.println("<td valign=\"top\" width=\"98%\">");
      // <div id="<id>" style="overflow:hidden;width:100%;height:100%;
      // border:1px solid gray">
      jspwriter.println("<div id=\"" + getId() + "\" " + "style=\"overflow:hidden;width:100%;"
                        + "height:100%;border:1px solid gray\">");
      renderListHeader(jspwriter, control);
      renderListContent(jspwriter, control);
      jspwriter.println("</div>");
      jspwriter.println("</td>");

      // Only the exact lower-case "true" renders the buttons; "TRUE" hides them, unlike the row
      // tag's selected attribute, which ignores case.
      if (m_strRenderButtons.equals("true")) {
         jspwriter.println("<td valign=\"top\" width=\"2%\">");
         renderListButtons(jspwriter, control);
         jspwriter.println("</td>");
      }

      jspwriter.println("</tr>");
      jspwriter.println("</table>");

      renderListData(jspwriter, control);

      // create instance of client list view control
      if (control.isRunAtClient() && control.getOnchange() != null && control.getOnchange().length() > 0) {
         jspwriter.println("<script language=\"javascript\">");
         // The onchange value is written unquoted, so it must be a JavaScript function name or
         // expression, while the style names and the delete-last-row flag are passed as strings.
         jspwriter.println("DocumentListView.registerListView" + "(\"" + getId() + "\", " + control.getOnchange() + ", \""
                           + control.getHeaderStyle() + "\"," + "\"" + control.getDataStyle() + "\"," + "\""
                           + control.getDataSelectionStyle() + "\",\"" + control.getDeleteLastRow() + "\");");
         jspwriter.println("</script>");
      }
   }

   /**
    * Render list header
    */
   private void renderListHeader(JspWriter jspwriter, ListView view) throws IOException, JspTagException {
      jspwriter.println("<!--List Header-->");
      // <div id= "id_header" style="overflow:hidden;width:100%">
      jspwriter.println("<div id=\"" + getId() + "_header" + "\" " + "style=\"overflow:hidden;width:100%\">");
      // <table ID="tableHeader" border="0" cellpadding="0" cellspacing="0"
      // width=100%>
      jspwriter.println("<table ID=\"tableHeader\" " + "border=\"0\" cellpadding=\"0\" cellspacing=\"0\" "
                        + "width=\"100%\">");
      // <tr style="<header style>">
      jspwriter.println("<tr class=\"" + view.getHeaderStyle() + "\">");
      // <th nowrap><b>column caption</b></th>
      Iterator itColumn = view.getColumns().iterator();
      while (itColumn.hasNext()) {
         // Column captions are HTML-escaped, and a null caption shows as the text "null".
         jspwriter.println("<th nowrap " + "class=\"leftAlignment\">" + "<b>" + escapeHtml(itColumn.next()) + "</b>"
                           + "</th>");
      }
      jspwriter.println("</tr>");
      jspwriter.println("</table>");
      jspwriter.println("</div>");
   }

   /**
    * Render content data of ListView
    */
   private void renderListContent(JspWriter jspwriter, ListView view) throws IOException, JspTagException {
      List rows = view.getRows();

      jspwriter.println("<!--List Content-->");
      // <div id="content_id" style="overflow:auto; width:<width>;
      // height:<height>">
      jspwriter.println("<div id=\"" + getId() + "_content" + "\" style=\"overflow:auto; " + "width:"
                        + view.getWidth() + ";height:" + view.getHeight() + "\" >");

      jspwriter.println("<table id=\"tableContent\" width=\"100%\" tabindex=\"1\" "
                        + "onfocusin=\"DocumentListView.getList('" + getId() + "').enterList()\">");
      for (int iLoop = 0; iLoop < rows.size(); iLoop++) {
         ListViewRow item = (ListViewRow) rows.get(iLoop);
         // A null row id is written as the text "null" by escapeHtml, so rows without ids all
         // share that id.
         String itemId = escapeHtml(item.getId());

         // A selected row gets the selection class and the rest get the data class; both call
         // onSelected so the client side can move the selection.
         if (item.getSelected())
            // <tr id="_row_id" class=<dataselection style>>
            jspwriter.println("<tr id=\"" + itemId + "\" " + "onclick=\"DocumentListView.getList('" + getId()
                              + "').onSelected(this)\" class=\"" + view.getDataSelectionStyle() + "\">");
         else
            // <tr id="_row_id" class=<data style>>
            jspwriter.println("<tr id=\"" + itemId + "\" " + "onclick=\"DocumentListView.getList('" + getId()
                              + "').onSelected(this)\" class=\"" + view.getDataStyle() + "\">");

         List listItems = item.getCells();
         for (int iInnerLoop = 0; iInnerLoop < listItems.size(); iInnerLoop++) {
            ListViewCell cell = (ListViewCell) listItems.get(iInnerLoop);
            // <td>item value</td>
            jspwriter.println("<td>" + escapeHtml(cell.getValue()) + "</td>");
         }
         jspwriter.println("</tr>");
      }
      jspwriter.println("</table>");
      jspwriter.println("</div>"); // end inner div
      jspwriter.println("");
      jspwriter.println("");
   }

  /**
    * Render buttons for editing ListView
    */
   private void renderListButtons(JspWriter jspwriter, ListView view) throws IOException, JspTagException {
      jspwriter.println("<!--List view buttons-->");
      jspwriter.println("<table>");
      // Lines for move up button
      jspwriter.println("<tr><td>");
      renderMoveupButton(jspwriter, view);
      jspwriter.println("</td></tr>");

      // Lines for move down button
      jspwriter.println("<tr><td>");
      renderMovedownButton(jspwriter, view);
      jspwriter.println("</td></tr>");

      // Lines for remove button
      jspwriter.println("<tr><td>");
      renderRemoveButton(jspwriter, view);
      jspwriter.println("</td></tr>");

      // Lines for add item button
      jspwriter.println("<tr><td>");
      renderAddButton(jspwriter, view);
      jspwriter.println("</td></tr>");

      // end button lines
      jspwriter.println("</table>");
   }

   /**
    * Render Move Up Button for editing ListView
    */
   private void renderMoveupButton(JspWriter jspwriter, ListView view) throws IOException, JspTagException {
      ButtonTag btnTag = new ButtonTag();
      btnTag.setName("btnMoveup");
      btnTag.setId("btnMoveup");
      btnTag.setOnclick("btnMoveup_onclick");
      btnTag.setPageContext(pageContext);
      btnTag.setParent(this);
      btnTag.setRunatclient("true");
      btnTag.setTooltip(getNlsString("MSG_MOVEUP_TIP"));
      btnTag.setSrc(BrandingService.getThemeResolver().getResourcePath("images/button/move_up.gif",
                    getForm().getPageContext(), true));
      btnTag.setSrcdisabled(BrandingService.getThemeResolver().getResourcePath("images/button/move_up.gif",
                            getForm().getPageContext(), true));
      btnTag.doStartTag();
      btnTag.doEndTag();

      // The function name matches the onclick set above. The button ids and function names are
      // fixed, so two list views with buttons on one page clash; the later script replaces the
      // earlier function.
      jspwriter.println("<script type=\"text/javascript\">" + "function btnMoveup_onclick(){"
                        + "var list = DocumentListView.getList(" + '\"' + getId() + '\"' + "); "
                        + "list.moveupRow();}</script>");

   }

   /**
    * Render Move Down Button for editing ListView
    */
   private void renderMovedownButton(JspWriter jspwriter, ListView view) throws IOException, JspTagException {
      ButtonTag btnTag = new ButtonTag();
      btnTag.setName("btnMovedown");
      btnTag.setId("btnMovedown");
      btnTag.setOnclick("btnMovedown_onclick");
      btnTag.setPageContext(pageContext);
      btnTag.setParent(this);
      btnTag.setTooltip(getNlsString("MSG_MOVEDOWN_TIP"));
      btnTag.setRunatclient("true");
      btnTag.setSrc(BrandingService.getThemeResolver().getResourcePath("images/button/move_down.gif",
                    getForm().getPageContext(), true));
      btnTag.setSrcdisabled(BrandingService.getThemeResolver().getResourcePath("images/button/move_down.gif",
                            getForm().getPageContext(), true));
      btnTag.doStartTag();
      btnTag.doEndTag();

      jspwriter.println("<script type=\"text/javascript\">"
                        + "function btnMovedown_onclick(){"
                        + "var list = DocumentListView.getList(" + '\"' + getId() + '\"'
                        + "); " + "list.movedownRow();}</script>");
   }

   /**
    * Render Remove Button for editing ListView
    */
   private void renderRemoveButton(JspWriter jspwriter, ListView view) throws IOException, JspTagException {
      ButtonTag btnTag = new ButtonTag();
      btnTag.setName("btnRemove");
      btnTag.setId("btnRemove");
      btnTag.setOnclick("btnRemove_onclick");
      btnTag.setPageContext(pageContext);
      btnTag.setParent(this);
      btnTag.setRunatclient("true");
      btnTag.setTooltip(getNlsString("MSG_REMOVE_TIP"));
      btnTag.setSrc(BrandingService.getThemeResolver().getResourcePath("images/button/minus_over.gif",
                    getForm().getPageContext(), true));
      btnTag.setSrcdisabled(BrandingService.getThemeResolver().getResourcePath("images/button/minus.gif",
                            getForm().getPageContext(), true));
      btnTag.doStartTag();
      btnTag.doEndTag();

      // With a remove handler, it is called with the list id and the deleted row id, but only when
      // deleteSelectedRow returned an id; with no handler, the row is just removed on the client.
      if (m_strRemoveItemHandler != null && m_strRemoveItemHandler.length() > 0) {
         // call the remove handler with the id of the deleted row
         jspwriter.println("<script type=\"text/javascript\">" + "function btnRemove_onclick(){"
                           + "var list = DocumentListView.getList(" + '\"' + getId() + '\"' + "); "
                           + "var id = list.deleteSelectedRow(); " + "if(id != null)"
                           + m_strRemoveItemHandler + "('" + getId() + "', id);}</script>");
      } else
         jspwriter.println("<script type=\"text/javascript\">" + "function btnRemove_onclick(){"
                           + "var list = DocumentListView.getList(" + '\"' + getId() + '\"' + "); "
                           + "list.deleteSelectedRow();}</script>");
   }

   /**
    * Render Add Button for editing ListView
    */
   private void renderAddButton(JspWriter jspwriter, ListView view) throws IOException, JspTagException {
      ButtonTag btnTag = new ButtonTag();
      btnTag.setName("btnAdd");
      btnTag.setId("btnAdd");
      btnTag.setOnclick("btnAdd_onclick");
      btnTag.setPageContext(pageContext);
      btnTag.setParent(this);
      btnTag.setRunatclient("true");
      btnTag.setTooltip(getNlsString("MSG_ADD_TIP"));
      btnTag.setSrc(BrandingService.getThemeResolver().getResourcePath("images/button/plus_over.gif",
                    getForm().getPageContext(), true));
      btnTag.setSrcdisabled(BrandingService.getThemeResolver().getResourcePath("images/button/plus.gif",
                            getForm().getPageContext(), true));
      btnTag.doStartTag();
      btnTag.doEndTag();

      // The fallback message is put inside a double-quoted alert unescaped, so the resource text
      // must not contain double quotes or line breaks.
      String message = getNlsString("MSG_ADDITEM_NOTIMPLEMENTED");

      if (m_strAddItemHandler != null && m_strAddItemHandler.length() > 0)
         jspwriter.println("<script type=\"text/javascript\">" + "function btnAdd_onclick(){"
                           + m_strAddItemHandler + "(\"" + getId() + "\");}</script>");
      else
         jspwriter.println("<script type=\"text/javascript\">" + "function btnAdd_onclick(){" + "alert(\""
                           + message + "\");}</script>");
   }

   /**
    * Render list view data inside document, in order to access it later(after
    * postback).
    */
   private void renderListData(JspWriter jspwriter, ListView view) throws IOException, JspTagException {
      // The hidden field is named id_data so the server can read the ordered row ids after
      // postback.
      HiddenTag hidden = new HiddenTag();
      hidden.setPageContext(pageContext);
      hidden.setName(getId() + "_data");
      hidden.setId(getId() + "_data");
      List rows = view.getRows();
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < rows.size(); i++) {
         ListViewRow row = (ListViewRow) rows.get(i);
         // buf.toString() never returns null; an empty buffer means this is the first id, so no
         // leading comma is written. Example: ids a, b, c give "a,b,c". A null id adds "null", and
         // ids holding commas cannot be split back apart.
         if (buf.toString() == null || buf.toString().length() == 0)
            buf.append(row.getId());
         else
            buf.append(",").append(row.getId());
      }
      hidden.setValue(buf.toString());
      hidden.doStartTag();
      hidden.doEndTag();
   }

   /* Encode text for output inside HTML content or attribute values */
   private static String escapeHtml(Object value) {
      // String.valueOf turns null into "null", so this never returns null.
      String text = String.valueOf(value);
      StringBuffer out = new StringBuffer(text.length());
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         switch (c) {
            case '&': out.append("&amp;"); break;
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '"': out.append("&quot;"); break;
            // Single quotes are escaped as well, so the result is also safe inside single-quoted
            // attributes, as in the onclick getList calls.
            case '\'': out.append("&#39;"); break;
            default: out.append(c);
         }
      }
      return out.toString();
   }

   /* Get Nls String for resource id */
   protected String getNlsString(String key) {
      // Keys are looked up in the bundle of this tag's properties file using the current request
      // locale.
      return NlsResourceClass.getResource(
             "com.seldevia.imaging.processmanager.control.ListViewTagNlsProp")
             .getString(key, LocaleService.getLocale());
   }
}
