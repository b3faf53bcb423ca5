/*
 * A composite form control that moves items between an available-items list box and a
 * selected-items list box, with add, remove, up and down buttons, a spacer image, two labels and a
 * hidden field. Each child control is looked up in the form by this control's name plus a suffix
 * and given its defaults the first time it is created. Items are String arrays holding a key first
 * and an optional label second. The selection comes either from a caller's list or from the hidden
 * field, which is decoded with MultiSelectorUtil.decodeItemList and then cleared.
 * populateSelectedItems fills the right-hand list and then calls populateItems, which fills the
 * left-hand list with everything not already selected and then appends to m_lstItems any selected
 * item it lacks.
 */
package com.seldevia.web.form.control.multiselector;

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
import java.util.Iterator;
import java.util.List;

/**
 * Apart from the two item lists and the width, all state lives in child controls stored in the
 * form. Each getter reads only one child, such as the add button or the left list box, so its
 * value matches the others only when the grouped setter was used.
 */
public class MultiSelector extends Control {
	public static final String EVENT_ONCLICK = "onClick";

	/**
	 * Replaced as a whole, either by the caller's list or by a freshly decoded one. The
	 * containment checks only recognise String[] elements.
	 */
	private List m_lstSelectedItems = new ArrayList();
	/**
	 * setItems keeps the caller's list by reference, sorts it in place and may later append
	 * selected items to it, so the caller's list is changed.
	 */
	private List m_lstItems = new ArrayList();

	// defaults
	private String m_strWidth = "200";

	// ids used to generate the child control names
	protected static final String BTN_ADD = "_btnAdd";
	/**
	 * A child's name is the control name plus the suffix, so a control named "roles" owns
	 * "roles_btnUp".
	 */
	protected static final String BTN_REMOVE = "_btnRemove";
	protected static final String BTN_UP = "_btnUp";
	protected static final String BTN_DOWN = "_btnDown";
	private static final String SPACER = "_spacer";
	private static final String LBL_ITEMS = "_lblItems";
	private static final String LST_ITEMS = "_lstItems";
	private static final String LBL_SELECTED_ITEMS = "_lblSelectedItems";
	private static final String LST_SELECTED_ITEMS = "_lstSelectedItems";
	private static final String HDN_SELECTED_ITEMS = "_hdnSelectedItems";

	/**
	 * Shared by all instances. Button texts are resolved with the locale current at the moment
	 * each button is first created.
	 */
	private static NlsResourceBundle m_resourceBundle = new NlsResourceBundle(
			"com.seldevia.web.form.control.multiselector.MultiSelectorNlsProp");
	private static final String MSG_ADD = "MSG_ADD";
	private static final String MSG_REMOVE = "MSG_REMOVE";
	private static final String MSG_UP = "MSG_UP";
	private static final String MSG_DOWN = "MSG_DOWN";

	public static final String PROPERTY_MULTISELECTOR = "mlt";

	// //////////////////////////////////////////////////////////////
	// /////// P U B L I C A P I ////////////////////////////////////
	// //////////////////////////////////////////////////////////////

	/**
	 * list of items in the db
	 */
	public void setItems(List items) {
		// The list is sorted by label (see MultiSelectorUtil.sortItemList) before the left list
		// box is rebuilt from it, so options appear in collated label order.
		m_lstItems = items;
		MultiSelectorUtil.sortItemList(items);
		populateItems(m_lstItems);
	}

	/**
	 * list of items in the db
	 */
	public List getItems() {
		return m_lstItems;
	}

	/**
	 * list of selected items
	 */
	public void setSelectedItems(List items) {
		populateSelectedItems(items);
	}

	/**
	 * list of selected items
	 */
	public List getSelectedItems() {
		// The hidden value is non-empty only while a posted selection has not yet been consumed.
		// updateSelectedItems decodes it and blanks the field, so later calls return the cached
		// list without decoding again.
		String selectedItemsAsString = getSelectedItemsHiddenControl()
				.getValue();
		if (selectedItemsAsString != null && selectedItemsAsString.length() > 0)
			updateSelectedItems(null);

		return m_lstSelectedItems;
	}

	public String getItemsLabel() {
		return getItemsLabelControl().getLabel();
	}

	public void setItemsLabel(String str) {
		getItemsLabelControl().setLabel(str);
	}

	public String getSelectedItemsLabel() {
		return getSelectedItemsLabelControl().getLabel();
	}

	public void setSelectedItemsLabel(String str) {
		getSelectedItemsLabelControl().setLabel(str);
	}

