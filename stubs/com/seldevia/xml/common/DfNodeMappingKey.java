// Stand-in for the XML-application library: key of a position in the node tree a builder makes.
package com.seldevia.xml.common;

public class DfNodeMappingKey
{
}
