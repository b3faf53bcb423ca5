/*
 * Loads cluster strategies from the "clusterStrategies" config element for a context and keeps
 * them by id. The constructor reads the config once: each "clusterStrategy" child becomes a
 * ClusterStrategy with its id, nlsid, icon and threshold attributes, and the text of its
 * "criterion" children as attributes. Labels are looked up for the current locale in a default NLS
 * bundle, or in one named by the config's "nlsresourcebundle" child. After construction the
 * strategy map is only read.
 */
package com.seldevia.web.formext.control.cluster;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClusterStrategiesManipulator
{

	private Map <String, ClusterStrategy> m_strategyMap;

	private Context m_context;

    /**
     * Is the strategy criteria number required to create a cluster level.
     */
	private int m_defaultStrategyThreshold = 3;

	/**
	 * Replaced in loadStrategies when the config names its own bundle.
	 */
	private NlsResourceBundle m_stategyResourceBundle = new NlsResourceBundle("com.seldevia.web.formext.control.cluster.ClusterStrategiesNlsProp");


	private static final String ID_ATTRIBUTE_ELEMENT_NAME  = "id";
	private static final String NLS_RESOURCE_BUNDLE_ELEMENT_NAME  = "nlsresourcebundle";
	private static final String NLSID_ATTRIBUTE_ELEMENT_NAME   = "nlsid";
	private static final String ICON_ATTRIBUTE_ELEMENT_NAME   = "icon";
	private static final String TREESHOLD_ATTRIBUTE_ELEMENT_NAME   = "threshold";

	private static final String CLUSTER_STRATEGIES_PATTERN = "clusterStrategies";
	private static final String CLUSTER_STRATEGY_ELEMENT_NAME  = "clusterStrategy";
	private static final String CRITERION_ELEMENT_NAME = "criterion";


	public ClusterStrategiesManipulator(Context context)
	{
		m_context = context;
        m_strategyMap = new HashMap<String, ClusterStrategy>();
		loadStrategies();
	}

    /**
     * Iteration follows HashMap order, not the order in the config.
     */
    public Iterator getClusterStrategies()
    {
        return m_strategyMap.values().iterator();
    }

    public ClusterStrategy getClusterStrategy(String strategyId)
    {
       return (ClusterStrategy) m_strategyMap.get(strategyId);
    }

    public boolean strategyExist(String strategyId)
    {
       return m_strategyMap.containsKey(strategyId);
    }

	public String getLocalizedLabel(ClusterStrategy clusterStrategy)
    {
		return m_stategyResourceBundle.getString(clusterStrategy.getNlsId(), LocaleService.getLocale());
	}

	private void loadStrategies()
    {
		IConfigElement config = ConfigService.getConfigLookup().lookupElement(CLUSTER_STRATEGIES_PATTERN, m_context);
		// Without a config element no strategies are loaded, so lookups return null and the
		// iterator is empty.
		if (config != null)
        {
			String nlsResourceBundleName = config.getChildValue(NLS_RESOURCE_BUNDLE_ELEMENT_NAME);
			if (nlsResourceBundleName != null)
            {
				m_stategyResourceBundle = new NlsResourceBundle(nlsResourceBundleName);
			}

			Iterator clusterStrategies = config.getChildElements(CLUSTER_STRATEGY_ELEMENT_NAME);
			while (clusterStrategies.hasNext())
            {
				ClusterStrategy clusterStrategy = createClusterStrategy((IConfigElement) clusterStrategies.next());
				// A later strategy with the same id replaces the earlier one.
				m_strategyMap.put(clusterStrategy.getId(), clusterStrategy);
			}
		}
	}

	private ClusterStrategy createClusterStrategy(IConfigElement clusterStrategyConfigElement)
    {

		String nlsId = clusterStrategyConfigElement.getAttributeValue(NLSID_ATTRIBUTE_ELEMENT_NAME);
		String id = clusterStrategyConfigElement.getAttributeValue(ID_ATTRIBUTE_ELEMENT_NAME);
		String icon = clusterStrategyConfigElement.getAttributeValue(ICON_ATTRIBUTE_ELEMENT_NAME);
		String threshold = clusterStrategyConfigElement.getAttributeValue(TREESHOLD_ATTRIBUTE_ELEMENT_NAME);

		ClusterStrategy cs = new ClusterStrategy(id, nlsId);
        cs.setIcon(icon);
        if (threshold != null)
        {
            // A non-numeric threshold throws NumberFormatException out of the constructor.
            cs.setThreshold(Integer.parseInt(threshold));
        }
        else
        {
           cs.setThreshold(m_defaultStrategyThreshold);
        }
		// Criterion values are appended whole through addAttributes, so commas inside them are not
		// split as addAttribute would do.
		cs.addAttributes(loadAttributes(clusterStrategyConfigElement));
		return cs;
	}

	private List<String> loadAttributes(IConfigElement strategyConfigElement)
    {
		List<String> attributeList = new ArrayList<String>(5);

		Iterator criteriaElementList = strategyConfigElement.getChildElements(CRITERION_ELEMENT_NAME);
		while (criteriaElementList.hasNext())
        {
			IConfigElement criteriaElement = (IConfigElement) criteriaElementList.next();
			// Each criterion's value becomes one attribute, in config order.
			attributeList.add(criteriaElement.getValue());
		}

		return attributeList;
	}
}
