// Stand-in for the forms engine: a data source of forms (an adaptor that gives XML data for given parameters).
package com.seldevia.xforms.engine.adaptor.datasource;

import com.seldevia.tools.adaptor.AdaptorException;
import com.seldevia.tools.adaptor.IAdaptorParameter;
import com.seldevia.tools.adaptor.configuration.IAdaptorConfiguration;

import org.w3c.dom.Document;

public interface IDataSourceAdaptor
{
    void init(IAdaptorConfiguration configuration) throws AdaptorException;

    Document execute(IAdaptorParameter[] parameters) throws AdaptorException;

    void destroy() throws AdaptorException;
}
