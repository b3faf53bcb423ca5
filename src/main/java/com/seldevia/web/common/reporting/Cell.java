/*
 * Mutable holder for one table value of any type, read back through Row.getCell.
 */
package com.seldevia.web.common.reporting;

public class Cell<E>
{
	private E m_value = null;
	
	public Cell(E value)
	{
		m_value = value;
	}
	
	public E getValue()
	{
		return m_value;
	}
	
	public void setValue(E value)
	{
		m_value = value;
	}

}
