// Stand-in for the rights management (IRM) service library: one entry of the activity report of a protected document.
package com.seldevia.services.irm;

import java.util.Date;

public interface IRMActivity
{
    Date getDate();

    String getUserName();

    int getActionId();

    String getDetail();
}
