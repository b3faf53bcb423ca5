// Stand-in for the forms engine: the form definition document and its schema.
package com.seldevia.xforms.engine;

import com.seldevia.xforms.engine.schema.Schema;

import org.w3c.dom.Document;

public class XFormsDocument
{
    private final Document m_document;
    private final Schema m_schema;

    public XFormsDocument(Document document, Schema schema)
    {
        m_document = document;
        m_schema = schema;
    }

    public Document getDocument()
    {
        return m_document;
    }

    public Schema getSchema()
    {
        return m_schema;
    }
}
