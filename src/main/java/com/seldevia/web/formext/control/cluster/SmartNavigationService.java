package com.seldevia.web.formext.control.cluster;

import com.seldevia.com.DfClientX;
import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.cluster.IClusterManager;
import com.seldevia.services.cluster.ITokenizer;
import com.seldevia.services.cluster.ITokenizerFactory;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This class manages the data that is needed by the Smart Navigation
 * functionality. Responsibilities: <br>
 * - reading some data from the preference store <br>
 * - initializing all tokenizers<br>
 * - encoding and decoding all tree/strategy combinations<br>
 */
public class SmartNavigationService
{
	/** 
	 * The list of current ClusterTreeDefinition. This list is selected in the
	 * Smart Navigation preference page. It could be empty.
	 */
	private List<ClusterTreeDefinition> m_clusterTreeDefinitionList;

	private Context m_context;

	/**
	 * Contains a list of tree/strategy definition IDs. Each ID identifies one of the
	 * tree definitions that was previously selected by the user.
	 */
	private String m_preferenceClusterTreesIds;

	/**
	 * Special string that indicates that strategy lists is empty. Used for 
	 * storing the states at the last confiremd users choices in the Smart 
	 * Navigation preference page
	 */
	private final static String EMPTY_STRATEGY_LIST = "<empty>";

	/**
	 * Separator used to tokenize the list of strategies. 
	 */
	private final static String STR_STRATEGY_SEPARATOR = ","; 

	/**
	 * Separator used to tokenize the ClusterTree elements (primary/secondary 
	 * strategies).
	 */
	private final static String STR_TREE_DEFINITION_SEPARATOR = ";";

	private final static String CLUSTER_TREE_GROUP_PATTERN = "clusterTreeGroup";
	private final static String CLUSTER_TREE_ELEMENT_NAME = "clusterTree";
	private final static String PRIMARY_STRATEGY_ELEMENT_NAME = "primary";
	private final static String SECONDARY_STRATEGY_ELEMENT_NAME = "secondary";

	private final static String TOKENIZER_PATTERN = "tokenizers";
	private final static String TOKENIZER_ELEMENT_NAME = "tokenizer";
	private final static String CRITERION_ELEMENT_NAME = "criterion";
	private final static String CLASS_ELEMENT_NAME = "class";
	private final static String TYPE_ELEMENT_NAME = "type";

	private final static String TEXT_TOKENIZER_TYPE = "text";
	private final static String AUTHOR_TOKENIZER_TYPE = "author";
	private final static String NUMBER_TOKENIZER_TYPE = "number";
	private final static String NULL_TOKENIZER_TYPE = "null";

	private final static String CLUSTERING_AVAILABLE = "ClusteringCacheParameter";

	private Map m_tokenizerMap = new HashMap();

	/**
	 * A boolean indicating whether smart navigation is enabled (or not).
	 * The Key to be used in the application preference file.
	 */
	public final static String CLUSTERING_PREFERENCES = "application.display.clusteringpreferences";

	/**
	 * Key used to store the list of selected ClusterTreeDefinition
	 */
	public final static String PREF_TREE_DEFINITION_LIST_ID = "application.display.clusterTreeDefinition";

	/**
	 * Creates a new instance of the service. 
	 */
	public SmartNavigationService(Context context)
	{
		m_context = context;

		// Starts with room for five definitions; the list grows as needed, and it stays empty when
		// neither the preference store nor the configuration file has been loaded yet.
		m_clusterTreeDefinitionList = new ArrayList(5);
		// Only reads the stored ID string here; the list itself is filled later by load() or
		// reset().
		readPreferences();
		// Tokenizers are only built when the clustering service can be reached, because predefined
		// tokenizers come from that service's factory.
		if (isContentClusteringServiceAvailable())
		{
			loadTokenizers();		
		
		}
	}