	/**
	 * Reads only the left list box, whereas setSize writes to both boxes.
	 */
	public String getSize() {
		return getItemsListBoxControl().getSize();
	}

	public void setSize(String str) {
		getItemsListBoxControl().setSize(str);
		getSelectedItemsListBoxControl().setSize(str);
	}

	/**
	 * True only when both list boxes allow multiple selection.
	 */
	public boolean getMultiSelect() {
		return getItemsListBoxControl().getMultiSelect()
				&& getSelectedItemsListBoxControl().getMultiSelect();
	}

	public void setMultiSelect(boolean b) {
		getItemsListBoxControl().setMultiSelect(b);
		getSelectedItemsListBoxControl().setMultiSelect(b);
	}

	/**
	 * relative path to where the buttons add, remove, up, and down buttons
	 * images live
	 */
	public void setButtonImagefolder(String strButtonImageFolder) {
		getAddButtonControl().setImagefolder(strButtonImageFolder);
		getRemoveButtonControl().setImagefolder(strButtonImageFolder);
		getUpButtonControl().setImagefolder(strButtonImageFolder);
		getDownButtonControl().setImagefolder(strButtonImageFolder);
	}

	public String getButtonImagefolder() {
		return getAddButtonControl().getImagefolder();
	}

	/**
	 * width of buttons between listboxes
	 */
	public void setButtonWidth(String strButtonWidth) {
		getAddButtonControl().setWidth(strButtonWidth);
		getRemoveButtonControl().setWidth(strButtonWidth);
		getUpButtonControl().setWidth(strButtonWidth);
		getDownButtonControl().setWidth(strButtonWidth);
	}

	public String getButtonWidth() {
		return getAddButtonControl().getWidth();
	}

	/**
	 * height of buttons between listboxes
	 */
	public void setButtonHeight(String strButtonHeight) {
		getAddButtonControl().setHeight(strButtonHeight);
		getRemoveButtonControl().setHeight(strButtonHeight);
		getUpButtonControl().setHeight(strButtonHeight);
		getDownButtonControl().setHeight(strButtonHeight);
	}

	public String getButtonHeight() {
		return getAddButtonControl().getHeight();
	}

	public void setButtonCssClass(String strCssClass) {
		getAddButtonControl().setCssClass(strCssClass);
		getRemoveButtonControl().setCssClass(strCssClass);
		getUpButtonControl().setCssClass(strCssClass);
		getDownButtonControl().setCssClass(strCssClass);
	}

	public String getButtonCssClass() {
		return getAddButtonControl().getCssClass();
	}

	public void setButtonCssStyle(String strCssStyle) {
		getAddButtonControl().setCssStyle(strCssStyle);
		getRemoveButtonControl().setCssStyle(strCssStyle);
		getUpButtonControl().setCssStyle(strCssStyle);
		getDownButtonControl().setCssStyle(strCssStyle);
	}

	public String getButtonCssStyle() {
		return getAddButtonControl().getCssStyle();
	}

	public void setLabelCssClass(String strCssClass) {
		getItemsLabelControl().setCssClass(strCssClass);
		getSelectedItemsLabelControl().setCssClass(strCssClass);
	}

	public String getLabelCssClass() {
		return getItemsLabelControl().getCssClass();
	}

	public void setListBoxCssClass(String strCssClass) {
		getItemsListBoxControl().setCssClass(strCssClass);
		getSelectedItemsListBoxControl().setCssClass(strCssClass);
	}

	public String getListBoxCssClass() {
		return getItemsListBoxControl().getCssClass();
	}

	public void setListBoxCssStyle(String strCssStyle) {
		getItemsListBoxControl().setCssStyle(strCssStyle);
		getSelectedItemsListBoxControl().setCssStyle(strCssStyle);
	}

	public String getListBoxCssStyle() {
		return getItemsListBoxControl().getCssStyle();
	}

	// disabled properties are the same for all buttons so we set the same for
	// each button
	public void setDisabledClass(String strDisabledClass) {
		getAddButtonControl().setDisabledclass(strDisabledClass);
		getRemoveButtonControl().setDisabledclass(strDisabledClass);
		getUpButtonControl().setDisabledclass(strDisabledClass);
		getDownButtonControl().setDisabledclass(strDisabledClass);
	}

	public String getDisabledClass() {
		return getAddButtonControl().getDisabledclass();
	}

