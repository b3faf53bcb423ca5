/*
 * Writes a table from an ITableDataProvider as delimited text. save first writes one header line
 * of column labels from the provider's MetaData, then one line per row from rowIterator, each
 * visiting only the requested column names in list order. Every field goes through encodeString,
 * fields are separated by a comma or a tab depending on the encoding name, and every line ends
 * with CRLF.
 */
package com.seldevia.web.common.reporting;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

public class CSVFormatter
{
	private ITableDataProvider m_tableDataProvider = null;
	
	private static final String DEFAULT_CHAR_ENCODING = "UTF-8";
	
	public CSVFormatter(ITableDataProvider tableDataProvider)
	{
		m_tableDataProvider = tableDataProvider;
	}

	public void save(Writer writer, List<String> listColNames) throws IOException
	{
		save(writer,listColNames,DEFAULT_CHAR_ENCODING);
	}
	
	public void save(Writer writer, List<String> listColNames, String sEncoding) throws IOException
	{
		formatHeaderRow(writer,listColNames,sEncoding);
		format(writer, listColNames,sEncoding);
	}
	
	private void format(Writer writer, List<String> list,String sEncoding) throws IOException
	{
			
		Iterator iter = m_tableDataProvider.rowIterator(list);
		int size = list.size();	
		
		while(iter.hasNext())
		{
			Row row = (Row) iter.next();
			for (int j = 0; j < size; j++)
			{
				String value = (String)row.getCell((String)list.get(j)).getValue();
				writer.write(encodeString(value == null ? "" : value));
				if(j != (size-1))
				{				
					// The encoding name only picks the separator: exactly "UTF-8" gives commas,
					// anything else, including "utf-8", gives tabs.
					if(sEncoding.equals(DEFAULT_CHAR_ENCODING))
					{
						writer.write(",");
					}
					else
					{
						writer.write("\t");
					}
				}
			}
			writer.write("\r\n");
		}
		writer.flush();
	}
	
	private void formatHeaderRow(Writer writer, List<String> list,String sEncoding) throws IOException
	{		
		ColumnInfo column;
		MetaData metadata = m_tableDataProvider.getMetaData();
		
		int size = list.size();
		
		for (int i = 0; i < size; i++)
		{
			column = metadata.getColumnInfo((String) list.get(i));
			writer.write(encodeString(column.getLabel() == null ? "" : column.getLabel()));
			if( i != (size-1))
			{
				if(sEncoding.equals(DEFAULT_CHAR_ENCODING))
				{
					writer.write(",");
				}
				else
				{
					writer.write("\t");
				}
			}
		}
		writer.write("\r\n");
		writer.flush();
	}
	
	private String encodeString(String input)
	{
		String x = input;
		boolean quote = false;
		// For example, a value with a leading space becomes " x" wrapped in quotes, and say "hi"
		// becomes "say ""hi""" with inner quotes doubled.
		if(x.contains(",") || x.contains("\n") || x.startsWith(" ") || x.endsWith(" "))
		{
			quote = true;
		}
		if(input.contains("\""))
		{
			x = x.replaceAll("\"","\"\"");
			quote = true;
		}
		if(quote)
			x = "\"" + x + "\"";
		return x;
	}


}
