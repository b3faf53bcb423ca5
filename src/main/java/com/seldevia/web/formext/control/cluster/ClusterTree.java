package com.seldevia.web.formext.control.cluster;

import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.search.IDfQueryEvent;
import com.seldevia.fc.client.search.IDfQueryListener;
import com.seldevia.fc.client.search.IDfQueryProcessor;
import com.seldevia.fc.client.search.IDfResultsSet;
import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.services.cluster.ICluster;
import com.seldevia.services.cluster.IClusterManager;
import com.seldevia.services.cluster.IClusterManipulator;
import com.seldevia.services.cluster.IClusterManipulatorConfig;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;

import java.util.Iterator;
import java.util.Map;

/**
 * <code>ClusterTree</code> is the tree control that shows the clusters
 * computed from search results. <p>
 *
 */
public class ClusterTree extends Tree implements IDfQueryListener
{
  /**
   * Each range name maps to a numeric range on the manipulator: LOW is 0, HIGH is 2000, and
   * anything else, MEDIUM included, is 1000.
   */
  public static final String LOW_CLUSTER_RANGE = "LOW";
  public static final String MEDIUM_CLUSTER_RANGE = "MEDIUM";
  public static final String HIGH_CLUSTER_RANGE = "HIGH";

  private String m_strRootLabel;
  private String m_strPrimaryStrategyLabel;
  private String m_strSecondaryStrategyLabel;
  private boolean m_isWaiting = false;
  private boolean m_isRefreshable = false;
  private int m_addedQueryResultsCount = 0;

  private String m_strClusterRange;
  private String m_strMiscCluster;

  private ClusterInfo m_clusterInfo;
  private transient IClusterManipulator m_clusterManipulator;
  private transient Map m_tokenizerMap;
  private boolean m_containsDoc;
  private String m_strClusterStrategy;
  private String m_strClusterIconPath;

  private int m_intClusterThreshold = 3;

  private String m_strSubClusterIconPath;
  private String m_strSubClusterStrategy;

  private int m_intSubClusterThreshold = 3;

  private static NlsResourceBundle m_resourceBundle;

  static
  {
    m_resourceBundle = new NlsResourceBundle("com.seldevia.web.formext.control.cluster.ClusterTreeNlsProp");
  }

