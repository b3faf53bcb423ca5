// Stand-in for the XML-application library: a node tree builder that builds nothing (base for builders).
package com.seldevia.xml.common;

import java.io.IOException;

public class DfDummyNodeTreeBuilder implements IDfNodeTreeBuilder
{
    private final DfNodeMappingKey m_key = new DfNodeMappingKey();

    public void StartChunk(String target) throws Exception, IOException
    {
    }

    public DfNodeMappingKey EndChunk() throws IOException
    {
        return m_key;
    }

    public boolean StartEntityChunk(String entityName, String chunkId, boolean virtualDocEditable, String status, boolean makeInlineEntity)
        throws Exception, IOException
    {
        return false;
    }

    public DfNodeMappingKey AddLeaf(String target, String objectId, String status) throws Exception, IOException
    {
        return m_key;
    }

    public DfNodeMappingKey GetCurrentNodeMappingKey()
    {
        return m_key;
    }
}
