package com.seldevia.web.form.control.sortablelistbox;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Image;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;

import java.util.ArrayList;
import java.util.List;

/**
 * The SortableListBox component is to be used in environments where the user should
 * be presented with a list of <B>ordered</B> elements that can be selected, removed,
 * and reordered.
 * </P>
 * The component is designed as a composite control, containing three buttons, a label,
 * a listbox, an image, and a hidden control.</P>
 * <H3>Server and client callbacks:</H3>
 * The component respectively posts and fetch the list of items to and from the 
 * hidden control at the server and client callbacks.
 *
 */
public class SortableListBox extends Control
{
   public static final String EVENT_ONCLICK = "onClick";
   public static final String PROPERTY_SORTABLELISTBOX = "slb";

   private List m_lstItems = new ArrayList();
   private String m_strWidth = "200";

   protected static final String BTN_UP = "_btnUp";
   protected static final String BTN_DOWN = "_btnDown";
   protected static final String BTN_REMOVE = "_btnRemove";
   private static final String SPACER = "_spacer";
   private static final String LBL_ITEMS = "_lblSelectedItems";
   private static final String LST_ITEMS = "_lstSelectedItems";
   private static final String HDN_ITEMS = "_hdnSelectedItems";
   
   private static NlsResourceBundle m_resourceBundle = new NlsResourceBundle("com.seldevia.web.form.control.sortablelistbox.SortableListBoxNlsProp");
   private static final String MSG_UP = "MSG_UP";
   private static final String MSG_DOWN = "MSG_DOWN";
   private static final String MSG_REMOVE = "MSG_REMOVE";
  
   private String m_btnRemoveNlsid = null;
   private String m_btnUpNlsid = null;
   private String m_btnDownNlsid = null;
   

   /**
    * Sets the listbox values.
    * 
    * @param list the list of items, a List of String[] objects of the format:
    * String[] elem = { VALUE, LABEL }
    */
   public void setItems (List list)
   {
     // The given list becomes the backing list itself and is not copied, so later changes by the
     // caller show up in getItems().
     populateItems(list);
   }

   /**
    * Gets the listbox values.
    * 
    * @return lstItems the list of items, a List of String[] objects of the format:
    * String[] elem = { VALUE, LABEL }
    */
   public List getItems()
   {
      // A non-empty hidden value means the client posted a newer list that has not yet been
      // decoded into m_lstItems.
      String strItems = getItemsHiddenControl().getValue();
      // Persist the new items in the UI if necessary
      if (strItems != null && strItems.length() > 0)
      {
        // Decoding clears the hidden field, so the next call returns the cached list without
        // decoding it again.
        updateItems(null);
      }
      return m_lstItems;
   }

   /**
    * Get the NLS id of message to be displayed as Tooltip for Down button.   
    */
   public String getBtnDownNlsid()
   {
      return m_btnDownNlsid;
   }
   
   /**
    * Set the NLS id of message to be displayed as Tooltip for Down button.
    * 
    * @param strNlsid  The NLS id of message to be displayed as Tooltip.
    */
   public void setBtnDownNlsid(String strNlsid)
   {
         m_btnDownNlsid = strNlsid;
   }

   /**
    * Get the NLS id of message to be displayed as Tooltip for Up button.   
    */
   public String getBtnUpNlsid()
   {
      return m_btnUpNlsid;
   }
   
   /**
    * Set the NLS id of message to be displayed as Tooltip for Remove button.
    * 
    * @param strNlsid  The NLS id of message to be displayed as Tooltip.
    */
   public void setBtnRemoveNlsid(String strNlsid)
   {
         m_btnRemoveNlsid = strNlsid;
   }

   /**
    * Get the NLS id of message to be displayed as Tooltip for Remove button.   
    */
   public String getBtnRemoveNlsid()
   {
      return m_btnRemoveNlsid;
   }
   
   /**
    * Set the NLS id of message to be displayed as Tooltip for Up button.
    * 
    * @param strNlsid  The NLS id of message to be displayed as Tooltip.
    */
   public void setBtnUpNlsid(String strNlsid)
   {
         m_btnUpNlsid = strNlsid;
   }
   
   /**
    * Sets the label text for the listbox items.
    */
   public void setItemsLabel(String strLabelText)
   {
      getItemsLabelControl().setLabel(strLabelText);
   }
   
   /**
    * Gets the label text for the listbox items.
    */
   public String getItemsLabel()
   {
      return getItemsLabelControl().getLabel();
   }
   