	public void setDisabledStyle(String strDisabledStyle) {
		getAddButtonControl().setDisabledstyle(strDisabledStyle);
		getRemoveButtonControl().setDisabledstyle(strDisabledStyle);
		getUpButtonControl().setDisabledstyle(strDisabledStyle);
		getDownButtonControl().setDisabledstyle(strDisabledStyle);
	}

	public String getDisabledStyle() {
		return getAddButtonControl().getDisabledstyle();
	}

	/**
	 * width of listboxes on left and right
	 */
	public void setListBoxWidth(String strWidth) {
		// Kept so that a list box created after this call still gets the same width.
		m_strWidth = strWidth;
		getItemsListBoxControl().setWidth(strWidth);
		getSelectedItemsListBoxControl().setWidth(strWidth);
	}

	public String getListBoxWidth() {
		return m_strWidth;
	}

	/**
	 * Ordering is switched by hiding or showing the up and down buttons, not by disabling them.
	 */
	public void setOrderingEnabled(boolean bEnabled) {
		getUpButtonControl().setVisible(bEnabled);
		getDownButtonControl().setVisible(bEnabled);
	}

	/**
	 * True when at least one of up or down is both visible and enabled, so enabling ordering while
	 * the buttons are disabled still reports false.
	 */
	public boolean isOrderingEnabled() {
		boolean bEnabled = false;
		if (getUpButtonControl().isVisible() && getUpButtonControl().isEnabled())
			bEnabled = true;

		if (getDownButtonControl().isVisible()
				&& getDownButtonControl().isEnabled())
			bEnabled = true;

		return bEnabled;
	}

	/**
	 * The single-argument lookup finds an existing button. Otherwise the class-taking lookup is
	 * used and its result is dereferenced without a null check. Label, tooltip and run-at-client
	 * are set only on creation, so values changed later are not overwritten.
	 */
	public Button getAddButtonControl() {
		Button btn = (Button) getForm().getControl(getName() + BTN_ADD);
		if (btn == null) {
			// static control factory
			btn = (Button) getForm().getControl(getName() + BTN_ADD, Button.class);
			btn.setLabel(m_resourceBundle.getString(MSG_ADD, LocaleService.getLocale()));
			btn.setRunAtClient(true);
			btn.setToolTip(m_resourceBundle.getString(MSG_ADD, LocaleService.getLocale()));
		}
		return btn;
	}

	public Button getRemoveButtonControl() {
		Button btn = (Button) getForm().getControl(getName() + BTN_REMOVE);
		if (btn == null) {
			// static control factory
			btn = (Button) getForm().getControl(getName() + BTN_REMOVE, Button.class);
			btn.setLabel(m_resourceBundle.getString(MSG_REMOVE, LocaleService.getLocale()));
			btn.setRunAtClient(true);
			btn.setToolTip(m_resourceBundle.getString(MSG_REMOVE, LocaleService.getLocale()));
		}
		return btn;
	}

	public Button getUpButtonControl() {
		Button btn = (Button) getForm().getControl(getName() + BTN_UP);
		if (btn == null) {
			// static control factory
			btn = (Button) getForm().getControl(getName() + BTN_UP,Button.class);
			btn.setLabel(m_resourceBundle.getString(MSG_UP, LocaleService.getLocale()));
			btn.setRunAtClient(true);
			btn.setToolTip(m_resourceBundle.getString(MSG_UP, LocaleService.getLocale()));
		}
		return btn;
	}

	public Button getDownButtonControl() {
		Button btn = (Button) getForm().getControl(getName() + BTN_DOWN);
		if (btn == null) {
			// static control factory
			btn = (Button) getForm().getControl(getName() + BTN_DOWN,Button.class);
			btn.setLabel(m_resourceBundle.getString(MSG_DOWN, LocaleService.getLocale()));
			btn.setRunAtClient(true);
			btn.setToolTip(m_resourceBundle.getString(MSG_DOWN, LocaleService.getLocale()));
		}
		return btn;
	}

	/**
	 * Defaults of a 1×30 image with empty alt text are applied only when the spacer is created.
	 */
	public Image getSpacerControl() {
		Image img = (Image) getForm().getControl(getName() + SPACER);
		if (img == null) {
			// static control factory
			img = (Image) getForm().getControl(getName() + SPACER,Image.class);
			img.setSrc("images/space.gif");
			img.setWidth("1");
			img.setHeight("30");
			img.setAlttext("");
		}
		return img;
	}

	/**
	 * Labels have no defaults, so the class-taking lookup is called directly every time.
	 */
	public Label getItemsLabelControl() {
		return (Label) getForm().getControl(getName() + LBL_ITEMS, Label.class);
	}

