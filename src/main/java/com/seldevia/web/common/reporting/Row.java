/*
 * Maps column names to cells; getCell casts to the caller's chosen type and yields null for an
 * unknown name.
 */
package com.seldevia.web.common.reporting;

import java.util.Collections;
import java.util.Map;

public class Row
{
	private Map m_cells = Collections.EMPTY_MAP;
	
	public <T> Row(Map<String,Cell<T>> cells)
	{
		m_cells = cells;
	}
	
	@SuppressWarnings("unchecked")
	public <T> Cell<T> getCell(String sColName)
	{
		return (Cell<T>) m_cells.get(sColName);
	}
}