   /**
    * Sets the size of this listbox to the number of items to present to the user without
    * scrolling.
    * 
    * @param strSize Defines the size in "number of items" where listbox height should be
    * set to this number of minimum items.  If listbox renders less than the
    * number of items in the list, if appropriate a scrollbar is added.
    */
   public void setSize(String strSize)
   {
      getItemsListBoxControl().setSize(strSize);
   }
   
   /**
    * Gets the size of this listbox, in number of items visible without scrolling.
    * @return strSize Returns the number of items visible without scrolling.
    */
   public String getSize()
   {
      return getItemsListBoxControl().getSize();
   }

   /**
    * Sets the multiselect flag for the listbox control, indicating whether multiple items
    * can be selected at once or not.
    * @param bMultiSelect True if multiple items can be selected, false if single only.
    */
   public void setMultiSelect(boolean bMultiSelect)
   {
      getItemsListBoxControl().setMultiSelect(bMultiSelect);
   }
   
   /**
    * Gets the multiselect flag for the listbox control, indicating whether multiple items
    * can be selected at once or not. 
    * @return bMultiSelect True if multi-selection is permitted, false if single only.
    */
   public boolean getMultiSelect()
   {
      // Both operands make the same call, so the result equals the listbox's own multiselect flag.
      return getItemsListBoxControl().getMultiSelect()
               && getItemsListBoxControl().getMultiSelect();
   }

   /**
    * Sets the folder of images to get the up and down button images from.
    * 
    * @param buttonImagefolder The path where button images are stored.
    */
   public void setButtonImagefolder(String buttonImagefolder)
   {
      getUpButtonControl().setImagefolder(buttonImagefolder);
      getDownButtonControl().setImagefolder(buttonImagefolder);
   }
   
   /**
    * Gets the folder of images used for the button images.
    * @return buttonImagefolder The button imagefolder path.
    */
   public String getButtonImagefolder()
   {
      // Only the up button is read; this holds because the setter writes the same folder to both
      // up and down buttons.
      return getUpButtonControl().getImagefolder();
   }
   
   /**
    * Sets the width of the control buttons.
    * 
    * @param width The new width of the buttons.
    */
   public void setButtonWidth(String width)
   {
      getUpButtonControl().setWidth(width);
      getDownButtonControl().setWidth(width);
   }

   /**
    * Gets the width of the control buttons.
    * 
    * @return width Returns the width of the buttons.
    */
   public String getButtonWidth()
   {
      // Only the up button is read; this holds because setButtonWidth always writes the same width
      // to both buttons.
      return getUpButtonControl().getWidth();
   }

   /**
    * Sets the height of the control buttons.
    * 
    * @param height The new height of the buttons.
    */
   public void setButtonHeight(String height)
   {
      getUpButtonControl().setHeight(height);
      getDownButtonControl().setHeight(height);
   }

   /**
    * Gets the height of the control buttons.
    * 
    * @return height Returns the height of the buttons.
    */
   public String getButtonHeight()
   {
      return getUpButtonControl().getHeight();
   }
   
   /**
    * Sets the css class for the buttons.
    * 
    * @param css The new css class for the buttons.
    */
   public void setButtonCssClass(String css)
   {
      getUpButtonControl().setCssClass(css);
      getDownButtonControl().setCssClass(css);
   }

   /**
    * Gets the css class for the buttons.
    * 
    * @return css Returns the css class for the buttons.
    */
   public String getButtonCssClass()
   {
      return getUpButtonControl().getCssClass();
   }

   /**
    * Sets the css style for the buttons.
    * 
    * @param style The new css style for the buttons.
    */
   public void setButtonCssStyle(String style)
   {
      getUpButtonControl().setCssStyle(style);
      getDownButtonControl().setCssStyle(style);
   }

   /**
    * Gets the css style for the buttons.
    * 
    * @return buttonCssStyle Returns the css style for the buttons.
    */
   public String getButtonCssStyle()
   {
      // Only the up button is read; the setter applies the same style to both buttons, but the
      // remove button is left untouched.
      return getUpButtonControl().getCssStyle();
   }

   /**
    * Sets the css class for the listbox.
    * 
    * @param css The new css class for the listbox.
    */
   public void setListBoxCssClass(String css)
   {
      getItemsListBoxControl().setCssClass(css);
   }

   /**
    * Gets the css class for the listbox.
    * 
    * @return css Returns the css class for the listbox.
    */
   public String getListBoxCssClass()
   {
      return getItemsListBoxControl().getCssClass();
   }

