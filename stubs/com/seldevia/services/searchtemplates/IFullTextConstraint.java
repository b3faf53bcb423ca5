// Stand-in for the search template service library: a full-text constraint of a search template.
package com.seldevia.services.searchtemplates;

import com.seldevia.fc.common.DfException;

public interface IFullTextConstraint extends IConstraint
{
    String getOriginalValue();

    int getDataType();
}
