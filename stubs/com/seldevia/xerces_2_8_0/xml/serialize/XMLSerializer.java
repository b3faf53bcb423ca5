// Stand-in for the maker's repackaged copy of Apache Xerces 2.8.0: its XML serializer is Apache Xerces' own.
package com.seldevia.xerces_2_8_0.xml.serialize;

import java.io.OutputStream;
import java.io.Writer;

import org.apache.xml.serialize.OutputFormat;

public class XMLSerializer extends org.apache.xml.serialize.XMLSerializer
{
    public XMLSerializer()
    {
        super();
    }

    public XMLSerializer(OutputFormat format)
    {
        super(format);
    }

    public XMLSerializer(Writer writer, OutputFormat format)
    {
        super(writer, format);
    }

    public XMLSerializer(OutputStream output, OutputFormat format)
    {
        super(output, format);
    }
}
