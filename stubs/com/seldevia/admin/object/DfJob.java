// Stand-in for the administration library: the job extension; a job has nothing beyond its sysobject members here.
package com.seldevia.admin.object;

public class DfJob
{
}
