package com.seldevia.web.form.control.databound;

/** This interface defines a databound control tag as a datasource. */
public interface IDataboundControlTag
   extends IDatabound
{
}
