package com.seldevia.web.form;

import javax.servlet.ServletRequest;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.ResourceFileUtil;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

public class Util 
{	
    
    /**
     * Escapes for use inside an HTML attribute value.
     */
    /**
     * Returns the value of the request parameter, or null if it is not present.
     */
    public static String getRequestParameter(ServletRequest request, String strName)
    {
        return request.getParameter(strName);
    }

    /**
     * Reads a string that was decoded as ISO-8859-1 again as UTF-8, e.g. a file name taken
     * from a request that carried UTF-8 bytes.
     */
    public static String convertToUTF8(String str)
    {
        if (str == null)
            return null;
        try
        {
            return new String(str.getBytes("ISO-8859-1"), "UTF-8");
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public static String encode(String str) 
    {
        return SafeHTMLString.escapeAttribute(str);
    }

	/**
	 * Escape the single quotes in the given string with a backslash "\\".
	 * Double quotes are copied unchanged.
	 * 
	 * @param	strText			the string to be converted.
	 * @return					the result string.
	 */
	public static String makeSafeQuoteString(String strText)
	{
		String strString = strText;
	
		// A null or empty input is returned unchanged.
		if (null != strText && 0 != strText.length())
		{
			// create a string buffer
			StringBuffer strSafe = new StringBuffer(strText.length()+8);
	
			// copy the specified string, converting any quotes as I go
			int len = strText.length();
			for (int i=0; i<len; i++)
			{
				char c = strText.charAt(i);
				switch (c)
				{
					case '"': 
						// double quotes are kept as they are
						strSafe.append("\"");
						break;
						
					// Example: it's becomes it\'s, so it can sit inside a single-quoted script
					// string.
					case '\'':
					 // replace singlequote with a slash and a single quote
						strSafe.append("\\");
						strSafe.append("'");
						break;	
				
					default:		
						strSafe.append(c);
						break;
				};
			}
	
			// convert out string buffer to a String
			strString = strSafe.toString();
		}	
		return strString;
	}
	    
	/**
	 * Drops the package and lowercases the first letter: com.x.MyForm becomes myForm. Throws
	 * NullPointerException on null.
	 */
	public static String formClassToFormId(String strFormClass) 
	{
		int nIdx;
		String str = strFormClass;
		nIdx = str.lastIndexOf('.');
		if (nIdx != -1) 
			str = str.substring(nIdx+1);		
		
		if (str.length() > 1) 
			// make the first character lower case, so ABCDef would turn into aBCDef
			str = new StringBuffer().append(str.substring(0,1).toLowerCase()).append(str.substring(1)).toString();
		else
			// single character or empty: lowercase the whole string
			str = str.toLowerCase();
		return str;
	}

	public static String[] concatarray(String[] p_strAttrValues,
										String[] p_strAttrExtras)
	{
		// The result is the first array followed by the second; neither may be null.
		String[] strAllAttrs = new String[p_strAttrValues.length + 	p_strAttrExtras.length];
		// copy into the first array...
		System.arraycopy(p_strAttrValues,
						0,
						strAllAttrs,
						0,
						p_strAttrValues.length);
		// ...and then the second array
		System.arraycopy(p_strAttrExtras,
						0,
						strAllAttrs,
						p_strAttrValues.length,
						p_strAttrExtras.length);
		return strAllAttrs;
	}

	/**
	 * This method will sort the given List of Objects in the specified
	 * sort order.  Each Object in the list represents one row of a table.
	 * The table can be decomposed and represented by the List of Objects
	 * in the right order.  The sortColumn index is 1 based, so if the
	 * sortColumnIndex is 2, you actually want to sort on the array index
	 * 1 (the second element in the Object array).
	 *
	 * @param	listData			The data to be sorted.
	 * @param	sortColumnIndex		The index of the column.
	 * @param	iSortDirection		The sort direction.
	 * @param	iSortMode			The sort mode.
	 */
	public static void sortTable(List listData, int sortColumnIndex,
									int iSortDirection, int iSortMode)
	{
		// Get data size
		int size = listData.size();
        if (size > 0)
        {
    		KeyContainer collArr[] = new KeyContainer[size];
    		// Columns are 1-based, so column 2 reads element 1 of each row.
    		int sortColumnArrayIndex = sortColumnIndex - 1;

    		// Decide comparison mode based on the 1st item in the List
    		Object[] firstrow = (Object[])listData.get(0);
    		// Only the first row decides between collation and natural ordering; a String key in a
    		// later row then throws ClassCastException unless every key is a String.
    		Object firstKey = firstrow[sortColumnArrayIndex];

    		// String keys are compared by collation keys, so the order follows the locale instead
    		// of raw char values.
    		if (firstKey instanceof String)
    		{
    			// Comparison via Collation
    			Collator c = getSortCollator(iSortMode);
    			int i = 0;
    			Iterator iter = listData.iterator();

    			while (iter.hasNext())
    			{
    				Object[] objData = (Object[])iter.next();

    				// We now need to look at the datatype of each column
    				String objKey = (String) objData[sortColumnArrayIndex];
    				// The KeyContainer will contain a CollationKey and Row data
    				// The CollationKey is used as the sort key, and the Row
    				// data is used for representation the sorted data.
    				collArr[i] = new KeyContainer(c.getCollationKey(objKey), objData);
    				i++;
    			}
    		}
    		else 
    		{		
    			int i = 0;
    			Iterator iter = listData.iterator();
    			
    			// comparison via simple comparison
    			while (iter.hasNext())
    			{
    				Object[] objData = (Object[])iter.next(); 
    				Object objKey = objData[sortColumnArrayIndex];
    				// The KeyContainer will contain a Comparable and Row data
    				// The Comparable is used as the sort key, and the Row
    				// data is used for representation the sorted data.
    				collArr[i] = new KeyContainer((Comparable)objKey, objData);
    				i++;
    			}
    		}	
    		sortContainers(listData, collArr, iSortDirection);
        }
	}

	/**
	 * This method will sort the given List of Atrribute Objects in the specified
	 * sort order.
	 *
	 * @param	p_columns			the items to be sorted and ordered
	 * @param	p_strList			the sort keys, one per item
	 * @param	iSortDirection		the direction in which we should be sorting
	 * @param	iSortMode			the mode for the sorting
	 */
	public static void sortTable(List p_columns, Comparable[] p_strList, 
																int iSortDirection, 
 																int iSortMode)
    {
		// Get the number of elements in each column
		int size = p_columns.size();

		// Items and keys must line up one to one.
		if (size != p_strList.length)
		{
			throw new WrapperRuntimeException("Column and list size are not equal.");
		}

		if (size > 0)
		{
			// Check the first existence of the column
			Comparable objKey = (Comparable) p_strList[0];

			KeyContainer collArr[] = new KeyContainer[size];

			// Check of whether we can sort
			if (objKey instanceof String)
			{
				// comparison via collation
				Collator c = getSortCollator(iSortMode);
				int i = 0;
				Iterator iter = p_columns.iterator();

				while (iter.hasNext())
				{
					// Key i goes with the i-th item the iterator yields; collation uses the key's
					// toString.
					collArr[i] = new KeyContainer(c.getCollationKey(p_strList[i].toString()), iter.next());
					i++;
				}
			}
			else
			{
				int i = 0;
				Iterator iter = p_columns.iterator();
    			
				while (iter.hasNext())
				{
					collArr[i] = new KeyContainer(p_strList[i], iter.next());
					i++;
				}
			}
			sortContainers(p_columns, collArr, iSortDirection);
		}
	}

	public static final void sortTreeNodeChildren(TreeNode treeNode, int iSortDirection, int iSortMode)
	{
		int count;
		// Nothing to sort with fewer than two children.
		if((count = treeNode.getChildrenCount()) > 1)
		{
			ArrayList children = new ArrayList(count);
			Iterator iterChildren = treeNode.getChildren();
			while(iterChildren.hasNext())
				children.add(iterChildren.next());

			String[] names = new String[count];
			for(int i = 0; i < count; i++)
			{
				TreeNode child = (TreeNode)children.get(i);
				String strName = child.getLabel();
				// labels starting with ".../" are prefixed so they sort after the others
				if(strName.startsWith(".../"))
					strName = (new StringBuffer()).append(new String(new char[] {'\377', '\377', '\377'})).append(strName).toString();
				names[i] = strName;
			}

			Util.sortTable(children, names, iSortDirection, iSortMode);
			// Children are re-added in sorted order, replacing the old order.
			treeNode.clearChildren();
			for(int i = 0; i < count; i++)
			{
				TreeNode child = (TreeNode)children.get(i);
				treeNode.addChild(child);
			}

		}
	}

	/**
	 * Do the actual sort, and build a new list to hold the resulting sort.
	 * @param listData
	 * @param containers
	 * @param iSortDirection	0 = ascending, any other value will be regarded
	 * 							as descending.
	 */
	private static void sortContainers(List listData, KeyContainer[] containers,
										int iSortDirection)
	{
		// Do the actual sorting
		Arrays.sort(containers);

		// clear the container to hold the sorted data
		listData.clear();

		// Store the result back in the objVector list
		if (iSortDirection == 0)
		{
			for (int i = 0; i < containers.length; i++)
				listData.add( (containers[i]).row);
		}
		else
		{
			// Descending reverses the ascending result, so items with equal keys also come out in
			// reverse order.
			int lastIndex = containers.length - 1;
			for (int i = 0; i < containers.length; i++)
				listData.add( (containers[lastIndex - i]).row);
		}
	}

	/**
	 * Retrieve the collator based on the sort mode.
	 * @param iSortMode
	 * @return
	 */
	private static Collator getSortCollator(int iSortMode)
	{
		// comparison via collation
		Collator c = java.text.Collator.getInstance(LocaleService.getLocale());

		// case-insensitive sorting
		if (iSortMode == 1)
		{
			// SECONDARY strength ignores case differences but keeps accent differences.
			c.setStrength(java.text.Collator.SECONDARY);
		}
		// case-sensitive sorting
		else
		{
			c.setStrength(java.text.Collator.IDENTICAL);
		}
		return c;
	}

	/*
    * Purpose :
	* A simple container data type that store the sort
	* key and its associated data.
    */
    private static class KeyContainer implements java.lang.Comparable
	{
		public Comparable key;
		public Object row;

		/**
		 * @param key	the key associated with the row
		 * @param row	object representation of the row data
		 */
		public KeyContainer(Comparable key, Object row)
		{
			this.key = key;
			this.row = row;
		}

		// Comparing the two KeyContainer objects
		public int compareTo(Object obj)
		{
			// Cast the param to KeyContainer for comparison
			KeyContainer containerObj = (KeyContainer) obj;

			int retval;

			// 0 - equals to, 
			// -1 - less than,
			// 1 - greater than
			// CollationKey implements Comparable interface,
			// so the following statement should be OK
			if (key != null)
			{
				if (containerObj.key != null)
				{
					retval = key.compareTo(containerObj.key);
				}
				else
				{
					retval = 1;
				}
			}
			else
			{
				if (containerObj.key != null)
				{
					retval = -1;
				}
				else
				{
					retval = 0;
				}
			}
		    return retval;
		}
	}  // end of KeyContainer class

	/**
	 * Copy the string array contents from the start position to the end
	 * position and insert them into the String Buffer.
	 *
	 * @param p_attrValues	The array to be copied
	 * @param startPos	The start position
	 * @param endPos		The end position
	 * @return The resulting buffer.
	 */
	public static StringBuffer buildAttrList(String[] p_attrValues,
									int startPos, int endPos, StringBuffer strBuf)
	{
		// Appends items startPos to endPos-1 separated by commas; items 1..3 of {a,b,c,d} give
		// "b,c,d". startPos must be below the array length, and endPos past the length throws.
		if (p_attrValues.length > startPos)
		{
			strBuf.append(p_attrValues[startPos]);
			for (int i = startPos+1; i < endPos; i++)
			{
				strBuf.append(',').append(p_attrValues[i]);
			}
		}
		else
		{
			throw new IndexOutOfBoundsException();
		}
		return strBuf;
	}

	private static final String PROPERTY_FILE = "version.properties";    // Make sure the name is correct
	private static final String VERSION_STRING = "version";         // the property key for the version string

	/**
	 * Get the version-number string for this product, read from the
	 * version property file.
	 */
	public static String getRuntimeVersion()
	{
		String strVersion = null;
		InputStream propStream = null;

		try
		{
			propStream = ResourceFileUtil.getResourceAsStream(PROPERTY_FILE,false);
			if (propStream != null)
			{
				PropertyResourceBundle prop = new PropertyResourceBundle(propStream);
				try
				{
					strVersion = prop.getString(VERSION_STRING);
				}
				catch (MissingResourceException eMR)
				{
					// the 'version' property has not been defined in the property file
					throw new WrapperRuntimeException("Can't find the version string ('" +
											VERSION_STRING + "') inside property file " + PROPERTY_FILE);
				}
			}
			else
			{
				// can't find the property file -- this is a configuration error!
				throw new WrapperRuntimeException("Can't find property file " + PROPERTY_FILE);
			}
		}
		catch (IOException eIO)
		{
			throw new WrapperRuntimeException(eIO);
		}
		finally
		{
			try
			{
				if (propStream != null)
					{
						propStream.close();
					}
			}
			catch (IOException eIO) { }
		}
		return strVersion;
	}
}
