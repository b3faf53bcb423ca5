package com.seldevia.web.form.control.databound;

import com.seldevia.web.common.LocaleService;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates a quicksort operation on a column of a result set. For
 * performance reasons, it builds CollationKeys one time and sorts on those, as
 * opposed to constantly building them on the fly during a sort. NOTE: This
 * sort does not and must not depend on the ResultSet or the current resultset
 * cursor state!
 */
public class QuickSort implements IDataboundParams
{
  private List    m_data;
  private int     m_iColumnIdx;
  private boolean m_bForward;
  private int     m_iSortMode;

  // sort keys
  private List    m_keys;


  /** Constructor. */
  public QuickSort(List data, int iColumnIdx, boolean bForward, int iSortMode)
  {
    m_data = data;
    m_iColumnIdx   = iColumnIdx;
    m_bForward = bForward;
    m_iSortMode = iSortMode;
    
    Collator collator = Collator.getInstance(LocaleService.getLocale());
    // Mode 1 compares at secondary strength; other non-numeric modes compare at identical
    // strength.
    if(iSortMode == 1)
        collator.setStrength(Collator.SECONDARY);
    else
        collator.setStrength(Collator.IDENTICAL);
    
    // sort mode 2 is numeric
    if (iSortMode != 2)
      m_keys = buildCollationKeys(collator);
    else
      m_keys = buildLongs();
  }

  /** Performs the sort. */
  public void sort()
  {
    // Keys and rows are swapped together, so m_keys must stay index-aligned with m_data.
    qsort(m_data, 0, m_data.size() - 1);
  }

  /** See Collator.getCollationKey(). Take each row, look at the indicated column,
      build a CollationKey and return a new List containing it. */
  private List buildCollationKeys(Collator collator)
  {
    List keys = null;
    List data = m_data;
    int  size = data.size();
    keys = new ArrayList(size);

    int  iColumn = m_iColumnIdx;
    for (int i = 0 ; i < size ; i++)
    {
      String[] row = (String[])data.get(i);
      String   str = row[iColumn];
      if (str == null)
        str = "";
      else
      {
	// Each space is wrapped in quotes, e.g. "a b" becomes "a' 'b", before the collation key is
	// built.
	if (str.indexOf(' ') != -1)
	{
	  // quote spaces since they're collated as small.
	  int     cur  = str.length();
	  StringBuffer buf  = new StringBuffer(cur + 8);
	  for (int nChar = 0 ; nChar < cur ; nChar++)
	  {
	    char c = str.charAt(nChar);
	    if (c == ' ')
	    {
	      buf.append('\'').append(c).append('\'');
	    }
	    else
	    {
	      buf.append(c);
	    }
	  }
	  str = buf.toString();
	}
      }

      keys.add(collator.getCollationKey(str));
    }
    return keys;
  }

  /** build the helper keys if the data type is a long. */
  private List buildLongs()
  {
    List keys = null;
    List data = m_data;
    int  size = data.size();
    keys = new ArrayList(size);
    
    int iColumn = m_iColumnIdx;
    for (int i = 0 ; i < size ; i++)
    {
      String[] row = (String[])data.get(i);
      keys.add(new Long(parseLenientLong(row[iColumn])));
    }
    return keys;
  }

  

  /** Recursively perform the quicksort on m_data based on keys values
      after bidirectional partition on that collection. */
  private void   qsort(List data, int left, int right)
  {
    // objects and keys must be sorted together
    int count = right - left + 1;
    if (count > 1)
    {
      // Ranges of fewer than 7 rows use insertion sort.
      if (count < 7)
      {
        // go to insertion sort for small ranges
        for (int i = left ; i <= right ; i++)
        {
          for (int j = i ; j > left ; j--)
          {
            // compare returns true when the pair is already in order, which ends the inner scan.
            if (compare(m_keys.get(j - 1), m_keys.get(j)))
              break;

            // swap in data and keys
            swap(m_keys, j - 1, j);
            swap(data, j - 1, j);
          }
        }          
      }
      else
      {
        // find pivot point and recurse
        int pivot = partition(data, left, right);
        qsort(data, left, pivot);
        qsort(data, pivot + 1, right);
      }
    }
  }