	/**
	 * Checks whether or not the clustering functionality was
	 * installed on the repository and is running properly.
	 * 
	 * <ul>
	 * <li> Look in session (through SessionState) if this key/value
	 * is set (ClusteringCacheParameter / Boolean)
	 * <li> If it is set to false, then return false
	 * <li> If not, then try to get the clustering service
	 * <li> If the getClusteringService() call succeeds, then return true,
	 * 		and return false and put value into session otherwise.
	 * </ul> 
	 *  
	 */
	public static boolean isContentClusteringServiceAvailable()
	{
		boolean res = false;
		Boolean val = (Boolean)SessionState.getAttribute(CLUSTERING_AVAILABLE);
		if (val != null)
		{
			// A cached FALSE ends the check without contacting the service; a cached TRUE is never
			// written, so a positive result is checked again on every call.
			if (val.booleanValue() == false)
				return false;
		}

		// else
		try
		{
			res = getClusteringService() != null;
		}
		catch (DfServiceException se)
		{
			// A service that cannot be created counts as "not available" rather than as an error.
			res = false;
		}
		catch (DfException ex)
		{
			// Any other DfException is treated as a client failure and rethrown unchecked.
			throw new WrapperRuntimeException("Fail to get local client.", ex);
		}
		// have to save this value
		if (res == false)
			SessionState.setAttribute(CLUSTERING_AVAILABLE, Boolean.FALSE);

		// Only a negative result is stored in the session, so once the service is found missing it
		// is not looked up again for that session.
		return res;	
	}

	/**
	* Returns a reference to the IClusterManager service.
	* @throws DfException if the service cannot be obtained
	*/
	public static IClusterManager getClusteringService() throws DfException
	{
		IClusterManager cm = null;
		// The service is created through the local client, bound to the session manager of the
		// current HTTP binding.
		IDfClient localClient = (new DfClientX()).getLocalClient();
		IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
		cm = (IClusterManager)
			localClient.newService(IClusterManager.class.getName(), sMgr);

		return cm;
	}	

	/**
	* Returns the value of the "Enable auto-clustering" preference
	* from the user preference store.
	*/
	public static Boolean isClusteringPreferenceEnabled()
	{
		IPreference pref = EnvironmentService.getEnvironment().getPreferenceContract();
		try
		{
			// Reads the user-scope value; the Boolean object is returned as is, without being
			// unboxed.
			return pref.lookupBoolean(CLUSTERING_PREFERENCES, EnvironmentConfigScope.USER);
		}
		catch(EnvironmentPreferenceException epe)
		{
			throw new WrapperRuntimeException(epe);
		}
	}

	/**
	* Calls the preference stock writeBoolean method with a boolean
	*
	* @param enabled
	*/
	public static void setClusteringPreferenceEnable(boolean enabled)
	{
		IPreference pref = EnvironmentService.getEnvironment().getPreferenceContract();
		try
		{
			pref.writeBoolean(CLUSTERING_PREFERENCES, enabled, EnvironmentConfigScope.USER);
		}
		catch(EnvironmentPreferenceException epe)
		{
			throw new WrapperRuntimeException(epe);
		}
	}

	/**
	* returns the list of cluster tree definitons
	*/
	public Iterator<ClusterTreeDefinition> getClusterTreeDefinition()
	{
		return m_clusterTreeDefinitionList.iterator();
	}

	/**
	 * Set the list of ClusterTreeDefinission that will be save to the 
	 * preferences store when calling savePreference method.
	 * 
	 * @param _ctIterator An iterator on ClusterTreeDefinition objects 
	 */
	public void setClusterTreeDefinition(Iterator _ctIterator)
	{
		// Replaces the whole selection, and the iterator is read to its end; every element must be
		// a ClusterTreeDefinition or the cast fails.
		m_clusterTreeDefinitionList.clear();
		while (_ctIterator.hasNext())
		{
			ClusterTreeDefinition ctd = (ClusterTreeDefinition)_ctIterator.next();
			m_clusterTreeDefinitionList.add(ctd);
		}
	}

	/**
	* Returns the tokenizer map
	*/
	public Map getTokenizers()
	{
		// The live map is returned, so callers that change it change the service's own tokenizer
		// table.
		return m_tokenizerMap;
	}

	/**
	* reload the preferences from the configuration object read from the configuration file.
	*/
	public void reset()
	{
		// Discards the current list and rebuilds it from the configuration, ignoring any stored
		// preference.
		loadPreferencesFromConfigurationFile();
	}

