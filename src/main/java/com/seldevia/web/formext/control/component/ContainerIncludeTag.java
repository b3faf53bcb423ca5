package com.seldevia.web.formext.control.component;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Container;

/**
 * An instance of the ContainerIncludeTag tag renders the Component specified by
 * the enclosing Container object
 */
public class ContainerIncludeTag extends ComponentIncludeTag
{
    /**
     * Returns the component's id or path.
     * @return Component id or path
     */
    protected String getComponentId()
    {
        // The id, page, name and args all come from the enclosing Container rather than from tag
        // attributes.
        return getContainer().getContainedComponentId();
    }

    /**
     * Gets the start page attribute.
     * @return Start page
     */
    protected String getComponentPage()
    {
        return getContainer().getContainedComponentPage();
    }

    /**
     * Template method.
     * @return Control name
     */
    protected String getName()
    {
        // The control name comes from the container, so the reused or created child control
        // matches the container's chosen component.
        return getContainer().getContainedComponentName();
    }

    /**
     * Returns event arguments.
     * @return Event arguments
     */
    protected ArgumentList getEventArgs()
    {
        ArgumentList objEventArgs = getContainer().getContainedComponentArgs();
        // With no contained args, the tag's own event arguments are used.
        if (objEventArgs == null)
        objEventArgs = super.getEventArgs();
        return objEventArgs;
    }

    /**
     * Returns the enclosing Container.
     * @return Container
     */
    private Container getContainer()
    {
        Form objTagArgs = getForm();
        // Throws an Error, not an exception; in renderEnd the catch of Exception does not wrap it,
        // so it propagates unwrapped.
        if (!(objTagArgs instanceof Container))
        throw new IllegalAccessError("ContainerIncludeTag can only be included " +
                                     "within a Container");
        return (Container) objTagArgs;
    }
}
