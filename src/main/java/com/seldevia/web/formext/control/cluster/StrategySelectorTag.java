package com.seldevia.web.formext.control.cluster;

import com.seldevia.web.form.control.DropDownListTag;

/**
 * Displays the list of cluster strategies into a drop down list control.
 * 
 * @see ClusterStrategy
 *
 */
public class StrategySelectorTag extends DropDownListTag
{

  /**
   * Constructor for StrategySelectorTag.
   */
  public StrategySelectorTag()
  {
	super();
  }

	/**
	 *Subclasses should provide the control class.
	 *@return the control class.
	 */
	protected Class getControlClass()
	{
		// Makes this tag render StrategySelector controls.
		return StrategySelector.class;
	}

}
