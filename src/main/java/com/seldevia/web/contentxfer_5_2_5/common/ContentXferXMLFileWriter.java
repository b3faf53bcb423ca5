package com.seldevia.web.contentxfer_5_2_5.common;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;

/**
 * This class provides the mechanism to write a content 
 * transfer XML file.
 */
public class ContentXferXMLFileWriter extends ContentXferXMLFile
{

	
	// ------------------------ constructors -------------------------------

	/**
	 * Initializes the XML file writer with the given writer object.
	 * @param writer the writer that represents where the XML file content 
	 * gets written to.
	 */
	public ContentXferXMLFileWriter( Writer writer )
	{
		// A null writer is rejected here, so every write method below can use m_writer without a
		// null check.
		if( writer == null )
			throw new IllegalArgumentException( s_lookup
					.getString( "MSG_EXCEPTION_WRITER_MANDATORY" ));
		m_writer = writer;
	}
	
	// ------------------------ ContentXferXMLFile methods -----------------

	/** 
	 * Starts the XML file with header information and any default data
	 * that must be output at the beginning of a XML file.
	 */
	public void start()
	{
		try
		{
			// The declaration must be the very first text in the file, so nothing may be written
			// to the writer before start(). It only announces UTF-8. The bytes are encoded by the
			// supplied writer's charset, so the caller must pass a UTF-8 writer for the two to
			// agree.
			m_writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
			writeNewLine();
			// The DTD from the base class must sit between the declaration and the root element.
			// writeOpenTag then starts the root tag on its own line.
			m_writer.write( getDTD());
			writeOpenTag( "contentxfer" );
		} 
		catch( IOException ioe ) 
		{
			// The IOException is wrapped in ContentXferException, which this method can throw
			// without a throws clause and so is unchecked. The original exception is kept as the
			// cause.
			throw new ContentXferException( s_lookup
					.getString( "MSG_EXCEPTION_CANT_START_XML_FILE" ), ioe );
		}
	}

	/** 
	 * Finishes the XML file with any default data information that must be 
	 * output at the end of a XML file.
	 */
	public void finish() 
	{
		// Only the root element is closed. The writer is neither flushed nor closed here; that
		// stays with the code that supplied it.
		writeCloseTag( "contentxfer" ); 
	}
	
	/** 
	 * Writes the opening XML tag for the transfer section. Note that a transfer
	 * section has a "properties" tag. The "properties" tag is automatically 
	 * started here.
	 */ 
	public void startTransferSection() 
	{
		// Nesting is not tracked. Each start call must be matched by its finish call in reverse
		// order, or the output is malformed with no error raised.
		writeOpenTag( "transfer" );
		writeOpenTag( "properties" );
	}
	
	
	/** 
	 * Writes the closing XML tag for the transfer section. Note that a transfer
	 * section has a "properties" tag. The "properties" tag is automatically
	 * finished here.
	 */ 
	public void finishTransferSection() 
	{
		// Closes in the reverse of startTransferSection's order.
		writeCloseTag( "properties" );
		writeCloseTag( "transfer" );
	}
	
	/** 
	 * Writes the initial XML tag for the files section 
	 */
	public void startFilesSection() 
	{
		writeOpenTag( "files" );
	}
	
	/** 
	 * Writes the ending XML tag for the files section 
	 */
	public void finishFilesSection() 
	{
		writeCloseTag( "files" );
	}

	/** 
	 * Writes the initial XML tag for the objects section 
	 */
	public void startObjectsSection() 
	{
		writeOpenTag( "objects" );
	}
	
	/** 
	 * Writes the ending XML tag for the objects section 
	 */
	public void finishObjectsSection() 
	{
		writeCloseTag( "objects" );
	}
	
	/** 
	 * Writes the initial XML tag for a file section. Note that a file section
	 * has a "target" tag and "properties" tag. The "properties" tag is 
	 * automatically started here.
	 * @param strTarget the value for the target tag in the XML file. 
	 */
	public void startFileSection( String strTarget ) 
	{
		writeOpenTag( "file" );
		// The target element is written before properties opens, which makes it a sibling of
		// properties inside file.
		writeTag( "target", strTarget );
		writeOpenTag( "properties" );
	}

	/** 
	 * Writes the initial XML tag for an object section. Note that an object 
	 * section has a "target" tag and "properties" tag. The "properties" tag 
	 * is automatically started here.
	 * @param strTarget the value for the target tag in the XML file. 
	 */
	public void startObjectSection( String strTarget ) 
	{
		writeOpenTag( "object" );
		writeTag( "target", strTarget );
		writeOpenTag( "properties" );
	}
		
	/** 
	 * Writes the ending XML tag for a file section. Note that a file section
	 * has a "properties" tag. The "properties" tag is automatically finished
	 * here.
	 */
	public void finishFileSection() 
	{
		writeCloseTag( "properties" );
		writeCloseTag( "file" );
	}
	
	/** 
	 * Writes the ending XML tag for an object section. Note that an object
	 * section has a "properties" tag. The "properties" tag is automatically 
	 * finished here.
	 */
	public void finishObjectSection() 
	{
		writeCloseTag( "properties" );
		writeCloseTag( "object" );
	}
	