  /** Computes the partition for quicksort. */
  private int partition(List data, int left, int right)
  {
    List  keys = m_keys;

    // Use the middle element as pivot
    Object v   = keys.get(((right + left + 1) >> 1));

    while (left <= right)
    {
      while (compare(keys.get(left), v))
        left++;

      while (compare(v, keys.get(right)))
        right--;
      if (left <= right)
      {
        if (left < right)
        {
          // swap
          swap(keys, left, right);
          swap(data, left, right);
        }
        left++;
        right--;
      }
    }
    
    // Rows from left to the returned index and rows after it form the two halves for recursion.
    return right;
  }

  /** Comparisns. */
  private boolean compare(Object o1, Object o2)
  {
    if (o1 instanceof CollationKey)
    {
      if (m_bForward)
        // note, this test is opposite because partition expects to succeed.
        return ((CollationKey)o1).compareTo((CollationKey)o2) < 0;
      else
        return ((CollationKey)o1).compareTo((CollationKey)o2) > 0;
    }
    else
    {  // no need to use Unicode collation with numeric data.
      if (m_bForward)
        return ((Long)o1).longValue() < ((Long)o2).longValue();
      else
        return ((Long)o1).longValue() > ((Long)o2).longValue();
    }
  }

  /** Swaps i and j in this collection. */
  private void     swap(List data, int i, int j)
  {
    Object swap = data.get(i);
    data.set(i, data.get(j));
    data.set(j, swap);
  }


  // Method to parse the long value. It will only parse number
  // which doesn't have the "." in the string format.
  private long parseLenientLong(String strLong)
  {
    long lRetVal = 0;
    if (strLong != null)
    {
      boolean  bNegative = false;
      int start = 0;
      int end = strLong.length();
      if (end > 0 && strLong.charAt(0) == '-')
      {
        bNegative = true;
        start = 1;
      }
      // Exponent strings go to parseSimpleFloat without the sign, which is applied here.
      if( strLong.indexOf('E') != -1 )   //An Exponential
      {
        lRetVal = parseSimpleFloat(strLong.substring(start));
        if (bNegative == true)
          lRetVal = - lRetVal;
      }
      else
      {
        for (int i = start; i < end; i++)
        {
          char cur = strLong.charAt(i);
          
          // Parsing stops at the first non-digit, so "12.7" gives 12 and "abc" gives 0; overflow
          // wraps silently.
          if (cur >= '0' && cur <= '9')
            lRetVal = lRetVal * 10 + (cur - '0');
          else
            break; // stop here if not digit
        }
        
        if (bNegative == true)
          lRetVal = - lRetVal;
      }
    }
    return lRetVal;
  }
  /**
     a very simple method to parse float numbers of the form d.dddE[-]d
  */
  private int parseSimpleFloat( String strFloat ){
    int iRetVal = 0;
    int ind = strFloat.indexOf('E');
    iRetVal = (strFloat.charAt(0) - '0');

    for(int i = 2; i < ind; i++){
      iRetVal = iRetVal * 10 + (strFloat.charAt(i) - '0');
    }
    // Mantissa digits after the point reduce the exponent, e.g. "1.25E3" gives 125 and 3-2 = 1, so
    // 1250.
    int iExp = ((int)parseLenientLong(strFloat.substring(ind+1))) - (ind -2);
    
    if( iExp > 0 ){
      for(int i = 0; i < iExp; i++ )
        iRetVal *= 10;
    }
    
    if( iExp < 0 ){
      // Integer division truncates, e.g. "1.5E-1" gives 15 and -1-1 = -2, so 0.
      for(int i = 0; i > iExp; i-- )
        iRetVal /= 10;
    }
    return iRetVal;
  }
}
