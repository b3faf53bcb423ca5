// Stand-in for the repository client library: how virtual document nodes are numbered (1, 1.1, 1.2 ...).
package com.seldevia.fc.client;

public interface IDfVDMNumberingScheme
{
    public String getNumber(IDfVirtualDocumentNode node);
}
