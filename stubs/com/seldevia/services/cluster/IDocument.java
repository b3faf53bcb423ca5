// Stand-in for the clustering (smart navigation) service library: a document given to the clustering (its attributes and the clusters it falls into).
package com.seldevia.services.cluster;

import java.util.Iterator;

public interface IDocument
{
    Iterator getAllAttributeNames();

    String getAttribute(String name) throws IllegalArgumentException;

    int getScore();

    void addCluster(ICluster cluster);

    void clearClusters();

    Iterator getClusters();
}
