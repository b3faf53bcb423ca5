// Stand-in for the XML-application library: receives the chunks and links found in an XML file.
package com.seldevia.xml.common;

import java.io.IOException;

public interface IDfNodeTreeBuilder
{
    void StartChunk(String target) throws Exception, IOException;

    DfNodeMappingKey EndChunk() throws IOException;

    /** An external entity starts; returns whether its content is to be skipped. */
    boolean StartEntityChunk(String entityName, String chunkId, boolean virtualDocEditable, String status, boolean makeInlineEntity)
        throws Exception, IOException;

    /** A link to another file (or object) was found. */
    DfNodeMappingKey AddLeaf(String target, String objectId, String status) throws Exception, IOException;

    DfNodeMappingKey GetCurrentNodeMappingKey();
}
