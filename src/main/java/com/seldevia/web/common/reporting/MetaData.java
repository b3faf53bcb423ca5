/*
 * Holds the column list as given; getColumnInfo scans it linearly and returns the first column
 * whose name equals the argument, or null when none matches.
 */
package com.seldevia.web.common.reporting;

import java.util.List;

public class MetaData
{
	private List<ColumnInfo> m_columnInfo = null;
	
	public MetaData(List<ColumnInfo> columnInfo)
	{
		m_columnInfo = columnInfo;
	}
	
	public List<ColumnInfo> getAllColumnInfo()
	{
		return m_columnInfo;
	}
	
	public ColumnInfo getColumnInfo(String sColName)
	{
		ColumnInfo colInfo = null;
		for (ColumnInfo cInfo : m_columnInfo)
		{
			if(cInfo.getName().equals(sColName))
			{
				colInfo = cInfo;
				break;
			}
		}
		return colInfo;
	}
	
}
