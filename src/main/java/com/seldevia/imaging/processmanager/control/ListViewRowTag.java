package com.seldevia.imaging.processmanager.control;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

/**
 * This is a class that implement taglib for ListViewRow.
 * ListViewRow is a element of ListView
 * <p>
 * Tag Attribute list:
 * <ul>
 * <li>id - id of the row
 * <li>selected - true or false
 * </ul>
 * <p>
 */
public class ListViewRowTag extends ControlTag {
   private String m_strId = null;
   private String m_strSelected = null;

   /**
    * Empty constructor.
    */
   public ListViewRowTag() {
      super();
   }

   /**
    * Release all resources
    */
   public void release() {
      super.release();

      m_strId = null;
      m_strSelected = null;
   }

   /**
    * Get ListViewRow class
    *
    * @return ListViewRow.class
    */
   protected Class getControlClass() {
      return ListViewRow.class;
   }

   /**
    * Set id property of taglib
    *
    * @param id -
    *           id of the row
    */
   public void setId(String id) {
      m_strId = id;
   }

   public void setSelected(String value) {
      m_strSelected = value;
   }

   protected void setControlProperties(Control control) {
      super.setControlProperties(control);

      ListViewRow row = (ListViewRow) control;

      // A null id is skipped so the row keeps its earlier id; the id is later written into the tr
      // element and the hidden data field.
      if (m_strId != null)
         row.setId(m_strId);

      // Only "true" in any letter case selects the row; any other non-null text clears the
      // selection, and an omitted attribute leaves it as it was.
      if (m_strSelected != null) {
         if ("true".equalsIgnoreCase(m_strSelected))
            row.setSelected(true);
         else
            row.setSelected(false);
      }
   }

   protected void renderEnd(JspWriter jspwriter) throws IOException {
      ListViewRow item = (ListViewRow) getControl();

      // A hidden row is never added to the list view, so it is absent from both the rendered table
      // and the hidden id list.
      if (item.isVisible()) {
         Tag tagParent = getParent();
         // Looking for the enclosing listview tag up the hierarchy
         while (tagParent != null && !(tagParent instanceof ListViewTag))
            tagParent = tagParent.getParent();

         // With no enclosing ListViewTag the row has nowhere to go, so rendering stops with this
         // exception.
         if (tagParent == null)
            throw new IllegalStateException("LIstViewItem tag must be enclosed inside appropriate listview tag!");

         // get listview and add item to list
         ListView view = (ListView) ((ControlTag) tagParent).getControl();
         if (view != null)
            view.addRow(item);
      }
   }
}
