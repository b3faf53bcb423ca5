/*
 * Resolves a dot-separated cluster id into the selected cluster and, for three-segment ids, its
 * parent cluster, both fetched from the ClusterInfo named by the id's first segment. setClusterId
 * (or the one-argument constructor) fills both fields, and isSubcluster reports whether a parent
 * was kept. createClusterLabel builds a display string from a cluster's phrases and size.
 */
package com.seldevia.webcomponent.library.search;

import com.seldevia.services.cluster.ICluster;
import com.seldevia.services.cluster.IPhrase;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.control.cluster.ClusterInfo;

import java.util.Iterator;
import java.util.StringTokenizer;

public class ClusterContext
{
	private ICluster m_currentCluster;
	private ICluster m_parentCluster;

	public ClusterContext()
	{
	}

	public ClusterContext(String currentClusterId)
	{
		setClusterId(currentClusterId);
	}

	public void setClusterId(String clusterID)
	{
		// The prefix before the first dot picks the ClusterInfo, so "cfg.2.subcluster1" uses
		// "cfg"; an id with no dot passes through whole and then fails both shape checks.
		int indexOfPointChar = clusterID.indexOf('.');
		String parConfigId = (indexOfPointChar == -1) ? clusterID : clusterID.substring(0, indexOfPointChar);
		ClusterInfo clusterInfo = ClusterInfo.getInstance(parConfigId);
		if (isAClusterId(clusterID))
		{
			// m_parentCluster is cleared here, so a context reused for a top-level id
			// reports isSubcluster as false.
			m_parentCluster = null;
			m_currentCluster = clusterInfo.getCluster(clusterID);
		}
		else if (isASubClusterId(clusterID))
		{
			int pos = clusterID.lastIndexOf('.');
			m_parentCluster = clusterInfo.getCluster(clusterID.substring(0, pos));
			// The part after the last dot loses its first "subcluster" text before parsing, so
			// "cfg.2.subcluster1" gives parent "cfg.2" and index 1.
			int clusterIndex = Integer.parseInt(clusterID.substring(pos + 1, clusterID.length()).replaceFirst("subcluster", ""));
			m_currentCluster = m_parentCluster.getSubCluster(clusterIndex);
		}
		else
		{
			// Ids with one segment or more than three segments end here.
			throw new WrapperRuntimeException(new IllegalArgumentException("The argument clusterId:'" + clusterID +
			"' is invalid"));
		}
	}

	public boolean isSubcluster()
	{
		return m_parentCluster != null;
	}

	public ICluster getSelectedCluster()
	{
		return m_currentCluster;
	}

	public ICluster getParentCluster()
	{
		return m_parentCluster;
	}

	public void setCurrentCluster(ICluster cluster)
	{
		m_currentCluster = cluster;
	}

	public void setParentCluster(ICluster cluster)
	{
		m_parentCluster = cluster;
	}

	/**
	 * Phrases are joined by " , " and the size follows in parentheses, so phrases "alpha" and
	 * "beta" with size 5 give "alpha , beta (5)".
	 */
	public static String createClusterLabel(ICluster cluster)
	{
		StringBuffer strClusterPhrase = new StringBuffer(20);
		Iterator iterator = cluster.getPhrases();
		while (iterator.hasNext())
		{
			IPhrase p = (IPhrase) iterator.next();
			strClusterPhrase.append(p.getString());
			if (iterator.hasNext())
				strClusterPhrase.append(" , ");
		}
		strClusterPhrase.append(" (");
		strClusterPhrase.append(cluster.size());
		strClusterPhrase.append(")");
		return strClusterPhrase.toString();
	}

	private boolean isAClusterId(String clusterId)
	{
		// StringTokenizer skips empty segments, so "cfg..2" still counts as two tokens.
		StringTokenizer tokenizer = new StringTokenizer(clusterId, ".");
		return tokenizer.countTokens() == 2;
	}

	private boolean isASubClusterId(String clusterId)
	{
		StringTokenizer tokenizer = new StringTokenizer(clusterId, ".");
		return tokenizer.countTokens() == 3;
	}

}
