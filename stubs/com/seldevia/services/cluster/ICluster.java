// Stand-in for the clustering (smart navigation) service library: a cluster (documents sharing a phrase) and its sub clusters.
package com.seldevia.services.cluster;

import java.util.Iterator;

public interface ICluster
{
    Iterator getPhrases();

    Iterator getDocuments();

    int size();

    boolean hasSubClusters();

    Iterator getSubClusters();

    ICluster getSubCluster(int index);
}