	/**
	 * Saves the list of strategy selections into the preference store
	 */
	public void savePreference()
	{
		IPreference pref = EnvironmentService.getEnvironment().getPreferenceContract();
		try
		{
			// An empty list is written as the "<empty>" marker, not as an empty string, so that
			// load() can tell a deliberate empty selection from "never saved".
			pref.writeString(PREF_TREE_DEFINITION_LIST_ID, 
							 encodeStrategyList(), 
							 EnvironmentConfigScope.USER);
		}
		catch(EnvironmentPreferenceException epe)
		{
			throw new WrapperRuntimeException(epe);
		}
	}

	/**
	* Loads the preference values into the service, from the preference
	* store if set, from the configuration file otherwise.
	*/
	public void load()
	{
		readPreferences();
		// A missing or empty preference falls back to the configured defaults.
		if (m_preferenceClusterTreesIds == null || m_preferenceClusterTreesIds.equals(""))
		{
			loadPreferencesFromConfigurationFile();
		}
		else
		{
			loadPreferencesFromPreferenceStore();
		}
	}

	/**
	 * Reads the stored tree definition IDs from the user preferences.
	 */
	private void readPreferences()
	{
		IPreference pref = EnvironmentService.getEnvironment().getPreferenceContract();
		try
		{
			m_preferenceClusterTreesIds =
				pref.lookupString(PREF_TREE_DEFINITION_LIST_ID, EnvironmentConfigScope.USER);

		}
		catch(EnvironmentPreferenceException epe)
		{
			throw new WrapperRuntimeException(epe);
		}
	}

	/**
	* Produces a string whose elements are strategy Ids separated by the
	* STR_STRATEGY_SEPARATOR and STR_TREE_DEFINITION_SEPARATOR constants.
	* Useful for storing the users preferences on strategy values. 
	* @return the string, or the empty list string if the collection is empty.
	*/
	private String encodeStrategyList()
	{
		StringBuffer sb;
		// The null and empty cases both give the marker, which decoding recognises and skips.
		if (m_clusterTreeDefinitionList == null)
			return EMPTY_STRATEGY_LIST;
		Iterator it = m_clusterTreeDefinitionList.iterator();
		if (!it.hasNext())
			return EMPTY_STRATEGY_LIST;
		sb = new StringBuffer(500);
		while (it.hasNext())
		{
			// Each definition must have a primary strategy; a null primary would fail on getId().
			ClusterTreeDefinition ct = (ClusterTreeDefinition)it.next();
			// Save primary strategy's id
			sb.append(ct.getPrimaryStrategy().getId());
			// Only save secondary strategy's ID if there is one.
			if (ct.getSecondaryStrategy() != null)
			{
				sb.append(STR_STRATEGY_SEPARATOR);
				sb.append(ct.getSecondaryStrategy().getId());
			}
			// Format: "p1,s1;p2;p3,s3" with one trailing ";" removed below. For example, two trees
			// with ids a,b and c give "a,b;c".
			sb.append(STR_TREE_DEFINITION_SEPARATOR);
		}

		// Remove last separator
		if (sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);

		return sb.toString();
	}

	/**
	* Decodes the stored string whose elements are strategy Ids separated by 
	* the STR_STRATEGY_SEPARATOR and STR_TREE_DEFINITION_SEPARATOR constants,
	* and fills the list of ClusterTreeDefinition with the decoded elements. 
	*
	* If the string is the empty list marker, the list is left unchanged.
	* This method will ignore non-existent strategies.
	*/
	private void loadPreferencesFromPreferenceStore()
	{
		// With the marker, the current list is kept as it is instead of being replaced by an empty
		// one.
		if (m_preferenceClusterTreesIds.equals(EMPTY_STRATEGY_LIST))
			return;
		// else
		// Init list of ClusterTreeDefinition
		m_clusterTreeDefinitionList = new ArrayList(5);
		ClusterStrategiesManipulator csm = 
			new ClusterStrategiesManipulator(m_context);

		// The flag is not reset for each token, so a token with no strategy at all keeps the
		// previous token's result.
		boolean strategyExists = true;
		String ctDefStr;
		ClusterTreeDefinition ctDef;
		StringTokenizer st = new StringTokenizer(m_preferenceClusterTreesIds, STR_TREE_DEFINITION_SEPARATOR);
		while (st.hasMoreElements())
		{
			ctDefStr = st.nextToken(); 
			ctDef = new ClusterTreeDefinition();
			StringTokenizer stStrategy = new StringTokenizer(ctDefStr, STR_STRATEGY_SEPARATOR);
			if (stStrategy.hasMoreElements())
			{
				// Load primary strategy
				String strategyId = stStrategy.nextToken();
				ClusterStrategy cs = csm.getClusterStrategy(strategyId);
				ctDef.setPrimaryStrategy(cs);
				// The lookup result is set before the check, but the definition is only added when
				// every id in the token exists.
				strategyExists = csm.strategyExist(strategyId);

				if (stStrategy.hasMoreElements())
				{
					// Load secondary strategy
					strategyId = stStrategy.nextToken();
					cs = csm.getClusterStrategy(strategyId);
					ctDef.setSecondaryStrategy(cs);
					strategyExists = strategyExists && csm.strategyExist(strategyId);
				}
			}
			// else: invalid string. Should not occur...

			// Add new ClusterTreeDefinition to the list
			if (strategyExists)
				m_clusterTreeDefinitionList.add(ctDef);
		}
	}

