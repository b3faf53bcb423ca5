// Stand-in for the repository client library: makes XML parsers.
package com.seldevia.fc.internal.xml;

import javax.xml.parsers.DocumentBuilder;

public interface IXMLParserFactory
{
    /** a namespace-aware DOM parser, or null if none can be made */
    public DocumentBuilder getDOMParser();
}
