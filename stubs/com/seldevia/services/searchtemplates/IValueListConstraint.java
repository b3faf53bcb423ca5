// Stand-in for the search template service library: an attribute constraint with a list of values.
package com.seldevia.services.searchtemplates;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.common.DfException;

public interface IValueListConstraint extends IAttributeConstraint
{
    IDfEnumeration getOriginalValues() throws DfException;
}
