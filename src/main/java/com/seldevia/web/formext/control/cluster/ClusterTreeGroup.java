/*
 * Builds and manages a set of cluster trees, one per strategy definition. initialize loads
 * definitions from the smart navigation service, appends those added with addStrategy, and creates
 * or reuses one ClusterTree control per definition, passing on the group's display settings.
 * updateNewTrees rebuilds the trees and feeds each the same search results, and refreshSelection
 * keeps a single selected cluster across the group.
 */
package com.seldevia.web.formext.control.cluster;

import com.seldevia.fc.client.search.IDfResultsSet;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class contains several instances of cluster trees, each tree
 * depends on specific strategy definition.
 */


public class ClusterTreeGroup extends Control
{
  public static final String EVENT_ONCLICK = "onclick";

  private List<ClusterTree> m_clusterTrees;
  private String m_strSourceId;
  private String m_strNormalClass;
  private String m_strSelectedClass;
  private String m_strDisabledClass;
  private String m_strHeaderClass;
  private String m_strOnclick;
  private boolean m_bShowRoots;
  private boolean m_bShowIcons;
  private boolean m_bShowHeaders;
  /**
   * Transient, so it is not serialized; getSNService recreates it whenever it is null.
   */
  private transient SmartNavigationService m_SNService;
  private List<ClusterTreeDefinition> m_clusterTreeDefinitions;
  /**
   * Filled only by addStrategy and never replaced, so its entries survive every initialize call.
   */
  private List<ClusterTreeDefinition> m_addedDefinitions = new ArrayList<ClusterTreeDefinition>(5);

