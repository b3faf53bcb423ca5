/*
 * Declares one method turning a value into text for a column data type and format.
 */
package com.seldevia.web.common.reporting;

public interface ITableDataFormatter
{
	String getFormattedValue(String sValue,String sColDataType,String formattedType);
}
