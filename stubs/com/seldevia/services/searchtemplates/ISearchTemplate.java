// Stand-in for the search template service library: a search whose constraints are fixed or left to the user.
package com.seldevia.services.searchtemplates;

import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.fc.common.DfException;

import java.util.List;

public interface ISearchTemplate
{
    String getObjectName() throws DfException;

    void setObjectName(String name) throws DfException;

    String getDescription() throws DfException;

    void setDescription(String description) throws DfException;

    IDfSmartListDefinition getOriginalDefinition() throws DfException;

    List getSources() throws DfException;

    List getOverridableConstraints() throws DfException;

    IConstraint getConstraint(String id) throws DfException;

    List getFixedConstraintsIds() throws DfException;

    List getFreeConstraintsIds() throws DfException;

    void setFreeConstraintsIds(List ids) throws DfException;

    List getUnmodifiableExpressions() throws DfException;

    List getUnmodifiableAndFixedExpressions() throws DfException;

    boolean isPrivate() throws DfException;
}
