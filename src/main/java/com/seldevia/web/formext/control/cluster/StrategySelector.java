package com.seldevia.web.formext.control.cluster;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Displays the list of cluster strategies into a drop down list control.
 *
 * @see ClusterStrategy
 */
public class StrategySelector extends DropDownList
{

	/**
	 * Constructor for StrategySelector.
	 */
	 public StrategySelector()
	{
		super();
	}	

	/**
	 * Load the current cluster strategies available as Id/Label pair
	 * This method is called at the time of instantiation of the StrategySelector
	 * control.
	 * @param _args argument list
	 */
	public void onInit(ArgumentList _args)
	{
		super.onInit(_args);
		// The options are built after the base initialisation, so the control is attached to its
		// form when getContext() runs.
		initialize();
	}


	/**
	 * Returns the strategy currently selected in the list
	 * 
	 * @return the ClusterStrategy matching the selected value
	 */
	public ClusterStrategy getSelectedStrategy()
	{
		String selectedStrategyId = getValue(); // this represents the value, not the label
		ClusterStrategiesManipulator csm = new ClusterStrategiesManipulator(getContext());
		// Maps the selected option value, a strategy id, back to its ClusterStrategy.
		return csm.getClusterStrategy(selectedStrategyId);
	}


	/**
	 * Load the current cluster strategies available as Id/Label pair
	 * sorted by label.
	 */	
	private void initialize()
	{
		// The next container will contain a list of ClusterStrategy
		ClusterStrategiesManipulator csm =
			new ClusterStrategiesManipulator(getContext());
		// Strategies are listed in the control's form context, which becomes an empty Context when
		// none is available.
		Iterator it = csm.getClusterStrategies();

		// This collection will store the strategy values once translated into options in the 
		// loop below. These elements of the collection will be sorted and added to this list...
		List optionList = new ArrayList(5);

		// Load all strategies into the combobox
		while (it.hasNext())
			optionList.add(createOption((ClusterStrategy)it.next()));

		// Now we can sort the elements...
		Collections.sort(optionList, new optionComparator());

		// Finally we put them into the list
		Iterator it2 = optionList.iterator();
		while (it2.hasNext())
			addOption((Option)it2.next());
	}

	/**
	 * Creates an option which value will be bount to the value of the ClusterStrategy.
	 *
	 * @return the Option
	 */
	private Option createOption(ClusterStrategy _cs)
	{
		Option o = new Option();
		o.setLabel(new ClusterStrategiesManipulator(getContext()).getLocalizedLabel(_cs));
		// The option value is the strategy id, which getSelectedStrategy() turns back into the
		// strategy.
		o.setValue(_cs.getId());
		return o;
	}

	private Context getContext()
	{
		Context context = null;
		Form f = getForm().getTopForm();
		if(f instanceof Component)
		    context = ((Component)f).getContext();
	
		if(context == null)
		{
		    context = new Context();
		}
		return context;
	}
	/**
	 * Need to compare options by label
	 */
	private class optionComparator implements Comparator
	{
    	/**
        	 * Sorts Options based on their labels
	         * @param _obj1 An Option
        	 * @param _obj2 An Option
	         * @return a negative integer, zero, or a positive integer as the first
        	 * label is less than, equal to, or greater than the second
	         */ 
	    public int compare(Object _obj1, Object _obj2)
	    { 
	            Option op1 = (Option)_obj1;
	            Option op2 = (Option)_obj2;
	            // The comparison is case-sensitive and fails on a null label.
	            return op1.getLabel().compareTo(op2.getLabel());
	    }
	};

}