   /**
    * Sets the css style for the listbox.
    * 
    * @param style The new css style for the listbox.
    */
   public void setListBoxCssStyle(String style)
   {
      getItemsListBoxControl().setCssStyle(style);
   }

   /**
    * Gets the css style for the listbox.
    * 
    * @return Returns the css style for the listbox.
    */
   public String getListBoxCssStyle()
   {
      return getItemsListBoxControl().getCssStyle();
   }

   /**
    * Sets the disabled css class to be applied to the buttons if disabled.
    * 
    * @param disabledcss The new disabledcss for the buttons.
    */
   public void setDisabledClass (String disabledcss)
   {
      getUpButtonControl().setDisabledclass(disabledcss);
      getDownButtonControl().setDisabledclass(disabledcss);
   }
   
   /** 
    * Gets the disabled css class for the buttons.
    * 
    * @return disabledcss Returns the disabledcss for the buttons.
    */
   public String getDisabledClass ()
   {
        // Only the up button is read; setDisabledClass writes the same class to both the up and
        // down buttons.
        return getUpButtonControl().getDisabledclass();
   }

   /**
    * Sets the disabled css style to be applied to the buttons if disabled.
    * 
    * @param disabledcss The new disabledcss for the buttons.
    */
   public void setDisabledStyle (String disabledcss)
   {
      getUpButtonControl().setDisabledstyle(disabledcss);
      getDownButtonControl().setDisabledstyle(disabledcss);
   }
   
   /** 
    * Gets the disabled css style for the buttons.
    * 
    * @return disabledcss Returns the disabledcss for the buttons.
    */
   public String getDisabledStyle ()
   {
        return getUpButtonControl().getDisabledstyle();
   }

   /**
    * Sets the width of the listbox control.
    * 
    * @param strWidth A valid width setting in any valid size for HTML.
    */
   public void setListBoxWidth(String strWidth)
   {
      // The width is cached here as well as on the listbox, so a listbox created later by
      // getItemsListBoxControl gets it too.
      m_strWidth = strWidth;
      getItemsListBoxControl().setWidth(strWidth);
   }
   
   /**
    * Gets the width setting of the listbox control.
    * 
    * @return A string containing a valid html width as set for the control, in any
    * valid HTML format.
    */
   public String getListBoxWidth()
   {
      return m_strWidth;
   }

   /**
    * Sets whether user can order the list items by moving them up and down.
    * @param bEnabled true if user should be allowed to order items, false otherwise.
    */
   public void setOrderingEnabled(boolean bEnabled)
   {
      // Only visibility is changed here, but isOrderingEnabled also checks the enabled flag, so a
      // disabled button reads as not orderable.
      getUpButtonControl().setVisible(bEnabled);
      getDownButtonControl().setVisible(bEnabled);
   }
   
   /**
    * Gets whether user can order the list items by moving them up and down.
    * @return true if user can order items, false otherwise. 
    */
   public boolean isOrderingEnabled()
   {
      // Ordering counts as enabled when either button is both visible and enabled, not only when
      // both are.
      boolean bOrdenable = false;
      if (getUpButtonControl().isVisible() && getUpButtonControl().isEnabled())
         bOrdenable = true;
      if (getDownButtonControl().isVisible() && getDownButtonControl().isEnabled())
         bOrdenable = true;
      return bOrdenable;
   }

   /**
    * Gets the up control button adding a default one if it is not present yet.
    * 
    * @return btnUp Button instance for the up control button.
    */
   public Button getUpButtonControl()
   {
      // The control is looked up first without a class, so the defaults below are applied only
      // when the button is first created.
      Button btnUp = (Button) getForm().getControl( getName() + BTN_UP );
      if ( btnUp == null )
      {
         btnUp = (Button) getForm().getControl(getName() + BTN_UP , Button.class);
         // The label and tooltip are resolved with the locale current at creation time and are not
         // refreshed later.
         btnUp.setLabel(m_resourceBundle.getString(MSG_UP, LocaleService.getLocale()));
         // The button acts in the browser only, which reorders the list and writes the result to
         // the hidden field.
         btnUp.setRunAtClient(true);
         btnUp.setToolTip( m_resourceBundle.getString(MSG_UP, LocaleService.getLocale()));
      }
      return btnUp;
   }
   

