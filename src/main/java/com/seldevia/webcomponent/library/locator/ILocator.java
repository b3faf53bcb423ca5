package com.seldevia.webcomponent.library.locator;

/**
 * The locator interface.
 */
public interface ILocator
{
    /**
     * Defines string constant LOCATORSELECTIONS
     */
	public static final String LOCATORSELECTIONS = "_locator_sel";

    /**
     * This allows an implementing UI Component to preprocess the request / event
     * to create a correct LOCATORSELECTIONS object by proerly initiializing the
     * flags (MUltiSelect and Arrange).
     */
    public void updateReturnValuesFromRequest();

    /**
     * Gets the locator item ResultSet object.
     *
     * @return the selected item
     */
    public LocatorItemResultSet getSelections();

    /**
     * Sets the locator items ResultSet object.
     *
     * @param rs collection of locator items to be selected by default
     */
    public void setSelections(LocatorItemResultSet rs);

    /**
     * Sets the locator items ResultSet object.
     *
     * @param strSelections String of locator items to be selected by default
     */
    public void setSelections(String strSelections);

	/**
	 * Determines whether multi select is enabled or not.
	 *
	 * @return multi select flag enabled or no
	 */
	public boolean isMultiSelectEnabled();

	/**
	 * Sets multi select flag enabled.
	 *
	 * @param fMultiSelect multi select flag enabled
	 */
	public void setMultiSelectEnabled(boolean fMultiSelect);

	/**
	 * Determines whether arrange selection is enabled or not.
	 *
	 * @return arrange selection flag enabled or no
	 */
	public boolean isArrangeSelectionEnabled();

	/**
	 * Sets arrange selection flag enabled.
	 *
	 * @param fArrangeSelection arrange selection flag enabled
	 */
	public void setArrangeSelectionEnabled(boolean fArrangeSelection);
}