	/**
	* Reads the config file and stores inside the service the list of 
	* ClusterTreeDefinition that were defined.
	*/
	private void loadPreferencesFromConfigurationFile()
	{
		m_clusterTreeDefinitionList = new ArrayList(5);

		IConfigElement clusterTreeGroupElem = 
			ConfigService.getConfigLookup().lookupElement(CLUSTER_TREE_GROUP_PATTERN, m_context);
		if (clusterTreeGroupElem != null)
		{
			Iterator it = clusterTreeGroupElem.getChildElements(CLUSTER_TREE_ELEMENT_NAME);
			while (it.hasNext())
			{
				ClusterTreeDefinition ctDef = 
					loadClusterTreeDefinition((IConfigElement)it.next());
				if (ctDef != null)
					m_clusterTreeDefinitionList.add(ctDef);
			}
		}
	}

	/**
	* Reads the passed-in element and creates a ClusterTreeDefinition that
	* contains the definition read into the element.
	*
	* @return a new ClusterTreeDefinition, or null if a strategy doesn't exist
	*/
	private ClusterTreeDefinition loadClusterTreeDefinition(IConfigElement ctElement)
	{
		ClusterTreeDefinition ctDefinition = new ClusterTreeDefinition();

		ClusterStrategiesManipulator csm = 
			new ClusterStrategiesManipulator(m_context);

		// Do primary strategy
		String strategyId = null;
		IConfigElement strategyElem = 
			ctElement.getChildElement(PRIMARY_STRATEGY_ELEMENT_NAME);
		if (strategyElem != null)
			strategyId = strategyElem.getValue();

		// A missing primary element and an unknown primary id both reject the whole tree
		// definition.
		if (strategyElem != null && csm.strategyExist(strategyId))
		{
			// Do secondary strategy
			String secondaryStrategyId = null;
			IConfigElement secondaryElem =  
				ctElement.getChildElement(SECONDARY_STRATEGY_ELEMENT_NAME);
			if (secondaryElem != null)
			{
				secondaryStrategyId = secondaryElem.getValue();
				// Secondary strategy is optional
				if (csm.strategyExist(secondaryStrategyId) == false)
				{
					Trace.error(this, "The secondary strategy '" + secondaryStrategyId +
						"' defined in XML configuration file doesn't exist. " +
						"Please verify the clustering configuration file.", null);
					return null; // Exit method
				}
			}
			// Set primary and secondary strategy
			ctDefinition.setPrimaryStrategy(csm.getClusterStrategy(strategyId));			
			// If there is no secondary element, the strategy is looked up with a null id.
			ctDefinition.setSecondaryStrategy(csm.getClusterStrategy(secondaryStrategyId));			
		}
		else
		{
			Trace.error(this, "The primary strategy '" + strategyId + 
				"' defined in XML configuration file doesn't exist. " +
				"Please verify the clustering configuration file.", null);
			return null; // Exit method
		}

		return ctDefinition;
	}

