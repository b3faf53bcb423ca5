/*
 * Holds one virtual-document node as drag-and-drop data: the node id, the parent object and node
 * ids, and the root object id, added to the object id kept by ObjectIdData.
 */
package com.seldevia.web.formext.control.dragdrop;

public class VdmNodeData

extends ObjectIdData

{
  private String m_nodeId;
  private String m_vdmRootObjectId;
  private String m_parentNodeId;
  private String m_parentObjectId;

  /**
   * Argument order differs from field order: parentObjectId comes before parentNodeId.
   */
  public VdmNodeData(String objectId, String nodeId, String parentObjectId, String parentNodeId, String vdmRootObjectId)
  {
    super(objectId);
    m_nodeId = nodeId;
    m_parentObjectId = parentObjectId;
    m_parentNodeId = parentNodeId;
    m_vdmRootObjectId = vdmRootObjectId;

  }

  public String getNodeId()
  {
    return m_nodeId;
  }

  public String getVdmRootObjectId()
  {
    return m_vdmRootObjectId;
  }

  public String getParentNodeId()
  {
    return m_parentNodeId;
  }

  public String getParentObjectId()
  {
    return m_parentObjectId;
  }

  /**
   * Appends comma-separated name=value pairs to the parent's text, e.g.
   * ",nodeId=n1,parentObjectId=p1" and so on.
   */
  public String toString()
  {
    StringBuffer data = new StringBuffer();
    data.append(super.toString());
    data.append(",nodeId=").append(getNodeId());
    data.append(",parentObjectId=").append(getParentObjectId());
    data.append(",parentNodeId=").append(getParentNodeId());
    data.append(",vdmRootObjectId=").append(getVdmRootObjectId());
    return data.toString();
  }

}
