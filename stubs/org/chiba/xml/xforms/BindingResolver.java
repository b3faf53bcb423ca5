// Stand-in for the open-source XForms engine (Chiba): the instance path a control is bound to (its ref, within the
// refs of its ancestors).
package org.chiba.xml.xforms;

import org.chiba.xml.xforms.ui.BoundElement;

public class BindingResolver
{
    /** The absolute instance path of a bound element (relative to the context path, when one is given). */
    public static String getExpressionPath(BoundElement element, String contextPath)
    {
        String path = element.getInstancePath();
        if (contextPath != null && path != null && path.startsWith(contextPath + "/"))
            return path.substring(contextPath.length() + 1);
        return path;
    }
}
