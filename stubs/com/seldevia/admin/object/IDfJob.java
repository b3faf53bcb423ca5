// Stand-in for the administration library: a repository job object (dm_job).
package com.seldevia.admin.object;

import com.seldevia.fc.client.IDfSysObject;

public interface IDfJob extends IDfSysObject
{
}
