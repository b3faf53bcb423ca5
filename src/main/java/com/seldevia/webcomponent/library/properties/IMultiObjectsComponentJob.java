/*
 * Declares a single accessor that returns a Job, named for committing changes.
 */
package com.seldevia.webcomponent.library.properties;

import com.seldevia.job.Job;

public interface IMultiObjectsComponentJob
{
    Job getCommitChangesJob();
}
