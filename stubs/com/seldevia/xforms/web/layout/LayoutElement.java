// Stand-in for the forms layout library: an element of a form layout document with its CSS style and classes.
package com.seldevia.xforms.web.layout;

import com.seldevia.xforms.web.layout.cssstyle.CSSProperty;
import com.seldevia.xforms.web.layout.cssstyle.CssStyle;

import java.util.Map;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;

public class LayoutElement extends ElementNSImpl
{
    public LayoutElement(CoreDocumentImpl ownerDocument, String namespaceURI, String qualifiedName)
    {
        super(ownerDocument, namespaceURI, qualifiedName);
    }

    public String getCssStyle()
    {
        return hasAttribute("style") ? getAttribute("style") : null;
    }

    public String getCssClasses()
    {
        return hasAttribute("class") ? getAttribute("class") : null;
    }

    public String getCssPropertyValue(CSSProperty property)
    {
        return CssStyle.parse(getCssStyle()).get(property.property());
    }

    public void setCssPropertyValue(CSSProperty property, String value)
    {
        Map<String, String> style = CssStyle.parse(getCssStyle());
        style.put(property.property(), value);
        setAttribute("style", CssStyle.format(style));
    }

    public void removeCssPropertyValue(CSSProperty property)
    {
        Map<String, String> style = CssStyle.parse(getCssStyle());
        style.remove(property.property());
        setAttribute("style", CssStyle.format(style));
    }
}
