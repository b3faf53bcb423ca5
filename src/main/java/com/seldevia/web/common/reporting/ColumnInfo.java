/*
 * Describes one table column by name, type and display label; MetaData finds entries by name, and
 * CSVFormatter prints the label, writing an empty header cell when the two-argument constructor
 * left it null.
 */
package com.seldevia.web.common.reporting;

public class ColumnInfo
{
	public enum TYPE
	{
    	INTEGER,
    	STRING,
    	DATE,
    	LONG,
    	OBJECT
	};
	
	private TYPE m_type = null;
	
	private String m_name = null;
	
	private String m_label = null;
	
	public ColumnInfo(String sName,TYPE type, String sLabel)
	{
		m_name = sName;
		m_type = type;
		m_label = sLabel;
	}
	
	public ColumnInfo(String sName,TYPE type)
	{
		m_name = sName;
		m_type = type;
	}
	
	public TYPE getType()
	{
		return m_type;
	}
	
	public String getName()
	{
		return m_name;
	}
	
	public String getLabel()
	{
		return m_label;
	}
	
	public void setLabel(String label)
	{
		m_label = label;
	}
	
}
