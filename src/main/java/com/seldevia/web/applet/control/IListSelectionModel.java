package com.seldevia.web.applet.control;

public interface IListSelectionModel 
{
	/**
	 * These are the only two values the selection mode takes; any other value is rejected in
	 * DefaultListSelectionModel.
	 */
	public static final int SINGLE_SELECTION = 1;
	public static final int MULTIPLE_SELECTION = 2;

	/**
	 *
	 * Change the row selection mode, either single or multiple selection
	 * @param iSelectionMode
	 */
	void setSelectionMode(int iSelectionMode);

	/**
	 *
	 * gets the current selection mode
	 *
	 * @return current selection mode either SINGLE_SELECTION (1) or MULTIPLE_SELECTION(2)
	 */
	int getSelectionMode() ;

	/**
	 *
	 * Return all selected row indices as an array.
	 *
	 * @return All selected row indices as an arry or null if none.
	 *
	 */
	int[] getAllSelected();

	/**
	 *
	 * Return the first selected row.
	 *
	 * @return The first selected row or -1 if none.
	 *
	 */
	int getSelected();

	/**
	 *
	 * Determine if the at least one row is selected.
	 *
	 * @return true if at least one row is selected, false otherwise.
	 *
	 */
	boolean isAnySelected( );

	/**
	 *
	 * Determine if the specified row is selected.
	 *
	 * @param iIndex
	 *
	 * @return true if the specified row is selected, false otherwise.
	 *
	 */
	 boolean isSelected( int iIndex );

	 /**
	 *
	 * Select the specified row
	 *
	 * @param iIndex The row to select.
	 *
	 */
	 void setSelected( int iIndex );

	/**
	 *
	 * Deselect the specified row
	 *
	 * @param iIndex The row to deselect.
	 *
	 */
	 void clearSelected( int iIndex );
	 /**
	 *
	 * Deselect all rows.
	 *
	 */
	 void clearAllSelected( );
}
