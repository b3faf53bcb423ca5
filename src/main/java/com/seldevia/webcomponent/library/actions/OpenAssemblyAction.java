/*
 * Opens a virtual document the same way as its parent action, but adds useAssembly=true to the
 * arguments and falls back to the assembly structure component when no structure component is
 * given.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Map;

public class OpenAssemblyAction extends OpenVirtualDocumentAction
{

    private static String DEFAULT_ASSEMBLY_STRUCTURE_COMPONENT = "assemblyliststreamline";

    public OpenAssemblyAction()
    {
    }

    public boolean execute(String serviceName, IConfigElement config, ArgumentList args, Context context, Component component, Map otherArgs)
    {
        // The flag goes into the shared argument list before delegating, so it reaches whichever
        // component the parent launches.
        args.add("useAssembly", "true");
        return super.execute(serviceName, config, args, context, component, otherArgs);
    }

    protected String getDefaultStructureComponent()
    {
        return DEFAULT_ASSEMBLY_STRUCTURE_COMPONENT;
    }

}
