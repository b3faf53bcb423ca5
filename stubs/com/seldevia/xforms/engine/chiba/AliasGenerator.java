// Stand-in for the forms engine: gives the controls of a form the names their values are posted under.
package com.seldevia.xforms.engine.chiba;

public interface AliasGenerator
{
    String getAlias(String id);

    /** The id of a control from a posted name, or null when it is no alias of this generator. */
    String getId(String alias);
}
