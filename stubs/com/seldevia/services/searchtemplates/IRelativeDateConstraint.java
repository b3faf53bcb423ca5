// Stand-in for the search template service library: a date constraint relative to today.
package com.seldevia.services.searchtemplates;

import com.seldevia.fc.common.DfException;

public interface IRelativeDateConstraint extends IConstraint
{
    String getName() throws DfException;

    int getRelativeTime() throws DfException;

    int getTimeUnit() throws DfException;
}