	public ListBox getItemsListBoxControl() {
		ListBox listbox = (ListBox) getForm().getControl(getName() + LST_ITEMS);
		if (listbox == null) {
			// static control factory
			listbox = (ListBox) getForm().getControl(getName() + LST_ITEMS,ListBox.class);
			// Reads m_strWidth, so a width set before the box existed is still applied.
			listbox.setWidth(getListBoxWidth());
		}
		return listbox;
	}

	public Label getSelectedItemsLabelControl() {
		return (Label) getForm().getControl(getName() + LBL_SELECTED_ITEMS, Label.class);
	}

	public ListBox getSelectedItemsListBoxControl() {
		ListBox listbox = (ListBox) getForm().getControl(getName() + LST_SELECTED_ITEMS);
		if (listbox == null) {
			// static control factory
			listbox = (ListBox) getForm().getControl(getName() + LST_SELECTED_ITEMS,ListBox.class);
			listbox.setWidth(getListBoxWidth());
		}
		return listbox;
	}

	/**
	 * Holds the selection in the encoded string form read by MultiSelectorUtil.decodeItemList.
	 */
	public Hidden getSelectedItemsHiddenControl() {
		return (Hidden) getForm().getControl(getName() + HDN_SELECTED_ITEMS, Hidden.class);
	}

	/**
	 * The order matters. The hidden field must take its posted value before populateSelectedItems
	 * decodes it into m_lstSelectedItems, and only then can the left list exclude the selected
	 * items.
	 */
	public void updateStateFromRequest() {
		super.updateStateFromRequest();

		// updaate hdn control
		getSelectedItemsHiddenControl().updateStateFromRequest();

		populateSelectedItems();
		populateItems(getItems());
	}

	// //////////////////////////////////////////////////////////////
	// /////// S T A T I C P U B L I C A P I /////////////////////
	// //////////////////////////////////////////////////////////////

	public static List getValueArray(List lstListElement) {
		// Collects each element's first entry, including any type prefix. An element that is not a
		// String[] contributes null.
		List valueArray = new ArrayList(lstListElement.size());
		Iterator iter = lstListElement.iterator();
		while (iter.hasNext()) {
			Object element = iter.next();
			valueArray.add(MultiSelectorUtil
					.getTypeAttributeNameValueFromElement(element));
		}
		return valueArray;
	}

	/**
	 * Uses the second entry, or the key without its type prefix when no label is present.
	 */
	public static List getLabelArray(List lstListElement) {
		List labelArray = new ArrayList(lstListElement.size());
		Iterator iter = lstListElement.iterator();
		while (iter.hasNext()) {
			Object element = iter.next();
			labelArray.add(MultiSelectorUtil.getLabelFromElement(element));
		}
		return labelArray;
	}

	// //////////////////////////////////////////////////////////////
	// /////// N O N P U B L I C A P I ///////////////////////////////
	// //////////////////////////////////////////////////////////////

	protected void populateSelectedItems() {
		// Null means the selection is read from the hidden field. If that field is empty, the
		// current selection is kept.
		populateSelectedItems(null);
	}

	protected void populateSelectedItems(List selectedItems) {
		if (selectedItems == null)
			updateSelectedItems(null);
		else
			updateSelectedItems(selectedItems);

		ListBox lstSelectedItems = getSelectedItemsListBoxControl();

		// preserve selected item
		String strSelectedItemValue = lstSelectedItems.getValue();
		boolean isMutable = lstSelectedItems.isMutable();

		// prepare list for updaing
		lstSelectedItems.setMutable(true);
		lstSelectedItems.clearOptions();

		String selectedItemKey = null;
		// Each selected element becomes an option whose value is its key and whose text and
		// tooltip are its label.
		Iterator itList = m_lstSelectedItems.iterator();
		while (itList.hasNext()) {
			Object selectedItem = (Object) itList.next();

			// add to selected listbox
			Option newSelectedItem = new Option();
			newSelectedItem.setLabel(MultiSelectorUtil
					.getLabelFromElement(selectedItem));
			newSelectedItem.setValue(MultiSelectorUtil
					.getTypeAttributeNameValueFromElement(selectedItem));
			newSelectedItem.setToolTip(MultiSelectorUtil
					.getLabelFromElement(selectedItem));
			lstSelectedItems.addOption(newSelectedItem);

		}

		// restore selected item
		if (strSelectedItemValue != null
				&& listContainsValue(m_lstSelectedItems, new String[] { strSelectedItemValue }))
			lstSelectedItems.setValue(strSelectedItemValue);
		else if (m_lstSelectedItems.size() > 0)
			lstSelectedItems
					.setValue(MultiSelectorUtil
							.getTypeAttributeNameValueFromElement(m_lstSelectedItems
									.get(0)));

		// restore mutable status
		lstSelectedItems.setMutable(isMutable);

		//we have new selected items, so need to populate items again
		populateItems(getItems());
	}

