// Stand-in for the clustering (smart navigation) service library: holds documents and builds their clusters.
package com.seldevia.services.cluster;

import java.util.Iterator;
import java.util.Map;

public interface IClusterManipulator
{
    void addDocs(Iterator documents);

    void clearDocs();

    boolean areClustersAvailable();

    Iterator refreshClusters();

    void setAttributeTokenizers(Map tokenizers);

    void setRelevantAttributes(String attributes);

    void setSubRelevantAttributes(String attributes);

    void setClusterRange(int range);

    void setClusterThreshold(int threshold);

    void setSubClusterThreshold(int threshold);

    void setMiscCluster(String label);
}