  public ClusterTreeGroup()
  {
  }

  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    initialize();
  }

  public void initialize()
  {
    // Both lists are replaced; strategies added earlier with addStrategy are appended again
    // after the loaded ones.
    m_clusterTreeDefinitions = new ArrayList<ClusterTreeDefinition>(5);
    m_clusterTrees = new ArrayList<ClusterTree>(5);
    loadStrategies();
    m_clusterTreeDefinitions.addAll(m_addedDefinitions);
    initTrees();
  }

 public void addStrategy(ClusterTreeDefinition definition)
 {
   m_addedDefinitions.add(definition);
 }

  public Iterator getClusterTrees()
  {
    return m_clusterTrees.iterator();
  }

  public void setSourceId(String sourceId)
  {
    m_strSourceId = sourceId;
  }

  public String getSourceId()
  {
    return m_strSourceId;
  }

  /**
   * The service is loaded again before its definitions are read, and they are kept in iterator
   * order.
   */
  private void loadStrategies()
  {
    getSNService().load();
    Iterator definitions = getSNService().getClusterTreeDefinition();
    while (definitions.hasNext())
    {
      ClusterTreeDefinition definition = (ClusterTreeDefinition)definitions.next();
      m_clusterTreeDefinitions.add(definition);
    }
  }

  private Context getContext()
  {
    Context context = null;
    Form form = getForm().getTopForm();
    if (form instanceof Component)
    {
      context = ((Component)form).getContext();
    }
    if (context == null)
    {
      context = new Context();
    }
    return context;
  }

  private void initTrees()
  {
    // Trees are named by position with loaded definitions first; two loaded and one added give
    // clusterTree0, clusterTree1 and clusterTree2.
    Iterator defs = getStrategies().iterator();
    int i = 0;
    while (defs.hasNext())
    {
      ClusterTreeDefinition def = (ClusterTreeDefinition)defs.next();

      ClusterTree tree = createTree("clusterTree" + i++, def);
      m_clusterTrees.add(tree);
    }
  }

  private ClusterTree createTree(String name, ClusterTreeDefinition def)
  {
    // Reusing a control with the same name lets a second initialize reconfigure the same trees
    // instead of adding new ones.
    ClusterTree clusterTree = (ClusterTree)getForm().getControl(name);
    if (clusterTree == null)
    {
      clusterTree = (ClusterTree)getForm().createControl(name, ClusterTree.class);
      clusterTree.setContainer(this);
    }
    // setClusterTreeDefinition sets the root label that refreshClusterNodes draws, so the refresh
    // has to come last.
    clusterTree.setTokenizer(getSNService().getTokenizers());

    clusterTree.setClusterTreeDefinition(def);

    setClusterTreeProperties(clusterTree);
    clusterTree.refreshClusterNodes();

    return clusterTree;
  }

  protected void setClusterTreeProperties(ClusterTree tree)
  {
    tree.setShowRoot(m_bShowRoots);
    tree.setShowIcons(m_bShowIcons);
    // ClusterTree maps the medium range to a cluster range of 1000.
    tree.setClusterRange(ClusterTree.MEDIUM_CLUSTER_RANGE);

    if (m_strNormalClass != null)
    {
      tree.setNormalClass(m_strNormalClass);
    }
    if (m_strSelectedClass != null)
    {
      tree.setSelectedClass(m_strSelectedClass);
    }
    if (m_strDisabledClass != null)
    {
      tree.setDisabledClass(m_strDisabledClass);
    }

    if (m_strOnclick != null)
    {
      tree.setEventHandler(EVENT_ONCLICK, m_strOnclick, null);
    }

  }

  private List<ClusterTreeDefinition> getStrategies()
  {
    return m_clusterTreeDefinitions;
  }

  public void setNormalclass(String className)
  {
    m_strNormalClass = className;
  }

  public void setSelectedclass(String className)
  {
    m_strSelectedClass = className;
  }

  public void setDisabledclass(String className)
  {
    m_strDisabledClass = className;
  }

  public void setHeaderclass(String className)
  {
    m_strHeaderClass = className;
  }

  public String getHeaderclass()
  {
    return m_strHeaderClass;
  }

  public void setStrOnclick(String onclick)
  {
    m_strOnclick = onclick;
  }

  public void setShowroots(boolean bPar)
  {
    m_bShowRoots = bPar;
  }

  public void setShowicons(boolean bPar)
  {
    m_bShowIcons = bPar;
  }

  public void setShowHeaders(boolean bPar)
  {
    m_bShowHeaders = bPar;
  }

  public boolean getsetShowHeaders()
  {
    return m_bShowHeaders;
  }


  private SmartNavigationService getSNService()
  {
    if (m_SNService == null)
    {
      m_SNService = new SmartNavigationService(getContext());
      m_SNService.load();
    }
    return m_SNService;
  }

  /**
   * The tree is chosen by the part of val before the first dot, matched against each root node id;
   * for example clusterTree1root.cluster3 selects that node in the tree whose root is
   * clusterTree1root, and every other tree selects its root. A null val changes nothing.
   */
  public void refreshSelection(String val)
  {
    if (val != null)
    {
      int index = val.indexOf('.');
      String selectedTree = (index == -1 ? val : val.substring(0, index));
      for (ClusterTree tree : m_clusterTrees)
      {
        if (tree.getRootNode().getId().equals(selectedTree))
        {
          tree.setSelectedId(val);
        }
        else
        {
          tree.setSelectedNode(tree.getRootNode());
        }
      }
    }
  }

  /**
   * Reinitializes the cluster trees and fills each of them with the given
   * search results.
   */
  public void updateNewTrees(IDfResultsSet results)
  {
    // With null results the trees keep only the nodes that initialize built.
    initialize();
    if (results != null)
    {
      for (ClusterTree tree : m_clusterTrees)
      {
        // Starting clears documents and resets the root; stopping before the refresh marks the
        // tree not refreshable, so it shows clusters or the not-enough-results message rather than
        // the waiting one.
        tree.onStartClusterComputing();
        tree.addDocs(tree.getDocsIterator(results));
        tree.onStopClusterComputing();
        tree.refreshClusterNodes();
      }
    }
  }

}
