package com.seldevia.web.formext.common;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.IVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities for walking the tree of controls.
 */
public class ControlUtil
{
    /**
     * Returns the controls below the base control (not the base control itself) that are
     * instances of the given class, in depth-first order.
     */
    public static Control[] getControlsWithType(final Control baseControl, final Class controlClass)
    {
        final List controls = new ArrayList();
        baseControl.visitDepthFirst(new IVisitor()
        {
            public boolean visit(Control control)
            {
                // The base is left out by identity; subclasses of controlClass match through
                // isInstance.
                if (control != baseControl && controlClass.isInstance(control))
                    controls.add(control);
                return true;
            }
        });
        // An empty array, never null, when nothing matches.
        return (Control[])controls.toArray(new Control[controls.size()]);
    }
}
