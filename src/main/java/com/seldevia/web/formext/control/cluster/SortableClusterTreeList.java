package com.seldevia.web.formext.control.cluster;

import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.sortablelistbox.SortableListBox;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * @see SortableListBox
 *  
 */
public class SortableClusterTreeList extends SortableListBox
{
	/**
	 * The counter is never reset, not even by setClusterTreeDefinitionList, so ids stay unique
	 * even when the same strategy pair appears more than once.
	 */
	private int m_index = 0;
	private Map m_clusterTreeDefinitions = new HashMap();

	/**
	 * ctor
	 */
	public SortableClusterTreeList()
	{
	}

	/** 
 	* Adds the given ClusterTreeDefinition to the list
	 *
	 * @param _ctDef
	 *            ClusterTreeDefinition to add
	 */
	public void addClusterTreeDefinition(ClusterTreeDefinition _ctDef)
	{
		String displayName = createTreeLabel(_ctDef);
		String id = createTreeId(_ctDef);		
		// The item is a pair of id and label; the wrapper iterator reads element 0 to find the
		// definition again.
		addItem(new String[] {id, displayName});
		m_clusterTreeDefinitions.put(id, _ctDef);
	}

	/**
	 * Bulk load the list of ClusterTreeDefinitions defined in an Iterator of
	 * ClusterTreeDefinition elements
	 * 
	 * @param _ctIterator An iterator on ClusterTreeDefinitions
	 */
	public void setClusterTreeDefinitionList(Iterator _ctIterator)
	{
		// The map and the displayed items are cleared together so that every id resolves to a
		// definition.
		m_clusterTreeDefinitions.clear();
		clearList();
		while (_ctIterator.hasNext())
		{
			ClusterTreeDefinition ctDef = 
				(ClusterTreeDefinition)_ctIterator.next();
			addClusterTreeDefinition(ctDef);
		}
	}

	/**
 	* Produces the list of ClusterTreeDefinition objects
	 *
	 * @return Iterator on ClusterTreeDefinition objects
	 */
	public Iterator getClusterTreeDefinitions()
	{
		// Create a wrapper to wrap the real iterator
		return new ClusterTreeListIteratorWrapper(getItems().iterator());
	}

	/**
	 * Returns the localized name of the given strategy.
	 * @param _cs the strategy.
	 */
	public String getLocalizedStrategyName(ClusterStrategy _cs)
	{
		ClusterStrategiesManipulator csm = 
			new ClusterStrategiesManipulator(getContext());

		return csm.getLocalizedLabel(_cs);
	}

	/**
	 * Create a simple identifier for a cluster tree definition based on strategies
	 * id and an index.
	 * @param _ctDef the tree definition
	 * @return the id
	 */
	private String createTreeId(ClusterTreeDefinition _ctDef)
	{
		String primaryId = _ctDef.getPrimaryStrategy().getId();
		// A secondary strategy is required here; a definition that has only a primary fails on
		// getId().
		String secondaryId = _ctDef.getSecondaryStrategy().getId();
		// Example: primary "a", secondary "b", as the third item added, gives "a_b_2".
		return (primaryId + "_" + secondaryId + "_" + m_index++);
	}

	/**
	 * Create visual representation of a ClusterTreeDefinition in the form
	 * "primary_strategy, secondary_strategy". Example: "Category, I18n"
	 * @return The string that represents the ClusterTreeDefinition.
	 */
	private String createTreeLabel(ClusterTreeDefinition _ctDef)
	{
		String primaryName = getLocalizedStrategyName(_ctDef.getPrimaryStrategy());
		String secondaryName = getLocalizedStrategyName(_ctDef.getSecondaryStrategy());

		return (primaryName + ", " + secondaryName);
	}

	private Context getContext()
	{
		Context context = null;
		// Falls back to an empty Context when the top form is not a Component or has no context.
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
	 * An Iterator that does not return the id attribute of each
	 * tuple but rather the ClusterTreeDefinition element that's
	 * behind it.
	 */
	private class ClusterTreeListIteratorWrapper implements Iterator
	{
		private Iterator m_itemIterator;

		public ClusterTreeListIteratorWrapper(Iterator _it)
		{
			super();
			m_itemIterator = _it;
		}

		public void remove()
		{
			// Removes the item from the list box only; the map entry for its id remains.
			m_itemIterator.remove();
		}

		public boolean hasNext()
		{
			return m_itemIterator.hasNext();
		}

		public Object next()
		{
			String[] item = (String[])m_itemIterator.next();
			ClusterTreeDefinition ctd = 
				(ClusterTreeDefinition)m_clusterTreeDefinitions.get(item[0]);
			return ctd;
		}
	}
}
