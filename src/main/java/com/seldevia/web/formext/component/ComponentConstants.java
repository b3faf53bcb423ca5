package com.seldevia.web.formext.component;

/**
 * Request attribute names shared by the component dispatching classes.
 *
 */
public interface ComponentConstants
{

    /**
     * Request attribute where the config base path for the component is placed.
     */
    static final String CTXT_CONFIG_BASE     =
        "com.seldevia.web.formext.CONFIG_BASE";

    /**
     * Request attribute holding the component's configuration Context, reused and extended when
     * dispatching.
     */
    static final String CTXT_COMPONENT_CONTEXT =
        "com.seldevia.web.formext.COMPONENT_CONTEXT"; 

    /**
     * Request attribute holding the component name.
     */
    static final String CTXT_NAME            =
        "com.seldevia.web.formext.COMPONENT_NAME";
}
