/*
 * Holds ICluster objects by id for one instance key and registers itself in a Hashtable kept in
 * SessionState under "clusterinfo.instances", so getInstance can find it again by key. The
 * constructor registers the instance; release removes it, empties its clusters and clears the key.
 * Registration and removal share one static lock, while getInstance reads without it. The cluster
 * map is transient and built lazily, so it starts empty after deserialization.
 */
package com.seldevia.web.formext.control.cluster;

import com.seldevia.services.cluster.ICluster;
import com.seldevia.web.common.SessionState;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ClusterInfo implements Serializable, Cloneable
{

  	private static String STR_INSTANCE_HASHKEY = "clusterinfo.instances";

    public static final String CLUSTERID_PARAM = "clusterId";

    private String m_strInstanceKey = null;

    private transient Map m_hashClusters;

	/**
	 * One static lock serializes creating the shared table and adding or removing entries across
	 * all instances.
	 */
	private static final Object m_waitingLock = new Object();

    public ClusterInfo(String strInstanceKey)
    {
        m_strInstanceKey = strInstanceKey;
        registerInstanceId();
    }

	/**
	 * Returns null when no table exists yet or the key is not registered.
	 */
	public static ClusterInfo getInstance(String instanceKey)
	{
        ClusterInfo instance = null;
        Hashtable hashInstances = (Hashtable)SessionState.getAttribute(STR_INSTANCE_HASHKEY);
        if (hashInstances != null)
        {
            instance = (ClusterInfo)hashInstances.get(instanceKey);
        }
		return instance;
	}


    /**
     * After release, getCluster and putCluster still work on a fresh empty map because
     * getHashClusters rebuilds it.
     */
    public void release()
    {
        synchronized (m_waitingLock)
        {
            Hashtable hashInstances = (Hashtable)SessionState.getAttribute(STR_INSTANCE_HASHKEY);
            if (hashInstances != null)
            {
                hashInstances.remove(m_strInstanceKey);
            }
        }

        getHashClusters().clear();
        m_hashClusters = null;
        m_strInstanceKey = null;
    }

    public ICluster getCluster(String clusterId)
    {
        // A null id is rejected; an unknown id returns null.
        if (clusterId == null)
            throw new IllegalArgumentException("clusterId is not provided.");
        return (ICluster)getHashClusters().get(clusterId);
    }

    public void putCluster(String clusterId, ICluster cluster)
    {
        if (clusterId == null)
            throw new IllegalArgumentException("clusterId is not provided.");
        getHashClusters().put(clusterId, cluster);
    }

	private void registerInstanceId()
	{
        synchronized (m_waitingLock)
        {
            Hashtable hashInstances = (Hashtable)SessionState.getAttribute(STR_INSTANCE_HASHKEY);
            // The table is created on the first registration and stored in the session state.
            if (hashInstances == null)
            {
                hashInstances = new Hashtable();
                SessionState.setAttribute(STR_INSTANCE_HASHKEY, hashInstances);
            }
            // Registering an existing key replaces the instance held for it.
            hashInstances.put(m_strInstanceKey, this);
        }
	}


    private Map getHashClusters()
    {
        if (m_hashClusters == null)
        {
            m_hashClusters = new HashMap();
        }
        return m_hashClusters;
    }

}