	/** 
	 * Writes <code>properties</code> as a set of properties XML tokens, each 
	 * token has a name and a value associated 
	 * @param properties the <code> properties </code> that must be written 
	 * into the XML file
	 */
	public void writeProperties( ContentXferProperties properties ) 
	{
		// Call this between a section's start and finish so the property elements land inside its
		// properties element. A null properties throws NullPointerException.
		String strPropertyName = null;
		String strPropertyValue = null;
		Enumeration enumProperties = properties.getNames();
		while( enumProperties.hasMoreElements()) 
		{
			strPropertyName = (String)enumProperties.nextElement();
			// A repeating property becomes one property element per value, each repeating the same
			// name.
			if( properties.isRepeating( strPropertyName ))
			{
				Enumeration enumValues = properties.getRepeating( strPropertyName );
				writeRepeatingProperty( strPropertyName, enumValues );
			}
			else
			{
				strPropertyValue = properties.get( strPropertyName );
				writeProperty( strPropertyName, strPropertyValue );	
			}
		}
	}
	
	/** 
	 * Writes <code> strName </code> and all of the values found in 
	 * <code> enumValues </code> into the XML file. Multiple XML tokens are
	 * output representing each property value
	 * @param strName the name of the propery.
	 * @param enumValues an enumeration containing all of values for the 
	 * property.
	 */
	public void writeRepeatingProperty( String strName, Enumeration enumValues )
	{
		String strValue = null;
		// An empty enumeration writes nothing, so a repeating property with no values leaves no
		// element in the file.
		while( enumValues.hasMoreElements())
		{
			writeOpenTag( "property" );
			// Each value is cast to String, so any other element type throws ClassCastException.
			strValue = (String)enumValues.nextElement();
			writeTag( "name", strName );
			writeTag( "value", strValue );
			writeCloseTag( "property" );
		}
	}
	
	/** 
	 * Writes <code> strname </code> and <code> strValue </code> as a 
	 * complete "property" tag. 
	 * @param strName the name of the property
	 * @param strValue the value of the property
	 */
	public void writeProperty( String strName, String strValue )
	{
		writeOpenTag( "property" );
		writeTag( "name", strName );
		writeTag( "value", strValue );
		writeCloseTag( "property" );
	}

	// ------------------------ private methods --------------------------------

	/** 
	 * Writes the opening XML tag <code> strTagName </code> into the XML file
	 * @param strTagName the name of the tag to write. 
	 */
	private void writeOpenTag( String strTagName )
	{
		try
		{
			// Every tag writer starts with a newline, giving one element per line with no
			// indentation.
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append( "<" );
			strBuffer.append( strTagName );
			strBuffer.append( ">" );
			writeNewLine();
			m_writer.write( strBuffer.toString());
		}
		catch( IOException ioe ) 
		{
			throw new ContentXferException( s_lookup
					.getString( "MSG_EXCEPTION_CANT_WRITE_OPEN_TAG" ), ioe );
		}
	}
	
	/** 
	 * Writes the closing XML tag <code> strTagName </code> into the XML file
	 * @param strTagName the name of the tag to close.
	 */
	private void writeCloseTag( String strTagName )
	{
		try
		{
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append( "</" );
			strBuffer.append( strTagName );
			strBuffer.append( ">" );
			writeNewLine();
			m_writer.write( strBuffer.toString());
		}
		catch( IOException ioe ) 
		{
			throw new ContentXferException( s_lookup
					.getString( "MSG_EXCEPTION_CANT_WRITE_CLOSING_TAG" ), ioe );
		}
	}
	
	/** 
	 * Writes the complete <code> strTagName </code> tag containing 
	 * <code> strData </code> into the XML file
	 * @param strTagName the name of the tag that must be completely written
	 * @param strData the XML data that gets written 
	 */
	private void writeTag( String strTagName, String strData )
	{
		try
		{
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append( "<" );
			strBuffer.append( strTagName );
			strBuffer.append( ">" );
			// Only the text content goes through SafeXMLString.encode. The tag name is appended as
			// it is, and this class passes only fixed names.
			strBuffer.append( SafeXMLString.encode(strData));
			strBuffer.append( "</" );
			strBuffer.append( strTagName );
			strBuffer.append( ">" );
			writeNewLine();
			m_writer.write( strBuffer.toString());
		}
		catch( IOException ioe ) 
		{
			throw new ContentXferException( s_lookup
					.getString( "MSG_EXCEPTION_CANT_WRITE_TAG" ), ioe );
		}
	}
	
	/** 
	 * Writes a new line character into the XML file.
	 */
	private void writeNewLine()
	{
		try
		{
			m_writer.write( NEW_LINE );
		}
		catch( IOException ioe ) 
		{
			throw new ContentXferException( s_lookup
					.getString( "MSG_EXCEPTION_CANT_WRITE_NEW_LINE" ), ioe );
		}
	}
	
	/**
	 * Lookup for the localized exception messages.
	 */
	private static NLSContentXfer s_lookup = new NLSContentXfer();

	/**
	 * The writer to which XML content should be written.
	 */
	private Writer m_writer = null;
}
