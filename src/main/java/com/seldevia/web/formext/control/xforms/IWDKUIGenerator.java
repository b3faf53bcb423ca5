/*
 * Chiba UIGenerator that also looks up parameters by key and generates output from a DOM node.
 */
package com.seldevia.web.formext.control.xforms;

import org.chiba.tools.xslt.UIGenerator;
import org.chiba.xml.xforms.exception.XFormsException;
import org.w3c.dom.Node;

public interface IWDKUIGenerator extends UIGenerator {
	Object getParameter(String key);
	void generate(Node document) throws XFormsException;
}
