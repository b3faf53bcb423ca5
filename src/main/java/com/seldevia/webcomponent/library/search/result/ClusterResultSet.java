/*
 * Adapts a cluster to the search result-set type: the constructor converts the cluster into a
 * results set and installs it, and prepare() does nothing, so the object is ready as soon as it is
 * constructed.
 */
package com.seldevia.webcomponent.library.search.result;

import com.seldevia.fc.client.search.IDfResultsSet;
import com.seldevia.services.cluster.ICluster;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.cluster.ResultsSetDocumentExtractor;
import com.seldevia.webcomponent.library.search.AttributesManager;
import com.seldevia.webcomponent.library.search.SearchInfo;

public class ClusterResultSet extends SearchResultSet
{

  public ClusterResultSet(ICluster cluster, SearchInfo searchInfo, AttributesManager attributesManager, Component component)
  {
    super(searchInfo, component);
    IDfResultsSet result = ResultsSetDocumentExtractor.convertIClusterToIDfResultsSet(cluster);
    setResultsSet(result);
  }

  public void prepare()
  {
  }
}
