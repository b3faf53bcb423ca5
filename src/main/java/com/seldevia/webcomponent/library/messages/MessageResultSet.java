package com.seldevia.webcomponent.library.messages;

import com.seldevia.web.form.control.databound.ScrollableResultSet;

import java.util.ArrayList;

/**
 * The ResultSet for the middle layer message service.
 * This allows paging and scrolling in the Datagrid on the Messages component.
 * Implements ScrollableResultSet so can furthermore be
 * used to back a Datagrid's dataprovider.
 */
public class MessageResultSet extends ScrollableResultSet
{

	//---------------------------------------------------------------
	// Attributes
	//---------------------------------------------------------------
	/** This is the resultset */
	private ArrayList m_arrMessages = null;
	/** Index of current row in the resultset */
	private int m_iCurrMessage = -1;

	///TODO:  work with middle layer for this
	/** Direction of last sort (ascending/descending) */
	private int m_iSortDirection = 1;

	//---------------------------------------------------------------
	// Static attributes
	//---------------------------------------------------------------
	/** First column is always the message date */
	private final static int DATE_COLUMN = 1;
	/** Second column is always the message text */
	private final static int MESSAGE_COLUMN = 2;
	/** Third column is always the message detail text */
	private final static int DETAIL_COLUMN = 3;
	/** Fourth column is always the message priority */
	private final static int PRIORITY_COLUMN = 4;
    
	//---------------------------------------------------------------
	// Methods
	//---------------------------------------------------------------
	
	/**
	 * Constructor
	 * @param arrMessages the ArrayList containing messages
	 */
	public MessageResultSet( java.util.ArrayList arrMessages )
	{
		// The names are listed in the same order as the 1-based column constants, so "date" is
		// column 1 and "priority" is column 4.
		super(new String[]{"date","message","detail","priority"});
		if( null == arrMessages )
		{
			throw new IllegalArgumentException("arrMessages[]: mandatory parameter");
		}
		// The caller's list is kept by reference, not copied. sort() swaps in a reversed copy, so
		// the caller's list is never reordered in place.
		this.m_arrMessages = arrMessages;
	}

	/**
	 * Method to fulfil the ResultSet interface but
	 * nothing needs doing here, the middle layer buffers the data
	 * so an open/close connection to an external data store
	 * is not required.
	 */
	public void close()
	{
		return;
	}
 
	/**
	 * Method to find the value for a particular column in the current row.
	 * @param iColumn index of the column in the resultset
	 * @return the value of the column in the current row
	 */
	public Object getObject( int iColumn )
	{
		// Get the message object
		MessageService.Message message = (MessageService.Message) m_arrMessages.get(m_iCurrMessage);
		// The cursor starts at -1, so next() or setCursor() must position it before getObject() is
		// called. Column numbers outside 1 to 4 match no case and return null.
		String strColVal = null;
		switch( iColumn )
		{
			case DATE_COLUMN:
				strColVal = message.getDate();
				break;
			case MESSAGE_COLUMN:
				strColVal = message.getMessage();
				break;
			case DETAIL_COLUMN:
				strColVal = message.getDetail();
				// A missing detail is returned as an empty string instead of null.
				if( null == strColVal )
				{
					strColVal = "";
				}
				break;
			case PRIORITY_COLUMN:
				// A high-priority message gives "true" and any other gives an empty string, so the
				// grid shows nothing for normal messages.
				if( true == message.getPriority() )
				{
					strColVal = "true";
				}
				else
				{
					strColVal = ""; ///TODO:  constant
				}
				break;
		}		
		return strColVal;
	}
         
	/**
	 * Method to move onto the next row in the resultset, if there is one.
	 * @return false if the resultset does not have any more rows
	 */
	public boolean next()
	{
		// Starting from -1, the first call moves to row 0. With 3 rows it returns true three times
		// and then false, and the cursor stays on the last row.
		boolean bRet = false;
		// If not at end of resultset then increment the index
		if( m_iCurrMessage < (m_arrMessages.size() - 1) )
		{
			++m_iCurrMessage;
			bRet = true;
		}
		return bRet;
	}
    
	/**
	 * @param iIndex Row position to move the cursor to
	 */
	public void setCursor( int iIndex )
	{
		// An index at or past the row count is ignored, and the cursor stays where it was.
		if( iIndex < m_arrMessages.size() )
		{
			m_iCurrMessage = iIndex;
		}
	}
    
	/**
	 * @return the number of rows in the resultset
 	 */
	public int getResultsCount()
	{
		return m_arrMessages.size();
	}

	/**
	 * Reverses the order of the result set if there is more than
	 * one row in the result set and the supplied sortDirection is
	 * different to the current sort direction.
	 *
	 * @param strColName the column to sort on (not used)
	 * @param iSortDirection the new sort direction
	 * @param iIgnoreColumn not used
	 */
	public void sort( String strColName, int iSortDirection, int iIgnoreColumn )
	{
		// If we have more than one row AND
		// if the new direction does not match our current sort direction
		// THEN create a new array and reverse the order
		if(    ( m_arrMessages.size() > 1 )
			&& ( (iSortDirection != m_iSortDirection) ) )
		{
			// ArrayList of size equal to that of supplied array list
			ArrayList arrNewMessageList = new ArrayList(m_arrMessages.size());
			// This only reverses the rows. The column name is not used, so the rows must already
			// be in order, as getAllMessages() gives them newest first.
			for( int iMsg = (m_arrMessages.size() - 1); iMsg >= 0; --iMsg )
			{
				arrNewMessageList.add(m_arrMessages.get(iMsg));
			}
			// After we've reversed the order ot the new list populate our arraylist	
			m_arrMessages = arrNewMessageList;
			// The direction is recorded only when a reversal happens. With zero or one row the
			// stored direction stays as it was.
			m_iSortDirection = iSortDirection;
		}
	}
}
