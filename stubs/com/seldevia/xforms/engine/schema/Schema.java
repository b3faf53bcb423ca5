// Stand-in for the forms engine: the schema of a form's data, as the data model of its instance.
package com.seldevia.xforms.engine.schema;

import com.seldevia.tools.datamodel.IDataModel;

public class Schema
{
    private final IDataModel m_dataModel;

    public Schema(IDataModel dataModel)
    {
        m_dataModel = dataModel;
    }

    public IDataModel getDataModel()
    {
        return m_dataModel;
    }
}
