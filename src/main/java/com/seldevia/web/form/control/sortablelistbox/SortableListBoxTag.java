/*
 * Renders a JSP form control made of a list box, its label, a hidden field, up and down image
 * buttons and a remove button, and writes the browser script that reorders or deletes options. Tag
 * attributes arrive as strings through the setters. setControlProperties copies them onto a
 * SortableListBox control, and renderEnd reads that control back to write the markup. The inline
 * handlers named in the button onclick attributes are generated by renderJavaScript under the same
 * names. After each change the client script writes the whole option order into the hidden field,
 * so the new order is submitted with the form.
 */
package com.seldevia.web.form.control.sortablelistbox;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.ButtonTag;
import com.seldevia.web.form.control.HiddenTag;
import com.seldevia.web.form.control.ImageTag;
import com.seldevia.web.form.control.LabelTag;
import com.seldevia.web.form.control.ListBoxTag;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class SortableListBoxTag extends ControlTag
{
   private static final String EVENT_ONLICK    = "_onClick";
   private static final String BTN_UP_ENABLED_IMAGE    = "btn_up.gif";
   private static final String BTN_UP_DISABLED_IMAGE    = "btn_up_off.gif";

   private static final String BTN_DOWN_ENABLED_IMAGE  = "btn_down.gif";
   private static final String BTN_DOWN_DISABLED_IMAGE  = "btn_down_off.gif";
   private static final String BTN_REMOVE_ENABLED_IMAGE  = "btn_suppress.gif";
   private static final String BTN_REMOVE_DISABLED_IMAGE  = "btn_suppress_off.gif";
   /**
    * Each String attribute field stays null until its setter runs, and null means "not given":
    * setControlProperties skips it, so the control keeps its own value.
    */
   private String              m_strOnclick;
   /**
    * Encoded item list, turned into items by SortableListBoxUtil.decodeItemList in
    * setControlProperties.
    */
   private String              m_strItems;
   private String              m_strItemsLabel;
   private String              m_strItemsNlsid;
   private String              m_strSize;
   /**
    * Parsed with Boolean.valueOf, so any text other than a case-insensitive "true" means false.
    */
   private String              m_strMultiSelect;
   private String              m_strButtonImageFolder;
   private String              m_strButtonWidth;
   private String              m_strButtonHeight;
   private String              m_strButtonCssClass;
   private String              m_strButtonCssStyle;
   private String              m_strListBoxCssClass;
   private String              m_strListBoxCssStyle;
   private String              m_strDisabledClass;
   private String              m_strDisabledStyle;
   private String              m_strWidth;
   private String              m_strOrderingEnabled;
   // the tooltips for the buttons
   private String m_btnUpTooltipNlsid;
   private String m_btnDownTooltipNlsid;
   private String m_btnRemoveTooltipNlsid;

   /**
    * Only the image folder ("images/button") and the button CSS class ("buttonLink") start with a
    * value; every other attribute starts as null.
    */
   public SortableListBoxTag()
   {
      m_strOnclick = null;
      m_strItems = null;
      m_strItemsLabel = null;
      m_strItemsNlsid = null;
      m_strSize = null;
      m_strMultiSelect = null;
      m_strButtonImageFolder = "images/button";
      m_strButtonWidth = null;
      m_strButtonHeight = null;
      m_strButtonCssClass = "buttonLink";
      m_strButtonCssStyle = null;
      m_strListBoxCssClass = null;
      m_strListBoxCssStyle = null;
      m_strDisabledClass = null;
      m_strDisabledStyle = null;
      m_strWidth = null;
      m_strOrderingEnabled = null;
      m_btnDownTooltipNlsid = null;
      m_btnUpTooltipNlsid = null;
      m_btnRemoveTooltipNlsid = null;
   }

   /**
    * Resets every field to null, including the image folder and button CSS class, so a reused tag
    * no longer has the constructor defaults. Unless they are set again, image paths become bare
    * file names and no button class is pushed to the control.
    */
   public void release()
   {
      super.release();
      m_strOnclick = null;
      m_strItems = null;
      m_strItemsLabel = null;
      m_strItemsNlsid = null;
      m_strSize = null;
      m_strMultiSelect = null;
      m_strButtonImageFolder = null;
      m_strButtonWidth = null;
      m_strButtonHeight = null;
      m_strButtonCssClass = null;
      m_strButtonCssStyle = null;
      m_strListBoxCssClass = null;
      m_strListBoxCssStyle = null;
      m_strDisabledClass = null;
      m_strDisabledStyle = null;
      m_strWidth = null;
      m_strOrderingEnabled = null;
      m_btnDownTooltipNlsid = null;
      m_btnUpTooltipNlsid = null;
      m_btnRemoveTooltipNlsid = null;
   }

   public void setOnclick(String strOnclick)
   {
      m_strOnclick = strOnclick;
   }

   /**
    * Takes the encoded list that setControlProperties decodes into the control's items.
    */
   public void setSelecteditems(String strItems)
   {
      m_strItems = strItems;
   }

   public void setSelecteditemslabel(String strItemsLabel)
   {
      m_strItemsLabel = strItemsLabel;
   }

   /**
    * When set, this key is resolved through the form and wins over the literal label from
    * setSelecteditemslabel.
    */
   public void setSelecteditemsnlsid(String strItemsNlsid)
   {
      m_strItemsNlsid = strItemsNlsid;
   }

   public String getSelecteditemsnlsid()
   {
      return m_strItemsNlsid;
   }

   /**
    * Kept as a string and passed to the control unchanged.
    */
   public void setSize(String strSize)
   {
      m_strSize = strSize;
   }

   public String getMultiselect()
   {
      return m_strMultiSelect;
   }

   public void setMultiselect(String strMultiSelect)
   {
      m_strMultiSelect = strMultiSelect;
   }

   /**
    * Folder prefixed to every button image name by getButtonImageSrc; null or empty yields bare
    * file names.
    */
   public void setButtonimagefolder(String strButtonImageFolder)
   {
      m_strButtonImageFolder = strButtonImageFolder;
   }

   public void setButtonwidth(String strButtonWidth)
   {
      m_strButtonWidth = strButtonWidth;
   }

   public void setButtonheight(String strButtonHeight)
   {
      m_strButtonHeight = strButtonHeight;
   }

   public void setButtoncssstyle(String strButtonCssStyle)
   {
      m_strButtonCssStyle = strButtonCssStyle;
   }

   /**
    * Get the tooltip nlsid for the Up button
    * @return String nlsid
    */
   public String getBtnUpToolTipNlsid() { return m_btnUpTooltipNlsid; }

   /**
    * Get the tooltip nlsid for the Remove button for accessibility
    * @return String nlsid
    */
   public String getBtnRemoveTooltipNlsid() {  return m_btnRemoveTooltipNlsid; }

     /**
   * sets the tooltip nlsid for the Remove button.
   * @param tooltipNlsid nlsid of the tooltip for the Remove button.
   *
   */
  public void setBtnRemoveTooltipNlsid(String tooltipNlsid)
  {
    m_btnRemoveTooltipNlsid = tooltipNlsid;
  }

    /**
   * sets the tooltip nlsid for the Up button.
   * @param tooltipNlsid nlsid of the tooltip for the Up button.
   *
   */
  public void setBtnUpTooltipNlsid(String tooltipNlsid)
  {
    m_btnUpTooltipNlsid = tooltipNlsid;
  }


  /**
   * Get the tooltip nlsid for the Down button
   * @return String nlsid
   */
  public String getBtnDownTooltipNlsid() { return m_btnDownTooltipNlsid; }


    /**
   * sets the tooltip nlsid for the Down button.
   * @param tooltipNlsid nlsid of the tooltip for the Down button.
   *
   */
  public void setBtnDownTooltipNlsid(String tooltipNlsid)
  {
    m_btnDownTooltipNlsid = tooltipNlsid;
  }

  


   


   public void setButtoncssclass(String strButtonCssClass)
   {
      m_strButtonCssClass = strButtonCssClass;
   }

   public void setListboxcssstyle(String strListBoxCssStyle)
   {
      m_strListBoxCssStyle = strListBoxCssStyle;
   }

   public void setListboxcssclass(String strListBoxCssClass)
   {
      m_strListBoxCssClass = strListBoxCssClass;
   }

   public void setDisabledclass(String strDisabledClass)
   {
      m_strDisabledClass = strDisabledClass;
   }

   public void setDisabledstyle(String strDisabledStyle)
   {
      m_strDisabledStyle = strDisabledStyle;
   }

   public void setListboxwidth(String strWidth)
   {
      m_strWidth = strWidth;
   }

   /**
    * Parsed with Boolean.valueOf in setControlProperties, so any text other than a
    * case-insensitive "true" means false.
    */
   public void setOrderingenabled(String strOrderingEnabled)
   {
      m_strOrderingEnabled = strOrderingEnabled;
   }

   /**
    * setControlProperties and renderEnd both cast the control to SortableListBox, so this class
    * and those casts must stay in step.
    */
   protected Class getControlClass()
   {
      return com.seldevia.web.form.control.sortablelistbox.SortableListBox.class;
   }

   /**
    * Uses equals rather than isAssignableFrom, so it answers true only for this exact class and
    * false for a subclass.
    */
   protected boolean isNlsidHandlerClass(Class classObj)
   {
      return classObj.equals(com.seldevia.web.form.control.sortablelistbox.SortableListBoxTag.class);
   }

   /**
    * Same exact-class test as isNlsidHandlerClass.
    */
   protected boolean isDatafieldHandlerClass(Class classObj)
   {
      return classObj.equals(com.seldevia.web.form.control.sortablelistbox.SortableListBoxTag.class);
   }

   /**
    * Runs the base class setup first, then pushes each attribute that was given; attributes left
    * null leave the control's values untouched.
    */
   protected void setControlProperties(Control guicontrol)
   {
      super.setControlProperties(guicontrol);
      SortableListBox sortablelistbox = (SortableListBox)guicontrol;
      if(m_strOnclick != null)
         sortablelistbox.setEventHandler("onclick", m_strOnclick, null);
      if(m_strItems != null)
         sortablelistbox.setItems(SortableListBoxUtil.decodeItemList(m_strItems));
      if(m_strSize != null)
         sortablelistbox.setSize(m_strSize);
      // Example: "TRUE" or "true" enables multiple selection; "yes" or "1" gives false.
      if(m_strMultiSelect != null)
         sortablelistbox.setMultiSelect(Boolean.valueOf(m_strMultiSelect));
      if(m_strButtonImageFolder != null)
         sortablelistbox.setButtonImagefolder(m_strButtonImageFolder);
      if(m_strButtonWidth != null)
         sortablelistbox.setButtonWidth(m_strButtonWidth);
      if(m_strButtonHeight != null)
         sortablelistbox.setButtonHeight(m_strButtonHeight);
      if(m_strButtonCssStyle != null)
         sortablelistbox.setButtonCssStyle(m_strButtonCssStyle);
      if(m_strButtonCssClass != null)
         sortablelistbox.setButtonCssClass(m_strButtonCssClass);
      if(m_strListBoxCssStyle != null)
         sortablelistbox.setListBoxCssStyle(m_strListBoxCssStyle);
      if(m_strListBoxCssClass != null)
         sortablelistbox.setListBoxCssClass(m_strListBoxCssClass);
      if(m_strDisabledClass != null)
         sortablelistbox.setDisabledClass(m_strDisabledClass);
      if(m_strDisabledStyle != null)
         sortablelistbox.setDisabledStyle(m_strDisabledStyle);
      if(m_btnDownTooltipNlsid != null)
         sortablelistbox.setBtnDownNlsid(m_btnDownTooltipNlsid);
      if(m_btnRemoveTooltipNlsid != null)
         sortablelistbox.setBtnRemoveNlsid(m_btnRemoveTooltipNlsid);
      if(m_btnUpTooltipNlsid != null)
         sortablelistbox.setBtnUpNlsid(m_btnUpTooltipNlsid);

      // In this class the handler test always passes, so a non-null nlsid decides. The label text
      // is looked up with getForm().getString. A subclass that answers false falls back to the
      // literal label, and with neither given the label is left as the control has it.
      if (getSelecteditemsnlsid() != null && isNlsidHandlerClass(com.seldevia.web.form.control.sortablelistbox.SortableListBoxTag.class))
      {
         sortablelistbox.setItemsLabel(getForm().getString(getSelecteditemsnlsid()));
      } else
      {
         if(m_strItemsLabel != null)
            sortablelistbox.setItemsLabel(m_strItemsLabel);        
      }    

      if(m_strWidth != null)
         sortablelistbox.setListBoxWidth(m_strWidth);
      if(m_strOrderingEnabled != null)
         sortablelistbox.setOrderingEnabled(Boolean.valueOf(m_strOrderingEnabled));
   }

   /**
    * Writes nothing at all, not even the script, when the control is hidden. Otherwise it builds a
    * two-row table: the list box cell spans both rows, the up and down buttons sit top right, and
    * the remove button sits bottom right. The script follows the table.
    */
   protected void renderEnd(JspWriter writer) throws IOException, JspTagException
   {
      SortableListBox control = (SortableListBox)getControl();
      if(!control.isVisible())
         return;
      writer.println("<table  cellspacing=2 cellpadding=2 border=0>");
      writer.println("<tr>");
      writer.println("<td valign=top rowspan=2>");
      renderListBox(writer, control);
      writer.println("</td>");
      writer.println("<td valign=top>");
      renderUpDownButtons(writer, control);      
      writer.println("</td>");
      writer.println("</tr>");
      writer.println("<tr>");
      writer.println("<td valign=bottom>");
      renderRemoveButtons(writer, control);
      writer.println("</td>");
      writer.println("</tr>");
      writer.println("</table>");
      renderJavaScript(writer, control);
   }

   /**
    * Builds the child tags for the label, the list box and the hidden field, each named after the
    * matching sub-control of the control. Each gets this page context and this tag as parent
    * before its doStartTag and doEndTag run, so its markup is written inline at this point of the
    * output.
    */
   protected void renderListBox(JspWriter writer, SortableListBox control) throws IOException, JspTagException
   {
      LabelTag labelTag = new LabelTag();
      labelTag.setName(control.getItemsLabelControl().getName());
      labelTag.setPageContext(pageContext);
      labelTag.setParent(this);      

      ListBoxTag selectListTag = new ListBoxTag();
      selectListTag.setName(control.getItemsListBoxControl().getName());
      selectListTag.setPageContext(pageContext);
      selectListTag.setParent(this);

      HiddenTag hiddenTag = new HiddenTag();
      hiddenTag.setName(control.getItemsHiddenControl().getName());
      hiddenTag.setPageContext(pageContext);
      hiddenTag.setParent(this);

      writer.println("<table>");
      writer.println("<tr>");
      writer.println("<td>");
      labelTag.doStartTag();
      labelTag.doEndTag();
      writer.println("</td>");
      writer.println("</tr>");
      writer.println("<tr>");
      writer.println("<td>");
      selectListTag.doStartTag();
      selectListTag.doEndTag();
      // The hidden field goes in the same cell as the list box; the client script rewrites its
      // value after every reorder or removal.
      hiddenTag.doStartTag();
      hiddenTag.doEndTag();
      writer.println("</td>");
      writer.println("</tr>");
      writer.println("</table>");
      
   }

   /**
    * Puts a spacer image in the first row, then the up and down buttons below it.
    */
   protected void renderUpDownButtons(JspWriter writer, SortableListBox control) throws IOException, JspTagException
   {
      ImageTag spacerTag = new ImageTag();
      spacerTag.setName(control.getSpacerControl().getName());
      spacerTag.setPageContext(pageContext);
      spacerTag.setParent(this);

      ButtonTag upButtonTag = new ButtonTag();
      upButtonTag.setName(control.getUpButtonControl().getName());
      // This name must equal the function written by renderJavaScriptOnUp, control name +
      // "_btnUp_onClick"; renaming one side breaks the click.
      upButtonTag.setOnclick(control.getName() + "_btnUp" + "_onClick");
      upButtonTag.setPageContext(pageContext);
      upButtonTag.setParent(this);
      // A tooltip is set only when all accessibility features are on and the resolved text is
      // non-null and non-empty; the text is looked up up to three times.
      if (AccessibilityService.isAllAccessibilitiesEnabled() &&
          getForm().getString(control.getBtnUpNlsid()) != null &&
          getForm().getString(control.getBtnUpNlsid()).length() > 0)
      {
          upButtonTag.setTooltip(getForm().getString(control.getBtnUpNlsid()));
      }
      // Example: with the default folder this gives "images/button/btn_up.gif", and
      // "images/button/btn_up_off.gif" for the disabled state.
      upButtonTag.setSrc(getButtonImageSrc(BTN_UP_ENABLED_IMAGE));
      upButtonTag.setSrcdisabled(getButtonImageSrc(BTN_UP_DISABLED_IMAGE));      
      
      ButtonTag downButtonTag = new ButtonTag();
      downButtonTag.setName(control.getDownButtonControl().getName());
      // Must match the function name written by renderJavaScriptOnDown.
      downButtonTag.setOnclick(control.getName() + "_btnDown" + "_onClick");
      downButtonTag.setPageContext(pageContext);
      downButtonTag.setParent(this);
      downButtonTag.setSrc(getButtonImageSrc(BTN_DOWN_ENABLED_IMAGE));
      downButtonTag.setSrcdisabled(getButtonImageSrc(BTN_DOWN_DISABLED_IMAGE));
      if (AccessibilityService.isAllAccessibilitiesEnabled() &&
          getForm().getString(control.getBtnDownNlsid()) != null &&
          getForm().getString(control.getBtnDownNlsid()).length() > 0)
      {
          downButtonTag.setTooltip(getForm().getString(control.getBtnDownNlsid()));
      }

      writer.println("<table>");
      writer.println("<tr>");
      writer.println("<td>");
      spacerTag.doStartTag();
      spacerTag.doEndTag();
      writer.println("</td>");
      writer.println("</tr>");
      writer.println("<tr>");
      writer.println("<td>");
      upButtonTag.doStartTag();
      upButtonTag.doEndTag();
      writer.println("</td>");
      writer.println("</tr>");
      writer.println("<tr>");
      writer.println("<td>");
      downButtonTag.doStartTag();
      downButtonTag.doEndTag();
      writer.println("</td>");
      writer.println("</tr>");
      writer.println("</table>");
      
   }

   /**
    * Declares per-control globals prefixed with "g_" + control name, so several controls on one
    * page keep separate element names. It then writes the click handlers and the shared helpers.
    * The helpers do not depend on the control, so a second control writes them again under the
    * same names.
    */
   protected void renderJavaScript(JspWriter out, SortableListBox control)
      throws IOException
   {
      out.println("<script language='JavaScript1.2'>");
      out.println(
            "var g_" + control.getName() +
            "_selected_items_listbox = \"" +
            control.getItemsListBoxControl().getElementName() + "\";");
      out.println(
            "var g_" + control.getName() +
            "_selected_items_hidden  = \"" +
            control.getItemsHiddenControl().getElementName() + "\";");
      // The form element is found in the browser by evaluating "document." plus the top form's
      // element name; the handlers reach the list box and hidden field through its elements
      // collection.
      out.println(
            "var g_" + control.getName() +
            "_formElement = eval(\"document." +
            getForm().getTopForm().getElementName() + "\");");
      // g_isIE is fixed on the server from the request's client info; the generated helpers
      // instead test g_clientInfo.isBrowser(ClientInfo.MSIE) in the browser.
      boolean isIE = ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE);
      out.println("/* @deprecated Use ClientInfo JS Object for client side detection */");
      out.println("var g_isIE = " + isIE + ";");

      renderJavaScriptOnRemove(out, control);
      
      renderJavaScriptOnUp(out, control);

      renderJavaScriptOnDown(out, control);

      renderJavaScriptAddItemToOptions(out);

      renderJavaScriptRemoveItemFromOptions(out);

      renderJavaScriptGetIndexOfOption(out);

      renderjavascriptUpdatehiddenfield(out);

      renderjavascriptMoveItemInOptionList(out);
      
      renderJavaScriptSelectItemInOption(out);

      out.println("</script>");
   }

   /**
    * Writes the handler that moves the selected option one place up and then re-encodes the hidden
    * field.
    */
   private void renderJavaScriptOnUp(
         JspWriter writer, SortableListBox control)
      throws IOException
   {
      writer.println(
         "function " + control.getName() + "_btnUp" +
         "_" + "onClick" + "()");
      writer.println("{");

      writer.println(
                  "   var index = " + 
                  "g_" + control.getName() +
                  "_formElement.elements[g_" + control.getName() + "_selected_items_listbox].selectedIndex;");

      writer.println(
                  "   var selectedOptions = " + 
                  "g_" + control.getName() +
                  "_formElement.elements[g_" + control.getName() + "_selected_items_listbox].options;");

      writer.println(
                  "   var selectedHidden = " + 
                  "g_" + control.getName() +
                  "_formElement.elements[g_" + control.getName() + "_selected_items_hidden];");

      // selectedIndex is -1 when nothing is selected and 0 for the first option; in both cases
      // nothing moves. With several selected, only the first selected option moves.
      writer.println(
            "   if (index > 0)");
      
      writer.println(
            "   {");
      
      writer.println(
            "      moveItemInOptionList(index, index - 1, selectedOptions);");

      writer.println(
            "      updateHiddenField(selectedHidden, selectedOptions);");

      writer.println(
            "   }");

      writer.println("}");
   }

   /**
    * Writes a helper that selects the option at a given index, clamped to the last option. A
    * negative index or an empty list selects nothing; example: index 5 on 3 options selects index
    * 2.
    */
   private void renderJavaScriptSelectItemInOption(JspWriter writer)
   throws IOException
{
   writer.println("function selectItemInOption(selectedIndex, option)");
   writer.println("{");
   writer.println("   if (selectedIndex >= 0 && option.length > 0)");
   writer.println("   {");
   writer.println("      if (selectedIndex >= option.length)");
   writer.println("      {");
   writer.println("         selectedIndex = option.length - 1;");
   writer.println("      }");
   writer.println("      option[selectedIndex].selected = true;");
   writer.println("   }");
   writer.println("}");

}

   /**
    * Writes the handler that moves the first selected option one place down and re-encodes the
    * hidden field.
    */
   private void renderJavaScriptOnDown(
         JspWriter writer, SortableListBox control)
      throws IOException
   {
      writer.println(
         "function " + control.getName() + "_btnDown" +
         "_" + "onClick" + "()");
      writer.println("{");

      writer.println(
                  "   var index = " + 
                  "g_" + control.getName() +
                  "_formElement.elements[g_" + control.getName() + "_selected_items_listbox].selectedIndex;");
      
      writer.println(
                  "   var selectedOptions = " + 
                  "g_" + control.getName() +
                  "_formElement.elements[g_" + control.getName() + "_selected_items_listbox].options;");

      writer.println(
                  "   var selectedHidden = " + 
                  "g_" + control.getName() +
                  "_formElement.elements[g_" + control.getName() + "_selected_items_hidden];");

      // Example: with 4 options, index 3 (the last) or -1 (no selection) does nothing, while index
      // 1 moves to 2.
      writer.println(
            "   if (index >= 0 && index < selectedOptions.length - 1)");
      
      writer.println(
            "   {");
      
      writer.println(
            "      moveItemInOptionList(index, index + 1, selectedOptions);");

      writer.println(
            "      updateHiddenField(selectedHidden, selectedOptions);");

      writer.println(
            "   }");

      writer.println("}");
   }

   /**
    * Writes two functions under one name; in JavaScript the later declaration replaces the earlier
    * one.
    */
   private void renderJavaScriptAddItemToOptions(JspWriter writer)
      throws IOException
   {
      writer.println(
            "function addItemToOptions(option, attrOptions)");
      writer.println("{");
      // Because of that replacement, a two-argument call runs the three-argument body with nIndex
      // undefined. undefined >= 0 is false, so the item is appended.
      writer.println("   addItemToOptions(option, attrOptions, -1);");
      writer.println("}");

      writer.println(
            "function addItemToOptions(option, attrOptions, nIndex)");
      writer.println("{");

      // The new option starts selected only when the list was empty before the insert.
      writer.println("   var bSelected = (attrOptions.length <= 0);");
      writer.println("   var strItem = option.value");
      writer.println("   var strLabel = option.text");
      
      // The MSIE branch inserts a DOM OPTION element through options.add, at nIndex or at the end.
      writer.println(
            "   if (g_clientInfo.isBrowser(ClientInfo.MSIE))");
      
      writer.println(
         "   {");
      
      writer.println(
            "      var newElem = document.createElement(\"OPTION\");");
      
      writer.println("      newElem.text = strLabel;");
      writer.println("      newElem.value = strItem;");
      writer.println("      newElem.selected = bSelected;");      

      writer.println("      if (nIndex >= 0)");
      writer.println("      {");
      writer.println("         attrOptions.add(newElem, nIndex);");
      writer.println("      }");
      writer.println("      else");
      writer.println("      {");
      writer.println("         attrOptions.add(newElem);");
      writer.println("      }");

      writer.println(
            "   }");
      writer.println(
            "   else //for Netscape");
      writer.println(
            "   {");

      writer.println("      if (nIndex >= 0)");
      writer.println("      {");
      // The other branch shifts options from the end down to nIndex one slot up, copying each as a
      // new Option built with selected false. Any selection in that range is therefore dropped.
      // Example: inserting at 1 into [A,B,C] gives [A,new,B,C].
      writer.println("         for (var i = attrOptions.length - 1; i >= nIndex; i--)");
      writer.println("         {");
      writer.println("            attrOptions[i+1] = new Option(attrOptions[i].text, attrOptions[i].value, false, false);");
      writer.println("         }");
      writer.println("         attrOptions[nIndex] = new Option(strLabel, strItem, false, bSelected);");
      writer.println("      }");
      writer.println("      else");
      writer.println("      {");
      // Assigning past the last index appends the option.
      writer.println("         attrOptions[attrOptions.length] = new Option(strLabel, strItem, false, bSelected);");
      writer.println("      }");


      writer.println("   }");
      writer.println("}");
   }

   /**
    * Writes a helper that removes the first option whose value equals the given option's value,
    * which is not necessarily the option object passed in when values repeat.
    */
   private void renderJavaScriptRemoveItemFromOptions(JspWriter writer)
   throws IOException
{
   writer.println("function removeItemFromOptions(option, attrOptions)");
   writer.println("{");
   writer.println("   var nIndex = getIndexOfOption(option.value, attrOptions);");
   
   writer.println("   if (g_clientInfo.isBrowser(ClientInfo.MSIE))");
   writer.println("   {");
   writer.println("      attrOptions.remove(nIndex);");
   writer.println("   }");
   writer.println("   else //for Netscape");
   writer.println("   {");
   // Assigning null to an options entry removes that option and shifts later ones down.
   writer.println("      attrOptions[nIndex] = null;");
   writer.println("   }");
   writer.println("}");
}

