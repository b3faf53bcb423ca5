// Stand-in for the process-reporting client library: the reporting server's filter service (a remote bean).
package com.emc.documentum.bpm.common.services.filter;

import com.emc.documentum.bpm.common.domain.filter.EntityFiltersItemsKeysDO;

import java.util.List;

public interface FilterEngineService
{
    List getFiltersData(EntityFiltersItemsKeysDO keys);
}
