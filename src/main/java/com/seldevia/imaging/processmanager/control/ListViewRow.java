package com.seldevia.imaging.processmanager.control;

import com.seldevia.web.form.Control;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a row of cells in a ListView control.
 **/
public class ListViewRow extends Control {

   private String m_strId = null;
   private boolean m_bSelected = false;
   /**
    * Cells are kept in the order addCell is called, which is the order they render left to right.
    */
   List m_items = new ArrayList();

   public ListViewRow() {
      super();
   }

   /**
    * Should set the client-side id of the control (mandatory if this is a
    * reference control).
    */
   public void setId(String id) {
      m_strId = id;
   }

   public String getId() {
      return m_strId;
   }

   /**
    * Set whether the row is selected
    *
    * @param bValue -
    *           true if the row is selected
    */
   public void setSelected(Boolean bValue) {
      // The Boolean is unboxed here, so passing null throws a NullPointerException.
      m_bSelected = bValue;
   }

   /**
    * Get whether the row is selected
    *
    * @return true if the row is selected
    */
   public boolean getSelected() {
      return m_bSelected;
   }

   /**
    * The live list is returned, so changes made by the caller change the row itself.
    */
   public List getCells() {
      return m_items;
   }

   /**
    * A null list is replaced by an empty one, so getCells, addCell and clearCells never meet a
    * null list.
    */
   public void setCells(List items) {
      m_items = items;
      if (m_items == null)
         m_items = new ArrayList();
   }

   public void addCell(ListViewCell item) {
      m_items.add(item);
   }

   /**
    * Clear all items
    */
   public void clearCells() {
      m_items.clear();
   }
}
