/*
 * Serializable pair of primary and secondary cluster strategies that configures a single cluster
 * tree.
 */
package com.seldevia.web.formext.control.cluster;

import java.io.Serializable;

public class ClusterTreeDefinition implements Serializable
{

  private ClusterStrategy m_primaryStrategy;
  private ClusterStrategy m_secondaryStrategy;

  public ClusterStrategy getPrimaryStrategy()
  {
    return m_primaryStrategy;
  }

  public void setPrimaryStrategy(ClusterStrategy primaryStrategy)
  {
    this.m_primaryStrategy = primaryStrategy;
  }

  /**
   * With no secondary strategy set, the primary is returned, so sub-clusters use the same
   * attributes; null only when both are unset.
   */
  public ClusterStrategy getSecondaryStrategy()
  {
    if (m_secondaryStrategy == null)
    {
      return m_primaryStrategy;
    }
    else
    {
      return m_secondaryStrategy;
    }
  }

  public void setSecondaryStrategy(ClusterStrategy secondaryStrategy)
  {
    this.m_secondaryStrategy = secondaryStrategy;
  }


}
