package com.seldevia.web.form.control.databound;

/** This interface defines an object that serves as a data source. */
public interface IDatabound
   extends IDataboundParams
{
    /**
     * Returns the provider that nested row and field tags read records from.
     */
    public DataProvider getDataProvider();
}