/**
 * Writes a linear search that returns the index of the first option with the given value, or -1
 * when none matches.
 */
private void renderJavaScriptGetIndexOfOption(JspWriter writer)
   throws IOException
   {
      writer.println("function getIndexOfOption(strItem, attrOptions)");
      writer.println("{");
      writer.println("   var nResult = -1;");
      writer.println("   for (var i=0; i<attrOptions.length; i++)");
      writer.println("   {");
      writer.println("      if (attrOptions[i].value == strItem)");
      writer.println("      {");
      writer.println("         nResult = i;");
      writer.println("         break;");
      writer.println("      }");
      writer.println("   }");
      writer.println("   return nResult;");
      writer.println("}");
   }

/**
 * Writes the encoder for the submitted value: option values joined by "E*E*", with "V*V*" and the
 * text added when text differs from value. Example: (a,"Apple") then (b,"b") gives
 * "aV*V*AppleE*E*b".
 */
private void renderjavascriptUpdatehiddenfield (JspWriter writer)
      throws IOException
   {
      writer.println("function updateHiddenField(hidden, optionList)");
      writer.println("{");
      writer.println("   hidden.value = \"\";");
      writer.println("   if (optionList.length > 0)");
      writer.println("   {");
      writer.println("      for (var i = 0; i < optionList.length; i++)");
      writer.println("      {");
      writer.println("         if (i > 0)");
      writer.println("         {");
      writer.println("            hidden.value += \"E*E*\";");       
      writer.println("         }");
      writer.println("         hidden.value += optionList[i].value;");
      writer.println("         if (optionList[i].value != optionList[i].text)");
      writer.println("         {");
      writer.println("            hidden.value += \"V*V*\" + optionList[i].text;");
      writer.println("         }");
      writer.println("      }");
      writer.println("   }");
      writer.println("   else");
      writer.println("   {");
      // An empty list is sent as the marker "#empty" rather than an empty string.
      writer.println("      hidden.value = \"#empty\";");
      writer.println("   }");
      writer.println("}");
}

   /**
    * Writes a helper that moves one option from fromIndex to toIndex and shifts the options
    * between them by one; equal indexes do nothing.
    */
   private void renderjavascriptMoveItemInOptionList (JspWriter writer)
         throws IOException
   {
         writer.println("function moveItemInOptionList(fromIndex, toIndex, options)");
         writer.println("{");
         writer.println("   if (fromIndex != toIndex)");
         writer.println("   {");
         // The MSIE branch takes the option out with remove and puts it back with add at the
         // target index.
         writer.println("      if (g_clientInfo.isBrowser(ClientInfo.MSIE))");
         writer.println("      {");
         writer.println("         var option = options[fromIndex];");
         writer.println("         options.remove(fromIndex);");
         writer.println("         options.add(option, toIndex);");
         writer.println("      }");
         writer.println("      else // Netscape");
         writer.println("      {");
         writer.println("         var nLength = options.length;");
         writer.println("         var arrOptions = new Array(nLength);");
         writer.println("         for (var i=0; i < nLength; i++)");
         writer.println("         {");
         // The other branch empties the list into an array by always taking options[0] and nulling
         // it, since each removal shifts the rest down.
         writer.println("            arrOptions[i] = options[0];");
         writer.println("            options[0] = null;");
         writer.println("         }");
         writer.println("         var option = arrOptions[fromIndex];");
         // Example: [A,B,C] moving 2 to 1: option is C, the loop copies B into slot 2, and C goes
         // into slot 1, giving [A,C,B]. The array is then written back in order.
         writer.println("         if (toIndex < fromIndex)");
         writer.println("         {");
         writer.println("            for (var i = fromIndex; i > toIndex; i--)");
         writer.println("            {");
         writer.println("               arrOptions[i] = arrOptions[i-1];");
         writer.println("            }");
         writer.println("         }");
         writer.println("         else");
         writer.println("         {");
         writer.println("            for (var i = fromIndex; i < toIndex; i++)");
         writer.println("            {");
         writer.println("               arrOptions[i] = arrOptions[i+1];");
         writer.println("            }");
         writer.println("         }");
         writer.println("         arrOptions[toIndex] = option;");
         writer.println("         for (var i=0; i < nLength; i++)");
         writer.println("         {");
         writer.println("            options[i] = arrOptions[i];");
         writer.println("         }");
         writer.println("      }");
         writer.println("   }");
         writer.println("}");
   }



   /**
    * Joins the folder and file name with exactly one slash. Example: "img" or "img/" with
    * "btn_down.gif" both give "img/btn_down.gif".
    */
   private String getButtonImageSrc(String strImageFileName)
   {
      StringBuffer src = new StringBuffer(128);
      // A null or empty folder leaves only the file name, which the browser resolves against the
      // page.
      if(m_strButtonImageFolder != null && m_strButtonImageFolder.length() > 0)
      {
         src.append(m_strButtonImageFolder);
         if(!m_strButtonImageFolder.endsWith("/"))
            src.append("/");
      }
      src.append(strImageFileName);
      return src.toString();
   }

   /**
    * Unlike the up and down buttons, the remove button takes its label and CSS class from the
    * control's remove sub-control and is given no image sources.
    */
   protected void renderRemoveButtons(JspWriter writer,
         SortableListBox control) throws IOException,
         JspTagException
   {      
      ButtonTag removeButtonTag = new ButtonTag();
      removeButtonTag.setName(control.getRemoveButtonControl().getName());
      removeButtonTag.setOnclick(control.getName() + "_btnRemove" + "_onClick");
      removeButtonTag.setPageContext(pageContext);
      removeButtonTag.setParent(this);
      removeButtonTag.setLabel(control.getRemoveButtonControl().getLabel());
      removeButtonTag.setCssclass(control.getRemoveButtonControl().getCssClass());
      
      // Here only the nlsid is checked for null or empty before lookup, so the tooltip is set from
      // whatever getString returns for that key.
      if (AccessibilityService.isAllAccessibilitiesEnabled() &&
          control.getBtnRemoveNlsid() != null && control.getBtnRemoveNlsid().length() > 0)
      {
          removeButtonTag.setTooltip(getForm().getString(control.getBtnRemoveNlsid()));
      }
      
      writer.println("<table>");
      writer.println("<tr>");
      writer.println("<td>");
      removeButtonTag.doStartTag();
      removeButtonTag.doEndTag();
      writer.println("</td>");
      writer.println("</tr>");
      writer.println("</table>");

   }

   /**
    * Writes the handler that deletes every selected option, re-encoding the hidden field after
    * each one.
    */
   private void renderJavaScriptOnRemove(
   JspWriter writer, SortableListBox control)