  /** Initializes this control class instance. */
  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    // The nodes are built before m_containsDoc is cleared. With no ClusterInfo yet, this always
    // produces only the "nosearch" message node.
    refreshClusterNodes();
    m_containsDoc = false;
  }

  public void onStartClusterComputing()
  {
    // The ClusterInfo is looked up by root node id, so trees that share a name reuse one registry.
    // If no registry exists yet, a new one is made.
    m_clusterInfo = getClusterInfo(getRootNodeId());
    m_isWaiting = true;
    m_isRefreshable = true;
    // Documents from an earlier computation are dropped before new ones are added. Otherwise
    // clusters would mix old and new results.
    getClusterManipulator().clearDocs();
    resetRootNode();
  }

  /**
   * Marks the cluster computing as stopped.
   */
  public void onStopClusterComputing()
  {
    m_isRefreshable = false;
  }

  /**
   * Cluster tree is refreshable if it is currently computing or
   * computed clusters.
   */
  public boolean isRefreshable()
  {
    return m_isRefreshable;
  }

  /** To determine if the cluster is still being computed. */
  public boolean isWaiting()
  {
    return m_isWaiting;
  }

  /**
   * Called by the framework when this control is added to (or removed from) a
   * container.
   */
  public void setContainer(Control container)
  {
    super.setContainer(container);
  }

  /**
   * Get root label of the tree.
   * @return the root label.
   */
  public String getRootlabel()
  {
    return m_strRootLabel;
  }

  /**
   * Set root label of the tree.
   * @param strRootClusterTitle is the root label of the tree.
   */
  public void setRootlabel(String strRootClusterTitle)
  {
    m_strRootLabel = strRootClusterTitle;
  }

  /**
   * Get primary strategy label of the tree.
   * @return the primary label.
   */
  public String getPrimarystrategylabel()
  {
    return m_strPrimaryStrategyLabel;
  }

  /**
   * Set primary strategy label of the tree.
   * @param strPrimaryStrategyTitle is the primary label of the tree.
   */
  public void setPrimarystrategylabel(String strPrimaryStrategyTitle)
  {
    m_strPrimaryStrategyLabel = strPrimaryStrategyTitle;
  }

  /**
   * Get secondary strategy label of the tree.
   * @return the secondary label.
   */
  public String getSecondarystrategylabel()
  {
    return m_strSecondaryStrategyLabel;
  }

  /**
   * Set secondary strategy label of the tree.
   * @param strSecondaryStrategyTitle is the secondary label of the tree.
   */
  public void setSecondarystrategylabel(String strSecondaryStrategyTitle)
  {
    m_strSecondaryStrategyLabel = strSecondaryStrategyTitle;
  }

  /**
   * Gets the cluster range.
   * @return the cluster range.
   */
  public String getClusterRange()
  {
    return m_strClusterRange;
  }

  /**
   * Sets the cluster range.
   * @param strRange the cluster range
   */
  public void setClusterRange(String strRange)
  {
    m_strClusterRange = strRange;
    // Unlike getClusterManipulator, this comparison ignores case, so "low" also selects range 0. A
    // null range throws a NullPointerException here.
    if (m_strClusterRange.equalsIgnoreCase(LOW_CLUSTER_RANGE))
    {
      // Every setter here pushes its value into the manipulator at once, and the first such call
      // creates the manipulator from the current fields.
      getClusterManipulator().setClusterRange(0);
    }
    else if (m_strClusterRange.equalsIgnoreCase(HIGH_CLUSTER_RANGE))
    {
      getClusterManipulator().setClusterRange(2000);
    }
    else
    {
      getClusterManipulator().setClusterRange(1000);
    }
  }

  /**
   * Gets the cluster strategy.
   * @return the cluster strategy.
   */
  public String getClusterStrategy()
  {
    return m_strClusterStrategy;
  }

  /**
   * Sets the cluster strategy.
   * @param strAttributes
   */
  public void setClusterStrategy(String strAttributes)
  {
    m_strClusterStrategy = strAttributes;
    getClusterManipulator().setRelevantAttributes(m_strClusterStrategy);
  }

  /**
   * Gets the cluster sub-strategy.
   * @return the sub-strategy.
   */
  public String getSubClusterStrategy()
  {
    return m_strSubClusterStrategy;
  }

  /**
   * Sets the sub-strategy.
   * @param strAttributes
   */
  public void setSubClusterStrategy(String strAttributes)
  {
    m_strSubClusterStrategy = strAttributes;
    getClusterManipulator().setSubRelevantAttributes(m_strSubClusterStrategy);
  }

  /**
   * Gets the path to cluster icons.
   * @return the path to cluster icons.
   */
  public String getClusterIconPath()
  {
    return m_strClusterIconPath;
  }

  /**
   * Sets the path to cluster icons.
   * @param strIconPath the path to cluster icons.
   */
  public void setClusterIconPath(String strIconPath)
  {
    m_strClusterIconPath = strIconPath;
  }

  /**
   * Gets the path to sub-cluster icons.
   * @return the path to sub-cluster icons.
   */
  public String getSubClusterIconPath()
  {
    return m_strSubClusterIconPath;
  }

  /**
   * Sets the spath to sub-cluster icons.
   * @param strIconPath the path to sub-cluster.
   */
  public void setSubClusterIconPath(String strIconPath)
  {
    m_strSubClusterIconPath = strIconPath;
  }

  /**
   * Gets the descriptive string for the misc folder in the cluster tree.
   * @return the descriptive string.
   */
  public String getMiscCluster()
  {
    return m_strMiscCluster;
  }

  /**
   * Sets the descriptive string for the misc folder in the cluster tree.
   * @param strMiscCluster String to use as the description of a misc folder.
   */
  public void setMiscCluster(String strMiscCluster)
  {
    m_strMiscCluster = strMiscCluster;
    getClusterManipulator().setMiscCluster(m_strMiscCluster);
  }

  /**
   * The root is reset first, which discards every existing child. The nodes are then rebuilt from
   * the manipulator's state, and the unselectable root is selected.
   */
  public void refreshClusterNodes()
  {
    resetRootNode();
    createClusterNodes();
    setSelectedNode(getRootNode());
  }

  /**
   * Sets a map of custom tokenizers for attributes.
   * @param tokenizerMap the tokenizer map
   */
  public void setTokenizer(Map tokenizerMap)
  {
    m_tokenizerMap = tokenizerMap;
    getClusterManipulator().setAttributeTokenizers(m_tokenizerMap);
  }

  /**
   * Gets the cluster threshold.
   * @return the cluster threshold.
   */
  public int getClusterThreshold()
  {
    return m_intClusterThreshold;
  }

  /**
   * Sets the cluster threshold,
   * @param intClusterThreshold the cluster threshold.
   */
  public void setClusterThreshold(int intClusterThreshold)
  {
    m_intClusterThreshold = intClusterThreshold;
    getClusterManipulator().setClusterThreshold(m_intClusterThreshold);
  }

  /**
   * Gets the sub-cluster threshold.
   * @return the sub-cluster threshold.
   */
  public int getSubClusterThreshold()
  {
    return m_intSubClusterThreshold;
  }

  /**
   * Sets the sub-cluster threshold.
   * @param intSubClusterThreshold the sub-cluster threshold.
   */
  public void setSubClusterThreshold(int intSubClusterThreshold)
  {
    m_intSubClusterThreshold = intSubClusterThreshold;
    getClusterManipulator().setSubClusterThreshold(m_intSubClusterThreshold);
  }

  /**
   * Sets the cluster tree definition, that defines the main strategies of this tree.
   * @param definition the tree definition.
   */
  public void setClusterTreeDefinition(ClusterTreeDefinition definition)
  {
    ClusterStrategy primary = definition.getPrimaryStrategy();
    ClusterStrategy secondary = definition.getSecondaryStrategy();
    // The strategy and threshold setters each forward their value to the manipulator. A null
    // secondary strategy falls back to the primary, so both levels then use the same attributes.
    setClusterStrategy(primary.getStrAttributesList());
    setSubClusterStrategy(secondary.getStrAttributesList());
    // The icon paths are relative to the browser tree icon folder, for example
    // "icons/browsertree/" + "folder.gif".
    setClusterIconPath(getNavigationIconFolder() + primary.getIcon());
    setSubClusterIconPath(getNavigationIconFolder() + secondary.getIcon());
    setClusterThreshold(primary.getThreshold());
    setSubClusterThreshold(secondary.getThreshold());
    ClusterStrategiesManipulator manipulator = new ClusterStrategiesManipulator(getContext());
    m_strPrimaryStrategyLabel = manipulator.getLocalizedLabel(definition.getPrimaryStrategy());
    m_strSecondaryStrategyLabel = manipulator.getLocalizedLabel(definition.getSecondaryStrategy());
    // The root label joins both localized labels, for example "Author, Date".
    m_strRootLabel = m_strPrimaryStrategyLabel + ", " + m_strSecondaryStrategyLabel;
  }

  public boolean containsDoc()
  {
    return m_containsDoc;
  }

  /**
   * Resets the root of the cluster tree.
   */
  private void resetRootNode()
  {
    TreeNode root = createRootNode(getRootNodeId(), null, m_strRootLabel);
    // Node state 2 is the state the root is created in. Message nodes and clusters without
    // sub-clusters get state 3 instead.
    root.setNodeState(2);
    root.setSelectable(false);
    if (Trace.CLUSTERING)
    {
      Trace.println(this, getName() + "Reset " + getName() + " cluster tree");
    }
  }

  /**
   * Creates the cluster nodes under the root of the cluster tree.
   */
  private void createClusterNodes()
  {
    // This is the message and cluster decision. No ClusterInfo means no search yet. Clusters
    // available means they are listed. Still refreshable means waiting. Any other case means too
    // few results.
    if (m_clusterInfo == null)
    {
      // cluster computing has never been started for this tree
      String message = m_resourceBundle.getString("MSG_NOSEARCH", LocaleService.getLocale());
      createMessageNode("nosearch", message);
    }
    else if (getClusterManipulator().areClustersAvailable())
    {
      m_isWaiting = false;
      Iterator clusters = getClusterManipulator().refreshClusters();
      if (Trace.CLUSTERING)
      {
        Trace.println(this, "ClusterManipulator refreshed for tree" + getName());
      }
      // Even when the iterator is empty, the loop below is still reached; it simply adds nothing.
      if (!clusters.hasNext())
      {
        // this means there is no cluster because there are not enough search results
        String message = m_resourceBundle.getString("MSG_NOT_ENOUGH_RESULTS", LocaleService.getLocale());
        createMessageNode("noclusters", message);
      }
      int i = 0;
      while (clusters.hasNext())
      {
        ICluster cluster = (ICluster) clusters.next();
        // Node ids are "cluster0", "cluster1" and so on, in iterator order. Each node's unique id
        // is registered with its cluster in m_clusterInfo.
        ClusterTreeNode nd = new ClusterTreeNode(this, "cluster" + i, m_strClusterIconPath, m_strSubClusterIconPath,
            ClusterTreeNode.createClusterLabel(cluster), m_rootNode, cluster);
        if (!cluster.hasSubClusters())
        {
          nd.setNodeState(3);
        }
        i++;
        m_clusterInfo.putCluster(nd.getUniqueId(), cluster);
      }
    }
    else if (isRefreshable())
    { // this is when computation is still on-going
      m_isWaiting = true;
      String message = m_resourceBundle.getString("MSG_WAITING", LocaleService.getLocale());
      createMessageNode("waiting", message);
    }
    else
    { // this is when computation has been completed, yet it failed
      // because of the lack of the search result
      String message = m_resourceBundle.getString("MSG_NOT_ENOUGH_RESULTS", LocaleService.getLocale());
      createMessageNode("noclusters", message);
    }
  }

  private void createMessageNode(String nodeId, String message)
  {
    // Message nodes use the cluster icon path only to create the node, and the icon is then
    // cleared. They cannot be selected.
    TreeNode mNode = createNode(nodeId, m_strClusterIconPath, message, m_rootNode);
    mNode.setNodeState(3);
    mNode.setSelectable(false);
    mNode.setIcon(null);
  }

  public String getRootNodeId()
  {
    // The root id is the control name plus "root", for example "clusterTree0root".
    // ClusterTreeGroup.refreshSelection matches selection values against this prefix.
    return getName() + "root";
  }

  /**
   * Clear all document entries except root node.
   */
  public void clearDocs()
  {
    if (Trace.CLUSTERING)
    {
      Trace.println(this, "Documents cleared for ClusterTree:" + getName());
    }
    getClusterManipulator().clearDocs();
    m_containsDoc = false;
  }

  public Iterator getDocsIterator(IDfResultsSet resultsSet)
  {
    IDocumentExtractor extractor = DocumentExtractorFactory.createIDfResultsSetDocumentExtractor();
    return extractor.convertObjectToIDocumentIterator(resultsSet);
  }

  /**
   * Populate objects into cluster tree.
   * @param objIterator is an Iterator of IDocuments.
   */
  public void addDocs(Iterator objIterator)
  {
    getClusterManipulator().addDocs(objIterator);
    m_containsDoc = true;
  }

  private ClusterInfo getClusterInfo(String rootNodeId)
  {
    ClusterInfo clusterInfo = ClusterInfo.getInstance(rootNodeId);
    if (clusterInfo == null)
    {
      clusterInfo = new ClusterInfo(rootNodeId);
    }
    return clusterInfo;
  }

  private String getNavigationIconFolder()
  {
    return "icons/browsertree/";
  }

  private IClusterManipulator getClusterManipulator()
  {
    // The manipulator is transient, so it is rebuilt lazily after deserialization. The build
    // reapplies the tokenizers, thresholds and attributes held in the fields.
    if (m_clusterManipulator == null)
    {
      try
      {
        IClusterManager clusterManager = SmartNavigationService.getClusteringService();
        IClusterManipulatorConfig config = clusterManager.createClusterManipulatorConfig();
        // This comparison is case-sensitive, unlike setClusterRange. A null range or any unknown
        // value falls back to 1000.
        if (m_strClusterRange == null)
        {
          config.setClusterRange(1000);
        }
        else if (m_strClusterRange.equals(LOW_CLUSTER_RANGE))
        {
          config.setClusterRange(0);
        }
        else if (m_strClusterRange.equals(HIGH_CLUSTER_RANGE))
        {
          config.setClusterRange(2000);
        }
        else
        {
          config.setClusterRange(1000);
        }
        config.setClusterThreshold(m_intClusterThreshold);
        config.setSubClusterThreshold(m_intSubClusterThreshold);
        m_clusterManipulator = clusterManager.createClusterManipulator(config);
        m_clusterManipulator.setAttributeTokenizers(m_tokenizerMap);
        // The thresholds are set both on the config and on the created manipulator.
        m_clusterManipulator.setClusterThreshold(m_intClusterThreshold);
        m_clusterManipulator.setSubClusterThreshold(m_intSubClusterThreshold);
        m_clusterManipulator.setRelevantAttributes(m_strClusterStrategy);
        m_clusterManipulator.setSubRelevantAttributes(m_strSubClusterStrategy);
      }
      catch (DfServiceException ex)
      {
        // Checked service failures are rethrown unchecked, so every setter that touches the
        // manipulator can throw WrapperRuntimeException.
        throw new WrapperRuntimeException(ex);
      }
      catch (DfException ex)
      {
        throw new WrapperRuntimeException(ex);
      }
    }
    return m_clusterManipulator;
  }

  private Context getContext()
  {
    Context context = null;
    Form form = getForm().getTopForm();
    if (form instanceof Component)
    {
      context = ((Component)form).getContext();
    }
    // If the top form is not a Component, or has no context, a default Context is used instead.
    if (context == null)
    {
      context = new Context();
    }
    return context;
  }

  /**
   * This method is called whenever queryStatus is changed from the server-side.
   */
  public synchronized void onStatusChange(IDfQueryProcessor processor, IDfQueryEvent event)
  {
    if (Trace.CLUSTERING)
    {
      Trace.println(this, "onStatusChange " + event.getMessage() + " for ClusterTree:" + getRootlabel());
    }
  }

  /**
   * This method is called whenever result is obtained from the server-side.
   */
  public synchronized void onResultChange(IDfQueryProcessor processor, int startIndex, int endIndex)
  {
    if (Trace.CLUSTERING)
    {
      Trace.println(this, "onResultChange (" + startIndex + "-" + endIndex + ") last added result index was "
          + m_addedQueryResultsCount + " for ClusterTree:" + getRootlabel());
    }
    // With assertions on, a notification whose endIndex does not exceed the count already added
    // fails here. With assertions off, the check below skips it.
    assert (m_addedQueryResultsCount < endIndex) : "Last added result index was " + m_addedQueryResultsCount + " but it received a result change";
    if (m_addedQueryResultsCount < endIndex)
    {
      addDocs(getDocsIterator(processor.getResults(m_addedQueryResultsCount, endIndex)));
      // The next fetch starts at endIndex. For example, after results 0 to 9 the next batch
      // begins at 10.
      m_addedQueryResultsCount = endIndex;
    }
  }

  /**
   * This method is called whenever queryStatus is completed from the server-side.
   */
  public synchronized void onQueryCompleted(IDfQueryProcessor processor)
  {
    if (Trace.CLUSTERING)
    {
      Trace.println(this, "onQueryCompleted ClusterTree:" + getRootlabel());
    }
    m_isRefreshable = false;
  }

  public void listen(IDfQueryProcessor processor)
  {
    // Results already present are added before the listener is registered, and the listener's
    // offset starts at their count. For example, with 20 results present, the first callback fetch
    // starts at 20.
    m_addedQueryResultsCount = processor.getResultsSize();
    addDocs(getDocsIterator(processor.getResults(0, m_addedQueryResultsCount)));
    processor.addListener(this);
    // Status values 5, 6 and 8 are handled as already finished. The completion callback is called
    // directly because a listener added after the query ends would never hear of it.
    int status = processor.getQueryStatus().getStatus();
    // the query has already finished
    if (status == 5 ||
        status == 6 ||
        status == 8)
    {
      onQueryCompleted(processor);
    }
  }

}
