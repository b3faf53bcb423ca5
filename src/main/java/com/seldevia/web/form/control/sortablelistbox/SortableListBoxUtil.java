package com.seldevia.web.form.control.sortablelistbox;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.control.databound.IDataboundParams;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class which encapsulates strategy and behaviors for EWC's sortable
 * listbox's handling of lists of elements.
 * 
 */
public class SortableListBoxUtil implements IDataboundParams
{
   /**
    * The separator between individual list items.
    */
   public static final String ITEMLIST_SEPARATOR = "E*E*";

   /**
    * The separator between within list items.
    */
   public static final String VALUELABEL_SEPARATOR = "V*V*";

   /**
    * The string "in browser" which represents an empty list.
    */
   public static final String EMPTY_LIST = "#empty";

   /**
    * Static method to encode a vector of elements into a compact String list.
    * 
    * List of Elements-> "E*E*"
    * Element fields-> "V*V*"
    * 
    * @param lstElements
    * @return String instance with the encoded item list.
    */
   public static String encodeItemList (List lstElements)
   {
      String result;
      // Null and empty lists both encode to EMPTY_LIST, so decoding never sees an empty string for
      // them.
      if ( lstElements == null || lstElements.size() == 0 )
         result = EMPTY_LIST;
      else
      {
         Iterator i = lstElements.iterator();
         StringBuffer _result = new StringBuffer(256);
         while ( i.hasNext() )
         {
            Object objElement = i.next();
            String strValue = getValueFromElement( objElement );
            String strLabel = getLabelFromElement( objElement );

            // Build up the string representation as "value+VALUELABEL_SEPARATOR+label";
            // items with no value are left empty
            if ( strValue != null )
            {
               _result.append( strValue );
               // The label is written only when it differs from the value. For example, {"a","a"}
               // encodes as "a" and {"a","b"} as "aV*V*b".
               if ( strLabel != null && ! strLabel.equals( strValue ))
               {
                  _result.append( VALUELABEL_SEPARATOR );
                  _result.append( strLabel );
               }
            }
            // The separator goes between items only, so ["x","y"] encodes as "xE*E*y" with no
            // trailing separator.
            if ( i.hasNext() )
               _result.append( ITEMLIST_SEPARATOR );
         }

         result = _result.toString();
      }
      return result;
   }

   /**
    * Method to decode a string representation of a list of Strings into
    * a vector of String arrays: String[] elementi = {value, label} . 
    *  
    * @param encodedString String representation of the item list.
    * @return ArrayList object with decoded elements.
    */
   public static List decodeItemList (String encodedString)
   {
      List lst = new ArrayList();
      // Values or labels containing "E*E*" or "V*V*" do not round-trip through the encoding.
      if ( encodedString != null && !encodedString.equals( SortableListBoxUtil.EMPTY_LIST ))
      {
         int separatorStart = 0;
         int separatorEndPos = encodedString.indexOf( SortableListBoxUtil.ITEMLIST_SEPARATOR, separatorStart );
         // The loop uses a greater-or-equal test. A separator at the current start marks an
         // empty item, which decodes to an empty value.
         while ( separatorEndPos >= separatorStart )
         {
            String strDecodedEle =
               encodedString.substring( separatorStart, separatorEndPos );
            lst.add(decodeElement(strDecodedEle));
            separatorStart = separatorEndPos + ITEMLIST_SEPARATOR.length();
            separatorEndPos =
               encodedString.indexOf( SortableListBoxUtil.ITEMLIST_SEPARATOR, separatorStart );
         }

         // Need to explicitly handle case of only one element in list
         lst.add( decodeElement(encodedString.substring( separatorStart )) );
      }
      return lst;
   }
   

   /**
    * Utility to retrieve "value" field from Element representation. 
    * 
    * @param elt
    * @return String value.
    */
   public static String getValueFromElement ( Object elt )
   {
      String strValue = null;
      if ( elt instanceof String[] )
         strValue = ((String[]) elt)[0];
      return strValue;
   }

