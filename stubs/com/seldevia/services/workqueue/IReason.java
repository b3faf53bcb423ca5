// Stand-in for the work queue service library: a reason why a work queue object cannot be deleted.
package com.seldevia.services.workqueue;

public interface IReason
{
    int getCode();

    int getDetailsCount();

    String getDetails(int index);
}
