package com.seldevia.webtop.control;

import com.seldevia.web.formext.control.docbase.DocbaseFolderTreeTag;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * A docbase navigation tree tag for webtop. It provides access to the custom docbase
 * tree control and supports dynamic rendering of the list of docbases.
 */
public class WebTopBrowserTreeTag extends DocbaseFolderTreeTag
{
    /**
     * Renders the start of the tag. It updates the list of visible
     * docbases in the tree control before rendering.
     *
     * @param   out  the JSP output writer object.
     */
    protected void renderStart(JspWriter out)
        throws IOException, JspTagException
    {
        WebTopBrowserTree tree = (WebTopBrowserTree)getControl();
        // Refreshes the visible docbases before rendering, so the output reflects the current set
        // of docbases.
        tree.updateVisibleDocbaseNodes();
        super.renderStart(out);
    }

    /**
     * Returns the class of the control managed by this tag.
     */
    protected Class getControlClass()
    {
        // Loads the control class lazily and caches it in a static field. Concurrent first calls
        // may each load it, which has the same effect.
        return (webTopBrowserTreeClass == null ? webTopBrowserTreeClass = classForName("com.seldevia.webtop.control.WebTopBrowserTree") : webTopBrowserTreeClass);
    }

    private static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // A missing control class is turned into an Error, so callers cannot catch it as a
            // checked exception.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static Class webTopBrowserTreeClass;
}