   /**
    * Utility to retrieve "label" field from Element representation. 
    * 
    * @param elt
    * @return String label.
    */
   public static String getLabelFromElement( Object elt )
   {
      String strLabel = null;
      if ( elt instanceof String[] )
      {
         String[] arr = (String[]) elt;
         // One-element arrays such as the decoded "single" form fall back to the value as their
         // label.
         if ( arr.length >= 2 )
            strLabel = arr[1];
         if ( strLabel == null )
            strLabel = arr[0];
      }
      return strLabel;
   }

   // decodes a string into String[] for use in list
   private static Object decodeElement(String encoded)
   {
      int separatorPosition = encoded.indexOf( SortableListBoxUtil.VALUELABEL_SEPARATOR );
      // Only the first separator splits the string, so "aV*V*bV*V*c" becomes {"a", "bV*V*c"}.
      if (separatorPosition >= 0)
      {  // "value"+VALUELABEL_SEPARATOR+"label" -> {"value", "label"}
         String[] strElem = new String[2];
         strElem[0] = encoded.substring(0, separatorPosition);
         strElem[1] = encoded.substring(separatorPosition+SortableListBoxUtil.VALUELABEL_SEPARATOR.length() );
         return strElem;
      }
      {  //"single" -> {"single"}
         return new String[] { encoded };
      }
   }
   
   /**
    * Sorts the list in ascending order. Note that compares are assumed
    * to be done on label portion of element.
    * 
    * @param lstElements The list to sort.
    */
   public static void sortItemList(List lstElements)
   {
      if ( lstElements == null || lstElements.size() <= 1 )
         return;
      
      // Direction 0 with mode 1 sorts ascending by label, ignoring case through SECONDARY collator
      // strength.
      Collections.sort(lstElements, new ElementComparator(0, 1));
   }

   /**
    * Internal class used for sorting.
    */
   private static class ElementComparator implements Comparator, IDataboundParams
   {
      // 0 = ascending, 1 = descending
      private int m_iSortDirection = 0;
      // 0 and 1 are the locale-based sort modes
      private int m_iSortMode = 1;
      /**
       * The collator is transient and built lazily, so after deserialization getCollator rebuilds
       * it.
       */
      private transient Collator m_collator = null;
      
      /**
       * Creates a comparator which can sort based on the contents of an Element containing
       * label and value, depending on the sortMode which is provided.  The label portion
       * is compared using locale-based comparison rules.
       * 
       * @param sortDirection The direction to sort, 1 for descending.
       * @param sortMode 0 for a case-sensitive or 1 for a case-insensitive locale-based comparison.
       */
      ElementComparator(int sortDirection, int sortMode)
      {
         m_iSortDirection = sortDirection;
         m_iSortMode = sortMode;
      }
      
      private Collator getCollator()
      {
         // Modes other than 0 or 1 leave the collator null; compare never calls it in that case.
         if (m_collator == null && (m_iSortMode == 1 || m_iSortMode == 0))
         {
            m_collator = Collator.getInstance(LocaleService.getLocale());
            if (m_iSortMode == 0)
               m_collator.setStrength(Collator.TERTIARY);  // Distinguish case and accents
            else
               m_collator.setStrength(Collator.SECONDARY); // Ignore case of letters
         }
         return m_collator;
      }
      
      /**
       * Compares two objects of Strings and returns whether object 1 is <, >, or =
       * object 2 (returning -1, 1, and 0, respectively).  Note that order is important.
       * 
       * @param objElt1 The first object to compare.
       * @param objElt2 The second object to compare.
       * @return -1, 1, or 0, depending on comparison result.
       */
      public int compare(Object objElt1, Object objElt2)
      {
         int result = 0;
         
         // Treat null objects as empty strings
         if ( objElt1 == null ) 
            objElt1 = "";
         if ( objElt2 == null ) 
            objElt2 = "";
         
         if ( m_iSortMode == 1 || m_iSortMode == 0)
            result = getCollator().compare(
                        SortableListBoxUtil.getLabelFromElement(objElt1),
                        SortableListBoxUtil.getLabelFromElement(objElt2));
         
         // Negating the result reverses the order for direction 1; any other value sorts
         // ascending.
         if ( m_iSortDirection == 1 )
            result = -result;
         return result;
      }
   }
}
