/*
 * Selection change event holding a first and last index, both fixed when it is built.
 */
package com.seldevia.web.applet.control;

import java.util.EventObject;

public class ListSelectionEvent extends EventObject 
{
	private int m_iFirst;
	private int m_iLast;

	public ListSelectionEvent( Object source, int first, int last ) 
	{
		super( source );

		// A reversed range throws, while first equal to last, such as 3 and 3, is allowed.
		if ( first > last ) 
		{
			throw new IllegalArgumentException("First index cannot be greater than last.");
		}

		m_iFirst = first;
		m_iLast = last;
	}

	public int getFirstSelectionIndex() 
	{
		return m_iFirst;
	}

	public int getLastSelectionIndex() 
	{
		return m_iLast;
	}
}