   /**
    * Gets the down control button adding a default one if it is not present yet.
    * 
    * @return btnDown Button instance for the down control button.
    */
   public Button getDownButtonControl()
   {
      Button btnDown = (Button) getForm().getControl( getName() + BTN_DOWN );
      if ( btnDown == null )
      {
         btnDown = (Button) getForm().getControl(getName() + BTN_DOWN , Button.class);
         btnDown.setLabel(m_resourceBundle.getString(MSG_DOWN, LocaleService.getLocale()));
         btnDown.setRunAtClient(true);
         btnDown.setToolTip( m_resourceBundle.getString(MSG_DOWN, LocaleService.getLocale()));
      }
      return btnDown;
   }
   
   
   /**
    * Gets the spacer control used (if present) in-between the buttons.
    * @return spacer Image object used as a spacer in-between the buttons.
    */
   public Image getSpacerControl()
   {
      Image spacer = (Image) getForm().getControl( getName() + SPACER );
      if ( spacer == null )
      {
         spacer = (Image) getForm().getControl(getName() + SPACER , Image.class);
         // The spacer is a 1x30 image with empty alt text, so it only adds space between the
         // buttons.
         spacer.setSrc( "images/space.gif" );
         spacer.setWidth("1");
         spacer.setHeight("30");
         spacer.setAlttext("");
      }
      return spacer;
   }
   
   /**
    * Gets the label control, adding it to the control's form if it does not already exist.
    * @return lblItems The label control for the listbox.
    */
   public Label getItemsLabelControl()
   {
      // This call creates the label on first access, so every getter or setter that uses it also
      // adds it to the form.
      Label lblItems = (Label) getForm().getControl( getName() + LBL_ITEMS, Label.class );
      return lblItems;
   }

   /**
    * Gets the listbox control, adding it to the control's form if it does not already exist.
    * @return lstItems The listbox control holding the items.
    */
   public ListBox getItemsListBoxControl()
   {
      ListBox lstItems = (ListBox) getForm().getControl( getName() + LST_ITEMS );
      if ( lstItems == null )
      {
         lstItems = (ListBox) getForm().getControl(getName() + LST_ITEMS , ListBox.class);
         // The cached width is applied only on creation; changing the width later relies on
         // setListBoxWidth setting it directly.
         lstItems.setWidth(this.getListBoxWidth());
      }
      // The tooltip is copied from the composite on every call, so it keeps up with later
      // setToolTip calls on this control.
      lstItems.setToolTip(getToolTip());
      return lstItems;
   }
   
   /**
    * Gets the hidden field control.
    */
   public Hidden getItemsHiddenControl()
   {
      // This call creates the hidden field on first access; the hidden field is the only channel
      // the client list comes back through.
      Hidden hdnItems = (Hidden) getForm().getControl( getName() + HDN_ITEMS, Hidden.class );
      return hdnItems;
   }
   
   /**
    * Gets the removebutton control adding a default one if it is not present yet.
    * 
    * @return btnRemove Button instance for the remove control button.
    */
   public Button getRemoveButtonControl()
   {
      Button btnRemove = (Button) getForm().getControl( getName() + BTN_REMOVE );
      if ( btnRemove == null )
      {
         btnRemove = (Button) getForm().getControl(getName() + BTN_REMOVE , Button.class);
         btnRemove.setLabel(m_resourceBundle.getString(MSG_REMOVE, LocaleService.getLocale()));
         btnRemove.setRunAtClient(true);
         btnRemove.setToolTip( m_resourceBundle.getString(MSG_REMOVE, LocaleService.getLocale()));
         // Unlike the up and down buttons, the remove button takes the composite's CSS class when
         // it is created.
         btnRemove.setCssClass(getCssClass());
      }
      return btnRemove;
   }

   /**
    * Updates the control state from the form's request object.
    */
   @Override
   public void updateStateFromRequest()
   {
      // The hidden child is updated explicitly next, because the item list must be decoded from
      // its posted value.
      super.updateStateFromRequest();

      // First retrieve the hidden field which stores the item list 
      Hidden hiddenField = getItemsHiddenControl();
      // The hidden value has to be read before populateItems, which decodes it and then clears it.
      hiddenField.updateStateFromRequest();

      // Finally set with the current state of the hidden field.
      populateItems();
   }
  
   /**
    * Utility method for converting an array of item objects into an array
    * of value objects.
    *  
    * @param lstItems Element array of items presumably fetched from the SortableListBox.
    * @return list Array of value objects.
    */
   public static List getValueArray(List lstItems)
   {
      // A null argument throws here; each element is mapped to its value, and non-array elements
      // become null.
      List lstValues = new ArrayList(lstItems.size());
      for (Object objItem : lstItems)
         lstValues.add( SortableListBoxUtil.getValueFromElement( objItem ) );

      return lstValues;
   }
   
