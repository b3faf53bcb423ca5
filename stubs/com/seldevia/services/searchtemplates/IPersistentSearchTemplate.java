// Stand-in for the search template service library: a search template saved in the repository.
package com.seldevia.services.searchtemplates;

import com.seldevia.fc.client.IDfSysObject;

public interface IPersistentSearchTemplate extends ISearchTemplate, IDfSysObject
{
}