throws IOException
{
writer.println(
"function " + control.getName() + "_btnRemove" +
"_" + "onClick" + "()");
writer.println("{");

writer.println(
         "   var selectedOptions = " + 
         "g_" + control.getName() +
         "_formElement.elements[g_" + control.getName() + "_selected_items_listbox].options;");

writer.println(
         "   var selectedHidden = " + 
         "g_" + control.getName() +
         "_formElement.elements[g_" + control.getName() + "_selected_items_hidden];");

writer.println(
      "   var nIndex = -1;");
   
// Each removal changes selectedIndex, so the loop reads it again until no selected option remains,
// that is, until it is -1.
writer.println(
"   while (selectedOptions.selectedIndex >= 0)");
writer.println(
"   {");

writer.println(
"      nIndex = selectedOptions.selectedIndex;");
   
writer.println(
      "      var option = selectedOptions[selectedOptions.selectedIndex];");
      
writer.println(
   "      removeItemFromOptions(option, selectedOptions);");
   
writer.println(
"      updateHiddenField(selectedHidden, selectedOptions);");

writer.println(
"   }");

// Selects the option now at the last removed position, clamped by selectItemInOption. Example:
// removing the last of 3 options leaves 2, and index 2 is clamped to 1. With nothing removed,
// nIndex stays -1 and nothing is selected.
writer.println("   selectItemInOption(nIndex, selectedOptions);");

writer.println("}");

}

}
