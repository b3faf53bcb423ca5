package com.seldevia.imaging.processmanager.control;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

/**
 * This is a class that implement taglib for ListView cell. It is normally
 * used inside <listview:listviewrow> tag
 * <p>
 * Tag Attribute list:
 * <ul>
 * <li>value - a value as a cell in List View</li>
 * </ul>
 * </P>
 */
public class ListViewCellTag extends ControlTag {
   private String m_strValue = null;

   /**
    * Empty constructor.
    */
   public ListViewCellTag() {
      super();
   }

   /**
    * Release all resources
    */
   public void release() {
      // Only the value is cleared here; super.release() is not called, unlike in the row and list
      // tags.
      m_strValue = null;
   }

   protected Class getControlClass() {
      return ListViewCell.class;
   }

   /**
    * Set value property of taglib
    * 
    * @param value -
    *           a value as a cell in List View
    */
   public void setValue(String value) {
      m_strValue = value;
   }

   protected void setControlProperties(Control control) {
      super.setControlProperties(control);

      ListViewCell item = (ListViewCell) control;

      // Only a non-null attribute is copied, so an omitted value attribute leaves whatever value
      // the control already holds.
      if (m_strValue != null) {
         item.setValue(m_strValue);
      }
   }

   protected void renderEnd(JspWriter jspwriter) throws IOException, JspTagException {
      ListViewCell item = (ListViewCell) getControl();

      // A hidden cell is never added to any row, so it renders no td and shifts later cells one
      // column left.
      if (item.isVisible()) {
         Tag tagParent = getParent();
         // Looking for the enclosing listview row tag up the hierarchy
         while (tagParent != null && !(tagParent instanceof ListViewRowTag))
            tagParent = tagParent.getParent();

         // Reaching the top of the tag tree without a ListViewRowTag means the cell was used
         // outside any list view row, and rendering stops with this exception.
         if (tagParent == null)
            throw new IllegalStateException("LIstViewItem tag must be enclosed inside appropriate listview tag!");

         // get listview row and add item to list
         ListViewRow row = (ListViewRow) ((ControlTag) tagParent).getControl();
         if (row != null)
            row.addCell(item);
      }
   }
}
