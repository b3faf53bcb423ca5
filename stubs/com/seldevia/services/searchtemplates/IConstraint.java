// Stand-in for the search template service library: a constraint (search condition) of a search template.
package com.seldevia.services.searchtemplates;

import com.seldevia.fc.common.DfException;

public interface IConstraint
{
    String getId();

    void accept(ConstraintsVisitor visitor) throws DfException;
}
