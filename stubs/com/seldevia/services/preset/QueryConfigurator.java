// Stand-in for the preset service library: says which attributes a listing of preset packages reads.
package com.seldevia.services.preset;

public abstract class QueryConfigurator
{
    public abstract String[] getPresetPackageColumns();
}