	/**
	* Loads the list of tokenizers that supply details regarding
	* the kind of tokenizer to create
	*/
	private void loadTokenizers()
	{
		IConfigElement tokenizerElem =
			ConfigService.getConfigLookup().lookupElement(TOKENIZER_PATTERN, m_context);

		if (tokenizerElem != null)
		{
			Iterator it = tokenizerElem.getChildElements(TOKENIZER_ELEMENT_NAME);
			while (it.hasNext())
			{
				IConfigElement ce = (IConfigElement)it.next();
				// Entries that name neither a type nor a class produce no tokenizer and are
				// skipped.
				ITokenizer toki = createTokenizer(ce);
				if (toki != null)
				{
					List attributes = extractAttributes(ce);
					Iterator it2 = attributes.iterator();
					// The map that contains the tokenizers will be made of
					// [String, ITokenizer]
					while (it2.hasNext())
						m_tokenizerMap.put((String)it2.next(), toki);
				}
			}
		}
	}

	/**
	* Returns the contents of the elements with tag type CRITERION_ELEMENT_NAME
	* @return a list of String
	*/
	private List extractAttributes(IConfigElement ce)
	{
		ArrayList list = new ArrayList(5);
		Iterator it = ce.getChildElements(CRITERION_ELEMENT_NAME);
		while (it.hasNext())
			list.add(((IConfigElement)it.next()).getValue());
		return list;
	}

	/**
	* Creates either a predefined tokenizer received from the cluster
	* manager, or an ITokenizer instance created using a class name.
	* gotten from the repeating element below
	* <tokenizers>
	*	<tokenizer type="text">
	*		<criterion>dm_document</criterion>
	*		<criterion>dm_folder</criterion>
	*	</tokenizer>
	*	<tokenizer class="my.tokenizers.Audio">
	*		<criterion>audio</criterion>
	*	</tokenizer>
	* </tokenizers>
	*/
	private ITokenizer createTokenizer(IConfigElement ce)
	{
		ITokenizer toki = null;
		// Extract type attribute if it exists
		String tokenizerType = ce.getAttributeValue(TYPE_ELEMENT_NAME);
		// The type attribute wins over the class attribute when both are given.
		if (tokenizerType != null)
		{
			toki = createPredefinedTokenizer(ce);
		}
		else
		{
			String tokenizerClassName = ce.getAttributeValue(CLASS_ELEMENT_NAME);
			if (tokenizerClassName != null)
			{
				toki = loadTokenizerClass(tokenizerClassName);
			}
		}
		return toki;
	}

	private ITokenizer createPredefinedTokenizer(IConfigElement ce)
	{
		ITokenizer toki = null;
		String type = ce.getAttributeValue(TYPE_ELEMENT_NAME);
		try
		{
			IClusterManager cm = getClusteringService();
			ITokenizerFactory factory = cm.getTokenizerFactory();
			// Types are matched without regard to case, and an unknown type falls back to a text
			// tokenizer.
			if (type.equalsIgnoreCase(TEXT_TOKENIZER_TYPE))
				toki = factory.createTextTokenizer();
			else if (type.equalsIgnoreCase(AUTHOR_TOKENIZER_TYPE))
				toki = factory.createAuthorTokenizer();
			else if (type.equalsIgnoreCase(NUMBER_TOKENIZER_TYPE))
				toki = factory.createNumberTokenizer();
			else if (type.equalsIgnoreCase(NULL_TOKENIZER_TYPE))
				toki = factory.createNullTokenizer(true);
			else
				toki = factory.createTextTokenizer();
		}
		catch(DfServiceException dfse)
		{
			throw new WrapperRuntimeException(dfse);
		}
		catch(DfException dfe)
		{
			throw new WrapperRuntimeException(dfe);
		}
		return toki;
	}

	/**
	* Loads the specified class and creates an instance of type ITokenizer.
	*/
	private ITokenizer loadTokenizerClass(String className)
	{
		try
		{
			// The class needs an accessible no-argument constructor and must implement ITokenizer;
			// a failed cast gives a ClassCastException, which is not wrapped.
			return (ITokenizer)(getClass().getClassLoader().loadClass(className).newInstance());
		}
		catch(ClassNotFoundException cnfe)
		{
			throw new WrapperRuntimeException(cnfe);
		}
		catch(InstantiationException ie)
		{
			throw new WrapperRuntimeException(ie);
		}
		catch(IllegalAccessException iae)
		{
			throw new WrapperRuntimeException(iae);
		}
	}
}
