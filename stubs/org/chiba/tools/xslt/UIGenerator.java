// Stand-in for the open-source XForms engine (Chiba): a generator that writes the user interface of a form from its
// (processed) DOM.
package org.chiba.tools.xslt;

import org.chiba.xml.xforms.exception.XFormsException;
import org.w3c.dom.Node;

public interface UIGenerator
{
    void setInputNode(Node node);

    void setOutput(Object output);

    void setParameter(String name, Object value);

    void generate() throws XFormsException;
}