	protected void populateItems(List items) {
		ListBox lstItems = getItemsListBoxControl();

		// preserve selected item
		String strSelectedValue = lstItems.getValue();
		boolean isMutable = lstItems.isMutable();

		// prepare list for updaing
		lstItems.setMutable(true);
		lstItems.clearOptions();
		// Cleared so that the first option added in the loop becomes the default choice.
		lstItems.setValue(null);

		// only populate item list if we have items to show
		if (items != null && items.size() > 0) {
			// update list
			String selectedItemKey = null;
			Iterator itList = items.iterator();
			while (itList.hasNext()) {
				Object item = (Object) itList.next();

				String key = MultiSelectorUtil
						.getTypeAttributeNameValueFromElement(item);

				// dont add items already selected
				if (listContainsObject(m_lstSelectedItems, item))
					continue;

				// add to our list box
				Option newItem = new Option();
				newItem.setLabel(MultiSelectorUtil.getLabelFromElement(item));
				newItem.setValue(key);
				newItem.setToolTip(MultiSelectorUtil.getLabelFromElement(item));
				lstItems.addOption(newItem);

				// Once a value is set, a later key replaces it only when it equals the earlier
				// choice. For a previous choice "c" and items a, b, c: "a" is chosen first, "b" is
				// skipped, and "c" then replaces "a". If "c" were gone, "a" would remain chosen.
				if (lstItems.getValue() != null
						&& lstItems.getValue().length() != 0)
					if (strSelectedValue == null || !strSelectedValue.equals(key))
						continue;

				// make it selected the first time through if no previous
				// selection
				lstItems.setValue(key);
			}
		}

		// restore item list state
		lstItems.setMutable(isMutable);

		//we have new items, so we need to update selected items if present in items
		updateItemsFromSelectedItems();
	}

	// put the currently selected item back into the item list
	// also, if the passed in list contains new items, update our item list
	private void updateSelectedItems(List selectedItems) {
		// The field is blanked after decoding, so repeated calls within a request reuse
		// m_lstSelectedItems rather than decoding again.
		if (selectedItems == null) {
			Hidden hdnSelectedItems = getSelectedItemsHiddenControl();
			if (hdnSelectedItems.getValue() != null
					&& hdnSelectedItems.getValue().length() > 0) {
				m_lstSelectedItems = MultiSelectorUtil
						.decodeItemList(hdnSelectedItems.getValue());

				// null it out so we dont put items back in our item list that
				// come from our hidden control
				hdnSelectedItems.setValue("");
			}
		} else
			m_lstSelectedItems = selectedItems;

		updateItemsFromSelectedItems();
	}

	/**
	 * Missing items are appended at the end without re-sorting and compared by key. Because
	 * m_lstItems may be the caller's list, that list grows.
	 */
	private void updateItemsFromSelectedItems() {
		// put the currently selected item back into the item list
		Iterator selectedItemIter = m_lstSelectedItems.iterator();
		while (selectedItemIter.hasNext()) {
			Object selectedItem = selectedItemIter.next();

			if (!listContainsObject(m_lstItems, selectedItem))
				m_lstItems.add(selectedItem);
		}// end while
	}

	/**
	 * Only String[] targets can match, so any other kind of object reports not contained.
	 */
	private static boolean listContainsObject(List list, Object oTargetKey) {
		if (oTargetKey instanceof String[]) {
			String[] targetKey = (String[]) oTargetKey;
			return listContainsValue(list, targetKey);
		} else {
			// not yet implemented
			return false;
		}
	}

	/**
	 * Elements match on their first entry alone, so two elements with the same key but different
	 * labels count as equal. Entries that are not String[] are skipped.
	 */
	private static boolean listContainsValue(List list, String[] targetKey) {
		Iterator iter = list.iterator();
		boolean bContains = false;
		while (iter.hasNext()) {
			Object element = iter.next();
			if (!(element instanceof String[]))
				continue;

			if (((String[]) element)[0].equals(targetKey[0])) {
				bContains = true;
				break;
			}
		}
		return bContains;
	}
};
