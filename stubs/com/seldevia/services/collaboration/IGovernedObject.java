// Stand-in for the collaboration service library: an object governed by a room.
package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfSysObject;

public interface IGovernedObject extends IDfSysObject
{
}
