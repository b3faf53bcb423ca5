// Stand-in for the search template service library: an attribute constraint (attribute, operation, value) of a search template.
package com.seldevia.services.searchtemplates;

import com.seldevia.fc.common.DfException;

public interface IAttributeConstraint extends IConstraint
{
    String getName() throws DfException;

    int getDataType() throws DfException;

    int getSearchOperationCode() throws DfException;

    String getOriginalValue() throws DfException;
}
