// Stand-in for the repository client library: the value choices of an attribute (actual and display values).
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IDfValueAssistance
{
    public IDfList getActualValues();

    public IDfList getDisplayValues();

    public String getDisplayValue(String actualValue);

    public boolean isListComplete();
}
