package com.seldevia.job;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;

// File name:
//  JobList.java
// Purpose:
//  JobList is an abstract base class for implementing a list of jobs.
public abstract class JobList extends Job
{
   /**
    * The meaning of strParmNamePrefix is left to implementations.
    */
   public abstract void addJob(
                               Job             jobToAdd,
                               ArgumentList    parameters,
                               Context         ctx,
                               Component       comp,
                               String          strParmNamePrefix);
}
