package com.seldevia.web.test.validation.ui.inputassistance;

/** ColumnContentOrderSelector
 *
 * Column InputAssistance for column selectors which allow for the ordering of
 * those columns displayed in a list.
 */
public class ColumnContentOrderSelector extends ColumnSelector
{
	/** Constructor: ColumnContentOrderSelector
	 */
	public ColumnContentOrderSelector()
	{
		// The subclass type alone marks a selector that orders columns.
		super();
	}
}
