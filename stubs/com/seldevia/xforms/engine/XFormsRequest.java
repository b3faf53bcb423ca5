// Stand-in for the forms engine: the values a request posts to a form (by control alias).
package com.seldevia.xforms.engine;

import java.util.Iterator;

public interface XFormsRequest
{
    Iterator getAliases();

    String[] getValues(String alias);
}