   /**
    * Utility method for converting an array of item objects into an array
    * of item label objects.
    *  
    * @param lstItems Element array of items presumably fetched from the SortableListBox.
    * @return array Array of label objects.
    */
   public static List getLabelArray(List lstItems)
   {
      List lstLabels = new ArrayList(lstItems.size());
      for (Object objItem : lstItems)
         lstLabels.add( SortableListBoxUtil.getLabelFromElement( objItem ) );

      return lstLabels;
   }

   /**
    * Clears the current list of elements.
    *
    */
   public void clearList()
   {
      // Make sure we've updated from the request before we clear.
      updateItems(null);
      // The list is synced from the request first, so a later pending update cannot bring back the
      // cleared items.
      m_lstItems.clear();
      ListBox lstItems = getItemsListBoxControl();
      boolean bMutable = lstItems.isMutable();
      // The mutable flag is forced on only for the edit and then restored to its previous state.
      lstItems.setMutable(true);
      lstItems.clearOptions();
      lstItems.setMutable(bMutable);
   }
   
   /**
    * Add a specified item to the current list.
    *
    * @param eltNew a String array of format String[] elem = { VALUE, LABEL }
    */
   public void addItem(String[] eltNew)
   {
      // Ensure this gets a fresh update in case server called more than once
      updateItems(null);
      
      // The element is stored as given; getValueFromElement reads index 0 and getLabelFromElement
      // falls back to index 0 when the label is missing.
      m_lstItems.add( eltNew );
      
      // Also need to add this to the ListBox itself
      Option option = new Option();
      option.setValue( eltNew[0] );
      // This throws ArrayIndexOutOfBoundsException if eltNew has fewer than two entries, after the
      // item has already been added to m_lstItems.
      option.setLabel( eltNew[1] );
      
      ListBox lstItems = getItemsListBoxControl();
      boolean bMutable = lstItems.isMutable();
      lstItems.setMutable(true);
      lstItems.addOption(option);
      lstItems.setMutable(bMutable);
   }
   
   ///// HELPER METHODS
   
   /**
    * Fill the listbox with contents from request.
    *
    */
   protected void populateItems()
   {
     populateItems(null);
   }
   
   /**
    * Fill the listbox with the given items, or with contents from request if none are given.
    *
    */
   protected void populateItems(List lstNewItems)
   {
      // Both branches call updateItems with the same argument, because null already means "read
      // from the hidden field".
      if ( lstNewItems == null )
        updateItems(null);
      else
        updateItems(lstNewItems);
      
      // Retrieve the listbox from the page
      ListBox lstItems = getItemsListBoxControl();
      // The selection is saved before clearOptions so that it can be restored afterwards.
      String strCurValue = lstItems.getValue();

      // Now render the options.
      boolean bMutable = lstItems.isMutable();
      lstItems.setMutable(true);
      lstItems.clearOptions();
      Option opt;

      for (Object objItem : m_lstItems)
      {
         opt = new Option();
         opt.setLabel( SortableListBoxUtil.getLabelFromElement(objItem) );
         opt.setValue( SortableListBoxUtil.getValueFromElement(objItem) );
         lstItems.addOption(opt);
      }
      
      // Keep the current selection if it is still among the item values
      if (strCurValue != null && getValueArray(m_lstItems).contains( strCurValue ))
         lstItems.setValue(strCurValue);
      else if (m_lstItems.size() > 0)
         lstItems.setValue( SortableListBoxUtil.getValueFromElement( m_lstItems.get(0) ));
      // When the old value is gone, the first item is selected; with an empty list nothing is set.
      lstItems.setMutable(bMutable);
   }

   /**
    * Sets the item list, or reads it from the hidden field if no items are given.
    */
   private void updateItems(List items)
   {
      if (items == null)
      {
         Hidden itemsField = getItemsHiddenControl();
         if (itemsField.getValue() != null && itemsField.getValue().length() > 0)
         {
            // The field is cleared right after decoding, so the same posted value is never decoded
            // twice.
            m_lstItems = SortableListBoxUtil.decodeItemList( itemsField.getValue() );
            // With an empty or missing hidden value, m_lstItems is kept unchanged.
            itemsField.setValue("");
         }
      }
      else
         m_lstItems = items;
   }
}
