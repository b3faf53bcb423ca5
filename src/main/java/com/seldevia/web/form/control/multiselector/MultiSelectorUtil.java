package com.seldevia.web.form.control.multiselector;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.control.databound.IDataboundParams;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MultiSelectorUtil implements IDataboundParams {
	// separates out the individual elements in an itemlist
	public final static String ITEMLIST_SEPARATOR = "E*E*";

	// separates key and label in an element
	public final static String VALUELABEL_SEPARATOR = "V*V*";

	// separates attribute name from type value
	public final static String TYPEVALUE_SEPARATOR = "T*T*";

	/**
	 * Stands for a null or empty list. decodeItemList turns it back into an empty list.
	 */
	public final static String EMPTY_LIST = "#empty";

	/** Encode item list into a single string
	* Each list element consists of a type, attribute name/value and a nls label string
	* Each of these three elements is separated by the TYPEVALUE_SEPARATOR and the 
	* VALUELABEL_SEPARATOR respectively. The type is an optional parameter.
	* Each list element is separated by the ITEMLIST_SEPARATOR.
	*
	* A null or empty list is encoded as EMPTY_LIST.
	*/
	public static String encodeItemList(List itemList) {
		if (itemList == null || itemList.size() == 0)
			return EMPTY_LIST;

		StringBuffer buf = new StringBuffer(256);
		Iterator iter = itemList.iterator();

		// pull type, value and label from list item and encode
		while (iter.hasNext()) {
			Object element = iter.next();
			String typeAttrValue = getTypeAttributeNameValueFromElement(element);
			String label = getLabelFromElement(element);

			// A null key writes nothing for that element, but the separator is still added,
			// leaving an empty segment. The label is dropped when it is null or equal to the key,
			// so ["a","A"], ["b","b"] encodes to "aV*V*AE*E*b".
			if (typeAttrValue != null) {
				buf.append(typeAttrValue);
				if (label != null && !label.equals(typeAttrValue)) {
					buf.append(VALUELABEL_SEPARATOR);
					buf.append(label);
				}
			}

			if (iter.hasNext())
				buf.append(ITEMLIST_SEPARATOR);
		}

		return buf.toString();
	}

	/** Decode string encoded list into an array of elements
	* Each list element consists of a type, attribute name/value and a nls label string
	* Each of these three elements is separated by the TYPEVALUE_SEPARATOR and the 
	* VALUELABEL_SEPARATOR respectively. The type is an optional parameter.
	* Each list element is separated by the ITEMLIST_SEPARATOR.
	*
	*/
	public static List decodeItemList(String decodeString) {
		List decodedItemList = new ArrayList();

		// Any other string, including "", produces at least one element. For example, "" decodes
		// to [""].
		if (decodeString == null || decodeString.equals(EMPTY_LIST))
			return decodedItemList;

		int iteratorString = 0;
		int separatorPosition = decodeString.indexOf(
			ITEMLIST_SEPARATOR,
			iteratorString);
		int itemListSeparatorLength = ITEMLIST_SEPARATOR.length();
		// Splits at every separator. A separator at the current start marks an empty element,
		// which decodes to an empty value.
		while (separatorPosition >= iteratorString) {
			decodedItemList.add(
				decodeElement(
					decodeString.substring(iteratorString, separatorPosition)));
			iteratorString = separatorPosition + itemListSeparatorLength;
			separatorPosition =
				decodeString.indexOf(ITEMLIST_SEPARATOR, iteratorString);
		}
		decodedItemList.add(decodeElement(decodeString.substring(iteratorString)));

		return decodedItemList;
	}

	public static String getValueFromElement(Object element) {
		return getAttributeNameFromElement(element);
	}

	// the whole enchilada, type and attribute value
	public static String getTypeAttributeNameValueFromElement(Object element) {
		String key = null;
		if (element instanceof String[])
			key = ((String[]) element)[0];

		return key;
	}

	// the attribute name when a type and attribute name exist
	public static String getAttributeNameFromElement(Object element) {
		String key = null;

		if (element instanceof String[]) {
			// Drops the type prefix. "tT*T*name" gives "name", and a key without a prefix is
			// returned whole.
			key = ((String[]) element)[0];
			int typeSeparatorPosition = key.indexOf(TYPEVALUE_SEPARATOR);
			if (typeSeparatorPosition >= 0)
				key = key.substring(typeSeparatorPosition + TYPEVALUE_SEPARATOR.length());
		}

		return key;
	}

	public static void setLabelOfElement(Object element, String strLabel) {
		if (element instanceof String[]) {
			String[] elements = ((String[]) element);
			// Has no effect on one-string elements, so a label cannot be added to an element that
			// was decoded without one.
			if (elements.length > 1)
				elements[1] = strLabel;
		}
	}

	// get the list's labels
	public static String getLabelFromElement(Object element) {
		String label = null;
		String[] elements;

		if (element instanceof String[]) {
			elements = ((String[]) element);
			// Without a label, the key minus any type prefix is shown. So ["tT*T*name"] is
			// displayed as "name".
			if (elements.length >= 2)
				label = elements[1];
			if (label == null) {
				label = elements[0];
				// Let's get the attr name rather than type when label is null
				int typeSeperatorPosition = label.indexOf(TYPEVALUE_SEPARATOR);
				if (typeSeperatorPosition >= 0)
					label = label.substring(typeSeperatorPosition + TYPEVALUE_SEPARATOR.length());
			}
		}
		return label;
	}

	public static String getTypeFromElement(Object element) {
		String typeValue = null;
		int typeSeparatorPosition;
		String[] elements;

		if (element instanceof String[]) {
			elements = ((String[]) element);
			typeSeparatorPosition = elements[0].indexOf(TYPEVALUE_SEPARATOR);
			if (typeSeparatorPosition >= 0)
				typeValue = elements[0].substring(0, typeSeparatorPosition);
		}

		return typeValue;
	}

	public static void setValueOfElement(Object element, String strValue) {
		String[] elements;
		if (element instanceof String[]) {
			elements = ((String[]) element);
			elements[0] = strValue;

		}
	}
	//decode the record
	private static Object decodeElement(String record) {
		Object result = null;
		String decodedElement[];
		// Only the first label separator splits the record. Any later ones stay inside the label.
		int labelSeparatorPosition = record.indexOf(VALUELABEL_SEPARATOR);
		if (labelSeparatorPosition >= 0) {
			// there is a label
			decodedElement = new String[2];
			decodedElement[0] = record.substring(0, labelSeparatorPosition);
			decodedElement[1] =
				record.substring(
					labelSeparatorPosition + VALUELABEL_SEPARATOR.length());
		} else
			decodedElement = new String[] { record };

		result = decodedElement;
		return result;
	}

	// sort list of elemets using the labels
	public static void sortItemList(List lstItems) {
		if (lstItems != null && lstItems.size() > 1)
			Collections.sort(
				lstItems,
				new ElementComparator(0, 1));
	}

	// comparator used to sort list of elements
	private static class ElementComparator
		implements Comparator, IDataboundParams {
		private int m_iSortDirection = 0;
		private int m_iSortMode = 1;
		private transient Collator m_collator = null;

		ElementComparator(int sortDirection, int sortMode) {
			m_iSortDirection = sortDirection;
			m_iSortMode = sortMode;
		}

		private Collator getCollator() {
			if (m_collator == null
				&& (m_iSortMode == 1
					|| m_iSortMode == 0)) {
				// Created on the first compare using the locale current at that time, then reused
				// for the comparator's lifetime.
				m_collator = Collator.getInstance(LocaleService.getLocale());
				if (m_iSortMode == 0)
					m_collator.setStrength(Collator.TERTIARY);
				else
					m_collator.setStrength(Collator.SECONDARY);
			}

			return m_collator;
		}

		public int compare(Object objA, Object objB) {
			int result = 0;

			// Null entries are compared as "". Any other non-array element yields a null label.
			if (objA == null)
				objA = new String[] { "" };
			if (objB == null)
				objB = new String[] { "" };

			if (m_iSortMode == 1
				|| m_iSortMode == 0) {
				String strLabelA = MultiSelectorUtil.getLabelFromElement(objA);
				String strLabelB = MultiSelectorUtil.getLabelFromElement(objB);
				result = getCollator().compare(strLabelA, strLabelB);
			}

			// direction 1 reverses the order
			if (m_iSortDirection == 1)
				result = -result;

			return result;
		}
	}
}
