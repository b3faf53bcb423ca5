// Stand-in for the administration library: one attribute of an editable type.
package com.seldevia.admin.object;

import com.seldevia.fc.common.DfException;

public interface IDfAttribute
{
    String getName() throws DfException;

    void setName(String name) throws DfException;

    int getType() throws DfException;

    void setType(int type) throws DfException;

    int getLength() throws DfException;

    void setLength(int length) throws DfException;

    boolean isRepeating() throws DfException;

    void setRepeating(boolean repeating) throws DfException;

    boolean isInherited() throws DfException;

    boolean isFTIndexed() throws DfException;
}
